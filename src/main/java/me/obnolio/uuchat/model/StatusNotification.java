/*
 * Stores notifications about activity on a status (likes, normal comments, sticker comments and
 * mentions) in the status_notifications table. Each row is identified by the server-side
 * statusNotificationId, which exists and update match on. A row points to its status by statusId:
 * getStatusFromDB looks that status up in the statuses table, while getStatus only returns an
 * object set in memory. getUnreadSizeCircle counts unread rows across the whole table.
 */
package me.obnolio.uuchat.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

@Table(name = "status_notifications")
public class StatusNotification extends Model implements IModel {

    private static final long serialVersionUID = 1L;

    /** 喜欢 */
    public static final int TYPE_LIKE = 1;

    /** 普通评论 */
    public static final int TYPE_NORMAL_COMMENT = 2;

    /** 趣评 */
    public static final int TYPE_STICKER_COMMENT = 3;

    /** 提到我 */
    public static final int TYPE_AT = 4;

    /** 私教 */
    public static final int NOTIFICATION_TYPE_SPACE = 2;

    /** 朋友圈 */
    public static final int NOTIFICATION_TYPE_CIRCLE = 1;

    @Column(index = true)
    private String statusNotificationId;

    @Column
    private String statusId;

    @Column
    private String targetUid;

    @Column
    private String applyUid;

    /**
     * Holds one of the TYPE_ codes (1 to 4) for what happened.
     */
    @Column
    private int type;

    @Column
    private long createdAt;

    @Column
    private boolean isRead;

    @Column
    private String commentContent;

    @Column
    private String anonyAvatar;

    @Column
    private String stickerCommentId;

    /**
     * Not a column, so it is null after a database load until setStatus is called. getStatusFromDB
     * reads the stored copy instead.
     */
    private Status status;

    /**
     * Holds a NOTIFICATION_TYPE_ code: 1 for the circle, 2 for the space. These share numbers with
     * the TYPE_ codes but live in a separate field.
     */
    @Column
    private int statusType;

    /**
     * Counts every row with isRead false, without filtering on statusType.
     */
    public static int getUnreadSizeCircle() {
        return new Select().from(StatusNotification.class).where("isRead=?", false).count();
    }

    /**
     * Has the same effect as setRead; both write isRead.
     */
    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public int getStatusType() {
        return statusType;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public String getApplyUid() {
        return applyUid;
    }

    public void setApplyUid(String applyUid) {
        this.applyUid = applyUid;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getStatusNotificationId() {
        return statusNotificationId;
    }

    public void setStatusNotificationId(String statusNotificationId) {
        this.statusNotificationId = statusNotificationId;
    }

    public String getTargetUid() {
        return targetUid;
    }

    public void setTargetUid(String targetUid) {
        this.targetUid = targetUid;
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

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getAnonyAvatar() {
        return anonyAvatar;
    }

    public void setAnonyAvatar(String anonyAvatar) {
        this.anonyAvatar = anonyAvatar;
    }

    public String getStickerCommentId() {
        return stickerCommentId;
    }

    public void setStickerCommentId(String stickerCommentId) {
        this.stickerCommentId = stickerCommentId;
    }

    /**
     * Returns null without a query when statusId is null; otherwise returns the first matching
     * status, or null if none exists.
     */
    public Status getStatusFromDB() {
        return statusId == null ? null : new Select().from(Status.class)
                .where("statusId=?", statusId).executeSingle();
    }

    /**
     * Matches on statusNotificationId, so an unsaved object built from server data can check
     * whether the notification is already stored.
     */
    public boolean exists() {
        return new Select().from(getClass()).where("statusNotificationId=?", statusNotificationId)
                .exists();
    }

    /**
     * Updates every row with this statusNotificationId, with args filling the placeholders in set.
     * The fields of this object stay as they were.
     */
    public void update(String set, Object... args) {
        new Update(getClass()).set(set, args).where("statusNotificationId=?", statusNotificationId)
                .execute();
    }

}
