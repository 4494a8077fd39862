/*
 * ActiveAndroid row in the fileDownloadInfos table tracking one video download, keyed by the
 * indexed downloadId and split by srcType so the two kinds of video are listed apart. Each row
 * carries the URL, local path, bytes done, total size, progress and a state from the constants
 * below. The static queries sort rows into an unfinished list (every state but COMPLETE and
 * CANCEL) and a completed list, both newest first.
 */
package me.obnolio.uuchat.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.List;

@Table(name = "fileDownloadInfos")
public class FileDownloadInfo extends Model implements IModel {
	private static final long serialVersionUID = 1L;

	/**
	 * update matches srcType as well as downloadId, so srcType must be set to the stored value
	 * before update is called.
	 */
	public static final int TYPE_STATUS_VIDEO = 0x01;
	public static final int TYPE_MESSAGE_VIDEO = 0x02;

	/** 未知 */
	public static final int UNKNOW = -1;
	/** 下载中 */
	public static final int DOWNLOADING = 0x01;
	/** 暂停 */
	public static final int PAUSE = 0x02;
	/** 失败 */
	public static final int ERROR = 0x03;
	/** 完成 */
	public static final int COMPLETE = 0x04;
	/** 等待 */
	public static final int WAIT = 0x05;
	/** 取消 */
	public static final int CANCEL = 0x06;

	/**
	 * 记录任务创建的时间，用于排序
	 */
	@Column
	private long createdAt;

	/**
	 * 资源ID
	 */
	@Column
	private String srcId;

	/**
	 * 下载编号
	 */
	@Column(index = true)
	private String downloadId;

	/**
	 * 区分一下类型主要为了后面好区分当前的下载的是哪一类视频，因为需要下载的列表是要分别显示的
	 */
	@Column
	private int srcType;

	/**
	 * 视频的下载地址
	 */
	@Column
	private String url;

	/**
	 * 视频的本地保存路径
	 */
	@Column
	private String locPath;

	/**
	 * 已经下载了大小
	 */
	@Column
	private long downbytes;

	/**
	 * 下载的进度，应该<=100
	 */
	@Column
	private int progress;

	/**
	 * 下载状态，取值见 UNKNOW、DOWNLOADING、PAUSE、ERROR、COMPLETE、WAIT、CANCEL
	 */
	@Column
	private int state;

	/**
	 * 文件大小
	 */
	@Column
	private long size;

	/**
	 * Removes every row with this downloadId whatever its srcType, unlike update, which also
	 * matches srcType.
	 */
	public static void delete(String downloadId) {
		new Delete().from(FileDownloadInfo.class).where("downloadId=?", downloadId).execute();
	}

	/**
	 * Returns the first row with this downloadId, or null when none exists.
	 */
	public static FileDownloadInfo getDownloadInfoById(String downloadId) {
		return new Select().from(FileDownloadInfo.class)
				.where("downloadId=?", downloadId).executeSingle();
	}

	public FileDownloadInfo() {
		super();
	}

	public String getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}

	public int getSrcType() {
		return srcType;
	}

	public void setSrcType(int srcType) {
		this.srcType = srcType;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public String getSrcId() {
		return srcId;
	}

	public void setSrcId(String srcId) {
		this.srcId = srcId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocPath() {
		return locPath;
	}

	public void setLocPath(String locPath) {
		this.locPath = locPath;
	}

	public long getDownbytes() {
		return downbytes;
	}

	public void setDownbytes(long downbytes) {
		this.downbytes = downbytes;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * Checks downloadId alone, so a row with the same id under another srcType also counts as
	 * existing.
	 */
	public boolean exists() {
		return new Select().from(getClass()).where("downloadId=?", downloadId)
				.exists();
	}

	/**
	 * key is a SET clause with ? placeholders filled from obj, e.g. update("progress=?,
	 * downbytes=?", 50, bytes); both downloadId and srcType must match.
	 */
	public void update(String key, Object... obj) {
		new Update(getClass()).set(key, obj)
				.where("downloadId=? and srcType=?", downloadId, srcType)
				.execute();
	}

	/**
	 * 获取当前类型的下载的资源
	 * 
	 * @param srcType
	 * @return
	 */
	public static List<FileDownloadInfo> getDownloadingInfos(int srcType) {
		// Unfinished tasks: rows in UNKNOW, DOWNLOADING, PAUSE, ERROR or WAIT match, while
		// COMPLETE and CANCEL rows are left out, newest createdAt first.
		return new Select()
				.from(FileDownloadInfo.class)
				.where("srcType=? and (state=? or state=? or state=? or state=? or state=?)",
						srcType, FileDownloadInfo.UNKNOW,
						FileDownloadInfo.DOWNLOADING, FileDownloadInfo.PAUSE,
						FileDownloadInfo.ERROR, FileDownloadInfo.WAIT)
				.orderBy("createdAt desc").execute();
	}

	/**
	 * 获取当前类型正在下载的资源的个数
	 * 
	 * @param srcType
	 * @return
	 */
	public static int getDownloadingCount(int srcType) {
		// Uses the same state filter as getDownloadingInfos, so for the same srcType the count
		// equals the size of that list.
		return new Select()
				.from(FileDownloadInfo.class)
				.where("srcType=? and (state=? or state=? or state=? or state=? or state=?)",
						srcType, FileDownloadInfo.UNKNOW,
						FileDownloadInfo.DOWNLOADING, FileDownloadInfo.PAUSE,
						FileDownloadInfo.ERROR, FileDownloadInfo.WAIT)
				.orderBy("createdAt desc").count();
	}

	/**
	 * 获取当前下载的已下载完成的任务
	 * 
	 * @param srcType
	 * @return
	 */
	public static List<FileDownloadInfo> getDownloadedInfos(int srcType) {
		// Only COMPLETE rows; cancelled downloads appear in neither this list nor the unfinished
		// one.
		return new Select()
				.from(FileDownloadInfo.class)
				.where("srcType=? and state=? ", srcType,
						FileDownloadInfo.COMPLETE).orderBy("createdAt desc")
				.execute();
	}
}
