/*
 * Fills the rows of a new-friends list from FriendNotice items, choosing the avatar, name and
 * button by the notice's state. State 1 uses the notice's contact and a local contact icon, while
 * states 3 to 6 use its user, with the avatar loaded from the network. newView inflates the row,
 * and bindView caches a Holder in the view tag. The row and its button share one listener, which
 * passes the notice, the clicked view and the position to the OnViewClickListener.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.FriendNotice;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.ui.widget.CircularImageView;

/**
 * 新朋友列表适配器
 */
public class NewFriendAdapter extends ArrayListAdapter<FriendNotice> {

    /**
     * This is read when a click happens, so it can be set after binding, and while it is null,
     * clicks are dropped.
     */
    private OnViewClickListener mOnViewClickListener;

    public NewFriendAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, int position, ViewGroup container) {
        return LayoutInflater.from(context).inflate(R.layout.new_friend_item, container, false);
    }

    @Override
    public void bindView(Context context, int position, View view) {
        Holder holder = getHolder(view);
        FriendNotice friend = mList.get(position);
        holder.newFriendTxt.setVisibility(View.VISIBLE);
        // State 1 reads getContact() and every later branch reads getUser(), so a notice must
        // carry the object its state uses. The contact icon is a local drawable, so it is cached
        // on disk only in its transformed form.
        if (1 == friend.getState()) {
            // 设置头像
            Glide.with(context)
                    .load(R.drawable.ic_contact)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.avatarImage);
            // 设置名称
            holder.name.setText(friend.getContact().getName());
            // 添加好友
            holder.newFriendTxt.setText("已邀请");
            holder.newFriendTxt.setTextColor(getColor(R.color.color7_gold_normal));
            holder.newFriendTxt.setEnabled(false);
        } else  if (3 == friend.getState()) {
            User user = friend.getUser();
            // 设置头像
            Glide.with(context)
                    .load(user.getAvatar())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default)
                    .into(holder.avatarImage);
            // 设置名称
            holder.name.setText(user.getNickname());
            // 添加好友
            holder.newFriendTxt.setText("等待验证");
            // States 1, 3, 5 and 6 leave the button disabled in gold, so tapping it sends no click
            // and only the row responds.
            holder.newFriendTxt.setTextColor(getColor(R.color.color7_gold_normal));
            holder.newFriendTxt.setEnabled(false);
        } else if (4 == friend.getState()) {
            User user = friend.getUser();
            // 设置头像
            Glide.with(context)
                    .load(user.getAvatar())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default)
                    .into(holder.avatarImage);
            // 设置名称
            holder.name.setText(user.getNickname());
            // 添加好友
            holder.newFriendTxt.setText("同意");
            holder.newFriendTxt.setTextColor(getColor(R.color.color9_white_normal));
            holder.newFriendTxt.setEnabled(true);
        } else  if (5 == friend.getState()) {
            User user = friend.getUser();
            // 设置头像
            Glide.with(context)
                    .load(user.getAvatar())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default)
                    .into(holder.avatarImage);
            // 设置名称
            if (TextUtils.isEmpty(user.getAlias())) {
                holder.name.setText(user.getNickname());
            } else {
                holder.name.setText(user.getAlias());
            }

            // 添加好友
            holder.newFriendTxt.setText("已同意");
            holder.newFriendTxt.setTextColor(getColor(R.color.color7_gold_normal));
            holder.newFriendTxt.setEnabled(false);
        } else if (6 == friend.getState()) {
            User user = friend.getUser();
            // 设置头像
            Glide.with(context)
                    .load(user.getAvatar())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default)
                    .into(holder.avatarImage);
            // 设置名称
            if (TextUtils.isEmpty(user.getAlias())) {
                holder.name.setText(user.getNickname());
            } else {
                holder.name.setText(user.getAlias());
            }
            // 添加好友
            holder.newFriendTxt.setText("已添加");
            holder.newFriendTxt.setTextColor(getColor(R.color.color7_gold_normal));
            holder.newFriendTxt.setEnabled(false);
        }
        // One listener serves both the row and the button, with the notice and position captured
        // at bind time. v tells the callback which of the two was tapped.
        ViewClickListener viewClickListener = new ViewClickListener(friend, position);
        holder.friendItem.setOnClickListener(viewClickListener);
        holder.newFriendTxt.setOnClickListener(viewClickListener);
    }

    /**
     * The new listener takes effect on later clicks, even for rows that are already bound.
     */
    public void setOnViewClickListener(OnViewClickListener listener) {
        mOnViewClickListener = listener;
    }


    static class Holder {
        @InjectView(R.id.friend_item)
        LinearLayout friendItem;

        @InjectView(R.id.space_img)
        CircularImageView avatarImage;

        @InjectView(R.id.name_txt)
        TextView name;

        @InjectView(R.id.new_friend_txt)
        TextView newFriendTxt;

        public Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * The tag must be empty or hold a Holder set here, because another tag type makes the cast
     * fail.
     */
    private Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Converts a color resource id into its ARGB int through the base adapter's context.
     */
    private int getColor(int id) {
        return mContext.getResources().getColor(id);
    }

    /**
     * The position is the one passed to bindView, so it goes stale if the list is changed without
     * rebinding.
     */
    private class ViewClickListener implements View.OnClickListener {

        private FriendNotice mFriend;
        private int mPosition;

        public ViewClickListener(FriendNotice friend, int position) {
            mFriend = friend;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            if (mOnViewClickListener != null) {
                mOnViewClickListener.onViewClick(mFriend, v, mPosition);
            }
        }
    }

    /**
     * note is the notice shown in the clicked row, and v is the row or its button.
     */
    public interface OnViewClickListener {
        void onViewClick(FriendNotice note, View v, int position);
    }
}
