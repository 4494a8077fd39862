/*
 * Maps a feed status to an ActiveAndroid table named statuses and gathers the queries that read it
 * back. Rows are found by the server-side statusId, not by the ActiveAndroid row id: getStatus,
 * exists and update all match on it, and comments, sticker comments and likes are fetched from
 * their own tables by that same statusId. The static finders filter by type, sessionId, isActive,
 * contentType or a flag and return the newest first, while getFailedStatus returns the oldest
 * unsent row. Video details and recommended friends are kept as JSON text and decoded with Gson on
 * each call, and the author comes from the shared user cache with a database fallback.
 */
package me.obnolio.uuchat.model;

import android.database.Cursor;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import me.obnolio.uuchat.util.MemeryCache;

@Table(name = "statuses")
public class Status extends Model implements IModel {

    private static final long serialVersionUID = 1L;

    /** 【非独拥，匿名】状态 */
    public static final int TYPE_ANONYMOUS = 5;

    /** 【实名】状态 */
    public static final int TYPE_REALNAME = 6;

    /** 【私教】状态 */
    public static final int TYPE_SPACE = 7;

    /** 【约约】状态 */
    public static final int TYPE_YOYO = 8;

    /**
     * Codes for which list a screen shows. They are separate from the TYPE_ codes: 5 to 7 match,
     * but 8 here is the profile list while TYPE_YOYO is 8 and the yoyo list is 9, so the two sets
     * must not be swapped.
     */
    public static final int LIST_TYPE_ANONYMOUS = 5;

    public static final int LIST_TYPE_REALNAME = 6;

    public static final int LIST_TYPE_SPACE = 7;

    public static final int LIST_TYPE_PROFILE = 8;

    public static final int LIST_TYPE_YOYO = 9;

    /**
     * Favorite and hot lists use codes above 1000, well clear of the 5 to 9 range above.
     */
    public static final int LIST_TYPE_FAVORITE = 1002;

    public static final int LIST_TYPE_HOT = 1001;

    /** 正在发送 */
    public static final int POST_ING = 1;

    /** 发送成功 */
    public static final int POST_SUCCESS = 2;

    /** 发送失败 */
    public static final int POST_FAILED = 3;

    /** 空闲 */
    public static final int POST_IDEL = 4;

    /** 一级标签：朋友圈 */
    public static final int TAG_LEVEL1 = 2;

    /** 二级标签：朋友圈 */
    public static final int TAG_LEVEL2 = 3;

    /** 一级标签：热门 */
    public static final int TAG_HOT = 5;

    /** 一级标签：推荐 */
    public static final int TAG_TOP = 6;

    /** 附近朋友标签 */
    public static final int TAG_NEARBY = 4;

    // 我发的状态
    public static final int TAG_MY = 1;

    /**
     * Server-side id used as the key by getStatus, exists, update and the comment, sticker comment
     * and like queries. It is indexed because all of those filter on it.
     */
    @Column(index = true)
    private String statusId;

    @Column
    private String content;

    @Column
    private String thumbnailImage;

    /** 状态类型 use:{@linkplain #TYPE_ANONYMOUS} */
    @Column
    private int type;

    @Column
    private String uid;

    @Column
    private String image;

    /** 状态所属标签 */
    @Column
    private int tag;

    @Column
    private int commentNum;

    @Column
    private int stickerCommentNum;

    @Column
    private int likedNum;

    @Column
    private boolean isLiked;

    /** 点赞列表 */
    private ArrayList<Like> likeList;

    /**
     * The session queries that check this flag (both getPhotoStatuses overloads, getStatuses(type,
     * sessionId) and getStatusSize) return only rows where it is true. getStatuses(limit, type,
     * sessionId) does not check it.
     */
    @Column
    private boolean isActive;

    @Column
    private String sessionId;

    @Column
    private String spaceId;

    /** 发布状态，用来查看消息发送状态 POST_ING/POST_SUCCESS/POST_FAILED/POST_IDEL */
    @Column
    private int state;

    /**
     * Sort key for every list query here. Feeds list newest first, while the retry lookup and the
     * child lists go oldest first.
     */
    @Column
    private long createdAt;

    /** 评论列表 */
    private ArrayList<Comment> commentList;

    /** 表情动作评论列表 */
    private ArrayList<StickerComment> stickerCommentList;

    /** 用来标识是否是约约 */
    @Column
    private boolean isMyYoYo;

    /** 用来标识是否是热门约约 */
    @Column
    private boolean isHot;

    /**
     * Not a column, so it is only present when set on this object in memory.
     */
    private Space spaceInfo;

    /**
     * Bit field read by isAnonymous (value 1) and isBurn (value 2). For example, 3 means both bits
     * are set.
     */
    @Column
    private int maskCode;

    public static final int STATUS_MASK_CODE_IS_ANONYMOUS = 1;

    public static final int STATUS_MASK_CODE_IS_BURN = 1 << 1;

    /** 状态内容类型 */
    @Column
    private int contentType;

    /** 视频状态 */
    public static final int STATUS_CONTENT_TYPE_VIDEO = 2;

    /** 普通状态 */
    public static final int STATUS_CONTENT_TYPE_NORMAL = 1;

    /** 同步到朋友圈 1成功，2错误 */
    @Column
    private int momentSync;

    /**
     * Values stored in momentSync: 1 when syncing to the moment feed worked, 2 when it failed.
     */
    public static final int STATUS_SYNC_TO_MOMENT_OK = 1;

    public static final int STATUS_SYNC_TO_MOMENT_NG = 2;

    /**
     * JSON text of a VideoInfo. getVideoContent decodes it only when contentType is the video
     * code.
     */
    @Column
    private String videoInfo;

    @Column
    private int viewCount;

    /**
     * JSON array of UIFriend objects kept as text. getRemends decodes it again on each call.
     */
    @Column
    private String remendFriends;

    public Status() {
        super();
    }

    public boolean isMyYoYo() {
        return isMyYoYo;
    }

    public void setIsMyYoYo(boolean isMyYoYo) {
        this.isMyYoYo = isMyYoYo;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setIsHot(boolean isHot) {
        this.isHot = isHot;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public Space getSpaceInfo() {
        return spaceInfo;
    }

    public void setSpaceInfo(Space spaceInfo) {
        this.spaceInfo = spaceInfo;
    }

    /**
     * Returns up to limit statuses of the given type that are flagged isMyYoYo, newest first.
     * sessionId and isActive are not checked.
     */
    public static List<Status> getStatuses(int limit, int type) {
        return new Select().from(Status.class).where("type=? and isMyYoYo=?", type, true)
                .orderBy("createdAt desc").limit(limit).execute();
    }

    /**
     * Returns rows flagged isHot across all types, newest first, capped at limit.
     */
    public static List<Status> getHotStatuses(int limit) {
        return new Select().from(Status.class).where("isHot=?", true).orderBy("createdAt desc")
                .limit(limit).execute();
    }

    /**
     * Keeps only active rows of this type and session whose contentType is normal, which leaves
     * out video statuses. Results are newest first and capped at limit.
     */
    public static List<Status> getPhotoStatuses(int limit, int type, String sessionId) {
        return new Select()
                .from(Status.class)
                .where("isActive=? and type=? and sessionId=? and contentType=?", true, type,
                        sessionId, STATUS_CONTENT_TYPE_NORMAL).orderBy("createdAt desc")
                .limit(limit).execute();
    }

    /**
     * Returns the first row with this statusId, or null when there is none.
     */
    public static Status getStatus(String statusId) {
        return new Select().from(Status.class).where("statusId=?", statusId).executeSingle();
    }

    /**
     * Returns every status by this author regardless of type, session or active flag, newest
     * first.
     */
    public static List<Status> getProfileStatusByUserId(int limit, String userId) {
        return new Select().from(Status.class).where("uid=?", userId).orderBy("createdAt desc")
                .limit(limit).execute();
    }

    /**
     * Returns the single oldest status whose state is failed or idle, or null when none is
     * pending. If the caller updates state after each resend, repeated calls work through the
     * backlog in creation order.
     */
    public static Status getFailedStatus() {
        return new Select().from(Status.class).where("state in (?,?)", POST_FAILED, POST_IDEL)
                .orderBy("createdAt asc").executeSingle();
    }

    /**
     * Counts all rows in the table, with no filter.
     */
    public static int getCount() {
        return new Select().from(Status.class).count();
    }

    /**
     * Unlike getStatuses(type, sessionId), this overload does not require isActive, so inactive
     * rows are returned too.
     */
    public static List<Status> getStatuses(int limit, int type, String sessionId) {
        return new Select().from(Status.class).where("type=? and sessionId=?", type, sessionId)
                .orderBy("createdAt desc").limit(limit).execute();
    }

    /**
     * Returns all active rows of this type and session, newest first, with no cap. getStatusSize
     * counts the same rows.
     */
    public static List<Status> getStatuses(int type, String sessionId) {
        return new Select().from(Status.class)
                .where("isActive=? and type=? and sessionId=?", true, type, sessionId)
                .orderBy("createdAt desc").execute();
    }

    /**
     * Uses the same filter as the limited overload but returns every match.
     */
    public static List<Status> getPhotoStatuses(int type, String sessionId) {
        return new Select()
                .from(Status.class)
                .where("isActive=? and type=? and sessionId=? and contentType=?", true, type,
                        sessionId, STATUS_CONTENT_TYPE_NORMAL).orderBy("createdAt desc").execute();
    }

    /**
     * Runs exactly the query of getPhotoStatuses(type, sessionId); the second argument is matched
     * against the sessionId column.
     */
    public static List<Status> getPhotoStatusesByUid(int type, String sessionId) {
        return new Select()
                .from(Status.class)
                .where("isActive=? and type=? and sessionId=? and contentType=?", true, type,
                        sessionId, STATUS_CONTENT_TYPE_NORMAL).orderBy("createdAt desc").execute();
    }

    /**
     * Counts the rows that getStatuses(type, sessionId) would return, without loading them.
     */
    public static int getStatusSize(int type, String sessionId) {
        return new Select().from(Status.class).where("isActive=? and type=? and sessionId=?", true,
                type, sessionId).count();
    }

    /**
     * Turns a tag code into its display label. TAG_MY and both level tags share one label, and any
     * unknown code yields an empty string, never null.
     */
    public static String getTagDes(int tag) {
        String des;
        switch (tag) {
            case TAG_MY:
                des = "来自朋友圈";
                break;
            case TAG_LEVEL1:
                des = "来自朋友圈";
                break;
            case TAG_LEVEL2:
                des = "来自朋友圈";
                break;
            case TAG_NEARBY:
                des = "附近朋友";
                break;
            case TAG_HOT:
                des = "热门";
                break;
            case TAG_TOP:
                des = "推荐";
                break;
            default:
                des = "";
                break;
        }
        return des;
    }

    public String getRemendFriends() {
        return remendFriends;
    }

    public void setRemendFriends(String remendFriends) {
        this.remendFriends = remendFriends;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getMaskCode() {
        return maskCode;
    }

    public int getMomentSync() {
        return momentSync;
    }

    public void setMomentSync(int momentSync) {
        this.momentSync = momentSync;
    }

    public void setMaskCode(int maskCode) {
        this.maskCode = maskCode;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(String videoInfo) {
        this.videoInfo = videoInfo;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getStickerCommentNum() {
        return stickerCommentNum;
    }

    public void setStickerCommentNum(int stickerCommentNum) {
        this.stickerCommentNum = stickerCommentNum;
    }

    public int getLikedNum() {
        return likedNum;
    }

    public void setLikedNum(int likedNum) {
        this.likedNum = likedNum;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public ArrayList<Comment> getCommentList() {
        return commentList;
    }

    public ArrayList<StickerComment> getStickerCommentList() {
        return stickerCommentList;
    }

    /**
     * Tests bit value 2 on its own, so maskCode 2 and 3 both count as burn.
     */
    public boolean isBurn() {
        return (getMaskCode() & STATUS_MASK_CODE_IS_BURN) == STATUS_MASK_CODE_IS_BURN;
    }

    /**
     * True only when maskCode is exactly 3, which is IS_ANONYMOUS (1) plus IS_BURN (2) with no
     * other bit set. For example, 7 contains both bits but returns false.
     */
    public boolean isBurnAndAnonymous() {
        return getMaskCode() == 3;
    }

    /**
     * Tests bit value 1 on its own, so maskCode 1 and 3 both count as anonymous.
     */
    public boolean isAnonymous() {
        return (getMaskCode() & STATUS_MASK_CODE_IS_ANONYMOUS) == STATUS_MASK_CODE_IS_ANONYMOUS;
    }

    public ArrayList<Like> getLikeList() {
        return likeList;
    }

    /**
     * Reads this status's comments from the database by statusId, oldest first, at most size rows.
     * The in-memory commentList is not used or changed.
     */
    public List<Comment> getCommentsFromDB(int size) {
        return new Select().from(Comment.class).where("statusId=?", statusId)
                .orderBy("createdAt asc").limit(size).execute();
    }

    /**
     * Returns every sticker comment stored for this statusId, oldest first, with no limit.
     */
    public List<StickerComment> getStickerCommentsFromDB() {
        return new Select().from(StickerComment.class).where("statusId=?", statusId)
                .orderBy("createdAt asc").execute();
    }

    /**
     * Returns only like rows with isLiked true; rows stored with false are left out.
     */
    public List<Like> getLikesFromDB() {
        return new Select().from(Like.class).where("statusId=? and isLiked=?", statusId, true)
                .orderBy("createdAt asc").execute();
    }

    /**
     * Checks the shared user cache first and falls back to the users table. If the cache instance
     * is missing, it calls init and fetches the instance again. A database hit is put into the
     * cache so later calls skip the query, but a miss is not cached and queries again each time.
     * Returns null when no user has this uid.
     */
    public User getAuthor() {
        MemeryCache<String, User> cacheUser = MemeryCache.getUserIntence();
        if (cacheUser == null) {
            MemeryCache.init();
            cacheUser = MemeryCache.getUserIntence();
        }

        User user = cacheUser.get(uid);
        if (user == null) {
            user = new Select().from(User.class).where("uid=?", uid).executeSingle();
            if (user != null)
                cacheUser.put(uid, user);
        }
        return user;
    }

    /**
     * Checks by statusId rather than row id. This lets an object built from server data and never
     * saved find out whether its status is already stored.
     */
    public boolean exists() {
        return new Select().from(getClass()).where("statusId=?", statusId).exists();
    }

    /**
     * Runs an UPDATE on every row with this statusId, with args filling the placeholders in set.
     * For example, update("likedNum=?", 4) sets likedNum to 4 in the table. The fields of this
     * object are left unchanged.
     */
    public void update(String set, Object... args) {
        new Update(getClass()).set(set, args).where("statusId=?", statusId).execute();
    }

    /**
     * Returns null unless contentType is the video code and videoInfo text is present. Otherwise
     * it parses a new VideoInfo from the JSON on every call, and Gson throws on malformed JSON.
     */
    public VideoInfo getVideoContent() {
        VideoInfo videoInfo = null;
        if (contentType == Status.STATUS_CONTENT_TYPE_VIDEO && this.videoInfo != null) {
            videoInfo = new Gson().fromJson(this.videoInfo, VideoInfo.class);
        }
        return videoInfo;
    }

    /**
     * Returns null when remendFriends is null. Otherwise it decodes a new list from the JSON on
     * every call; the TypeToken makes Gson build UIFriend elements inside an ArrayList rather than
     * plain maps.
     */
    public ArrayList<UIFriend> getRemends() {
        ArrayList<UIFriend> remends = null;
        if (remendFriends != null) {
            remends = new Gson().fromJson(remendFriends, new TypeToken<List<UIFriend>>() {
            }.getType());
        }
        return remends;
    }

    @Override
    public String toString() {
        // Lists identity, counts and child lists only. sessionId, state, maskCode, contentType and
        // spaceId are left out.
        return "Status [statusId=" + statusId + ", uid=" + uid + ", type=" + type + ", content="
                + content + ", image=" + image + ", tag=" + tag + ", commentNum=" + commentNum
                + ", stickerCommentNum=" + stickerCommentNum + ", likedNum=" + likedNum
                + ", isLiked=" + isLiked + ", isActive=" + isActive + ", createdAt=" + createdAt
                + ", commentList=" + commentList + ", stickerCommentList=" + stickerCommentList
                + ", likeList=" + likeList + "]";
    }

    /**
     * Gson writes every field, including the lists and spaceInfo that are not columns, in the same
     * shape that fromCursor parses back.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Rebuilds the status from the JSON stored in the "json" column of a provider table.
     */
    public static Status fromCursor(Cursor cursor) {
        // Needs the cursor positioned on a row that has a json column.
        return new Gson().fromJson(cursor.getString(cursor.getColumnIndex("json")), Status.class);
    }
}
