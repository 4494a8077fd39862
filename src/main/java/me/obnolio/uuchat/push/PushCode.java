/*
 * Integer codes that tell which kind of push notification arrived, one named constant per kind,
 * with all values distinct; each is a compile-time int, so it can serve as a switch case label.
 */
package me.obnolio.uuchat.push;

public class PushCode {

    public static final int NEW_MESSAGE = 1; // 新消息
    public static final int FRIENDS_APPLY = 2; // 好友申请
    public static final int ADD_GROUP_MEMBER = 3; // 添加群组成员 
    public static final int DEL_GROUP_MEMBER = 4; // 删除群组成员
    /**
     * Values 5 and 6 are not assigned, so the codes are not consecutive.
     */
    public static final int STATUS_NEW_LIKE = 7; // 新的点赞
    public static final int STATUS_NEW_COMMENT = 8; // 新的评论 
    /**
     * Value 9 is skipped as well; from 10 the codes run consecutively up to 22.
     */
    public static final int AT = 10; // 通知用户有人在朋友圈里@了他
    public static final int FRIENDS_AGREE = 11; // 好友回应邀请
    public static final int SESSION_UPDATE = 12; // 更新回话
    public static final int SESSION_DESTROYED = 13; // 回话已被销毁
    public static final int SPACE_APPLY = 14; // 空间申请
    public static final int SPACE_ACTIVED = 15; // 空间激活
    public static final int SPACE_APPLY_ACCEPTED = 16; // 空间申请被接受
    public static final int SPACE_HAS_NEW_STATUS = 17; // 空间有新状态
    public static final int SPACE_UPDATE = 18; // 空间状态改变，建筑被拆。
    public static final int LEADER_QUIT_GROUP = 19; // 队长退出群组
    public static final int NEW_SPACE_INVITATION = 20; //空间邀请链接
    public static final int NEW_MOMENT_STATUS = 21; // 看你朋友圈
    public static final int NEW_MATCHING = 22; // 附近的人
}
