/*
 * Displays one video status as a feed row: author, time, text, like and comment counts, a square
 * thumbnail and an inline player. setStatus binds a Status and chooses a mode. In normal mode a
 * tap plays, pauses or resumes the video, and playback loops at the end. In burn mode the cover is
 * blurred and the video plays only while a long press is held; when the finger lifts or the video
 * ends, and VideoManager still counts it as the playing video, the status is reported through
 * onNeedBuru. While playing, a timer runs the handler callback, which updates the seek bar and
 * resets the item when it scrolls near the screen edge. The position field ties these paths
 * together: 0 means nothing is loaded yet, and initVideo sets it back to 0.
 */
package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.UUChat;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.StickerComment;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.model.VideoInfo;
import me.obnolio.uuchat.ui.adapter.RealStatusAdapter1;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.BlurTransformation;
import me.obnolio.uuchat.util.DateUtil;
import me.obnolio.uuchat.util.DensityUtil;
import me.obnolio.uuchat.util.TimerTaskUtil;
import me.obnolio.uuchat.util.VideoManager;
import me.obnolio.uuchat.util.WeakHandler;
import me.maxwin.view.XListView;

/**
 * 视频动态
 */
public class StatusVideoItem extends LinearLayout implements View.OnTouchListener,
        View.OnClickListener,GestureDetector.OnGestureListener ,CacheListener,IStatusItem{

    /**
     * The injected fields stay null until init calls ButterKnife.inject, so only an item built
     * through the listener-taking constructor has them.
     */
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
    @InjectView(R.id.cert_small_iv)
    ImageView certImage;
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
    TextView fromSpace; //来自界面

    /**
     * Read by setStatus, so it has to be set before each setStatus call to take effect for that
     * status.
     */
    private int mShareRule;
    /**
     * The weak handler whose callback runs on every timer tick. TimerTaskUtil is built on top of
     * it.
     */
    private WeakHandler handler;
    private Status mStatus;
    private RealStatusAdapter1.OnVideoViewClickListener mOnViewClickListener;
    /**
     * The playback position in milliseconds, copied from the player on each timer tick. A value of
     * 0 makes playIvOnclick load the video path again instead of resuming.
     */
    private int position = 0;
    private boolean isLoadSuccess;
    private User mAccount;
    /**
     * The row index, passed back to the click listener with every click.
     */
    private int mPosition;
    private RealStatusAdapter1.OnNeedReqListener mOnNeedReqListener;
    /**
     * Holds mStatus.isBurn() as of the last setStatus. The completion listener and the list touch
     * listener check it.
     */
    private boolean isBuru;
    private int mHight;
    private int mWidth;
    private List<StickerComment> mStickerComment;
    private int mCurPosition;
    private HttpProxyCacheServer proxy;
    private String mAuthorId;  //作者Id

    GestureDetector detector;

    /**
     * Has to be set before setStatus whenever an author may be missing, and before burn playback
     * can end, because both paths call this listener without a null check.
     */
    public void setOnNeedReqListener(RealStatusAdapter1.OnNeedReqListener onNeedReqListener) {
        mOnNeedReqListener = onNeedReqListener;
    }

    public String getmAuthorId() {
        return mAuthorId;
    }

    /**
     * Set this before setStatus. When the viewer's uid equals this id, the more button stays
     * visible even on an anonymous status.
     */
    public void setmAuthorId(String mAuthorId) {
        this.mAuthorId = mAuthorId;
    }

    public int getmShareRule() {
        return mShareRule;
    }

    public void setmShareRule(int mShareRule) {
        this.mShareRule = mShareRule;
    }

    @Override
    public Status getStatus(){
        return mStatus;
    }

    private VideoInfo mVideo;

    private Context mContext;
    private TimerTaskUtil mTimerTaskUtil;
    /**
     * The list on which onLongPress installs its touch listener. Only the four-argument
     * constructor sets it.
     */
    private XListView mStatusList;

    /**
     * Builds the tick handler and the timer but does not inflate anything. The callback reads
     * myVideoView and mHight, which init fills in.
     */
    public StatusVideoItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        handler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Stored in position so that a later tap resumes from here instead of reloading.
                position = myVideoView.getCurrentPosition();
                int total = myVideoView.getDuration();
                // The seek bar's range is the duration in milliseconds. The main progress shows
                // the play position, and secondary progress shows the buffered part scaled to that
                // range. Example: total 20000 with 40 percent buffered gives 8000.
                mProseekBar.setMax(total);
                mProseekBar.setProgress(position);
                int percent = myVideoView.getBufferPercentage();
                mProseekBar.setSecondaryProgress(percent * total / 100);

                int[] location = new int[2];
                // getLocationOnScreen writes the item's screen coordinates into location; the y
                // value drives the scroll-out check below.
                getLocationOnScreen(location);
                int x = location[0];//获取组件当前位置的横坐标
                int y = location[1];//获取组件当前位置的纵坐标
                // When the item is nearly off screen (less than 150 px left showing at the top, or
                // its top within 150 px of the bottom of the screen), playback is reset and the
                // timer stops.
                if (getHeight() + y < 150 || y > mHight - 150) {
                    // Example: with mHight 1920 and a height of 800, y = -700 gives 100 < 150 and
                    // y = 1800 gives 1800 > 1770, and both reset the item.
                    initVideo();
                    mTimerTaskUtil.cancleTask();
                }
                return true;
            }
        });
        // The timer is created idle here; playIvOnclick starts it and initVideo cancels it.
        mTimerTaskUtil = new TimerTaskUtil(handler);
    }

    public StatusVideoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public StatusVideoItem(Context context) {
        this(context, null, 0);
    }

    /**
     * The constructor that calls init. statusList has to be non-null for burn-mode long presses to
     * work.
     */
    public StatusVideoItem(Context context,RealStatusAdapter1.OnVideoViewClickListener onViewClickListener, XListView statusList) {
        this(context,null,0);
        mStatusList=statusList;
        init(context,onViewClickListener);
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
    }

    public void setStatus(final Status status) {
        mStatus = status;
        // Looks the video view up again by id from this item's own layout before binding the new
        // status.
        if(myVideoView !=null){
           myVideoView = null;
           myVideoView= (VideoView) findViewById(R.id.video_view);
        }
        isLoadSuccess = false;

        String content = mStatus.getContent();
        if (TextUtils.isEmpty(content)) {
            mContentTv.setText(null);
            mContentTv.setVisibility(GONE);
        } else {
            mContentTv.setText(content);
            mContentTv.setVisibility(VISIBLE);
            mContentTv.setMaxLines(3);
            mContentTv.setOnClickListener(this);
        }
        setUser();
        creatTv.setText(DateUtil.formatMessageTime(mStatus.getCreatedAt()));
        moreIv.setVisibility(VISIBLE);
        moreIv.setOnClickListener(this);
        // The more button is hidden only when all three hold: the viewer is not the poster, the
        // viewer is not mAuthorId, and the status is anonymous.
        if (!mAccount.getUid().equals(mStatus.getUid())&&!mAccount.getUid().equals(mAuthorId)) {
            if (mStatus.isAnonymous()) {
                moreIv.setVisibility(GONE);
            }
        }
        mVideo = status.getVideoContent();
        // Burn mode hides likes and comments, shows the burn label with a black shadow (radius 20,
        // offset 11 on each axis), and blurs the thumbnail.
        if (mStatus.isBurn()) {
            isBuru=true;
            likeChk.setVisibility(GONE);
            buruTv.setVisibility(VISIBLE);
            commentTxt.setVisibility(GONE);
            buruTv.setShadowLayer(20f, 11f, 11f, Color.BLACK);
            if(mVideo!=null){
                Glide.with(mContext)
                        .load(mVideo.getThumbnailImage())
                        .asBitmap()
                        .transform(new BlurTransformation(mContext))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(modelImage);
            }

            // Touch handling has to replace the click listeners after initPlayVideo, so playback
            // starts only from a long press and stops when the finger lifts.
            initPlayVideo();
            setOnTouchEvent();
        } else {
            isBuru=false;
            likeChk.setVisibility(VISIBLE);
            commentTxt.setVisibility(VISIBLE);
            buruTv.setVisibility(GONE);
            initPlayVideo();
            playIv.setVisibility(VISIBLE);
            likeChk.setOnClickListener(this);
            commentTxt.setOnClickListener(this);
            fromSpace.setOnClickListener(this);
            playIv.setOnClickListener(this);
            mLayout.setOnClickListener(this);
            // Clears the old bitmap first, so a thumbnail from a previous status is not shown
            // while the new one loads, or at all when there is no video.
            modelImage.setImageBitmap(null);
            setChecked(status.isLiked());
            likeChk.setText(String.valueOf(status.getLikedNum()));
            commentTxt.setText(String.valueOf(status.getCommentNum()));
            if(mVideo!=null){
               Glide.with(mContext).load(mVideo.getThumbnailImage())
                       .diskCacheStrategy(DiskCacheStrategy.ALL).into(modelImage);
            }
            // The source label appears only when mShareRule is 5, and then only for type 7 (space
            // name, hidden if the space is not found) or type 8.
            if (mShareRule == 5) {
                fromSpace.setVisibility(View.VISIBLE);
                if (mStatus.getType() == Status.TYPE_SPACE) {
                    Space space = Space.getSpaceById(mStatus.getSpaceId());
                    if (space != null) {
                        fromSpace.setText(space.getName());
                    } else {
                        fromSpace.setVisibility(View.GONE);
                    }
                } else if (mStatus.getType() == Status.TYPE_YOYO) {
                    fromSpace.setText("朋友圈");
                } else {
                    fromSpace.setVisibility(View.GONE);
                }
            } else {
                fromSpace.setVisibility(View.GONE);
            }
        }
    }

    public StickerComment getCurStickerComment(){
        return mStickerComment.get(mCurPosition);
    }
    /**
     * Inflates the layout into this item, injects the views, makes the video area a square, and
     * loads the current account that setStatus compares uids against.
     */
    private void init(Context context, RealStatusAdapter1.OnVideoViewClickListener onViewClickListener) {
        mOnViewClickListener = onViewClickListener;
        LayoutInflater.from(context).inflate(R.layout.status_video_item, this);
        ButterKnife.inject(this);
        mWidth = DensityUtil.getScreenWidth(context);
        // The screen height bounds where playback goes on. The video area itself is a square
        // whose side is the screen width minus two large edge margins.
        mHight = DensityUtil.getStreenHight(context);
        // Inside a LinearLayout subclass, LayoutParams resolves to LinearLayout.LayoutParams, so
        // mLayout's parent has to be a LinearLayout or this cast throws. Example: width 1080 with
        // a margin of 32 gives a 1016 by 1016 square.
        LayoutParams params = (LayoutParams) mLayout.getLayoutParams();
        int sizeWidth = mWidth - 2 * getPixelSize(R.dimen.margin_large_and_edge);
        params.width = sizeWidth;
        params.height = sizeWidth;
        mLayout.setLayoutParams(params);
        // Removes the seek bar's default padding so the bar spans the full width.
        mProseekBar.setPadding(0, 0, 0, 0);
        mAccount = User.getUser(AccountUtil.getUid(mContext));
        // A click on the row itself reaches onClick with v equal to this item, which only notifies
        // the listener.
        setOnClickListener(this);
        mLayout.setFocusable(true);
        // Being clickable makes mLayout consume a touch in onTouchEvent even when its touch
        // listener returns false, as it does on ACTION_DOWN because onDown returns false. Without
        // that, mLayout would not get the rest of the gesture, including ACTION_UP.
        mLayout.setClickable(true);
        mLayout.setLongClickable(true);
    }

    private int getPixelSize(int resId) {
        return mContext.getResources().getDimensionPixelSize(resId);
    }

    @Override
    public void initVideo() {

        position=0;
        mTimerTaskUtil.cancleTask();
        myVideoView.suspend();
        mProgressBar.setVisibility(GONE);
        mProseekBar.setVisibility(GONE);
        modelImage.setVisibility(VISIBLE);
        playIv.setVisibility(VISIBLE);
    }

    @Override
    public void videoPause() {
        myVideoView.pause();
        playIv.setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
    }


    @Override
    public void refreshComment() {

    }

    @Override
    public void setUser() {
        User user =mStatus.getAuthor();
        if(mStatus.isAnonymous()){
            certImage.setVisibility(GONE);
            mCircularImageView.setOnClickListener(null);
            Glide.with(mContext)
                    .load(R.drawable.anymuous_head)
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default)
                    .into(mCircularImageView);
            autherTv.setText("匿名");
        }else {
            mCircularImageView.setOnClickListener(this);
            if(user!=null){
                if (user.isVerified()) {
                    certImage.setVisibility(VISIBLE);
                }else{
                    certImage.setVisibility(GONE);
                }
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
            }else{
               mOnNeedReqListener.onNeedUserInfo(this, mStatus.getUid());
            }
        }

    }



    @Override
    public void setLoadeble(boolean loadeble) {
    }

    /**
     * Resets the item first, then attaches the player listeners. setStatus calls it in both modes.
     */
    private void initPlayVideo() {

        initVideo();
        myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of a burn video the item resets and reports the status, but only
                // while VideoManager still holds it as the playing video; clear then drops it so
                // it is reported only once.
                if(isBuru){
                    initVideo();
                    if(VideoManager.isPlayingVideo(mStatus.getStatusId())){
                        mOnNeedReqListener.onNeedBuru(mStatus.getStatusId());
                        VideoManager.clear(false);
                    }
                }else{
                    // In normal mode the video restarts from 0, looping until the row is paused or
                    // reset.
                    position = 0;
                    myVideoView.seekTo(position);
                    myVideoView.start();
                }

            }
        });

        myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // On an error the spinner is hidden and the cover and play button come back, while
                // position keeps its last value.
                mProgressBar.setVisibility(GONE);
                playIv.setVisibility(VISIBLE);
                modelImage.setVisibility(VISIBLE);
                return true;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            myVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // The spinner appears when buffering starts. When buffering ends it is hidden
                    // only if the player is actually playing.
                    if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        mProgressBar.setVisibility(VISIBLE);
                    } else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        if(mp.isPlaying()) mProgressBar.setVisibility(GONE);
                    }
                    return true;
                }
            });
        }

        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The cover and play button are hidden only when VideoManager reports this status
                // as the playing video.
                if(VideoManager.isPlayingVideo(mStatus.getStatusId())) {
                    mProgressBar.setVisibility(GONE);
                    playIv.setVisibility(GONE);
                    modelImage.setVisibility(GONE);
                }
            }
        });

    }

    /**
     * In burn mode, taps on the play button or the video area do nothing. The gesture detector
     * only acts on a long press.
     */
    private void setOnTouchEvent(){
        playIv.setOnClickListener(null);
        mLayout.setOnClickListener(null);
        mLayout.setOnTouchListener(this);
        detector = new GestureDetector(this);
    }

    /**
     * Starts the tick timer and shows the seek bar, then either loads and starts the video, or
     * toggles between pause and resume.
     */
    public void playIvOnclick(){
        buruTv.setVisibility(GONE);
        mTimerTaskUtil.initTask(500);
        mProseekBar.setVisibility(VISIBLE);
        // position changes only on timer ticks, so a tap that comes before the first tick still
        // takes this load branch.
        if (position == 0) {
            try {
                proxy = UUChat.getProxy(mContext);
                // If this call throws, the exception is logged and the item returns to its idle
                // state.
                myVideoView.setVideoPath(proxy.getProxyUrl(mVideo.getVideoUrl()));
                myVideoView.seekTo(position);
                myVideoView.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
                initVideo();
                return;
            }
            playIv.setVisibility(GONE);
            // The spinner stays up until the prepared or buffering-end listener hides it.
            mProgressBar.setVisibility(VISIBLE);
            myVideoView.start();
        } else {
            if (myVideoView.isPlaying()) {
                videoPause();
            } else {
                playIv.setVisibility(GONE);
                myVideoView.start();
            }
        }
    }

    public void setPosition(int position){
        mPosition=position;
    }

    @Override
    public void onClick(View v) {
        if (mOnViewClickListener != null) {
            mOnViewClickListener.onVideoViewClick(this, mStatus, v, mPosition);
        }
        // Only the play button or the video area starts playback, and only outside burn mode.
        // VideoManager is handed this item before the play toggle.
        if (v.getId() == R.id.play_img||v.getId()==R.id.layout) {
            if(!isBuru){
                VideoManager.initStatusVideoItem(this,false);
                playIvOnclick();
            }
        }
    }

    /**
     * setCompoundDrawables draws the drawable with its current bounds, which are zero-sized until
     * setBounds is called, so without that step no icon would appear.
     */
    private void setChecked(boolean isChecked) {
        Drawable drawable;
        if (isChecked) {
            drawable = getResources().getDrawable(R.drawable.ic_like_on);
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_like_off);
        }
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        likeChk.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void setLiked(){
        if (mStatus.isLiked()) {
            mStatus.setLiked(false);
            mStatus.setLikedNum(mStatus.getLikedNum() - 1);
        } else {
            mStatus.setLiked(true);
            mStatus.setLikedNum(mStatus.getLikedNum() + 1);
        }
        setChecked(mStatus.isLiked());
        likeChk.setText(String.valueOf(mStatus.getLikedNum()));
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (View.GONE == visibility) {
           initVideo();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        initVideo();
    }

    //----------------------------------破阅设置----------------------------------------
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
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if(mStatus.isBurn()){
            VideoManager.initStatusVideoItem(StatusVideoItem.this,false);
            mStatusList.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() ==MotionEvent.ACTION_UP && isBuru) {
                        initVideo();
                        if(VideoManager.isPlayingVideo(mStatus.getStatusId())){
                            mOnNeedReqListener.onNeedBuru(mStatus.getStatusId());
                            VideoManager.clear(false);
                        }
                    }
                    return false;
                }
            });
            // Plays with position at 0 after the earlier reset, so the video is loaded fresh.
            playIvOnclick();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() ==MotionEvent.ACTION_UP && mStatus.isBurn()) {
            initVideo();
            if(VideoManager.isPlayingVideo(mStatus.getStatusId())){
                mOnNeedReqListener.onNeedBuru(mStatus.getStatusId());
                VideoManager.clear(false);
            }
        }
        return detector.onTouchEvent(event);
    }



}
