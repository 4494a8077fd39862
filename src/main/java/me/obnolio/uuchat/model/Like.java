/*
 * Records one user's like on a status in the likes table, keyed by the pair statusId and uid,
 * which both exists and update match on. getUser and getStatus fetch the linked rows by uid and
 * statusId and return null when no row matches.
 */
package me.obnolio.uuchat.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

@Table(name = "likes")
public class Like extends Model implements IModel {

	private static final long serialVersionUID = 1L;

	@Column(index = true)
	private String statusId;
	
	@Column
	private String uid;
	
	/**
	 * Boxed Boolean: a new Like holds null here rather than false, so callers that unbox it must
	 * handle that case.
	 */
	@Column
	private Boolean isLiked;
	
	@Column
	private long createdAt;
	
	public Like() {}
	
	public Like(String statusId, String uid) {
		super();
		this.statusId = statusId;
		this.uid = uid;
	}

	public Boolean getIsLiked() {
		return isLiked;
	}
	
	public void setIsLiked(Boolean isLiked) {
		this.isLiked = isLiked;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public String getStatusId() {
		return statusId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	public String getUid() {
		return uid;
	}

	public User getUser() {
		User user = new Select().from(User.class)
				.where("uid=?", uid)
				.executeSingle();
		return user;
	}
	
	public Status getStatus() {
		Status status = new Select().from(Status.class)
				.where("statusId=?", statusId)
				.executeSingle();
		return status;
	}
	
	/**
	 * Changes every row matching both statusId and uid; e.g. update("isLiked=?", true) sets that
	 * column for this status and user only, not this instance's field.
	 */
	public void update(String what, Object... how) {
		new Update(getClass())
			.set(what, how)
			.where("statusId=? and uid=?", statusId, uid)
			.execute();
	}
	
	public boolean exists() {
		return new Select().from(getClass())
				.where("statusId=? and uid=?", statusId, uid)
				.exists();
	}

	@Override
	public String toString() {
		return "Like [statusId=" + statusId + ", uid=" + uid + ", createdAt="
				+ createdAt + "]";
	}
	
}
