/*
 * Adapter that shows UIFriend rows with a check mark on selected friends and either a loaded
 * avatar or a colored initial circle. The selection is a map keyed by username, so adding,
 * removing and marking a friend all go through getUsername, and each change calls
 * notifyDataSetChanged to redraw. newView inflates a row. bindView then gets or creates the row's
 * Holder from the view tag, chooses how to draw it by the friend's state, and installs a click
 * listener that passes the row's friend to the registered OnViewClickListener.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.UIFriend;
import me.obnolio.uuchat.ui.widget.CircularImageView;
import me.obnolio.uuchat.ui.widget.RoundProgressBar;

public class FriendAdapter1 extends ArrayListAdapter<UIFriend> {
    public interface OnViewClickListener {

        void onViewClick(UIFriend friend, View view);
    }

    /**
     * Keyed by username, so two friends with the same username count as one selection, and a later
     * put replaces the earlier object.
     */
    private HashMap<String, UIFriend> mSelectedFriends = new HashMap<String, UIFriend>();

    private OnViewClickListener mOnViewClickListener;

    /**
     * Holds color resource IDs rather than color values, and bindView resolves them through the
     * resources. The order matters because the index comes from the initial's character code.
     */
    private ArrayList<Integer> mColors = new ArrayList<Integer>();

    public FriendAdapter1(Context context) {
        super(context);

        mColors.add(R.color.color1_orange_normal);
        mColors.add(R.color.color2_yellow_normal);
        mColors.add(R.color.color3_pink_normal);
        mColors.add(R.color.color4_blue_normal);
        mColors.add(R.color.color5_green_normal);
    }

    /**
     * Returns the live map, so a caller that changes it must call notifyDataSetChanged itself for
     * the check marks to update.
     */
    public HashMap<String, UIFriend> getSelectedFriends() {
        return mSelectedFriends;
    }

    /**
     * Merges into the current selection instead of replacing it. A null list is ignored and does
     * not trigger a redraw.
     */
    public void setSelectedFriends(ArrayList<UIFriend> selectedFriends) {
        if (selectedFriends != null) {

            for (UIFriend user : selectedFriends) {
                mSelectedFriends.put(user.getUsername(), user);

            }

            notifyDataSetChanged();
        }
    }

    public void addSelectedFriend(UIFriend friend) {
        if (friend != null) {
            mSelectedFriends.put(friend.getUsername(), friend);
            notifyDataSetChanged();
        }
    }

    /**
     * Matches by username only, so any friend object with the same username clears the selection.
     */
    public void removeSelectedFriend(UIFriend friend) {
        if (friend != null) {
            mSelectedFriends.remove(friend.getUsername());
            notifyDataSetChanged();
        }
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.friend_item1, parent, false);
    }

    @Override
    public void bindView(final Context context, int position, View view) {
        Holder holder = getHolder(view);
        // mList belongs to the base adapter, and position must be within its range.
        UIFriend friend = mList.get(position);

        // Set check image of the friend item
        if (mSelectedFriends.containsKey(friend.getUsername())) {
            holder.friendChk.setVisibility(View.VISIBLE);
        } else {
            holder.friendChk.setVisibility(View.GONE);
        }

        // States 0, 1 and 2 bind the same way: the avatar is loaded with Glide, showing the
        // default avatar while loading and on failure, and the real name becomes the label. Only
        // states 0 to 3 are handled.
        switch (friend.getState()){
            case 0:
                holder.roundLayout.setVisibility(View.GONE);
                holder.headName.setVisibility(View.GONE);
                holder.avatarImage.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(friend.getAvatar())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_avatar_default)
                        .error(R.drawable.ic_avatar_default)
                        .into(holder.avatarImage);
                holder.name.setText(friend.getRealName());
                break;

            case 1:
                holder.roundLayout.setVisibility(View.GONE);
                holder.headName.setVisibility(View.GONE);
                holder.avatarImage.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(friend.getAvatar())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_avatar_default)
                        .error(R.drawable.ic_avatar_default)
                        .into(holder.avatarImage);
                holder.name.setText(friend.getRealName());
                break;

            case 2:
                holder.roundLayout.setVisibility(View.GONE);
                holder.headName.setVisibility(View.GONE);
                holder.avatarImage.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(friend.getAvatar())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_avatar_default)
                        .error(R.drawable.ic_avatar_default)
                        .into(holder.avatarImage);
                holder.name.setText(friend.getRealName());
                break;

            case 3:
                // Show the first letter of the name in a colored circle
                holder.name.setText(friend.getName());
                holder.roundLayout.setVisibility(View.VISIBLE);
                holder.headName.setVisibility(View.VISIBLE);
                // INVISIBLE hides the avatar but keeps its space in the layout, unlike GONE.
                holder.avatarImage.setVisibility(View.INVISIBLE);
                // An empty or null name shows no initial and uses the first color.
                String friendName = friend.getName();
                holder.headName.setText(TextUtils.isEmpty(friendName) ? "" : friendName.substring(0, 1));

                // The index is the first character's code modulo the five colors. For example, a
                // name starting with 'A' (code 65) gives 65 % 5 = 0, the orange entry. getColor
                // turns the resource ID into the color value, which then tints both the initial
                // and the circle.
                int colorId = mContext.getResources().getColor(mColors.get(TextUtils.isEmpty(friendName) ? 0 : friendName.charAt(0) % mColors.size()));
                holder.headName.setTextColor(colorId);
                holder.roundImage.setCricleColor(colorId);
                break;

        }

        // Set OnClickListener
        holder.friendItem.setOnClickListener(new ViewClickListener(friend));
    }

    /**
     * Captures the friend at bind time. A new listener is set on every bind, so a reused row
     * reports the friend it currently shows.
     */
    private class ViewClickListener implements View.OnClickListener {

        private UIFriend mFriend;

        public ViewClickListener(UIFriend friend) {
            mFriend = friend;
        }

        @Override
        public void onClick(View v) {
            // The adapter's listener is read at click time, so a listener set after binding still
            // receives clicks.
            if (mOnViewClickListener != null) {
                mOnViewClickListener.onViewClick(mFriend, v);
            }
        }
    }

    /**
     * Caches the Holder in the view's tag so the view lookups run once per inflated row. The tag
     * is expected to be empty or to hold a Holder.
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
        @InjectView(R.id.friend_item) LinearLayout friendItem;
        @InjectView(R.id.friend_chk) ImageView friendChk;
        @InjectView(R.id.space_img) CircularImageView avatarImage;
        @InjectView(R.id.name_txt) TextView name;
        @InjectView(R.id.contact_head) RoundProgressBar roundImage;
        @InjectView(R.id.contact_layout) RelativeLayout roundLayout;
        @InjectView(R.id.contact_head_tv) TextView headName;

        public Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mOnViewClickListener = listener;
    }
}
