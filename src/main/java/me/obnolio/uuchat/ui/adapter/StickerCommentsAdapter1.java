/*
 * Shows the authors of sticker comments as a RecyclerView of circular avatars, one per
 * StickerComment, and animates which one is current. setCurPosition moves the current marker and
 * rebinds the old and new items. onBindViewHolder plays sticker_in on the current item,
 * sticker_out on the previous one and sticker_normal on every other item. In anonymous mode, the
 * comment whose uid matches the id given to setAuther shows a fixed anonymous head, and its clicks
 * report anonymous as true. Comments without a loaded author show the default avatar, take no
 * clicks and trigger a user-info request.
 */
package me.obnolio.uuchat.ui.adapter;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.StickerComment;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.ui.widget.CircularImageView;

public class StickerCommentsAdapter1 extends RecyclerView.Adapter<StickerCommentsAdapter1.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts as an empty list so getItemCount works before setList; setList then replaces the
     * reference with the caller's list.
     */
    private List<StickerComment> mLists = new ArrayList<>();
    private RealStatusAdapter1.OnNeedReqListener mOnNeedReqListener;
    private OnStickerItemClickLitener mOnItemClickLitener;
    private boolean mAnomymous = false;
    /**
     * Index of the current item and of the one before it. Both start at 0, so item 0 plays
     * sticker_in until setCurPosition is first called.
     */
    private int mPosition;
    private int mProPosition;
    private String mUserId;

    public StickerCommentsAdapter1(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Keeps the caller's List object itself, so later changes to that list and clear() act on the
     * same object.
     */
    public void setList(List<StickerComment> list) {
        this.mLists = list;
        notifyDataSetChanged();

    }

    /**
     * Must be called before binding in anonymous mode, because onBindViewHolder calls equals on
     * this id.
     */
    public void setAuther(String uid) {
        this.mUserId = uid;
    }

    public void setOnNeedReqListener(RealStatusAdapter1.OnNeedReqListener l) {
        this.mOnNeedReqListener = l;
    }

    public void setOnItemClickLitener(OnStickerItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    @Override
    public int getItemCount() {
        return mLists.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.sticker_comments_item, viewGroup, false);
        return new ViewHolder(view);
    }

    public void setAnomymous(boolean isAnomymous) {
        mAnomymous = isAnomymous;
    }

    /**
     * Example: with current item 2, setCurPosition(5) sets mProPosition to 2 and mPosition to 5,
     * then rebinds items 5 and 2, which play sticker_in and sticker_out. Passing the current index
     * again makes both fields equal, and that item plays sticker_in because that branch is checked
     * first.
     */
    public void setCurPosition(int postion) {
        mProPosition = mPosition;
        mPosition = postion;
        notifyItemChanged(mPosition);
        notifyItemChanged(mProPosition);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final StickerComment stickerComment = mLists.get(position);
        final User user = stickerComment.getAuthor();
        if (user != null) {
            if (mAnomymous) {
                // Only the comment whose uid equals the id from setAuther is masked; other
                // comments show their real avatars even in anonymous mode.
                if (mUserId.equals(stickerComment.getUid())) {
                    Glide.with(mContext)
                            .load(R.drawable.anymuous_head)
                            .placeholder(R.drawable.ic_avatar_default)
                            .error(R.drawable.ic_avatar_default)
                            .into(viewHolder.commentUserImage);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickLitener != null) {
                                // Listeners capture the bind-time position and report it as is;
                                // the boolean tells the listener whether the tapped avatar was
                                // masked.
                                mOnItemClickLitener.onItemClick(position, true);
                            }
                        }
                    });
                } else {
                    Glide.with(mContext)
                            .load(user.getAvatar())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_avatar_default)
                            .error(R.drawable.ic_avatar_default)
                            .into(viewHolder.commentUserImage);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickLitener != null) {
                                mOnItemClickLitener.onItemClick(position, false);
                            }
                        }
                    });
                }
            } else {
                Glide.with(mContext)
                        .load(user.getAvatar())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_avatar_default)
                        .error(R.drawable.ic_avatar_default)
                        .into(viewHolder.commentUserImage);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickLitener != null) {
                            mOnItemClickLitener.onItemClick(position, false);
                        }
                    }
                });
            }
        } else {
            // With no author yet, the default image is shown and clicks are removed so a listener
            // from an earlier binding cannot fire. The OnNeedReqListener is then asked for the
            // uid, with null as its first argument.
            Glide.with(mContext)
                    .load(R.drawable.ic_avatar_default)
                    .into(viewHolder.commentUserImage);
            viewHolder.itemView.setOnClickListener(null);
            if (mOnNeedReqListener != null)
                mOnNeedReqListener.onNeedUserInfo(null, stickerComment.getUid());
        }
        // A new Animator is loaded and started on every bind, so each rebind replays the matching
        // animation on the avatar.
        if (mPosition == position) {
            Animator anim = AnimatorInflater.loadAnimator(mContext, R.animator.sticker_in);
            anim.setTarget(viewHolder.commentUserImage);
            anim.start();
        } else if (mProPosition == position) {
            Animator anim = AnimatorInflater.loadAnimator(mContext, R.animator.sticker_out);
            anim.setTarget(viewHolder.commentUserImage);
            anim.start();
        } else {
            Animator anim = AnimatorInflater.loadAnimator(mContext, R.animator.sticker_normal);
            anim.setTarget(viewHolder.commentUserImage);
            anim.start();
        }
    }

    /**
     * Also empties the list that was passed to setList, since the adapter holds that same object.
     */
    public void clear() {
        mLists.clear();
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.comment_user_iv)
        CircularImageView commentUserImage;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Callback for avatar taps: position is the adapter index at bind time, and anomymous is true
     * only for the comment whose avatar is masked.
     */
    public interface OnStickerItemClickLitener {
        void onItemClick(int position, boolean anomymous);

    }


}
