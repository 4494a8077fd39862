/*
 * Main tabbed screen that switches among four fragments, drives a pop-up post menu, and handles
 * startup network work and app upgrades. initView opens the database and checks the status tab,
 * whose injected listener shows the first fragment through setSelect. initData always sends a
 * version check. Only when a token and a stored user both exist does it also start location, the
 * push retry loop, time sync, the inviter fetch and the contact upload. Responses come back to
 * onRequestSuccess and onRequestFailure and are matched against the stored request ids. An
 * accepted update starts an APK download whose callbacks drive mProgressDialog and are matched
 * through mDownloadApkId.
 */
package me.obnolio.uuchat.ui;

import android.app.AlertDialog;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;

import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.baidu.android.pushservice.PushManager;

import java.util.ArrayList;
import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.UUChat;
import me.obnolio.uuchat.download.DownloadHelper;
import me.obnolio.uuchat.download.DownloadInfo;
import me.obnolio.uuchat.location.LocationHelper;
import me.obnolio.uuchat.location.MyLocationListener;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.model.Version;
import me.obnolio.uuchat.provider.DatabaseFactory;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.ui.fragment.ContactFragment;
import me.obnolio.uuchat.ui.fragment.FoundFragment;
import me.obnolio.uuchat.ui.fragment.MeFragment;
import me.obnolio.uuchat.ui.fragment.SessionFragment;
import me.obnolio.uuchat.ui.widget.PopupLayout;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.ActionBarUtil;
import me.obnolio.uuchat.util.ActivityUtil;
import me.obnolio.uuchat.util.AppUtil;
import me.obnolio.uuchat.util.FileUtil;
import me.obnolio.uuchat.util.NotificationUtil;
import me.obnolio.uuchat.util.PushUtil;

public class MainActivity3 extends BaseActivity {

	@InjectView(R.id.pop_menu)
	PopupLayout mPopMenu;
	@InjectView(R.id.status_tab)
	RadioButton mStatusListTab;
	private ContactFragment mContactFragment;
	private FoundFragment mFoundFragment;
	private SessionFragment mSessionFragment;
	private MeFragment mMeFragment;

	private static final int MENU_STATUS_ID = 1;

	/**
	 * True while the pop menu is meant to be open; the options item and the back key both read it
	 * to choose between showing and hiding.
	 */
	private boolean isShowing = false;

	private long mCheckTimeRequestId;
	private long mCheckVersionRequestId;
	private long mGetInviterRequestId;
	private long mUploadContactsRequestId;
	private long mDownloadApkId;
	private User mAccount;
	private String mToken;
	private ProgressDialog mProgressDialog;

	// Retries starting the push service every second until it reports started
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message re-enters startPushWork, which posts the next one while
			// UUChat.sPushFlag is false, so the loop continues until something else sets that
			// flag.
			startPushWork();
		}

	};
	private boolean mIsForced = false;

	@Override
	protected int getContentView() {
		return R.layout.activity_main;
	}

	@Override
	protected void initView() {
		// The database is opened before setChecked below creates the first fragment.
		DatabaseFactory.getInstance().open();
		ActionBarUtil.setActionBarHomeUpDrawable(this, R.drawable.ic_ab_back_holo_light_am);
		// CompoundButton only calls its listener when the state changes, so this selects the
		// status tab's fragment only if the button starts unchecked.
		mStatusListTab.setChecked(true);
	}

	private void startPushWork() {
		if (!UUChat.sPushFlag) {
			PushManager.startWork(getApplicationContext(), 0, PushUtil.getApiKey(this));
			mHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending message, which ends the push retry loop so it cannot
		// keep running after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void initData() {
		mToken = AccountUtil.getToken(this);
		mAccount = User.getUser(AccountUtil.getUid(this));
		// The version check is sent before the login checks, so a logged-out user still gets
		// upgrade prompts.
		checkVersion();
		if (mToken == null) {// 没有登录
			return;
		}
		if (mAccount == null) {// 没有登录
			return;
		}
		LocationHelper.getInstance(this).setLocationListener(new MyLocationListener(this));
		LocationHelper.getInstance(this).startLocation();
		// Clearing the flag first makes the retry loop start even if an earlier run left it true.
		UUChat.sPushFlag = false;
		startPushWork();
		// One map is reused and filled step by step: syncTime receives it empty, getInviterList
		// receives it after token and userId are added, and uploadContacts receives it after
		// username is added too.
		HashMap<String, Object> params = new HashMap<String, Object>();
		mCheckTimeRequestId = ServiceHelper.getInstance(this).syncTime(params);
		params.put("token", mToken);
		params.put("userId", "" + mAccount.userId);
		mGetInviterRequestId = ServiceHelper.getInstance(this).getInviterList(params);
		params.put("username", mAccount.username);
		mUploadContactsRequestId = ServiceHelper.getInstance(this).uploadContacts(params);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void checkVersion() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("deviceType", "3");
		int versionCode = AppUtil.getVersionCode(this);
		params.put("versionCode", "" + versionCode);
		mCheckVersionRequestId = ServiceHelper.getInstance(this).checkVersion(params);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Any other item id, and this one after toggling, still reaches
		// super.onOptionsItemSelected.
		case MENU_STATUS_ID:
			if (isShowing) {
				hidePopMenu();
			} else {
				showPopMenu();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void hidePopMenu() {
		// The flag drops at once, but the view stays visible until the hide animation ends.
		isShowing = false;
		Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.pop_menu_hide);
		hideAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPopMenu.setVisibility(View.GONE);
			}
		});
		mPopMenu.startAnimation(hideAnim);
	}

	private void showPopMenu() {
		isShowing = true;
		// The view is made visible before the animation starts so that the animation is drawn.
		mPopMenu.setVisibility(View.VISIBLE);
		Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.pop_menu_show);
		mPopMenu.startAnimation(showAnim);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocationHelper.getInstance(this).stopLocation();
	}

	@OnCheckedChanged({ R.id.status_tab, R.id.session_tab, R.id.contact_tab, R.id.me_tab })
	public void onCheckedChanged(RadioButton button, boolean checked) {
		// Calls with checked false are ignored, so only the newly selected tab switches fragments.
		if (checked) {
			switch (button.getId()) {
			case R.id.status_tab:
				NotificationUtil.clear(this, 2);
				setSelect(0);
				break;
			case R.id.session_tab:
				NotificationUtil.clear(this, 0);
				setSelect(1);
				break;
			case R.id.contact_tab:
				NotificationUtil.clear(this, 1);
				setSelect(2);
				break;
			case R.id.me_tab:
				setSelect(3);
				break;
			}
		}
	}

	/**
	 * Fragments are created and added on first selection only; after that they are just hidden and
	 * shown, so each keeps its state. For example, picking contact after status hides
	 * FoundFragment, then adds a new ContactFragment, all in one transaction.
	 */
	private void setSelect(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Every existing fragment is hidden first, so only the chosen one is visible after the
		// commit.
		hideFragment(transaction);
		switch (index) {
		case 0:
			if (mFoundFragment == null) {
				mFoundFragment = new FoundFragment();
				transaction.add(R.id.container, mFoundFragment);
			} else {
				transaction.show(mFoundFragment);
			}
			getActionBar().setNavigationMode(2);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_light_bg));
			break;
		case 1:
			if (mSessionFragment == null) {
				mSessionFragment = new SessionFragment();
				transaction.add(R.id.container, mSessionFragment);
			} else {
				transaction.show(mSessionFragment);
			}
			getActionBar().setNavigationMode(8);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_light_bg));
			break;
		case 2:
			if (mContactFragment == null) {
				mContactFragment = new ContactFragment();
				transaction.add(R.id.container, mContactFragment);
			} else {
				transaction.show(mContactFragment);
			}
			getActionBar().setNavigationMode(8);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_light_bg));
			break;
		case 3:
			if (mMeFragment == null) {
				mMeFragment = new MeFragment();
				transaction.add(R.id.container, mMeFragment);
			} else {
				transaction.show(mMeFragment);
			}
			getActionBar().setNavigationMode(8);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25b12")));
			break;
		}
		transaction.commit();
	}

	private void hideFragment(FragmentTransaction transaction) {
		if (mFoundFragment != null) {
			transaction.hide(mFoundFragment);
		}
		if (mSessionFragment != null) {
			transaction.hide(mSessionFragment);
		}
		if (mContactFragment != null) {
			transaction.hide(mContactFragment);
		}
		if (mMeFragment != null) {
			transaction.hide(mMeFragment);
		}
	}

	@OnClick({ R.id.menu_express, R.id.menu_gossip, R.id.menu_certificate, R.id.menu_coquetry })
	public void onMenuItemClick(View v) {
		// The menu closes for every item, including a coquetry tap that is refused below.
		hidePopMenu();
		switch (v.getId()) {
		case R.id.menu_express:
			// Items map to the editor's type extra as follows: express is "1", certificate is "2",
			// coquetry is "3" and gossip is "4".
			onEvent("uu_discovery_issue1");
			launchStatusEditorActivity("1");
			break;
		case R.id.menu_gossip:
			onEvent("uu_discovery_issue2");
			launchStatusEditorActivity("4");
			break;
		case R.id.menu_certificate:
			onEvent("uu_discovery_issue3");
			launchStatusEditorActivity("2");
			break;
		case R.id.menu_coquetry:
			onEvent("uu_discovery_issue4");
			// Only a stored account with sex 2 may open this editor; a null account or any other
			// value gets a toast and returns.
			if (mAccount == null || mAccount.sex != 2) {
				showToast("女生特权，男生止步哦!");
				return;
			}
			launchStatusEditorActivity("3");
			break;
		}
	}

	private void launchStatusEditorActivity(String type) {
		Intent intent = new Intent(this, NewStatusActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open pop menu. Otherwise moveTaskToBack(true) sends the whole task
		// to the background instead of finishing this activity.
		if (isShowing) {
			hidePopMenu();
		} else {
			moveTaskToBack(true);
		}
	}

	@Override
	protected void onRequestSuccess(long requestId, int resultCode, Object response) {
		super.onRequestSuccess(requestId, resultCode, response);
		if (requestId == mCheckTimeRequestId) {
			// SyncTimeProcessor has stored the time difference itself.
		} else if (requestId == mGetInviterRequestId) {
			// The instanceof check guards the list cast, and only a non-empty list opens
			// InviterActivity.
			if (response instanceof ArrayList) {
				ArrayList<User> friends = (ArrayList<User>) response;
				if (friends != null && friends.size() > 0) {
					launchInviterActivity(friends);
				}
			}
		} else if (requestId == mCheckVersionRequestId) {
			final Version updateInfo = (Version) response;
			if (updateInfo != null) {
				// mIsForced must be set before buildUpdateDialog, which reads it to decide whether
				// to offer the "later" button.
				mIsForced = updateInfo.getIsForced() == Version.FORCE_UPGRADE_YES;
				AlertDialog dialog = buildUpdateDialog(updateInfo);
				dialog.show();
			}
		} else if (requestId == mUploadContactsRequestId) {
			// The friend list is fetched only after the contact upload succeeds. Its request id is
			// not kept, so that response lands in the final else branch.
			getFriendList();
		} else {
			// Any response that matches none of the stored ids is passed on through
			// notifyRequestSuccess.
			notifyRequestSuccess(requestId, resultCode, response);
		}
	}

	private void getFriendList() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		// mAccount is non-null here, because initData only sends the contact upload that leads to
		// this call when an account was found.
		params.put("userId", "" + mAccount.userId);
		ServiceHelper.getInstance(this).getFriendList(params);
	}

	private AlertDialog buildUpdateDialog(final Version updateInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("发现新版本(" + updateInfo.getVersionName() + ")");
		builder.setMessage(updateInfo.getDescription());
		// With no cancel and no negative button, a forced upgrade leaves only the upgrade button
		// as a way out.
		builder.setCancelable(false);
		builder.setPositiveButton("现在升级", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mProgressDialog = buildDownloadDialog();
				// The maximum is the file size in bytes, which matches the transferredBytes value
				// that onDownloading passes to setProgress.
				int max = (int) updateInfo.getFileSize();
				mProgressDialog.setMax(max);
				mProgressDialog.show();
				// The progress dialog is assigned and shown before the download starts, so the
				// download callbacks can find mProgressDialog.
				download(updateInfo.getDownloadUrl());
			}
		});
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

	private ProgressDialog buildDownloadDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle("下载进度");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		return dialog;
	}

	private void download(String url) {
		// The returned id is kept so the download callbacks can ignore every download except this
		// APK.
		mDownloadApkId = DownloadHelper.getInstance(this).download(url, FileUtil.getDownloadApkPath());
	}

	@Override
	protected void onRequestFailure(long requestId, int resultCode, int retCode, String retMessage) {
		super.onRequestFailure(requestId, resultCode, retCode, retMessage);
		// Time-sync failures stop here; all other failures are passed on.
		if (requestId != mCheckTimeRequestId) {
			notifyRequestFailure(requestId, resultCode, retCode, retMessage);
		}
	}

	public void launchInviterActivity(ArrayList<User> friends) {
		Intent intent = new Intent(this, InviterActivity.class);
		Bundle bundle = new Bundle();
		// The friend list travels to InviterActivity as a serializable extra under the key
		// "friends".
		bundle.putSerializable("friends", friends);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onDownloadSuccess(long downloadId, int resultCode, DownloadInfo downloadInfo) {
		super.onDownloadSuccess(downloadId, resultCode, downloadInfo);
		// Only the APK download closes the progress dialog and starts installing the file saved at
		// downloadInfo.filePath.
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
			// After a failed forced upgrade, a toast is shown and every activity is closed through
			// ActivityUtil.finishAll. An optional upgrade only shows a toast asking the user to
			// retry later.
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
		return null;
	}
}
