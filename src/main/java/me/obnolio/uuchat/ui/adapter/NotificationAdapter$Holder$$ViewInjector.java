/*
 * Binds the seven view fields of a NotificationAdapter row holder to the views of a row layout,
 * and can clear them again. inject looks up each id through the finder in the given source view
 * and casts it to the field's type. reset sets every field back to null, so the holder keeps no
 * view references.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class NotificationAdapter$Holder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NotificationAdapter.Holder target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the row layout, and the quoted field name
    // goes into that error message.
    view = finder.findRequiredView(source, R.id.notification_item, "field 'notificationItem'");
    target.notificationItem = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.space_img, "field 'avatarImage'");
    target.avatarImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.status_img, "field 'statusImage'");
    target.statusImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.date_txt, "field 'dateTxt'");
    target.dateTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.content_txt, "field 'contentTxt'");
    target.contentTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.notification_txt, "field 'notificationTxt'");
    target.notificationTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_name_txt, "field 'nameTxt'");
    target.nameTxt = (TextView) view;
  }

  public static void reset(NotificationAdapter.Holder target) {
    target.notificationItem = null;
    target.avatarImage = null;
    target.statusImage = null;
    target.dateTxt = null;
    target.contentTxt = null;
    target.notificationTxt = null;
    target.nameTxt = null;
  }
}
