/*
 * Receives command intents, runs a DOWN as a DownloadRequest added to RequestManager's queue under
 * its URL, and on CANCEL cancels pending requests for that URL. Each intent gets its own
 * DownloadInfo, shared by the three listeners built for it, so progress fills in the same object
 * later sent with success or error. Every outcome goes back through the intent's ResultReceiver as
 * a ResultCode value with that info in the bundle.
 */
package me.obnolio.uuchat.download;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import me.obnolio.uuchat.download.manager.DownLoadManager;
import me.obnolio.uuchat.rest.DownloadRequest;
import me.obnolio.uuchat.rest.OnProgressListener;
import me.obnolio.uuchat.rest.RequestManager;

public class DownloadService extends Service {

	private static DownloadService sInstance;
	public DownLoadManager dlm;

	public static DownloadService getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		sInstance = this;
		DownloadHelper.mDownloadService = this;
		dlm = DownLoadManager.getInstance(getApplicationContext());
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent does nothing and sends no result.
		if (intent != null) {
			// Missing extras fall back to -1 for the command and 0 for the id; -1 matches neither
			// DOWN (100) nor CANCEL (-100), so such an intent takes the error branch.
			int command = intent.getIntExtra(DownloadContract.EXTRA_COMMAND, -1);
			long downloadId = intent.getLongExtra(DownloadContract.EXTRA_DOWNLOAD_ID, 0);
			String downloadUrl = intent.getStringExtra(DownloadContract.EXTRA_DOWNLOAD_URL);
			String filePath = intent.getStringExtra(DownloadContract.EXTRA_FILE_PATH);

			DownloadInfo downloadInfo = new DownloadInfo();
			downloadInfo.downloadId = downloadId;
			downloadInfo.downloadUrl = downloadUrl;
			downloadInfo.filePath = filePath;

			final ResultReceiver finalCallback = intent
					.getParcelableExtra(DownloadContract.EXTRA_SERVICE_CALLBACK);

			if (command == DownloadContract.CommandCode.DOWN.mValue) {
				DownloadRequest request = new DownloadRequest(downloadUrl,
						filePath,
						createResponseListener(downloadInfo, finalCallback),
						createErrorListener(downloadInfo, finalCallback));
				request.setOnProgressListener(createProgressListener(
						downloadInfo, finalCallback));
				// The URL given here is the same string later passed to cancelPendingRequests, so
				// a CANCEL for that URL reaches this request.
				executeRequest(request, downloadUrl);
			} else if (command == DownloadContract.CommandCode.CANCEL.mValue) {
				// Reports CANCEL as soon as the cancel is issued, without waiting for the request
				// to stop; the helper's receiver then removes the URL from its pending map.
				cancel(downloadUrl);
				Bundle data = new Bundle();
				data.putSerializable(DownloadContract.EXTRA_DOWNLOAD_INFO, downloadInfo);
				finalCallback.send(DownloadContract.ResultCode.CANCEL.mValue, data);
			} else {
				// Any other command value reports ERROR, and the send is skipped when the intent
				// carried no receiver.
				Bundle data = new Bundle();
				data.putSerializable(DownloadContract.EXTRA_DOWNLOAD_INFO, downloadInfo);
				if (finalCallback != null) {
					finalCallback.send(DownloadContract.ResultCode.ERROR.mValue, data);
				}
			}
		}
	}

	private Response.Listener<String> createResponseListener(
			final DownloadInfo downloadInfo, final ResultReceiver callback) {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Bundle data = new Bundle();
				data.putSerializable(DownloadContract.EXTRA_DOWNLOAD_INFO, downloadInfo);

				// 空响应或"0"视为下载失败
				if (TextUtils.isEmpty(response) || "0".equals(response)) {
					callback.send(DownloadContract.ResultCode.ERROR.mValue, data);
				} else {
					callback.send(DownloadContract.ResultCode.SUCCESS.mValue, data);
				}
			}
		};
	}

	private Response.ErrorListener createErrorListener(final DownloadInfo downloadInfo,
			final ResultReceiver callback) {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Logs the Volley failure, then reports ERROR with whatever byte counts the shared
				// DownloadInfo had reached.
				error.printStackTrace();

				Bundle data = new Bundle();
				data.putSerializable(DownloadContract.EXTRA_DOWNLOAD_INFO, downloadInfo);
				callback.send(DownloadContract.ResultCode.ERROR.mValue, data);
			}
		};
	}

	private OnProgressListener createProgressListener(
			final DownloadInfo downloadInfo, final ResultReceiver callback) {
		return new OnProgressListener() {

			@Override
			public void onProgress(long transferredBytes, long totalSize) {
				// Updates the DownloadInfo shared with the response and error listeners, so their
				// final bundles carry the last reported byte counts.
				downloadInfo.transferredBytes = transferredBytes;
				downloadInfo.totalSize = totalSize;

				Bundle data = new Bundle();
				data.putSerializable(DownloadContract.EXTRA_DOWNLOAD_INFO, downloadInfo);
				callback.send(DownloadContract.ResultCode.LOADING.mValue, data);
			}
		};
	}

	/**
	 * 根据url指定的请求地址添加请求
	 */
	private <T> void executeRequest(Request<T> request, String url) {
		RequestManager.getInstance(this).addToRequestQueue(request, url);
	}

	/**
	 * 清除所有该请求的请求
	 */
	private void cancel(String url) {
		RequestManager.getInstance(this).cancelPendingRequests(url);
	}
}
