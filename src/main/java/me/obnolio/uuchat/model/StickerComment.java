/*
 * Stores a sticker comment left on a status in the sticker_comments table. It is keyed by
 * stickerCommentId and linked to its status by statusId. state follows the same posting cycle as a
 * status, and both getFailedStickerComment overloads return the oldest comment still waiting to be
 * sent. Labels are held in memory only, while getLabelsFromDB reads the stored ones by
 * stickerCommentId. The author is resolved through the shared user cache with a database fallback.
 */
package me.obnolio.uuchat.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.ArrayList;
import java.util.List;

import me.obnolio.uuchat.util.MemeryCache;

@Table(name = "sticker_comments")
public class StickerComment extends Model implements IModel {

	private static final long serialVersionUID = 1L;

	/** 正在发送 */
	public static final int POST_ING = 1;

	/** 发布成功 */
	public static final int POST_SUCCESS = 2;

	/** 发布失败 */
	public static final int POST_FAILED = 3;

	/** 空闲 */
	public static final int POST_IDEL = 4;

	/**
	 * Both ids are indexed: statusId for per-status lookups and retries, stickerCommentId for
	 * exists, update and getStickerComment.
	 */
	@Column(index = true)
	private String statusId;

	@Column(index = true)
	private String stickerCommentId;

	@Column
	private String uid;

	/**
	 * Holds one of the POST_ codes; failed (3) and idle (4) mark a comment as waiting to be sent.
	 */
	@Column
	private int state;

	/**
	 * Not a column, so a comment loaded from the table has no labels until setLabels is called.
	 */
	private ArrayList<Label> labels;

	@Column
	private long createdAt;

	public String getStatusId() {
		return statusId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	public String getStickerCommentId() {
		return stickerCommentId;
	}

	public void setStickerCommentId(String stickerCommentId) {
		this.stickerCommentId = stickerCommentId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public ArrayList<Label> getLabels() {
		return labels;
	}

	public void setLabels(ArrayList<Label> labels) {
		this.labels = labels;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public List<Label> getLabelsFromDB() {
		return new Select().from(Label.class)
				.where("stickerCommentId=?", stickerCommentId).execute();
	}

	/**
	 * Returns the oldest failed or idle sticker comment on one status, or null if there is none.
	 */
	public static StickerComment getFailedStickerComment(String statusId) {
		return new Select().from(StickerComment.class)
				.where("state in (?,?) and statusId=?", POST_FAILED, POST_IDEL, statusId)
				.orderBy("createdAt asc").executeSingle();
	}

	/**
	 * Returns the oldest failed or idle sticker comment across all statuses, or null when nothing
	 * is pending.
	 */
	public static StickerComment getFailedStickerComment() {
		return new Select().from(StickerComment.class)
				.where("state in (?,?)", POST_FAILED, POST_IDEL)
				.orderBy("createdAt asc").executeSingle();
	}

	/**
	 * Checks the cache first and then the users table. Only a database hit is cached, so a missing
	 * user queries the table again on each call, and null is returned when no user matches.
	 */
	public User getAuthor() {
		MemeryCache<String, User> cacheUser = MemeryCache.getUserIntence();
		if (cacheUser == null) {
			MemeryCache.init();
			cacheUser = MemeryCache.getUserIntence();
		}

		User user = cacheUser.get(uid);
		if (user == null) {
			user = new Select().from(User.class).where("uid=?", uid)
					.executeSingle();
			if (user != null)
				cacheUser.put(uid, user);
		}
		return user;
	}

	/**
	 * Queries the statuses table on every call; it returns null when no status has this statusId.
	 */
	public Status getStatus() {
		return new Select().from(Status.class).where("statusId=?", statusId)
				.executeSingle();
	}
	
	public boolean exists() {
		return new Select().from(getClass()).where("stickerCommentId=?", stickerCommentId).exists();
	}

	@Override
	public String toString() {
		return "StickerComment [statusId=" + statusId + ", stickerCommentId="
				+ stickerCommentId + ", uid=" + uid + ", labels=" + labels
				+ ", createdAt=" + createdAt + "]";
	}
	
	/**
	 * Updates every row sharing this stickerCommentId, with args filling the placeholders in set.
	 * The fields of this object are not refreshed.
	 */
	public void update(String set, Object... args) {
		new Update(getClass()).set(set, args).
		where("stickerCommentId=?", stickerCommentId).execute();
	}

	public static StickerComment getStickerComment(String stickerCommentId) {
		return new Select().from(StickerComment.class)
				.where("stickerCommentId=?", stickerCommentId).executeSingle();
	}

}
