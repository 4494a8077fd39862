/*
 * Fetches a single status from the server and stores it, together with its comments, sticker
 * comments and likes, in one database transaction on a background thread. The status is then
 * returned to the caller on the UI thread. A missing body or result is reported as
 * DATA_FORMAT_ERROR, and transport failures are passed through unchanged; both use the logicId
 * that process returns.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;

import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.StatusesResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.StatusResponse;
import me.obnolio.uuchat.model.Comment;
import me.obnolio.uuchat.model.Like;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.StickerComment;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.DBUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class GetStatusProcessor extends AbstractProcessor {

    /**
     * Kept so that saveOrUpdate can look up the current account's uid.
     */
    private Context mContext;
    private StatusesResource mStatusesResource;

    public GetStatusProcessor(Context context) {
        mContext = context;
        mStatusesResource = new StatusesResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mStatusesResource.getStatus(params, new ResourceCallback() {
            @Override
            public void onSuccess(final long requestId, final BaseResponse response) {
                AsyncTask<Void, Void, Status> task = new AsyncTask<Void, Void, Status>() {
                    // Inside AsyncTask the simple name Status refers to AsyncTask.Status
                    @Override
                    protected me.obnolio.uuchat.model.Status doInBackground(Void... voids) {
                        StatusResponse rsp = (StatusResponse) response;
                        StatusResponse.Body body = rsp.getBody();
                        me.obnolio.uuchat.model.Status status;
                        // An absent body and an absent result both yield null, which onPostExecute
                        // turns into DATA_FORMAT_ERROR.
                        if (body == null) {
                            status = null;
                        } else {
                            status = body.getResult();
                            if (status == null) {
                                status = null;
                            } else {
                                saveOrUpdate(status);
                            }
                        }
                        return status;
                    }

                    @Override
                    protected void onPostExecute(me.obnolio.uuchat.model.Status status) {
                        super.onPostExecute(status);
                        if (callback != null) {
                            if (status == null) {
                                callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(),
                                                   Error.DATA_FORMAT_ERROR.msg());
                            } else {
                                callback.onSuccess(logicId, status);
                            }
                        }
                    }
                };
                TaskUtil.executeAsyncTask(task, new Void[0]);
            }

            @Override
            public void onFailure(long requestId, int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(logicId, errCode, errMsg);
                }
            }
        });
        return logicId;
    }

    /**
     * Writes the status and its child lists inside one transaction, so an exception in any step
     * also rolls back the status. Comments and sticker comments are inserted only when they do not
     * exist yet, and existing ones are left as stored. Likes that already exist are updated
     * instead of skipped.
     */
    private void saveOrUpdate(Status status) {
        String uid = AccountUtil.getUid(mContext);
        ActiveAndroid.beginTransaction();
        try {
            // The fetched status is marked POST_SUCCESS before saving, overriding whatever state
            // value it arrived with.
            status.setState(Status.POST_SUCCESS);
            DBUtil.saveStatus(status);

            List<Comment> commentList = status.getCommentList();
            // Null lists and empty lists are both skipped; the same check guards the sticker
            // comment and like lists below.
            if (commentList != null && !commentList.isEmpty()) {
                for (Comment comment : commentList) {
                    if (!comment.exists()) {
                        comment.save();
                    }
                }
            }

            List<StickerComment> stickerCommentList = status.getStickerCommentList();
            if (stickerCommentList != null && !stickerCommentList.isEmpty()) {
                for (StickerComment stickerComment : stickerCommentList) {
                    if (!stickerComment.exists()) {
                        stickerComment.save();
                    }
                }
            }

            List<Like> likeList = status.getLikeList();
            if (likeList != null && !likeList.isEmpty()) {
                for (Like like : likeList) {
                    if (!like.exists()) {
                        // A new like whose uid matches the current account gets createdAt 0 before
                        // it is stored. Likes from other uids keep their createdAt.
                        if (uid.equals(like.getUid())) {
                            like.setCreatedAt(0L);
                        }
                        like.save();
                    } else {
                        // An existing like is not re-saved. Only its current isLiked value is
                        // passed to update together with the isLiked=? clause.
                        like.update("isLiked=?", like.getIsLiked());
                    }
                }
            }
            // Skipped if any save throws, and endTransaction in the finally block then rolls
            // everything back.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

}
