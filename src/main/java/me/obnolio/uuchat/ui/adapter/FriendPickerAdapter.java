/*
 * Lists users with a check mark so that several can be picked. Picked users are kept in
 * mPickedList, which getPickedList exposes and setPickedList replaces. Each tap adds or removes
 * the user there, updates the mark at once, and reports the whole list to an optional listener.
 * When group members are set, users already in the group are shown disabled with a disabled mark
 * and cannot be toggled.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norratro.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.User;

public class FriendPickerAdapter extends com.norratro.widget.adapter.ArrayListAdapter<User> {

    /**
     * When null or empty, no user is treated as an existing member.
     */
    private List<Member> mGroupMembers;

    private List<User> mPickedList = new ArrayList<>();

    private OnPickerChangeListener mOnPickerChangeListener;

    public FriendPickerAdapter(Context context) {
        super(context, R.layout.friend_picker_item);
    }

    public void setGroupMembers(List<Member> members) {
        mGroupMembers = members;
    }

    public List<User> getPickedList() {
        return mPickedList;
    }

    public void setPickedList(List<User> pickedList) {
        // Keeps the caller's list itself, so later taps add to and remove from that list too.
        this.mPickedList = pickedList;
        notifyDataSetChanged();
    }

    public void setOnPickerChangeListener(OnPickerChangeListener listener) {
        mOnPickerChangeListener = listener;
    }

    @Override
    protected void bindView(final ViewHolder holder, final User user) {
        ImageView view = (ImageView) holder.getView(R.id.avatar_iv);
        Glide.with(getContext())
                .load(user.getAvatar())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_avatar_default)
                .error(R.drawable.ic_avatar_default)
                .into(view);

        String alias = user.getAlias();
        // Falls back to the nickname when the alias is null or empty.
        if (TextUtils.isEmpty(alias)) {
            alias = user.getNickname();
        }
        holder.setText(R.id.name_tv, alias);

        // 如果消息对象是群组类型的话，已经是群组成员的用户不能被选择
        if (mGroupMembers != null && !mGroupMembers.isEmpty()) {
            // Takes the session ID from the first member only. contains then compares this new
            // Member, built from that session and the user's uid, through Member's equality, so
            // the member check depends on how Member compares those two values.
            String sessionId = mGroupMembers.get(0).getSessionId();
            String uid = user.getUid();
            Member member = new Member(sessionId, uid);
            if (mGroupMembers.contains(member)) {
                holder.setEnabled(R.id.friend_picker_item, false);
                holder.setImageResource(R.id.mark_iv, R.drawable.btn_chk_disable);
            } else {
                if (mPickedList.contains(user)) {
                    // Enabled is set again in both branches because rows are reused, and a row may
                    // have been disabled for an earlier user.
                    holder.setEnabled(R.id.friend_picker_item, true);
                    holder.setImageResource(R.id.mark_iv, R.drawable.bt_checked);
                } else {
                    holder.setEnabled(R.id.friend_picker_item, true);
                    holder.setImageResource(R.id.mark_iv, 0);
                }
            }
        } else {
            // Without group members, the row's enabled state is not touched here.
            if (mPickedList.contains(user)) {
                holder.setImageResource(R.id.mark_iv, R.drawable.bt_checked);
            } else {
                holder.setImageResource(R.id.mark_iv, 0);
            }
        }

        holder.setOnClickListener(R.id.friend_picker_item, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles by User equality. The mark is changed on this holder directly instead of
                // through notifyDataSetChanged, and the listener receives the live picked list.
                if (mPickedList.contains(user)) {
                    mPickedList.remove(user);
                    holder.setImageResource(R.id.mark_iv, 0);
                } else {
                    mPickedList.add(user);
                    holder.setImageResource(R.id.mark_iv, R.drawable.bt_checked);
                }
                if (null != mOnPickerChangeListener) {
                    mOnPickerChangeListener.onPickerChanged(mPickedList);
                }
            }
        });
    }

    public interface OnPickerChangeListener {

        void onPickerChanged(List<User> pickedList);
    }
}
