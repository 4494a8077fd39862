/*
 * Finds four required views of a FriendAdapter row in source: the row container, checkbox, avatar
 * and name. Each is cast to its field's type and stored in the Holder. reset nulls all four, and
 * every id must be present in the row layout.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CircularImageView;

public class FriendAdapter$Holder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, FriendAdapter.Holder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.friend_item, "field 'friendItem'");
        target.friendItem = (LinearLayout) view;

        view = finder.findRequiredView(source, R.id.friend_chk, "field 'friendChk'");
        target.friendChk = (CheckBox) view;

        view = finder.findRequiredView(source, R.id.avatar_img, "field 'avatarImage'");
        target.avatarImage = (CircularImageView) view;

        view = finder.findRequiredView(source, R.id.name_txt, "field 'name'");
        target.name = (TextView) view;
    }

    public static void reset(FriendAdapter.Holder target) {
        target.friendItem = null;
        target.friendChk = null;
        target.avatarImage = null;
        target.name = null;
    }
}
