/*
 * Makes the calls behind the matching cards: fetching candidate cards for a sex and a start time,
 * liking or disliking a batch of users by uids, and listing users already matched. Every method
 * copies only its named keys from params into a fresh map, queues a GsonRequest, and returns its
 * id at once. Replies reach the callback through the base listeners.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.CardResponse;
import me.obnolio.uuchat.api.response.UserListResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class CardsResource extends BaseResource {


    public CardsResource(Context context) {
        super(context);
    }

    /**
     * 获取卡片列表
     */
    public long getCardList(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        map.put("sex", params.get("sex"));
        // startTime is passed on exactly as the caller put it in params, with no conversion or
        // default.
        map.put("startTime", params.get("startTime"));

        GsonRequest<CardResponse> request = new GsonRequest<>(Request.Method.GET,
                Api.GET_CARD_LIST.url(), map, CardResponse.class,
                this.<CardResponse>createResponseListener(requestId, callback),
                createErrorListener(requestId, callback));
        executeRequest(request);

        return requestId;
    }

    /**
     * 批量点喜欢
     */
    public long multiLike(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        // uids is sent unchanged in the request map, in whatever form the caller built it.
        map.put("uids", params.get("uids"));

        // The batch like expects a CardResponse back. The dislike call below parses only a
        // BaseResponse, so only its head is checked.
        GsonRequest<CardResponse> request = new GsonRequest<>(Request.Method.POST,
                Api.MULTI_LIKE.url(), map, CardResponse.class,
                this.<CardResponse>createResponseListener(requestId, callback),
                createErrorListener(requestId, callback));
        executeRequest(request);

        return requestId;
    }

    /**
     * 批量点不喜欢
     */
    public long multiDislike(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        map.put("uids", params.get("uids"));

        GsonRequest<BaseResponse> request = new GsonRequest<>(Request.Method.POST,
                Api.MULTI_DISLIKE.url(), map, BaseResponse.class,
                this.<BaseResponse>createResponseListener(requestId, callback),
                createErrorListener(requestId, callback));
        executeRequest(request);

        return requestId;
    }

    /**
     * 获取配对成功列表
     */
    public long getMatched(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));

        // Matched users come back as a UserListResponse, the same type that ContactsResource uses
        // after uploading contacts.
        GsonRequest<UserListResponse> request = new GsonRequest<>(Request.Method.GET,
                Api.GET_MATCHED.url(), map, UserListResponse.class,
                this.<UserListResponse>createResponseListener(requestId, callback),
                createErrorListener(requestId, callback));
        executeRequest(request);

        return requestId;
    }

}
