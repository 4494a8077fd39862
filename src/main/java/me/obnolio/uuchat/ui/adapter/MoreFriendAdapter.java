/*
 * Shows one avatar per user in the list, taking each row's user by position from mList. It loads
 * the user's realAvatar field with Glide and shows the default avatar while loading. The Holder is
 * kept in the view's tag so recycled views reuse it.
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

public class MoreFriendAdapter extends ArrayListAdapter<User> {
    public MoreFriendAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.more_friend_item, parent, false);
    }

    @Override
    public void bindView(Context context, int position, View view) {
        Holder holder = getHolder(view);

        User friend = mList.get(position);
        Glide.with(context).load(friend.realAvatar).placeholder(R.drawable.ic_avatar_default).into(holder.avatarImage);
    }

    /**
     * The first bind of a new view creates the Holder and tags the view with it; later binds reuse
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
