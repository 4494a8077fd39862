/*
 * Holds selected friends and shows them in a RecyclerView, one item per friend. Callers change the
 * list with addSelectedFriend, removeSelectedFriend, setList or clear, and each of these ends with
 * notifyDataSetChanged so every item rebinds. onBindViewHolder picks the look from the friend's
 * state: states 0 to 2 load the avatar image, and state 3 shows the name's first character on a
 * circle colored from a five-entry palette. Item clicks report the bound position to the
 * registered listener.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.UIFriend;
import me.obnolio.uuchat.ui.widget.CircularImageView;
import me.obnolio.uuchat.ui.widget.RoundProgressBar;

public class SelectedRemindFriendAdapter extends RecyclerView.Adapter<SelectedRemindFriendAdapter.ViewHolder> {

    private OnRemindItemClickLitener mOnItemClickLitener;
    private Context mContext;
    private ArrayList<UIFriend> mList = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Holds five color resource ids. Their order decides which color an initial gets, because
     * state 3 indexes this list by the character code modulo its size.
     */
    private ArrayList<Integer> mColors = new ArrayList<>();

    public SelectedRemindFriendAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mColors.add(R.color.color1_orange_normal);
        mColors.add(R.color.color2_yellow_normal);
        mColors.add(R.color.color3_pink_normal);
        mColors.add(R.color.color4_blue_normal);
        mColors.add(R.color.color5_green_normal);
    }

    /**
     * Returns the live list, not a copy, so callers that change it must call notifyDataSetChanged
     * themselves.
     */
    public ArrayList<UIFriend> getmList() {
        return mList;
    }

    /**
     * A null friend is ignored. Duplicates are not checked, so the same friend can be added twice.
     */
    public void addSelectedFriend(UIFriend friend) {
        if (friend != null) {
            mList.add(friend);
            notifyDataSetChanged();
        }
    }

    public void removeSelectedFriend(UIFriend friend) {
        if (friend != null) {
            // Matches by username, not identity, and removes only the first match. The break is
            // needed because removing inside a for-each would make the next iteration throw
            // ConcurrentModificationException.
            for (UIFriend u : mList) {
                if (u.getUsername().equals(friend.getUsername())) {
                    mList.remove(u);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setList(ArrayList<UIFriend> list) {
        // Keeps the caller's list itself, so the caller's later edits change what is shown. After
        // setList(null), only getItemCount copes; the other methods need a non-null list.
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.friend_selected_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        UIFriend friend = mList.get(position);
        // States 0, 1 and 2 are handled alike. Any state other than 0 to 3 leaves the views as the
        // previous bind left them.
        switch (friend.getState()) {
            case 0:
                holder.roundLayout.setVisibility(View.GONE);
                holder.headName.setVisibility(View.GONE);
                holder.avatarImage.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(friend.getAvatar())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_avatar_default)
                        .error(R.drawable.ic_avatar_default)
                        .into(holder.avatarImage);
                break;
            case 1:
                holder.roundLayout.setVisibility(View.GONE);
                holder.headName.setVisibility(View.GONE);
                holder.avatarImage.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(friend.getAvatar())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_avatar_default)
                        .error(R.drawable.ic_avatar_default)
                        .into(holder.avatarImage);
                break;
            case 2:
                holder.roundLayout.setVisibility(View.GONE);
                holder.headName.setVisibility(View.GONE);
                holder.avatarImage.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(friend.getAvatar())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_avatar_default)
                        .error(R.drawable.ic_avatar_default)
                        .into(holder.avatarImage);
                break;
            case 3:
                // no avatar: show the first letter of the name on a colored circle
                holder.roundLayout.setVisibility(View.VISIBLE);
                holder.headName.setVisibility(View.VISIBLE);
                holder.avatarImage.setVisibility(View.GONE);
                // An empty or null name shows no initial and uses the first color.
                String friendName = friend.getName();
                holder.headName.setText(TextUtils.isEmpty(friendName) ? "" : friendName.substring(0, 1));
                // For example, the name "Bob" starts with 'B', which is 66, and 66 % 5 = 1, so the
                // yellow entry is used. getColor turns the resource id into a color value.
                int colorId = mContext.getResources().getColor(mColors.get(TextUtils.isEmpty(friendName) ? 0 : friendName.charAt(0) % mColors.size()));
                holder.headName.setTextColor(colorId);
                // The same resolved color tints both the letter and the circle, so they always
                // match.
                holder.roundImage.setCricleColor(colorId);
                break;
            default:
                break;
        }

        // position is captured at bind time. Every change made through this adapter calls
        // notifyDataSetChanged, so items rebind and the captured value stays current.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(position);
                }
            }
        });
    }


    public void setmOnItemClickLitener(OnRemindItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    /**
     * ButterKnife.inject fills the annotated fields from the item layout inflated in
     * onCreateViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }

        @InjectView(R.id.space_img)
        CircularImageView    avatarImage;
        @InjectView(R.id.contact_head)
        RoundProgressBar    roundImage;
        @InjectView(R.id.contact_layout)
        RelativeLayout      roundLayout;
        @InjectView(R.id.contact_head_tv)
        TextView            headName;

    }

    public interface OnRemindItemClickLitener {
        void onItemClick(int position);
    }
}
