/*
 * Binds CommentActivity's three annotated views and wires its text-change and click handlers.
 * inject finds each id in source through the Finder, stores the view in the activity's
 * package-visible field, and attaches listeners that call back into the activity; reset clears the
 * fields. Because findRequiredView is used, a layout missing any of these ids fails during inject,
 * and the description string names the field or method involved.
 */
package me.obnolio.uuchat.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;

public class CommentActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CommentActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comment_list, "field 'mCommentList'");
    target.mCommentList = (ListView) view;
    view = finder.findRequiredView(source, R.id.comment_edt, "field 'mCommentEdt' and method 'onTextChanged'");
    target.mCommentEdt = (EditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(
          CharSequence charSequence, int i, int i1,
          int i2) {
        target.onTextChanged();
      }
      @Override public void beforeTextChanged(
          CharSequence charSequence, int i, int i1,
          int i2) {
      }
      @Override public void afterTextChanged(
          Editable editable) {
      }
    });
    view = finder.findRequiredView(source, R.id.comment_btn, "field 'mCommentBtn' and method 'newComment'");
    target.mCommentBtn = (Button) view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier one is still
    // pending, so a quick double tap sends one comment.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @SuppressWarnings("unchecked") @Override public void doClick(
          View view) {
          target.newComment();
        }
      });
  }

  /**
   * Clears only the injected fields; the listeners stay on the views.
   */
  public static void reset(CommentActivity target) {
    target.mCommentList = null;
    target.mCommentEdt = null;
    target.mCommentBtn = null;
  }
}
