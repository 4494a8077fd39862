/*
 * Posts a share request naming a shareType and resourceId along with the user's token. It returns
 * the request id that the success and error listeners also receive, and the reply is parsed as
 * SharingResponse.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.SharingResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class SharingsResource extends BaseResource {

    public SharingsResource(Context context) {
        super(context);
    }

    public long share(Map<String, Object> params, ResourceCallback cb) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        // Both values are forwarded unchecked, and a missing key becomes a null entry.
        map.put("shareType", params.get("shareType"));
        map.put("resourceId", params.get("resourceId"));
        GsonRequest request = new GsonRequest<>(Request.Method.POST, Api.SHARE.url(), map,
                SharingResponse.class, createResponseListener(requestId, cb),
                createErrorListener(requestId, cb));
        executeRequest(request);
        return requestId;
    }
}
