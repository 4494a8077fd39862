/*
 * Posts a new comment on a status optimistically: the comment and the status with its raised
 * comment count are written locally in LOADING state first, and the network request goes out only
 * after those writes finish. The caller's params map is the state shared by the whole flow: post
 * adds a generated commentId to it, and the response and error listeners get that same map. That
 * lets onSuccess and onFailure find the local rows to settle. onSuccess replaces the local comment
 * with the server's copy and marks both rows IDLE; onFailure sets the status back to IDLE and
 * marks the comment UNFINISHED.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.dao.CommentsDao;
import me.obnolio.uuchat.dao.StatusDao;
import me.obnolio.uuchat.model.BaseResponse;
import me.obnolio.uuchat.model.Comment;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.rest.GsonRequest;
import me.obnolio.uuchat.util.StringUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class NewCommentProcessor extends AbstractResourceProcessor {

    private StatusDao mStatusDao;
    private CommentsDao mCommentsDao;

    public NewCommentProcessor(Context ctx) {
        super(ctx);
        mStatusDao = new StatusDao(ctx);
        mCommentsDao = new CommentsDao(ctx);
    }

    @Override
    public void get(Map<String, Object> params, ResourceProcessorCallback callback) {
        // ignore
    }

    @Override
    public void post(final Map<String, Object> params,
            final ResourceProcessorCallback callback) {
        // Copied before doInBackground adds commentId to params, so the generated id is never part
        // of the request body; the HashMap copy is shallow, so its values are the same objects
        // held in params.
        final Map<String, Object> requestParams = new HashMap<String, Object>(params);

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                String statusId = (String) params.get("statusId");
                // The status object is changed in place, so the instance left in params carries
                // the raised count on into onFailure.
                me.obnolio.uuchat.model.Status status = (me.obnolio.uuchat.model.Status) params.get("status");
                if (status != null) {
                    // For example, a commentNum of "3", read as 3, is stored back as "4".
                    int commentNum = StringUtil.toInt(status.commentNum);
                    // refresh the count of comments
                    status.commentNum = String.valueOf(commentNum + 1);
                    mStatusDao.update(statusId, status, me.obnolio.uuchat.dao.Status.LOADING.ordinal());

                    // add new comment
                    Comment comment = new Comment();
                    // The random id keys the local comment row until the server replies; putting
                    // it into params is how onSuccess and onFailure later find that row.
                    String commentId = StringUtil.generateRandomId();
                    params.put("commentId", commentId);
                    comment.commentId = commentId;
                    comment.words = (String) params.get("words");
                    comment.time = System.currentTimeMillis();
                    comment.author = (User) params.get("user");
                    mCommentsDao.insert(comment, statusId, me.obnolio.uuchat.dao.Status.LOADING.ordinal());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // onPostExecute runs on the main thread after the local writes, so the request is
                // only sent once the optimistic rows exist. statusId fills the endpoint URL, so it
                // is taken out of the body along with the user object.
                String statusId = (String) requestParams.get("statusId");
                requestParams.remove("statusId");
                requestParams.remove("user");

                // The response is parsed as a CommentResponse, the type onSuccess casts it to; the
                // listeners get the original params rather than the trimmed copy.
                GsonRequest<BaseResponse> request = new GsonRequest<BaseResponse>(1,
                        String.format(UUChatApi.NEW_COMMENT.url(), statusId),
                        requestParams, Comment.CommentResponse.class,
                        createResponseListener(params, callback),
                        createErrorListener(params, callback));
                executeRequest(request);
            }
        };
        TaskUtil.executeAsyncTask(task);
    }

    @Override
    public void put(Map<String, Object> params,
            ResourceProcessorCallback callback) {
        // ignore
    }

    @Override
    public void delete(Map<String, Object> params,
            ResourceProcessorCallback callback) {
        // ignore
    }

    @Override
    protected void onSuccess(final Map<String, Object> params, final BaseResponse response) {
        super.onSuccess(params, response);

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                // The cast relies on the CommentResponse class given to the request in post. A
                // null result leaves both rows in LOADING.
                Comment comment = ((Comment.CommentResponse) response).body.result;
                if (comment != null) {
                    // refresh the status
                    String statusId = (String) params.get("statusId");
                    if (!TextUtils.isEmpty(statusId)) {
                        mStatusDao.update(statusId, me.obnolio.uuchat.dao.Status.IDLE.ordinal());
                    }

                    // update the status of comment
                    String commentId = (String) params.get("commentId");
                    if (!TextUtils.isEmpty(commentId)) {
                        // The server's comment overwrites the row stored under the local random
                        // id.
                        mCommentsDao.update(commentId, comment, me.obnolio.uuchat.dao.Status.IDLE.ordinal());
                    }
                }

                return null;
            }
        };
        TaskUtil.executeAsyncTask(task);
    }

    @Override
    protected void onFailure(final Map<String, Object> params) {
        super.onFailure(params);

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                String statusId = (String) params.get("statusId");
                // Nothing is reset when statusId is missing. The status written back still holds
                // the count raised in post, so the comment stays counted next to its UNFINISHED
                // row.
                if (!TextUtils.isEmpty(statusId)) {
                    // set the status back to idle
                    me.obnolio.uuchat.model.Status status = (me.obnolio.uuchat.model.Status) params.get("status");
                    if (status != null) {
                        mStatusDao.update(statusId, status, me.obnolio.uuchat.dao.Status.IDLE.ordinal());
                    }
                    
                    // display the status of comment as unfinished
                    String commentId = (String) params.get("commentId");
                    if (!TextUtils.isEmpty(commentId)) {
                        mCommentsDao.update(commentId, me.obnolio.uuchat.dao.Status.UNFINISHED.ordinal());
                    }
                }

                return null;
            }
        };
        TaskUtil.executeAsyncTask(task);
    }

}
