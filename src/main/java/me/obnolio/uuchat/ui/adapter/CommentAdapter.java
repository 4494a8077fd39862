/*
 * Fills comment rows for a list of Comment items, with an optional Status set through setStatus.
 * Each row gets a label that depends on whether the commenter's uid matches the status's uid, an
 * avatar loaded with Glide, and the comment text. The creation time is shifted by an offset from
 * TimeUtil before formatting. Holders are cached in each view's tag.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Comment;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.ui.widget.CircularImageView;
import me.obnolio.uuchat.util.DateUtil;
import me.obnolio.uuchat.util.TimeUtil;

public class CommentAdapter extends ArrayListAdapter<Comment> {

    private Status mStatus;

    public CommentAdapter(Context c) {
        super(c);
    }

    public void setStatus(Status mStatus) {
        this.mStatus = mStatus;
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.tree_hole_comment_item, parent, false);
    }

    @Override
    public void bindView(Context context, int position, View view) {
        Holder holder = getHolder(view);
        Comment comment = mList.get(position);
        // When a status is set and its uid equals the comment's uid, the row shows one fixed
        // label. Otherwise position + 1 is added before string concatenation, so position 0 gives
        // 1 followed by a fixed suffix, not 01.
        if (this.mStatus != null && this.mStatus.getUid().equals(comment.getUid())) {
            holder.name.setText("\u697c\u4e3b");
        } else {
            holder.name.setText(position + 1 + "\u697c");
        }
        // The same default avatar drawable is used as both the placeholder and the error image,
        // and Glide caches both original and transformed data on disk.
        holder.image.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .load(comment.getAnonyAvatar())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.ic_avatar_default)
                .placeholder(R.drawable.ic_avatar_default)
                .into(holder.image);
        holder.wordsTxt.setText(comment.getContent());
        // The offset is read on every bind and added to the comment's creation time before
        // DateUtil formats it.
        long deltaTime = TimeUtil.getDeltaTime(context);
        holder.dateTxt.setText(DateUtil.formatCommentTime(comment.getCreatedAt() + deltaTime));
    }

    /**
     * Stores the Holder in the view's tag on first bind, so the four id lookups run once per
     * inflated view.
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
        @InjectView(R.id.comment_img_txt)
        CircularImageView image;
        @InjectView(R.id.user_name_txt)
        TextView name;
        @InjectView(R.id.words_txt)
        TextView wordsTxt;
        @InjectView(R.id.date_txt)
        TextView dateTxt;

        public Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }

}
