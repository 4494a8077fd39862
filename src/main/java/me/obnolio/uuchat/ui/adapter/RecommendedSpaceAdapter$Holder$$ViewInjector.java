/*
 * Binds the four views of a RecommendedSpaceAdapter.Holder. inject looks up each id in source and
 * casts it into the matching field, and reset sets every field back to null. findRequiredView
 * fails when an id is missing, naming the field in its message. A view of another class fails the
 * cast.
 */
package me.obnolio.uuchat.ui.adapter;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class RecommendedSpaceAdapter$Holder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final RecommendedSpaceAdapter.Holder target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.space_item_layout, "field 'layout'");
    target.layout = (CardView) view;
    view = finder.findRequiredView(source, R.id.space_img, "field 'image'");
    target.image = (ImageView) view;
    view = finder.findRequiredView(source, R.id.name_txt, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.check_box, "field 'checkBox'");
    target.checkBox = (TextView) view;
  }

  public static void reset(RecommendedSpaceAdapter.Holder target)
  {
    target.layout = null;
    target.image = null;
    target.name = null;
    target.checkBox = null;
  }
}
