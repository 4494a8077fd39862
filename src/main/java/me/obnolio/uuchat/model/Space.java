/*
 * Maps spaces to rows of the "spaces" table, linked to a chat Session through sessionId and to
 * User rows through uid and inviterUid. The static lookups find a space by sessionId or by
 * spaceId, while the instance methods exists and update filter on the spaceId field, so it must be
 * set before they run. Most int columns take values from the constant groups declared at the top
 * of the class, and no setter checks them. The Boolean columns isActive and isJoined stay null
 * until set.
 */
package me.obnolio.uuchat.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.List;

/**
 * 动态数据模型
 */
@Table(name = "spaces")
public class Space extends Model implements IModel{

	private static final long serialVersionUID = 1L;

	/**
	 * List-type codes; nothing in this class reads them.
	 */
	public static final int TEAM_LIST_TYPE_RECOMMEND = 1;
	public static final int TEAM_LIST_TYPE_MY = 2;

	public static final int SPACE_LIST_TYPE_SEARCH = 3;//搜索列表
	public static final int SPACE_LIST_TYPE_HOT = 4;//热门列表

	/**
	 * Values for the privacy field, matching its documented 1, 2 and 4.
	 */
	public static final int APACE_PRIVACY_PRIVATE = 1;//私有圈子
	public static final int APACE_PRIVACY_PUBLIC = 2;//公开圈子
	public static final int SPACE_PRIVACY_ACTIVITY = 4;//活动空间


	/**
	 * Value for the tag field.
	 */
	public static final int SPACE_TAG_RECOMMEND = 1;//推荐强度

	/**
	 * Values for spaceStateMark, matching its documented 100 and 200.
	 */
	public static final int SPACE_STATE_MARK_NORMAL = 100 ;//正常状态
	public static final int SPACE_STATE_MARK_INVITATION = 200 ;//邀请状态

	/**
	 * Codes for my identity state in the space; setIdentityState stores any int.
	 */
	public static final int SPACE_IDENTITY_STATE_NORMAL = 1;//正常用户
	public static final int SPACE_IDENTITY_STATE_INACTIVE = 2;//不活动用户
	public static final int SPACE_IDENTITY_STATE_APPLY = 3;//申请用户
	public static final int SPACE_IDENTITY_STATE_REFUSE = 4;//拒绝用户
	public static final int SPACE_IDENTITY_STATE_OUTSIDE = 5;//圈外人
	public static final int SPACE_IDENTITY_STATE_VISITOR = 6;//游客

	/**
	 * Values for joinAuditNeeded, matching its documented 1 and 2.
	 */
	public static final int SPACE_JOIN_NEED_AUDIT = 1;//加入需要验证
	public static final int SPACE_JOIN_WITHOUT_AUDIT = 2;//加入不需要验证

	/**
	 * Values for the searchable field.
	 */
	public static final int SPACE_SEARCHABLE_YES = 1;//动态可以搜索
	public static final int SPACE_SEARCHABLE_NO = 2;//动态不能搜索

	/**
	 * Values for the IMOpen field.
	 */
	public static final int SPACE_IM_OPEN = 1;//打开交流
	public static final int SPACE_IM_CLOSE = 2;//关闭交流
	/**主键*/
	@Column(index = true)
	private String spaceId;

	/**会话id*/
	@Column(index = true)
	private String sessionId;

	/**用户id*/
	@Column
	private String uid;

	/**名字*/
	@Column
	private String name;

	/**动态封面*/
	@Column
	private String cover;
	
	/** 创建时间 */
	@Column
	private long createdAt;


	/**是否活跃 true 否者false*/
	@Column
	private Boolean isActive;
	
	/**动态隐私 1私有，2公开，4活动*/
	@Column
	private int privacy;

	/**动态成员数*/
	@Column
	private int membersCount;

	/**是否属于自己的团队 true 否者false*/
	@Column
	private Boolean isJoined;

	/**加入时间*/
	@Column
	private long joinedAt;

	/**修改时间*/
	@Column
	private long updatedAt;

	/**备注*/
	@Column
	private String remark;

	/**是否推荐*/
	@Column
	private int tag;

	/**是否更新状态信息*/
	@Column
	private boolean hasNewStatus;

	/**
	 * 圈子在圈子列表中的状态
	 * 100是正常状态 200是邀请状态
	 */
	@Column
	private int spaceStateMark;

	/**
	 * 我的身份状态
	 */
	@Column
	private int identityState;

	/**
	 * 邀请者id
	 */
	@Column
	private String inviterUid;
	/**
	 * 加入审核
	 *
	 1 需要审核
	 2 不需要
	 */
	@Column
	private int joinAuditNeeded;

	/**
	 * 可否搜索
	 *
	 1 可以
	 2 不可以
	 */
	@Column
	private int searchable;

	/**
	 * 打开交流功能
	 *
	 1 打开
	 2 不打开
	 */
	@Column
	private int IMOpen;


	public int getJoinAuditNeeded() {
		return joinAuditNeeded;
	}

	public void setJoinAuditNeeded(int joinAuditNeeded) {
		this.joinAuditNeeded = joinAuditNeeded;
	}

	public int getSearchable() {
		return searchable;
	}

	public void setSearchable(int searchable) {
		this.searchable = searchable;
	}

	public int getIMOpen() {
		return IMOpen;
	}

	public void setIMOpen(int IMOpen) {
		this.IMOpen = IMOpen;
	}

	public int getSpaceStateMark() {
		return spaceStateMark;
	}

	public void setSpaceStateMark(int spaceStateMark) {
		this.spaceStateMark = spaceStateMark;
	}

	public int getIdentityState() {
		return identityState;
	}

	public void setIdentityState(int identityState) {
		this.identityState = identityState;
	}

	public String getInviterUid() {
		return inviterUid;
	}

	public void setInviterUid(String inviterUid) {
		this.inviterUid = inviterUid;
	}

	public int getTag() {
		return tag;
	}


	public void setTag(int tag) {
		this.tag = tag;
	}


	public boolean isHasNewStatus() {
		return hasNewStatus;
	}

	public void setHasNewStatus(boolean hasNewStatus) {
		this.hasNewStatus = hasNewStatus;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * Boxed Boolean, null until set, so unboxing the result without a null check throws
	 * NullPointerException.
	 */
	public Boolean isActive() {
		return isActive;
	}

	public void setActive(Boolean isActive) {
		this.isActive = isActive;
	}

	public int getPrivacy() {
		return privacy;
	}

	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}

	public int getMembersCount() {
		return membersCount;
	}

	public void setMembersCount(int membersCount) {
		this.membersCount = membersCount;
	}

	/**
	 * Boxed like isActive, so a null result must be checked before unboxing.
	 */
	public Boolean isJoined() {
		return isJoined;
	}

	public void setJoined(Boolean isJoined) {
		this.isJoined = isJoined;
	}

	public long getJoinedAt() {
		return joinedAt;
	}

	public void setJoinedAt(long joinedAt) {
		this.joinedAt = joinedAt;
	}
	
	public User getAuthor() {
		// Author looked up by uid; null when no such user row exists.
		return new Select().from(User.class).where("uid=?", uid).executeSingle();
	}
	
	public User getInviter(){
		// Inviter looked up by inviterUid; null when no user row matches.
		return new Select().from(User.class).where("uid=?", inviterUid).executeSingle();
	}
	
	public Session getSession() {
		// Chat session linked to this space through sessionId; null if that session row is absent.
		return new Select().from(Session.class).where("sessionId=?", sessionId).executeSingle();
	}
	
	public boolean exists() {
		// Matches on spaceId rather than on the row id.
		return new Select().from(getClass()).where("spaceId=?", spaceId).exists();
	}
	
	public void update(String set,Object... args) {
		// set is an SQL fragment with ? placeholders bound to args in order; it updates every row
		// with this spaceId and leaves this object's fields unchanged.
		new Update(getClass()).set(set, args).where("spaceId=?", spaceId).execute();
	}
	
	public Message getLatestMessageNotMine(String uid) {
		
		// Same query as Session.getLatestMessageNotMine, run against this space's sessionId: the
		// newest message not sent by uid, type 1 excluded, or null.
		List<Message> messages = new Select().from(Message.class).where("sessionId=? and uid !=? and type !=?", sessionId,uid,1).orderBy("createdAt desc").limit(1).execute();
		
		return messages==null||messages.isEmpty()?null:messages.get(0);
	}
	
	public static Space getSpace(String sessionId) {
		// Finds a space by its chat session id; returns the first match or null.
		return new Select().from(Space.class).where("sessionId=?", sessionId).executeSingle();
	}
	
	public static Space getSpaceById(String spaceId) {
		return new Select().from(Space.class).where("spaceId=?", spaceId).executeSingle();
	}
}
