/*
 * Makes two POST calls used during registration: one checks an askCode, the other asks whether a
 * phone number needs one. Each copies a single key from params, queues a GsonRequest through the
 * shared base listeners, and returns the request id at once. Results reach the callback later.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.BooleanResponse;
import me.obnolio.uuchat.api.response.CheckAskCodeResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class AskCodesResource extends BaseResource {

    public AskCodesResource(Context context) {
        super(context);
    }

    /**
     * 校验askCode
     */
    public long checkAskCode(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        // If the askCode key is missing, a null value goes into the map and nothing fails here.
        map.put("askCode", params.get("askCode"));

        Request<CheckAskCodeResponse> request = new GsonRequest<>(Request.Method.POST, Api.CHECK_ASK_CODE.url(), map,
                CheckAskCodeResponse.class,
                this.<CheckAskCodeResponse>createResponseListener(requestId, callback),
                this.createErrorListener(requestId, callback));
        executeRequest(request);

        return requestId;
    }

    /**
     * 检查注册是否需要askCode
     */
    public long checkNeedAskCode(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        // The reply is a BooleanResponse, and its body reaches onSuccess only when the head's
        // retCode equals NO_ERROR's code.
        map.put("phone", params.get("phone"));

        Request<BooleanResponse> request = new GsonRequest<>(Request.Method.POST, Api.CHECK_NEED_ASK_CODE.url(),
                map, BooleanResponse.class, this.<BooleanResponse>createResponseListener(requestId, callback),
                this.createErrorListener(requestId, callback));
        executeRequest(request);

        return requestId;
    }


}
