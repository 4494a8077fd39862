/*
 * Sends and fetches chat messages for one session. createMessage posts the message fields as a
 * MultipartRequest, unlike the other calls in these resource classes, which use GsonRequest.
 * getMessageList uses a GsonRequest. Both put sessionId into the URL and return the request id
 * that is bound to their listeners.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.MessageListResponse;
import me.obnolio.uuchat.api.response.MessageResponse;
import me.obnolio.uuchat.rest.GsonRequest;
import me.obnolio.uuchat.rest.MultipartRequest;

/**
 * Messages API.
 */
public class MessagesResource extends BaseResource {

    public MessagesResource(Context context) {
        super(context);
    }

    public long createMessage(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        map.put("content", params.get("content"));
        map.put("type", params.get("type"));
        // media, ratio and duration are copied whatever the type. When params lacks those keys,
        // for example for a plain text message, they become null entries.
        map.put("media", params.get("media"));
        map.put("ratio", params.get("ratio"));
        map.put("duration", params.get("duration"));
        map.put("isReal", params.get("isReal"));
        MultipartRequest request = new MultipartRequest<>(Request.Method.POST,
                String.format(Api.CREATE_MESSAGE.url(), params.get("sessionId")),
                map, MessageResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    public long getMessageList(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        // lastMsgTime is the only value sent besides the token; no page size is passed.
        map.put("lastMsgTime", params.get("lastMsgTime"));
        GsonRequest request = new GsonRequest<>(Request.Method.GET,
                String.format(Api.GET_MESSAGE_LIST.url(), params.get("sessionId")),
                map, MessageListResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }
}
