/*
 * Fetches the banner list with a GET that carries only the token. The parsed BannerListResponse,
 * or a failure code, goes to the callback under the returned id.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.BannerListResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class BannerResource extends BaseResource {

    public BannerResource(Context context) {
        super(context);
    }

    /**
     * 获取banner列表数据
     */
    public long getBannerList(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));

        GsonRequest<BannerListResponse> request = new GsonRequest<>(Request.Method.GET,
                Api.GET_BANNER_LIST.url(), map, BannerListResponse.class,
                this.<BannerListResponse>createResponseListener(requestId, callback),
                createErrorListener(requestId, callback));
        executeRequest(request);

        // The id is returned before any network work finishes, so callers must match it against
        // the id the callback receives.
        return requestId;
    }
}
