/*
 * Fills the rows of an invitee list from UIFriend items. newView inflates a row layout, and
 * bindView fetches or creates the row's Holder, then picks the avatar, texts and button look from
 * the friend's state. The Holder is cached in the row view's tag, so the view lookup runs once per
 * inflated row. Row and button clicks are wrapped in listeners that pass the bound friend and the
 * clicked view to one OnViewClickListener. That listener is read when a click happens, so it may
 * be set at any time.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.util.Log;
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
import me.obnolio.uuchat.model.UIFriend;
import me.obnolio.uuchat.ui.widget.CircularImageView;

/**
 * 邀请人适配器
 */
public class InviterAdapter extends ArrayListAdapter<UIFriend> {

    /**
     * This is read at click time, not at bind time, and while it is null, row and button taps do
     * nothing.
     */
    private OnViewClickListener mOnViewClickListener;

    public InviterAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, int position, ViewGroup container) {
        // attachToRoot is false, so the list attaches the row itself and the container only
        // supplies layout params.
        return LayoutInflater.from(context).inflate(R.layout.inviter_item_new, container, false);
    }

    @Override
    public void bindView(Context context, int position, View view) {
        Holder holder = getHolder(view);
        UIFriend friend = mList.get(position);
        Log.i("111", mList.size() + friend.getNickname());
        // State 3 and any value outside 0, 1, 2 and 4 fall to the default case, which resets the
        // avatar, texts and button state so nothing from the row that last used this view remains.
        switch (friend.getState()) {
            // Every branch loads the avatar with full disk caching and uses the default avatar as
            // placeholder and error image, so a reused row never keeps the last picture. States 0
            // and 1 end with the same disabled gold label and differ only in the source line,
            // which for state 0 adds the contact's name after a fixed prefix.
            case 0: // 手机通讯录
            {
                // 设置头像
                Glide.with(context)
                        .load(friend.getAvatar())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_avatar_default)
                        .error(R.drawable.ic_avatar_default)
                        .into(holder.avatarImage);
                // 设置名称
                holder.name.setText(friend.getNickname());
                holder.from.setText("手机联系人：" + friend.getName());
                // 添加好友
                holder.newFriendTxt.setText("已同意");
                holder.newFriendTxt.setTextColor(getColor(R.color.color7_gold_normal));
                // A disabled view ignores taps, so a tap fires the listener set on this button
                // below only in states 2 and 4.
                holder.newFriendTxt.setEnabled(false);
            }
            break;
            case 1:
            {
                // 设置头像
                Glide.with(context)
                        .load(friend.getAvatar())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_avatar_default)
                        .error(R.drawable.ic_avatar_default)
                        .into(holder.avatarImage);
                // 设置名称
                holder.name.setText(friend.getNickname());
                holder.from.setText("来自哟哟好友");
                // 添加好友
                holder.newFriendTxt.setText("已同意");
                holder.newFriendTxt.setTextColor(getColor(R.color.color7_gold_normal));
                holder.newFriendTxt.setEnabled(false);
            }
            break;
            // States 2 and 4 enable the add button in white, which also resets a recycled row last
            // bound as disabled. State 2 names the phone contact, and state 4 shows a fixed source
            // line.
            case 2: // 通讯录好友，可添加
            {
                // 设置头像
                Glide.with(context)
                        .load(friend.getAvatar())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_avatar_default)
                        .error(R.drawable.ic_avatar_default)
                        .into(holder.avatarImage);
                // 设置名称
                holder.name.setText(friend.getNickname());
                holder.from.setText("手机联系人：" + friend.getName());
                // 添加好友
                holder.newFriendTxt.setText("添加");
                holder.newFriendTxt.setTextColor(getColor(R.color.color9_white_normal));
                holder.newFriendTxt.setEnabled(true);
            }
            break;
            case 4: // 可添加
            {
                // 设置头像
                Glide.with(context)
                        .load(friend.getAvatar())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_avatar_default)
                        .error(R.drawable.ic_avatar_default)
                        .into(holder.avatarImage);
                // 设置名称
                holder.name.setText(friend.getNickname());
                holder.from.setText("来自哟哟");
                // 添加好友
                holder.newFriendTxt.setText("添加");
                holder.newFriendTxt.setTextColor(getColor(R.color.color9_white_normal));
                holder.newFriendTxt.setEnabled(true);
            }
            break;
            default:
            {
                Glide.with(context)
                        .load(friend.getAvatar())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_avatar_default)
                        .error(R.drawable.ic_avatar_default)
                        .into(holder.avatarImage);
                holder.name.setText(friend.getNickname());
                holder.from.setText("");
                holder.newFriendTxt.setText("");
                // The button is gold and disabled as in states 0 and 1, so the blank button cannot
                // be tapped.
                holder.newFriendTxt.setTextColor(getColor(R.color.color7_gold_normal));
                holder.newFriendTxt.setEnabled(false);
            }
            break;
        }
        // New listeners made on each bind replace those from the row's previous item, so a click
        // reports the friend now shown. v lets the callback tell a row tap from a button tap.
        holder.friendItem.setOnClickListener(new ViewClickListener(friend));
        holder.newFriendTxt.setOnClickListener(new ViewClickListener(friend));
    }

    /**
     * Turns a color resource id into its ARGB value through the context kept by the base adapter.
     */
    private int getColor(int id) {
        return mContext.getResources().getColor(id);
    }

    static class Holder {
        @InjectView(R.id.contact_item)
        LinearLayout friendItem;

        @InjectView(R.id.space_img)
        CircularImageView avatarImage;

        @InjectView(R.id.name_txt)
        TextView name;

        @InjectView(R.id.from_txt)
        TextView from;

        @InjectView(R.id.new_friend_txt)
        TextView newFriendTxt;

        public Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Assumes the view's tag is unset or is a Holder placed here, because any other tag object
     * makes the cast throw.
     */
    private Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    private class ViewClickListener implements View.OnClickListener {

        private UIFriend mFriend;

        public ViewClickListener(UIFriend friend) {
            mFriend = friend;
        }

        @Override
        public void onClick(View v) {
            if (mOnViewClickListener != null) {
                mOnViewClickListener.onViewClick(mFriend, v);
            }
        }
    }

    /**
     * Receives the friend of the clicked row and the tapped view, which is either the whole row or
     * its button.
     */
    public interface OnViewClickListener {
        void onViewClick(UIFriend friend, View v);
    }
}
