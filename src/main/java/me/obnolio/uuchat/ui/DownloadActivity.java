/*
 * A screen with up, down and cancel buttons that opens a progress dialog and follows download
 * broadcasts. While resumed, DownloadReceiver listens for "DOWNLOAD_RESULT" intents and logs each
 * DownloadInfo. It either updates the dialog with a percentage or dismisses it on success, cancel
 * or error. Request callbacks from the base class log the outcome and close the dialog.
 */
package me.obnolio.uuchat.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;

import butterknife.InjectView;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.download.DownloadContract;
import me.obnolio.uuchat.download.DownloadInfo;
import me.obnolio.uuchat.util.LogUtil;

public class DownloadActivity extends BaseActivity implements View.OnClickListener {
	
	@InjectView(R.id.up_btn) Button mUpBtn;
	@InjectView(R.id.down_btn) Button mDownBtn;
	@InjectView(R.id.cancel_btn) Button mCancelBtn;

	/**
	 * Created with the activity, so the null checks in onResume and onPause always pass.
	 */
	private BroadcastReceiver mDownloadReceiver = new DownloadReceiver();

	@Override
	protected int getContentView() {
		return R.layout.activity_download;
	}

	@Override
	protected void initView() {
		mUpBtn.setOnClickListener(this);
		mDownBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mDownloadReceiver != null) {
			// Registered on resume and removed on pause, so broadcasts sent while the screen is
			// hidden are not received.
			registerReceiver(mDownloadReceiver, new IntentFilter("DOWNLOAD_RESULT"));
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mDownloadReceiver != null) {
			unregisterReceiver(mDownloadReceiver);
		}
	}
	
	@SuppressLint("SdCardPath")
	@Override
	public void onClick(View v) {
		// The up and down buttons open a dialog; the cancel button reaches the default branch and
		// does nothing here.
		switch (v.getId()) {
		case R.id.up_btn:
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("sex", "1");
			params.put("username", "a1b2c3d4e5f60718");
			params.put("phone", "10000000000");
			params.put("logo", new File("/mnt/sdcard/test.png"));
			params.put("age", "27");
			params.put("constellation", "射手座");
			params.put("hometown", "UU星球");
			params.put("nickname", "测试用户");
			params.put("state", "我是大神~");
			params.put("userId", "63");
			showDialog("正在上传...");
			break;
		case R.id.down_btn:
			showDialog("正在下载...");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestSuccess(long requestId, int resultCode, Object response) {
		// Logs the id, the result code and the response as JSON, then closes the open dialog.
		LogUtil.i("HttpResponse", "[" + requestId + "-" + resultCode + "-" + new Gson().toJson(response) + "]");
		dismissDialog();
	}

	@Override
	protected void onRequestFailure(long requestId, int resultCode, int retCode, String retMessage) {
		LogUtil.i("HttpResponse", "[" + requestId + "-" + resultCode + "-" + retCode + "-" + retMessage + "]");
		dismissDialog();
	}

	@Override
	protected String getSubClassName() {
		return getClass().getSimpleName();
	}

	@SuppressLint("DefaultLocale")
	private class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 is the value used when the intent carries no result code.
			int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", -1);
			DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("EXTRA_DOWNLOAD_INFO");
			
			if (resultCode == DownloadContract.ResultCode.LOADING.mValue) {
				LogUtil.i("DownloadResponse", String.format("id->%1$d, url->%2$s, filePath->%3$s, totalSize->%4$d, transferredBytes->%5$d", info.downloadId, info.downloadUrl, info.filePath, info.totalSize, info.transferredBytes));
				// Gives a percentage to two decimals; for example, 512 of 2048 bytes gives
				// "25.00". The float factor comes first, so the division is not integer division.
				String progress = String.format("%.2f", 100.0f * info.transferredBytes / info.totalSize);
				// Each progress broadcast calls showDialog again to refresh the text.
				showDialog("正在下载(" + progress + "%)");
			} else if (resultCode == DownloadContract.ResultCode.SUCCESS.mValue) {
				LogUtil.i("DownloadResponse", String.format("id->%1$d, url->%2$s, filePath->%3$s, totalSize->%4$d, transferredBytes->%5$d", info.downloadId, info.downloadUrl, info.filePath, info.totalSize, info.transferredBytes));
				dismissDialog();
			} else if (resultCode == DownloadContract.ResultCode.CANCEL.mValue) {
				LogUtil.i("DownloadResponse", String.format("id->%1$d, url->%2$s, filePath->%3$s, totalSize->%4$d, transferredBytes->%5$d", info.downloadId, info.downloadUrl, info.filePath, info.totalSize, info.transferredBytes));
				dismissDialog();
			} else if (resultCode == DownloadContract.ResultCode.ERROR.mValue) {
				LogUtil.i("DownloadResponse", String.format("id->%1$d, url->%2$s, filePath->%3$s, totalSize->%4$d, transferredBytes->%5$d", info.downloadId, info.downloadUrl, info.filePath, info.totalSize, info.transferredBytes));
				dismissDialog();
			}
		}
	}
}
