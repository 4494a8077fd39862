/*
 * ActiveAndroid row in the fileUploadInfos table tracking one video upload through compression and
 * upload, tagged with a srcType and a sessionId. State moves through the codes below from prepare
 * to compressing, uploading and success, with one failure code for compression and one for upload.
 * The static lookups each return only the oldest matching task, active or failed, for a type and
 * optionally a session.
 */
package me.obnolio.uuchat.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

@Table(name = "fileUploadInfos")
public class FileUploadInfo extends Model implements IModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Here 0x03 is the message video, while FileDownloadInfo uses 0x02 for it, so the two sets of
	 * type codes are not interchangeable.
	 */
	public static final int TYPE_STATUS_VIDEO = 0x01;
	public static final int TYPE_SPACE_VIDEO = 0x02;
	public static final int TYPE_MESSAGE_VIDEO = 0x03;

	/** 上传准备 */
	public static final int UPLOAD_PREPARE = 0x00;
	/** 正在压缩 */
	public static final int UPLOAD_COMPRESS_ING = 0x01;
	/** 压缩失败 */
	public static final int UPLOAD_COMPRESS_FAILED = 0x02;
	/** 正在上传 */
	public static final int UPLOAD_ING = 0x03;
	/** 上传完成 */
	public static final int UPLOAD_SUCCESS = 0x04;
	/** 上传失败 */
	public static final int UPLOAD_FAILED = 0x05;

	/**
	 * 记录任务创建的时间，用于排序
	 */
	@Column
	private long createdAt;

	/**
	 * 会话编号
	 */
	@Column
	private String sessionId;

	/**
	 * 区分一下类型主要为了后面好区分当前的上传的是哪一类视频
	 */
	@Column
	private int srcType;

	/**
	 * 上传任务编号
	 */
	@Column
	private String uploadId;

	/**
	 * 文件对应的在服务器的唯一id
	 */
	@Column
	private String srcId;

	/**
	 * 视频的本地路径
	 */
	@Column
	private String locVideoPath;

	/**
	 * 图片的本地路径
	 */
	@Column
	private String locImgPath;

	/**
	 * 上传的进度，应该<=100
	 */
	@Column
	private int progress;
	/**
	 * 0:表示上传准备
	 * 1:表示正在压缩; 
	 * 2:表示压缩失败; 
	 * 3:表示正在上传
	 * 4:表示上传完成
	 * 5: 上传失败
	 */
	@Column
	private int state;

	/**
	 * 文件大小
	 */
	@Column
	private long size;

	/**
	 * 是否已读，新任务为未读；getUnreadSize 统计未读的任务
	 */
	@Column
	private boolean isRead;

	/**
	 * Removes every row with this uploadId; nothing happens when none exists.
	 */
	public static void delete(String uploadId) {
		new Delete().from(FileUploadInfo.class).where("uploadId=?", uploadId)
				.execute();
	}

	/**
	 * A new row's isRead is false by Java default, so it counts here until isRead is set true, for
	 * example with update("isRead=?", true).
	 */
	public static int getUnreadSize() {
		return new Select().from(FileUploadInfo.class)
				.where("isRead=?", false).count();
	}

	/**
	 * Returns the first row with this uploadId, or null when none exists.
	 */
	public static FileUploadInfo getUploadInfoById(String uploadId) {
		return new Select().from(FileUploadInfo.class)
				.where("uploadId=?", uploadId).executeSingle();
	}

	/**
	 * Active means UPLOAD_PREPARE, UPLOAD_COMPRESS_ING or UPLOAD_ING; the oldest such task for the
	 * type and session is returned, or null. Example: two uploading rows created at 100 and 200
	 * give the one at 100.
	 */
	public static FileUploadInfo getUploadInfos(int type, String sessionId) {
		return new Select()
				.from(FileUploadInfo.class)
				.where("srcType=? and sessionId=? and (state=? or state=? or state=?)",
						type, sessionId, UPLOAD_PREPARE, UPLOAD_COMPRESS_ING,
						UPLOAD_ING)
				.orderBy("createdAt asc").executeSingle();
	}

	/**
	 * 根据依据类型获得信息
	 * 
	 * @param type
	 * @return
	 */
	public static FileUploadInfo getUploadInfosByType(int type) {
		// Same active-state filter as getUploadInfos, but across every session of the type.
		return new Select()
				.from(FileUploadInfo.class)
				.where("srcType=? and (state=? or state=? or state=?)", type,
						UPLOAD_PREPARE, UPLOAD_COMPRESS_ING, UPLOAD_ING)
				.orderBy("createdAt asc").executeSingle();
	}

	/**
	 * 根据类型和会话获得失败的信息
	 * 
	 * @param type
	 * @return
	 */
	public static FileUploadInfo getUploadFailedInfos(int type, String sessionId) {
		// Failed means UPLOAD_COMPRESS_FAILED or UPLOAD_FAILED; returns the oldest such task for
		// the type and session, or null.
		return new Select()
				.from(FileUploadInfo.class)
				.where("srcType=? and sessionId=? and (state=? or state=?)",
						type, sessionId, UPLOAD_COMPRESS_FAILED, UPLOAD_FAILED)
				.orderBy("createdAt asc").executeSingle();
	}

	/**
	 * 根据类型获得失败的信息
	 * 
	 * @param type
	 * @return
	 */
	public static FileUploadInfo getUploadFailedInfosByType(int type) {
		// Same failed-state filter as getUploadFailedInfos, without the session condition.
		return new Select()
				.from(FileUploadInfo.class)
				.where("srcType=?  and (state=? or state=?)", type,
						UPLOAD_COMPRESS_FAILED, UPLOAD_FAILED)
				.orderBy("createdAt asc").executeSingle();
	}

	public FileUploadInfo() {
		super();
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getSrcType() {
		return srcType;
	}

	public void setSrcType(int srcType) {
		this.srcType = srcType;
	}

	public String getUploadId() {
		return uploadId;
	}

	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}

	public String getSrcId() {
		return srcId;
	}

	public void setSrcId(String srcId) {
		this.srcId = srcId;
	}

	public String getLocVideoPath() {
		return locVideoPath;
	}

	public void setLocVideoPath(String locVideoPath) {
		this.locVideoPath = locVideoPath;
	}

	public String getLocImgPath() {
		return locImgPath;
	}

	public void setLocImgPath(String locImgPath) {
		this.locImgPath = locImgPath;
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
	 * Checks by uploadId only; srcType and sessionId are ignored.
	 */
	public boolean exists() {
		return new Select().from(getClass()).where("uploadId=?", uploadId)
				.exists();
	}

	/**
	 * key is a SET clause with ? placeholders filled from obj, applied to every row with this
	 * uploadId regardless of type.
	 */
	public void update(String key, Object... obj) {
		new Update(getClass()).set(key, obj).where("uploadId=?", uploadId)
				.execute();
	}

}
