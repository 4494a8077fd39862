/*
 * Wires ChatActivity to its layout. inject looks up the message list, input box, audio container
 * and emoticon pager and stores each in the activity's field. It then attaches click listeners:
 * the send button calls sendText, and each of the three input-mode buttons calls onInputClick with
 * the tapped view. Every lookup is required, so a missing view fails with the field or method name
 * in the message. reset clears the four fields but leaves the listeners on the views.
 */
package me.obnolio.uuchat.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;

public class ChatActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChatActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message_list, "field 'mMessageList'");
    target.mMessageList = (ListView) view;
    view = finder.findRequiredView(source, R.id.input_edt, "field 'mInputEdt'");
    target.mInputEdt = (EditText) view;
    view = finder.findRequiredView(source, R.id.audio_layout, "field 'mAudioLayout'");
    // The audio container is kept as a plain View, since ChatActivity only toggles its visibility.
    target.mAudioLayout = view;
    view = finder.findRequiredView(source, R.id.emoticon_pager, "field 'mEmoticonPager'");
    target.mEmoticonPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.send_btn, "method 'sendText'");
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so a double
    // tap does not call sendText twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.sendText();
        }
      });
    view = finder.findRequiredView(source, R.id.text_message_btn, "method 'onInputClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          // The three input buttons share one handler, which tells them apart by the id of the
          // view passed in.
          target.onInputClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.audio_message_btn, "method 'onInputClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onInputClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.emoticon_message_btn, "method 'onInputClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onInputClick(p0);
        }
      });
  }

  public static void reset(ChatActivity target) {
    target.mMessageList = null;
    target.mInputEdt = null;
    target.mAudioLayout = null;
    target.mEmoticonPager = null;
  }
}
