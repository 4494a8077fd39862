/*
 * Fetches a comment list through CommentsResource, stores comments not yet saved under the
 * statusId passed in params, and gives the list to the callback. Parsing and database writes run
 * directly inside the resource's onSuccess, on whatever thread the resource calls it on, with no
 * AsyncTask.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.CommentsResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.CommentListResponse;
import me.obnolio.uuchat.model.Comment;

public class GetCommentListProcessor extends AbstractProcessor {

    private CommentsResource mCommentsResource;

    public GetCommentListProcessor(Context context) {
        mCommentsResource = new CommentsResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mCommentsResource.getCommentList(params, new ResourceCallback() {

            @Override
            public void onSuccess(long requestId, BaseResponse response) {
                // With no callback the response is dropped, so nothing is saved either.
                if(callback == null) return;

                CommentListResponse rsp = (CommentListResponse) response;
                CommentListResponse.Body body = rsp.getBody();
                if(body == null) callback.onSuccess(logicId, null);
                else {
                    ArrayList<Comment> commentList = body.getResults();
                    if(commentList != null && !commentList.isEmpty()) {
                        // The status id comes from the caller's params, not from the comments; a
                        // missing key gives null, and new comments are then saved with a null
                        // statusId.
                        String statusId = (String) params.get("statusId");
                        save(statusId, commentList);
                        callback.onSuccess(logicId, commentList);
                    } else {
                        // An empty list is reported as success with null, the same as a missing
                        // body.
                        callback.onSuccess(logicId, null);
                    }
                }
            }

            @Override
            public void onFailure(long requestId, int errCode, String errMsg) {
                if(callback != null) callback.onFailure(logicId, errCode, errMsg);
            }
        });

        return logicId;
    }

    /**
     * Inserts only comments not yet stored, tagging each with statusId first; stored rows keep
     * their earlier statusId. All inserts share one transaction, so a failure rolls back the whole
     * batch.
     */
    private void save(String statusId, List<Comment> commentList) {
        ActiveAndroid.beginTransaction();
        try {
            for (Comment comment : commentList) {
                if(!comment.exists()) {
                    comment.setStatusId(statusId);
                    comment.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
