/*
 * Posts a new comment through CommentsResource. On success a background task takes the comment
 * from the response body, saves it and raises its status's comment count by one, and the main
 * thread then reports it to the caller. A response without a body or result is reported as
 * DATA_FORMAT_ERROR instead. Server failures are passed on with their own code and message, and
 * both paths use the id returned by process.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import me.obnolio.uuchat.api.resource.CommentsResource;
import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.CommentResponse;
import me.obnolio.uuchat.model.Comment;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.util.TaskUtil;

public class CreateCommentProcessor extends AbstractProcessor {

    private CommentsResource mCommentsResource;

    public CreateCommentProcessor(Context context) {
        mCommentsResource = new CommentsResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mCommentsResource.createComment(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Comment>() {
                    @Override
                    protected Comment doInBackground(Void... params) {
                        Comment comment = null;
                        // The resource is expected to deliver a CommentResponse here; any other
                        // type throws ClassCastException on the background thread.
                        CommentResponse rsp = (CommentResponse) response;
                        CommentResponse.Body body = rsp.getBody();
                        if (body != null) {
                            comment = body.getResult();
                            if (comment != null) {
                                // Saving, and so the counter bump, happens only when a result is
                                // present.
                                save(comment);
                            }
                        }
                        return comment;
                    }

                    @Override
                    protected void onPostExecute(Comment comment) {
                        super.onPostExecute(comment);
                        if (callback != null) {
                            if (comment != null) {
                                callback.onSuccess(logicId, comment);
                            } else {
                                callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(),
                                        Error.DATA_FORMAT_ERROR.msg());
                            }
                        }
                    }
                });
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

    private void save(Comment comment) {
        comment.save();
        // The comment's status must be set. The count is raised in memory first, then only the
        // commentNum column is written, e.g. 4 becomes 5 in both the object and the row.
        Status status = comment.getStatus();
        status.setCommentNum(status.getCommentNum() + 1);
        status.update("commentNum=?", status.getCommentNum());
    }
}
