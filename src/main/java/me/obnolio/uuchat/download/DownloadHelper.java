/*
 * Turns a URL and file path into a command intent for DownloadService and tracks in-flight
 * requests in a URL-to-id map. download and cancel are synchronized on the instance and consult
 * that map; each intent carries a ResultReceiver the service calls back. The receiver drops the
 * URL from the map on any non-LOADING result and rebroadcasts every result as a DOWNLOAD_RESULT
 * intent with the result code added.
 */
package me.obnolio.uuchat.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DownloadHelper {

	private static DownloadHelper sInstance;
	private static final Object LOCK = new Object();

	private Context mContext;

	// 正在活动的请求列表
	private Map<String, Long> mPendingRequests = new HashMap<String, Long>();
	/**
	 * Set from DownloadService.getInstance(), which is null until the service's onCreate has run;
	 * that onCreate sets it too, so a helper built before the service sees it once it runs.
	 */
	public static DownloadService mDownloadService;

	/**
	 * Creates the single instance lazily under LOCK; later calls ignore their context argument and
	 * return the first instance.
	 */
	public static DownloadHelper getInstance(Context context) {
		synchronized (LOCK) {
			if (sInstance == null) {
				sInstance = new DownloadHelper(context);
			}
		}
		return sInstance;
	}

	private DownloadHelper(Context context) {
		// Keeps the application context so the singleton does not hold on to whatever activity or
		// service was passed in.
		mContext = context.getApplicationContext();
		mDownloadService = DownloadService.getInstance();
	}

	private long generateDownloadId() {
		// Takes the low 64 bits of a random UUID; the id can be any long, negative included, and
		// is not checked against ids already in use.
		return UUID.randomUUID().getLeastSignificantBits();
	}

	/**
	 * 判断是否存在该请求
	 */
	public synchronized boolean isDownloadPending(long downloadId) {
		return mPendingRequests.containsValue(downloadId);
	}

	public synchronized boolean isDownloadPending(String url) {
		return mPendingRequests.containsKey(url);
	}

	/**
	 * 请求服务器下载URL对应的文件，并返回本次请求的ID，可以根据ID取消该请求
	 * 
	 * @param url
	 *            请求创建一个新请求时的url
	 * @param filePath
	 *            保存的目标<strong>文件路径和名称</strong>
	 * @return 该请求的请求ID
	 */
	public synchronized long download(String url, String filePath) {
		long downloadId = 0;
		// A repeated URL reuses the existing id and starts no second intent, even when filePath
		// differs, so at most one download per URL is in flight.
		if (mPendingRequests.containsKey(url)) {
			downloadId = mPendingRequests.get(url);
		} else {
			downloadId = generateDownloadId();
			mPendingRequests.put(url, downloadId);
			ResultReceiver serviceCallback = createServiceCallback(url);
			Intent intent = buildIntent(DownloadContract.CommandCode.DOWN.mValue, downloadId,
					url, filePath, serviceCallback);
			mContext.startService(intent);
		}
		return downloadId;
	}

	private Intent buildIntent(int command, long downloadId, String url,
			String filePath, ResultReceiver serviceCallback) {
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.putExtra(DownloadContract.EXTRA_COMMAND, command);
		intent.putExtra(DownloadContract.EXTRA_DOWNLOAD_ID, downloadId);
		intent.putExtra(DownloadContract.EXTRA_DOWNLOAD_URL, url);
		intent.putExtra(DownloadContract.EXTRA_FILE_PATH, filePath);
		intent.putExtra(DownloadContract.EXTRA_SERVICE_CALLBACK, serviceCallback);
		return intent;
	}

	private ResultReceiver createServiceCallback(final String url) {
		return new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				// 清空列表: a LOADING result only reports progress, the download still runs
				if (resultCode != DownloadContract.ResultCode.LOADING.mValue) {
					// Locks on the helper itself, the same monitor the synchronized methods use,
					// because a receiver built with no Handler runs on whichever thread delivers
					// the result.
					synchronized (DownloadHelper.this) {
						mPendingRequests.remove(url);
					}
				}
				handleResponse(resultCode, resultData);
			}
		};
	}

	/**
	 * 取消请求服务器下载URL对应的文件，需要拥有启动该请求时有用的请求ID，否则无效
	 * 
	 * @param url
	 *            请求创建一个新请求时的url
	 * @return 对应请求的请求ID；没有在该列表中时返回0
	 */
	public synchronized long cancel(String url) {
		long downloadId = 0;
		if (!mPendingRequests.containsKey(url)) {
			// 没有该请求ID对应的请求，不去取消任何请求
		} else {
			downloadId = mPendingRequests.get(url);
			// The cancel intent gets a fresh receiver; when the service answers with CANCEL, that
			// receiver removes the URL from the map.
			ResultReceiver serviceCallback = createServiceCallback(url);
			Intent intent = buildIntent(DownloadContract.CommandCode.CANCEL.mValue, downloadId,
					url, null, serviceCallback);
			mContext.startService(intent);
		}
		return downloadId;
	}

	private void handleResponse(int resultCode, Bundle data) {
		Intent intent = new Intent(DownloadContract.ACTION_DOWNLOAD_RESULT);
		// Copies the service's bundle, which holds the DownloadInfo, then adds the result code;
		// LOADING results are broadcast too, so listeners see progress as well as the final
		// outcome.
		intent.putExtras(data);
		intent.putExtra(DownloadContract.EXTRA_RESULT_CODE, resultCode);
		mContext.sendBroadcast(intent);
	}

}
