/*
 * Single-select friend list over a cursor of users. Rows render like a contact or a user,
 * depending on type, and only the row whose username matches mSelectedUser is checked. Tapping a
 * row either selects that friend, replacing any earlier choice, or clears the selection if it was
 * already checked. It then rebinds all rows so the previous check mark goes away, and reports the
 * new selection, which may be null, to the listener.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.dao.UsersDao;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.ui.widget.CircularImageView;

/**
 * 单选好友列表的适配器
 */
public class GuessFriendAdapter extends CursorAdapter {
    public static interface OnViewClickListener {
        public void onViewClick(User friend, View v);
    }

    /**
     * The one selected user, or null when none is selected; rows are matched against it by
     * username.
     */
    private User mSelectedUser = null;
    /**
     * Starts with no cursor and no auto-requery; rows appear only once a cursor is supplied.
     */
    public GuessFriendAdapter(Context context) {
        super(context, null, false);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.friend_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = getHolder(view);

        User friend = User.fromCursor(cursor);
        if (UsersDao.Type.CONTACT.mValue.equals(friend.type)) {
            holder.avatarImage.setImageResource(R.drawable.ic_contact);
            holder.name.setText(friend.contactName);
        } else {
            Glide.with(context).load(friend.avatar).into(holder.avatarImage);
            holder.name.setText(friend.nickname);
        }

        // Set on every bind, true or false, so recycled rows never keep a stale check.
        if (mSelectedUser != null && friend.username.equals(mSelectedUser.username)) {
            holder.friendChk.setChecked(true);
        } else {
            holder.friendChk.setChecked(false);
        }

        // A fresh listener per bind ties the click to this row's current friend and holder.
        ViewClickListener listener = new ViewClickListener(holder, friend);
        holder.friendItem.setOnClickListener(listener);
    }

    private OnViewClickListener mOnViewClickListener;

    public void setOnViewClickListener(OnViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    private Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    private class ViewClickListener implements View.OnClickListener {

        private Holder mHolder;
        private User mFriend;

        public ViewClickListener(Holder holder, User friend) {
            mHolder = holder;
            mFriend = friend;
        }

        @Override
        public void onClick(View v) {
            boolean isChecked = mHolder.friendChk.isChecked();
            // The checkbox flips at once; the rebind below then sets every row again from
            // mSelectedUser.
            mHolder.friendChk.setChecked(!isChecked);

            if (!isChecked) {
                mSelectedUser = mFriend;
            } else {
                mSelectedUser = null;
            }
            // Needed so the previously selected row, which may be a different view, loses its
            // check mark.
            notifyDataSetChanged();

            if (mOnViewClickListener != null) {
                // Passes mSelectedUser rather than the tapped friend, so the listener gets null
                // after a deselect.
                mOnViewClickListener.onViewClick(mSelectedUser, v);
            }
        }
    }

    static class Holder {
        @InjectView(R.id.friend_item)
        LinearLayout friendItem;
        @InjectView(R.id.friend_chk)
        CheckBox friendChk;
        @InjectView(R.id.avatar_img)
        CircularImageView avatarImage;
        @InjectView(R.id.name_txt)
        TextView name;

        public Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
