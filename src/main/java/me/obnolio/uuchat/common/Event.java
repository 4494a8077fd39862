/*
 * Defines string keys named after screen actions, grouped by the comments into message, contact,
 * circle and profile screens, with each value equal to its constant name in lower case. There is
 * no logic here; other code reads these constants, and keeping the name-equals-value pattern lets
 * a key be found from either form.
 */
package me.obnolio.uuchat.common;

/**
 * Every field of an interface is implicitly public, static and final, so the modifiers written on
 * each line add nothing, and any class that implements this interface can use the keys without the
 * Event prefix.
 */
public interface Event {
	// 消息界面
	/**
	 * 在消息界面点击“聊天”图标
	 */
	public final static String UU_MESSAGE_CHAT1_GUESS = "uu_message_chat1_guess";
	/**
	 * 在消息界面点击“聊天”卡片
	 */
	public final static String UU_MESSAGE_CHAT2_SWITCH = "uu_message_chat2_switch";
	/**
	 * 在消息界面点击底部“+”按钮
	 */
	public final static String UU_MESSAGE_NEWCHAT_GROUPCHAT = "uu_message_newchat_groupchat";
	/**
	 * 在消息界面选择“拍照”
	 */
	public final static String UU_MESSAGE_CHAT_PHOTOGRAPH = "uu_message_chat_photograph";
	/**
	 * 在消息界面选择“语音输入”
	 */
	public final static String UU_MESSAGE_CHAT_VOICE = "uu_message_chat_voice";
	/**
	 * 在消息界面选择“手写输入”
	 */
	public final static String UU_MESSAGE_CHAT_WRITING = "uu_message_chat_writing";
	/**
	 * 在消息界面选择“表情输入”
	 */
	public final static String UU_MESSAGE_CHAT_EXPRESSION = "uu_message_chat_expression";
	/**
	 * 在消息界面选择“拓展选项”
	 */
	public final static String UU_MESSAGE_CHAT_EXPANSION = "uu_message_chat_expansion";
	/**
	 * 进入聊天页面
	 */
	public final static String UU_MESSAGE_NEWCHAT_CHAT1 = "uu_message_newchat_chat1";
	/**
	 * Has no doc comment of its own; the note above covers only the CHAT1 key. Its value differs
	 * from that key only in the final digit, so code that checks for one of the pair will not
	 * match the other.
	 */
	public final static String UU_MESSAGE_NEWCHAT_CHAT2 = "uu_message_newchat_chat2";

	/**
	 * 刷新聊天列表
	 */
	public final static String UU_MESSAGE_GROUPCHAT_TITLE = "uu_message_groupchat_title";

	// 联系人
	/*
	 * 在联系人界面选择“天合”禽
	 */
	public final static String UU_FRIEND_NEWFRIEND_CONSTELLATION = "uu_friend_newfriend_constellation";
	/**
	 * 选择恋星座方式
	 */
	public final static String UU_FRIEND_NEWFRIEND_CONSTELLATION_CHOOSECONSTELLATION = "uu_friend_newfriend_constellation_chooseconstellation";
	/**
	 * 添加标签
	 */
	public final static String UU_FRIEND_NEWFRIEND_CONSTELLATION_CHOOSELABEL = "uu_friend_newfriend_constellation_chooselabel";
	/**
	 * 恋星座与该用户聊天
	 */
	public final static String UU_FRIEND_NEWFRIEND_CONSTELLATION_CHAT = "uu_friend_newfriend_constellation_chat";
	/**
	 * 放弃恋星座结果，与该用户聊天
	 */
	public final static String UU_FRIEND_NEWFRIEND_CONSTELLATION_CHAT_GUSEE = "uu_friend_newfriend_constellation_chat_gusee";
	/**
	 * 退出恋座
	 */
	public final static String UU_FRIEND_NEWFRIEND_CONSTELLATION_BACK = "uu_friend_newfriend_constellation_back";

	/**
	 * 添加好友按钮
	 */
	public final static String UU_FRIEND_NEWFRIEND_ADD = "uu_friend_newfriend_add";
	/**
	 * 添加好友
	 */
	public final static String UU_FRIEND_ADDRESSLIST_INVITE = "uu_friend_addresslist_invite";
	/**
	 * 选择联系人
	 */
	public final static String UU_FRIEND_DETAILS = "uu_friend_details";
	/**
	 * Same chat1/chat2 pairing as the message-screen keys, but under the uu_friend_details prefix,
	 * so a new chat started from a contact's details has a value distinct from one started on the
	 * message screen.
	 */
	public final static String UU_FRIEND_DETAILS_NEWCHAT_CHAT1 = "uu_friend_details_newchat_chat1";
	/**
	 * Like its CHAT1 partner above, carries no doc comment; its prefix is what sets it apart from
	 * the message-screen CHAT2 key.
	 */
	public final static String UU_FRIEND_DETAILS_NEWCHAT_CHAT2 = "uu_friend_details_newchat_chat2";

	// 朋友圈
	/*
	 * 在朋友圈界面点击“动态”图标
	 */
	public final static String UU_DISCOVERY_TITLE_NEARBY = "uu_discovery_title_nearby";
	/**
	 * 在朋友圈界面点击“朋友圈”图标
	 */
	public final static String UU_DISCOVERY_TITLE_CIRCLE = "uu_discovery_title_circle";
	/**
	 * 刷新朋友圈列表
	 */
	public final static String UU_DISCOVERY_STATUS1 = "uu_discovery_status1";
	/**
	 * 刷新“天合”红点
	 */
	public final static String UU_DISCOVERY_STATUS_COMMENT = "uu_discovery_status_comment";
	/**
	 * 重新编辑第一类信息
	 */
	public final static String UU_DISCOVERY_ISSUE1 = "uu_discovery_issue1";
	/**
	 * 重新编辑第二类消息
	 */
	public final static String UU_DISCOVERY_ISSUE2 = "uu_discovery_issue2";
	/**
	 * 重新编辑第三类消息
	 */
	public final static String UU_DISCOVERY_ISSUE3 = "uu_discovery_issue3";
	/**
	 * 重新编辑第四类消息
	 */
	public final static String UU_DISCOVERY_ISSUE4 = "uu_discovery_issue4";
	/**
	 * 评论
	 */
	public final static String UU_DISCOVERY_GUESS = "uu_discovery_guess";

	/**
	 * 删除朋友圈消息
	 */
	public final static String UU_DISCOVERY_INFORM_DELETE = "uu_discovery_inform_delete";
	/**
	 * 跳转到删除朋友圈
	 */
	public final static String UU_DISCOVERY_INFORM_SKIPTOSTATUS = "uu_discovery_inform_skiptostatus";

	// 我
	/**
	 * 更换头像
	 */
	public final static String UU_MINE_AVATAR_TAKEAPICTURE = "uu_mine_avatar_takeapicture";
	/**
	 * 相册获取头像
	 */
	public final static String UU_MINE_AVATAR_PHOTOGRAPH = "uu_mine_avatar_photograph";
	/**
	 * 修改昵称
	 */
	public final static String UU_MINE_NICKNAME = "uu_mine_nickname";
	/**
	 * 修改将座
	 */
	public final static String UU_MINE_CONSTELLATION = "uu_mine_constellation";
	/**
	 * 打开设置
	 */
	public final static String UU_MINE_SETUP = "uu_mine_setup";
	/**
	 * 意见与反馈
	 */
	public final static String UU_MINE_SETUP_FEEDBACK = "uu_mine_setup_feedback";
	/**
	 * 意见反馈投递
	 */
	public final static String UU_MINE_SETUP_FEEDBACK_DELIVERY = "uu_mine_setup_feedback_delivery";
	/**
	 * 清理缓存
	 */
	public final static String UU_MINE_SETUP_CACHE = "uu_mine_setup_cache";
	/**
	 * 更新页面
	 */
	public final static String UU_MINE_SETUP_APPSTORE = "uu_mine_setup_appstore";
	/**
	 * 退出登录
	 */
	public final static String UU_SIGNOUT = "uu_signout";

	/**
	 * 朋友圈
	 */
	public final static String UU_JOINED = "uu_joined";
}
