/*
 * Fills each notification row of a list with who acted, when, on which status and how. bindView
 * reads the StatusNotification at that position and looks up its Status and the acting user in the
 * local database. It then loads avatars and status pictures through Glide. Views are reused, so a
 * holder cached on the view's tag keeps the child-view lookups to one per view. Missing user
 * details are requested through OnNeedReqListener, and row clicks go to OnViewClickListener with
 * the matched Status and position.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.activeandroid.query.Select;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.StatusNotification;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.DateUtil;
import me.obnolio.uuchat.util.TimeUtil;

public class NotificationAdapter extends ArrayListAdapter<StatusNotification> {

    private OnNeedReqListener mOnNeedReqListener;

    private OnViewClickListener mOnViewClickListener;

    /**
     * 自己
     */
    private User mAccount;

    public NotificationAdapter(Context context) {
        super(context);

        mAccount = User.getUser(AccountUtil.getUid(context));
    }

    @Override
    public View newView(Context context, int i, ViewGroup viewGroup) {
        return LayoutInflater.from(context)
                .inflate(R.layout.notification_item, viewGroup, false);
    }

    @Override
    public void bindView(Context context, int i, View view) {
        Holder holder = getHolder(view);
        StatusNotification notification = mList.get(i);

        // The creation time plus TimeUtil's delta is what gets formatted, so a createdAt of 1000
        // with a delta of 50 passes 1050 to DateUtil.format.
        long deltaTime = TimeUtil.getDeltaTime(context);

        holder.dateTxt.setText(DateUtil.format(notification.getCreatedAt() + deltaTime, "yyyyMMddHHmmss"));

        Status status = new Select().from(Status.class)
                .where("statusId=?", notification.getStatusId()).executeSingle();
        // When no local Status matches, the row shows what the recycled view had, with the old
        // date replaced, but its click opens nothing.
        if (status != null) {
            int type = notification.getType();
            // A status that is neither YOYO nor SPACE is only drawn here when it is ANONYMOUS. Any
            // other type leaves the avatar, name, content and picture as the reused view last
            // showed them.
            if (status.getType() != Status.TYPE_YOYO && status.getType() != Status.TYPE_SPACE) {
                if (status.getType() == Status.TYPE_ANONYMOUS) {
                    // For an anonymous status, a type 1 notification uses the bundled nickhead
                    // drawable, caching only the transformed result since the image is local.
                    // Other types load the notification's anonymous avatar with full disk caching.
                    // A failed load shows the default avatar.
                    if (type == 1) {
                        Glide.with(context)
                                .load(R.drawable.nickhead)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .error(R.drawable.ic_avatar_default)
                                .into(holder.avatarImage);
                    } else {
                        Glide.with(context)
                                .load(notification.getAnonyAvatar())
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.drawable.ic_avatar_default)
                                .into(holder.avatarImage);
                    }

                    // Anonymous rows show a fixed name in place of who acted, and show the status
                    // text instead of its picture.
                    holder.nameTxt.setText("某偷窥狂");
                    holder.contentTxt.setVisibility(View.VISIBLE);
                    holder.statusImage.setVisibility(View.GONE);
                    holder.contentTxt.setText(status.getContent());
                }
            } else {
                // For YOYO and SPACE statuses, the acting user is read from the local User table
                // by the applicant uid.
                User user = User.getUser(notification.getApplyUid());
                if (user != null) {
                    Glide.with(context)
                            .load(user.getAvatar())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_avatar_default)
                            .error(R.drawable.ic_avatar_default)
                            .into(holder.avatarImage);

                    // A non-empty alias wins over the nickname, and a null or empty alias falls
                    // back. So alias "Ann" shows Ann, while an empty alias shows the nickname.
                    if (TextUtils.isEmpty(user.getAlias())) {
                        holder.nameTxt.setText(user.getNickname());
                    } else {
                        holder.nameTxt.setText(user.getAlias());
                    }
                } else {
                    // With no local user, the row keeps the reused view's avatar and name, and the
                    // listener is asked for that uid's info.
                    mOnNeedReqListener.onNeedUserInfo(notification.getApplyUid());
                }

                // Video statuses show their thumbnail, and every other content type loads
                // status.getImage() into the picture slot.
                if (status.getContentType() == Status.STATUS_CONTENT_TYPE_VIDEO) {
                    Glide.with(context)
                            .load(status.getVideoContent().getThumbnailImage())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.statusImage);
                } else {
                    Glide.with(context)
                            .load(status.getImage())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.statusImage);
                }

                holder.statusImage.setVisibility(View.VISIBLE);
                holder.contentTxt.setVisibility(View.GONE);
            }

            // Type 2 shows the comment's own text, and types 1, 3 and 4 show fixed phrases. Any
            // other type leaves the previous row's notification text in place.
            switch (type) {
                case 1:
                    holder.notificationTxt.setText("给你点赞了，ta很欣赏你哟~");
                    break;
                case 2:
                    holder.notificationTxt.setText(notification.getCommentContent());
                    break;
                case 3:
                    holder.notificationTxt.setText("在你戳过的照片上又盖戳了！");
                    break;
                case 4:
                    holder.notificationTxt.setText("@了你哟~");
                    break;
            }
        }
        // A new listener is made on each bind so that the click reports the status and
        // position of this binding, not of an older row that used the same view; with no local
        // Status it reports null, which opens nothing.
        ViewClickListener clickListener = new ViewClickListener(status, i);
        holder.notificationItem.setOnClickListener(clickListener);
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    /**
     * The holder is made once per inflated view and cached in its tag, so the ButterKnife lookups
     * run only on the first bind of that view.
     */
    private Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }

        return holder;
    }

    public void setOnNeedReqListener(OnNeedReqListener listener) {
        mOnNeedReqListener = listener;
    }

    /**
     * ButterKnife.inject fills these fields from the matching ids in the row layout; avatarImage
     * comes from space_img.
     */
    static class Holder {
        @InjectView(R.id.notification_item)
        RelativeLayout notificationItem;
        @InjectView(R.id.space_img)
        ImageView avatarImage;
        @InjectView(R.id.status_img)
        ImageView statusImage;
        @InjectView(R.id.date_txt)
        TextView dateTxt;
        @InjectView(R.id.content_txt)
        TextView contentTxt;
        @InjectView(R.id.notification_txt)
        TextView notificationTxt;
        @InjectView(R.id.user_name_txt)
        TextView nameTxt;

        public Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    private class ViewClickListener implements View.OnClickListener {

        private String mStatusId;
        private Status mStatus;
        private int mPosition;

        public ViewClickListener(Status s, int position) {
            mStatus = s;

            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            // The outer listener field is read at click time, so a listener set after rows were
            // bound still receives their clicks. With none set, the click is dropped.
            if (mOnViewClickListener != null) {
                mOnViewClickListener.onViewClick(mStatus, view, mPosition);
            }
        }
    }

    public interface OnViewClickListener {
        public void onViewClick(Status s, View view, int position);
    }

    /**
     * Called from bindView whenever the acting user is missing locally, so it can fire again on
     * every rebind of that row.
     */
    public interface OnNeedReqListener {
        public void onNeedUserInfo(String uid);
    }
}
