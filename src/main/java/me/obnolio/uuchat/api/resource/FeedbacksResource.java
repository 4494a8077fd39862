/*
 * Sends user feedback by POST with the token, text, device type and device info, then reports
 * success or failure to the callback. The reply is parsed as a BaseResponse, so only its head
 * matters.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class FeedbacksResource extends BaseResource {

    public FeedbacksResource(Context context) {
        super(context);
    }

    /**
     * 意见反馈
     */
    public long createFeedback(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        map.put("content", params.get("content"));
        map.put("deviceType", params.get("deviceType"));
        // The device fields come from params as the caller filled them; nothing here reads the
        // device itself.
        map.put("deviceInfo", params.get("deviceInfo"));

        Request<BaseResponse> request = new GsonRequest<>(Request.Method.POST,
                Api.CREATE_FEEDBACK.url(), map, BaseResponse.class,
                this.<BaseResponse>createResponseListener(requestId, callback),
                this.createErrorListener(requestId, callback));
        executeRequest(request);

        return requestId;
    }
}
