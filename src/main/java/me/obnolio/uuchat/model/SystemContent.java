/*
 * Immutable message content that carries a numeric event code and a description text.
 */
package me.obnolio.uuchat.model;

public class SystemContent extends Content {

	/** 群创建完毕 */
	public static final int CODE_GROUP_CREATED = 1;

	/** 添加群成员 */
	public static final int CODE_MEMBER_ADDED = 2;

	/** 移除群成员 */
	public static final int CODE_MEMBER_REMOVED = 3;

	/** 解散了群房间 */
	public static final int CODE_GROUP_DELETED = 4;

	/** 更新了群名称 */
	public static final int CODE_GROUP_UPDATED = 5;

	/** 退出了群聊 */
	public static final int CODE_MEMBER_QUIT = 6;

	/** 猜错了 */
	public static final int CODE_GUESS_WRONG = 7;

	/** 猜对了 */
	public static final int CODE_GUESS_RIGHT = 8;

	/**
	 * Holds one of the CODE_ values 1 to 8; it is set only by the constructor, since there are no
	 * setters.
	 */
	private int code;

	private String desc;

	public SystemContent(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	@Override
	public String toString() {
		return "SystemContent [code=" + code + ", desc=" + desc + "]";
	}

}
