/*
 * Binds FindFriendActivity's annotated view fields and click handlers. inject looks up each
 * required view by id in the source, casts it into the matching field, and attaches debounced
 * listeners for the image and the button. reset nulls every bound field.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;

public class FindFriendActivity$$ViewInjector {
  /**
   * target is final so the anonymous listeners can capture it. The third argument to
   * findRequiredView names the binding, which is reported if the id is missing from the layout.
   */
  public static void inject(ButterKnife.Finder finder, final FindFriendActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.constellation_layout, "field 'mConstellationLayout'");
    target.mConstellationLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.constellation_txt, "field 'mConstellationTxt'");
    target.mConstellationTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.constellation_image, "field 'mConstellationImg' and method 'getFriendTag'");
    target.mConstellationImg = (ImageView) view;
    // DebouncingOnClickListener drops further clicks that arrive in quick succession, so a double
    // tap triggers getFriendTag once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.getFriendTag();
        }
      });
    view = finder.findRequiredView(source, R.id.get_constellation_btn, "field 'mGetConstellationBtn' and method 'onButtonClick'");
    target.mGetConstellationBtn = (Button) view;
    // The same debouncing applies here, which keeps a fast double tap from sending two
    // constellation requests.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onButtonClick();
        }
      });
  }

  /**
   * Dropping the references lets the views be released; any use of these fields after reset would
   * throw.
   */
  public static void reset(FindFriendActivity target) {
    target.mConstellationLayout = null;
    target.mConstellationTxt = null;
    target.mConstellationImg = null;
    target.mGetConstellationBtn = null;
  }
}
