/*
 * Binds each SpaceNotification into a space_notification_item row showing who asked to join which
 * group and an action label that depends on the notification's state. The requesting user supplies
 * the avatar and name, and the target session supplies the group name. Either may be absent, in
 * which case a default avatar or a dash is shown. Taps on the whole row and taps on the state
 * label go to two separate listeners, each receiving the view, the holder and the notification.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.norratro.widget.adapter.ViewHolder;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.SpaceNotification;
import me.obnolio.uuchat.model.User;

public class SpaceNotificationAdapter extends com.norratro.widget.adapter.ArrayListAdapter<SpaceNotification> {
    private OnItemClickListener mOnItemClickListener;
    private OnAgreeClickListener mOnAgreeClickListener;

    public SpaceNotificationAdapter(Context context) {
        super(context, R.layout.space_notification_item);
    }

    @Override
    protected void bindView(final ViewHolder holder, final SpaceNotification notification) {
        User actionUser = notification.getUser();
        Session targetSession = notification.getTargetSession();
        // 里面的有可能加载不出来
        if (actionUser != null) {
            holder.setImageUrl(R.id.avatar_iv, actionUser.getAvatar());
            // The alias wins over the nickname; an empty or null alias falls back to the nickname.
            String name = actionUser.getAlias();
            if (TextUtils.isEmpty(name)) {
                name = actionUser.getNickname();
            }
            holder.setText(R.id.name_tv, name);
        } else {
            holder.setImageResource(R.id.avatar_iv, R.drawable.ic_avatar_default);
            holder.setText(R.id.name_tv, "-");
        }
        if (targetSession != null) {
            // Both branches use the same join-group text, with a dash in place of the group name
            // when the session is missing.
            holder.setText(R.id.notification_tv, String.format("申请加入群%1$s", targetSession.getName()));
        } else {
            holder.setText(R.id.notification_tv, String.format("申请加入群%1$s", "-"));
        }
        // State 1 shows an enabled white agree label, state 2 shows a disabled gold agreed label,
        // and any other value hides the label. Every branch sets visibility, text, colour and
        // enabled state, so nothing from an earlier binding of the row view carries over.
        int state = notification.getState();
        if (state == 1) {
            holder.setVisible(R.id.state_tv, true);
            holder.setText(R.id.state_tv, "同意");
            holder.setTextColorResource(R.id.state_tv, R.color.color9_white_normal);
            holder.setEnabled(R.id.state_tv, true);
        } else if (state == 2) {
            holder.setVisible(R.id.state_tv, true);
            holder.setText(R.id.state_tv, "已同意");
            holder.setTextColorResource(R.id.state_tv, R.color.color7_gold_normal);
            holder.setEnabled(R.id.state_tv, false);
        } else {
            holder.setVisible(R.id.state_tv, false);
            holder.setText(R.id.state_tv, null);
            holder.setTextColorResource(R.id.state_tv, R.color.color9_white_normal);
            holder.setEnabled(R.id.state_tv, false);
        }
        // Listeners are set on every bind and read the listener fields at click time, so setters
        // called after binding still take effect; a null listener makes the tap do nothing.
        holder.setOnClickListener(R.id.notification_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder, notification);
                }
            }
        });
        holder.setOnClickListener(R.id.state_tv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAgreeClickListener != null) {
                    mOnAgreeClickListener.onAgreeClick(v, holder, notification);
                }
            }
        });
    }


    public interface OnItemClickListener {
        void onItemClick(View v, ViewHolder holder, SpaceNotification notification);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    public interface OnAgreeClickListener {
        void onAgreeClick(View v, ViewHolder holder, SpaceNotification notification);
    }

    public void setOnAgreeClickListener(OnAgreeClickListener l) {
        this.mOnAgreeClickListener = l;
    }
}
