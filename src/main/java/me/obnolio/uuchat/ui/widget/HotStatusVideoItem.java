/*
 * A list item that shows one status with a video: author, time, text, source space, counts and a
 * square thumbnail that can be swapped for inline playback. setStatus fills the views and picks
 * one of two modes from the status's burn flag. In the normal mode a tap on the play icon or the
 * video area toggles playback. In burn mode the video plays only while a long press is held.
 * Letting go, or reaching the end of the video, resets the item and, if VideoManager still marks
 * this status as playing, reports it through onNeedBuru. initVideo is the shared reset path, and a
 * 100 ms runnable tracks progress and stops playback once the item leaves the screen.
 */
package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.UUChat;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.model.VideoInfo;
import me.obnolio.uuchat.ui.adapter.HotStatusAdapter;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.BlurTransformation;
import me.obnolio.uuchat.util.DateUtil;
import me.obnolio.uuchat.util.DensityUtil;
import me.obnolio.uuchat.util.VideoManager;
import me.obnolio.uuchat.util.WeakHandler;
import me.maxwin.view.XListView;

public class HotStatusVideoItem extends LinearLayout implements View.OnTouchListener, View.OnClickListener, GestureDetector.OnGestureListener, CacheListener, IStatusItem {

    @InjectView(R.id.content_tv)
    TextView mContentTv;
    @InjectView(R.id.layout)
    RelativeLayout mLayout;
    @InjectView(R.id.model_img)
    ImageView modelImage;
    @InjectView(R.id.like_chk)
    TextView likeChk;
    @InjectView(R.id.comment_txt)
    TextView commentTxt;
    @InjectView(R.id.more_img)
    TextView moreIv;
    @InjectView(R.id.play_img)
    ImageView playIv;
    @InjectView(R.id.status_user_txt)
    TextView autherTv;
    @InjectView(R.id.status_creat_time)
    TextView creatTv;
    @InjectView(R.id.status_user_img)
    CircularImageView mCircularImageView;
    @InjectView(R.id.buru_tv)
    TextView buruTv;
    @InjectView(R.id.video_progressbar)
    ProgressBar mProgressBar;
    @InjectView(R.id.video_view)
    VideoView myVideoView;
    @InjectView(R.id.video_seekbar)
    SeekBar mProseekBar;
    @InjectView(R.id.from_space_txt)
    TextView fromSpace;
    @InjectView(R.id.join_in_btn)
    Button joinInSpace;


    private Context mContext;
    /**
     * Copy of mStatus.isBurn() taken in setStatus, read by the player and touch callbacks to
     * choose burn-mode handling.
     */
    private boolean isBuru;
    private Status mStatus;
    private HotStatusAdapter.OnNeedReqListener mOnNeedReqListener;
    private VideoInfo mVideo;
    private String mAuthorId;
    private User mAccount;
    private int mShareRule;
    private int mPosition;
    /**
     * Schedules the progress runnable. initVideo removes it from here so a reset item stops
     * polling.
     */
    WeakHandler videoHandler = new WeakHandler();
    private HotStatusAdapter.OnStatusViewClickListener mOnViewClickListener;
    /**
     * The enclosing list. Its touch listener is replaced on a burn-mode long press so that a
     * finger lifted anywhere on the list still ends playback.
     */
    private XListView mStatusList;
    private int mWidth;
    /**
     * Screen height in pixels, used by the runnable to decide when the item counts as off screen.
     */
    private int mHight;
    /**
     * Playback offset in milliseconds. Zero means no video has been loaded for this item yet, and
     * playIvOnclick then loads the source instead of toggling pause.
     */
    private int position = 0;
    /**
     * Created only in setOnTouchEvent, that is, only for burn-mode statuses.
     */
    GestureDetector detector;
    private HttpProxyCacheServer proxy;
    private int mCurPosition;

    public HotStatusVideoItem(Context context) {
        this(context, null);
    }

    /**
     * The only constructor that calls init, so only items built this way have their layout
     * inflated and their views injected.
     */
    public HotStatusVideoItem(Context context, HotStatusAdapter.OnStatusViewClickListener onViewClickListener, XListView statusList) {
        this(context);
        mStatusList = statusList;
        init(context, onViewClickListener);
    }

    public HotStatusVideoItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public HotStatusVideoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this LinearLayout, injects the views, then makes the video area
     * square.
     */
    private void init(Context context, HotStatusAdapter.OnStatusViewClickListener onViewClickListener) {
        mOnViewClickListener = onViewClickListener;
        LayoutInflater.from(context).inflate(R.layout.hot_status_video_item, this);
        ButterKnife.inject(this);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
        mWidth = DensityUtil.getScreenWidth(context);
        mHight = DensityUtil.getStreenHight(context);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
        // Square side equals the screen width minus twice the edge margin. With a 1080 px screen
        // and a 30 px margin the area is 1020 by 1020.
        int width = mWidth - getPixelSize(R.dimen.margin_large_and_edge) * 2;
        layoutParams.width = width;
        layoutParams.height = width;
        layout.setLayoutParams(layoutParams);
        mAccount = User.getUser(AccountUtil.getUid(mContext));
        // A click on the item itself goes through onClick, which forwards it to the adapter's
        // listener.
        setOnClickListener(this);
        mLayout.setFocusable(true);
        mLayout.setClickable(true);
        mLayout.setLongClickable(true);
    }

    private int getPixelSize(int resId) {
        return mContext.getResources().getDimensionPixelSize(resId);
    }

    public void setOnNeedReqListener(HotStatusAdapter.OnNeedReqListener listener) {
        mOnNeedReqListener = listener;
    }


    @Override
    public void setLiked() {
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * Refills every view for the given status, so a recycled item loses the previous status's
     * state. Both branches call initPlayVideo, which resets playback before new listeners are set.
     */
    public void setStatus(Status status) {
        mStatus = status;
        String content = mStatus.getContent();
        if (TextUtils.isEmpty(content)) {
            mContentTv.setText(null);
            mContentTv.setVisibility(View.GONE);
        } else {
            mContentTv.setText(content);
            mContentTv.setVisibility(View.VISIBLE);
            mContentTv.setMaxLines(3);
            mContentTv.setOnClickListener(this);
        }

        // If the space is not found, fromSpace is cleared.
        final Space space = Space.getSpaceById(mStatus.getSpaceId());
        if (space != null) {
            fromSpace.setText(space.getName());
        } else {
            fromSpace.setText(null);
        }
        joinInSpace.setOnClickListener(this);
        creatTv.setText(DateUtil.formatMessageTime(mStatus.getCreatedAt()));
        setUser();

        mVideo = status.getVideoContent();

        // Burn mode blurs the thumbnail, hides the like and comment counts, and routes input
        // through the gesture detector instead of click listeners.
        if (mStatus.isBurn()) {
            isBuru = true;
            likeChk.setVisibility(View.GONE);
            buruTv.setVisibility(View.VISIBLE);
            commentTxt.setVisibility(View.GONE);
            buruTv.setShadowLayer(20, 11, 11, Color.BLACK);
            if (mVideo != null) {
                Glide.with(mContext)
                        .load(mVideo.getThumbnailImage())
                        .asBitmap()
                        .transform(new BitmapTransformation[]{new BlurTransformation(mContext)})
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(modelImage);
            }
            initPlayVideo();
            setOnTouchEvent();
        } else {
            isBuru = false;
            buruTv.setVisibility(View.GONE);
            likeChk.setVisibility(View.VISIBLE);
            commentTxt.setVisibility(View.VISIBLE);
            initPlayVideo();
            playIv.setOnClickListener(this);
            mLayout.setOnClickListener(this);
            likeChk.setOnClickListener(this);
            moreIv.setOnClickListener(this);
            commentTxt.setOnClickListener(this);
            playIv.setVisibility(View.VISIBLE);
            // Clears the old bitmap first so a recycled item shows nothing until Glide delivers
            // this status's thumbnail.
            modelImage.setImageBitmap(null);
            likeChk.setText(String.valueOf(status.getLikedNum()));
            commentTxt.setText(String.valueOf(status.getCommentNum()));
            if (mVideo != null) {
                Glide.with(mContext)
                        .load(mVideo.getThumbnailImage())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(modelImage);
            }
        }
    }

    @Override
    public void initVideo() {
        position = 0;
        videoHandler.removeCallbacks(runnable);
        myVideoView.suspend();
        mProgressBar.setVisibility(View.GONE);
        mProseekBar.setVisibility(View.GONE);
        modelImage.setVisibility(View.VISIBLE);
        playIv.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshComment() {
    }

    @Override
    public void setUser() {
        // Anonymous statuses get a fixed avatar and label and no avatar click. Otherwise the alias
        // is shown when set, and the nickname when it is not.
        User user = mStatus.getAuthor();
        if (mStatus.isAnonymous()) {
            mCircularImageView.setOnClickListener(null);
            Glide.with(mContext)
                    .load(R.drawable.anymuous_head)
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default)
                    .into(mCircularImageView);
            autherTv.setText("匿名");
        } else {
            mCircularImageView.setOnClickListener(this);
            if (user != null) {
                if (TextUtils.isEmpty(user.getAlias())) {
                    autherTv.setText(user.getNickname());
                } else {
                    autherTv.setText(user.getAlias());
                }


                Glide.with(mContext)
                        .load(user.getAvatar())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_avatar_default)
                        .error(R.drawable.ic_avatar_default)
                        .into(mCircularImageView);
                mCircularImageView.setOnClickListener(this);

            } else {
                // When the author is not loaded, the adapter is asked to fetch it for this item,
                // and the name and avatar stay as they were until then.
                mOnNeedReqListener.onNeedUserInfo(this, mStatus.getUid());
            }
        }
    }


    @Override
    public void setLoadeble(boolean loadeble) {
    }

    /**
     * Resets the player and installs its listeners. Playback starts only in onPrepared, after
     * playIvOnclick has set a source.
     */
    private void initPlayVideo() {
        initVideo();
        myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // In burn mode the video plays once, and reaching the end is handled like lifting
                // the finger.
                if (isBuru) {
                    initVideo();
                    if (VideoManager.isHotPlayingVideo(mStatus.getStatusId())) {
                        mOnNeedReqListener.onNeedBuru(mStatus.getStatusId());
                        VideoManager.clear(true);
                    }
                } else {
                    // Outside burn mode the video loops from the start.
                    position = 0;
                    myVideoView.seekTo(position);
                    myVideoView.start();
                }
            }
        });

        myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                initVideo();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        myVideoView.requestFocus();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            myVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        // 开始缓冲
                        mProgressBar.setVisibility(View.VISIBLE);

                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        // 结束缓冲
                        if (mp.isPlaying()) {

                            mProgressBar.setVisibility(View.GONE);
                        }
                    }
                    return true;
                }

            });

        }
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts only if VideoManager still marks this status as the playing one, so a
                // source that finishes preparing after another item took over stays idle.
                if (VideoManager.isHotPlayingVideo(mStatus.getStatusId())) {
                    mProgressBar.setVisibility(View.GONE);
                    playIv.setVisibility(View.GONE);
                    myVideoView.seekTo(position);
                    myVideoView.start();
                    modelImage.setVisibility(View.GONE);

                }
            }
        });
    }

    // Updates the seek bar and stops playback once the item scrolls off screen
    Runnable runnable = new Runnable() {

        // Polls every 100 ms while the item is visible, and storing the current offset in position
        // is what lets a later tap pause instead of reload.
        @Override
        public void run() {
            position = myVideoView.getCurrentPosition();
            int duration = myVideoView.getDuration();
            mProseekBar.setMax(duration);
            mProseekBar.setProgress(position);
            int buffer = myVideoView.getBufferPercentage();
            // Secondary progress is the buffered share in milliseconds. At 40 percent buffered of
            // a 10000 ms video it is 40 * 10000 / 100 = 4000.
            mProseekBar.setSecondaryProgress(buffer * duration / 100);
            int[] location = new int[2];
            getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            // Off screen means the bottom edge is above y = 150 or the top edge is below the
            // screen height minus 150. A 100 px item at y = -300 gives -200 < 150, and with a 1920
            // px screen y = 1800 > 1770 also stops playback.
            if (getHeight() + y < 150 || y > mHight - 150) {
                initVideo();
                videoHandler.removeCallbacks(this);
            } else
                videoHandler.postDelayed(this, 100);

        }
    };

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // A window that becomes GONE stops playback and releases the player.
        if (View.GONE == visibility) {
            initVideo();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A recycled or removed item stops polling and playing when it leaves the window.
        initVideo();
    }

    private void setOnTouchEvent() {
        // Burn mode drops the click listeners set for normal mode, so a tap does not start
        // playback.
        playIv.setOnClickListener(null);
        mLayout.setOnClickListener(null);
        // Touches on the video area now go to onTouch, which feeds the gesture detector created
        // next.
        mLayout.setOnTouchListener(this);
        detector = new GestureDetector(this);
    }

    /**
     * Starts, pauses or resumes this item's video. It assumes mVideo was set by setStatus.
     */
    public void playIvOnclick() {
        buruTv.setVisibility(View.GONE);
        mProseekBar.setVisibility(View.VISIBLE);
        // Polling starts half a second after the tap, even when loading fails and initVideo
        // removes it again.
        videoHandler.postDelayed(runnable, 500);

        // With offset zero, the source is set through the cache proxy's URL, and the spinner shows
        // until onPrepared starts playback.
        if (position == 0) {
            try {
                proxy = UUChat.getProxy(mContext);
                // The URL goes through the cache proxy. A failure here is logged and the item
                // returns to its idle state.
                myVideoView.setVideoPath(proxy.getProxyUrl(mVideo.getVideoUrl()));
                myVideoView.seekTo(position);
            } catch (Exception e) {
                e.printStackTrace();
                initVideo();
                return;
            }
            playIv.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            myVideoView.start();
        } else {
            // With a nonzero offset the tap toggles: pause if playing, otherwise resume from where
            // the player stopped.
            if (myVideoView.isPlaying()) {
                videoPause();
            } else {
                playIv.setVisibility(View.GONE);
                myVideoView.start();
            }
        }
    }

    @Override
    public void videoPause() {
        myVideoView.pause();
        playIv.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {

    }

    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    public void onClick(View v) {
        // The adapter's listener hears every click first, whichever view was clicked.
        if (mOnViewClickListener != null) {
            mOnViewClickListener.onStatusViewClick(mStatus, v,mPosition);
        }
        // Only the play icon or the video area starts playback, and only outside burn mode.
        // VideoManager is told about this item before playback begins.
        if ((R.id.play_img == v.getId() || R.id.layout == v.getId()) && !isBuru) {
            VideoManager.initStatusVideoItem(this, true);
            playIvOnclick();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // A long press plays a burn-mode video while the finger is held.
        if (mStatus.isBurn()) {
            VideoManager.initStatusVideoItem(this, true);
            // Catches the finger being lifted on the list as well, since after a long press the
            // release may not reach the video area. The listener returns false, so the list still
            // handles the event itself.
            mStatusList.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (isBuru) {
                            initVideo();
                            if (VideoManager.isHotPlayingVideo(mStatus.getStatusId())) {
                                mOnNeedReqListener.onNeedBuru(mStatus.getStatusId());
                                VideoManager.clear(true);
                            }
                        }
                    }
                    return false;
                }
            });
            // Called on a long press, after this item is registered with VideoManager.
            playIvOnclick();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Lifting the finger in burn mode ends playback. It reports the burn only while
        // VideoManager still marks this status as playing, so a finished video is not reported
        // twice.
        if (event.getAction() == MotionEvent.ACTION_UP && mStatus.isBurn()) {
            initVideo();
            if (VideoManager.isHotPlayingVideo(mStatus.getStatusId())) {
                mOnNeedReqListener.onNeedBuru(mStatus.getStatusId());
                VideoManager.clear(true);
            }
        }
        // The detector's result becomes the touch result. onDown returns false, so long presses
        // are detected without this listener claiming the gesture.
        return detector.onTouchEvent(event);
    }

}
