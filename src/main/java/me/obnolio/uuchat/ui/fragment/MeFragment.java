/*
 * Shows the signed-in user's own profile page: nickname, avatar with a blurred copy behind it,
 * like count, verification badge, an unread count for circle notices, and a dot with the avatar of
 * a friend who posted new circle content. On each onResume it fills the views from the cached
 * User, registers on the EventBus and asks the server for the account's user data. Incoming
 * SuccessEvent and ErrorEvent objects are matched against the stored request ids or extended-id
 * tags, then either redraw the page or close the progress dialog. Menu rows either open other
 * screens or request share data, and the reply opens a share panel. Registration is undone in
 * onPause, so events that arrive while paused never reach this page.
 */
package me.obnolio.uuchat.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Sharing;
import me.obnolio.uuchat.model.StatusNotification;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.CertActivity;
import me.obnolio.uuchat.ui.CirclesActivity;
import me.obnolio.uuchat.ui.FavoritesListActivity;
import me.obnolio.uuchat.ui.MyDownloadActivity;
import me.obnolio.uuchat.ui.MyProfileActivity;
import me.obnolio.uuchat.ui.NewFriendActivity;
import me.obnolio.uuchat.ui.NotificationActivity;
import me.obnolio.uuchat.ui.PersonalYoYoActivity;
import me.obnolio.uuchat.ui.PhotoViewerActivity;
import me.obnolio.uuchat.ui.SettingActivity;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.BlurTransformation;
import me.obnolio.uuchat.util.CommonUtil;
import me.obnolio.uuchat.util.NetUtil;
import me.obnolio.uuchat.util.Setting;
import me.obnolio.uuchat.util.ShareBuilder;

public class MeFragment extends BaseFragment {

    /**
     * Used as the page name for both MobclickAgent.onPageStart and onPageEnd, so the two calls
     * pair up.
     */
    private static final String TAG = MeFragment.class.getSimpleName();

    @InjectView(R.id.avatar_img)
    ImageView mAvatarImage;
    @InjectView(R.id.blur_img)
    ImageView mBlurAvatarImage;
    @InjectView(R.id.nickname_txt1)
    TextView mNicknameTxt1;
    @InjectView(R.id.like_num)
    TextView mLikeTxt;
    @InjectView(R.id.reply_avatar_img)
    ImageView mImage;
    @InjectView(R.id.unread_status_dot_tv)
    TextView mUnreadDotTv;

    @InjectView(R.id.unread_tv)
    TextView mUnreadNoticeTv;

    @InjectView(R.id.cert_iv)
    ImageView mCertIv;

    @InjectView(R.id.cert_tv)
    TextView mCertTv;

    /**
     * Read from AccountUtil in initData; onResume and every request rely on these being set.
     */
    private String mToken;
    private String mUserId;
    private User mAccount;

    /**
     * Ids returned by ServiceHelper for the latest share and user requests; the event handlers
     * compare against them to tell which reply is which. Both hold 0 until their first request.
     */
    private long mShareRequestId;
    private long mGetFriendInfoRequestId;

    @Override
    public void onResume() {
        super.onResume();
        // Fills the page from local data first so it is not empty while the network reply is
        // pending; the User for mUserId must already be stored, since setAccountInfo calls its
        // getters directly.
        setAccountInfo();

        MobclickAgent.onPageStart(TAG); //统计页面
        // Registered here and removed in onPause, so replies only update views while the page is
        // visible.
        EventBus.getDefault().register(this);

        setUnreadCircleNoticesSize();
        setUnreadCircle();
        // Its reply runs setAccountInfo and setUnreadCircle again with fresh data.
        getFriendInfo(mUserId);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); //统计页面
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(getActivity());
        mUserId = AccountUtil.getUid(getActivity());
    }

    /**
     * 显示未读優圈消息数
     */
    private void setUnreadCircleNoticesSize() {
        int unreadSize = StatusNotification.getUnreadSizeCircle();
        // Counts 1 to 99 are shown as is; 100 or more shows "99+" (e.g. 150 gives "99+"); zero or
        // less clears the text and hides the badge.
        if (unreadSize > 0) {
            if (unreadSize < 100) {
                mUnreadNoticeTv.setText(String.valueOf(unreadSize));
            } else {
                mUnreadNoticeTv.setText("99+");
            }
            mUnreadNoticeTv.setVisibility(View.VISIBLE);
        } else {
            mUnreadNoticeTv.setText(null);
            mUnreadNoticeTv.setVisibility(View.GONE);
        }
    }

    /**
     * The id of the friend with new circle content is kept in Setting under "newStatusId" and
     * cleared when the circle row is opened. If that user is stored locally, the dot and their
     * avatar are shown. Otherwise, if the network is up, a user request is sent; until then the
     * dot stays hidden, and the reply to that request calls this method again.
     */
    private void setUnreadCircle() {
        //是否有優圈未读消息
        String userId = Setting.newInstance(getActivity()).getString("newStatusId");
        if (!TextUtils.isEmpty(userId)) {
            User user = User.getUser(userId);
            //是否存在
            if (user != null) {
                setHasNew(true, user);
                return;
            } else { //不存在
                if (NetUtil.getNetworkState(getActivity())) {
                    getFriendInfo(userId);
                }
            }
        }

        setHasNew(false, null);
    }

    /**
     * user must be non-null when show is true; Glide shows the default avatar while loading and on
     * failure.
     */
    private void setHasNew(boolean show, User user) {
        if (show) {
            mUnreadDotTv.setVisibility(View.VISIBLE);
            mImage.setVisibility(View.VISIBLE);

            Glide.with(this).load(user.getAvatar()).placeholder(R.drawable.ic_avatar_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.ic_avatar_default).into(mImage);
        } else {
            //是否有優圈未读消息
            mUnreadDotTv.setVisibility(View.GONE);
            mImage.setVisibility(View.GONE);
        }
    }

    private void setAccountInfo() {
        // A missing record leaves mAccount null, and the getter calls below would then throw.
        mAccount = User.getUser(mUserId);

        mNicknameTxt1.setText(mAccount.getNickname());
        Glide.with(this).load(mAccount.getAvatar()).placeholder(R.drawable.ic_avatar_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.ic_avatar_default)
                .into(mAvatarImage);
        // The same avatar is loaded a second time, as a bitmap passed through BlurTransformation,
        // for the blurred background.
        Glide.with(getActivity()).load(mAccount.getAvatar()).asBitmap()
                .transform(new BlurTransformation(getActivity()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mBlurAvatarImage);

        // Appending "" turns the number into text, so setText receives a string and not a resource
        // id.
        mLikeTxt.setText(mAccount.getLikedNum() + "");

        // Verified accounts get the filled badge and the text for verified; all others get the
        // alternate drawable and the text for not verified.
        if (mAccount.isVerified()) {
            mCertIv.setImageResource(R.drawable.ic_cert_bg_small);
            mCertTv.setText("已认证");
        } else {
            mCertIv.setImageResource(R.drawable.ic_cert_bg_small_);
            mCertTv.setText("未认证");
        }
    }

    @OnClick({R.id.set_bar})
    //设置
    public void setting() {
        onEvent("uu_mine_setup");
        launchSettingActivity();
    }

    private void launchPhotoViewerActivity(String imageUri) {
        CommonUtil.launchActivity(getActivity(), PhotoViewerActivity.class,
                "imageUri", imageUri);
    }

    /**
     * One handler for all menu rows, switching on the clicked view's id; an id missing from the
     * switch does nothing.
     */
    @OnClick({R.id.notification_bar, R.id.avatar_bar, R.id.collect_bar,
            R.id.display_btn, R.id.share_bar, R.id.friend_bar, R.id.my_yoyo_bar,
            R.id.downlaod_bar, R.id.circle_bar, R.id.cert_bar})
    public void launchNotificationActivity(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.cert_bar:
                intent = new Intent(getActivity(), CertActivity.class);
                intent.putExtra("userId", mAccount.getUid());
                startActivity(intent);
                break;
            case R.id.circle_bar://好友优圈
                // Clears the new-content marker on screen and in Setting, so setUnreadCircle on
                // the next resume keeps the dot hidden.
                setHasNew(false, null);
                Setting.newInstance(getActivity()).setString("newStatusId", null);
                intent = new Intent(getActivity(), CirclesActivity.class);
                startActivity(intent);
                break;

            case R.id.my_yoyo_bar:
                intent = new Intent(getActivity(), PersonalYoYoActivity.class);
                intent.putExtra("userId", mAccount.getUid()); //自己的Id
                startActivity(intent);
                break;
            case R.id.downlaod_bar://下载
                intent = new Intent(getActivity(), MyDownloadActivity.class);
                startActivity(intent);
                break;

            case R.id.avatar_bar:
                intent = new Intent(getActivity(), MyProfileActivity.class);
                startActivity(intent);
                break;

            case R.id.friend_bar: //添加好友
                intent = new Intent(getActivity(), NewFriendActivity.class);
                startActivity(intent);
                break;

            case R.id.collect_bar: //我的收藏
                intent = new Intent(getActivity(), FavoritesListActivity.class);
                startActivity(intent);
                break;

            case R.id.notification_bar: //系统通知
                intent = new Intent(getActivity(), NotificationActivity.class);
                startActivity(intent);
                break;
            // share and display both ask the server for share data, with share types 4 and 5; the
            // reply is handled in onEventMainThread.
            case R.id.share_bar: //分享
                share();
                break;

            case R.id.display_btn:
                display();
                break;

        }
    }

    /**
     * Sends the session token and the given uid, and keeps the returned id. Each call replaces the
     * previous id, so only the reply to the latest user request matches.
     */
    private void getFriendInfo(String userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mToken);
        params.put("uid", userId);
        mGetFriendInfoRequestId = ServiceHelper.getInstance(getActivity()).getUser(params);
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        if (event.getRequestId() == mShareRequestId) {
            dismissDialog();

            Sharing sharing = (Sharing) event.getObj();

            ShareBuilder.buildShare(sharing.getTitle(), sharing.getDesc(), sharing.getImgUrl(),
                    sharing.getShareUrl(), null).show(getActivity());
        } else if ("GET_APPLICANTS".equals(event.getExtendedId())) {
            //do nothing
        } else if (event.getRequestId() == mGetFriendInfoRequestId) {
            // Redraws the account from the store after the user reply, then checks the circle
            // marker again.
            setAccountInfo();

            dismissDialog();
            setUnreadCircle();
        } else if ("GET_STATUS_NOTIFICATIONS".equals(event.getExtendedId())) {
            setUnreadCircleNoticesSize();
        } else if ("NEW_YOYO_STATUS".equals(event.getExtendedId())) {
            setUnreadCircle();
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        if (event.getRequestId() == mShareRequestId) {
            dismissDialog();
            showToast("分享失败");
        } else if (event.getRequestId() == mGetFriendInfoRequestId) {
            dismissDialog();
        }
    }

    private void share() {
        int shareType = 4;
        sharing(shareType, null);
    }

    //display
    private void display() {
        int shareType = 5;
        sharing(shareType, null);
    }

    /**
     * The progress dialog opened here is closed by the matching success or error handler; both
     * callers pass a null resId.
     */
    private void sharing(int shareType, String resId) {
        showDialog("正在获取信息...");
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mToken);
        params.put("shareType", shareType);
        params.put("resourceId", resId);

        mShareRequestId = ServiceHelper.getInstance(getActivity()).share(params);
    }

    private void launchSettingActivity() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }
}
