/*
 * Asks the server for its time through a GsonRequest with method code 0 and delivers the value,
 * parsed as LongResponse, to the callback under the returned request id.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.LongResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class TimeResource extends BaseResource {

    public TimeResource(Context context) {
        super(context);
    }

    /**
     * 同步时间
     *
     * @param params
     *            参数：未使用
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long syncTime(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        // The map stays empty and params is never read, so this call works even when params is
        // null, unlike the other resource methods.
        Map<String, Object> requestParams = new HashMap<>();
        GsonRequest<LongResponse> request = new GsonRequest<>(0, Api.SYNC_TIME.url(), requestParams,
                LongResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }
}
