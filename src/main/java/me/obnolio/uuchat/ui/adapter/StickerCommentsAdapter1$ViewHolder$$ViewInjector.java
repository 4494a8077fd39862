/*
 * Binds and clears the single avatar field of a StickerCommentsAdapter1.ViewHolder. inject finds
 * comment_user_iv through the ButterKnife finder, failing with the quoted field name if it is
 * missing, and reset sets the field to null.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CircularImageView;

public class StickerCommentsAdapter1$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final StickerCommentsAdapter1.ViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.comment_user_iv, "field 'commentUserImage'");
        target.commentUserImage = (CircularImageView) view;
    }

    public static void reset(StickerCommentsAdapter1.ViewHolder target) {
        target.commentUserImage = null;
    }
}
