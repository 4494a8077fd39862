/*
 * Creates comments on a status and lists them. Both calls put the statusId into the URL path by
 * formatting the Api template, while the other keys go into the request map. Each call returns an
 * id that the callback later receives.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.CommentListResponse;
import me.obnolio.uuchat.api.response.CommentResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class CommentsResource extends BaseResource {

    public CommentsResource(Context context) {
        super(context);
    }

    /**
     * 评论心情
     */
    public long createComment(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        map.put("content", params.get("content"));
        // A missing replyUid leaves a null value in the map.
        map.put("replyUid", params.get("replyUid"));

        // statusId fills the %1$s in status/%1$s/comments, so a statusId of 42 gives a path ending
        // in status/42/comments; a missing id is formatted as the text null.
        Request<CommentResponse> request = new GsonRequest<>(Request.Method.POST,
                String.format(Api.CREATE_COMMENT.url(), params.get("statusId")), map,
                CommentResponse.class, this.<CommentResponse>createResponseListener(requestId, callback),
                createErrorListener(requestId, callback));
        executeRequest(request);

        return requestId;
    }

    /**
     * 获取心情评论列表
     */
    public long getCommentList(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        map.put("startTime", params.get("startTime"));
        // startTime and pageSize are copied as given, with no defaults applied here.
        map.put("pageSize", params.get("pageSize"));

        Request<CommentListResponse> request = new GsonRequest<>(Request.Method.GET,
                String.format(Api.GET_COMMENT_LIST.url(), params.get("statusId")), map,
                CommentListResponse.class, this.<CommentListResponse>createResponseListener(requestId, callback),
                createErrorListener(requestId, callback));
        executeRequest(request);

        return requestId;
    }
}
