/*
 * Requests an SMS verification code for a phone number and checks a code against it. Unlike the
 * other resource classes, neither call puts a token in the request map. Each builds a POST
 * GsonRequest, passes it to executeRequest, and returns the request id bound to its listeners.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.BooleanResponse;
import me.obnolio.uuchat.api.response.StringResponse;
import me.obnolio.uuchat.rest.GsonRequest;

/**
 * Sms Codes API.
 */
public class SmsCodesResource extends BaseResource {

    public SmsCodesResource(Context context) {
        super(context);
    }

    /**
     * 获取短信验证码
     */
    public long getSmsCode(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("phone", params.get("phone"));
        // type is forwarded unchecked beside the phone number. The reply is parsed as
        // StringResponse.
        map.put("type", params.get("type"));
        GsonRequest request = new GsonRequest<>(Request.Method.POST, Api.GET_SMS_CODE.url(), map,
                StringResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    /**
     * 验证短信验证码
     */
    public long checkSmsCode(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("phone", params.get("phone"));
        // The key is smscode in lower case. The reply is a BooleanResponse, while getSmsCode's is
        // a StringResponse.
        map.put("smscode", params.get("smscode"));
        GsonRequest request = new GsonRequest<>(Request.Method.POST,
                Api.CHECK_SMS_CODE.url(), map, BooleanResponse.class,
                createResponseListener(requestId, cb), createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }
}
