/*
 * Shows one space's cover, name, member count, owner name and privacy badge, and lets the user
 * either apply to join or join directly. initData reads the "sessionId" extra and looks the space
 * up locally. refreshSpace then either renders it or, when nothing is stored, asks ServiceHelper
 * to fetch it. Each request's id is kept in a field, and the two EventBus handlers compare
 * incoming event ids with those fields to decide which step finished. Registering in initData and
 * unregistering in onDestroy bound the period in which events can arrive.
 */
package me.obnolio.uuchat.ui;

import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.util.AccountUtil;

public class SpaceDetailActivity extends BaseActivity {

    @InjectView(R.id.space_img)
    ImageView mSpaceImage;
    @InjectView(R.id.space_title)
    TextView mTitle;
    @InjectView(R.id.num_txt)
    TextView mSapceNum;
    @InjectView(R.id.join_btn)
    Button mJoinBt;
    @InjectView(R.id.privacy_img)
    ImageView mPrivacyImage;

    private Space mSpace;
    private String mSessionId;
    /**
     * Set by refreshSpace from the join-audit flag: true makes joinBt send an application, false
     * makes it join directly; in the already-joined branch it keeps its previous value, but the
     * button is disabled there.
     */
    private boolean mNeedApply;

    private String mToken;

    /**
     * Ids returned by ServiceHelper for each request sent; the event handlers match
     * event.getRequestId() against these, and a field stays 0 until its request is sent.
     */
    private long mApplyRequestId;
    private long mGetUserReqId;
    private long mGetSpaceRequestId;
    private long mAgreeToJion;

    @Override
    protected int getContentView() {
        return R.layout.activity_space_detail;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // The token is read first because every request map built below carries it.
        mToken = AccountUtil.getToken(this);
        // Registering before any request goes out lets the responses to getSpace or getUser reach
        // the onEventMainThread handlers.
        EventBus.getDefault().register(this);
        mSessionId = getIntent().getStringExtra("sessionId");
        // With no session id there is nothing to look up or fetch, so the screen closes at once.
        if (!TextUtils.isEmpty(mSessionId)) {
            mSpace = Space.getSpace(mSessionId);
            refreshSpace();
        } else {
            finish();
        }
    }

    private void refreshSpace() {
        // A null space means it was not found locally; getSpace fetches it, and the success
        // handler stores the result and calls this method again to render it.
        if (mSpace != null) {
            mTitle.setText(mSpace.getName());
            Glide.with(this).load(mSpace.getCover()).diskCacheStrategy(DiskCacheStrategy.ALL).into(mSpaceImage);
            refreshInviter();

            // Membership is checked before the audit flag, so the flag matters only for
            // non-members; for example, identity state 6 with joinAuditNeeded 2 still shows the
            // disabled joined button.
            if (mSpace.getIdentityState() == Space.SPACE_IDENTITY_STATE_NORMAL || mSpace.getIdentityState() == Space.SPACE_IDENTITY_STATE_VISITOR) {
                mJoinBt.setText("已加入");
                mJoinBt.setEnabled(false);
            } else if (mSpace.getJoinAuditNeeded() == Space.SPACE_JOIN_WITHOUT_AUDIT) {
                mJoinBt.setText(getString(R.string.bt_inviter_join));
                mNeedApply = false;
            } else {
                mJoinBt.setText(getString(R.string.bt_apply_jion));
                mNeedApply = true;
            }

            // Privacy 2 or 4 hides the badge; any other value leaves its visibility as the layout
            // set it.
            if (mSpace.getPrivacy() == Space.APACE_PRIVACY_PRIVATE) {     // 私密圈子
                mPrivacyImage.setVisibility(View.VISIBLE);
                Glide.with(this).load(R.drawable.ic_private_detail).into(mPrivacyImage);
            } else if (mSpace.getPrivacy() == Space.APACE_PRIVACY_PUBLIC || mSpace.getPrivacy() == Space.SPACE_PRIVACY_ACTIVITY) {
                mPrivacyImage.setVisibility(View.GONE);
            }
        } else {
            getSpace(mSessionId);
        }
    }

    /**
     * Opens a progress dialog, which the success or error handler dismisses once the request with
     * mGetSpaceRequestId finishes.
     */
    private void getSpace(String spaceId ) {
        showDialog("获取圈子数据");
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mToken);
        params.put("sessionId", spaceId);
        mGetSpaceRequestId = ServiceHelper.getInstance(this).getSpace(params);
    }

    /**
     * When the owner is cached, the line shows the member count and the owner's real name;
     * otherwise it shows only the count and requests the user, and the success handler calls this
     * method again to re-read it.
     */
    private void refreshInviter() {
        User user = User.getUser(mSpace.getUid());
        if (user != null) {
            mSapceNum.setText(mSpace.getMembersCount() + "个小伙伴  圈主  " + user.getRealName());
        } else {
            mSapceNum.setText(mSpace.getMembersCount() + "个小伙伴");
            String uid = mSpace.getUid();
            // 刷新圈主
            if (!TextUtils.isEmpty(uid)) {
                getUser(uid);
            }
        }
    }

    private void getUser(String inviterUid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mToken);
        params.put("uid", inviterUid);
        mGetUserReqId = ServiceHelper.getInstance(this).getUser(params);
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        // After a successful application the button is disabled and the screen closes.
        if (event.getRequestId() == mApplyRequestId) {
            dismissDialog();
            showToast("申请成功，请耐心等待圈主审批");
            mJoinBt.setEnabled(false);// 让用户不可点击

            // 申请成功后退出当前界面
            finish();
        } else if (event.getRequestId() == mGetUserReqId) {
            refreshInviter();
        }
        else if (event.getRequestId() == mAgreeToJion) {
            dismissDialog();
            finish();
        } else if (event.getRequestId() == mGetSpaceRequestId) {
            dismissDialog();
            mSpace = (Space) event.getObj();
            refreshSpace();
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        if (event.getRequestId() == mApplyRequestId) {
            dismissDialog();
        } else if (event.getRequestId() == mGetUserReqId) {

        }
        if (event.getRequestId() == mApplyRequestId) {
            dismissDialog();
        } else if (event.getRequestId() == mAgreeToJion) {
            dismissDialog();
        } else if (event.getRequestId() == mGetSpaceRequestId) {
            dismissDialog();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.join_btn)
    public void joinBt() {
        // The apply path takes its id from mSpace, while the join path uses the id from the
        // intent; each map also carries an EXTRA_EXTENDED_ID tag that is passed on to the service.
        if (mNeedApply) {   // 需要审核时提交申请，否则直接加入
            HashMap<String, Object> params = new HashMap<>();
            params.put("token", mToken);
            params.put("sessionId", mSpace.getSessionId());
            showDialog("申请参加中...");
            params.put("EXTRA_EXTENDED_ID", "SPACE_FRAGMENT_REFRESH");
            mApplyRequestId = ServiceHelper.getInstance(this).applyJionSpace(params);
        } else {
            showDialog("加入圈子中...");
            HashMap<String, Object> params = new HashMap<>();
            params.put("token", mToken);
            params.put("sessionId", mSessionId);
            params.put("EXTRA_EXTENDED_ID", "SPACE_AGREE_JOIN");
            mAgreeToJion = ServiceHelper.getInstance(this).agreeToJionSpace(params);
        }
    }

    @OnClick(R.id.finish_img)
    public void finishActivity() {
        finish();
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home closes the screen, and the item is still handed to the superclass.
            case android.R.id.home: {
                finish();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }
}
