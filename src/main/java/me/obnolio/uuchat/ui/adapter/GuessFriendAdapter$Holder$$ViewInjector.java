/*
 * Finds four required views of a GuessFriendAdapter row in source: the row container, checkbox,
 * avatar and name. Each is cast to its field's type and stored in the Holder. reset nulls all
 * four, and the row layout must contain every one of these ids.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CircularImageView;

public class GuessFriendAdapter$Holder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, GuessFriendAdapter.Holder target, Object source) {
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

    public static void reset(GuessFriendAdapter.Holder target) {
        target.friendItem = null;
        target.friendChk = null;
        target.avatarImage = null;
        target.name = null;
    }
}
