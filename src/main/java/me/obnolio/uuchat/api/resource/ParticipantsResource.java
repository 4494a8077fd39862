/*
 * Fetches the participant list of one group party. groupPartyId goes into the URL, and the token,
 * a fixed platform value of 1, startTime and pageSize go in the request map. The returned id is
 * the one bound to both listeners.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.ParticipantListResponse;
import me.obnolio.uuchat.rest.GsonRequest;

/**
 * Participants API.
 */
public class ParticipantsResource extends BaseResource {

    public ParticipantsResource(Context context) {
        super(context);
    }

    public long getParticipantList(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        map.put("platform", 1);
        // Paging uses the same startTime and pageSize pattern as
        // GroupPartiesResource.getGroupPartyList.
        map.put("startTime", params.get("startTime"));
        map.put("pageSize", params.get("pageSize"));
        GsonRequest request = new GsonRequest<>(Request.Method.GET,
                String.format(Api.GET_PARTICIPANT_LIST.url(), params.get("groupPartyId")),
                map, ParticipantListResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }
}
