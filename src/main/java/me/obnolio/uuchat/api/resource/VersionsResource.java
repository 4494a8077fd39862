/*
 * Asks the server about the app version: checkVersion copies deviceType and versionCode from
 * params into a GET query sent to CHECK_VERSION. It returns the request id that both listeners
 * also receive, and the reply is parsed as VersionResponse.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.VersionResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class VersionsResource extends BaseResource {

    public VersionsResource(Context context) {
        super(context);
    }

    /**
     * Any key in params other than deviceType and versionCode is ignored.
     */
    public long checkVersion(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("deviceType", params.get("deviceType"));
        query.put("versionCode", params.get("versionCode"));
        // method 0 = GET
        executeRequest(new GsonRequest<VersionResponse>(0, Api.CHECK_VERSION.url(),
                query, VersionResponse.class,
                createResponseListener(requestId, callback),
                createErrorListener(requestId, callback)));
        return requestId;
    }
}
