/*
 * Binds the activity's six injected fields from a view hierarchy and attaches the two annotated
 * handlers. Each field is looked up by its layout id; findRequiredView fails when a view is
 * missing. reset clears the same fields.
 */
package me.obnolio.uuchat.ui;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class StatusCommentActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final StatusCommentActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comment_list, "field 'mCommentList'");
    target.mCommentList = (me.maxwin.view.XListView) view;
    // Only onTextChanged is forwarded; the other two watcher callbacks do nothing.
    view = finder.findRequiredView(source, R.id.comment_edt, "field 'mCommentEdt' and method 'onTextChanged'");
    target.mCommentEdt = (android.widget.EditText) view;
    ((android.widget.TextView) view).addTextChangedListener(
      new android.text.TextWatcher() {
        @Override public void onTextChanged(
            java.lang.CharSequence s, int start, int before, int count) {
          target.onTextChanged();
        }
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override public void afterTextChanged(android.text.Editable s) {
        }
      }
    );
    view = finder.findRequiredView(source, R.id.comment_btn, "field 'mCommentBtn' and method 'newComment'");
    target.mCommentBtn = (android.widget.Button) view;
    // A debouncing listener drops rapid repeat taps, so one tap sends one comment.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.newComment();
        }
      });
    view = finder.findRequiredView(source, R.id.more_txt, "field 'mMoreIv'");
    target.mMoreIv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.like_tex, "field 'mLikeImgBt'");
    target.mLikeImgBt = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.comment_layout, "field 'mCommentLayout'");
    target.mCommentLayout = (android.widget.LinearLayout) view;
  }

  /**
   * Drops the view references so they are not held after the views go away.
   */
  public static void reset(StatusCommentActivity target) {
    target.mCommentList = null;
    target.mCommentEdt = null;
    target.mCommentBtn = null;
    target.mMoreIv = null;
    target.mLikeImgBt = null;
    target.mCommentLayout = null;
  }
}
