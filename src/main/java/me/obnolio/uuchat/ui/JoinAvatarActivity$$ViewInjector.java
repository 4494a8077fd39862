package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CircularImageView;

public class JoinAvatarActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final JoinAvatarActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar_img, "field 'mAvatarImg' and method 'takePicture'");
    target.mAvatarImg = (CircularImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.takePicture();
        }
      });
    view = finder.findRequiredView(source, R.id.submit_btn, "field 'mSubmitBtn' and method 'next'");
    target.mSubmitBtn = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.next();
        }
      });
  }

  public static void reset(JoinAvatarActivity target) {
    target.mAvatarImg = null;
    target.mSubmitBtn = null;
  }
}
