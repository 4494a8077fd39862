/*
 * Common base for the app's screens. onCreate records the activity in ActivityUtil, inflates the
 * subclass layout, binds views with ButterKnife, then calls initView and initData, so subclasses
 * can use bound views in both. While resumed it reports page and session timing to MobclickAgent
 * and listens for DOWNLOAD_RESULT broadcasts, routing them to overridable download hooks; onPause
 * undoes both. It also provides a shared loading dialog, a toast helper, navigation helpers and
 * default EventBus handlers, which subclasses extend by calling super.
 */
package me.obnolio.uuchat.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import me.obnolio.uuchat.download.DownloadContract;
import me.obnolio.uuchat.download.DownloadInfo;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.widget.LoadingDialog;
import me.obnolio.uuchat.util.ActivityUtil;
import me.obnolio.uuchat.util.LogUtil;
import me.obnolio.uuchat.util.ToastUtil;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Created on the first showDialog call and reused afterwards.
     */
    private LoadingDialog mDialog;
    /**
     * Built once in the constructor, then registered and unregistered with each resume and pause
     * pair.
     */
    private BroadcastReceiver mDownloadReceiver;

    public BaseActivity() {
        mDownloadReceiver = new DownloadReceiver();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy.
        ActivityUtil.addActivity(this);
        setContentView(getContentView());
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout. It must also come before initView, which uses them.
        ButterKnife.inject(this);

        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An empty or null name skips page tracking, but session tracking through
        // MobclickAgent.onResume still runs.
        String className = getSubClassName();
        if (!TextUtils.isEmpty(className)) {
            MobclickAgent.onPageStart(className);
        }
        MobclickAgent.onResume(this);

        if (mDownloadReceiver != null) {
            // Because the receiver is registered on each resume and unregistered in onPause,
            // broadcasts are handled only while the screen is in front.
            registerReceiver(mDownloadReceiver, new IntentFilter("DOWNLOAD_RESULT"));
        }
        if (hasRequestHooks()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        String className = getSubClassName();
        if (!TextUtils.isEmpty(className)) {
            MobclickAgent.onPageEnd(className);
        }
        MobclickAgent.onPause(this);

        if (mDownloadReceiver != null) {
            unregisterReceiver(mDownloadReceiver);
        }
        if (hasRequestHooks()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtil.removeActivity(this);
    }

    /**
     * The three hooks only log their values joined by dashes, for example [12-code-info].
     * Subclasses override the ones they need.
     */
    protected void onDownloadSuccess(long requestId, int resultCode, DownloadInfo downloadInfo) {
        LogUtil.i("DownloadResponse", "[" + requestId + "-" + resultCode + "-" + downloadInfo.toString() + "]");
    }

    protected void onDownloading(long requestId, int resultCode, DownloadInfo downloadInfo) {
        LogUtil.i("DownloadResponse", "[" + requestId + "-" + resultCode + "-" + downloadInfo.toString() + "]");
    }

    protected void onDownloadFailure(long requestId, int resultCode, int retCode, String retMessage,
                                     DownloadInfo downloadInfo) {
        LogUtil.i("DownloadResponse", "[" + requestId + "-" + resultCode + "-" + retCode + "-" + retMessage + "-" + downloadInfo.toString() + "]");
    }

    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0. A result code that matches none of the enum values is
            // ignored.
            long requestId = intent.getLongExtra("EXTRA_DOWNLOAD_ID", 0);
            int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 0);
            DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra("EXTRA_DOWNLOAD_INFO");

            // A cancelled result is matched and produces no action.
            if (resultCode == DownloadContract.ResultCode.LOADING.mValue) {
                onDownloading(requestId, resultCode, downloadInfo);
            } else if (resultCode == DownloadContract.ResultCode.SUCCESS.mValue) {
                onDownloadSuccess(requestId, resultCode, downloadInfo);
            } else if (resultCode == DownloadContract.ResultCode.CANCEL.mValue) {
            } else if (resultCode == DownloadContract.ResultCode.ERROR.mValue) {
                // The toast shows the failure text followed by the numeric result code in
                // parentheses. The hook receives 0 as retCode because the broadcast carries no
                // such value.
                showToast(String.format("%1$s(%2$d)", "下载失败", resultCode));
                onDownloadFailure(requestId, resultCode, 0, "下载失败", downloadInfo);
            }
        }
    }

    public void showToast(String message) {
        ToastUtil.show(this, message);
    }

    /**
     * The dialog is created once and made cancelable, so Back closes it; each later call shows the
     * same instance again.
     */
    public void showDialog(String message) {
        if (mDialog == null) {
            mDialog = new LoadingDialog(this);
            mDialog.setCancelable(true);
        }
        mDialog.show();
    }

    public void dismissDialog() {
        // The guard makes a dismiss before any show, or a repeated dismiss, do nothing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void launchSplashActivity(String from) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("from", from);
        // CLEAR_TOP removes the activities above an existing SplashActivity in the task instead of
        // stacking a new copy. The "from" extra tells the splash screen where the user came from.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void launchLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    public void launchJoinActivity() {
        Intent intent = new Intent(this, JoinPhoneActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike the other launchers, this one does not finish, so Back from the web page returns
     * here.
     */
    public void launchWebActivity(String url, String title) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    public void launchMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * These four methods are the subclass contract used by onCreate and the pause and resume
     * hooks: layout id, view setup, data loading and the page name for analytics.
     */
    protected abstract int getContentView();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract String getSubClassName();

    /**
     * EventBus matches subscriber methods by the onEvent name, so a String posted to the bus while
     * a subclass is registered also arrives here and is sent as an analytics event.
     */
    public void onEvent(String onEventId) {
        MobclickAgent.onEvent(this, onEventId);
    }

    /**
     * These handlers receive every event of their type, not only the subclass's own requests;
     * subclasses call super first and then filter by request id.
     */
    public void onEventMainThread(SuccessEvent event) {
        LogUtil.i("EVENT", event.toString());
        onRequestSuccess(event.getRequestId(), 0, event.getObj());
    }

    public void onEventMainThread(ErrorEvent event) {
        LogUtil.e("EVENT", event.toString());

        // The auth-error code gets a fixed re-login toast; any other error shows the message
        // carried by the event.
        int error = me.obnolio.uuchat.api.resource.Error.AUTH_ERROR.code();
        if (event.getCode() == error) {
            showToast("登录已过期，请重新登录");
        } else {
            showToast(event.getMsg());
        }
        onRequestFailure(event.getRequestId(), 0, event.getCode(), event.getMsg());
    }

    /**
     * Hooks of the screens written in the older request style, fed by the two handlers above with
     * the event's request id and payload (what the processor handed over) or error code and
     * message; resultCode is always 0, as the events carry none. Such a screen overrides
     * onRequestSuccess and does not register itself, so onResume registers it and onPause
     * unregisters it.
     */
    protected void onRequestSuccess(long requestId, int resultCode, Object response) {
    }

    protected void onRequestFailure(long requestId, int resultCode, int retCode, String retMessage) {
    }

    private boolean hasRequestHooks() {
        try {
            getClass().getDeclaredMethod("onRequestSuccess", long.class, int.class, Object.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * MainActivity2..4 pass on the results they did not ask for. Their tabs that send requests
     * (sessions, contacts, me) take results from the bus themselves, as do fragments with request
     * hooks (see BaseFragment), so nothing is left to pass on.
     */
    protected void notifyRequestSuccess(long requestId, int resultCode, Object response) {
    }

    protected void notifyRequestFailure(long requestId, int resultCode, int retCode, String retMessage) {
    }
}
