/*
 * Keeps requests tied to a space in the "space_notifications" table. Static methods list, count,
 * mark read and delete the notifications of a session by its sessionId, and
 * Session.deleteSessionAndNotifications calls deleteNotofications. Each notification also points
 * to a requesting user through uid, a target session through targetSessionId and a space through
 * spaceId. exists treats the pair targetSessionId and uid as its identity, while updateState
 * writes by spaceNotificationId.
 */
package me.obnolio.uuchat.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.List;

/**
 * 动态消息数据模型
 */
@Table(name = "space_notifications")
public class SpaceNotification extends Model implements IModel{
	
	private static final long serialVersionUID = 1L;

	/**
	 * STATE_AGREE has the same value as the initial state of a new notification.
	 */
	public static final int STATE_AGREE = 1;//同意

	public static final int STATE_AGREED = 2;//已经同意


	/**id*/
	@Column
	private String spaceNotificationId;
	
	/**
	 * 申请方的用户id
	 */
	@Column(index = true)
	private String uid;
	
	/**
	 * 动态id
	 */
	@Column
	private String spaceId;
	
	/**
	 * 目标会话id
	 */
	@Column
	private String sessionId;
	
	/**
	 * 申请人的会话id
	 */
	@Column(index = true)
	private String targetSessionId;

	/**
	 * 创建时间
	 */
	@Column
	private long createdAt;

	/**
	 * 是否已读
	 */
	@Column
	private boolean isRead = false;

	/**
	 * 状态 1 待审核状态 2同意了
	 */
	@Column
	private int state = 1;

	public static List<SpaceNotification> getSpaceNotifications(String sessionId) {
		// All notifications of the session, newest first.
		return new Select().from(SpaceNotification.class).where("sessionId=?", sessionId).orderBy("createdAt desc").execute();
	}

	public static int getUnreadSize (String sessionId) {
		// Unread notifications of one session.
		return new Select().from(SpaceNotification.class).where("sessionId=? and isRead=?", sessionId,false).count();
	}

	public static int getUnreadSize () {
		// Unread notifications across all sessions.
		return new Select().from(SpaceNotification.class).where("isRead=?",false).count();
	}

	/**
	 * 将该会话所有未读的消息更新为已读状态
	 */
	public static void updateUnreadState(String sessionId) {
		// Marks only this session's unread notifications as read.
		new Update(SpaceNotification.class).set("isRead=?", true).where("sessionId=? and isRead=?", sessionId,false).execute();
	}

	public static SpaceNotification getLatestSpaceNotification(String sessionId) {

		// Newest notification of the session, or null when it has none.
		List<SpaceNotification> notifications = new Select().from(SpaceNotification.class).where("sessionId=? ", sessionId).orderBy("createdAt desc").limit(1).execute();

		return notifications==null||notifications.isEmpty()?null:notifications.get(0);
	}

	public static void deleteNotofications(String sessionId) {
		// Deletes every notification row of the session.
		new Delete().from(SpaceNotification.class).where("sessionId=?",sessionId).execute();
	}

	public String getSpaceNotificationId() {
		return spaceNotificationId;
	}

	public void setSpaceNotificationId(String spaceNotificationId) {
		this.spaceNotificationId = spaceNotificationId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}
	
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getTargetSessionId() {
		return targetSessionId;
	}

	public void setTargetSessionId(String targetSessionId) {
		this.targetSessionId = targetSessionId;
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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public User getUser() {
		// Requesting user looked up by uid; null when absent.
		return new Select().from(User.class).where("uid=?", uid).executeSingle();
	}
	
	public Session getTargetSession() {
		// Resolved through targetSessionId rather than sessionId.
		return new Select().from(Session.class).where("sessionId=?", targetSessionId).executeSingle();
	}
	
	public Space getSpace() {
		return new Select().from(Space.class).where("spaceId=?", spaceId).executeSingle();
	}

	public void updateState(int state) {

		// Writes only the database rows that share this spaceNotificationId; the in-memory state
		// field keeps its old value.
		new Update(SpaceNotification.class).set("state=?", state).where("spaceNotificationId=?", spaceNotificationId).execute();

	}

	public boolean exists() {
		// A notification counts as existing when any row has the same targetSessionId and uid,
		// whatever its spaceNotificationId.
		return new Select().from(getClass()).where("targetSessionId=? and uid=?", targetSessionId,uid).exists();
	}
}
