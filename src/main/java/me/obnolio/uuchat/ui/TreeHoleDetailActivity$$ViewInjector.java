/*
 * Binds the three injected views of TreeHoleDetailActivity by id and wires their events to
 * activity methods. findRequiredView fails if a view is missing from the layout. Text changes in
 * the comment box call onTextChanged, which toggles the send button, and clicks on the button go
 * through a debouncing listener to newComment, ignoring rapid repeat taps. reset clears the
 * fields.
 */
package me.obnolio.uuchat.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;
import me.maxwin.view.XListView;

public class TreeHoleDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TreeHoleDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comment_list, "field 'mCommentList'");
    target.mCommentList = (XListView) view;
    view = finder.findRequiredView(source, R.id.comment_edt, "field 'mCommentEdt' and method 'onTextChanged'");
    target.mCommentEdt = (EditText) view;
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // Only onTextChanged forwards to the activity; the activity method takes no arguments
          // and re-reads the box itself.
          target.onTextChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

      });
    view = finder.findRequiredView(source, R.id.comment_btn, "field 'mCommentBtn' and method 'newComment'");
    target.mCommentBtn = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.newComment();
        }
      });
  }
  public static void reset(TreeHoleDetailActivity target) {
    target.mCommentList = null;
    target.mCommentEdt = null;
    target.mCommentBtn = null;
  }
}
