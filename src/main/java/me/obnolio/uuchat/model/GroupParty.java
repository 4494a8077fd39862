/*
 * Stores a group party as an ActiveAndroid row in group_parties. The lookup, update and exists
 * methods match rows by the groupPartyId column, not by the model's own row id. getAuthor resolves
 * the uid column to a stored User, so it gives null when that user has no row in users. The
 * setters for participantCount and isParticipated change only the object; update is what writes
 * columns to the table.
 */
package me.obnolio.uuchat.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

/**
 * A party (活动) of a group session, keyed by groupPartyId. state 1 is a live party; source tells
 * which list it came with (1 made by the user, 2 from the lists of others).
 */
@Table(name = "group_parties")
public class GroupParty extends Model implements IModel {

	private static final long serialVersionUID = 1L;

	@Column(index = true)
	private String groupPartyId;

	/** 发起人 */
	@Column
	private String uid;

	@Column(index = true)
	private String sessionId;

	@Column
	private String title;

	@Column
	private String location;

	@Column
	private String image;

	@Column
	private String note;

	@Column
	private long startTime;

	/** 0 when the party has no end time */
	@Column
	private long endTime;

	@Column
	private long createdAt;

	@Column
	private int state;

	@Column
	private int source;

	@Column
	private int participantCount;

	@Column
	private boolean isParticipated;

	/**
	 * executeSingle gives the first matching row, or null when no row has this id.
	 */
	public static GroupParty getGroupParty(String groupPartyId) {
		return new Select().from(GroupParty.class)
				.where("groupPartyId=?", groupPartyId)
				.executeSingle();
	}

	public String getGroupPartyId() {
		return groupPartyId;
	}

	public String getUid() {
		return uid;
	}

	public User getAuthor() {
		return User.getUser(uid);
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getTitle() {
		return title;
	}

	public String getLocation() {
		return location;
	}

	public String getImage() {
		return image;
	}

	public String getNote() {
		return note;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public int getState() {
		return state;
	}

	public int getParticipantCount() {
		return participantCount;
	}

	public void setParticipantCount(int participantCount) {
		this.participantCount = participantCount;
	}

	public boolean isParticipated() {
		return isParticipated;
	}

	public void setParticipated(boolean isParticipated) {
		this.isParticipated = isParticipated;
	}

	/**
	 * Updates every row with this groupPartyId.
	 */
	public void update(String what, Object... how) {
		// Matching by groupPartyId lets an object built from a reply, which has no row id, change
		// its stored row. what is a column assignment such as "state=?", whose placeholders are
		// filled from how in order.
		new Update(GroupParty.class)
			.set(what, how)
			.where("groupPartyId=?", groupPartyId)
			.execute();
	}

	public boolean exists() {
		return new Select().from(GroupParty.class)
				.where("groupPartyId=?", groupPartyId)
				.exists();
	}
}
