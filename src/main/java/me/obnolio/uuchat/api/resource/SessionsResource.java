/*
 * Creates, reads, renames and deletes chat sessions, and submits a guess tied to a message. Each
 * method copies chosen keys from params into a fresh map. It builds a GsonRequest whose URL
 * carries sessionId or messageId where one is needed, and returns the request id bound to its
 * listeners. createSession is the only method whose body changes with the session type.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.BooleanResponse;
import me.obnolio.uuchat.api.response.SessionResponse;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.rest.GsonRequest;

/**
 * Sessions API.
 */
public class SessionsResource extends BaseResource {

    public SessionsResource(Context context) {
        super(context);
    }

    public long createSession(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        // type must be present and an Integer. A missing key throws NullPointerException on
        // unboxing, and any other boxed type throws ClassCastException before any request is
        // built.
        int type = (Integer) params.get("type");
        map.put("type", type);
        // A normal session gets targetUid, isApplyReal, isTargetReal and statusId, and a group
        // session gets only name. Any other type value sends just token and type.
        if (type == Session.TYPE_NORMAL) {
            map.put("targetUid", params.get("targetUid"));
            map.put("isApplyReal", params.get("isApplyReal"));
            map.put("isTargetReal", params.get("isTargetReal"));
            map.put("statusId", params.get("statusId"));
        } else if (type == Session.TYPE_GROUP) {
            map.put("name", params.get("name"));
        }
        GsonRequest request = new GsonRequest<>(Request.Method.POST, Api.CREATE_SESSION.url(),
                map, SessionResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    public long getSession(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        GsonRequest request = new GsonRequest<>(Request.Method.GET,
                String.format(Api.GET_SESSION.url(), params.get("sessionId")), map,
                SessionResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    /**
     * Only name is sent for change; the request uses PUT and the reply is parsed as
     * SessionResponse.
     */
    public long updateSession(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        map.put("name", params.get("name"));
        GsonRequest request = new GsonRequest<>(Request.Method.PUT,
                String.format(Api.UPDATE_SESSION.url(), params.get("sessionId")), map,
                SessionResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    /**
     * The reply is parsed as BaseResponse, whereas the other session calls here expect
     * SessionResponse or BooleanResponse.
     */
    public long deleteSession(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        GsonRequest request = new GsonRequest<>(Request.Method.DELETE,
                String.format(Api.DELETE_SESSION.url(), params.get("sessionId")), map,
                BaseResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    /**
     * The URL carries messageId rather than sessionId, and targetUid goes in the body. The reply
     * is parsed as BooleanResponse.
     */
    public long guess(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        map.put("targetUid", params.get("targetUid"));
        GsonRequest request = new GsonRequest<>(Request.Method.POST,
                String.format(Api.GUESS_WHO.url(), params.get("messageId")), map,
                BooleanResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }
}
