/*
 * ActiveAndroid row in the comments table for a comment on a status, keyed by the indexed
 * commentId rather than the row id. The lookup helpers resolve the author, the replied-to user and
 * the status by matching uid, replyUid and statusId against their own tables, and exists and
 * update also match by commentId. Gson converts the object to JSON and back.
 */
package me.obnolio.uuchat.model;

import android.database.Cursor;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.google.gson.Gson;

@Table(name = "comments")
public class Comment extends Model implements IModel {
	/* 被回复的用户ID */
	@Column
	private String replyUid;
	/* 相关状态的ID */
	@Column
	private String statusId;
	/* 评论ID */
	@Column(index=true)
	private String commentId;
	/* 发表评论的用户ID */
	@Column
	private String uid;
	/* 用户匿名头像 */
	@Column
	private String anonyAvatar;
	/* 发表的评论内容 */
	@Column
	private String content;
	/* 评论发表的时间 */
	@Column
	private long createdAt;

	private static final long serialVersionUID = 1L;

	public Comment() {
		super();
	}

	public String getReplyUid() {
		return replyUid;
	}
	
	public void setReplyUid(String replyUid) {
		this.replyUid = replyUid;
	}

	public String getStatusId() {
		return statusId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String id) {
		this.commentId = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAnonyAvatar() {
		return anonyAvatar;
	}

	public void setAnonyAvatar(String anonyAvatar) {
		this.anonyAvatar = anonyAvatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public User getAuthor() {
		Select select = new Select();
		// Returns the first User row with this uid, or null when none matches; getReplyUser and
		// getStatus behave the same way.
		return select.from(User.class).where("uid=?", uid).executeSingle();
	}
	
	public User getReplyUser() {
		Select select = new Select();
		return select.from(User.class).where("uid=?", replyUid).executeSingle();
	}
	
	public Status getStatus() {
		Select select = new Select();
		return select.from(Status.class).where("statusId=?", statusId).executeSingle();
	}
	
	public boolean exists() {
		return new Select().from(getClass()).where("commentId=?", commentId).exists();
	}
	
	/**
	 * key is a SET clause with ? placeholders filled from obj, e.g. update("content=?", text);
	 * every row sharing this commentId is changed.
	 */
	public void update(String key, Object... obj) {
		new Update(getClass()).set(key, obj).where("commentId=?", commentId).execute();
	}

	@Override
	public String toString() {
		return "Comment [statusId=" + statusId + ", commentId=" + commentId
				+ ", uid=" + uid + ", anonyAvatar=" + anonyAvatar
				+ ", content=" + content + ", createdAt=" + createdAt + "]";
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

	/**
	 * Rebuilds the comment from the JSON stored in the "json" column of a provider table.
	 */
	public static Comment fromCursor(Cursor cursor) {
		// The column index is looked up by name on each call, so the cursor only needs a column
		// named json, at any position.
		return new Gson().fromJson(cursor.getString(cursor.getColumnIndex("json")), Comment.class);
	}
}
