package me.obnolio.uuchat.api;

/**
 * Server endpoints, each holding a relative path that url() joins to the host: the system property
 * uuchat.api.host when set, else HOST. Several entries share one path and differ only by the HTTP
 * method the caller picks.
 */
public enum Api {

    /** 发表心情 */
    CREATE_STATUS("status"),
    /** 获取心情列表 */
    GET_STATUS_LIST("status"),
    /** 获取推荐心情列表 */
    GET_HOT_STATUS_LIST("status/popular"),
    /** 喜欢他的心情 */
    LIKE_STATUS("status/%1$s/like"),
    /** 取消喜欢他的心情 */
    DISLIKE_STATUS("status/%1$s/like"),
    /** 获取赞过的用户列表 */
    GET_LIKE_LIST("status/%1$s/likes"),
    /** 获取心情信息 */
    GET_STATUS("status/%1$s"),
    /** 删除自己的心情信息 */
    DELETE_STATUS("status/%1$s"),
    /** 心情查看次数 */
    VIEW_COUNTS("status/%1$s/viewcounts"),
    /** 评论心情 */
    CREATE_COMMENT("status/%1$s/comments"),
    /** 获取心情评论列表 */
    GET_COMMENT_LIST("status/%1$s/comments"),
    /** 表情评论 */
    CREATE_STICKER_COMMENT("status/%1$s/stickercomments"),
    /** 获取表情评论列表 */
    GET_STICKER_COMMENT_LIST("status/%1$s/stickercomments"),
    /** 获取表情列表 */
    GET_STICKER_LIST("stickers"),
    /** 获取表情 */
    GET_STICKER("stickers/%1$d"),
    /** 获取心情通知列表 */
    GET_STATUS_NOTIFICATION_LIST("status_notifications"),
    /** 接收心情通知 */
    RECEIVE_STATUS_NOTIFICATION_LIST("status_notifications/receive"),
    /** 校验askCode */
    CHECK_ASK_CODE("askcodes/check"),
    /** 获取短信验证码 */
    GET_SMS_CODE("smscodes"),
    /** 短信验证码验证 */
    CHECK_SMS_CODE("smscodes/check"),
    /** 创建新账号 */
    CREATE_USER("users"),
    /** 登录 */
    LOGIN("users/login"),
    /** 获取用户信息 */
    GET_USER("users/%1$s"),
    /** 获取用户信息列表 */
    GET_USER_LIST("users/fetch"),
    /** 获取推荐用户列表 */
    GET_HOT_USER_LIST("users/popular"),
    /** 修改已有账号信息 */
    UPDATE_USER("users/%1$s"),
    /** 修改密码 */
    UPDATE_PASSWORD("users/%1$s/password"),
    /** 重置密码 */
    RESET_PASSWORD("users/password/reset"),
    /** 搜索用户 */
    SEARCH_USER("users/search"),
    /** 检查注册是否需要askCode */
    CHECK_NEED_ASK_CODE("registration/check"),
    /** 上传通讯录 */
    UPLOAD_CONTACTS("friends/contacts/upload"),
    /** 申请加好友 */
    APPLY_TO_BE_FRIEND("friends/apply"),
    /** 同意好友请求 */
    AGREE_TO_BE_FRIEND("friends"),
    /** 获取好友列表 */
    GET_FRIEND_LIST("friends"),
    /** 邀请好友 */
    INVITE_FRIEND("friends/invite"),
    /** 获取邀请列表 */
    GET_INVITER_LIST("friends/inviters"),
    /** 获取等待好友同意列表 */
    GET_APPLICANT_LIST("friends/applicants"),
    /** 修改备注 */
    UPDATE_ALIAS("friends/alias"),
    /** 获取备注信息 */
    GET_ALIAS_LIST("friends/alias"),
    /** 删除好友 */
    DELETE_FRIEND("friends/%1$s/delete"),
    /** 投诉 */
    CREATE_COMPLAINT("complaints"),
    /** 意见反馈 */
    CREATE_FEEDBACK("feedbacks"),
    /** 获取版本信息 */
    CHECK_VERSION("versions/check"),
    /** 同步时间 */
    SYNC_TIME("time/sync"),
    /** 个推信息的绑定 */
    BIND_PUSH_INFO("pushinfos"),
    /** 个推信息的取消绑定 */
    UNBIND_PUSH_INFO("pushinfos"),
    /** 创建会话 */
    CREATE_SESSION("sessions"),
    /** 获取会话信息 */
    GET_SESSION("sessions/%1$s"),
    /** 设置群信息 */
    UPDATE_SESSION("sessions/%1$s"),
    /** 删除会话 */
    DELETE_SESSION("sessions/%1$s"),
    /** 增加群成员 */
    ADD_MEMBERS("sessions/%1$s/members"),
    /** 获取群成员列表 */
    GET_MEMBER_LIST("sessions/%1$s/members"),
    /** 删除群成员 */
    DELETE_MEMBER("sessions/%1$s/members/%2$s"),
    /** 退出群聊 */
    QUIT_GROUP("sessions/%1$s/members"),
    /** 拒绝空间邀请入群 */
    REFUSE_GROUP("spaces/%1$s/members/refuse"),
    /** 同意空间邀请入群 */
    AGREE_GROUP("spaces/%1$s/members/join"),
    /** 发送消息 */
    CREATE_MESSAGE("sessions/%1$s/messages"),
    /** 获取消息列表 */
    GET_MESSAGE_LIST("sessions/%1$s/messages"),
    /** 猜是谁 */
    GUESS_WHO("messages/%1$s/guess"),
    /** 创建群聚会 */
    CREATE_GROUP_PARTY("group_parties"),
    /**
     * Same path as CREATE_GROUP_PARTY; only the request method tells the two apart.
     */
    GET_GROUP_PARTY_LIST("group_parties"),
    /** 参与群聚会 */
    PARTICIPATE("group_parties/%1$s/participate"),
    /** 取消参与群聚会 */
    DISPARTICIPATE("group_parties/%1$s/participate"),
    /** 获取群聚会 */
    GET_GROUP_PARTY("group_parties/%1$s"),
    /** 获取群聚会参与人列表 */
    GET_PARTICIPANT_LIST("group_parties/%1$s/participants"),
    /**
     * Same path as GET_GROUP_PARTY; the caller's request method decides the action.
     */
    DELETE_GROUP_PARTY("group_parties/%1$s"),
    CREATE_SPACE("spaces"),
    /** 设置广场活跃 */
    PUT_SPACE_ACTIVE("sessions/%1$s/space_active"),
    /** 获取空间列表 */
    GET_SPACE_LIST("spaces"),
    /** 提交申请加入广场 */
    APPLY_JOIN_SPACE("spaces/%1$s/members/apply"),
    /** 广场用户入驻 */
    JOIN_SPACES("spaces/members/join"),
    /** 获取封面 */
    GET_SPACE_COVERS("spaces/covers"),
    /** 修改广场信息 */
    UPDATE_SPACE("spaces/%1$s"),
    /** 获取广场信息 */
    GET_SPACE("spaces/%1$s"),

    /** 分享 */
    SHARE("sharings"),
    /** 获取banner列表数据 */
    GET_BANNER_LIST("banners"),
    /** 邀请好友加入空间 */
    CREATE_INVITATION("spaces/%1$s/invitations"),
    /** 设置群聊是否免打扰 */
    SESSION_SILENT_SETTING("sessions/%1$s/members"),
    /** 获取活动的URL */
    GET_ACTIVITY_URL("activities/entrance"),
    /** 删除收藏 */
    DELETE_FAVORITES("favorites/%1$s"),
    /** 添加收藏 */
    FAVORITES("favorites"),

    /** 获取卡片列表 */
    GET_CARD_LIST("users/matching"),
    /** 用户配置 */
    USER_CONFIG("user_config"),
    /** 批量点喜欢  */
    MULTI_LIKE("users/multi_like"),
    /** 批量点不喜欢  */
    MULTI_DISLIKE("users/multi_dislike"),
    /** 获取成功撮合列表  */
    GET_MATCHED("users/matched"),
    /** 获取标签 */
    GET_TAGS("recommend/tags"),
    /** 设置标签 */
    SET_TAGS("recommend/tags/selection"),
    /** 上传位置 */
    SET_LOCATIONS("location/upload"),
    /**
     * This semicolon ends the constant list; constants added below it would not compile.
     */
    ;

    /**
     * Base prefix for every endpoint; it must end with a slash because relative paths are appended
     * without one.
     */
    private static final String HOST = "https://api.chatservice.example/v1_0_3/";

    private String url;

    /**
     * Paths containing %1$s or %2$s are templates: callers must pass them through String.format,
     * e.g. GET_STATUS with "42" gives HOST + "status/42".
     */
    private Api(String url) {
        this.url = url;
    }

    public String url() {
        return System.getProperty("uuchat.api.host", HOST) + this.url;
    }

}
