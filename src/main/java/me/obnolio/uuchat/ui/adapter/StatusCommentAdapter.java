/*
 * Binds the comments of a status into comment_item rows, showing the author's avatar and name, an
 * optional reply target, the text and a formatted time. When the author or the reply target has
 * not been loaded on the comment, the row shows blanks and passes that user's uid to the
 * OnNeedReqListener, so the caller can fetch the user and refresh the list. getHolder caches a
 * Holder in the view's tag so the view lookups run once per view. Tapping the comment layout
 * passes the author's uid to the OnViewClickListener.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Comment;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.DateUtil;
import me.obnolio.uuchat.util.TimeUtil;

public class StatusCommentAdapter extends ArrayListAdapter<Comment> {
    private Status mStatus;
    private OnNeedReqListener mOnNeedReqListener;
    private OnViewClickListener mOnViewClickListener;

    public StatusCommentAdapter(Context context) {
        super(context);

    }

    public interface OnNeedReqListener {
        void onNeedUserInfo(String uid);
    }

    public void setOnNeedReqListener(OnNeedReqListener l) {
        this.mOnNeedReqListener=l;
    }

    public void setStatus(Status status){
        this.mStatus=status;
    }

    @Override
    public View newView(Context context, int postision, ViewGroup parent) {
        // Inflating with the parent and attachToRoot false keeps comment_item's layout params
        // without adding the view to the list.
        return LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false);
    }

    @Override
    public void bindView(Context context, int position, final View view) {
        Holder holder = getHolder(view);
        final Comment comment = mList.get(position);
        final User user = comment.getAuthor();
        if (user != null) {
            holder.name.setText(user.getRealName());
            // A reply target is shown only when the comment has a reply uid. If that user is not
            // loaded, the name text is cleared and a lookup is requested.
            if (!TextUtils.isEmpty(comment.getReplyUid())) {
                final User replyUser = comment.getReplyUser();
                if (replyUser != null) {
                    holder.replyName.setText(replyUser.getRealName());
                } else {
                    holder.replyName.setText("");
                    if (mOnNeedReqListener!=null) mOnNeedReqListener.onNeedUserInfo(comment.getReplyUid());
                }
                holder.replyName.setVisibility(View.VISIBLE);
                holder.replyTxt.setVisibility(View.VISIBLE);
            } else {
                holder.replyName.setVisibility(View.GONE);
                holder.replyTxt.setVisibility(View.GONE);
            }
            // Glide shows the default avatar while loading and on failure, and caches the loaded
            // image on disk.
            Glide.with(context)
                    .load(user.getAvatar())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default)
                    .into(holder.image);
            // The click listener captures this row's author, so it is replaced on every bind; the
            // null-author branch removes it.
            holder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnViewClickListener!=null){
                        mOnViewClickListener.onViewClick(user.getUid());
                    }
                }
            });
        } else {
            // Each field that the author branch sets is reset here for a view bound before.
            // Glide.clear cancels any pending avatar load so it cannot replace the default image
            // afterward.
            holder.name.setText("");
            holder.replyName.setVisibility(View.GONE);
            holder.replyTxt.setVisibility(View.GONE);
            Glide.clear(holder.image);
            holder.image.setImageResource(R.drawable.ic_avatar_default);
            holder.mLayout.setOnClickListener(null);
            // This request fires on every bind of a row whose author is missing, so the listener
            // may receive the same uid more than once.
            if (mOnNeedReqListener!=null) mOnNeedReqListener.onNeedUserInfo(comment.getUid());
        }
        holder.wordsTxt.setText(comment.getContent());
        // The creation time is shifted by TimeUtil's delta before formatting; for example,
        // createdAt 1000 with a delta of 200 is formatted as 1200.
        long deltatime= TimeUtil.getDeltaTime(context);
        holder.dateTxt.setText(DateUtil.formatCommentTime(comment.getCreatedAt()+deltatime));
    }

    private Holder getHolder(View view) {
        // The tag holds the Holder built on the first bind; later binds of the same view reuse it
        // instead of repeating the lookups.
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * The fields are package-visible so that StatusCommentAdapter$Holder$$ViewInjector can assign
     * them when the constructor calls ButterKnife.inject.
     */
    static class Holder {
        @InjectView(R.id.user_img) ImageView image;//头像
        @InjectView(R.id.user_name_txt) TextView name;//作者名称
        @InjectView(R.id.comment_layout)LinearLayout mLayout;//布局
        @InjectView(R.id.reply_user_txt)TextView replyName;//被回复人名称
        @InjectView(R.id.reply_txt)TextView replyTxt;//标志回复的txt
        @InjectView(R.id.words_txt)TextView wordsTxt;//评论内容
        @InjectView(R.id.date_txt)TextView dateTxt;//时间
        public Holder(View view){
            ButterKnife.inject(this, view);
        }
    }

    public interface OnViewClickListener{
        void onViewClick(String uid);
    }

    public void setOnViewClickListener(OnViewClickListener listener){
        mOnViewClickListener=listener;
    }

}
