/*
 * Multi-select friend list over a cursor of users. Contact rows show a contact icon and the
 * contact name, other rows show the avatar and nickname. Each row's checkbox reflects whether its
 * username is in mSelectedMap. Tapping a row toggles the selection within the limit mCount, then
 * notifies the optional OnViewClickListener. getSelectedMap returns the live map, so callers read
 * and change the same selection.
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

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.dao.UsersDao;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.ui.widget.CircularImageView;
import me.obnolio.uuchat.util.ToastUtil;

public class FriendAdapter extends CursorAdapter {
    /**
     * Keyed by username, so rows with the same username share one selection state.
     */
    private Map<String, User> mSelectedMap = new HashMap<String, User>();

    /**
     * Selection limit: -1 means no limit, 0 means no friend may be selected, and a positive n caps
     * the number selected.
     */
    private int mCount = -1;
    private Context mContext;

    public FriendAdapter(Context context) {
        // Starts with no cursor and no auto-requery, so nothing shows until the caller supplies a
        // cursor.
        super(context, null, false);
        mContext = context;
    }

    public void setCount(int count) {
        mCount = count;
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
            Glide.with(context).load(Integer.valueOf(R.drawable.ic_contact)).into(holder.avatarImage);
            holder.name.setText(friend.contactName);
        } else {
            Glide.with(context).load(friend.avatar).placeholder(R.drawable.ic_avatar_default).into(holder.avatarImage);
            holder.name.setText(friend.nickname);
        }

        // Recomputed from the map on every bind because recycled rows keep their previous checkbox
        // state.
        holder.friendChk.setChecked(mSelectedMap.containsKey(friend.username));

        // A new listener on each bind captures this row's holder and friend, replacing the one
        // left by the row's previous use.
        ViewClickListener listener = new ViewClickListener(holder, friend);
        holder.friendItem.setOnClickListener(listener);

    }

    public Map<String, User> getSelectedMap() {
        return mSelectedMap;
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
            // The current checkbox state decides whether this tap selects or deselects.
            boolean isChecked = mHolder.friendChk.isChecked();
            if (!isChecked) {
                // Example: with mCount 3 and three already selected, a fourth tap shows a toast
                // and changes nothing; deselecting is never limited.
                if (mCount != -1) {
                    if (mCount == 0) {
                        ToastUtil.show(mContext, "不能@好友");
                        return;
                    } else {
                        if (mSelectedMap.size() >= mCount) {
                            ToastUtil.show(mContext, "只能@" + mCount + "个好友");
                            return;
                        }
                    }
                }
                mSelectedMap.put(mFriend.username, mFriend);
            } else {
                mSelectedMap.remove(mFriend.username);
            }
            // The checkbox flips only after the limit check passes, keeping it in step with the
            // map.
            mHolder.friendChk.setChecked(!isChecked);
            // Runs after the map is updated, for both selecting and deselecting.
            if (mOnViewClickListener != null) {
                mOnViewClickListener.onViewClick(mFriend, v);
            }
        }
    }

    private OnViewClickListener mOnViewClickListener;

    /**
     * 点击好友时的回调
     */
    public static interface OnViewClickListener {
        public void onViewClick(User friend, View v);
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mOnViewClickListener = listener;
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
