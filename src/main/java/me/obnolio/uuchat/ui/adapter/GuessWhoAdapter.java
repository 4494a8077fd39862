/*
 * Lists users with avatar, alias-or-nickname and a check mark, and tapping keeps at most one user
 * picked. A tap on an unpicked user replaces the picked list's contents with that user, while a
 * tap on the picked user removes it. After each tap the rows are redrawn and the picked list is
 * passed to OnPickerChangeListener.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.norratro.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.User;

/**
 * 猜猜
 */
public class GuessWhoAdapter extends com.norratro.widget.adapter.ArrayListAdapter<User> {
    /**
     * Held by reference: getPickedList returns this same object and setPickedList stores the
     * caller's list, so changes on either side are shared. contains and remove rely on
     * User.equals.
     */
    private List<User> mPickedList = new ArrayList<User>();
    private OnPickerChangeListener mOnPickerChangeListener;

    public GuessWhoAdapter(Context context) {
        super(context, R.layout.friend_picker_item);
    }

    public List<User> getPickedList() {
        return mPickedList;
    }

    public void setPickedList(List<User> pickedList) {
        mPickedList = pickedList;
        notifyDataSetChanged();
    }

    public void setOnPickerChangeListener(OnPickerChangeListener listener) {
        mOnPickerChangeListener = listener;
    }

    @Override
    protected void bindView(ViewHolder holder, User user) {
        holder.setImageUrl(R.id.avatar_iv, user.getAvatar());
        String alias = user.getAlias();
        if (TextUtils.isEmpty(alias)) {
            alias = user.getNickname();
        }
        holder.setText(R.id.name_tv, alias);

        if (mPickedList.contains(user)) {
            holder.setImageResource(R.id.mark_iv, R.drawable.bt_checked);
        } else {
            // Resource 0 clears the mark, which a reused row may still carry from another user.
            holder.setImageResource(R.id.mark_iv, 0);
        }

        // A new listener is set on each bind and captures this row's user, replacing the one left
        // by the row's previous user.
        holder.setOnClickListener(R.id.friend_picker_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPickedList.contains(user)) {
                    mPickedList.remove(user);
                } else {
                    // Clearing before adding is what limits taps to a single pick.
                    mPickedList.clear();
                    mPickedList.add(user);
                }
                // Redraws all rows so the mark moves off the previously picked user.
                notifyDataSetChanged();

                if (mOnPickerChangeListener != null) {
                    mOnPickerChangeListener.onPickerChanged(mPickedList);
                }
            }
        });
    }

    public static interface OnPickerChangeListener {
        public void onPickerChanged(List<User> pickedList);
    }
}
