/*
 * Binds the content EditText of FeedbackActivity into mContentEdt and sends clicks on the submit
 * button to submit(), while reset sets the field back to null.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;

public class FeedbackActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FeedbackActivity target, Object source) {
    View view;
    // If the layout lacks the id, findRequiredView fails and names the missing field or method in
    // its message.
    view = finder.findRequiredView(source, R.id.content_tv, "field 'mContentEdt'");
    target.mContentEdt = (EditText) view;
    view = finder.findRequiredView(source, R.id.submit_btn, "method 'submit'");
    // A DebouncingOnClickListener ignores a click that arrives before the previous one has
    // finished dispatching.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.submit();
        }
      });
  }

  public static void reset(FeedbackActivity target) {
    target.mContentEdt = null;
  }
}
