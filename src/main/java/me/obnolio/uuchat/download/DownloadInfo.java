/*
 * Serializable record of one download, holding its id, URL, target path and byte progress, which
 * the service puts into result bundles and updates as progress arrives.
 */
package me.obnolio.uuchat.download;

import java.io.Serializable;

public class DownloadInfo implements Serializable {

	/**
	 * 下载的ID表示
	 */
	public long downloadId;

	/**
	 * 下载资源地址
	 */
	public String downloadUrl;

	/**
	 * 已经下载大小
	 */
	public long transferredBytes;

	/**
	 * 总大小
	 */
	public long totalSize;

	/**
	 * 保存路径
	 */
	public String filePath;

	@Override
	public String toString() {
		return "DownloadInfo [downloadId=" + downloadId + ", downloadUrl="
				+ downloadUrl + ", filePath=" + filePath
				+ ", transferredBytes=" + transferredBytes + ", totalSize="
				+ totalSize + "]";
	}
}
