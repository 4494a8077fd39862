/*
 * Callback a download reports to, receiving its result as a RespObject.
 */
package me.obnolio.uuchat.download.manager;

public abstract interface DownloadMamagerListener {
	public abstract void onResponse(RespObject respObject);
	
}
