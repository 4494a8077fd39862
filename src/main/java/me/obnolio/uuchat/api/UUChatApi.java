/*
 * Lists the server endpoints of the chat client as enum constants, each pairing a code string with
 * a path template relative to the API host. Callers read code() for an identifier and url() for
 * the host plus template, then fill the numbered placeholders with String.format. Some templates
 * also carry query parameters.
 */
package me.obnolio.uuchat.api;

public enum UUChatApi {
    // 注册 登录
    NEW_USER("NEW_USER", "newuser"),
    /**
     * Has the same template as GET_USER, so the two are told apart only by code().
     */
    UPDATE_USER("UPDATE_USER", "users/%1$s"),
    GET_CODE("GET_CODE", "getcode"),
    LOGIN("LOGIN", "login"),
    GET_USER("GET_USER", "users/%1$s"),
    CHECK_ASK_CODE("CHECK_ASK_CODE", "checkaskcode"),
    APPLY_FOR_ASK_CODE("APPLY_FOR_ASK_CODE", "applyforaskcode"),
    // 动态
    NEW_STATUS("NEW_STATUS", "users/%1$s/newstatus"),
    /**
     * Takes five arguments in order: the path segment, then the listType, page, lng and lat
     * values; String.format does no URL escaping, so the values must already be URL-safe.
     */
    GET_STATUS_LIST("GET_STATUS_LIST", "users/%1$s/statuslist?listType=%2$s&page=%3$s&lng=%4$s&lat=%5$s"),
    NEW_LIKE("NEW_LIKE", "users/%1$s/newlike"),
    NEW_COMMENT("NEW_COMMENT", "status/%1$s/newcomment"),
    GET_COMMENT_LIST("GET_COMMENT_LIST", "status/%1$s/commentlist"),
    STATUS_MODEL("STATUS_MODEL", "statusmodel?type=%1$s"),
    GET_STATUS("GET_STATUS", "users/%1$s/status/%2$s"),
    // 地理位置
    SET_LOC("SET_LOC", "users/%1$s/setloc"),
    // 举报
    COMPLAINT("COMPLAINT", "users/%1$s/complaint"),
    // 朋友
    UPLOAD_CONTACTS("UPLOAD_CONTACTS", "users/%1$s/uploadcontacts"),
    REQ_NEW_FRIEND("REQ_NEW_FRIEND", "users/%1$s/reqnewfriend"),
    NEW_FRIEND("NEW_FRIEND", "users/%1$s/newfriend"),
    GET_FRIEND_LIST("GET_FRIEND_LIST", "users/%1$s/friends"),
    INVITE_FRIEND("INVITE_FRIEND", "users/%1$s/invite"),
    DELETE_FRIEND("DELETE_FRIEND", "users/%1$s/friends/%2$s"),
    GET_REQ_NEW_FRIEND_LIST("GET_REQ_NEW_FRIEND_LIST", "users/%1$s/getreqnewfriends"),
    //猜一猜
    GUESS_WHO("GUESS_WHO", "users/%1$s/guess"),
    GET_INVITER("GET_INVITER", "users/%1$s/getinviter"),
    //星座
    RAND_CONSTELLATION("RAND_CONSTELLATION", "users/%1$s/randconstellation"),
    GET_CONSTELLATION_FRIENDS("GET_CONSTELLATION_FRIENDS", "users/%1$s/getconstellationfriends"),
    // 聊天
    NEW_MESSAGE("NEW_MESSAGE", "users/%1$s/newmessage"),  //发送单条消息
    GET_MESSAGE_LIST("GET_MESSAGE_LIST", "users/%1$s/getmessages?time=%2$s"),   //拉取历史消息
    GET_NOTIFICATION_LIST("GET_NOTIFICATION_LIST", "users/%1$s/getnotifications"),    //拉取通知
    RECIVE_MESSAGES("RECIVE_MESSAGES", "users/%1$s/recivemessages"),
    READ_MESSAGES("READ_MESSAGES", "users/%1$s/readmessages"),
    RECIVE_NOTIFICATIONS("RECIVE_NOTIFICATIONS", "users/%1$s/recivenotifications"),
    // 会话
    NEW_SESSION("NEW_SESSION", "users/%1$s/newsession"),
    NEW_GROUP("NEW_GROUP", "users/%1$s/newgroup"),
    GET_SESSION_LIST("GET_SESSION_LIST", "users/%1$s/getsessions"),
    //推送
    BIND_PUSH_INFO("BIND_PUSH_INFO", "users/%1$s/bindpushinfo"),
    UNBIND_PUSH_INFO("UNBIND_PUSH_INFO", "users/%1$s/delpushinfo"),
    //检测
    CHECK_TIME("CHECK_TIME", "checktime"),
    CHECK_VERSION("CHECK_VERSION", "checkversion"),
    FEEDBACK("FEEDBACK", "users/%1$s/feedback");

    /**
     * Ends with a slash because every path is appended without one; a host set through the
     * property must also end with a slash.
     */
    private static final String HOST = "https://chat-api.example:443" + "/" + "v1_0_1/";

    private String mCode;
    private String mPath;

    private UUChatApi(String code, String path) {
        mCode = code;
        mPath = path;
    }

    /**
     * In every constant here the code equals the constant's name().
     */
    public String code() {
        return mCode;
    }

    /**
     * Returns the raw template; placeholders like %1$s stay in and must be filled with
     * String.format before use. The host is the system property uuchat.api.host when set (as for
     * Api), else HOST.
     */
    public String url() {
        // With no property set, LOGIN gives HOST followed by login, and
        // String.format(GET_MESSAGE_LIST.url(), id, t) fills %1$s with id and %2$s with t.
        return System.getProperty("uuchat.api.host", HOST) + mPath;
    }

}
