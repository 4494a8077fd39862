/*
 * Persists friend notices in the friend_notices table, one logical row per username, since the
 * lookup, exists and update all match on username. Static helpers fetch one notice, list all
 * notices newest first, count unread rows and mark every unread row read. getUser and getContact
 * resolve the linked rows by uid and username, and return null when that key is null.
 */
package me.obnolio.uuchat.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.List;

@Table(name = "friend_notices")
public class FriendNotice extends Model implements IModel {

	private static final long serialVersionUID = 1L;

	@Column
	private String uid;
	
	@Column(index = true)
	private String username;
	
	@Column
	private int state;
	
	@Column
	private long createdAt;
	
	/**
	 * A new notice starts read, so it only counts in getUnreadSize after setRead(false) and a
	 * save.
	 */
	@Column
	private boolean isRead = true;
	
	public static FriendNotice getFriendNotice(String username) {
		// Yields the first matching row, or null when none exists.
		FriendNotice friendNotice = new Select().from(FriendNotice.class)
				.where("username=?", username)
				.executeSingle();
		return friendNotice;
	}
	
	public static List<FriendNotice> getFriendNoticeList() {
		List<FriendNotice> friendNotics = new Select().from(FriendNotice.class)
				.orderBy("createdAt desc").execute();
		return friendNotics;
	}
	
	public static int getUnreadSize() {
		return new Select().from(FriendNotice.class)
				.where("isRead=?", false)
				.count();
	}
	
	public FriendNotice() {}
	
	public FriendNotice(String uid, String username, int state) {
		this.uid = uid;
		this.username = username;
		this.state = state;
	}
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * One bulk update on the table; notices already loaded in memory keep their old isRead value.
	 */
	public static void updateUnreadState() {
		new Update(FriendNotice.class)
			.set("isRead=?", true)
			.where("isRead=?", false)
			.execute();
	}
	
	public String getUsername() {
		return username;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	
	public boolean exists() {
		return new Select().from(getClass())
				.where("username=?", username)
				.exists();
	}
	
	/**
	 * what is a SET clause whose ? marks take the how values in order, e.g. update("state=?", 2);
	 * every row with this username is changed.
	 */
	public void update(String what, Object... how) {
		new Update(getClass())
			.set(what, how)
			.where("username=?", username)
			.execute();
	}
	
	public User getUser() {
		if (uid == null) {
			return null;
		} else {
			User user = new Select().from(User.class)
					.where("uid=?", uid)
					.executeSingle();
			return user;
		}
	}
	
	public Contact getContact() {
		if (username == null) {
			return null;
		} else {
			Contact contact = new Select().from(Contact.class)
					.where("username=?", username)
					.executeSingle();
			return contact;
		}
	}
}
