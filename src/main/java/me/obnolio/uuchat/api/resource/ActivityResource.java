/*
 * Asks the server for the activity entrance URL. It builds a GET request that carries only the
 * token, queues it, and returns an id; the callback later gets that id with a StringResponse or an
 * error code.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.StringResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class ActivityResource extends BaseResource {

    public ActivityResource(Context context) {
        super(context);
    }

    /**
     * 获取活动的URL
     */
    public long getActivityUrl(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        // Only the token is copied from params, so any other keys the caller passes are ignored.
        map.put("token", params.get("token"));

        GsonRequest<StringResponse> request = new GsonRequest<>(Request.Method.GET,
                Api.GET_ACTIVITY_URL.url(), map, StringResponse.class,
                this.<StringResponse>createResponseListener(requestId, callback),
                createErrorListener(requestId, callback));
        executeRequest(request);

        return requestId;
    }
}
