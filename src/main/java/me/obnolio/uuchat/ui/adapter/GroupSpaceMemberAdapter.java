/*
 * Binds group members to avatar tiles, showing the leader badge on the member whose uid equals the
 * value from setLeaderUid. When a User is attached, its avatar URL is loaded. Otherwise the tile
 * gets the default avatar and the uid goes to OnNeedUserListener so the caller can fetch it.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;

import com.norratro.widget.adapter.ViewHolder;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.User;

public class GroupSpaceMemberAdapter extends com.norratro.widget.adapter.ArrayListAdapter<Member> {
    private String mLeaderUid;
    private OnNeedUserListener mOnNeedUserListener;

    public GroupSpaceMemberAdapter(Context context) {
        super(context, R.layout.group_space_member_item);
    }

    /**
     * Read on each bind, so a change shows only after the list redraws; a null value simply hides
     * every badge.
     */
    public void setLeaderUid(String leaderUid) {
        mLeaderUid = leaderUid;
    }

    @Override
    protected void bindView(ViewHolder holder, Member member) {
        // Member uids must be non-null since equals is called on them.
        if (member.getUid().equals(mLeaderUid)) {
            holder.setVisible(R.id.leader_tv, true);
        } else {
            holder.setVisible(R.id.leader_tv, false);
        }

        User user = member.getUser();
        if (user != null) {
            holder.setImageUrl(R.id.avatar_iv, user.getAvatar());
        } else {
            holder.setImageResource(R.id.avatar_iv, R.drawable.ic_avatar_default);
            // Fires on each bind of a member still lacking a User, so the same uid may be reported
            // more than once.
            if (mOnNeedUserListener != null) {
                mOnNeedUserListener.onNeedUser(member.getUid());
            }
        }
    }

    public void setOnNeedUserListener(OnNeedUserListener listener) {
        mOnNeedUserListener = listener;
    }

    public static interface OnNeedUserListener {
        public void onNeedUser(String uid);
    }
}
