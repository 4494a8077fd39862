/*
 * Group party calls: creating, listing, fetching and deleting a party, and joining or leaving one.
 * Each method builds a fresh map holding the token and a fixed platform value of 1, then adds any
 * call-specific keys from params. It sends a GsonRequest through executeRequest, with both
 * listeners tied to a newly generated request id, and returns that id. Calls that act on a single
 * party put groupPartyId into the URL with String.format instead of the body, so params needs a
 * groupPartyId entry for them. No state is shared between calls.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.GroupPartyListResponse;
import me.obnolio.uuchat.api.response.GroupPartyResponse;
import me.obnolio.uuchat.rest.GsonRequest;

/**
 * GroupParties API.
 */
public class GroupPartiesResource extends BaseResource {

    public GroupPartiesResource(Context context) {
        super(context);
    }

    public long createGroupParty(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        // platform is always the literal 1 here, whatever params holds; every method in this class
        // sets it the same way.
        map.put("platform", 1);
        map.put("title", params.get("title"));
        map.put("startTime", params.get("startTime"));
        map.put("endTime", params.get("endTime"));
        map.put("location", params.get("location"));
        map.put("note", params.get("note"));
        // isPhoneNumNeeded and sessionId are forwarded as given, and a missing key becomes a null
        // entry.
        map.put("isPhoneNumNeeded", params.get("isPhoneNumNeeded"));
        map.put("sessionId", params.get("sessionId"));
        GsonRequest request = new GsonRequest<>(Request.Method.POST,
                Api.CREATE_GROUP_PARTY.url(), map, GroupPartyResponse.class,
                createResponseListener(requestId, cb), createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    /**
     * Filters by listType and sessionId and pages by startTime plus pageSize rather than by a page
     * number.
     */
    public long getGroupPartyList(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        map.put("platform", 1);
        map.put("listType", params.get("listType"));
        map.put("sessionId", params.get("sessionId"));
        map.put("startTime", params.get("startTime"));
        map.put("pageSize", params.get("pageSize"));
        GsonRequest request = new GsonRequest<>(Request.Method.GET,
                Api.GET_GROUP_PARTY_LIST.url(), map, GroupPartyListResponse.class,
                createResponseListener(requestId, cb), createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    /**
     * participate and disparticipate target different endpoints, with POST and DELETE
     * respectively, but send the same body of token and platform. Both parse the reply as
     * BaseResponse.
     */
    public long participate(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        map.put("platform", 1);
        GsonRequest request = new GsonRequest<>(Request.Method.POST,
                String.format(Api.PARTICIPATE.url(), params.get("groupPartyId")),
                map, BaseResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    public long disparticipate(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        map.put("platform", 1);
        GsonRequest request = new GsonRequest<>(Request.Method.DELETE,
                String.format(Api.DISPARTICIPATE.url(), params.get("groupPartyId")),
                map, BaseResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    public long getGroupParty(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        map.put("platform", 1);
        GsonRequest request = new GsonRequest<>(Request.Method.GET,
                String.format(Api.GET_GROUP_PARTY.url(), params.get("groupPartyId")),
                map, GroupPartyResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }

    /**
     * Although this is a DELETE, the reply is parsed as GroupPartyResponse, as in getGroupParty,
     * not as BaseResponse.
     */
    public long deleteGroupParty(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        map.put("platform", 1);
        GsonRequest request = new GsonRequest<>(Request.Method.DELETE,
                String.format(Api.DELETE_GROUP_PARTY.url(), params.get("groupPartyId")),
                map, GroupPartyResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }
}
