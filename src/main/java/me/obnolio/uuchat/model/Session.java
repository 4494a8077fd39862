/*
 * Stores chat sessions as rows of the ActiveAndroid "sessions" table and gives static lookups by
 * sessionId or by a composite key, plus instance queries over Message, Member and GroupParty rows
 * that carry the same sessionId. The composite key comes from toKey, built from two user ids, two
 * anonymity flags and an optional id, so setKey and getSessionByKey only match when given the same
 * arguments in the same order. Every instance query, update, exists and both delete helpers filter
 * on the sessionId field, so it must be set before they are called. A session can also be written
 * to JSON with Gson and rebuilt from a cursor's "json" column.
 */
package me.obnolio.uuchat.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话数据模型
 */
@Table(name = "sessions")
public class Session extends Model implements IModel{
	
	private static final long serialVersionUID = 1L;

	public static final int TYPE_NORMAL = 1;// P2P的普通私聊会话
	
	public static final int TYPE_GROUP = 2;// 群聊
	
	public static final int TYPE_GROUP_NOTIFICATION = 3;// 申请加入群聊备份表
	
	/**
	 * Indexed because every lookup, update and child query in this class filters on it; Message,
	 * Member and GroupParty rows are tied to a session through the same value.
	 */
	@Column(index = true)
	private String sessionId;
	
	 /**
	  * @EN the fella who create the session
	  * @CN 发起会话的人
	  */
	@Column
	private String uid;
	
	/**
	 * @EN the title of the session
	 * @CN 该会话的标题
	 */
	@Column
	private String name;
	
	/**
	 * Expected to hold TYPE_NORMAL, TYPE_GROUP or TYPE_GROUP_NOTIFICATION; setType does not check
	 * the value.
	 */
	@Column
	private int type;// 会话类型
	
	@Column
	private long createdAt;
	
	@Column
	private long updatedAt;
	
	@Column
	private boolean isActive;// the flag of a session is delete by user or not
	
	/**
	 * Indexed lookup column for the getSessionByKey overloads; its stored form is whatever toKey
	 * produced.
	 */
	@Column(index = true)
	private String key;//如果时动态私聊，则有唯一的动态id，普通私聊没有 另外，如果是普通会话，该键是相对于两个人来说的，如果是秘密动态，则加上定态的ID
	
	@Column
	private boolean isSpaceActived = false;// 来自记录动态创建的会话是否被激活
	
	@Column
	private boolean isSilent = false; // 免打扰
	
	@Column
	private int membersCount;// group session members count

	private ArrayList<Member> members;

	@Column
	private String cover;

	/**
	 * Joins the parts with "|": toKey("a","b",false,true,null) gives "a|b|false|true", and with id
	 * "s1" it gives "a|b|false|true|s1". A null or empty id drops the last segment. Swapping me
	 * and other gives a different key, and a null user id is appended as the text "null".
	 */
	public static String toKey(String me,String other,boolean isMeAnonymous,boolean isOtherAnonymous,String id){

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(me);
		sbBuffer.append("|");
		sbBuffer.append(other);
		sbBuffer.append("|");
		sbBuffer.append(isMeAnonymous);
		sbBuffer.append("|");
		sbBuffer.append(isOtherAnonymous);
		if (!TextUtils.isEmpty(id)) {
			sbBuffer.append("|");
			sbBuffer.append(id);
		}
		return sbBuffer.toString();
	}
	
	public static Session getSession(String sessionId) {
		// Returns the first matching row, or null when none matches.
		return new Select().from(Session.class).where("sessionId=?", sessionId).executeSingle();
	}
	
	public static Session getSessionByKey(String key) {
		return new Select().from(Session.class).where("key=?", key).executeSingle();
	}
	
	/**
	 * Passes a null id, so it only matches keys stored without the trailing id segment.
	 */
	public static Session getSessionByKey(String me,String other,boolean isMeAnonymous,boolean isOtherAnonymous) {
		return getSessionByKey(me,other,isMeAnonymous,isOtherAnonymous,null);
	}
	
	public static Session getSessionByKey(String me,String other, boolean isMeAnonymous,boolean isOtherAnonymous,String id) {
		// Rebuilds the key with toKey, so the arguments must match those used when the key was
		// stored, in the same order.
		return new Select().from(Session.class).where("key=?", toKey(me,other,isMeAnonymous,isOtherAnonymous,id)).executeSingle();
	}
	
	public static List<Session> getSessionList() {
		// Returns every session with the most recently updated first; isActive is not used as a
		// filter.
		return new Select().from(Session.class).orderBy("updatedAt desc").execute();
	}
	
	public String getSessionId() {
		return sessionId;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	/**
	 * The leader id is held in the uid column.
	 */
	public String getLeaderUid() {
		return uid;
	}
	
	public void setLeaderUid(String leaderUid) {
		this.uid = leaderUid;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public long getCreatedAt() {
		return createdAt;
	}
	
	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}
	
	public long getUpdatedAt() {
		return updatedAt;
	}
	
	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}
	
	public boolean isActive() {
		return isActive;
	}
	
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	
	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * Stores the toKey form, so a later getSessionByKey with the same five arguments finds this
	 * row once it is saved.
	 */
	public void setKey(String me,String other,boolean isMeAnonymous,boolean isOtherAnonymous,String id){
		this.setKey(toKey(me, other, isMeAnonymous, isOtherAnonymous, id));
	} 
	
	public boolean isSpaceActived() {
		return isSpaceActived;
	}

	public void setSpaceActived(boolean isSpaceActived) {
		this.isSpaceActived = isSpaceActived;
	}

	public int getMembersCount() {
		return membersCount;
	}

	public void setMembersCount(int membersCount) {
		this.membersCount = membersCount;
	}

	public ArrayList<Member> getMembers() {
		return members;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}
	
	public List<GroupParty> getGroupParty() {
		// Group parties of this session, newest first.
		return new Select().from(GroupParty.class).where("sessionId=?", sessionId).orderBy("createdAt desc").execute();
	}
	
	public GroupParty getLatestGroupParty() {
		
		// Limited to one row; the next line turns an empty or null result into null.
		List<GroupParty> parties = new Select().from(GroupParty.class).where("sessionId=?", sessionId).orderBy("createdAt desc").limit(1).execute();
		
		return parties==null||parties.isEmpty()?null:parties.get(0);
	}

	public List<Member> getMembersFromDB() {
		
		// Only members whose isAlive is true, oldest first.
		return new Select().from(Member.class).where("sessionId=? and isAlive=?", sessionId,true).orderBy("createdAt asc").execute();
	}
	
	public List<Member> getMembersFromDB(int limit) {
		
		// Same filter and order as getMembersFromDB, cut to the first limit members.
		return new Select().from(Member.class).where("sessionId=? and isAlive=?", sessionId,true).orderBy("createdAt asc").limit(limit).execute();
	}
	
	public int getMembersSize() {
		// Counts the same rows that getMembersFromDB returns.
		return new Select().from(Member.class).where("sessionId=? and isAlive=?", sessionId,true).count();
	}
	
	public List<Message> getMessages(int size) {	
		
		// Returns at most size messages, newest first.
		return new Select().from(Message.class).where("sessionId=?", sessionId).orderBy("createdAt desc").limit(size).execute();
	}
	
	public int getMessageTotalSize() {	
		
		// Counts every message of the session, including type 1 messages, which getLatestMessage
		// and getUnreadSize leave out.
		return new Select().from(Message.class).where("sessionId=?", sessionId).count();
	}
	
	public Message getLatestMessage() {
		
		// Skips messages whose type is 1 and returns the newest remaining one, or null.
		List<Message> messages = new Select().from(Message.class).where("sessionId=? and type !=?", sessionId,1).orderBy("createdAt desc").limit(1).execute();
		
		return messages==null||messages.isEmpty()?null:messages.get(0);
	}
	
	public Message getLatestMessage(String uid) {
		
		// Same as getLatestMessage but only messages sent by the given uid.
		List<Message> messages = new Select().from(Message.class).where("sessionId=? and uid =? and type !=?", sessionId,uid,1).orderBy("createdAt desc").limit(1).execute();
		
		return messages==null||messages.isEmpty()?null:messages.get(0);
	}
	
	public Message getLatestMessageNotMine(String uid) {
		
		// Newest message not sent by the given uid, type 1 excluded.
		List<Message> messages = new Select().from(Message.class).where("sessionId=? and uid !=? and type !=?", sessionId,uid,1).orderBy("createdAt desc").limit(1).execute();
		
		return messages==null||messages.isEmpty()?null:messages.get(0);
	}
	
	public User getLeader() {
		// Returns null without querying when no leader uid is set.
		return uid==null?null:new Select().from(User.class).where("uid=?", uid).executeSingle();
	}
	
	public boolean isLeader(String uid) {
		// False when no leader is set or when uid is null.
		return this.uid != null && this.uid.equals(uid);
	}

	public boolean isSilent() {
		return isSilent;
	}

	public void setSilent(boolean isSilent) {
		this.isSilent = isSilent;
	}
	
    public boolean exists() {
    	// Matches on sessionId rather than on the row id, so an unsaved instance reports true when
    	// another row has the same sessionId.
    	return new Select().from(getClass()).where("sessionId=?", sessionId).exists();
    }
    
    public int getUnreadSize () {
    	// Unread count leaves out type 1 messages.
    	return new Select().from(Message.class).where("sessionId=? and isRead=? and type!=?", sessionId,false,1).count();
    }
    
    /**
     * 将该会话所有未读的消息更新为已读状态
     */
    public void updateUnreadState() {
    	// Marks every unread message of the session as read, type 1 included, even though
    	// getUnreadSize does not count those.
    	new Update(Message.class).set("isRead=?", true).where("sessionId=? and isRead=?", sessionId,false).execute();
	}
    
	/**
	 * set is an SQL fragment whose ? placeholders are bound to args in order, as in
	 * update("isSilent=?", true). It changes every row with this sessionId and does not touch this
	 * object's fields.
	 */
	public void update(String set,Object... args) {
		new Update(getClass()).set(set, args).where("sessionId=?", sessionId).execute();
	}
	
    /**
     * 删除会话及其消息
     */
    public void deleteSession() {
    	// Messages are removed by sessionId first, then this row is deleted through Model.delete.
    	Message.deleteMessages(sessionId);
    	delete();
    }
    
    public void deleteSessionAndNotifications() {
    	// Removes notifications whose sessionId is this session's, then this row.
    	SpaceNotification.deleteNotofications(sessionId);
    	delete();
    }
    

	public String toJson() {
		// Gson reflects over the fields, so members is included as well.
		return new Gson().toJson(this);
	}

	/**
	 * Rebuilds the session from the JSON stored in the "json" column of a provider table.
	 */
	public static Session fromCursor(Cursor cursor) {
		// Reads the "json" column of the row the cursor is positioned on.
		return new Gson().fromJson(cursor.getString(cursor.getColumnIndex("json")), Session.class);
	}
}
