/*
 * Binds FriendTagActivity's four annotated view fields to the views with matching ids and clears
 * them again. The view fields are usable only after inject has run.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class FriendTagActivity$$ViewInjector {
  /**
   * Each lookup must succeed. The description string names the field if a view is missing from the
   * layout, and each view is cast to its field's type.
   */
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.FriendTagActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.constellation_layout, "field 'mConstellationLayout'");
    target.mConstellationLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.constellation_txt, "field 'mConstellationTxt'");
    target.mConstellationTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.constellation_image, "field 'mConstellationImg'");
    target.mConstellationImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tag_grid, "field 'mTagGrid'");
    target.mTagGrid = (GridView) view;
  }

  /**
   * Drops every view reference so the activity no longer holds the views.
   */
  public static void reset(me.obnolio.uuchat.ui.FriendTagActivity target) {
    target.mConstellationLayout = null;
    target.mConstellationTxt = null;
    target.mConstellationImg = null;
    target.mTagGrid = null;
  }
}
