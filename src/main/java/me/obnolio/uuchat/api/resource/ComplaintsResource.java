/*
 * Submits a complaint by POST with the token, types, content, module, and the ids of a status and
 * a session. The reply is parsed as a bare BaseResponse, so the callback learns only success or
 * failure.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class ComplaintsResource extends BaseResource {

    public ComplaintsResource(Context context) {
        super(context);
    }

    /**
     * 投诉
     */
    public long createComplaint(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        map.put("types", params.get("types"));
        map.put("content", params.get("content"));
        map.put("module", params.get("module"));
        // Both statusId and sessionId are always put in the map, and whichever one the caller left
        // out goes as null.
        map.put("statusId", params.get("statusId"));
        map.put("sessionId", params.get("sessionId"));

        Request<BaseResponse> request = new GsonRequest<>(Request.Method.POST,
                Api.CREATE_COMPLAINT.url(), map, BaseResponse.class,
                this.<BaseResponse>createResponseListener(requestId, callback),
                this.createErrorListener(requestId, callback));
        executeRequest(request);

        return requestId;
    }
}
