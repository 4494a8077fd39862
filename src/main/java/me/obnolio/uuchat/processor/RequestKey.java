/*
 * Lists the request kinds a caller can ask ProcessorFactory for; callers pass a constant's
 * ordinal() as the int key. Each numeral in the doc comments is one more than the constant's
 * ordinal, so CREATE_COMMENT, documented as 1, has ordinal 0. Several later constants carry no
 * numeral at all.
 */
package me.obnolio.uuchat.processor;

/**
 * Keys are positions, not stored values. Inserting, removing or reordering a constant shifts the
 * ordinal of every constant after it, so an int key kept from before the change would select
 * whichever processor now owns that ordinal. A new constant should be appended at the end and
 * given a branch in ProcessorFactory.getProcessor(int); without a branch, its key returns null.
 */
public enum RequestKey {
	// status
	/** 1 */
	CREATE_COMMENT,

	/** 2 */
	CREATE_STATUS,

	/** 3 */
	CREATE_STICKER_COMMENT,

	/** 4 */
	DELETE_STATUS,

	/** 5 */
	VIEW_COUNTS,

	/** 6 */
	GET_COMMENT_LIST,

	/** 7 */
	GET_STATUS_LIST,

	/** 8 */
	GET_HOT_STATUS_LIST,

	/** 9 */
	GET_STATUS,

	/** 10 */
	GET_STICKER_COMMENT_LIST,

	/** 11 */
	GET_STICKER_LIST,

	/** 12 */
	GET_STICKER,

	/** 13 */
	LIKE_STATUS,

	/** 14 */
	DISLIKE_STATUS,

	/** 15 */
	GET_LIKE_LIST,

	/** 16 */
	GET_STATUS_NOTIFICATION_LIST,

	// auth
	/** 17 */
	CHECK_ASK_CODE,

	/** 18 */
	GET_SMS_CODE,

	/** 19 */
	CHECK_SMS_CODE,

	/** 20 */
	CREATE_USER,

	/** 21 */
	LOGIN,

	// user
	/** 22 */
	GET_USER,

	/** 23 */
	GET_USER_LIST,

	/** 24 */
	UPDATE_USER,

	/** 25 */
	UPDATE_PASSWORD,

	/** 26 */
	RESET_PASSWORD,

	/** 27 */
	SEARCH_USER,

	/** 28 获取热门用户 */
	GET_HOTUSERS_LIST,

	// friend
	/** 29 */
	UPLOAD_CONTACTS,

	/** 30 */
	APPLY_TO_BE_FRIEND,

	/** 31 */
	AGREE_TO_BE_FRIEND,

	/** 32 */
	DELETE_FRIEND,

	/** 33 */
	GET_FRIEND_LIST,

	/** 34 */
	INVITE_FRIEND,

	/** 35 */
	GET_INVITER_LIST,

	/** 36 */
	GET_APPLICANT_LIST,

	/** 37 */
	GUESS_WHO,

	// feedback
	/** 38 */
	CREATE_COMPLAINT,

	/** 39 */
	CREATE_FEEDBACK,

	// app
	/** 40 */
	CHECK_VERSION,

	/** 41 */
	SYNC_TIME,

	/** 42 */
	BIND_PUSH_INFO,

	/** 43 */
	UNBIND_PUSH_INFO,

	// session Key
	/** 44 */
	CREATE_SESSION,

	/** 45 */
	GET_SESSION,

	/** 46 */
	UPDATE_SESSION,

	/** 47 */
	DELETE_SESSION,

	// member Key
	/** 48 */
	ADD_MEMBERS,

	/** 49 */
	GET_MEMBER_LIST,

	/** 50 */
	DELETE_MEMBER,

	/** 51 */
	QUIT_GROUP,

	// message Key
	/** 52 */
	CREATE_MESSAGE,

	/** 53 */
	GET_MESSAGE_LIST,

	// groupParty Key
	/** 54 */
	CREATE_GROUP_PARTY,

	/** 55 */
	GET_GROUP_PARTY_LIST,

	/** 56 */
	PARTICIPATE,

	/** 57 */
	DISPARTICIPATE,

	/** 58 */
	GET_GROUP_PARTY,

	/** 59 */
	GET_PARTICIPANT_LIST,

	/** 60 */
	DELETE_GROUP_PARTY,

	// Alias Key
	/** 61 */
	UPDATE_ALIAS,

	/** 62 */
	GET_ALIAS_LIST,

	// Space Key
	/** 63 */
	CREATE_SPACE,

	/** 64 */
	PUT_SPACE_ACTIVE,

	/** 65 */
	GET_SPACE_LIST,

	/** 66 */
	APPLY_JOIN_SPACE,

	/** 67 */
	GET_SPACE_COVERS,

	/** 68 */
	UPDATE_SPACE,

	/** 69 */
	GET_SPACE,

	/** 70 */
	REFUSE_JOIN_SPACE,

	/** 71 */
	AGREE_JOIN_SPACE,

	/** 72 */
	JOIN_SPACES,

	/** 73 */
	SHARE,

	/** 74 */
	CHECK_NEED_ASK_CODE,

	/** 75 */
	CREATE_INVITATION,

	/** 76 */
	GET_BANNER_LIST,

	// session
	/** 77 */
	SESSION_SILENT_SETTING,

	/** 78 获好友 */
	GET_FRIEND,

	//获取热门用户活动地址
	GET_ACTIVITY_URL,

	// 收藏动态
	/** 80 */
	SET_FAVORITES,

	/** 81 */
	DELETE_FAVORITES,

	/** 82 */
	GET_FAVORITES,

	// 设置匹配用户性别
	SET_MATCHSEX,

	// 获取匹配用户性别
	GET_MATCHSEX,

	// 获取卡片
	/** 85 */
	GET_CARD_LIST,

	// 批量喜欢用户
	MULTI_LIKE,

	// 批量不喜欢用户
	MULTI_DISLIKE,

	// 获取彼此喜欢的用户
	GET_MATCHED,

	//从标签系统中获取标签列表
	GET_TAGS,

	//上传标签
	SET_TAGS,

	//上传经度，纬度，地址，行政区划
	SET_LOCATIONS
}
