/*
 * Full-screen player for a single video. initView styles a transparent action bar and creates the
 * MediaController. initData reads the account token and the video and preview-image paths from the
 * launching Intent, then calls initVideo. initVideo shows the spinner and the optional preview,
 * starts playback, and registers listeners that hide both once the player is prepared, toggle the
 * spinner while buffering, and report failures with a toast. The int position is shared by the
 * completion and prepared listeners to pick where playback resumes.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.ActionBarUtil;
import me.obnolio.uuchat.util.LogUtil;

/**
 * Function:视频播放
 */
public class VideoPlayerActivity extends BaseActivity {

    @InjectView(R.id.video_view)
    VideoView myVideoView;
    @InjectView(R.id.video_img)
    ImageView ImageIv;
    @InjectView(R.id.video_progressbar)
    ProgressBar mProgressbar;
    /**
     * Offset in milliseconds that onPrepared passes to seekTo. A value of 0 means start from the
     * beginning and auto-play; any other value seeks there and stays paused. onCompletion resets
     * it to 0.
     */
    private int position = 0;
    /**
     * Created in initView only if absent, then attached to the VideoView in initVideo, so initView
     * must run before initVideo.
     */
    private MediaController mediaControls;
    private String mToken;
    private String mViewPath;
    private String mViewImgPath;
    private boolean mIsEnable;

    @Override
    protected int getContentView() {
        return R.layout.activity_videoplayer;
    }

    @Override
    protected void initView() {

        // Requires a theme with an action bar: getActionBar() returns null otherwise, and every
        // call below would throw.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // ColorDrawable(0) is fully transparent ARGB, so the bar has no background of its own over
        // the video.
        actionBar.setBackgroundDrawable(new ColorDrawable(0));
        ActionBarUtil.setActionBarTitleColor(this, getColorResources(R.color.color9_white_normal));
        actionBar.setTitle("视频");

        if (mediaControls == null) {
            mediaControls = new MediaController(this);
        }
        myVideoView = (VideoView) findViewById(R.id.video_view);
    }

    /**
     * Uses the theme-less Resources.getColor(int), which resolves a color resource to a packed
     * ARGB int.
     */
    private int getColorResources(int id) {
        return this.getResources().getColor(id);
    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(this);
        // Either extra may be absent. getStringExtra then returns null, which initVideo treats as
        // no preview image through TextUtils.isEmpty.
        mViewPath = this.getIntent().getStringExtra("videoPath");
        mViewImgPath = this.getIntent().getStringExtra("viewImgPath");
        initVideo();
    }

    public void initVideo() {
        // The spinner shows from the start and is hidden only by onPrepared or by a buffering end
        // while playing.
        mProgressbar.setVisibility(View.VISIBLE);
        // With no preview URL the image view is removed from layout. Otherwise Glide loads it with
        // DiskCacheStrategy.ALL, caching both the source and the resized result on disk, and it
        // covers the video until onPrepared hides it.
        if(TextUtils.isEmpty(mViewImgPath)) {
            ImageIv.setVisibility(View.GONE);
        }else {
            Glide.with(this).load(mViewImgPath).
                    diskCacheStrategy(DiskCacheStrategy.ALL).into(ImageIv);
        }
        // The listeners are registered after start(). The prepare is asynchronous and its
        // callbacks arrive on the main thread after this method returns, so the listeners below
        // still receive them.
        try {
            myVideoView.setMediaController(mediaControls);
            myVideoView.setVideoPath(mViewPath);
            myVideoView.start();

        } catch (Exception e) {
            // A failure while attaching or opening the path is only logged and the dialog
            // dismissed. Execution falls through, and the listeners below are still registered.
            e.printStackTrace();
            dismissDialog();
        }

        // Resetting the offset to 0 makes a later prepare start from the beginning and auto-play.
        myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                dismissDialog();
                position = 0;
            }
        });

        // Returning true marks the error as handled, so VideoView shows no default error dialog
        // and does not go on to call the completion listener.
        myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.i("VIDEO_ERR", "ERR: " + what + "->" + extra + "->" + mViewPath);
                dismissDialog();
                showToast("视频加载失败");
                return true;
            }
        });

        myVideoView.requestFocus();
        // VideoView.setOnInfoListener exists only from API 17, so on older devices buffering never
        // toggles the spinner.
        if (Build.VERSION.SDK_INT >= 17) {
            myVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        mProgressbar.setVisibility(View.VISIBLE);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        // The spinner is hidden only if playback actually resumed. If the player
                        // is paused when buffering ends, the spinner stays visible.
                        if (mp.isPlaying()) {
                            mProgressbar.setVisibility(View.GONE);
                        }
                    }
                    return true;
                }
            });
        }

        // Example: with position 0 it seeks to 0 and starts; with position 5000 it seeks to 5 s
        // and pauses there. Spinner and preview are dropped in both cases.
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                mProgressbar.setVisibility(View.GONE);
                ImageIv.setVisibility(View.GONE);
                myVideoView.seekTo(position);
                if (position == 0) {
                    myVideoView.start();
                } else {
                    myVideoView.pause();
                }
            }
        });
    }



    /**
     * Returning true without inflating anything gives an empty options menu, while the home-as-up
     * arrow still works.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;

    }

    /**
     * Final, so subclasses cannot override it. Below API 18 it replaces a non-null condensed title
     * with its toString() result, a plain String with no styling spans, before delegating.
     */
    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (item.getTitleCondensed() != null) {
                item.setTitleCondensed(item.getTitleCondensed().toString());
            }
        }


        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow enabled in initView closes the screen. The event is still passed on to
            // super afterwards.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Yields the runtime class's simple name, for example VideoPlayerActivity.
     */
    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }
}
