package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.norratro.widget.adapter.ViewHolder;

import java.util.ArrayList;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.SpaceNotification;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.SessionUtils;

/**
 * Grid of session cells. A cell holds one session, or two when SessionUtils.group paired the real
 * and the anonymous chat with the same person; it shows the first and counts the unread messages
 * of both. A private chat shows the other member (the anonymous face, or the real user's alias or
 * nickname); a group, or its join requests, shows the session's own name and cover.
 */
public class SessionAdapter extends com.norratro.widget.adapter.ArrayListAdapter<ArrayList<Session>> {

    private final String mUid;
    private OnViewClickListener mOnViewClickListener;
    private OnNeedUserListener mOnNeedUserListener;

    public SessionAdapter(Context context) {
        super(context, R.layout.session_item);
        mUid = AccountUtil.getUid(context);
    }

    @Override
    protected void bindView(final ViewHolder holder, ArrayList<Session> sessions) {
        final Session session1 = sessions.get(0);
        final Session session2 = sessions.size() > 1 ? sessions.get(1) : null;

        Member target = null;
        if (session1.getType() == Session.TYPE_NORMAL) {
            target = SessionUtils.getApplyAndTarget(session1.getMembersFromDB(), mUid)[1];
        }
        if (target == null) {
            holder.setImageUrl(R.id.avatar_iv, session1.getCover(), R.drawable.ic_avatar_default,
                    R.drawable.ic_avatar_default);
            String name = session1.getName();
            if (TextUtils.isEmpty(name) && session1.getType() == Session.TYPE_GROUP) {
                name = "群聊";
            }
            holder.setText(R.id.name_tv, name);
        } else if (!target.isReal()) {
            holder.setImageUrl(R.id.avatar_iv, target.getAnonyAvatar(), R.drawable.ic_avatar_default,
                    R.drawable.ic_avatar_default);
            holder.setText(R.id.name_tv, "匿名");
        } else {
            User user = target.getUser();
            if (user != null) {
                holder.setImageUrl(R.id.avatar_iv, user.getAvatar(), R.drawable.ic_avatar_default,
                        R.drawable.ic_avatar_default);
                String name = user.getAlias();
                if (TextUtils.isEmpty(name)) {
                    name = user.getNickname();
                }
                holder.setText(R.id.name_tv, name);
            } else {
                // Asked for again on each bind until the user is stored.
                holder.setImageResource(R.id.avatar_iv, R.drawable.ic_avatar_default);
                holder.setText(R.id.name_tv, null);
                if (mOnNeedUserListener != null) {
                    mOnNeedUserListener.onNeedUser(target.getUid());
                }
            }
        }

        int unread = 0;
        for (Session session : sessions) {
            unread += session.getType() == Session.TYPE_GROUP_NOTIFICATION
                    ? SpaceNotification.getUnreadSize(session.getSessionId()) : session.getUnreadSize();
        }
        holder.setText(R.id.unread_tv, String.valueOf(unread));
        holder.setVisible(R.id.unread_tv, unread > 0);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onItemClick(v, holder, session1, session2);
                }
            }
        };
        holder.setOnClickListener(R.id.session_box, listener);
        holder.setOnClickListener(R.id.more_btn, listener);
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    public void setOnNeedUserListener(OnNeedUserListener listener) {
        mOnNeedUserListener = listener;
    }

    public interface OnViewClickListener {
        /**
         * session2 is null for a cell of one session.
         */
        void onItemClick(View v, ViewHolder holder, Session session1, Session session2);
    }

    public interface OnNeedUserListener {
        void onNeedUser(String uid);
    }
}
