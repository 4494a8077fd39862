/*
 * Binds a ChooseChartletAdapter.Holder to its layout. inject finds the view with id dynamic_iv
 * through the finder and stores it as the holder's image field, and reset clears that field again.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.DynamicImageView;

public class ChooseChartletAdapter$Holder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChooseChartletAdapter.Holder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dynamic_iv, "field 'stickerImage'");
    target.stickerImage = (DynamicImageView) view;
  }

  public static void reset(ChooseChartletAdapter.Holder target) {
    target.stickerImage = null;
  }
}
