package me.obnolio.uuchat.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class NewStatusActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NewStatusActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sticker_layout, "field 'mLayout'");
    target.mLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.status_img, "field 'mImageView'");
    target.mImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.sticker_list, "field 'mStickerList'");
    target.mStickerList = (RecyclerView) view;
  }

  public static void reset(NewStatusActivity target) {
    target.mLayout = null;
    target.mImageView = null;
    target.mStickerList = null;
  }
}
