/*
 * Settings screen that shows the app version and the chosen matching sex, and routes each button
 * to another activity, a confirmation dialog or a background request. The version check and logout
 * send ServiceHelper requests and keep their ids; the EventBus success and error handlers match
 * incoming event ids against them, and they receive events only between onResume and onPause. When
 * an update is offered, accepting it starts a DownloadHelper download whose id filters the
 * download callbacks that drive a progress dialog and then install the APK. mIsForced, taken from
 * the server response, removes the option to postpone the update and turns a failed download into
 * closing every activity. Clearing the cache deletes Glide's photo cache files and every row of a
 * fixed list of model tables on a background task.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.activeandroid.query.Delete;
import com.baidu.android.pushservice.PushManager;
import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.download.DownloadHelper;
import me.obnolio.uuchat.download.DownloadInfo;
import me.obnolio.uuchat.model.Comment;
import me.obnolio.uuchat.model.FriendNotice;
import me.obnolio.uuchat.model.GroupParty;
import me.obnolio.uuchat.model.Label;
import me.obnolio.uuchat.model.Like;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.StatusNotification;
import me.obnolio.uuchat.model.StickerComment;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.model.Version;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.ActivityUtil;
import me.obnolio.uuchat.util.AppUtil;
import me.obnolio.uuchat.util.FileUtil;
import me.obnolio.uuchat.util.TaskUtil;
import me.obnolio.uuchat.util.UserSettingUtil;

public class SettingActivity extends BaseActivity {
    @InjectView(R.id.version_txt)
    TextView mVersionTxt;
    @InjectView(R.id.matchsex_txt)
    TextView matchsexTxt;

    /**
     * Id of the latest version-check request, compared with event ids to tell its response from
     * the logout response; holds 0 until a check is sent.
     */
    private long mCheckVersionRequestId;
    /**
     * Written from the server response before buildUpdateDialog runs, and read again later by
     * onDownloadFailure.
     */
    private boolean mIsForced = false;
    /**
     * Id of the push-unbind request sent by logout; both event handlers finish the logout when
     * they see it.
     */
    private long mUnbindPushInfoRequestId;
    /**
     * Id returned by DownloadHelper; the download callbacks ignore any download whose id differs.
     */
    private long mDownloadApkId;
    /**
     * Created only when the user accepts an update, just before the download starts, and used by
     * the download callbacks.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected int getContentView() {

        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        // Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("设置");
    }

    @Override
    protected void initData() {
        String versionName = AppUtil.getVersionName(this);
        // The version name is shown after a fixed prefix, for example "版本号：1.2.0".
        mVersionTxt.setText(String.format("版本号：%1$s", versionName));
    }

    private void refreshUI() {
        // Stored value 1 shows "男", 2 shows "女" and 3 shows both; any other value leaves the
        // label's current text unchanged. Runs on each resume so a change made in MatchSexActivity
        // appears on return.
        int sex = UserSettingUtil.getMatchingSex(this);
        if (sex == 3) {
            matchsexTxt.setText("男和女");
        } else if (sex == 1) {
            matchsexTxt.setText("男");
        } else if (sex == 2) {
            matchsexTxt.setText("女");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this screen and returns to whatever is beneath it.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    //修改密码
    @OnClick(R.id.reset_password_btn)
    public void resetPassword() {
        launchPasswordResettingActivity();
    }

    private void launchPasswordResettingActivity() {
        Intent intent = new Intent(this, PasswordModifyingActivity.class);
        startActivity(intent);
    }

    //清除缓存
    @OnClick(R.id.clear_data_btn)
    public void showClearDataDialog() {
        // Confirming records an analytics event and then clears; the negative listener is null, so
        // cancelling only dismisses the dialog.
        buildDialog("提示", "清除缓存后，将会删除所有的聊天和聊天记录", "确定清除", "还是算了吧", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingActivity.this.onEvent("uu_mine_setup_cache");
                clearData();
            }
        }, null).show();
    }

    private void clearData() {
        // The progress dialog opens on the UI thread before the background work, and the dismissal
        // and success toast follow in onPostExecute once both deletions have returned.
        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showDialog("正在清除缓存...");
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Both the image files and the database rows are removed on the worker thread so
                // disk and database work stays off the main thread.
                clearImageCache();
                deleteData();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                dismissDialog();
                showToast("缓存清除成功");
            }
        });
    }

    //意见反馈
    @OnClick(R.id.feedback_btn)
    public void feedback() {
        onEvent("uu_mine_setup_feedback");
        launchFeedbackActivity();
    }

    @OnClick(R.id.about_btn)
    public void about() {
        Intent intent = new Intent(this,AboutActivity.class);
        startActivity(intent);
    }

    private void launchFeedbackActivity() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    //帮助
    @OnClick(R.id.help_btn)
    public void rule() {
        // Opens the user agreement page in the in-app web screen, titled "用户协议".
        launchWebActivity("http://app-host.example/static/protocol.html", "用户协议");
    }

    @OnClick(R.id.matchsex_bar)
    public void matchSex() {
        Intent intent = new Intent(this,MatchSexActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.version_btn)
    public void checkVersion() {
        // The dialog stays up until a success or error event carrying this request's id dismisses
        // it.
        showDialog("正在检测新版本...");
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceType", "3");
        // The installed version code is sent with the request; the success handler treats a null
        // result object as "already up to date".
        params.put("versionCode", AppUtil.getVersionCode(this));
        mCheckVersionRequestId = ServiceHelper.getInstance(this).checkVersion(params);
    }

    @OnClick(R.id.logout_btn)
    public void showLogoutDialog() {
        buildDialog("退出", "退出后就不能收到小伙伴的消息了，确定要退出吗？", "残忍退出", "再玩一会", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingActivity.this.onEvent("uu_signout");
                logout();
            }
        }, null).show();
    }

    private void logout() {
        // Logout first asks the server to unbind push; local account data is cleared only in the
        // event handlers, after the response or the error arrives.
        showDialog("正在退出...");
        String token = AccountUtil.getToken(this);
        User account = User.getUser(AccountUtil.getUid(this));
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        // The user id comes from the User record looked up by the stored uid, sent together with
        // the stored token.
        params.put("userId", account.getUid());
        mUnbindPushInfoRequestId = ServiceHelper.getInstance(this).unbindPushInfo(params);
    }

    /**
     * Each button's wrapper dismisses the dialog before calling the caller's listener, and a null
     * listener means the button only dismisses.
     */
    private AlertDialog buildDialog(String title, String message,
                                    String positiveText, String negativeText,
                                    final DialogInterface.OnClickListener positiveListener,
                                    final DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (null != positiveListener) {
                    positiveListener.onClick(dialog, which);
                }
            }
        });
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (null != negativeListener) {
                    negativeListener.onClick(dialog, which);
                }
            }
        });
        return builder.create();
    }

    private void clearImageCache() {
        // Deletes only the direct entries of Glide's photo cache directory; if the path is not a
        // directory nothing is removed.
        File cacheDir = Glide.getPhotoCacheDir(this);
        if (cacheDir.isDirectory()) {
            for (File child : cacheDir.listFiles()) {
                child.delete();
            }
        }
    }

    private void deleteData() {
        // Each statement removes every row of one model table; User and Version are not among the
        // cleared tables.
        new Delete().from(FriendNotice.class).execute();
        new Delete().from(Label.class).execute();
        new Delete().from(Like.class).execute();
        new Delete().from(Member.class).execute();
        new Delete().from(Message.class).execute();
        new Delete().from(Session.class).execute();
        new Delete().from(me.obnolio.uuchat.model.Status.class).execute();
        new Delete().from(StatusNotification.class).execute();
        new Delete().from(StickerComment.class).execute();
        new Delete().from(GroupParty.class).execute();
        new Delete().from(Comment.class).execute();
        new Delete().from(Space.class).execute();

    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();
        // Registering on resume and unregistering on pause means request events reach this
        // activity only while it is in the foreground.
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
        // Logout success clears account data, finishes every open activity, stops push work and
        // then opens the login screen, in that order.
        if (event.getRequestId() == mUnbindPushInfoRequestId) {
            dismissDialog();
            AccountUtil.clearAll(this);
            ActivityUtil.finishAll();

            PushManager.stopWork(getApplicationContext());

            launchLoginActivity();
        } else if (event.getRequestId() == mCheckVersionRequestId) {
            dismissDialog();
            Version updateInfo = (Version) event.getObj();
            // A null payload means the server offered no newer version.
            if (null == updateInfo) {
                showToast("这个版本已经是最新的咯");
            } else {
                // Only the value 1 marks the update as forced; any other value leaves the postpone
                // button in place.
                mIsForced = 1 == updateInfo.getIsForced();
                buildUpdateDialog(updateInfo).show();
            }
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        // Logout still completes locally when the unbind request fails, so the user is signed out
        // either way.
        if (event.getRequestId() == mUnbindPushInfoRequestId) {
            dismissDialog();
            AccountUtil.clearAll(this);
            ActivityUtil.finishAll();
            launchLoginActivity();
        } else if (event.getRequestId() == mCheckVersionRequestId) {
            // A failed version check only closes the progress dialog, with no message.
            dismissDialog();
        }
    }

    private AlertDialog buildUpdateDialog(final Version updateInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本(" + updateInfo.getVersionCode() + ")");
        builder.setMessage(updateInfo.getDescription());
        // Not cancelable, so Back or an outside tap cannot close the dialog; a forced update
        // therefore leaves only the upgrade button.
        builder.setCancelable(false);
        builder.setPositiveButton("现在升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mProgressDialog = buildDownloadDialog();
                // The file size and later the transferred bytes are both cast to int, so the bar's
                // max and progress use the same byte unit; for a 5,000,000-byte file, 2,500,000
                // bytes received shows half.
                int max = (int) updateInfo.getFileSize();
                mProgressDialog.setMax(max);
                mProgressDialog.show();
                download(updateInfo.getDownloadUrl());
            }
        });
        // mIsForced is read when the dialog is built, which is why the success handler sets it
        // before calling this method.
        if (!mIsForced) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        return builder.create();
    }

    private void download(String url) {
        // The APK is written to the path from FileUtil.getDownloadApkPath, and the returned id is
        // kept for the callbacks.
        mDownloadApkId = DownloadHelper.getInstance(this).download(url, FileUtil.getDownloadApkPath());
    }

    private ProgressDialog buildDownloadDialog() {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle("下载进度");
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the progress dialog stays up until the download succeeds or fails.
        pd.setCancelable(false);
        return pd;
    }

    @Override
    protected void onDownloadSuccess(long requestId, int statusCode, DownloadInfo downloadInfo) {
        super.onDownloadSuccess(requestId, statusCode, downloadInfo);
        if (downloadInfo.downloadId == mDownloadApkId) {
            mProgressDialog.dismiss();
            // Installs from the file path reported in the download info, after closing the
            // progress dialog.
            AppUtil.install(this, downloadInfo.filePath);
        }
    }

    @Override
    protected void onDownloading(long requestId, int downloaded, DownloadInfo downloadInfo) {
        super.onDownloading(requestId, downloaded, downloadInfo);
        if (downloadInfo.downloadId == mDownloadApkId) {
            int value = (int) downloadInfo.transferredBytes;
            mProgressDialog.setProgress(value);
        }
    }

    @Override
    protected void onDownloadFailure(long requestId, int downloaded, int statusCode, String errorResult, DownloadInfo downloadInfo) {
        super.onDownloadFailure(requestId, downloaded, statusCode, errorResult, downloadInfo);
        if (downloadInfo.downloadId == mDownloadApkId) {
            mProgressDialog.dismiss();
            // For a forced update a failed download closes every activity, so the outdated version
            // cannot go on being used; otherwise the user can retry later.
            if (mIsForced) {
                showToast("下载失败，程序即将退出");
                ActivityUtil.finishAll();
            } else {
                showToast("下载失败，请稍后再试");
            }
        }
    }

    @Override
    protected String getSubClassName() {
        // Returns the runtime class's simple name, "SettingActivity" for this class.
        return this.getClass().getSimpleName();
    }
}
