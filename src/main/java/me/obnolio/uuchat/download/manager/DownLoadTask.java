/*
 * Pairs a download id with the callback and worker thread that serve it; the id-only constructor
 * leaves listener and thread null, and no constructor sets mContext.
 */
package me.obnolio.uuchat.download.manager;

import android.content.Context;

public class DownLoadTask {
	public String id;
	public DownloadMamagerListener listener;
	public DownLoadManager.DownLoadThread thread;
	public Context mContext;

	public DownLoadTask(String id) {
		super();
		this.id = id;
	}

	
	public DownLoadTask(String uniId, DownLoadManager.DownLoadThread thread,
			DownloadMamagerListener listener) {
		super();
		this.id = uniId;
		this.listener = listener;
		this.thread = thread;
	}


	public DownloadMamagerListener getCallback() {
		return listener;
	}

	

	public String getId() {
		return id;
	}
}
