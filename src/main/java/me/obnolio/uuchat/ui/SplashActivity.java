/*
 * Start screen that chooses the next step from stored account data and a running count, and checks
 * for app updates. A user with both a stored record and a token goes to the main screen after 1.5
 * s. Otherwise any count other than 1 leads to the guide after 1.5 s, while a count of 1 shows the
 * join and login buttons. checkVersion sends a request whose id is matched in the SuccessEvent
 * handler, which may show an update dialog. Accepting that dialog starts an APK download, and the
 * download callbacks drive a progress dialog and then install the file or report failure. EventBus
 * is registered only between onResume and onPause.
 */
package me.obnolio.uuchat.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.download.DownloadHelper;
import me.obnolio.uuchat.download.DownloadInfo;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.model.Version;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.ActivityUtil;
import me.obnolio.uuchat.util.AppUtil;
import me.obnolio.uuchat.util.ConfigUtil;
import me.obnolio.uuchat.util.FileUtil;

public class SplashActivity extends BaseActivity implements Animation.AnimationListener {

    @InjectView(R.id.channel_logo)
    ImageView mChannelLogo;

    @InjectView(R.id.logo_img)
    ImageView mLogoImage;

    @InjectView(R.id.tips_tv)
    TextView mTipsTv;

    @InjectView(R.id.button_bar)
    LinearLayout mButtonBar;

    @InjectView(R.id.join_btn)
    Button mJoinBtn;

    @InjectView(R.id.login_btn)
    Button mLoginBtn;

    /**
     * Id of the version-check request, compared against incoming success events.
     */
    private long mCheckVersionRequestId;
    /**
     * Created only when the user accepts an update, and used only by the callbacks for
     * mDownloadApkId.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Id returned by DownloadHelper; download callbacks with any other id are ignored.
     */
    private long mDownloadApkId;
    /**
     * Set from the latest version response. It removes the "later" button and makes a failed
     * download close every activity.
     */
    private boolean mIsForced = false;

    @Override
    protected int getContentView() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        User account = User.getUser(AccountUtil.getUid(this));
        String token = AccountUtil.getToken(this);
        String channel = AppUtil.getChannelName(SplashActivity.this);
        // The channel logo is shown only for this one channel name.
        if ("x360".equals(channel)){
            mChannelLogo.setVisibility(View.VISIBLE);
        } else {
            mChannelLogo.setVisibility(View.GONE);
        }

        int runningTimes = ConfigUtil.getRunningTimes(this);
        // The user counts as logged in only when both the stored user record and the token are
        // present.
        if (account != null && token != null) {
            hideButtonBar();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                        launchMainActivity();
                }
            }, 1500);
        } else {
            // This path hides the buttons and opens the guide after 1.5 s, and the version check
            // runs meanwhile.
            if(runningTimes != 1){
                hideButtonBar();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        launchGuideActivity();
                    }
                }, 1500);
                checkVersion();
            } else{
                String from = getIntent().getStringExtra("from");
                // A non-empty "from" extra shows the buttons without sending a version check.
                if (TextUtils.isEmpty(from)) {
                    showButtonBar();
                    checkVersion();
                } else {
                    mButtonBar.setVisibility(View.VISIBLE);
                    mTipsTv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Finishes the splash so it is not left on the back stack behind the guide.
     */
    public void launchGuideActivity() {
        Intent intent = new Intent(this, GuideActivityOld.class);
        startActivity(intent);
        finish();
    }

    /**
     * Hides the buttons, then scales the logo from 110% to 100% around its centre over 1300 ms.
     * onAnimationEnd shows the buttons again.
     */
    private void startLogoAnimation() {
        mButtonBar.setVisibility(View.INVISIBLE);
        mTipsTv.setVisibility(View.INVISIBLE);
        AnimationSet animationSet = new AnimationSet(false);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1300);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setAnimationListener(this);
        mLogoImage.startAnimation(animationSet);
    }

    private void showButtonBar() {
        mButtonBar.setVisibility(View.VISIBLE);
        mTipsTv.setVisibility(View.VISIBLE);
    }

    /**
     * GONE also removes the views from layout, whereas startLogoAnimation uses INVISIBLE, which
     * keeps their space.
     */
    private void hideButtonBar() {
        mButtonBar.setVisibility(View.GONE);
        mTipsTv.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {

    }

    @OnClick(R.id.join_btn)
    public void join() {
        launchJoinPhoneActivity();
    }

    private void launchJoinPhoneActivity() {
        Intent intent = new Intent(this, JoinPhoneActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.login_btn)
    public void login() {
        launchLoginActivity();
    }

    @Override
    public void launchLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        showButtonBar();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    protected String getSubClassName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration follows onResume and onPause, so results posted while paused are not
        // handled here.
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

        if (event.getRequestId() == mCheckVersionRequestId) {
            final Version updateInfo = (Version)event.getObj();
            if (updateInfo != null) {
                // Only the value 1 marks the update as forced.
                mIsForced = (1 == updateInfo.getIsForced() ) ? true : false;
                // For example, a stored value of 12 shows the dialog for version 13 but not for
                // version 12, unless that one is forced. A stored 0 always shows it.
                int ignoreVersionCode = AccountUtil.getIgnoreVersion(SplashActivity.this);
                // Forced updates are shown even if the user skipped this version before
                if (ignoreVersionCode == 0 || ignoreVersionCode < updateInfo.getVersionCode() || mIsForced) {
                    buildUpdateDialog(updateInfo).show();
                }
            }
        }

    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
    }

    private void checkVersion() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("deviceType", "3");
        params.put("versionCode", AppUtil.getVersionCode(this));
        // The reply arrives later as a SuccessEvent carrying this id.
        mCheckVersionRequestId = ServiceHelper.getInstance(this).checkVersion(params);
    }

    private AlertDialog buildUpdateDialog(final Version updateInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本(" + updateInfo.getVersionCode() + ")");
        builder.setMessage(updateInfo.getDescription());
        // The dialog cannot be cancelled, so the user must press a button, and a forced update
        // offers only the upgrade button.
        builder.setCancelable(false);
        builder.setPositiveButton("现在升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mProgressDialog = buildDownloadDialog();
                // The file size becomes the progress maximum, and onDownloading sets
                // transferredBytes as the progress, so both are in bytes.
                int max = (int) updateInfo.getFileSize();
                mProgressDialog.setMax(max);
                mProgressDialog.show();
                download(updateInfo.getDownloadUrl());
            }
        });
        if (!mIsForced) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Saves this version code so later checks skip it unless a newer or forced
                    // version arrives.
                    AccountUtil.storeIgnoreVersion(SplashActivity.this, updateInfo.getVersionCode());
                }
            });
        }
        return builder.create();
    }

    private ProgressDialog buildDownloadDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("下载进度");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        return dialog;
    }

    private void download(String url) {
        DownloadHelper downloadHelper = DownloadHelper.getInstance(this);
        // The APK is saved to FileUtil's download path, and the returned id is what the callbacks
        // below match.
        mDownloadApkId = downloadHelper.download(url, FileUtil.getDownloadApkPath());
    }

    @Override
    protected void onDownloadSuccess(long downloadId, int resultCode, DownloadInfo downloadInfo) {
        super.onDownloadSuccess(downloadId, resultCode, downloadInfo);
        // The base class reports every download, so only the APK started here dismisses the dialog
        // and installs.
        if (downloadInfo.downloadId == mDownloadApkId) {
            mProgressDialog.dismiss();
            AppUtil.install(this, downloadInfo.filePath);
        }
    }

    @Override
    protected void onDownloading(long downloadId, int resultCode, DownloadInfo downloadInfo) {
        super.onDownloading(downloadId, resultCode, downloadInfo);
        if (downloadInfo.downloadId == mDownloadApkId) {
            int value = (int) downloadInfo.transferredBytes;
            mProgressDialog.setProgress(value);
        }
    }

    @Override
    protected void onDownloadFailure(long downloadId, int resultCode, int retCode, String retMessage, DownloadInfo downloadInfo) {
        super.onDownloadFailure(downloadId, resultCode, retCode, retMessage, downloadInfo);
        if (downloadInfo.downloadId == mDownloadApkId) {
            mProgressDialog.dismiss();
            // A forced update that fails to download closes all activities; otherwise a toast is
            // shown and the splash stays usable.
            if (mIsForced) {
                showToast("下载失败，程序即将退出");
                ActivityUtil.finishAll();
            } else {
                showToast("下载失败，请稍后再试");
            }

        }
    }
}
