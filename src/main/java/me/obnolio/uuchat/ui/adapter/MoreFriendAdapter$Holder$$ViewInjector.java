/*
 * Finds the required avatar view in source, casts it to CircularImageView and stores it in the
 * Holder; reset nulls it.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CircularImageView;

public class MoreFriendAdapter$Holder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, MoreFriendAdapter.Holder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.avatar_img, "field 'avatarImage'");
        target.avatarImage = (CircularImageView) view;
    }

    public static void reset(MoreFriendAdapter.Holder target) {
        target.avatarImage = null;
    }
}
