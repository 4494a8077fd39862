/*
 * Registers and removes this device's push details on the server. bind posts the push identifiers,
 * device type and push service type found in params. unbind sends a DELETE carrying only the
 * token. Both parse the reply as BaseResponse and return the request id bound to their listeners.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.rest.GsonRequest;

/**
 * PushInfo API.
 */
public class PushInfosResource extends BaseResource {

    public PushInfosResource(Context context) {
        super(context);
    }

    public long bind(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        // All five push fields are always put in the map, and any the caller leaves out become
        // null entries.
        map.put("channelId", params.get("channelId"));
        map.put("baiduUserId", params.get("baiduUserId"));
        map.put("deviceType", params.get("deviceType"));
        map.put("getuiClientId", params.get("getuiClientId"));
        map.put("pushServiceType", params.get("pushServiceType"));
        GsonRequest request = new GsonRequest<>(Request.Method.POST, Api.BIND_PUSH_INFO.url(),
                map, BaseResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    /**
     * The token alone is sent; no channel or client identifier travels with the unbind.
     */
    public long unbind(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        GsonRequest request = new GsonRequest<>(Request.Method.DELETE, Api.UNBIND_PUSH_INFO.url(),
                map, BaseResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }
}
