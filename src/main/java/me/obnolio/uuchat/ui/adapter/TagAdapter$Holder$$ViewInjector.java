/*
 * Binds a TagAdapter.Holder to a tile view. inject looks up the tile container and its label by id
 * and casts them; reset clears both fields.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;

import me.obnolio.uuchat.R;

public class TagAdapter$Holder$$ViewInjector {
  public static void inject(butterknife.ButterKnife.Finder finder, final me.obnolio.uuchat.ui.adapter.TagAdapter.Holder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tag_item, "field 'tagItem'");
    target.tagItem = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tag_txt, "field 'tagTxt'");
    target.tagTxt = (android.widget.TextView) view;
  }

  public static void reset(me.obnolio.uuchat.ui.adapter.TagAdapter.Holder target) {
    target.tagItem = null;
    target.tagTxt = null;
  }
}
