/*
 * Looks up the check mark, row layout and name text of a tag row by id in the source and stores
 * them in a TagsAdapter.Holder; reset clears the three fields to null. Each lookup fails with its
 * field description if the id is absent.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class TagsAdapter$Holder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TagsAdapter.Holder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tag_chk, "field 'friendChk'");
    target.friendChk = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tag_item, "field 'tagItem'");
    target.tagItem = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.name_txt, "field 'name'");
    target.name = (TextView) view;
  }

  public static void reset(TagsAdapter.Holder target) {
    target.friendChk = null;
    target.tagItem = null;
    target.name = null;
  }
}
