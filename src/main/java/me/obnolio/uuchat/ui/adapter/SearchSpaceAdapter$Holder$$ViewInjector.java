/*
 * Binds the five views of a SearchSpaceAdapter.Holder. inject finds each id in source and casts it
 * into its field: the layout, a CircularImageView cover, and the name, member and leader texts.
 * reset nulls all five. findRequiredView fails, naming the field, when an id is absent, and a view
 * of another class fails its cast.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CircularImageView;

public class SearchSpaceAdapter$Holder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final SearchSpaceAdapter.Holder target, Object source)
  {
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

  public static void reset(SearchSpaceAdapter.Holder target)
  {
    target.layout = null;
    target.image = null;
    target.name = null;
    target.member = null;
    target.leader = null;
  }
}
