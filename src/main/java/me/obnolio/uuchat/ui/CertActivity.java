/*
 * Verification screen. It loads the stored account uid and token; if the launching intent carries
 * a userId, it looks up the user and either marks the button as already verified or wires it to
 * check the avatar review state. When that state is 1, it asks ServiceHelper for share content,
 * keeps the returned request id and shows a loading dialog. A matching SuccessEvent builds a
 * OnekeyShare panel from the returned Sharing, while a matching ErrorEvent shows a failure toast.
 * The cancel text simply triggers the back action.
 */
package me.obnolio.uuchat.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Sharing;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.ShareBuilder;

public class CertActivity extends BaseActivity {
    @InjectView(R.id.cert_tv)
    TextView mCertTv;
    @InjectView(R.id.cancel_tv)
    TextView mCancelTv;

    /**
     * Both values are read from AccountUtil in initData, and the token goes into every share
     * request.
     */
    private String mUid;
    private String mToken;

    /**
     * Holds the id returned by ServiceHelper.share; incoming events are compared with it, so only
     * this request's results close the dialog.
     */
    private long mShareRequestId;

    @Override
    protected int getContentView() {
        return R.layout.activity_cert;
    }

    @Override
    protected void initView() {
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initData() {
        mUid = AccountUtil.getUid(this);
        mToken = AccountUtil.getToken(this);

        Intent intent = getIntent();
        final String userId = intent.getStringExtra("userId");
        // Without a userId extra no click listener is set, so tapping the button does nothing.
        if (!TextUtils.isEmpty(userId)) {
            // The lookup uses the stored account uid, while userId is kept as the share resource
            // id.
            final User user = User.getUser(mUid);
            if (user != null) {
                if (user.isVerified()) {
                    mCertTv.setText("我已认证");
                    // Disabling the view keeps an already verified user from starting another
                    // share.
                    mCertTv.setEnabled(false);
                } else {
                    mCertTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The state is read again on every tap. State 1 proceeds to sharing, 2
                            // asks for a real avatar, and 3 or any other value reports the avatar
                            // as still under review.
                            if (user.getAvatarVerifyState() == 1) {
                                share(userId);
                            } else if (user.getAvatarVerifyState() == 2) {
                                showToast("请上传真实头像后再进行认证");
                            } else if (user.getAvatarVerifyState() == 3) {
                                showToast("头像正在审核中，请稍后再试");
                            } else {
                                showToast("头像正在审核中，请稍后再试");
                            }
                        }
                    });
                }
            }
        }
    }

    private void share(String userId) {
        // This value is sent unchanged as shareType, with the user id as the resource.
        int shareType = 7;
        sharing(shareType, userId);
    }

    private void sharing(int shareType, String resourceId) {
        showDialog("正在获取信息...");
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mToken);
        params.put("shareType", shareType);
        params.put("resourceId", resourceId);
        // The id is stored as soon as the call returns. Main-thread event handlers run on the same
        // thread as this click handler, so a result cannot be matched before the assignment.
        mShareRequestId = ServiceHelper.getInstance(this).share(params);
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }

    /**
     * Registered only while resumed, so a share result that arrives while the screen is paused is
     * not delivered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        if (event.getRequestId() == mShareRequestId) {
            dismissDialog();

            // The success payload for this request is cast to Sharing. Weibo, QQ and QZone are
            // hidden from the panel, leaving the other platforms OnekeyShare offers.
            Sharing sharing = (Sharing) event.getObj();
            OnekeyShare share = ShareBuilder.buildShare(sharing.getTitle(), sharing.getDesc(), sharing.getImgUrl(), sharing.getShareUrl(), null);
            share.addHiddenPlatform(SinaWeibo.NAME);
            share.addHiddenPlatform(QQ.NAME);
            share.addHiddenPlatform(QZone.NAME);
            share.show(this);
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        if (event.getRequestId() == mShareRequestId) {
            dismissDialog();
            // Shown after the base class's own error toast, so the user may see two messages.
            showToast("认证失败");
        }
    }
}
