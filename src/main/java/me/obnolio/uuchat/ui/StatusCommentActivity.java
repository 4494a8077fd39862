/*
 * Shows the detail page of one status: a square media area with its image or inline video, the
 * author, like and comment counts, and a paged comment list with a reply box. initView reads the
 * status id from the intent and loads the Status row from the local database; initData then
 * depends on mStatus and the header views being set, wires the list adapter and sends the network
 * requests. Each ServiceHelper call returns a request id that is kept in a field, and results
 * arrive as SuccessEvent or ErrorEvent through EventBus, matched against those ids. The bus is
 * registered only between onResume and onPause. Like and comment counts change at once when the
 * user acts and are reverted when the matching ErrorEvent arrives. Download progress travels from
 * DownloadMamagerListener through the handler to the header views.
 */
package me.obnolio.uuchat.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.danikula.videocache.HttpProxyCacheServer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.UUChat;
import me.obnolio.uuchat.download.DownloadHelper;
import me.obnolio.uuchat.download.DownloadService;
import me.obnolio.uuchat.download.manager.DownloadMamagerListener;
import me.obnolio.uuchat.download.manager.RespObject;
import me.obnolio.uuchat.model.Comment;
import me.obnolio.uuchat.model.FileDownloadInfo;
import me.obnolio.uuchat.model.Like;
import me.obnolio.uuchat.model.Sharing;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.StickerComment;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.model.VideoInfo;
import me.obnolio.uuchat.processor.RequestKey;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.RefreshEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.StatusCommentAdapter;
import me.obnolio.uuchat.ui.adapter.StickerCommentsAdapter1;
import me.obnolio.uuchat.ui.widget.CircularImageView;
import me.obnolio.uuchat.ui.widget.RoundProgressBar;
import me.obnolio.uuchat.ui.widget.SingleTouchView;
import me.obnolio.uuchat.ui.widget.VideoView;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.DateUtil;
import me.obnolio.uuchat.util.DensityUtil;
import me.obnolio.uuchat.util.DialogUtil;
import me.obnolio.uuchat.util.FileUtil;
import me.obnolio.uuchat.util.ImageUtil;
import me.obnolio.uuchat.util.ShareBuilder;
import me.obnolio.uuchat.util.SoftInputUtil;
import me.obnolio.uuchat.util.TaskUtil;
import me.obnolio.uuchat.util.WeakHandler;
import me.maxwin.view.XListView;

/**
 * Pull-to-refresh and load-more callbacks come from XListView; user-info requests and reply clicks
 * come from StatusCommentAdapter.
 */
public class StatusCommentActivity extends BaseActivity implements XListView.IXListViewListener,
        StatusCommentAdapter.OnNeedReqListener, StatusCommentAdapter.OnViewClickListener {
    /**
     * Set by StatusCommentActivity$$ViewInjector from the layout ids in the annotations.
     */
    @InjectView(R.id.comment_list)
    XListView mCommentList;
    @InjectView(R.id.comment_edt)
    EditText mCommentEdt;
    @InjectView(R.id.comment_btn)
    Button mCommentBtn;
    @InjectView(R.id.more_txt)
    TextView mMoreIv;

    /**
     * Like toggle; setChecked swaps its left compound drawable between the on and off icons.
     */
    @InjectView(R.id.like_tex)
    TextView mLikeImgBt;

    @InjectView(R.id.comment_layout)
    LinearLayout mCommentLayout;
    /**
     * Handler status 2, 3 and 4 write state, byte count and progress into the FileDownloadInfo row
     * found by the download id.
     */
    protected FileDownloadInfo mDownloadInfo;
    protected DownloadService mService;
    private boolean mIsPalying;
    private String mFrom;
    private StickerCommentsAdapter1 mStickerCommentsAdapter;
    private TextView mAuthorTv;
    private TextView mContentTv;
    private ImageView mModelImage;
    private TextView mLikeChk;
    private ImageView playIv;
    private ProgressBar mProgressBar;
    private SeekBar mProseekBar;
    private VideoView myVideoView;
    private CircularImageView mCircularImageView;
    private TextView mCreatTv;
    /**
     * Loaded from the local database by mStatusId, and loaded again after the status refresh and
     * after a like event so the header shows what the server stored.
     */
    private me.obnolio.uuchat.model.Status mStatus;
    private User mAuthor;
    private String mToken;
    private User mAccount;
    private int mWidth;
    private String mStatusId;
    /**
     * Uid of the comment author being replied to; it is sent as replyUid with the next comment.
     * Null or empty means a plain comment, and it is cleared after a successful send or a tap on
     * the comment count.
     */
    private String mReplyUseId;
    /**
     * Written by refreshComment's background task. loadNext uses the createdAt of its last element
     * as the paging cursor.
     */
    private List<Comment> mCommentLists;
    private StatusCommentAdapter mCommentAdapter;
    /**
     * Like the other request-id fields, it is 0 until its request is sent and is then compared
     * with event.getRequestId() in the two event handlers.
     */
    private long mGetStickerCommentReqId;
    private long mCommentStartTime;
    private long mCommentListReqId;
    /**
     * True from loadCommentFirst until its page arrives. It decides whether mCommentSize is
     * replaced or grown. Being static, it is shared by all instances of the activity.
     */
    private static boolean mIsRefreshing;
    private int mCurCommentPosition;
    private long mNewLikeRequestId;
    private long mDisLikeRequestId;
    private long mNewCommentRequestId;
    private long mShareRequestId;
    private List<StickerComment> mStickerComment;
    private LinearLayout mLikeLayout;
    private long mLikeListReqId;
    private long mLikeStartTime;
    private RoundProgressBar mDownloadProgressBar;
    private RelativeLayout mStickerLayout;
    /**
     * Number of comments refreshComment reads from the database after a server page arrives.
     */
    private int mCommentSize;
    private long mBuruStatusRequestId;
    private long mGetUserReq;
    private RelativeLayout mLayout;
    private TextView fromSpace;
    private long mGetSpaceRequestId;

    private long mAgreeToJion;
    private int mShareRule;
    private long mSetFavoritesRequestId;
    private long mDeleteStatusRequestId;

    private boolean isAnomymous;
    private VideoInfo mVideo;
    /**
     * Gives a local URL that streams the remote video while caching it, used when no downloaded
     * copy exists.
     */
    private HttpProxyCacheServer proxy;
    private Timer mTimer;
    /**
     * Does not touch views itself: every RespObject is handed to handler, which runs on the thread
     * that built the activity.
     */
    final DownloadMamagerListener listener = new DownloadMamagerListener() {

        @Override
        public void onResponse(final RespObject object) {
            Message msg = new Message();
            msg.obj = object;
            handler.sendMessage(msg);
        }

    };

    private long mGetStatusRequestId;

    /**
     * Filled by the Glide listener once the status image is decoded; compositeImages draws onto a
     * copy of it, so saving needs the image to have loaded.
     */
    private Bitmap mImageBitmap;

    private TextView mCommentTxt;

    private ImageView certIv;

    /** 定制一个handler，用来刷新视频播放时间 */
    WeakHandler videoHandler = new WeakHandler();
    /**
     * A Handler built without a Looper binds to the thread creating the activity, normally the
     * main thread, so the view updates below are made there.
     */
    private final Handler handler = new Handler() {
        // isDestroyed needs API 17, which the lint suppression covers.
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            RespObject object = (RespObject) msg.obj;
            // Case 1 shows progress, 2 stops the spinner and stores state 2, 3 stores state 3 and
            // shows a failure toast, 4 stores state 4 and opens the player, and 5 only restores
            // the play icon.
            switch (object.status) {
                case 1:

                    Log.i("111", object.progress + "%");
                    mDownloadProgressBar.setVisibility(View.VISIBLE);
                    playIv.setVisibility(View.GONE);

                    // progress is given straight to the round bar, e.g. 40 draws 40 percent of the
                    // ring.
                    mDownloadProgressBar.setProgress(object.progress);

                    break;
                case 2:

                    mDownloadProgressBar.setVisibility(View.GONE);
                    playIv.setVisibility(View.VISIBLE);
                    FileDownloadInfo info = FileDownloadInfo.getDownloadInfoById(object.id);
                    if (null != info) {
                        info.update("state=?,downbytes=?,progress=?", 2,
                                object.downbytes, object.progress);
                    }

                    break;
                case 3:

                    FileDownloadInfo downloadInfo = FileDownloadInfo.getDownloadInfoById(object.id);
                    if (null != downloadInfo) {
                        downloadInfo.update("state=?,downbytes=?,progress=?",
                                3, object.downbytes, object.progress);
                    }
                    mDownloadProgressBar.setVisibility(View.GONE);
                    playIv.setVisibility(View.VISIBLE);
                    showToast("视频下载失败");
                    break;
                case 4:

                    FileDownloadInfo downloadInfo1 = FileDownloadInfo.getDownloadInfoById(object.id);
                    if (null != downloadInfo1) {
                        downloadInfo1.update("state=?,downbytes=?,progress=?",
                                4, object.downbytes, object.progress);
                    }

                    // Skips launching the player when the download finishes after the activity is
                    // gone.
                    if (!isDestroyed()) {

                        // The full local path is the record's folder plus the file name taken from
                        // the URL.
                        String locFilePath = downloadInfo1.getLocPath()
                                + FileUtil.getName(downloadInfo1.getUrl());
                        launchVideoPlayerActivity(locFilePath, null);
                        mDownloadProgressBar.setVisibility(View.GONE);
                        playIv.setVisibility(View.VISIBLE);
                    }

                    break;
                case 5:

                    mDownloadProgressBar.setVisibility(View.GONE);
                    playIv.setVisibility(View.VISIBLE);

                    FileDownloadInfo.getDownloadInfoById(object.id);
                    break;
            }
            super.handleMessage(msg);
        }

    };
    private List<Like> likeList;
    private int mCommentPosition;

    @Override
    protected int getContentView() {
        return R.layout.activity_comment;
    }

    /**
     * Sets up the action bar and reads the "from", "statusId" and "shareRule" extras. If no local
     * row matches statusId, the header is not built and the download service is not started.
     */
    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("动态详情");
        mToken = AccountUtil.getToken(this);
        mAccount = User.getUser(AccountUtil.getUid(this));
        mCommentEdt.setHint(getString(R.string.new_comment_hint));
        mWidth = DensityUtil.getScreenWidth(this);
        Intent intent = getIntent();
        mFrom = intent.getStringExtra("from");
        mStatusId = intent.getStringExtra("statusId");

        // Defaults to 0. It chooses the space label in initStatus and whether sharing is offered
        // in showPopupMenu.
        mShareRule = intent.getIntExtra("shareRule", 0);
        mStatus = new Select().from(me.obnolio.uuchat.model.Status.class)
                .where("statusId=?", mStatusId).executeSingle();
        if (mStatus != null) {
            initHeaderView();
            Intent intent2 = new Intent(this, DownloadService.class);
            startService(intent2);
        }
    }

    /**
     * mStatus is dereferenced at once, so it must have been found by initView.
     */
    @Override
    protected void initData() {
        mAuthor = mStatus.getAuthor();
        refreshLike();
        // getInstance is called before the static mDownloadService field is read.
        DownloadHelper.getInstance(this);
        mService = DownloadHelper.mDownloadService;
        proxy = UUChat.getProxy(StatusCommentActivity.this);
        mCommentAdapter = new StatusCommentAdapter(this);
        mCommentList.setXListViewListener(this);
        mCommentAdapter.setStatus(mStatus);
        mCommentAdapter.setOnViewClickListener(this);
        mCommentAdapter.setOnNeedReqListener(this);
        mCommentList.setAdapter(mCommentAdapter);
        // Load-more stays off until a server page with a full mPageSize of comments arrives.
        mCommentList.setPullLoadEnable(false);
        // Shows up to 20 cached comments at once, while loadCommentFirst asks the server for fresh
        // ones.
        refreshComment(mPageSize);
        initStatus();
        loadCommentFirst();
        getLikeList();
        // On success the status is read from the database again and initStatus runs a second time.
        getStatus(mStatus.getStatusId());
    }

    /**
     * Inflates the list header that holds the media, author, counts and space label, and keeps
     * references to its views.
     */
    private void initHeaderView() {
        View commentHeader = LayoutInflater.from(this).inflate(R.layout.comment_header, null);
        mLayout = (RelativeLayout) commentHeader.findViewById(R.id.layout);
        // The media area is a square as wide as the screen, e.g. 1080 px wide gives 1080 × 1080.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, mWidth);
        mLayout.setLayoutParams(params);
        mContentTv = (TextView) commentHeader.findViewById(R.id.content_tv);
        mStickerLayout = (RelativeLayout) commentHeader.findViewById(R.id.sticker_layout);
        mLikeLayout = (LinearLayout) commentHeader.findViewById(R.id.like_layout);
        myVideoView = (VideoView) commentHeader.findViewById(R.id.video_view);
        mProgressBar = (ProgressBar) commentHeader.findViewById(R.id.video_progressbar);
        mProseekBar = (SeekBar) commentHeader.findViewById(R.id.video_seekbar);
        // Zero padding lets the bar span the full width of the media area.
        mProseekBar.setPadding(0, 0, 0, 0);
        mAuthorTv = (TextView) commentHeader.findViewById(R.id.status_user_txt);
        mCircularImageView = (CircularImageView) commentHeader.findViewById(R.id.status_user_img);
        mCommentTxt = (TextView) commentHeader.findViewById(R.id.comment_num_txt);
        fromSpace = (TextView) commentHeader.findViewById(R.id.from_space_txt);
        mCreatTv = (TextView) commentHeader.findViewById(R.id.status_creat_time);
        mModelImage = (ImageView) commentHeader.findViewById(R.id.model_img);
        mDownloadProgressBar = (RoundProgressBar) commentHeader
                .findViewById(R.id.video_downlaod_progressbar);
        mLikeChk = (TextView) commentHeader.findViewById(R.id.like_num_txt);
        playIv = (ImageView) commentHeader.findViewById(R.id.play_img);
        certIv = (ImageView) commentHeader.findViewById(R.id.cert_small_iv);
        mCommentList.addHeaderView(commentHeader);
        initClick();
        // For a burn-after-reading status viewed by someone other than its author, the more menu
        // is hidden.
        if (!mAccount.getUid().equals(mStatus.getUid())) {
            if (mStatus.isBurn()) {
                mMoreIv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Toggles inline playback. position 0 means no playback progress has been recorded, so the
     * video source is chosen and playback starts; otherwise it pauses or resumes.
     */
    private void playIvOnclick() {
        // 视频未加载
        if (position == 0) {
            try {

                // A file already at the user's download folder plus the URL's file name is played
                // from disk; otherwise the caching proxy URL is used.
                String locFilePath = FileUtil.getDownloadVideoPath(mAccount.getUid())
                        + FileUtil.getName(mVideo.getVideoUrl());
                if (FileUtil.isFileExit(locFilePath)) {
                    myVideoView.setVideoPath(locFilePath);
                } else {
                    myVideoView.setVideoPath(proxy.getProxyUrl(mVideo.getVideoUrl()));
                }

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            mProgressBar.setVisibility(View.VISIBLE);

            mProseekBar.setVisibility(View.VISIBLE);
            // Starts the 500 ms seek-bar updates.
            videoHandler.postDelayed(runnable, 500);
            playIv.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            myVideoView.start();
            // 视频已加载：播放中则暂停，否则继续播放
        } else {
            if (myVideoView.isPlaying()) {
                videoPause();
            } else {
                playIv.setVisibility(View.GONE);
                myVideoView.start();

            }
        }
    }

    /**
     * Pauses and shows the play icon again so the next tap resumes through playIvOnclick.
     */
    public void videoPause() {
        myVideoView.pause();
        playIv.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Fills the header from mStatus and can run again after the server refresh. Content type 2
     * goes the video way: thumbnail, tap to play and player listeners. Any other type loads the
     * image as a bitmap.
     */
    private void initStatus() {
        setUser();
        if (mStatus.getContentType() == Status.STATUS_CONTENT_TYPE_VIDEO) {
            playIv.setVisibility(View.VISIBLE);
            mVideo = mStatus.getVideoContent();
            if (mVideo != null) {
                Glide.with(this).load(mVideo.getThumbnailImage())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mModelImage);
            }
            // The whole square media area toggles playback, not just the play icon.
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playIvOnclick();
                }
            });
            setPlayVideo();
        } else {
            playIv.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            // The listener returns false in both callbacks so Glide still puts the bitmap into
            // mModelImage; it only keeps a reference for saving.
            Glide.with(this).load(mStatus.getImage()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    mImageBitmap = resource;
                    return false;
                }
            }).into(mModelImage);

        }
        // A space name is shown only when shareRule is 5 and type is 7 and the space is cached;
        // type 8 gets a fixed label; every other case hides the label.
        if (mShareRule == 5 && mStatus.getType() == Status.TYPE_SPACE) {
            Space space = Space.getSpaceById(mStatus.getSpaceId());
            if (space != null) {
                fromSpace.setText(space.getName());
            }
        } else {
            if (mStatus.getType() == Status.TYPE_YOYO) {
                fromSpace.setText("朋友圈");
            } else {
                fromSpace.setVisibility(View.GONE);
            }
        }

        String content = mStatus.getContent();
        if (TextUtils.isEmpty(content)) {
            mContentTv.setText(null);
            mContentTv.setVisibility(View.GONE);
        } else {
            mContentTv.setText(content);
            mContentTv.setVisibility(View.VISIBLE);
        }
        mCreatTv.setText(DateUtil.formatMessageTime(mStatus.getCreatedAt()));
        // Burn-after-reading statuses hide the counts and the comment bar; the others get their
        // counts from updateUi.
        if (mStatus.isBurn()) {
            mLikeChk.setVisibility(View.GONE);
            mCommentTxt.setVisibility(View.GONE);
            mCommentLayout.setVisibility(View.GONE);
        } else {
            updateUi();
        }

    }

    /**
     * Anonymous statuses get a fixed avatar and label and set isAnomymous. Otherwise name,
     * verification badge and avatar come from mAuthor, and the layout defaults stay if mAuthor is
     * null.
     */
    private void setUser() {
        if (mStatus.isAnonymous()) {
            Glide.with(this)
                    .load(R.drawable.anymuous_head)
                    .fitCenter()
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default)
                    .into(mCircularImageView);
            mAuthorTv.setText("匿名");
            isAnomymous = true;
        } else {

            if (mAuthor != null) {
                mAuthorTv.setText(mAuthor.getRealName());
                if (mAuthor.isVerified()) {
                    certIv.setVisibility(View.VISIBLE);
                } else {
                    certIv.setVisibility(View.GONE);
                }
                Glide.with(this)
                        .load(mAuthor.getAvatar())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_avatar_default)
                        .error(R.drawable.ic_avatar_default)
                        .into(mCircularImageView);
            }
            isAnomymous = false;
        }

    }

    /**
     * Click handlers for the header views and the bottom bar; called from initHeaderView once the
     * header views exist.
     */
    private void initClick() {
        mCircularImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anonymous authors never open a profile.
                if (!mStatus.isAnonymous()) {
                    launchProfileActivity(mAuthor);
                }
            }
        });
        mLikeImgBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                newLike();
            }
        });
        mMoreIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupMenu(v);

            }
        });
        fromSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only type 7 statuses link to a space, and only when that space is cached
                // locally.
                if (mStatus.getType() == Status.TYPE_SPACE) {
                    Space space = Space.getSpaceById(mStatus.getSpaceId());
                    if (space != null) {
                        goSpaceHome(mStatus);
                    }
                }
            }
        });
        mCommentTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the comment count focuses the input and opens the keyboard, and leaves
                // reply mode if it was active.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mCommentEdt.requestFocus();
                imm.showSoftInput(mCommentEdt, 0);
                if (mReplyUseId != null) {
                    mCommentEdt.setText("");
                    mCommentEdt.setHint("想说就说咯...");
                    mReplyUseId = null;
                }
            }
        });
        playIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                VideoInfo video = mStatus.getVideoContent();
                // Only statuses with video content react to the play icon.
                if (video != null) {
                    playIvOnclick();

                }

            }

            private FileDownloadInfo getNewDownloadInfo(VideoInfo video) {
                FileDownloadInfo info = new FileDownloadInfo();
                info.setDownloadId(video.getVideoId());
                info.setUrl(video.getVideoUrl());
                info.setSrcType(1);
                info.setSrcId(mStatusId);
                info.setDownbytes(0);
                info.setSize(video.getDataLength());
                info.setState(1);
                info.setLocPath(FileUtil.APP + mAccount.getUid() + "/StatusVideo/");
                return info;
            }

        });

    }

    /**
     * A joined space with a session id opens directly; a joined space without one is fetched
     * first; an unjoined space sends a join request. The last two open the space from
     * onEventMainThread when their result arrives.
     */
    private void goSpaceHome(me.obnolio.uuchat.model.Status status) {
        Space space = Space.getSpaceById(status.getSpaceId());
        if (space != null) {
            if (space.isJoined()) {
                if (TextUtils.isEmpty(space.getSessionId())) {
                    getSpace(space.getSpaceId());
                } else {
                    launchDetailActivity(space);
                }
            } else {
                showDialog("加入圈子中...");
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("token", mToken);
                params.put("sessionId", status.getSessionId());
                params.put("EXTRA_EXTENDED_ID", "SPACE_FRAGMENT_REFRESH");
                mAgreeToJion = ServiceHelper.getInstance(this).agreeToJionSpace(params);
            }
        }
    }

    /**
     * The space id is sent under the "sessionId" key.
     */
    private void getSpace(String spaceId) {
        showDialog("获取圈子数据");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("sessionId", spaceId);
        mGetSpaceRequestId = ServiceHelper.getInstance(this).getSpace(params);
    }

    public void launchDetailActivity(Space space) {
        Intent intent = new Intent(this, SpaceHomeActivity.class);
        // The space id is passed under the "sessionId" extra.
        intent.putExtra("sessionId", space.getSpaceId());
        startActivity(intent);
    }

    private void launchVideoPlayerActivity(String locFilePath, String viewImgPath) {
        Intent intent = new Intent(StatusCommentActivity.this, VideoPlayerActivity.class);
        intent.putExtra("videoPath", locFilePath);
        intent.putExtra("viewImgPath", viewImgPath);
        startActivity(intent);
    }

    private void initDownloadListener() {
        VideoInfo video = mStatus.getVideoContent();
        if (video != null) {
            mDownloadInfo = new Select().from(FileDownloadInfo.class)
                    .where("downloadId=? and srcType=?", video.getVideoId(),
                            1).executeSingle();
            if (mDownloadInfo != null && mDownloadInfo.getState() != FileDownloadInfo.COMPLETE) {
                if (mService != null && mService.dlm.isTaskExist(video.getVideoId())) {
                    mService.dlm.setCallback(mDownloadInfo.getDownloadId(), listener);
                }
            }
        }
    }

    private void getStickerCommentList(long lastTime) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("statusId", mStatus.getStatusId());
        params.put("startTime", lastTime);
        params.put("pageSize", mPageSize);
        params.put("EXTRA_EXTENDED_ID", "REAL_STATUS_FRAGMENT_REFRESH");
        mGetStickerCommentReqId = ServiceHelper.getInstance(this).getStickerCommentList(params);
    }

    /**
     * Last playback position in milliseconds, saved by the runnable and by onPause and restored by
     * seekTo in onPrepared. Zero also tells playIvOnclick that no source has been set yet.
     */
    private int position = 0;
    /** 视频的加载进度条程序 */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            position = myVideoView.getCurrentPosition();
            int duration = myVideoView.getDuration();
            mProseekBar.setMax(duration);
            mProseekBar.setProgress(position);

            int buffer = myVideoView.getBufferPercentage();

            mProseekBar.setSecondaryProgress(buffer * duration / 100);

            
            videoHandler.postDelayed(runnable, 500);
        }
    };
    private boolean mLoadeble = true;
    /**
     * Page size for comment and like requests; a comment page shorter than this ends load-more.
     */
    private int mPageSize = 20;
    /**
     * Maps an extended id of the form userId_ordinal to the request kind, so each user's info is
     * requested once until its success or error event arrives and removes the key; onResume
     * clears the map, as replies that came while paused were not seen.
     */
    private Map<String, Integer> mPendingRequests = new HashMap<String, Integer>();
    /**
     * Overlay views whose bitmaps compositeImages draws over the status image.
     */
    private ArrayList<SingleTouchView> views = new ArrayList<SingleTouchView>();

    /**
     * Completion seeks back to 0 and starts again, so the video loops.
     */
    private void setPlayVideo() {
        myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                position = 0;
                myVideoView.seekTo(position);
                myVideoView.start();

            }
        });
        myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mProgressBar.setVisibility(View.GONE);
                playIv.setVisibility(View.VISIBLE);
                showToast("视频加载失败");
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener, which would restart the loop.
                return true;
            }
        });
        myVideoView.requestFocus();
        // VideoView.setOnInfoListener exists only from API 17, so older devices get no buffering
        // spinner.
        if (Build.VERSION.SDK_INT >= 17) {
            myVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        // 开始缓存，暂停播放
                        mProgressBar.setVisibility(View.VISIBLE);

                    } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        // 缓存完成，继续播放
                        if (mp.isPlaying()) {
                            mProgressBar.setVisibility(View.GONE);
                        }

                    }
                    // Buffering events toggle the spinner; the spinner is hidden only if playback
                    // is running again.
                    return true;
                }
            });
        }

        // Once prepared, the thumbnail and play icon are hidden and playback jumps to the saved
        // position, e.g. 12000 ms saved by onPause resumes 12 seconds in.
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                mProgressBar.setVisibility(View.GONE);
                mModelImage.setVisibility(View.GONE);
                playIv.setVisibility(View.GONE);
                myVideoView.seekTo(position);

            }
        });
    }

    private void setChecked(boolean checked) {
        Drawable drawable;
        if (checked) {
            drawable = getResources().getDrawable(R.drawable.ic_like_on);
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_like_off);
        }

        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size first or nothing would show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mLikeImgBt.setCompoundDrawables(drawable, null, null, null);
    }

    private void refreshLike() {
    }

    /**
     * uids is a comma-joined list built by convertToUids; the result triggers a like refresh and
     * an adapter redraw.
     */
    private void getUsers(String uids) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", AccountUtil.getToken(this));
        params.put("uids", uids);
        mGetUserReq = ServiceHelper.getInstance(this).getUserList(params);
    }

    /**
     * Asked for by the adapter when a row's user is unknown. The key pairs the uid with the
     * GET_USER ordinal and is sent as the extended id so the matching event can be found in
     * mPendingRequests.
     */
    @Override
    public void onNeedUserInfo(String userId) {
        String key = userId + "_" + RequestKey.GET_USER.ordinal();
        if (!mPendingRequests.containsKey(key)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", mToken);
            params.put("uid", userId);
            params.put("EXTRA_EXTENDED_ID", key);
            ServiceHelper.getInstance(this).getUser(params);
            mPendingRequests.put(key, RequestKey.GET_USER.ordinal());
        }
    }

    @Override
    public void onEvent(String extendId) {
        super.onEvent(extendId);
    }

    /**
     * Enters reply mode for the tapped user, with a hint naming them when cached. Tapping the same
     * user again changes nothing.
     */
    @Override
    public void onViewClick(String userId) {
        if (mReplyUseId != userId) {
            mReplyUseId = userId;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mCommentEdt.requestFocus();
            imm.showSoftInput(mCommentEdt, 0);
            User user = User.getUser(userId);
            if (user != null) {
                mCommentEdt.setHint("回复 " + user.getRealName());
            } else {
                mCommentEdt.setHint("回复");
            }
            mCommentEdt.setText("");
        }

    }

    private void launchProfileActivity(User friend) {
        if (friend != null) {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("friend", friend);
            startActivity(intent);
        }
    }

    /**
     * Reads up to size comments of the status from the database off the main thread, then gives
     * them to the adapter. An empty or null result clears the list.
     */
    private void refreshComment(final int size) {
        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Comment>>() {
            @Override
            protected List<Comment> doInBackground(Void... params) {
                mCommentLists = mStatus.getCommentsFromDB(size);
                return mCommentLists;
            }

            @Override
            protected void onPostExecute(List<Comment> status) {
                super.onPostExecute(status);
                if (mCommentLists != null && !mCommentLists.isEmpty()) {
                    mCommentAdapter.setList(mCommentLists);
                } else {
                    mCommentAdapter.clear();
                }
            }
        });

    }

    /**
     * Reads sticker comments from the database and gives them to the sticker adapter when one
     * exists.
     */
    private void refreshStickerComment() {
        mStickerComment = mStatus.getStickerCommentsFromDB();
        if (mStickerCommentsAdapter != null) {
            mStickerCommentsAdapter.setList(mStickerComment);
        }
    }

    /**
     * Shows a progress dialog; on success the activity posts a DELETE_STATUS refresh and leaves.
     */
    private void deleteStatus() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        showDialog("正在删除动态，请稍等...");
        params.put("token", mToken);
        params.put("statusId", mStatus.getStatusId());
        mDeleteStatusRequestId = ServiceHelper.getInstance(this).deleteStatus(params);
    }

    private class ViewClickListener implements View.OnClickListener {
        private User mFriend;

        public ViewClickListener(User friend) {
            mFriend = friend;
        }

        @Override
        public void onClick(View v) {
            launchProfileActivity(mFriend);
        }
    }

    /**
     * Reports a view of a burn-after-reading status; the reply needs no handling.
     */
    private void buruStatus() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("statusId", mStatus.getStatusId());
        mBuruStatusRequestId = ServiceHelper.getInstance(this).viewCounts(params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Leaving a burn-after-reading status tells other screens to drop it, deletes its local row
     * and reports the view, so it is not shown again. Screens opened from the filter activity go
     * to the main activity instead of just closing.
     */
    @Override
    public void onBackPressed() {
        if (mStatus.isBurn()) {
            RefreshEvent event = new RefreshEvent(RequestKey.DELETE_STATUS.ordinal(),
                    mStatus.getStatusId());
            EventBus.getDefault().post(event);
            new Delete().from(me.obnolio.uuchat.model.Status.class)
                    .where("statusId=?", mStatus.getStatusId())
                    .execute();
            buruStatus();
        }
        if (!TextUtils.isEmpty(mFrom) && "action_filter_activity".equals(mFrom)) {
            launchMainActivity();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rejects empty text with a toast. Otherwise it sends the comment, counts it at once and
     * disables the button until the success or error event; an error takes the count back.
     */
    @OnClick(R.id.comment_btn)
    public void newComment() {
        String words = mCommentEdt.getText().toString();
        if (TextUtils.isEmpty(words)) {
            showToast("评论内容不能为空~");
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", mToken);
            params.put("statusId", mStatus.getStatusId());
            if (!TextUtils.isEmpty(mReplyUseId)) {
                params.put("replyUid", mReplyUseId);
            }
            params.put("content", words);
            params.put("EXTRA_EXTENDED_ID", "REAL_STATUS_FRAGMENT_REFRESH");
            mNewCommentRequestId = ServiceHelper.getInstance(StatusCommentActivity.this)
                    .createComment(params);
            mStatus.setCommentNum(mStatus.getCommentNum() + 1);
            updateUi();

            SoftInputUtil.hideSoftInput(StatusCommentActivity.this, mCommentEdt);
            mCommentBtn.setEnabled(false);
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the player so no playback outlives the activity.
        super.onDestroy();
        if (myVideoView != null) {
            myVideoView.stopPlayback();
        }
    }

    private void launchComplaintActivity() {
        Intent intent = new Intent(this, ComplaintActivity.class);
        intent.putExtra("model", 1);
        intent.putExtra("statusId", mStatus.getStatusId());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events are delivered only while the activity is resumed, so results that arrive in the
        // background are not seen here.
        EventBus.getDefault().register(this);
        mPendingRequests.clear();
        mCommentAdapter.notifyDataSetChanged();
        if (myVideoView != null) {
            myVideoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        if (myVideoView != null) {
            // Saves the position so onPrepared can seek back to it.
            position = myVideoView.getCurrentPosition();
            myVideoView.pause();
        }
    }


    /**
     * Routes a successful result by its request id, or by extended id for likes and user lookups.
     * Order matters because only the first matching branch runs.
     */
    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        // A page shorter than mPageSize turns load-more off, e.g. 7 comments off and 20 on. A
        // refresh reads that many from the database; a load-more reads the shown count plus the
        // page, e.g. 20 plus 20 is 40. Authors missing locally are then fetched.
        if (event.getRequestId() == mCommentListReqId ) {
            mCommentList.stopRefresh();
            mCommentList.stopLoadMore();
            ArrayList<Comment> commentList = (ArrayList<Comment>) event.getObj();
            if (commentList == null || commentList.size() == 0) {
                mCommentList.setPullLoadEnable(false);
                return;
            } else {
                if (commentList.size() < mPageSize) {
                    mCommentList.setPullLoadEnable(false);
                } else {
                    mCommentList.setPullLoadEnable(true);
                }
                if (mIsRefreshing) {
                    mIsRefreshing = false;
                    mCommentSize = commentList.size();
                } else {
                    mCommentSize = mCommentAdapter.getCount() + commentList.size();
                }
                checkUser(commentList);
                refreshComment(mCommentSize);
            }
        } else if (event.getRequestId() == mLikeListReqId ) {
            dismissDialog();
            ArrayList<Like> obj = (ArrayList<Like>) event.getObj();
            refreshLike();
        } else if (event.getRequestId() == mGetStatusRequestId) {
            dismissDialog();

            // The server reply is read from the database rather than the event, and the header is
            // filled again from it.
            mStatus = new Select().from(me.obnolio.uuchat.model.Status.class)
                    .where("statusId=?", mStatusId).executeSingle();

            initStatus();
            // Content type 1 also shows sticker comments.
            if (mStatus.getContentType() == Status.STATUS_CONTENT_TYPE_NORMAL) {
                refreshStickerComment();
            }
        } else if (event.getRequestId() == mDisLikeRequestId) {
            refreshLike();
        } else if (event.getRequestId() == mNewLikeRequestId) {
            refreshLike();
        } else if (event.getRequestId() == mDeleteStatusRequestId) {
            // Tells other screens the status is gone before closing this one.
            RefreshEvent event1 = new RefreshEvent(RequestKey.DELETE_STATUS.ordinal(),
                    mStatus.getStatusId());
            EventBus.getDefault().post(event1);
            onBackPressed();
        } else if (event.getRequestId() == mBuruStatusRequestId) {
            // the view-count report needs no follow-up
        } else if (event.getRequestId() == mNewCommentRequestId) {
            mCommentBtn.setEnabled(true);
            mCommentEdt.setText("");
            mCommentEdt.setHint(getString(R.string.new_comment_hint));
            mReplyUseId = null;
            if (!mCommentList.ismEnablePullLoad()) {
                mCommentLists = new Select()
                        .from(Comment.class)
                        .where("statusId=?", mStatus.getStatusId()).execute();
                mCommentAdapter.setList(mCommentLists);
                mCommentList.smoothScrollToPosition(mCommentLists.size() + 1);
            }
        } else if (event.getRequestId() == mGetStickerCommentReqId) {
            ArrayList<StickerComment> stickerComment = (ArrayList<StickerComment>) event.getObj();
            if (stickerComment == null || stickerComment.isEmpty()) {
                mLoadeble = false;
            } else {
                refreshStickerComment();
            }
        } else if ((mStatus.getStatusId() + "_" + RequestKey.LIKE_STATUS.ordinal()).equals(event
                .getExtendedId())) {
            mStatus = new Select().from(me.obnolio.uuchat.model.Status.class)
                    .where("statusId=?", mStatusId).executeSingle();
            setChecked(mStatus.isLiked());
            refreshLike();
        } else if (event.getRequestId() == mShareRequestId) {
            dismissDialog();
            Sharing sharing = (Sharing) event.getObj();
            ShareBuilder.buildShare(sharing.getTitle(), sharing.getDesc(), sharing.getImgUrl(),
                    sharing.getShareUrl(), null).show(this);
        } else if (event.getRequestId() == mGetUserReq) {

            refreshLike();
            mCommentAdapter.notifyDataSetChanged();
        } else if (event.getRequestId() == mSetFavoritesRequestId) {
            showToast("收藏成功");
        } else {
            // Fallback for user lookups and for the space join and space fetch results; a null
            // space ends the method early.
            if (mPendingRequests.containsKey(event.getExtendedId())) {
                if (mPendingRequests.get(event.getExtendedId()) == RequestKey.GET_USER.ordinal()) {
                    mCommentAdapter.notifyDataSetChanged();
                }
            } else if (event.getRequestId() == mAgreeToJion) {
                Space space = (Space) event.getObj();
                dismissDialog();
                if (space == null) {
                    return;
                }
                launchDetailActivity(space);
            } else if (event.getRequestId() == mGetSpaceRequestId) {
                dismissDialog();
                Space space = (Space) event.getObj();
                if (space == null) {
                    return;
                }
                launchDetailActivity(space);
            }
        }

        // Clears the pending key so the same user can be requested again later.
        if (mPendingRequests.containsKey(event.getExtendedId())) {
            mPendingRequests.remove(event.getExtendedId());
        }
    }

    /**
     * Handles a failed request by undoing what the UI had already changed for it.
     */
    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        if (event.getRequestId() == mGetStatusRequestId) {
            // a failed refresh keeps the status loaded from the database
        } else if (event.getRequestId() == mNewLikeRequestId
                || event.getRequestId() == mDisLikeRequestId) {
            // Undoes the optimistic toggle: after a like moved 5 to 6, the error sets liked to
            // false and the count back to 5.
            boolean isLike = mStatus.isLiked();
            if (isLike) {
                mStatus.setLiked(false);
                mStatus.setLikedNum(mStatus.getLikedNum() - 1);
            } else {
                mStatus.setLiked(true);
                mStatus.setLikedNum(mStatus.getLikedNum() + 1);
            }
            updateUi();
        } else if (event.getRequestId() == mNewCommentRequestId) {
            mCommentBtn.setEnabled(true);
            // Takes back the count added in newComment and enables the button again.
            mStatus.setCommentNum(mStatus.getCommentNum() - 1);
            updateUi();
        } else if (event.getRequestId() == mLikeListReqId) {
            dismissDialog();
        } else if (event.getRequestId() == mCommentListReqId) {
            mCommentList.stopRefresh();
            mCommentList.stopLoadMore();
        } else if (event.getRequestId() == mShareRequestId) {
            dismissDialog();
            showToast("分享失败");
        } else if (event.getRequestId() == mAgreeToJion) {
            dismissDialog();
        } else if (event.getRequestId() == mGetSpaceRequestId) {
            dismissDialog();
        }
        if (mPendingRequests.containsKey(event.getExtendedId())) {
            mPendingRequests.remove(event.getExtendedId());
        }
    }

    /**
     * Builds the uid list in the background and sends a user request only when some authors are
     * missing.
     */
    private void checkUser(ArrayList<Comment> comment) {
        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return convertToUids(comment);
            }

            @Override
            protected void onPostExecute(String uids) {
                super.onPostExecute(uids);
                if (!TextUtils.isEmpty(uids)) {
                    getUsers(uids);
                }
            }

        });
    }

    /**
     * Joins the uids of comments whose author is not cached, separated by commas. Returns null for
     * a null or empty list and an empty string when every author is known.
     */
    private String convertToUids(ArrayList<Comment> comments) {
        if (comments != null && !comments.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            int size = comments.size();
            for (int i = 0; i < size; i++) {
                Comment comment = comments.get(i);
                User user = comment.getAuthor();
                if (user == null) {
                    sb.append(sb.length() > 0 ? "," : "").append(comment.getUid());
                }
            }
            return sb.toString();
        }
        return null;
    }

    @Override
    protected String getSubClassName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Any text shows the send button and hides the like and more buttons; empty text shows those
     * again.
     */
    @OnTextChanged(R.id.comment_edt)
    public void onTextChanged() {
        if (mCommentEdt.getText().length() > 0) {
            mCommentBtn.setVisibility(View.VISIBLE);
            mLikeImgBt.setVisibility(View.GONE);
            mMoreIv.setVisibility(View.GONE);
        } else {
            mCommentBtn.setVisibility(View.GONE);
            mLikeImgBt.setVisibility(View.VISIBLE);
            mMoreIv.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onRefresh() {
        loadCommentFirst();
    }

    @Override
    public void onLoadMore() {
        loadNext();
    }

    /**
     * Uses the createdAt of the last comment read from the database as the cursor for the next
     * server page. With no comments nothing is requested.
     */
    private void loadNext() {
        if (mCommentLists == null || mCommentLists.size() == 0) {
            return;
        }
        mCommentStartTime = mCommentLists.get(mCommentLists.size() - 1).getCreatedAt();
        getCommentList(mCommentStartTime);

    }

    /**
     * startTime 0 asks for the newest page, and the flag makes its size replace mCommentSize.
     */
    private void loadCommentFirst() {
        mCommentStartTime = 0;
        mIsRefreshing = true;
        getCommentList(mCommentStartTime);

    }

    private void getCommentList(long lastTime) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("statusId", mStatus.getStatusId());
        params.put("startTime", lastTime);
        params.put("pageSize", mPageSize);
        mCommentListReqId = ServiceHelper.getInstance(this).getCommentList(params);
    }

    private void getLikeList() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("statusId", mStatus.getStatusId());
        params.put("pageSize", mPageSize);
        params.put("startTime", mLikeStartTime);
        mLikeListReqId = ServiceHelper.getInstance(this).getLikeList(params);
    }

    /**
     * Changes the liked flag and count before the request goes out, e.g. unliked with 3 becomes
     * liked with 4 and sends likeStatus. The matching ErrorEvent reverses it.
     */
    private void newLike() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("statusId", mStatus.getStatusId());
        params.put("EXTRA_EXTENDED_ID", "REAL_STATUS_FRAGMENT_REFRESH");
        boolean isLike = mStatus.isLiked();
        if (isLike) {
            mStatus.setLiked(false);
            mStatus.setLikedNum(mStatus.getLikedNum() - 1);
            mDisLikeRequestId = ServiceHelper.getInstance(this).dislikeStatus(params);
        } else {
            mStatus.setLiked(true);
            mStatus.setLikedNum(mStatus.getLikedNum() + 1);
            mNewLikeRequestId = ServiceHelper.getInstance(this).likeStatus(params);
        }
        updateUi();
    }

    /**
     * Shows the like and comment counts with fixed suffixes and the matching like icon.
     */
    private void updateUi() {
        setChecked(mStatus.isLiked());
        mLikeChk.setText(mStatus.getLikedNum()+"赞");
        mCommentTxt.setText(mStatus.getCommentNum()+"评论");

    }

    private void getStatus(String statusId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("statusId", statusId);
        mGetStatusRequestId = ServiceHelper.getInstance(this).getStatus(params);
    }

    /**
     * Filter, delete-favorite and download are always removed. Share is removed for share rules 1
     * and 2 and for videos. Delete is kept only for the author and complaint only for others. Save
     * goes for videos and burn statuses, and favorite for burn statuses.
     */
    private void showPopupMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.inflate(R.menu.status_item_action_menu);
        Menu menu = popup.getMenu();
        menu.removeItem(R.id.filter_item);
        menu.removeItem(R.id.delete_collect_item);
        menu.removeItem(R.id.downlaod_item);
        switch (mShareRule) {
            case 1:
                menu.removeItem(R.id.share_item);

                break;
            case 2:
                menu.removeItem(R.id.share_item);
                break;
            default:
                break;
        }
        if (!mAccount.getUid().equals(mStatus.getUid())) {
            menu.removeItem(R.id.remove_item);
        } else {
            menu.removeItem(R.id.complaint_item);
        }
        if (mStatus.getContentType() == Status.STATUS_CONTENT_TYPE_VIDEO) {
            menu.removeItem(R.id.share_item);
            menu.removeItem(R.id.save_item);
        }
        if (mStatus.isBurn()) {
            menu.removeItem(R.id.save_item);
            menu.removeItem(R.id.collect_item);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.save_item:
                        // Saves the composited image under a name made from the current time to
                        // the millisecond, then has the media scanner index it; nothing while the
                        // picture has not loaded.
                        if (mImageBitmap == null) {
                            break;
                        }
                        Bitmap bitmap = compositeImages();
                        long timestamp = System.currentTimeMillis();
                        String format = "yyyyMMddHHmmssSSS";
                        String fileName = DateUtil.formatTime(timestamp, format) + ".jpg";
                        String filePath = ImageUtil.saveBitmap(bitmap, "/UUChat/Photos/", fileName,
                                100);
                        galleryAddPic(filePath);
                        showToast("文件保存到：" + filePath);
                        break;
                    case R.id.remove_item:
                        // The delete request is sent only after the user confirms.
                        new DialogUtil(StatusCommentActivity.this).buildDialog("提示",
                                "你确定要删除该动态吗？", "确定", "取消", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        deleteStatus();
                                    }
                                }, null);

                        break;
                    case R.id.complaint_item:
                        launchComplaintActivity();
                        break;
                    case R.id.share_item:
                        share();
                        break;
                    case R.id.collect_item:
                        setFavorites(mStatusId);
                        break;

                    default:
                        break;
                }
                return true;
            }

        });
        popup.show();
    }

    private void setFavorites(String statusId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("resourceId", statusId);
        params.put("resourceType", 1);
        mSetFavoritesRequestId = ServiceHelper.getInstance(this).setFavorites(params);
    }

    /**
     * Broadcasts a media scan for the file so gallery apps list it.
     */
    private void galleryAddPic(String fileName) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(fileName);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Share type 1 with the status id; the success event opens a share sheet built from the
     * returned Sharing.
     */
    private void share() {
        int shareType = 1;
        String resId = mStatus.getStatusId();
        sharing(shareType, resId);
    }

    private void sharing(int shareType, String resId) {
        showDialog("获取分享信息...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("shareType", shareType);
        params.put("resourceId", resId);
        mShareRequestId = ServiceHelper.getInstance(this).share(params);
    }

    /**
     * Draws the loaded status image into a new bitmap of the same size, then each overlay bitmap,
     * then the watermark. The scale maps view coordinates to bitmap pixels, e.g. a 1080 px bitmap
     * in a 540 px view gives 2.
     */
    @SuppressLint("NewApi")
    private Bitmap compositeImages() {
        Bitmap BitmapOrg = mImageBitmap;
        float width = BitmapOrg.getWidth();
        float height = BitmapOrg.getHeight();
        Bitmap bmp = Bitmap.createBitmap((int) width, (int) height, BitmapOrg.getConfig());
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bmp);
        float scaleX = width / mModelImage.getWidth();
        float scaleY = height / mModelImage.getHeight();

        canvas.drawBitmap(BitmapOrg, 0, 0, paint);
        for (SingleTouchView view : views) {
            Bitmap dstBitmap = view.getmBitmap();

            if (dstBitmap != null) {

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                canvas.drawBitmap(dstBitmap,
                        view.getCurMatrix(mModelImage.getLeft(), mModelImage.getTop(), scaleX, scaleY),
                        paint);
            }
        }
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.bg_watermark);
        // Places the watermark flush with the bottom-right corner, e.g. a 200 × 80 mark on a 1080
        // × 1080 image starts at (880, 1000).
        canvas.drawBitmap(bitmap, width - bitmap.getWidth(), height - bitmap.getHeight(), paint);
        return bmp;
    }

}
