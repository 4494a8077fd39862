/*
 * Tracks one user's membership in a chat session in the members table, identified by the pair
 * sessionId and uid in getMember, exists, update and equals. isAlive starts true and
 * getMemberCount counts only alive rows, so saving a member with isAlive false drops it from that
 * count. getUser resolves the member's User row by uid.
 */
package me.obnolio.uuchat.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

@Table(name = "members")
public class Member extends Model implements IModel {

	private static final long serialVersionUID = 1L;

	@Column(index = true)
	private String sessionId;
	
	@Column(index = true)
	private String uid;
	
	@Column
	private String anonyAvatar;
	
	@Column
	private boolean isReal;
	
	/**
	 * New members count as alive until set otherwise.
	 */
	@Column
	private boolean isAlive = true;
	
	@Column
	private long createdAt;

	public static Member getMember(String sessionId, String uid) {
		Member member = new Select().from(Member.class)
				.where("sessionId=? and uid=?", sessionId, uid)
				.executeSingle();
		return member;
	}
	
	/**
	 * Counts rows for the session with isAlive true; a session with no such rows gives 0.
	 */
	public static int getMemberCount(String sessionId) {
		int count = new Select().from(Member.class)
			.where("sessionId=? and isAlive=?", sessionId, true)
			.count();
		return count;
	}
	
	public Member() {
	}
	
	/**
	 * Leaves sessionId null, so exists, update and equals find no match until setSessionId is
	 * called.
	 */
	public Member(String uid) {
		this.uid = uid;
	}

	public Member(String sessionId, String uid) {
		super();
		this.sessionId = sessionId;
		this.uid = uid;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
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

	public boolean isReal() {
		return isReal;
	}

	public void setReal(boolean isReal) {
		this.isReal = isReal;
	}

	public boolean isAlive() {
		return isAlive;
	}

	public void setAlive(boolean isAlive) {
		this.isAlive = isAlive;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public User getUser() {
		return new Select().from(User.class).where("uid=?", uid).executeSingle();
	}
	
	public boolean exists() {
		return new Select().from(getClass())
				.where("sessionId=? and uid=?", sessionId, uid)
				.exists();
	}
	
	public void update(String what, Object... how) {
		new Update(getClass())
			.set(what, how)
			.where("sessionId=? and uid=?", sessionId, uid)
			.execute();
	}

	@Override
	public boolean equals(Object o) {
		// Equal only when the other member's sessionId and uid are both non-null and match this
		// one's; e.g. ("s1","u1") equals ("s1","u1"), but two members with a null uid are never
		// equal.
		if (o == null || !(o instanceof Member)) {
			return false;
		} else {
			Member member = (Member) o;
			String sessionId = member.getSessionId();
			if ( sessionId != null && sessionId.equals(this.sessionId)) {
				String uid = member.getUid();
				if (uid != null && uid.equals(this.uid)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}
	
}
