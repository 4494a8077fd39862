/*
 * Shows user search results in the friend_item layout, using the library ArrayListAdapter, which
 * is given that layout id. For each user, bindView fills the avatar, with a default image while
 * loading and on error, and the nickname. It also hides the row's check box and forwards row
 * clicks to an optional listener.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.view.View;

import com.norratro.widget.adapter.ViewHolder;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.User;

public class SearchUsersAdapter extends com.norratro.widget.adapter.ArrayListAdapter<User> {

    private OnUserItemClickListener mOnUserItemClickListener;

    public SearchUsersAdapter(Context context) {
        super(context, R.layout.friend_item);
    }

    public void setOnUserItemClickListener(OnUserItemClickListener listener) {
        mOnUserItemClickListener = listener;
    }

    @Override protected void bindView(ViewHolder holder, final User user) {
        holder.setImageUrl(R.id.space_img, user.getAvatar(), R.drawable.ic_avatar_default,
            R.drawable.ic_avatar_default);
        // The friend_chk view in the shared layout is hidden, so these rows show no selection box.
        holder.setVisible(R.id.friend_chk, false);
        holder.setText(R.id.name_txt, user.getNickname());
        // The click is ignored while no listener is set. The user passed on is the one captured
        // when this row was bound.
        holder.setOnClickListener(R.id.friend_item, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (mOnUserItemClickListener != null) {
                        mOnUserItemClickListener.onUserClick(user);
                    }
                }
            });
    }

    public interface OnUserItemClickListener {

        void onUserClick(User user);
    }
}
