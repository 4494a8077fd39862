/*
 * Binds the five view fields of a MyDownloadAdapter.Holder. inject looks up each id under source,
 * requires it to exist and casts it to the field's type, and reset nulls the fields again. The
 * layout behind source must contain every listed id, and the quoted field name is used to report
 * one that is missing.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CircularImageView;

public class MyDownloadAdapter$Holder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MyDownloadAdapter.Holder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.space_item_layout, "field 'layout'");
    target.layout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.space_img, "field 'image'");
    target.image = (CircularImageView) view;
    view = finder.findRequiredView(source, R.id.name_txt, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.member_num, "field 'member'");
    target.member = (TextView) view;
    view = finder.findRequiredView(source, R.id.leader_tv, "field 'leader'");
    target.leader = (TextView) view;
  }

  public static void reset(MyDownloadAdapter.Holder target) {
    target.layout = null;
    target.image = null;
    target.name = null;
    target.member = null;
    target.leader = null;
  }
}
