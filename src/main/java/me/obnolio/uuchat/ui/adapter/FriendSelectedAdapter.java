/*
 * Shows one avatar per user in the list, taking each row's user by position from mList. Glide
 * loads the avatar and shows the default avatar while loading. The Holder is cached in the view's
 * tag so recycled views skip the lookup.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.ui.widget.CircularImageView;

public class FriendSelectedAdapter extends ArrayListAdapter<User> {
    public FriendSelectedAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.friend_selected_item, parent, false);
    }

    @Override
    public void bindView(Context context, int position, View view) {
        Holder holder = getHolder(view);

        User friend = mList.get(position);
        Glide.with(context).load(friend.avatar).placeholder(R.drawable.ic_avatar_default).into(holder.avatarImage);
    }

    /**
     * The first bind of a new view creates the Holder and stores it in the tag; later binds reuse
     * it.
     */
    private Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    static class Holder {
        @InjectView(R.id.avatar_img)
        CircularImageView avatarImage;

        public Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
