package me.obnolio.uuchat.ui;

import android.app.ActionBar;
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

public class SpaceInvitationActivity extends BaseActivity {

    @InjectView(R.id.space_img)
    ImageView mSpaceImage;

    @InjectView(R.id.space_title)
    TextView mTitle;

    @InjectView(R.id.who_inviter_txt)
    TextView mInviter;

    @InjectView(R.id.join_btn)
    Button mJoinBt;

    @InjectView(R.id.privacy_img)
    ImageView mPrivacyImage;

    private String mSessionId;

    private long mApplyRequestId;

    private String mToken;

    private Space mSpace;

    private long mAgreeToJion, mRefuseToJoin, mGetUserReqId, mGetSpaceRequestId, mGetSessionRequestId, mGetMembersRequestId;

    private boolean mNeedApply;

    @Override
    protected int getContentView() {
        return R.layout.activity_invitation;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("哟哟邀请函");
        mSpaceImage.requestFocus();// 获得焦点
    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(this);
        EventBus.getDefault().register(this);
        mSessionId = getIntent().getStringExtra("sessionId");
        if (!TextUtils.isEmpty(mSessionId)) {
            mSpace = Space.getSpace(mSessionId);
            refreshSpace();
        } else {
            finish();
            return;
        }
    }

    private void refreshSpace() {
        if (mSpace != null) {
            Glide.with(this).load(mSpace.getCover())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(mSpaceImage);
            mTitle.setText(mSpace.getName());
            if (mSpace.getPrivacy() == Space.APACE_PRIVACY_PRIVATE) {// 私密圈要加入
                if (mSpace.getJoinAuditNeeded() == Space.SPACE_JOIN_WITHOUT_AUDIT || mSpace.getUid().equals(mSpace.getInviterUid())) {//自己是自己的邀请者
                    mNeedApply = false;
                } else {
                    mNeedApply = true;
                }
                Glide.with(this).load(R.drawable.ic_private_detail).into(mPrivacyImage);
            } else if (mSpace.getPrivacy() == Space.APACE_PRIVACY_PUBLIC || mSpace.getPrivacy() == Space.SPACE_PRIVACY_ACTIVITY) {
                mNeedApply = false;
                mPrivacyImage.setVisibility(View.GONE);
            }
            if (mNeedApply) {
                mJoinBt.setText(getString(R.string.bt_apply_jion));
            } else {
                mJoinBt.setText(getString(R.string.bt_inviter_join));
            }
            refreshInviter();
        } else {
            getSpace(mSessionId);
        }

    }


    private void refreshInviter() {
        User inviter = User.getUser(mSpace.getInviterUid());
        if (inviter != null) {
            mInviter.setText(inviter.getRealName() + "邀请你加入圈子");
        } else {
            getUser(mSpace.getInviterUid());// 获取邀请人的信息
        }
    }

    private void getSpace(String sessionId) {
        showDialog("获取圈子数据");
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mToken);
        params.put("sessionId", sessionId);
        mGetSpaceRequestId = ServiceHelper.getInstance(this).getSpace(params);
    }

    private void getUser(String uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mToken);
        params.put("uid", uid);
        mGetUserReqId = ServiceHelper.getInstance(this).getUser(params);
    }


    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        if (event.getRequestId() == mApplyRequestId) {
            dismissDialog();
            showToast("申请成功，请耐心等待圈主审批");
            mJoinBt.setEnabled(false);
            finish();
        } else if (event.getRequestId() == mAgreeToJion) {
            dismissDialog();
            finish();
        } else if (event.getRequestId() == mRefuseToJoin) {
            dismissDialog();
            finish();
        } else if (event.getRequestId() == mGetUserReqId) {// 获得邀请人信息
            refreshInviter();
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
        } else if (event.getRequestId() == mAgreeToJion) {
            dismissDialog();
        } else if (event.getRequestId() == mRefuseToJoin) {
            dismissDialog();
        } else if (event.getRequestId() == mGetUserReqId) {
            mInviter.setText("");
        } else if (event.getRequestId() == mGetSpaceRequestId) {
            dismissDialog();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.refuse_btn)
    public void refuseBt() {
        showDialog("正在拒绝...");
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mToken);
        params.put("EXTRA_EXTENDED_ID", "SPACE_FRAGMENT_REFRESH");
        params.put("sessionId", mSessionId);
        mRefuseToJoin = ServiceHelper.getInstance(this).refuseSpaceInviter(params);
    }

    @OnClick(R.id.join_btn)
    public void joinBt() {
        if (mNeedApply) {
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

    @Override
    protected String getSubClassName() {
        return this.getClass().getSimpleName();
    }
}
