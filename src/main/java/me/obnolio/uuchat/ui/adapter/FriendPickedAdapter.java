/*
 * Shows the users already picked as avatars. Tapping one removes that user from the adapter's
 * data, redraws, and reports the remaining list to an optional OnPickedRemoveListener.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.view.View;

import com.norratro.widget.adapter.ViewHolder;

import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.User;

public class FriendPickedAdapter extends com.norratro.widget.adapter.ArrayListAdapter<User> {

    private OnPickedRemoveListener mOnPickedRemoveListener;

    public FriendPickedAdapter(Context context) {
        super(context, R.layout.friend_picked_item);
    }

    public void setOnPickedRemoveListener(OnPickedRemoveListener listener) {
        mOnPickedRemoveListener = listener;
    }

    @Override
    protected void bindView(ViewHolder holder, final User user) {
        holder.setImageUrl(R.id.avatar_iv, user.getAvatar());
        holder.setOnClickListener(R.id.friend_picked_item, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes from the backing list using User equality, and the listener receives
                // that same list after the removal.
                getData().remove(user);
                notifyDataSetChanged();
                if (null != mOnPickedRemoveListener) {
                    mOnPickedRemoveListener.onPickedRemoved(getData());
                }
            }
        });
    }

    public interface OnPickedRemoveListener {

        void onPickedRemoved(List<User> pickedUsers);
    }
}
