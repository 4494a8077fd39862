/*
 * Stores one chat message in the messages table, its payload kept as a single content string read
 * according to type: raw text for text and emoji, JSON for system, image, audio, video, party and
 * user card. Each typed getter returns null unless type matches, otherwise reads content once and
 * caches the result in a field that is not a column. Rows are identified by messageId in exists
 * and update, and toJson and fromCursor turn a whole message to and from JSON.
 */
package me.obnolio.uuchat.model;

import android.database.Cursor;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.google.gson.Gson;

@Table(name = "messages")
public class Message extends Model implements IModel {

	/**
	 * The value 7 has no constant here, so a row with type 7 gets null from every typed getter.
	 */
	public static final int TYPE_SYSTEM = 1;
	public static final int TYPE_TEXT = 2;
	public static final int TYPE_IMAGE = 3;
	public static final int TYPE_AUDIO = 4;
	public static final int TYPE_EMOJI = 5;
	public static final int TYPE_PARTY = 6;
	public static final int TYPE_VIDEO = 8;	
	public static final int TYPE_USERINFO = 9;
	
	public static final int POST_ING = 1;
	public static final int POST_SUCCESS = 2;
	public static final int POST_FAILED = 3;
	
	private static final long serialVersionUID = 1L;

	@Column(index = true)
	private String messageId;
	
	@Column
	private String sessionId;
	
	@Column
	private String uid;
	
	@Column
	private String content;
	
	@Column
	private int type;
	
	@Column
	private boolean isReal;
	
	@Column
	private boolean isRead;
	
	@Column
	private long createdAt;
	
	@Column
	private boolean isWatched;
	
	@Column
	private int posting;
	
	/**
	 * Parsed caches of content; they are not columns, so only content is saved, and their setters
	 * change what the getters return without touching the stored row.
	 */
	private SystemContent systemContent;
	private String textContent;
	private ImageContent imageContent;
	private AudioContent audioContent;
	private VideoContent videoContent;
	private String emojiContent;
	private PartyContent partyContent;
	private UserCardContent userCardContent;
	
	public static void deleteMessages(String sessionId) {
		new Delete().from(Message.class).where("sessionId=?", sessionId).execute();
	}
	
	/**
	 * Counts from sessions joined to messages on sessionId, so only messages whose session has a
	 * row count; e.g. a non-silent session holding three unread text messages and one unread
	 * system message adds 3.
	 */
	public static int getUnreadSize() {
		return new Select().from(Session.class)
				.innerJoin(Message.class).on("sessions.sessionId=messages.sessionId")
				.where("sessions.isSilent=? and messages.isRead=? and messages.type!=?", false, false, TYPE_SYSTEM)
				.count();
	}
	
	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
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
	
	public boolean isRight(String myUid) {
		// Calls equals on uid, so uid must be set first; a null myUid yields false.
		if (uid.equals(myUid)) {
			return true;
		} else {
			return false;
		}
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isReal() {
		return isReal;
	}

	public void setReal(boolean isReal) {
		this.isReal = isReal;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}
	
	public boolean isWatched() {
		return isWatched;
	}

	public void setWatched(boolean isWatched) {
		this.isWatched = isWatched;
	}
	
	public int getPosting() {
		return posting;
	}

	public void setPosting(int posting) {
		this.posting = posting;
	}
	
	public String getTextContent() {
		if (type == TYPE_TEXT) {
			if (textContent == null) {
				// The text is the raw content string, copied into the cache on first read.
				textContent = content;
			}
			return textContent;
		} else {
			return null;
		}
	}
	
	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}
	
	public ImageContent getImageContent() {
		if (type == TYPE_IMAGE) {
			if (imageContent == null) {
				Gson gson = new Gson();
				// Gson maps content's JSON keys onto the fields; a null content makes fromJson
				// return null, so the getter returns null and parses again on the next call.
				imageContent = gson.fromJson(content, ImageContent.class);
			}
			return imageContent;
		} else {
			return null;
		}
	}

	public void setImageContent(ImageContent imageContent) {
		this.imageContent = imageContent;
	}
	
	public PartyContent getPartyContent() {
		if (type == TYPE_PARTY) {
			if (partyContent == null) {
				Gson gson = new Gson();
				partyContent = gson.fromJson(content, PartyContent.class);
			}
			return partyContent;
		} else {
			return null;
		}
	}
	
	public UserCardContent getUserCardContent() {
		if (type == TYPE_USERINFO) {
			if (userCardContent == null) {
				Gson gson = new Gson();
				userCardContent = gson.fromJson(content, UserCardContent.class);
			}
			return userCardContent;
		} else {
			return null;
		}
	}
	
	/**
	 * Writes content directly as JSON and does nothing unless type is already TYPE_PARTY, so
	 * setType must come first.
	 */
	public void setPartyContent(String topic, String location, long startTime, String image, String groupPartyId) {
		if (type == TYPE_PARTY) {
			content = new PartyContent(topic, location, startTime, image, groupPartyId).toJson();
		}
	}
	
	public AudioContent getAudioContent() {
		if (type == TYPE_AUDIO) {
			if (audioContent == null) {
				Gson gson = new Gson();
				audioContent = gson.fromJson(content, AudioContent.class);
			}
			return audioContent;
		} else {
			return null;
		}
	}

	public void setAudioContent(AudioContent audioContent) {
		this.audioContent = audioContent;
	}
	
	public VideoContent getVideoContent() {
		if (type == TYPE_VIDEO) {
			if (videoContent == null) {
				Gson gson = new Gson();
				videoContent = gson.fromJson(content, VideoContent.class);
			}
			return videoContent;
		} else {
			return null;
		}
	}
	
	public void setVideoContent(VideoContent videoContent) {
		this.videoContent = videoContent;
	}
	
	public String getEmojiContent() {
		if (type == TYPE_EMOJI) {
			if (emojiContent == null) {
				emojiContent = content;
			}
			return emojiContent;
		} else {
			return null;
		}
	}
	
	public void setEmojiContent(String emojiContent) {
		this.emojiContent = emojiContent;
	}
	public SystemContent getSystemContent() {
		if (type == TYPE_SYSTEM) {
			if (systemContent == null) {
				Gson gson = new Gson();
				systemContent = gson.fromJson(content, SystemContent.class);
			}
			return systemContent;
		} else {
			return null;
		}
	}

	public void setSystemContent(SystemContent systemContent) {
		this.systemContent = systemContent;
	}
	
	public User getAuthor() {
		User user = new Select().from(User.class)
				.where("uid=?", uid)
				.executeSingle();
		return user;
	}
	
	/**
	 * The member row for this message's author within this message's session, or null.
	 */
	public Member getMember() {
		Member member = new Select().from(Member.class)
				.where("sessionId =? and uid=?", sessionId, uid)
				.executeSingle();
		return member;
	}
	
	public boolean exists() {
		return new Select().from(getClass())
				.where("messageId=?", messageId)
				.exists();
	}
	
	/**
	 * Same what/how convention as elsewhere; e.g. update("isRead=?", true) sets isRead on every
	 * row with this messageId, leaving this instance's field unchanged.
	 */
	public void update(String what, Object... how) {
		new Update(getClass())
			.set(what, how)
			.where("messageId=?", messageId)
			.execute();
	}

	@Override
	public String toString() {
		return "Message [messageId=" + messageId + ", sessionId=" + sessionId
				+ ", uid=" + uid + ", content=" + content + ", type=" + type
				+ ", isReal=" + isReal
				+ ", isRead=" + isRead + ", createdAt=" + createdAt
				+ ", isWatched=" + isWatched + ", posting=" + posting
				+ ", systemContent=" + systemContent + ", textContent=" + textContent
				+ ", imageContent=" + imageContent + ", audioContent=" + audioContent
				+ ", emojiContent=" + emojiContent + ", partyContent=" + partyContent
				+ ", videoContent=" + videoContent
				+ "]";
	}

	public String toJson() {
		// Gson writes every non-transient field, so filled caches appear in the JSON beside
		// content.
		return new Gson().toJson(this);
	}

	/**
	 * Rebuilds the message from the JSON stored in the "json" column of a provider table.
	 */
	public static Message fromCursor(Cursor cursor) {
		// Reads the json column as text and parses it with Gson, building a plain object rather
		// than one loaded through an ActiveAndroid query.
		return new Gson().fromJson(cursor.getString(cursor.getColumnIndex("json")), Message.class);
	}

	/**
	 * Reply of the older read/receive endpoints (UUChatApi); only its head is read.
	 */
	public static class MessageResponse extends BaseResponse {
	}
}
