/*
 * Manages the members of a chat session: adding users, listing them page by page, removing one,
 * leaving the group and setting the session's silent flag. Every call takes sessionId from params
 * and places it in the endpoint URL with String.format. The token and any payload go in the
 * request map. Each method returns a new request id that is also bound to its success and error
 * listeners.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.MemberListResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class MembersResource extends BaseResource {

    public MembersResource(Context context) {
        super(context);
    }

    public long addMemberList(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        // uids is passed through as whatever object the caller stored, with no check of its type
        // or emptiness. The reply is a MemberListResponse, the same class getMemberList uses.
        map.put("uids", params.get("uids"));
        GsonRequest request = new GsonRequest<>(Request.Method.POST,
                String.format(Api.ADD_MEMBERS.url(), params.get("sessionId")),
                map, MemberListResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    public long getMemberList(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        // The paging key here is pageNum, not pageNumber as in FriendsResource.getFriendList.
        map.put("pageNum", params.get("pageNum"));
        map.put("pageSize", params.get("pageSize"));
        GsonRequest request = new GsonRequest<>(Request.Method.GET,
                String.format(Api.GET_MEMBER_LIST.url(), params.get("sessionId")),
                map, MemberListResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    public long deleteMember(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        GsonRequest request = new GsonRequest<>(Request.Method.DELETE,
                String.format(Api.DELETE_MEMBER.url(), params.get("sessionId"), params.get("uid")),
                map, BaseResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    /**
     * Sends only the token and puts sessionId in the URL; no uid is passed.
     */
    public long quitGroup(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        GsonRequest request = new GsonRequest<>(Request.Method.DELETE,
                String.format(Api.QUIT_GROUP.url(), params.get("sessionId")),
                map, BaseResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    /**
     * The only PUT in this class; isSilent is forwarded as given.
     */
    public long setSessionSilent(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        map.put("isSilent", params.get("isSilent"));
        GsonRequest request = new GsonRequest<>(Request.Method.PUT,
                String.format(Api.SESSION_SILENT_SETTING.url(), params.get("sessionId")),
                map, BaseResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }
}
