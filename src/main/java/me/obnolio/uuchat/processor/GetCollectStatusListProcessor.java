/*
 * Fetches a list of Favorites records through StatusesResource and mirrors it into the
 * ActiveAndroid database before reporting back. process returns a request id at once. On network
 * success an AsyncTask parses and stores the list off the main thread, and onPostExecute then
 * hands the list, or null, to the callback under that same id. Storing upserts each Favorites row
 * and then saves the status it wraps, with that status's comments, sticker comments and likes.
 * Network failures are forwarded unchanged apart from the id.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.StatusesResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.FavoritesListResponse;
import me.obnolio.uuchat.model.Comment;
import me.obnolio.uuchat.model.Favorites;
import me.obnolio.uuchat.model.Like;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.StickerComment;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.DBUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class GetCollectStatusListProcessor extends AbstractProcessor {

    /**
     * Kept so the signed-in uid can be read with AccountUtil on every save.
     */
    private Context mContext;
    private StatusesResource mStatusesResource;

    public GetCollectStatusListProcessor(Context context) {
        mContext = context;
        mStatusesResource = new StatusesResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        // The id is created before the request and captured by both callbacks, so the caller can
        // match the later onSuccess or onFailure to the value returned here; the resource's own
        // requestId is ignored.
        final long logicId = generateRequestId();
        mStatusesResource.getCollectStatusList(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                // Parsing and database writes run in doInBackground; only the callback runs in
                // onPostExecute, which AsyncTask calls on the main thread.
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Favorites>>() {
                    @Override
                    protected List<Favorites> doInBackground(Void... params) {
                        FavoritesListResponse rsp = (FavoritesListResponse) response;
                        FavoritesListResponse.Body body = rsp.getBody();
                        // An empty body ends up as a success with null in onPostExecute.
                        if(body == null) {
                            return null;
                        }
                        ArrayList<Favorites> statusList = body.getResults();
                        // A body without results is also passed on as success with null rather
                        // than as an error.
                        if(statusList == null) return null;
                        // Stored before returning, so by the time the callback sees the list its
                        // rows are already in the database.
                        saveOrUpdate(statusList);
                        return statusList;
                    }

                    @Override
                    protected void onPostExecute(List<Favorites> statusList) {
                        super.onPostExecute(statusList);
                        // Called even when statusList is null, so callers get null as a success
                        // value, not a failure.
                        if(callback != null) callback.onSuccess(logicId, statusList);
                    }
                });
            }
            @Override
            public void onFailure(long requestId, int errCode, String errMsg) {
                if(callback != null) callback.onFailure(logicId, errCode, errMsg);
            }
        });
        return logicId;
    }

    /**
     * Upserts each Favorites row and its attached status inside one transaction; if AccountUtil
     * has no uid for the account, nothing at all is written. An exception anywhere skips
     * setTransactionSuccessful, so endTransaction rolls back the whole batch.
     */
    private void saveOrUpdate(List<Favorites> favorites) {
        String uid = AccountUtil.getUid(mContext);
        if(uid == null) return;
        ActiveAndroid.beginTransaction();
        try {
            for(Favorites favorites1 : favorites) {
                if (favorites1.exists()) {
                    // An existing row is updated with the server's values rather than re-saved;
                    // only these six columns change.
                    favorites1.update("uid=?,createdAt=?,updatedAt=?,resourceId=?,isActive=?,resourceType=?",
                            favorites1.getUid(), favorites1.getCreatedAt(), favorites1.getUpdatedAt(),
                            favorites1.getResourceId(), favorites1.isActive(), favorites1.getResourceType());
                } else {
                    favorites1.save();
                }
                // A Favorites entry without statusInfo stores only the favorite row itself.
                if(favorites1.getStatusInfo() != null) {
                        // This begins a transaction nested inside the outer one, so its writes are
                        // committed only when the outer transaction commits.
                        saveOrUpdateStatus(favorites1.getStatusInfo());
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Saves a status through DBUtil, then inserts the comments, sticker comments and likes that
     * are not stored yet; likes already stored only have their isLiked column refreshed.
     */
    private void saveOrUpdateStatus(Status status) {
        String uid = AccountUtil.getUid(mContext);
        ActiveAndroid.beginTransaction();
        try {
            // Every status stored here gets POST_SUCCESS, whatever state the server object
            // carried.
            status.setState(Status.POST_SUCCESS);
            DBUtil.saveStatus(status);

            // 保存该状态的评论列表
            List<Comment> commentList = status.getCommentList();
            if(commentList != null && !commentList.isEmpty()) {
                for (Comment comment : commentList) {
                    // Comments already stored are left as they are; nothing about them is updated.
                    if (!comment.exists()) comment.save();
                }
            }

            // 保存该状态的贴图列表
            List<StickerComment> stickerCommentList = status.getStickerCommentList();
            if(stickerCommentList != null && !stickerCommentList.isEmpty()) {
                for (StickerComment stickerComment : stickerCommentList) {
                    if (!stickerComment.exists()) {
                        stickerComment.save();

                    }
                }
            }

            // 保存该状态的点赞列表
            List<Like> likeList = status.getLikeList();
            if(likeList != null && !likeList.isEmpty()) {
                for (Like like : likeList) {
                    if (!like.exists()) {
                        // A new like by the current account gets createdAt 0 before it is saved;
                        // likes by other users keep the server's createdAt.
                        if(uid.equals(like.getUid())) like.setCreatedAt(0);
                        like.save();
                    } else {
                        // For a like already in the database only isLiked is rewritten.
                        like.update("isLiked=?", like.getIsLiked());
                    }
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
