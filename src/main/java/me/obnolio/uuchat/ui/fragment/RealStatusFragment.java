package me.obnolio.uuchat.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.clans.fab.FloatingActionButton;
import com.norratro.mediapicker.MediaPicker;
import com.norratro.mediapicker.data.MediaType;
import com.norratro.mediapicker.model.Media;
import com.norratro.mediapicker.ui.MediaPickerActivity;
import com.norratro.videoconverter.VideoConverter;
import com.norratro.videoconverter.VideoObject;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.download.DownloadHelper;
import me.obnolio.uuchat.download.DownloadService;
import me.obnolio.uuchat.model.Favorites;
import me.obnolio.uuchat.model.FileDownloadInfo;
import me.obnolio.uuchat.model.FileUploadInfo;
import me.obnolio.uuchat.model.Sharing;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.StatusNotification;
import me.obnolio.uuchat.model.StickerComment;
import me.obnolio.uuchat.model.UIFriend;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.model.VideoInfo;
import me.obnolio.uuchat.processor.RequestKey;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.RefreshEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.service.UploadServiceHelper;
import me.obnolio.uuchat.ui.ChatActivity;
import me.obnolio.uuchat.ui.NewStatusActivity;
import me.obnolio.uuchat.ui.NotificationActivity;
import me.obnolio.uuchat.ui.ProfileActivity;
import me.obnolio.uuchat.ui.SpaceHomeActivity;
import me.obnolio.uuchat.ui.StatusCommentActivity;
import me.obnolio.uuchat.ui.StatusSettingActivity;
import me.obnolio.uuchat.ui.StatusVideoSettingActivity;
import me.obnolio.uuchat.ui.adapter.RealStatusAdapter1;
import me.obnolio.uuchat.ui.widget.CircularImageView;
import me.obnolio.uuchat.ui.widget.IStatusItem;
import me.obnolio.uuchat.ui.widget.SingleTouchView;
import me.obnolio.uuchat.ui.widget.StatusItem;
import me.obnolio.uuchat.ui.widget.StatusVideoItem;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.DateUtil;
import me.obnolio.uuchat.util.DensityUtil;
import me.obnolio.uuchat.util.DialogUtil;
import me.obnolio.uuchat.util.FileUtil;
import me.obnolio.uuchat.util.ImageUtil;
import me.obnolio.uuchat.util.LogUtil;
import me.obnolio.uuchat.util.NetUtil;
import me.obnolio.uuchat.util.Setting;
import me.obnolio.uuchat.util.ShareBuilder;
import me.obnolio.uuchat.util.TaskUtil;
import me.obnolio.uuchat.util.TimeUtil;
import me.maxwin.view.XListView;

public class RealStatusFragment extends BaseFragment implements
        ActionBar.OnNavigationListener, XListView.IXListViewListener,
        RealStatusAdapter1.OnStatusViewClickListener,
        RealStatusAdapter1.OnNeedReqListener,
        RealStatusAdapter1.OnVideoViewClickListener, VideoConverter.OnVideoConvertListener {

    private static final String TAG = RealStatusFragment.class.getSimpleName();
    /**
     * Extended id attached to the buruStatus request; a SuccessEvent carrying it, or
     * "CREATE_STATUS" or "CREATE_STICKER_COMMENT", makes the fragment recompute its share rule and
     * reload the list.
     */
    public static final String REAL_STATUS_FRAGMENT_REFRESH_EXTENDED_ID = "REAL_STATUS_FRAGMENT_REFRESH";

    /**
     * Extended id put on the createVideoStatus request. Success rebuilds the upload header and
     * grows mStatusSize by one so the new row is included; an error only rebuilds the header.
     */
    public static final String VIDEO_STATUS_SUCCESS_EXTENDED_ID = "VIDEO_STATUS_SUCCESS_EXTENDED_ID";

    /**
     * Held per instance, so each list keeps its own flag. loadFirst sets it and the
     * first-page result clears it, which lets the success handler tell a refresh (replace) from a
     * load-more (append).
     */
    private boolean mIsRefreshing;
    /**
     * Sent as pageSize with every list request; a first page shorter than this disables load-more,
     * because no further page can exist.
     */
    private static int mPageSize = 20;
    /**
     * Request code for MediaPickerActivity, whose result is either cropped (image) or sent to the
     * video setting screen (video).
     */
    private static final int RESULT_CODE_PICKER_IMAGES = 4;
    /**
     * Request code for CropImage; on success the cropped path is passed to StatusSettingActivity.
     */
    public static final int REQUEST_CODE_CROP_IMAGE = 6;
    /**
     * Request code for StatusVideoSettingActivity; on return the upload header is rebuilt to pick
     * up the new upload record.
     */
    public static final int REQUEST_CODE_SETTING = 8;

    /**
     * Value put under the "from" extra when list type 9 opens either status setting screen.
     */
    public static final String FROM_YOYO = "FROM_YOYO";

    private Bundle bundle;
    /**
     * Read from the "listType" argument; it picks the data source, the share rule, the options
     * menu, the notification type and whether the upload header is used (types 7 and 9 only).
     */
    private int mListType;
    /**
     * Paging cursor sent as startTime: 0 for the first page, otherwise the createdAt of the last
     * row in mStatus.
     */
    private long startTime;
    private String mToken;
    /**
     * Number of rows refreshStatus asks the local database for. It grows as pages arrive, so the
     * local query always covers everything loaded so far; refreshStatus also resets it to the size
     * actually returned.
     */
    private int mStatusSize;
    /**
     * Set when the filter menu item toggles one-user mode. On success it forces a reload even if
     * the first row is unchanged; on error it causes isOneUserList to be flipped back.
     */
    private boolean isFilterChange;
    /**
     * True while only mFilterUid's statuses are shown. In this mode rows come straight from the
     * network result instead of a database re-read, and refreshUI only redraws.
     */
    private boolean isOneUserList;
    /**
     * First visible index seen by the previous scroll callback; both scroll listeners compare
     * against it to tell scroll direction.
     */
    private int mPreviousVisibleItem;

    @InjectView(R.id.status_list)
    XListView mStatusList;
    private CircularImageView mCircularImageView;
    private RealStatusAdapter1 mStatusAdapter;
    /**
     * Raw rows from the last database query, or the accumulated network rows in one-user mode; its
     * last row supplies the load-more cursor.
     */
    private List<Status> mStatus = new ArrayList<Status>();
    /**
     * Filtered subset actually given to the adapter; removeStatus and the one-user branch edit it
     * in place.
     */
    private List<Status> mActiveStatus = new ArrayList<Status>();
    /**
     * Maps a key such as statusId + "_" + ordinal to the RequestKey ordinal of a request still in
     * flight. The key is also sent as EXTRA_EXTENDED_ID, and the entry is removed when a
     * SuccessEvent or ErrorEvent with that extended id arrives, so the same request is not sent
     * twice in the meantime.
     */
    private Map<String, Integer> mPendingRequests = new HashMap<String, Integer>();
    /**
     * Row views waiting for a reply, stored under the same keys as mPendingRequests, so an event's
     * extended id leads back to the row to update.
     */
    private Map<String, IStatusItem> mStatusItems = new HashMap<String, IStatusItem>();
    /**
     * Used only to delay the floating button's show animation by 200 ms.
     */
    private Handler mUiHandler = new Handler();
    @InjectView(R.id.notification_tv)
    TextView mNotification;
    @InjectView(R.id.status_fab)
    FloatingActionButton mFab;
    @InjectView(R.id.laoding_progress)
    ProgressBar mLoadProgressBar;

    /**
     * Signed-in user loaded in initData; its uid decides ownership in menus, profile checks and
     * the download directory.
     */
    private User mAccount;
    /**
     * Profile owner for list type 8, loaded only when a userId argument is given; its isFriend
     * result limits what non-friends can see and do.
     */
    private User mAuthor;
    private String mSessionId;
    private Space mSpace;
    /**
     * Ids returned by ServiceHelper calls. The event handlers compare event.getRequestId() with
     * these to tell which request a result belongs to, so each one must be stored when its request
     * is sent.
     */
    private long mGetStatusRequestId;
    private long mGetFavoritesRequestId;
    private View mFooterView;
    private long mBuruStatusRequestId;
    private long mDeleteStatusRequestId;
    /**
     * Id that removeStatus drops from the list; it must be set before removeStatus is called.
     */
    private String mDeleteStatusId;
    private long mGetSpaceRequestId;
    private long mAgreeToJion;
    private long mSetFavoritesRequestId;
    private long mDeleteFavoritesRequestId;
    private long mShareRequestId;
    private String mUserId;
    /**
     * Uid whose statuses one-user mode shows; taken from the "targetUid" argument or from the
     * author chosen in a popup, and cleared when the mode is left.
     */
    private String mFilterUid;
    /**
     * Computed by initBtshow and passed to the adapter and to StatusCommentActivity; values 1 and
     * 2 remove the share item from both popups.
     */
    private int mShareRule;
    private long mVideoStatusCreateId;
    private ProgressBar mProgressBar;
    /**
     * Upload record the header is showing. initHeaderData reloads it, while the header click
     * handler and onVideoConvertCompleted read it at call time.
     */
    private FileUploadInfo uploadInfo;
    private TextView mAuthorTv;
    private TextView mCreatTv;
    private TextView mContent;
    private ImageView mModelImage;
    private ImageView mFailedImage;

    /**
     * Shared converter from VideoConverter.getInstance; this fragment is the listener for jobs it
     * schedules and records running ids with addPendingId and removePendingId so initHeaderData
     * can check isRequestPending.
     */
    private VideoConverter mVideoConverter;
    UploadServiceHelper mUploadServiceHelper;
    private View uploadHeader;

    /**
     * Download service read from DownloadHelper's static field right after
     * DownloadHelper.getInstance is called; its dlm holds the download tasks used by addDownload.
     */
    private DownloadService mService;

    @Override
    protected int getContentView() {
        return R.layout.fragment_status;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        // Registering here makes the onEventMainThread methods receive results; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // Footer inflated once; refreshStatus attaches it when a non-friend's profile list is cut
        // at 10 rows.
        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.yoyo_footer, null);

        // The adapter also gets the list view, and this fragment is its listener for row clicks,
        // video row clicks and on-demand data requests.
        mStatusAdapter = new RealStatusAdapter1(getActivity(), mStatusList);
        mStatusAdapter.setOnViewClickListener(this);
        mStatusAdapter.setOnVideoViewClickListener(this);
        mStatusAdapter.setOnNeedReqListener(this);
        mStatusList.setAdapter(mStatusAdapter);
        mStatusList.setXListViewListener(this);
        mNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchNotificationActivity();
            }

        });
    }

    @Override
    protected void initData() {
        // Token and account are loaded first because almost every request and ownership check
        // below uses them.
        mToken = AccountUtil.getToken(getActivity());
        mAccount = User.getUser(AccountUtil.getUid(getActivity()));

        mUploadServiceHelper = UploadServiceHelper.getInstance(getActivity());
        // Called for its side effect before the static mDownloadService field is read.
        DownloadHelper.getInstance(getActivity());
        mService = DownloadHelper.mDownloadService;

        // The fragment must have been created with arguments; listType, sessionId, targetUid and
        // userId all come from here.
        bundle = getArguments();
        mListType = bundle.getInt("listType");
        mSessionId = bundle.getString("sessionId");
        mFilterUid = bundle.getString("targetUid");
        mUserId = bundle.getString("userId");

        // List type 7 needs the Space for this session so the adapter knows the space owner's uid;
        // Space.getSpace must return a space here, since its getUid is called directly.
        if (Status.LIST_TYPE_SPACE == mListType) {
            mSpace = Space.getSpace(mSessionId);
            mStatusAdapter.setmAuthorId(mSpace.getUid());
        } else if (Status.LIST_TYPE_PROFILE == mListType) {
            // mAuthor stays null without a userId, yet type-8 code later calls mAuthor.isFriend,
            // so type 8 expects this argument.
            if (!TextUtils.isEmpty(mUserId)) {
                mAuthor = User.getUser(mUserId);
            }
        } else if (Status.LIST_TYPE_HOT == mListType) {
        }
        // 是否刷新某一个用户的列表

        if (mFilterUid == null) {
            // Without a filter the local rows are shown at once from the database while the first
            // network page is in flight.
            loadFirst();
            refreshStatus(mPageSize);
        } else {
            // With a filter the fragment starts in one-user mode (false becomes true) and shows a
            // dialog until the network reply arrives, since one-user rows only come from the
            // network.
            isOneUserList = !isOneUserList;
            showDialog("加载数据中...");
            loadFirst();
        }

        // Load-more stays off until a non-empty result arrives; refreshStatus and the success
        // handlers turn it back on.
        mStatusList.setPullLoadEnable(false);
        initBtshow();

        // The converter must exist before initheaderView, because initHeaderData may query or
        // schedule conversions.
        mVideoConverter = VideoConverter.getInstance(getActivity());
        initheaderView();
    }

    /**
     * Hides the action bar while the list scrolls down and shows it again when it scrolls up.
     */
    private void initActionBarAn() {
        mStatusList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                // Example: the first visible index moving from 3 to 5 hides the bar, 5 to 4 shows
                // it, and an unchanged index does nothing.
                if (firstVisibleItem > mPreviousVisibleItem) {
                    getActivity().getActionBar().hide();
                } else if (firstVisibleItem < mPreviousVisibleItem) {
                    getActivity().getActionBar().show();
                }
                mPreviousVisibleItem = firstVisibleItem;
            }
        });
    }

    /**
     * Maps the list type to a share rule. Type 7 also shows the floating button and uses space
     * privacy 1, 2 or 4 to give rule 2, 3 or 4, keeping the old value for any other privacy. Types
     * 8 and 9 give rule 1, 1001 gives 5, 1002 gives 6, and any other type keeps the previous value
     * (0 at first). The result is always pushed to the adapter.
     */
    private void initBtshow() {
        if (Status.LIST_TYPE_SPACE == mListType) {
            initMenuBt();
            if (mSpace != null) {
                if (mSpace.getPrivacy() == Space.APACE_PRIVACY_PRIVATE) {
                    mShareRule = 2;
                } else if (mSpace.getPrivacy() == Space.APACE_PRIVACY_PUBLIC) {
                    mShareRule = 3;
                } else if (mSpace.getPrivacy() == Space.SPACE_PRIVACY_ACTIVITY) {
                    mShareRule = 4;
                }
            }
        } else if (Status.LIST_TYPE_YOYO != mListType
                && Status.LIST_TYPE_PROFILE != mListType) {
            if (Status.LIST_TYPE_HOT == mListType) {
                mShareRule = 5;
            } else if (Status.LIST_TYPE_FAVORITE == mListType) {
                mShareRule = 6;
            }
        } else {
            mShareRule = 1;
        }

        mStatusAdapter.setmShareRule(mShareRule);
    }

    @Override
    public void onResume() {
        // Page tracking starts here and ends in onPause.
        super.onResume();
        // 统计页面
        MobclickAgent.onPageStart(TAG);

        // Redraws rows on return from other screens; the adapter is null only if initView has not
        // run.
        if (mStatusAdapter != null) {
            mStatusAdapter.notifyDataSetChanged();
        }

        // Re-reads the unread count each time the page becomes visible.
        loadNotificationCount();
    }

    /**
     * Builds the upload header without attaching it; initHeaderData adds or removes it.
     */
    private void initheaderView() {
        uploadHeader = LayoutInflater.from(getActivity())
                .inflate(R.layout.video_upload_header, null);

        RelativeLayout layout = (RelativeLayout) uploadHeader
                .findViewById(R.id.layout);
        int mWidth = DensityUtil.getScreenWidth(getActivity());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout
                .getLayoutParams();
        // The header is square: screen width minus twice margin_large_and_edge. For example a 1080
        // px screen with a 32 px margin gives 1016 by 1016.
        int width = mWidth
                - getResources().getDimensionPixelSize(
                        R.dimen.margin_large_and_edge) * 2;
        params.width = width;
        params.height = width;
        layout.setLayoutParams(params);

        mAuthorTv = (TextView) uploadHeader.findViewById(R.id.status_user_txt);
        mCircularImageView = (CircularImageView) uploadHeader
                .findViewById(R.id.status_user_img);
        mCreatTv = (TextView) uploadHeader.findViewById(R.id.status_creat_time);
        mContent = (TextView) uploadHeader.findViewById(R.id.content_tv);
        mModelImage = (ImageView) uploadHeader.findViewById(R.id.model_img);
        mFailedImage = (ImageView) uploadHeader
                .findViewById(R.id.upload_video_faied);
        mProgressBar = (ProgressBar) uploadHeader
                .findViewById(R.id.upload_video_progress);

        initHeaderData();
    }

    /**
     * Only list types 7 and 9 use the header; other types return at once. It first looks for an
     * upload still in progress (source type 2 for this session in type 7, source type 1 in type 9)
     * and, if none, for a failed one. It then restores the progress or retry state from
     * FileUploadInfo.state, fills author, time, text and thumbnail, and attaches the header.
     */
    private void initHeaderData() {

        if (Status.LIST_TYPE_SPACE == mListType) {
            uploadInfo = FileUploadInfo.getUploadInfos(
                    2, mSessionId);
        } else if (Status.LIST_TYPE_YOYO == mListType) {
            uploadInfo = FileUploadInfo
                    .getUploadInfosByType(1);
        } else {
            return;
        }

        // 没有进行中的上传时，查找上传失败的视频
        if (uploadInfo == null) {
            // No running upload, so a failed one is looked for with the same source filter.
            if (Status.LIST_TYPE_SPACE == mListType) {
                uploadInfo = FileUploadInfo
                        .getUploadFailedInfos(
                                2,
                                mSessionId);
            } else if (Status.LIST_TYPE_YOYO == mListType) {
                uploadInfo = FileUploadInfo
                        .getUploadFailedInfosByType(1);
            }

            // 没有待上传的视频，移除headerview
            if (uploadInfo == null) {
                // Nothing to show, so the header is detached and none of its fields are filled.
                mStatusList.removeHeaderView(uploadHeader);
                return;
            } else {
                // The failed record's stored state decides what a tap on the header retries.
                setFailedHeader(uploadInfo.getState(), uploadInfo.getUploadId());
            }

        } else {
            // 删除不存在uploadinfo
            if (!FileUtil.isExists(uploadInfo.getLocVideoPath())) {
                // The video file is gone, so the record is deleted and the lookup runs again for
                // the next candidate.
                FileUploadInfo.delete(uploadInfo.getUploadId());
                initHeaderData();
                return;
            }

            // 恢复上传状态
            if (uploadInfo.getState() == FileUploadInfo.UPLOAD_ING) {
                // State 3 is what onVideoConvertCompleted writes. UploadServiceHelper is keyed by
                // the video path, the same value createVideoStatus sends as uploadKey, so a
                // pending key means the upload is still running and only progress is shown.
                if (UploadServiceHelper.getInstance(getActivity())
                        .isRequestPending(uploadInfo.getLocVideoPath())) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mFailedImage.setVisibility(View.GONE);
                    // Disabled while the upload runs; setFailedHeader's setOnClickListener makes
                    // it clickable again.
                    uploadHeader.setClickable(false);
                } else {
                    // The upload is no longer pending, so the record is marked 5 and a tap
                    // re-sends createVideoStatus.
                    uploadInfo.update("state=?", FileUploadInfo.UPLOAD_FAILED);
                    setFailedHeader(FileUploadInfo.UPLOAD_FAILED, uploadInfo.getUploadId());
                }
            } else if (uploadInfo.getState() == FileUploadInfo.UPLOAD_PREPARE) {
                // State 0 is what buildUploadInfo writes for a new upload; it moves to 1 and
                // compression starts right away.
                uploadInfo.update("state=?", FileUploadInfo.UPLOAD_COMPRESS_ING);
                mProgressBar.setVisibility(View.VISIBLE);
                mFailedImage.setVisibility(View.GONE);
                compressVideo(uploadInfo.getLocVideoPath(),
                        uploadInfo.getUploadId());
            } else if (uploadInfo.getState() == FileUploadInfo.UPLOAD_COMPRESS_ING) {
                // State 1 with the id still registered in the converter means compression is
                // running; otherwise it has stopped, and the record is moved to state 2, the same
                // value onVideoConvertFailed writes, so a tap re-compresses.
                if (mVideoConverter.isRequestPending(uploadInfo.getUploadId())) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mFailedImage.setVisibility(View.GONE);
                } else {
                    new Update(FileUploadInfo.class).set("state=?",
                            2)
                            .where("locVideoPath=?",
                                    uploadInfo.getLocVideoPath()).execute();
                    setFailedHeader(2,
                            uploadInfo.getUploadId());
                }
            }

        }

        // Header rows are always shown as written by the signed-in account.
        if (mAccount != null) {
            mAuthorTv.setText(mAccount.getRealName());

            Glide.with(this).load(mAccount.getAvatar())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default)
                    .into(mCircularImageView);
        }

        mCreatTv.setText(DateUtil.formatMessageTime(uploadInfo.getCreatedAt()));

        // The pending status row shares its id with the upload, so its text is shown when present.
        Status status = Status.getStatus(uploadInfo.getUploadId());
        if (status != null && !TextUtils.isEmpty(status.getContent())) {
            mContent.setVisibility(View.VISIBLE);
            mContent.setText(status.getContent());
        } else {
            mContent.setVisibility(View.GONE);
        }

        Glide.with(this).load(uploadInfo.getLocImgPath())
                .diskCacheStrategy(DiskCacheStrategy.RESULT).into(mModelImage);

        // Guards against attaching the same header twice, since this method runs again after each
        // upload event and setting result.
        if (uploadHeader.getParent() == null) {
            mStatusList.addHeaderView(uploadHeader);
        }
    }

    /**
     * Switches the header to the failed look and makes a tap retry. state 2 re-runs compression
     * from the stored video path; state 5 re-sends createVideoStatus. The listener reads
     * uploadInfo when tapped, not when set, and after a tap it shows progress and disables clicks
     * so only one retry runs.
     */
    private void setFailedHeader(final int state, final String id) {
        mProgressBar.setVisibility(View.GONE);
        mFailedImage.setVisibility(View.VISIBLE);

        uploadHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (state == 2) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mFailedImage.setVisibility(View.GONE);
                    compressVideo(uploadInfo.getLocVideoPath(), id);
                } else if (state == 5) {
                    createVideoStatus(uploadInfo.getLocVideoPath(),
                            uploadInfo.getUploadId());
                }

                mProgressBar.setVisibility(View.VISIBLE);
                mFailedImage.setVisibility(View.GONE);
                v.setClickable(false);
            }
        });
    }

    /**
     * Sends a video status through UploadServiceHelper. The local path is also sent as uploadKey,
     * which is what initHeaderData later checks with isRequestPending. Type 7 posts into the
     * session; every other type posts as type 8. The file is attached only when it exists, with a
     * toast otherwise, and the request is sent either way.
     */
    private void createVideoStatus(String locVideoPath, String id) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("contentType", 2);
        params.put("locVideoPath", locVideoPath);
        params.put("uploadKey", locVideoPath);
        if (Status.LIST_TYPE_SPACE == mListType) {
            params.put("type", 7);
            params.put("sessionId", mSessionId);
        } else {
            params.put("type", 8);
        }
        if (FileUtil.isExists(locVideoPath)) {
            params.put("video", new File(locVideoPath));
        } else {
            showToast("文件已丢失");
        }

        // 添加其他属性
        Status status = Status.getStatus(id);
        params.put("statusId", id);
        if (status != null) {
            int maskCode = status.getMaskCode();

            if (mListType != Status.LIST_TYPE_YOYO) {
                params.put("momentSync", status.getMomentSync());
            }
            params.put("maskCode", maskCode);
            params.put("content", status.getContent());

            ArrayList<UIFriend> users = status.getRemends();
            if (users != null) {
                StringBuffer sbUser = new StringBuffer();
                StringBuffer sbPhone = new StringBuffer();
                int size = users.size();
                for (int i = 0; i < size; i++) {
                    UIFriend user = users.get(i);
                    // Mentioned friends in state 0 or 1 are sent by uid, those in state 3 by
                    // phone, and any other state is left out.
                    if (user.getState() == 0
                            || user.getState() == 1) {
                        sbUser.append(user.getUid()).append(",");
                    } else if (user.getState() == 3) {
                        sbPhone.append(user.getPhone()).append(",");
                    }
                }

                if (sbUser.length() != 0) {
                    // Drops the trailing comma; for example "a,b," becomes "a,b".
                    String uids = sbUser.toString().substring(0,
                            sbUser.length() - 1);
                    params.put("uids", uids);
                }

                if (sbPhone.length() != 0) {
                    String phones = sbPhone.toString().substring(0,
                            sbPhone.length() - 1);
                    params.put("phones", phones);
                }
            }
        }

        // The extended id routes the result to the VIDEO_STATUS_SUCCESS branches of both event
        // handlers.
        params.put("EXTRA_EXTENDED_ID", VIDEO_STATUS_SUCCESS_EXTENDED_ID);
        mVideoStatusCreateId = mUploadServiceHelper.createStatus(params);
    }

    /**
     * Counts unread notifications off the UI thread. Only list type 9 queries the count; every
     * other type yields 0, which hides the banner.
     */
    private void loadNotificationCount() {

        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return me.obnolio.uuchat.model.Status.LIST_TYPE_YOYO == mListType ? StatusNotification
                        .getUnreadSizeCircle() : 0;
            }

            @Override
            protected void onPostExecute(Integer size) {
                super.onPostExecute(size);
                if (size != 0) {
                    mNotification.setText("你有" + size + "条新提醒");
                    mNotification.setVisibility(View.VISIBLE);
                } else {
                    mNotification.setVisibility(View.GONE);
                }

            }
        }, new Void[0]);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 统计页面
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroy() {
        // Matches the registration in initView, so no events reach a destroyed fragment.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only list type 9 gets the options menu, whose item opens the media picker.
        if (Status.LIST_TYPE_YOYO == mListType) {
            getActivity().getMenuInflater().inflate(R.menu.status_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.status_item:
                takePicture(true);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Used only for list type 7. The button is hidden without animation, and 200 ms later its show
     * and hide animations are set and it is shown animated. The scroll listener then hides it
     * while scrolling down and shows it while scrolling up; it replaces any scroll listener set
     * before, since the list holds only one.
     */
    private void initMenuBt() {
        mFab.hide(false);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture(true);
            }
        });

        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(
                        getActivity(), R.anim.show_from_bottom);
                mFab.setShowAnimation(animation);
                mFab.setHideAnimation(AnimationUtils.loadAnimation(
                        getActivity(), R.anim.hide_to_bottom));

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        int[] location = new int[2];
                        mFab.getLocationOnScreen(location);
                        int locationX = location[0];
                        int locationY = location[1];
                    }
                });
                mFab.show(true);
            }
        }, 200);

        mStatusList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public int mOldY;

            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                if (firstVisibleItem > mPreviousVisibleItem) {
                    mFab.hide(true);
                } else if (firstVisibleItem < mPreviousVisibleItem) {
                    mFab.show(true);
                }
                mPreviousVisibleItem = firstVisibleItem;
            }
        });
    }

    /**
     * MediaPicker is configured through static calls before the activity starts. With isAll on API
     * 18 or later both images and videos are offered, otherwise images only; the camera is enabled
     * and exactly one item may be picked, with the selected count reset to 0.
     */
    private void takePicture(boolean isAll) {
        if (isAll) {
            if (Build.VERSION.SDK_INT >= 18) {
                MediaPicker.showAll();
            } else {
                MediaPicker.showImage();
            }

        } else {
            MediaPicker.showImage();
        }
        MediaPicker.showCamera(true);

        MediaPicker.setSelectionLimit(1);
        MediaPicker.setSelectedMediaCount(0);

        Intent intent = new Intent(getActivity(), MediaPickerActivity.class);
        startActivityForResult(intent, RESULT_CODE_PICKER_IMAGES);
    }

    /**
     * Re-reads up to size rows from the local database in doInBackground into task-local lists;
     * onPostExecute then stores them in mStatus, mActiveStatus and mStatusSize and applies
     * mActiveStatus on the UI thread. Each list type uses its own query and filter: type 9 drops
     * authors found in User.getNothideFriends, type 8 shows all active rows for one's own profile
     * and active non-anonymous ones (at most 10 for a non-friend) for others, and 1001 and 1002
     * show all active rows.
     */
    private void refreshStatus(final int size) {

        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Status>>() {
            private List<me.obnolio.uuchat.model.Status> mLoadedActive;
            private boolean mQueried = true;

            @Override
            protected List<me.obnolio.uuchat.model.Status> doInBackground(Void... params) {
                List<me.obnolio.uuchat.model.Status> loaded = null;
                if (mListType == me.obnolio.uuchat.model.Status.LIST_TYPE_YOYO) {
                    loaded = me.obnolio.uuchat.model.Status.getStatuses(size, me.obnolio.uuchat.model.Status.TYPE_YOYO);
                    if (loaded != null) {
                        mLoadedActive = getActiveNotHideStatus(loaded);
                    }
                } else if (mListType == me.obnolio.uuchat.model.Status.LIST_TYPE_SPACE) {
                    loaded = me.obnolio.uuchat.model.Status.getStatuses(size, me.obnolio.uuchat.model.Status.TYPE_SPACE,
                            mSessionId);
                    if (loaded != null) {
                        mLoadedActive = getActiveStatus(loaded);
                    }
                } else if (me.obnolio.uuchat.model.Status.LIST_TYPE_PROFILE == mListType) {
                    loaded = me.obnolio.uuchat.model.Status.getProfileStatusByUserId(size, mUserId);
                    if (loaded != null) {
                        if (mAccount.getUid().equals(mUserId)) {
                            mLoadedActive = getActiveStatus(loaded);
                        } else {
                            mLoadedActive = getActiveRealStatus(loaded);
                        }

                    }
                } else if (me.obnolio.uuchat.model.Status.LIST_TYPE_HOT == mListType) {
                    loaded = me.obnolio.uuchat.model.Status.getHotStatuses(size);
                    mLoadedActive = getActiveStatus(loaded);
                } else if (me.obnolio.uuchat.model.Status.LIST_TYPE_FAVORITE == mListType) {
                    loaded = Favorites.getFavoriteStatuses(size);
                    mLoadedActive = getActiveStatus(loaded);
                } else {
                    mQueried = false;
                }
                return loaded;
            }

            @Override
            protected void onPostExecute(List<me.obnolio.uuchat.model.Status> status) {
                super.onPostExecute(status);
                if (mQueried) {
                    mStatus = status;
                    if (mLoadedActive != null) {
                        mActiveStatus = mLoadedActive;
                    }
                }
                // mStatusSize becomes the number of rows the query actually returned, which may be
                // fewer than asked.
                if (mStatus != null) {
                    mStatusSize = mStatus.size();
                }

                // An empty result clears the list and turns load-more off.
                if (mActiveStatus == null || mActiveStatus.isEmpty()) {
                    mStatusAdapter.clear();
                    mStatusList.setPullLoadEnable(false);
                } else {
                    mStatusAdapter.setList(mActiveStatus);
                    mStatusList.setPullLoadEnable(true);
                    mLoadProgressBar.setVisibility(View.GONE);

                    if (me.obnolio.uuchat.model.Status.LIST_TYPE_PROFILE == mListType) {
                        // A non-friend's profile is cut at 10 rows by getActiveRealStatus;
                        // reaching exactly 10 shows the footer and stops paging. Removing the
                        // footer first keeps it from being added twice on repeated refreshes.
                        if (mAuthor.isFriend() == false
                                && !mAccount.getUid().equals(mUserId)) {
                            if (mActiveStatus.size() == 10) {
                                mStatusList.removeFooterView(mFooterView);
                                mStatusList.addFooterView(mFooterView);
                                mStatusList.setPullLoadEnable(false);
                            }
                        }
                    }
                }

            }
        }, new Void[0]);

    }

    /**
     * Keeps active, non-anonymous statuses in order. When mAuthor is set and not a friend it stops
     * at the 10th match; for example 25 rows with 12 matches return the first 10.
     */
    private List<Status> getActiveRealStatus(List<Status> status) {
        List<Status> ActiveStatus = new ArrayList<Status>();
        for (Status s : status) {
            if (s.isActive()) {
                if (!s.isAnonymous()) {
                    ActiveStatus.add(s);
                    if (mAuthor != null && mAuthor.isFriend() == false) {
                        if (ActiveStatus.size() == 10) {
                            break;
                        }
                    }
                }
            }
        }

        return ActiveStatus;
    }

    /**
     * Keeps active statuses whose uid matches none of the users from User.getNothideFriends; the
     * inner loop stops at the first match.
     */
    private List<Status> getActiveNotHideStatus(List<Status> status) {
        List<Status> ActiveStatus = new ArrayList<Status>();
        List<User> users = User.getNothideFriends();
        for (Status s : status) {
            if (s.isActive()) {
                boolean isHide = false;
                for (User user : users) {
                    if (user.getUid().equals(s.getUid())) {
                        isHide = true;
                        break;
                    }
                }
                if (isHide == false) {
                    ActiveStatus.add(s);
                }

            }
        }

        return ActiveStatus;
    }

    /**
     * Keeps active statuses in their original order and never returns null.
     */
    private List<Status> getActiveStatus(List<Status> status) {
        List<Status> ActiveStatus = new ArrayList<Status>();
        for (Status s : status) {
            if (s.isActive()) {
                ActiveStatus.add(s);
            }
        }

        return ActiveStatus;
    }

    /**
     * Jumps to the top and reloads the first page; load-more stays off until the result arrives.
     * Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        mStatusList.setSelection(0);
        mStatusList.setPullLoadEnable(false);
        loadFirst();
        return false;
    }

    /**
     * Builds and sends the network request for one page. One-user mode's mFilterUid takes priority
     * over type 8's mUserId as targetUid. Type 1001 uses the hot list and 1002 the favorites, each
     * stored in its own request id field so the success handler knows how to read the reply; all
     * other types send listType to the generic list call.
     */
    private void getStatusList(long startTime) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        LogUtil.i(mToken);
        params.put("token", mToken);
        if (mListType == Status.LIST_TYPE_SPACE) {
            params.put("sessionId", mSessionId);
        }
        params.put("startTime", startTime);
        params.put("pageSize", mPageSize);
        if (isOneUserList) {
            params.put("targetUid", mFilterUid);
        } else if (mListType == Status.LIST_TYPE_PROFILE) {
            params.put("targetUid", mUserId);
        }
        if (mListType == Status.LIST_TYPE_HOT) {
            mGetStatusRequestId = ServiceHelper.getInstance(getActivity())
                    .getHotStatusList(params);
        } else if (mListType == Status.LIST_TYPE_FAVORITE) {
            mGetFavoritesRequestId = ServiceHelper.getInstance(getActivity())
                    .getFavorites(params);
        } else {
            params.put("listType", mListType);
            mGetStatusRequestId = ServiceHelper.getInstance(getActivity())
                    .getStatusList(params);
        }
    }

    /**
     * The share rule travels along so the comment screen can apply the same limits.
     */
    public void launchCommentActivity(Status status) {
        Intent intent = new Intent(getActivity(), StatusCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("statusId", status.getStatusId());
        bundle.putInt("shareRule", mShareRule);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void launchChatActivity(String selectionParams) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("selectionParams", selectionParams);
        startActivity(intent);
    }

    public void launchNotificationActivity() {
        Intent intent = new Intent(getActivity(), NotificationActivity.class);
        // Type 9 opens notifications with statusType 1 and type 7 with 2; other types pass no
        // statusType.
        if (mListType == Status.LIST_TYPE_YOYO) {
            intent.putExtra("statusType", 1);
        } else if (mListType == Status.LIST_TYPE_SPACE) {
            intent.putExtra("statusType", 2);
        }
        startActivity(intent);
    }

    /**
     * Routes every success result. The branches form one chain, so only the first match runs:
     * request ids and extended ids are tested in this order. List results stop the pull
     * indicators, adjust mStatusSize and either fill the adapter directly (one-user mode) or
     * trigger a database re-read. The pending-request entry is cleared at the end, except in the
     * early returns of the two list branches.
     */
    @SuppressLint("DefaultLocale")
    @SuppressWarnings("unchecked")
    @Override
    public void onEventMainThread(SuccessEvent event) {

        if (event.getRequestId() == mGetStatusRequestId) {
            dismissDialog();
            // 停止正在加载提示
            mStatusList.stopRefresh();
            mStatusList.stopLoadMore();

            ArrayList<Status> statusList = (ArrayList<Status>) event.getObj();

            // An empty page means nothing more to load; returning here also skips the later
            // cleanup, which list requests do not need.
            if (statusList == null || statusList.size() == 0) {
                mIsRefreshing = false;
                mStatusList.setPullLoadEnable(false);
                mLoadProgressBar.setVisibility(View.GONE);
                return;
            }

            mStatusList.setPullLoadEnable(true);
            // One-user mode appends network rows directly. A refresh first empties mActiveStatus,
            // and anonymous or inactive rows are filtered out as they arrive.
            if (isOneUserList) {
                if (mIsRefreshing) {
                    mIsRefreshing = false;
                    mActiveStatus.clear();
                }

                mStatus.addAll(statusList);
                mStatusSize = mStatus.size();
                mActiveStatus.addAll(getActiveAndRealStatus(statusList));

                mStatusAdapter.setList(mActiveStatus);

            } else {
                if (mIsRefreshing) {
                    // A refresh in normal mode clears the stored "newStatusId" setting and sizes
                    // the next database read to this page.
                    Setting.newInstance(getActivity()).setString("newStatusId",
                            null);
                    mIsRefreshing = false;
                    mStatusSize = statusList.size();

                    if (mStatusSize < mPageSize) {
                        mStatusList.setPullLoadEnable(false);
                    }

                    // The list is re-read only when it was empty, the newest row differs by
                    // toString(), or a filter change is pending; otherwise the shown rows are
                    // already current.
                    if (mStatus.size() == 0
                            || !statusList.get(0).toString()
                                    .equals(mStatus.get(0).toString())
                            || isFilterChange) {
                        refreshStatus(mStatusSize);
                    }
                } else {

                    // Load-more widens the database read to cover the new page; for example 20
                    // rows plus a 20-row page gives refreshStatus(40).
                    mStatusSize = mStatus.size() + statusList.size();
                    refreshStatus(mStatusSize);
                }
            }

            if (isFilterChange) {
                isFilterChange = false;
            }
        } else if (event.getRequestId() == mGetFavoritesRequestId) {
            dismissDialog();
            // 停止正在加载提示
            mStatusList.stopRefresh();
            mStatusList.stopLoadMore();

            ArrayList<Favorites> lists = (ArrayList<Favorites>) event.getObj();

            if (lists == null || lists.size() == 0) {
                mIsRefreshing = false;
                mStatusList.setPullLoadEnable(false);
                mLoadProgressBar.setVisibility(View.GONE);
                return;
            }

            mStatusList.setPullLoadEnable(true);
            if (mIsRefreshing) {
                mIsRefreshing = false;
                mStatusSize = lists.size();
                if (mStatusSize < mPageSize) {
                    mStatusList.setPullLoadEnable(false);
                }

                refreshStatus(mStatusSize);

            } else {

                mStatusSize = mStatus.size() + lists.size();
                refreshStatus(mStatusSize);
            }
        } else if (mPendingRequests.containsKey(event.getExtendedId())) {

            // The stored ordinal tells which kind of per-row request this reply answers.
            if (mPendingRequests.get(event.getExtendedId()) == RequestKey.GET_STICKER_COMMENT_LIST
                    .ordinal()) {
                ArrayList<StickerComment> stickerComment = (ArrayList<StickerComment>) event
                        .getObj();

                IStatusItem si = mStatusItems.get(event.getExtendedId());

                // An empty sticker comment page tells the row to stop asking for more.
                if (stickerComment == null || stickerComment.isEmpty()) {
                    si.setLoadeble(false);
                } else {
                    si.refreshComment();
                }
            } else if (mPendingRequests.get(event.getExtendedId()) == RequestKey.GET_USER
                    .ordinal()) {

                IStatusItem iStatusItem = mStatusItems.get(event
                        .getExtendedId());

                // When no row waits for the user data, the whole list is re-read instead.
                if (iStatusItem != null) {
                    iStatusItem.setUser();
                } else {
                    refreshUI();
                }
            }
        } else if (event.getRequestId() == mDeleteStatusRequestId) {
            // mDeleteStatusId was set by deleteStatus before the request was sent.
            removeStatus();
        } else if (REAL_STATUS_FRAGMENT_REFRESH_EXTENDED_ID.equals(event
                .getExtendedId())
                || "CREATE_STATUS".equals(event
                        .getExtendedId())
                || "CREATE_STICKER_COMMENT".equals(event
                        .getExtendedId())) {

            // Recomputes the share rule as well as reloading, so a changed space privacy is
            // reflected. The read grows by one, as for a finished video upload, so a status just
            // published appears beside the shown ones; refreshStatus then takes the size of what
            // it read.
            initBtshow();
            mStatusSize = mStatusSize + 1;
            refreshUI();
        } else if ("GET_STATUS_NOTIFICATIONS".equals(event
                .getExtendedId())) {
            loadNotificationCount();
        } else if (VIDEO_STATUS_SUCCESS_EXTENDED_ID.equals(event
                .getExtendedId())) {
            // The finished upload leaves the header, which then shows the next pending upload or
            // is removed, and the read size grows by one so the new status appears; for example 20
            // becomes 21.
            initHeaderData();
            mStatusSize = mStatusSize + 1;
            refreshStatus(mStatusSize);
        } else if (event.getRequestId() == mShareRequestId) {
            dismissDialog();
            Sharing sharing = (Sharing) event.getObj();

            // The reply's Sharing object supplies title, description, image and link for the share
            // dialog.
            ShareBuilder.buildShare(sharing.getTitle(), sharing.getDesc(),
                    sharing.getImgUrl(), sharing.getShareUrl(), null).show(
                    getActivity());
        } else if (event.getRequestId() == mSetFavoritesRequestId) {
            showToast("收藏成功");
        } else if (event.getRequestId() == mAgreeToJion) {
            // Joining or fetching the space opens its home screen; a null space only closes the
            // dialog.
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
        } else if (event.getRequestId() == mDeleteFavoritesRequestId) {
            refreshUI();
        }

        // Frees the key so the same per-row request can be sent again.
        if (mPendingRequests.containsKey(event.getExtendedId())) {
            mPendingRequests.remove(event.getExtendedId());
            mStatusItems.remove(event.getExtendedId());
        }
    }

    /**
     * Like getActiveRealStatus but without the 10-row cap; used for network rows in one-user mode.
     */
    private List<Status> getActiveAndRealStatus(List<Status> status) {
        List<Status> ActiveStatus = new ArrayList<Status>();
        for (Status s : status) {
            if (s.isActive()) {
                if (!s.isAnonymous()) {
                    ActiveStatus.add(s);
                }
            }
        }

        return ActiveStatus;
    }

    /**
     * Routes error results in the same order as the success handler, then frees any pending key.
     */
    @Override
    public void onEventMainThread(ErrorEvent event) {
        if (event.getRequestId() == mGetStatusRequestId) {
            dismissDialog();

            // A failed filter change flips one-user mode back, so the mode matches the rows still
            // shown.
            if (isFilterChange) {
                isFilterChange = false;
                isOneUserList = !isOneUserList ? true : false;
            }
            mIsRefreshing = false;
            mStatusList.stopRefresh();
            mStatusList.stopLoadMore();
        } else if (mPendingRequests.containsKey(event.getExtendedId())) {

            if (mPendingRequests.get(event.getExtendedId()) == RequestKey.LIKE_STATUS
                    .ordinal()) {
                // The row's setLiked is called again, the same call setStatusLike made before
                // sending, so the row matches the unchanged server state.
                IStatusItem si = mStatusItems.get(event.getExtendedId());
                si.setLiked();
            }
        } else if (event.getRequestId() == mDeleteStatusRequestId) {
            dismissDialog();
        } else if ("GET_STATUS_NOTIFICATIONS"
                .equals(event.getExtendedId())) {
            loadNotificationCount();
        } else if (VIDEO_STATUS_SUCCESS_EXTENDED_ID
                .equals(event.getExtendedId())) {
            // The header is rebuilt so the record's current state decides between progress and
            // retry.
            initHeaderData();
        } else if (event.getRequestId() == mShareRequestId) {
            dismissDialog();
            showToast("分享失败");
        } else if (event.getRequestId() == mAgreeToJion) {
            dismissDialog();
        } else if (event.getRequestId() == mGetSpaceRequestId) {
            dismissDialog();
        } else if (event.getRequestId() == mGetFavoritesRequestId) {
            mIsRefreshing = false;
        }

        if (mPendingRequests.containsKey(event.getExtendedId())) {
            mPendingRequests.remove(event.getExtendedId());
            mStatusItems.remove(event.getExtendedId());
        }
    }

    /**
     * Removes the row whose id equals mDeleteStatusId, re-sets the adapter and closes any progress
     * dialog, such as the one deleteStatus opens.
     */
    private void removeStatus() {
        for (int i = 0; i < mActiveStatus.size(); i++) {
            Status status = mActiveStatus.get(i);
            if (status.getStatusId().equals(mDeleteStatusId)) {
                mActiveStatus.remove(i);
            }
        }

        mStatusAdapter.setList(mActiveStatus);
        dismissDialog();
    }

    /**
     * Handles refresh signals posted as RefreshEvent: a deleted status is taken off the list by
     * the id in the event, and a new sticker comment reloads the list.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (event.getTag() == RequestKey.DELETE_STATUS.ordinal()) {
            mDeleteStatusId = event.getId();
            removeStatus();
        } else if (event.getTag() == RequestKey.CREATE_STATUS.ordinal()) {
            if (isOneUserList) {

            } else {

            }
        } else if (event.getTag() == RequestKey.CREATE_STICKER_COMMENT
                .ordinal()) {

            refreshUI();

        }
    }

    /**
     * In one-user mode rows come from the network, so only a redraw is done; otherwise the
     * database is re-read at the current size.
     */
    private void refreshUI() {
        if (isOneUserList) {
            mStatusAdapter.notifyDataSetChanged();
        } else {
            refreshStatus(mStatusSize);
        }
    }

    /**
     * Pull-to-refresh callback from XListView.
     */
    public void onRefresh() {
        loadFirst();
    }

    /**
     * Load-more callback from XListView.
     */
    public void onLoadMore() {
        loadNext();
    }

    /**
     * Cursor 0 and the refreshing flag tell the success handler to replace rows rather than
     * append.
     */
    private void loadFirst() {
        startTime = 0L;
        mIsRefreshing = true;

        getStatusList(startTime);

    }

    /**
     * Pages backward from the createdAt of the last row held; with no rows nothing is sent.
     */
    private void loadNext() {

        if (mStatus != null && mStatus.size() != 0) {
            startTime = mStatus.get(mStatus.size() - 1).getCreatedAt();

            getStatusList(startTime);
        }

    }

    /**
     * Sends one sticker comment page request per status. The key statusId_ordinal blocks a second
     * request for that status until a reply clears it, and the row is stored so the reply can
     * update it.
     */
    @Override
    public void onNeedStickerComment(IStatusItem statusItem, int position,
            Status status, long startTime) {
        String key = status.getStatusId() + "_"
                + RequestKey.GET_STICKER_COMMENT_LIST.ordinal();

        if (mPendingRequests.containsKey(key)) {
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", AccountUtil.getToken(getActivity()));
        params.put("statusId", status.getStatusId());
        params.put("startTime", startTime);
        params.put("pageSize", 10);
        params.put("EXTRA_EXTENDED_ID", key);
        ServiceHelper.getInstance(getActivity()).getStickerCommentList(params);

        mPendingRequests.put(key,
                RequestKey.GET_STICKER_COMMENT_LIST.ordinal());
        mStatusItems.put(key, statusItem);
    }

    /**
     * Same pattern keyed by userId, so many rows showing the same unknown user send one request;
     * the reply updates the first row that asked, or reloads the list.
     */
    @Override
    public void onNeedUserInfo(IStatusItem statusItem, String userId) {
        String key = userId + "_" + RequestKey.GET_USER.ordinal();

        if (mPendingRequests.containsKey(key)) {
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("uid", userId);
        params.put("EXTRA_EXTENDED_ID", key);
        ServiceHelper.getInstance(getActivity()).getUser(params);

        mPendingRequests.put(key, RequestKey.GET_USER.ordinal());
        mStatusItems.put(key, statusItem);

    }

    /**
     * The local row and list entry are removed before the server is told through viewCounts, whose
     * reply carries the refresh extended id and reloads the list.
     */
    @Override
    public void onNeedBuru(String statusId) {
        mDeleteStatusId = statusId;
        new Delete().from(Status.class).where("statusId=?", statusId).execute();
        removeStatus();
        buruStatus(statusId);
    }

    private void buruStatus(String statusId) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("EXTRA_EXTENDED_ID",
                REAL_STATUS_FRAGMENT_REFRESH_EXTENDED_ID);
        params.put("statusId", statusId);
        mBuruStatusRequestId = ServiceHelper.getInstance(getActivity())
                .viewCounts(params);
    }

    /**
     * Keyed by stickerId; no row is registered, so the reply only clears the pending entry.
     */
    @Override
    public void onStickerInfo(int stickerId) {
        String key = stickerId + "_" + RequestKey.GET_STICKER.ordinal();

        if (mPendingRequests.containsKey(key)) {
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("stickerId", stickerId);
        params.put("EXTRA_EXTENDED_ID", key);
        ServiceHelper.getInstance(getActivity()).getSticker(params);

        mPendingRequests.put(key, RequestKey.GET_STICKER.ordinal());
    }

    /**
     * On a non-friend's profile, other than one's own, every row action is blocked with a toast.
     * Otherwise the tapped view's id picks the action; for status_comment_list, position indexes
     * the status's stored sticker comments to open that commenter's profile.
     */
    @Override
    public void onStatusViewClick(StatusItem statusItem, Status status,
            View view, int position) {
        if (Status.LIST_TYPE_PROFILE == mListType && !mAuthor.isFriend()
                && !mAccount.getUid().equals(mUserId)) {
            showToast("快去添加好友吧。");
            return;
        }
        switch (view.getId()) {
            case R.id.share_tv:
                shareStatus(status.getStatusId());
                break;
            case R.id.content_tv:
            case R.id.comment_txt:
                launchCommentActivity(status);
                break;
            case R.id.status_user_img:
                if (!status.isAnonymous()) {
                    launchProfileActivity(status.getAuthor());
                }
                break;
            case R.id.more_img:
                showPopupMenu(view, statusItem);
                break;
            case R.id.layout:
                launchCommentActivity(status);
                break;
            case R.id.like_chk:
                setStatusLike(statusItem, status);
                break;
            case R.id.from_space_txt:
                goSpaceHome(status);
                break;
            case R.id.status_comment_list:
                launchProfileActivity(status.getStickerCommentsFromDB()
                        .get(position).getAuthor());
                break;
        }
    }

    /**
     * Uses the locally stored space for the status; with none nothing happens. A joined space with
     * a session id opens directly, a joined one without it is fetched first, and an unjoined one
     * is joined through a request whose reply opens the space.
     */
    private void goSpaceHome(Status status) {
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
                params.put("EXTRA_EXTENDED_ID",
                        "SPACE_FRAGMENT_REFRESH");
                mAgreeToJion = ServiceHelper.getInstance(getActivity())
                        .agreeToJionSpace(params);
            }
        }
    }

    private void getSpace(String spaceId) {
        showDialog("获取圈子数据");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        // The space id is sent under the "sessionId" key.
        params.put("sessionId", spaceId);
        mGetSpaceRequestId = ServiceHelper.getInstance(getActivity())
                .getSpace(params);
    }

    public void launchDetailActivity(Space space) {
        Intent intent = new Intent(getActivity(), SpaceHomeActivity.class);
        // SpaceHomeActivity receives the space id under "sessionId".
        intent.putExtra("sessionId", space.getSpaceId());
        startActivity(intent);
    }

    /**
     * Sends like or dislike depending on the current isLiked, ignoring taps while the same request
     * is pending. The row is updated at once, before the reply; the error handler calls setLiked
     * again.
     */
    private void setStatusLike(IStatusItem statusItem, Status status) {
        String key = status.getStatusId() + "_" + RequestKey.LIKE_STATUS.ordinal();

        if (mPendingRequests.containsKey(key)) {
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("statusId", status.getStatusId());
        params.put("EXTRA_EXTENDED_ID", key);

        boolean isLike = status.isLiked();
        if (isLike) {
            ServiceHelper.getInstance(getActivity()).dislikeStatus(params);
        } else {
            ServiceHelper.getInstance(getActivity()).likeStatus(params);
        }

        mPendingRequests.put(key, RequestKey.LIKE_STATUS.ordinal());
        mStatusItems.put(key, statusItem);
        statusItem.setLiked();

    }

    private void setFavorites(String statusId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("resourceId", statusId);
        // resourceType 1 is sent for statuses; success only shows a toast.
        params.put("resourceType", 1);

        mSetFavoritesRequestId = ServiceHelper.getInstance(getActivity())
                .setFavorites(params);
    }

    private void deleteFavorites(String favoriteId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("favoriteId", favoriteId);
        // Success reloads the list, which in list type 1002 drops the removed favorite.
        mDeleteFavoritesRequestId = ServiceHelper.getInstance(getActivity())
                .deleteFavorites(params);
    }

    @Override
    public void onVideoViewClick(StatusVideoItem statusVideoItem,
            Status status, View view, int position) {
        // Video rows get the same non-friend gate and a subset of the plain row actions.
        if (Status.LIST_TYPE_PROFILE == mListType && !mAuthor.isFriend()
                && !mAccount.getUid().equals(mUserId)) {
            showToast("快去添加好友吧。");
            return;
        }

        switch (view.getId()) {
            case R.id.share_tv:
                shareStatus(status.getStatusId());
                break;
            case R.id.content_tv:
            case R.id.comment_txt:
                launchCommentActivity(status);
                break;
            case R.id.status_user_img:
                if (!status.isAnonymous()) {
                    launchProfileActivity(status.getAuthor());
                }
                break;
            case R.id.more_img:
                showVideoPopupMenu(view, statusVideoItem);
                break;
            case R.id.like_chk:
                setStatusLike(statusVideoItem, status);
                break;
            case R.id.from_space_txt:
                goSpaceHome(status);
                break;
        }
    }

    /**
     * Starts or resumes the download of a status video, using the record stored for that video id
     * with srcType 1. State 4 with the file present only shows a toast; state 4 with the file gone
     * drops the record. Any state other than 1 and 4 resumes the existing task or re-adds it as
     * state 1. State 1 with a live task shows a toast, and without one drops the record. A fresh
     * download removes any leftover file and, off Wi-Fi, waits for the user to confirm before
     * adding and saving the task.
     */
    private void addDownload(Status status) {
        VideoInfo video = status.getVideoContent();
        if (video != null) {

            FileDownloadInfo downloadInfo = new Select()
                    .from(FileDownloadInfo.class)
                    .where("downloadId=? and srcType=?", video.getVideoId(), 1)
                    .executeSingle();
            // Expected file: the account's download directory plus the file name taken from the
            // video URL.
            String locFilePath = FileUtil.getDownloadVideoPath(mAccount.getUid()) + FileUtil.getName(video.getVideoUrl());
            if (downloadInfo != null) {
                if (downloadInfo.getState() == FileDownloadInfo.COMPLETE) {
                    if (FileUtil.isFileExit(locFilePath)) {
                        showToast("该视频已下载,快去看看吧。");
                        return;
                    } else {
                        downloadInfo.delete();
                    }
                } else if (downloadInfo.getState() != FileDownloadInfo.DOWNLOADING) {
                    if (mService.dlm.isTaskExist(video.getVideoId())) {
                        mService.dlm.resume(downloadInfo.getDownloadId(), null);
                        return;
                    }

                    downloadInfo.update("state=?",
                            1);
                    mService.dlm.addTask(downloadInfo, null);

                    return;
                } else {
                    if (mService.dlm.isTaskExist(video.getVideoId())) {
                        showToast("已经在下载中，快去看看吧");
                        return;
                    } else {
                        downloadInfo.delete();
                    }
                }
            }

            final FileDownloadInfo info = getNewDownloadInfo(video,
                    status.getStatusId());
            if (FileUtil.isFileExit(locFilePath)) {
                FileUtil.deleteFile(locFilePath);
            }

            if (!NetUtil.isWifiActive(getActivity())) {
                new DialogUtil(getActivity()).buildDialog(
                        getActivity().getString(R.string.warm_hint),
                        getActivity().getString(R.string.delete_is_wifi),
                        "确定",
                        "取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {

                                mService.dlm.addTask(info, null);
                                info.save();

                            }
                        }, null);
            } else {
                mService.dlm.addTask(info, null);
                info.save();
            }
        }
    }

    /**
     * New record for a download starting from zero bytes in state 1, sized from the video's data
     * length; locPath is the directory, not the file.
     */
    private FileDownloadInfo getNewDownloadInfo(VideoInfo video,
            String statusId) {
        FileDownloadInfo info = new FileDownloadInfo();
        info.setDownloadId(video.getVideoId());
        info.setUrl(video.getVideoUrl());
        info.setSrcType(1);
        info.setSrcId(statusId);
        info.setDownbytes(0L);
        info.setSize(video.getDataLength());
        info.setState(1);
        info.setLocPath(FileUtil.getDownloadVideoPath(mAccount.getUid()));
        return info;
    }

    private void launchProfileActivity(User author) {
        // Anonymous or missing authors open nothing.
        if (author != null) {
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            intent.putExtra("friend", author);
            startActivity(intent);
        }
    }

    private void launchAddStickerActivity(Status status) {
        Intent intent = new Intent(getActivity(), NewStatusActivity.class);
        Bundle bundle = new Bundle();
        // The whole Status is passed as a Serializable extra.
        bundle.putSerializable("status", status);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Builds the row menu by removing items from the full resource. Complaint and download are
     * always removed, and remove stays only for the author or, in type 7, the space owner. Filter
     * stays only for state-2, non-anonymous rows outside types 1001, 8 and 1002, and its title
     * reflects the current mode. Burn rows lose save and collect, type 1002 swaps collect for
     * delete-collect, and share rules 1 and 2 drop share.
     */
    private void showPopupMenu(View view, final StatusItem statusItem) {
        final Status status = statusItem.getStatus();
        if (status != null) {
            PopupMenu popup = new PopupMenu(getActivity(), view);
            popup.inflate(R.menu.status_item_action_menu);
            Menu menu = popup.getMenu();
            if (isOneUserList) {
                menu.findItem(R.id.filter_item).setTitle("取消只看ta的");
            } else {
                menu.findItem(R.id.filter_item).setTitle("只看ta的");
            }

            menu.removeItem(R.id.complaint_item);
            menu.removeItem(R.id.downlaod_item);

            if (!mAccount.getUid().equals(status.getUid())) {
                if (Status.LIST_TYPE_SPACE == mListType) {
                    if (!mAccount.getUid().equals(mSpace.getUid())) {
                        menu.removeItem(R.id.remove_item);
                    }
                } else {
                    menu.removeItem(R.id.remove_item);
                }
            }

            if (status.getState() != Status.POST_SUCCESS
                    || Status.LIST_TYPE_HOT == mListType
                    || Status.LIST_TYPE_PROFILE == mListType
                    || Status.LIST_TYPE_FAVORITE == mListType) {
                menu.removeItem(R.id.filter_item);
            }

            if (status.isAnonymous()) {
                menu.removeItem(R.id.filter_item);
            }

            if (status.isBurn()) {
                menu.removeItem(R.id.save_item);
                menu.removeItem(R.id.collect_item);
            }

            if (mListType == Status.LIST_TYPE_FAVORITE) {
                menu.removeItem(R.id.collect_item);
            } else {
                menu.removeItem(R.id.delete_collect_item);
            }

            switch (mShareRule) {
                case 1:
                case 2:
                    menu.removeItem(R.id.share_item);
                    break;
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.remove_item:
                            new DialogUtil(getActivity()).buildDialog(
                                    "提示", "你确定要删除该动态吗？", "确定", "取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // umeng
                                            onEvent("uu_mine_setup_cache");
                                            deleteStatus(status);
                                        }
                                    }, null);
                            break;
                        case R.id.share_item:
                            shareStatus(status.getStatusId());
                            break;
                        case R.id.collect_item:
                            setFavorites(status.getStatusId());
                            break;
                        case R.id.save_item:
                            if (statusItem.getmImageBitmap() == null) {
                                break;
                            }
                            Bitmap bitmap = compositeImages(statusItem);
                            // Names the file with a millisecond timestamp, saves at quality 100
                            // and asks the media scanner to index it.
                            long timestamp = System.currentTimeMillis();
                            String format = "yyyyMMddHHmmssSSS";
                            String fileName = DateUtil.formatTime(timestamp, format) + ".jpg";
                            int qulity = 100;
                            String filePath = ImageUtil.saveBitmap(bitmap, "/UUChat/Photos/", fileName, qulity);
                            galleryAddPic(filePath);
                            showToast("文件保存到：" + filePath);
                            break;
                        case R.id.delete_collect_item:
                            Favorites favorites = Favorites.getFavoriteByStatuses(status.getStatusId());
                            deleteFavorites(favorites.getFavoriteId());
                            break;
                        // Leaving one-user mode clears the filter uid; entering it sets the
                        // author's uid and empties both lists so network rows start fresh. The
                        // toggle and isFilterChange let the reply force a reload or, on error,
                        // undo the toggle.
                        case R.id.filter_item:
                            if (isOneUserList) {
                                mFilterUid = null;
                            } else {
                                mFilterUid = status.getUid();
                                mStatus.clear();
                                mActiveStatus.clear();
                            }

                            isFilterChange = true;
                            isOneUserList = !isOneUserList;

                            showDialog("加载数据中...");
                            loadFirst();
                            break;
                    }
                    return true;
                }
            });

            popup.show();
        }
    }

    /**
     * Same menu rules as showPopupMenu, except save is always removed and a burn row loses only
     * collect.
     */
    private void showVideoPopupMenu(View view,
            final StatusVideoItem statusItem) {

        final Status status = statusItem.getStatus();
        if (status != null) {
            PopupMenu popup = new PopupMenu(getActivity(), view);
            popup.inflate(R.menu.status_item_action_menu);
            Menu menu = popup.getMenu();
            if (!mAccount.getUid().equals(status.getUid())) {
                if (Status.LIST_TYPE_SPACE == mListType) {
                    if (!mAccount.getUid().equals(mSpace.getUid())) {
                        menu.removeItem(R.id.remove_item);
                    }
                } else {
                    menu.removeItem(R.id.remove_item);
                }
            }

            if (isOneUserList) {
                menu.findItem(R.id.filter_item).setTitle("取消只看ta的");
            } else {
                menu.findItem(R.id.filter_item).setTitle("只看ta的");
            }
            if (status.getState() != Status.POST_SUCCESS
                    || Status.LIST_TYPE_HOT == mListType
                    || Status.LIST_TYPE_PROFILE == mListType
                    || Status.LIST_TYPE_FAVORITE == mListType) {
                menu.removeItem(R.id.filter_item);
            }

            if (status.isAnonymous()) {
                menu.removeItem(R.id.filter_item);
            }

            if (status.isBurn()) {
                menu.removeItem(R.id.collect_item);
            }

            if (mListType == Status.LIST_TYPE_FAVORITE) {
                menu.removeItem(R.id.collect_item);
            } else {
                menu.removeItem(R.id.delete_collect_item);
            }

            switch (mShareRule) {
                case 1:
                case 2:
                    menu.removeItem(R.id.share_item);
                    break;
            }

            menu.removeItem(R.id.complaint_item);
            menu.removeItem(R.id.downlaod_item);
            menu.removeItem(R.id.save_item);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.remove_item:
                            new DialogUtil(getActivity()).buildDialog(
                                    "提示", "你确定要删除该动态吗？", "确定", "取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // umeng
                                            onEvent("uu_mine_setup_cache");
                                            deleteStatus(status);
                                        }
                                    }, null);
                            break;
                        case R.id.share_item:
                            shareStatus(status.getStatusId());
                            break;
                        case R.id.collect_item:
                            setFavorites(status.getStatusId());
                            break;
                        case R.id.delete_collect_item:
                            Favorites favorites = Favorites
                                    .getFavoriteByStatuses(status.getStatusId());
                            deleteFavorites(favorites.getFavoriteId());
                            break;
                        case R.id.filter_item:
                            if (isOneUserList) {
                                mFilterUid = null;
                            } else {
                                mFilterUid = status.getUid();
                                mStatus.clear();
                                mActiveStatus.clear();
                            }
                            isOneUserList = !isOneUserList;
                            isFilterChange = true;
                            showDialog("加载数据中...");
                            loadFirst();
                            break;
                        case R.id.downlaod_item:
                            addDownload(statusItem.getStatus());
                            break;
                    }
                    return true;
                }
            });

            popup.show();
        }
    }

    /**
     * Broadcasts a media scan for the file so it shows up in the gallery.
     */
    private void galleryAddPic(String fileName) {
        Intent mediaScanIntent = new Intent(
                "android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        File f = new File(fileName);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    /**
     * 合并图片
     */
    private Bitmap compositeImages(StatusItem statusItem) {
        // The output has the source bitmap's size. Overlays are drawn with their matrices scaled
        // from item coordinates to bitmap pixels, the scale being the bitmap size over
        // getmWidth(); for example a 1080 px bitmap in a 540 px item gives 2. The watermark is
        // then drawn flush with the bottom-right corner.
        Bitmap srcBitmap = statusItem.getmImageBitmap();
        float width = srcBitmap.getWidth();
        float height = srcBitmap.getHeight();
        Bitmap bmp = Bitmap.createBitmap((int) width, (int) height,
                srcBitmap.getConfig());
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bmp);

        float scaleX = width / statusItem.getmWidth();
        float scaleY = height / statusItem.getmWidth();
        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        for (SingleTouchView view : statusItem.getViews()) {
            Bitmap dstBitmap = view.getmBitmap();
            if (dstBitmap != null) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                canvas.drawBitmap(dstBitmap,
                        view.getCurMatrix(0, 0, scaleX, scaleY), paint);
            }
        }

        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.bg_watermark);
        canvas.drawBitmap(bitmap, width - bitmap.getWidth(), height - bitmap.getHeight(), paint);

        return bmp;
    }

    /**
     * 删除动态
     * 
     * @param status
     */
    private void deleteStatus(Status status) {
        // The id is recorded for removeStatus. A status not in state 2 exists only locally, so its
        // row is deleted and the list updated at once; a state-2 status is deleted on the server,
        // and the list changes when the success event arrives.
        mDeleteStatusId = status.getStatusId();
        if (status.getState() != Status.POST_SUCCESS) {
            new Delete().from(Status.class)
                    .where("statusId=?", status.getStatusId()).execute();
            removeStatus();
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            showDialog("正在删除动态，请稍等...");
            params.put("token", mToken);
            params.put("statusId", status.getStatusId());
            mDeleteStatusRequestId = ServiceHelper.getInstance(getActivity())
                    .deleteStatus(params);
        }

    }

    private void shareStatus(String resId) {
        // Statuses are always shared with shareType 1.
        int shareType = 1;
        sharing(shareType, resId);
    }

    private void sharing(int shareType, String resId) {
        // The dialog stays up until the share reply or error arrives.
        showDialog("获取分享信息...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("shareType", shareType);
        params.put("resourceId", resId);
        mShareRequestId = ServiceHelper.getInstance(getActivity()).share(params);
    }

    private void startCropImage(String path) {
        Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", path);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // Aspect 3 to 3 forces a square crop, and small images may be scaled up.
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_CODE_PICKER_IMAGES:
                    if (data != null && data.getExtras() != null) {
                        ArrayList<Media> photos = (ArrayList<Media>) data
                                .getExtras().getSerializable("selectedMedias");

                        if (photos != null && !photos.isEmpty()) {
                            // The picker allows one item, so only the first is used.
                            Media media = photos.get(0);
                            if (media.getMediaType() == MediaType.MEDIA_TYPE_IMAGE) {
                                String imagePath = media.getData();
                                // The picked image is copied to a new path before cropping, so the
                                // crop works on the copy.
                                String targetPath = ImageUtil
                                        .generateFilePath();
                                ImageUtil.createTempFile(imagePath,
                                        targetPath);
                                startCropImage(targetPath);
                            } else if (media.getMediaType() == MediaType.MEDIA_TYPE_VIDEO) {
                                String videoPath = media.getData();
                                // Video: a thumbnail is taken from the video and a new upload
                                // record in state 0 goes to the setting screen, with privacy 4 for
                                // privacy-4 spaces or FROM_YOYO for type 9.
                                String imagePath = getImage(videoPath);
                                FileUploadInfo info = buildUploadInfo(
                                        videoPath, imagePath);
                                Intent intent = new Intent(getActivity(),
                                        StatusVideoSettingActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("fileUploadInfo",
                                        info);
                                if (Status.LIST_TYPE_SPACE == mListType) {
                                    if (mSpace.getPrivacy() == Space.SPACE_PRIVACY_ACTIVITY) {
                                        bundle.putInt("privacy",
                                                Space.SPACE_PRIVACY_ACTIVITY);
                                    }
                                } else if (Status.LIST_TYPE_YOYO == mListType) {
                                    bundle.putString("from", FROM_YOYO);
                                }

                                intent.putExtras(bundle);
                                startActivityForResult(intent,
                                        REQUEST_CODE_SETTING);
                            }
                        } else {
                            showToast("你没有选择任何图片");
                        }
                    }
                    break;

                case REQUEST_CODE_CROP_IMAGE:
                    // data must be non-null for this request code, since it is read without a
                    // check.
                    String imagePath = data.getStringExtra("image-path");
                    if (imagePath == null) {
                        showToast("无法访问你的图片");
                    } else {
                        Intent intent = new Intent(getActivity(),
                                StatusSettingActivity.class);
                        intent.putExtra("sessionId", mSessionId);
                        intent.putExtra("imagePath", imagePath);
                        if (Status.LIST_TYPE_SPACE == mListType) {
                            if (mSpace.getPrivacy() == Space.SPACE_PRIVACY_ACTIVITY) {
                                intent.putExtra("privacy", Space.SPACE_PRIVACY_ACTIVITY);
                            }
                        } else if (Status.LIST_TYPE_YOYO == mListType) {
                            intent.putExtra("from", FROM_YOYO);
                        }
                        startActivity(intent);
                    }
                    break;
                case REQUEST_CODE_SETTING:
                    // The setting screen may have created an upload record, so the header is
                    // rebuilt.
                    initHeaderData();
                    break;
            }
        }
    }

    private void compressVideo(String videoPath, String id) {

        // Output goes to a fresh path; the upload id travels as the job's extra so the callbacks
        // can find the record.
        String locVideoPath = FileUtil.generateVideoFilePath();

        VideoObject videoObject = new VideoObject();
        videoObject.setVideoPath(videoPath);

        videoObject.setOutPath(locVideoPath);
        videoObject.setExtra(id);

        mVideoConverter.scheduleVideoConverter(videoObject, this);
    }

    private FileUploadInfo buildUploadInfo(String videoPath, String imagePath) {

        FileUploadInfo uploadInfo = new FileUploadInfo();
        uploadInfo.setLocVideoPath(videoPath);
        // The upload id is the current time in milliseconds as a string; createdAt uses server
        // time.
        String id = String.valueOf(System.currentTimeMillis());
        uploadInfo.setUploadId(id);
        uploadInfo.setLocImgPath(imagePath);
        uploadInfo.setCreatedAt(TimeUtil.getServerTime(getActivity()));
        if (Status.LIST_TYPE_SPACE == mListType) {
            uploadInfo.setSrcType(2);
            uploadInfo.setSessionId(mSessionId);
        } else {
            uploadInfo.setSrcType(1);
        }
        // State 0 makes initHeaderData start compression the first time it sees this record.
        uploadInfo.setState(0);

        return uploadInfo;
    }

    private String getImage(String videoPath) {

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(videoPath);
        // With no decodable frame the video path itself is returned as the image path.
        Bitmap bitmap = mmr.getFrameAtTime();
        try {
            mmr.release();
        } catch (Exception e) {
            LogUtil.i(String.valueOf(e.getMessage()));
        }
        if (bitmap != null) {
            return ImageUtil.saveBitmap(bitmap);
        } else {
            return videoPath;
        }

    }

    @Override
    public void onVideoConvertStarted(VideoObject videoObject, String outPath) {
        LogUtil.i("视频转码开始" + outPath);
        // State 1 plus the registered pending id lets initHeaderData see a conversion in progress.
        new Update(FileUploadInfo.class).set("state=?",
                1).where("uploadId=?",
                videoObject.getExtra()).execute();
        mVideoConverter.addPendingId(videoObject.getExtra());
    }

    @Override
    public void onVideoConvertFailed(VideoObject videoObject, String outPath) {
        // State 2 lets a header tap restart compression.
        new Update(FileUploadInfo.class).set("state=?",
                2).where("uploadId=?",
                videoObject.getExtra()).execute();
        setFailedHeader(2,
                videoObject.getExtra());
        LogUtil.i("视频转码失败" + outPath);
    }

    @Override
    public void onVideoConvertCompleted(VideoObject videoObject, String outPath,
            long fileLen) {
        LogUtil.i("视频转码成功" + outPath);
        // The ".mp4" ending, in any case, becomes ".v"; for example "/Out/a.MP4" becomes
        // "/Out/a.v". The folders keep their case (the app's own is UUChat), or the rename fails.
        String newPath = outPath.replaceAll("(?i)\\.mp4$", ".v");
        FileUtil.renameFile(outPath, newPath);
        // State 3 with the renamed path marks conversion done; the new path then becomes the
        // upload key for createVideoStatus.
        new Update(FileUploadInfo.class).set("state=?,locVideoPath=?",
                3, newPath).where("uploadId=?",
                videoObject.getExtra()).execute();
        mVideoConverter.removePendingId(videoObject.getExtra());

        uploadInfo.setLocVideoPath(newPath);
        mProgressBar.setVisibility(View.VISIBLE);
        mFailedImage.setVisibility(View.GONE);
        createVideoStatus(newPath, videoObject.getExtra());
    }
}
