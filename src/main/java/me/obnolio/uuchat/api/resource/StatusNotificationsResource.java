/*
 * Fetches the list of notifications about statuses and marks chosen notifications as received.
 * Both methods build a fresh parameter map from the caller's token, wrap it in a GsonRequest
 * against a fixed Api URL with no id in the path, and return the request id whose listeners carry
 * the outcome to the callback. Reading uses method code 0 and parses into
 * StatusNotificationListResponse. Signing uses method code 2 and parses into BaseResponse.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.StatusNotificationListResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class StatusNotificationsResource extends BaseResource {

    public StatusNotificationsResource(Context context) {
        super(context);
    }

    /**
     * 获取链子相关的消息列表
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long getStatusNotificationList(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        // Only the token is copied, so any filter the caller adds to params is ignored by this
        // call.
        requestParams.put("token", params.get("token"));
        GsonRequest<StatusNotificationListResponse> request = new GsonRequest<>(0, Api.GET_STATUS_NOTIFICATION_LIST.url(), requestParams,
                StatusNotificationListResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 签收消息列表
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>statusNotificationIds</b> 要签收的消息ID<b>（TEXT）</b><b>可选</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long receiveStatusNotificationList(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", params.get("token"));
        // statusNotificationIds is forwarded unchanged. If the caller omits it, the map holds a
        // null value under that key rather than lacking the key.
        requestParams.put("statusNotificationIds", params.get("statusNotificationIds"));
        // Method code 2 on a fixed URL. Which notifications are affected is determined only by the
        // ids in the body.
        GsonRequest<BaseResponse> request = new GsonRequest<>(2, Api.RECEIVE_STATUS_NOTIFICATION_LIST.url(), requestParams,
                BaseResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }
}
