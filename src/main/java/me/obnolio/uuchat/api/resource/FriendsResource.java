/*
 * Wraps the friend-related server calls: sending and accepting friend requests, inviting someone
 * by name and phone, deleting a friend, and fetching friend, inviter, applicant and alias lists,
 * plus updating one alias. Each public method copies a fixed set of keys from the caller's params
 * map into a new map. It then builds a GsonRequest for one Api endpoint, with the HTTP method and
 * response class that endpoint uses, and passes it to executeRequest. Every method gets a fresh id
 * from generateRequestId, gives that id to both the success and error listener factories with the
 * callback, and returns it. No state is kept between calls.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.AliasListResponse;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.StringResponse;
import me.obnolio.uuchat.api.response.UserListResponse;
import me.obnolio.uuchat.rest.GsonRequest;

/**
 * Friends API.
 */
public class FriendsResource extends BaseResource {

    public FriendsResource(Context context) {
        super(context);
    }

    /**
     * Only token and targetUid are taken from params, and any other entries are dropped. A missing
     * key puts a null value into the request map. The reply is parsed as StringResponse.
     */
    public long apply(Map<String, Object> params, ResourceCallback cb) {
        // The id is generated first because both listeners built below capture it, and the same
        // value is returned. This lets the requestId seen in ResourceCallback be matched to this
        // call.
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        map.put("targetUid", params.get("targetUid"));
        GsonRequest request = new GsonRequest<>(Request.Method.POST, Api.APPLY_TO_BE_FRIEND.url(),
                map, StringResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    /**
     * Sends the same two keys as apply, with the same method and response class, so the two differ
     * only in the endpoint URL.
     */
    public long agree(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        map.put("targetUid", params.get("targetUid"));
        GsonRequest request = new GsonRequest<>(Request.Method.POST, Api.AGREE_TO_BE_FRIEND.url(),
                map, StringResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    /**
     * Paging values are passed straight through, with no defaults or range checks here. The key is
     * pageNumber, while MembersResource.getMemberList uses pageNum.
     */
    public long getFriendList(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        map.put("pageNumber", params.get("pageNumber"));
        map.put("pageSize", params.get("pageSize"));
        GsonRequest request = new GsonRequest<>(Request.Method.GET, Api.GET_FRIEND_LIST.url(), map,
                UserListResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    /**
     * Identifies the invitee by name and phone rather than by uid; both are forwarded unchecked
     * alongside the token.
     */
    public long invite(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        map.put("name", params.get("name"));
        map.put("phone", params.get("phone"));
        GsonRequest request = new GsonRequest<>(Request.Method.POST, Api.INVITE_FRIEND.url(), map,
                StringResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    /**
     * Sends only the token, and the reply is parsed into UserListResponse, the same class
     * getFriendList and getApplicantList use.
     */
    public long getInviterList(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        GsonRequest request = new GsonRequest<>(Request.Method.GET, Api.GET_INVITER_LIST.url(), map,
                UserListResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    /**
     * The friend's uid does not go in the request map. It is substituted into the DELETE_FRIEND
     * URL template with String.format, so params must hold uid as well as token.
     */
    public long deleteFriend(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        GsonRequest request = new GsonRequest<>(Request.Method.DELETE, String.format(Api.DELETE_FRIEND.url(), params.get("uid")),
                map, BaseResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    /**
     * Token-only GET whose reply, like getInviterList's, is a UserListResponse.
     */
    public long getApplicantList(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        GsonRequest request = new GsonRequest<>(Request.Method.GET, Api.GET_APPLICANT_LIST.url(), map,
                UserListResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    /**
     * Both alias and hideTargetMoments are always put in the map. If the caller omits either one,
     * its entry is sent as null rather than left out.
     */
    public long updateAlias(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        map.put("targetUid", params.get("targetUid"));
        map.put("alias", params.get("alias"));
        map.put("hideTargetMoments", params.get("hideTargetMoments"));
        GsonRequest request = new GsonRequest<>(Request.Method.POST, Api.UPDATE_ALIAS.url(),
                map, BaseResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    /**
     * Token-only GET whose reply is parsed as AliasListResponse.
     */
    public long getAliasList(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        GsonRequest request = new GsonRequest<>(Request.Method.GET, Api.GET_ALIAS_LIST.url(), map,
                AliasListResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }
}
