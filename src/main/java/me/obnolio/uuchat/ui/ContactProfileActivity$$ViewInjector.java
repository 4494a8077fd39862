/*
 * Binds ContactProfileActivity's seven views by id from source into its package-visible fields.
 * Clicks on the chat button go to onChatButtonClick through a debouncing listener that ignores
 * rapid repeats. reset nulls those fields.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.RoundProgressBar;

public class ContactProfileActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ContactProfileActivity target, Object source) {
    View view;
    // Each lookup fails when the id is missing and names the field in the message. Each cast
    // assumes the layout view's type matches the field.
    view = finder.findRequiredView(source, R.id.contact_head, "field 'mAvatarImage'");
    target.mAvatarImage = (RoundProgressBar) view;
    view = finder.findRequiredView(source, R.id.contact_layout, "field 'roundLayout'");
    target.roundLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.contact_head_tv, "field 'headName'");
    target.headName = (TextView) view;
    view = finder.findRequiredView(source, R.id.nickname_txt, "field 'mNicknameTxt'");
    target.mNicknameTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.nickname_txt1, "field 'mNicknameTxt1'");
    target.mNicknameTxt1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.phone_txt, "field 'mPhoneTxt'");
    target.mPhoneTxt = (TextView) view;
    // The same view fills mAnonBt and receives the click listener, so one lookup serves both.
    view = finder.findRequiredView(source, R.id.anon_chat_btn, "field 'mAnonBt' and method 'onChatButtonClick'");
    target.mAnonBt = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onChatButtonClick(p0);
        }
      });
  }

  /**
   * The listener stays attached after reset; only the field references are cleared.
   */
  public static void reset(ContactProfileActivity target) {
    target.mAvatarImage = null;
    target.roundLayout = null;
    target.headName = null;
    target.mNicknameTxt = null;
    target.mNicknameTxt1 = null;
    target.mPhoneTxt = null;
    target.mAnonBt = null;
  }
}
