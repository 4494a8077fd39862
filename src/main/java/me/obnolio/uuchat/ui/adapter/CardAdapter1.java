/*
 * Adapter for a list of video status posts held in a caller-owned List. Each row is inflated once
 * from hot_status_video_item_new, its views are looked up into a ViewHolder kept as the row's tag,
 * and every getView rebinds it. Binding sets a square media area sized to the screen width less
 * margins, the text content, and the author name and avatar or an anonymous placeholder. It also
 * loads the thumbnail and sets VideoView listeners that loop playback and reveal the video once
 * prepared. Taps on avatar, share, detail and collect go with their Status to the single
 * OnStatusViewClickListener.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.model.VideoInfo;
import me.obnolio.uuchat.ui.widget.CircularImageView;

public class CardAdapter1 extends BaseAdapter {

    /**
     * Kept by reference, not copied, so a caller's changes show once the adapter is notified. The
     * list must be non-null, because getCount dereferences it.
     */
    private List<Status> mCardList;
    private Context mContext;
    /**
     * Screen width in pixels, read once in the constructor and reused for every row.
     */
    private int mWidth;
    private final LayoutInflater inflater;
    private OnStatusViewClickListener mOnViewClickListener;


    public CardAdapter1(Context context, List<Status> cardList) {
        mContext = context;
        mCardList = cardList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mWidth = dm.widthPixels;
    }

    @Override
    public int getCount() {
        return mCardList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so an item's id changes when earlier items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Status status = mCardList.get(position);

        ViewHolder holder = null;
        // attachToRoot false applies the parent's layout params while leaving attachment to the
        // list. Recycled rows take the holder from the tag and skip the view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hot_status_video_item_new,
                    parent, false);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast requires mLayout's parent to be a LinearLayout. Example: a 1080 px screen with
        // a 24 px margin_large_and_edge gives a 1032 x 1032 square.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mLayout.getLayoutParams();
        int width = mWidth - getPixelSize(R.dimen.margin_large_and_edge) * 2;
        params.width = width;
        params.height = width;
        holder.mLayout.setLayoutParams(params);
        setStatus(status, holder);
        return convertView;
    }


    /**
     * The holder may come from a recycled row, so this resets the views it owns. Empty content is
     * cleared as well as hidden, the play icon is shown again, the old thumbnail bitmap is dropped
     * and the spinner is made transparent. The new thumbnail loads last.
     */
    public void setStatus(Status status, ViewHolder holder) {

        String content = status.getContent();

        if(TextUtils.isEmpty(content)) {
            holder.mContentTv.setText(null);
            holder.mContentTv.setVisibility(View.GONE);
        }else {
            holder.mContentTv.setText(content);
            holder.mContentTv.setVisibility(View.VISIBLE);
        }


        setUser(status, holder);
        VideoInfo video = status.getVideoContent();

        // Every bind creates fresh ViewClickListener instances holding this status, replacing
        // those left from the row's previous status.
        holder.shareTv.setOnClickListener(new ViewClickListener(status));
        initPlayVideo(status, holder);
        holder.playIv.setVisibility(View.VISIBLE);
        holder.modelImage.setImageBitmap(null);
        holder.modelImage.setVisibility(View.VISIBLE);
        holder.detail.setOnClickListener(new ViewClickListener(status));
        holder.collect.setOnClickListener(new ViewClickListener(status));
        // Alpha 0 hides the spinner without taking it out of layout. The buffering callbacks in
        // initPlayVideo raise it back to 1.
        holder.mProgressBar.setAlpha(0);
        holder.mProgressBar.setVisibility(View.VISIBLE);
        // A status with no video content keeps the image view empty rather than showing the
        // previous row's thumbnail.
        if (video != null) {
            Glide.with(mContext).
                    load(video.getThumbnailImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.modelImage);
        }
    }

    private int getPixelSize(int resId) {
        return mContext.getResources().getDimensionPixelSize(resId);
    }

    /**
     * For anonymous posts, a fixed drawable and the anonymous label are shown and no avatar click
     * listener is set. Otherwise a non-empty alias wins over the nickname, and the avatar loads
     * with a default placeholder and error image.
     */
    public void setUser(final Status status, ViewHolder holder) {
        User user = status.getAuthor();
        if (status.isAnonymous()) {
            Glide.with(mContext)
                    .load(R.drawable.anymuous_head)
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default)
                    .into(holder.mCircularImageView);
            holder.autherTv.setText("匿名");
            holder.mCircularImageView.setOnClickListener(null);
        } else {
            holder.mCircularImageView
                    .setOnClickListener(new ViewClickListener(status));

            if (user != null) {
                if (TextUtils.isEmpty(user.getAlias())) {
                    holder.autherTv.setText(user.getNickname());
                } else {
                    holder.autherTv.setText(user.getAlias());
                }

                Glide.with(mContext)
                        .load(user.getAvatar())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_avatar_default)
                        .error(R.drawable.ic_avatar_default)
                        .into(holder.mCircularImageView);

                holder.mCircularImageView.setOnClickListener(new ViewClickListener(status));
            } else {
                holder.autherTv.setText(null);
                Glide.with(mContext)
                        .load(R.drawable.ic_avatar_default)
                        .into(holder.mCircularImageView);
            }
        }
    }

    public void setOnViewClickListener(OnStatusViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    /**
     * Filled once per inflated row by ButterKnife.inject, then reused through the row's tag. It is
     * an inner class, so each holder keeps a reference to its adapter.
     */
    class ViewHolder {

        @InjectView(R.id.content_tv)
        TextView mContentTv;

        @InjectView(R.id.layout)
        RelativeLayout mLayout;

        @InjectView(R.id.model_img)
        ImageView modelImage;

        @InjectView(R.id.play_img)
        ImageView playIv;

        @InjectView(R.id.status_user_txt)
        TextView autherTv;

        @InjectView(R.id.status_user_img)
        CircularImageView mCircularImageView;

        @InjectView(R.id.video_progressbar)
        ProgressBar mProgressBar;

        @InjectView(R.id.video_view)
        VideoView myVideoView;

        @InjectView(R.id.video_seekbar)
        SeekBar mProseekBar;

        @InjectView(R.id.detail_txt)
        TextView detail;

        @InjectView(R.id.collect_txt)
        TextView collect;

        @InjectView(R.id.share_tv)
        TextView shareTv;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }


    /**
     * Captures the status at bind time. On click it forwards the status, the tapped view and a
     * position argument that is always 0, reading the adapter's listener at that moment; a null
     * listener ignores the tap.
     */
    private class ViewClickListener implements View.OnClickListener {

        private Status mStatus;

        public ViewClickListener(Status status) {
            mStatus = status;
        }

        @Override
        public void onClick(View v) {
            if (mOnViewClickListener != null) {
                mOnViewClickListener.onStatusViewClick(mStatus, v, 0);
            }
        }
    }

    /**
     * Only registers callbacks on this row's VideoView and sets no video source. The play icon is
     * hidden and playback started only when onPrepared fires.
     */
    private void initPlayVideo(final Status status, final ViewHolder holder) {

        // On completion it seeks to 0 and starts again, so the clip loops until it is stopped.
        holder.myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                holder.myVideoView.seekTo(0);
                holder.myVideoView.start();
            }
        });

        // On error the play icon comes back and the spinner is removed. Returning true suppresses
        // VideoView's default error dialog.
        holder.myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                holder.playIv.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.GONE);
                return true;
            }
        });

        holder.myVideoView.requestFocus();
        // The API 17 gate matches the player screen. Here buffering toggles the spinner's alpha
        // rather than its visibility, so it keeps its layout space.
        if (Build.VERSION.SDK_INT >= 17) {
            holder.myVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        holder.mProgressBar.setAlpha(1);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        if (mp.isPlaying()) {
                            holder.mProgressBar.setAlpha(0);
                        }
                    }
                    return true;
                }
            });
        }

        // Once prepared, it hides spinner and play icon, starts from 0, and hides the thumbnail
        // last so the video surface shows through.
        holder.myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                holder.mProgressBar.setAlpha(0);
                holder.playIv.setVisibility(View.GONE);
                holder.myVideoView.seekTo(0);
                holder.myVideoView.start();
                holder.modelImage.setVisibility(View.GONE);
            }
        });
    }


    /**
     * One callback serves every forwarded click. Receivers tell the controls apart by the view
     * passed in, since the position argument is always 0 from this adapter.
     */
    public interface OnStatusViewClickListener {
        void onStatusViewClick(Status status, View view, int position);
    }

}
