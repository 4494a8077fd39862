/*
 * Holds string identifiers for requests and incoming notifications, with each value equal to its
 * constant name. The class has no methods or state of its own; callers read the static fields
 * directly, so any change to a value changes what every caller sends or compares.
 */
package me.obnolio.uuchat.common;

/**
 * 定义所有请求的请求ID，以及需要等待响应的请求ID;<br>
 * 所有请求都不可以改变；
 * 
 */
public class RequestId {
	public static final String SPACE_AGREE_JOIN = "SPACE_AGREE_JOIN"; // 同意圈子加入请求
	public static final String GET_SPACE = "GET_SPACE"; // 获取圈子
	public static final String NEW_SPACE_INVITATION = "NEW_SPACE_INVITATION"; // 得到一个圈子邀请
	public static final String NEW_MATCHING = "NEW_MATCHING"; // 得到一个恋星座匹配信息
	public static final String SPACE_HAS_NEW_STATUS = "SPACE_HAS_NEW_STATUS"; // 圈子有新的状态信息
	public static final String SPACE_APPLY_ACCEPTED = "SPACE_APPLY_ACCEPTED"; // 加入一个圈子,并向服务器请求加入这个圈子，然后得到服务器的回应：申请通过
	public static final String SPACE_ACTIVED = "SPACE_ACTIVED";

	public static final String GET_MESSAGES = "GET_MESSAGES"; // 获取聊天记录
	/**
	 * From here down the constants carry no notes; as above, each value is just the name itself,
	 * so renaming a constant without also changing its string leaves the value callers see
	 * unchanged.
	 */
	public static final String NEW_YOYO_STATUS = "NEW_YOYO_STATUS";
	public static final String GET_SESSION = "GET_SESSION";
	public static final String GET_FRIENDS = "GET_FRIENDS";
	public static final String DELETE_FRIENDS = "DELETE_FRIENDS";
	public static final String GET_STATUS_NOTIFICATIONS = "GET_STATUS_NOTIFICATIONS";

	public static final String GET_USERS = "GET_USERS";
	public static final String GET_MEMBERS = "GET_MEMBERS";
	public static final String GET_APPLICANTS = "GET_APPLICANTS";

	public static final String CREATE_STICKER_COMMENT = "CREATE_STICKER_COMMENT";

	public static final String CREATE_STATUS = "CREATE_STATUS";

	public static final String MULTI_LIKE = "MULTI_LIKE";
}
