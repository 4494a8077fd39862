/*
 * Writes and reads the user's settings through the single USER_CONFIG URL. Each method copies the
 * token, plus the settings payload for the write, into a fresh map and sends a GsonRequest through
 * executeRequest. It returns the request id that both listeners pass to the callback. Method code
 * 1 writes the settings and parses into BaseResponse, while code 0 reads them into
 * UserSettingResponse.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.UserSettingResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class UserSettingResource extends BaseResource {

    public UserSettingResource(Context context) {
        super(context);
    }

    /**
     * 更新用户配置
     *
     * @param params
     *            参数：
     *            <ul>
     *            <li><b>token</b> 用户身份码<b>（TEXT）</b><b>必填</b></li>
     *            <li><b>params</b> json字符串<b>（TEXT）</b><b>可选</b></li>
     *            </ul>
     * @param callback
     *            请求完成时的回调
     * @return 请求ID
     */
    public long updateUserSeting(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", params.get("token"));
        // The inner key is also named params and holds a JSON string per the parameter list. It is
        // forwarded as given, without parsing or validation, so the caller must serialise the
        // settings before calling.
        requestParams.put("params", params.get("params"));
        GsonRequest<BaseResponse> request = new GsonRequest<>(1, Api.USER_CONFIG.url(), requestParams,
                BaseResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

    /**
     * 获取用户配置详细信息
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
    public long getUserSeting(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("token", params.get("token"));
        // Same URL as the update call. Only the method code 0 and the response type distinguish
        // the read from the write.
        GsonRequest<UserSettingResponse> request = new GsonRequest<>(0, Api.USER_CONFIG.url(), requestParams,
                UserSettingResponse.class, createResponseListener(requestId, callback), createErrorListener(requestId, callback));
        executeRequest(request);
        return requestId;
    }

}
