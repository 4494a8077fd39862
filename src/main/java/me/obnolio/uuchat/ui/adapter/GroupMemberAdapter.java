/*
 * Feeds a member grid: setData copies the member list and appends an add tile, plus a remove tile
 * when the account uid equals the leader uid. It then pads with blank tiles until the count is a
 * multiple of four and hands the padded list to the base adapter. bindView draws each tile from
 * its uid, where placeholders carry one of the three marker strings. Its layout depends on a
 * removal mode toggled by setRemovable. In normal mode only, a member without an attached User
 * gets the default avatar and is reported through OnNeedUserListener so the caller can load it.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.norratro.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.AccountUtil;

public class GroupMemberAdapter extends com.norratro.widget.adapter.ArrayListAdapter<Member> {
    /**
     * Marker uids given to placeholder Members; bindView tells placeholder tiles from real members
     * only by comparing the uid with these strings.
     */
    public static final String BLANK = "#blank#";
    public static final String ADD = "#add#";
    public static final String REMOVE = "#remove#";

    private String mUid;
    private String mLeaderUid;
    private List<Member> mList;
    private String mLeaderText;
    private boolean mIsRemovable = false;
    private OnNeedUserListener mOnNeedUserListener;

    public GroupMemberAdapter(Context context) {
        super(context, R.layout.member_item);
        // Read once at construction; isLeader and bindView call equals on it, so it must be
        // non-null.
        mUid = AccountUtil.getUid(context);
    }

    /**
     * The copy keeps padding out of the caller's list, and a null list makes the ArrayList
     * constructor throw. mLeaderUid is stored first because addActionItems reads it through
     * isLeader. Action items are added before blanks so the padding counts them.
     */
    public void setData(List<Member> data, String leaderUid) {
        mLeaderUid = leaderUid;
        this.mList = new ArrayList<>(data);
        addActionItems();
        addBlankItems();
        super.setData(mList);
    }

    public void setLeaderText(String leaderText) {
        mLeaderText = leaderText;
    }

    private boolean isLeader() {
        return mUid.equals(mLeaderUid);
    }

    private void addActionItems() {
        mList.add(new Member(ADD));
        if (isLeader()) {
            mList.add(new Member(REMOVE));
        }
    }

    private void addBlankItems() {
        // Example: 5 members and the account is leader gives 5 + 2 = 7, 7 % 4 = 3, so one blank is
        // added to reach 8. As a non-leader the count is 6, 6 % 4 = 2, so two blanks are added; a
        // count already divisible by four gets none.
        int mod = mList.size() % 4;
        if (mod != 0) {
            int size = 4 - mod;
            for (int i = 0; i < size; i++) {
                mList.add(new Member(BLANK));
            }
        }
    }

    public boolean isRemovable() {
        return mIsRemovable;
    }

    public void setRemovable(boolean isRemovable) {
        // Redraws only on a real change, so repeated calls with the same value cost nothing.
        if (mIsRemovable != isRemovable) {
            mIsRemovable = isRemovable;
            notifyDataSetChanged();
        }
    }

    @Override
    protected void bindView(ViewHolder holder, Member member) {
        // The leader label text is set on every tile and only its visibility varies; member uids
        // must be non-null for the equals call below.
        holder.setText(R.id.leader_tv, mLeaderText);
        if (member.getUid().equals(mLeaderUid)) {
            holder.setVisible(R.id.leader_tv, true);
        } else {
            holder.setVisible(R.id.leader_tv, false);
        }

        if (mIsRemovable) {
            // The account's own tile never shows a remove icon, but its user is still drawn.
            if (mUid.equals(member.getUid())) {
                holder.setVisible(R.id.remove_iv, false);
                // The user may not be loaded yet, as in normal mode.
                bindRemovableUser(holder, member.getUser());
            } else if (ADD.equals(member.getUid())) {
                // In removal mode the add and remove tiles are emptied like blanks, so only member
                // tiles stay visible.
                holder.setVisible(R.id.remove_iv, false);
                holder.setImageDrawable(R.id.avatar_iv, null);
                holder.setText(R.id.name_tv, null);
            } else if (REMOVE.equals(member.getUid())) {
                holder.setVisible(R.id.remove_iv, false);
                holder.setImageDrawable(R.id.avatar_iv, null);
                holder.setText(R.id.name_tv, null);
            } else if (BLANK.equals(member.getUid())) {
                holder.setVisible(R.id.remove_iv, false);
                holder.setImageDrawable(R.id.avatar_iv, null);
                holder.setText(R.id.name_tv, null);
            } else {
                // Only tiles of other real members get the remove icon. As in bindRemovableUser, a
                // missing User here does not trigger onNeedUser.
                holder.setVisible(R.id.remove_iv, true);
                bindRemovableUser(holder, member.getUser());
            }

        } else {
            // Normal mode hides the remove icon on every tile, which a reused tile from removal
            // mode may still show.
            holder.setVisible(R.id.remove_iv, false);
            if (ADD.equals(member.getUid())) {
                holder.setImageResource(R.id.avatar_iv, R.drawable.group_member_add_bg);
                holder.setText(R.id.name_tv, null);
            } else if (REMOVE.equals(member.getUid())) {
                holder.setImageResource(R.id.avatar_iv, R.drawable.group_member_remove_bg);
                holder.setText(R.id.name_tv, null);
            } else if (BLANK.equals(member.getUid())) {
                holder.setImageDrawable(R.id.avatar_iv, null);
                holder.setText(R.id.name_tv, null);
            } else {
                User user = member.getUser();
                if (user != null) {
                    holder.setImageUrl(R.id.avatar_iv, user.getAvatar(), R.drawable.ic_avatar_default, R.drawable.ic_avatar_default);
                    // Falls back to the nickname when the alias is null or empty, per
                    // TextUtils.isEmpty.
                    String alias = user.getAlias();
                    if (TextUtils.isEmpty(alias)) {
                        alias = user.getNickname();
                    }
                    holder.setText(R.id.name_tv, alias);
                } else {
                    // bindView runs on every redraw, so onNeedUser can fire again for the same uid
                    // until a User is attached to that Member.
                    holder.setImageResource(R.id.avatar_iv, R.drawable.ic_avatar_default);
                    holder.setText(R.id.name_tv, null);
                    if (mOnNeedUserListener != null) {
                        mOnNeedUserListener.onNeedUser(member.getUid());
                    }
                }
            }
        }
    }

    /**
     * Renders a real member like normal mode does, with the default avatar as placeholder and on
     * error, but never asks the listener for a missing user.
     */
    private void bindRemovableUser(ViewHolder holder, User user) {
        if (user == null) {
            holder.setImageResource(R.id.avatar_iv, R.drawable.ic_avatar_default);
            holder.setText(R.id.name_tv, null);
            return;
        }
        holder.setImageUrl(R.id.avatar_iv, user.getAvatar(), R.drawable.ic_avatar_default, R.drawable.ic_avatar_default);
        String alias = user.getAlias();
        if (TextUtils.isEmpty(alias)) {
            alias = user.getNickname();
        }
        holder.setText(R.id.name_tv, alias);
    }

    public void setOnNeedUserListener(OnNeedUserListener listener) {
        mOnNeedUserListener = listener;
    }

    /**
     * Called with the uid of a member whose User is null when its tile is drawn in normal mode.
     */
    public static interface OnNeedUserListener {
        public void onNeedUser(String uid);
    }
}
