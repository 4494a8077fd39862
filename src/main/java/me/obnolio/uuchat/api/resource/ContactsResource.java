/*
 * Uploads the caller's contacts, with a token, by POST and expects a UserListResponse back. The
 * reply reaches the callback through the shared base listeners under the returned id.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.Api;
import me.obnolio.uuchat.api.response.UserListResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class ContactsResource extends BaseResource {

    public ContactsResource(Context context) {
        super(context);
    }

    public long upload(Map<String, Object> params, ResourceCallback callback) {
        long requestId = generateRequestId();
        Map<String, Object> map = new HashMap<>();
        map.put("token", params.get("token"));
        // contacts is passed on unchanged, with no conversion or size check here.
        map.put("contacts", params.get("contacts"));

        Request<UserListResponse> request = new GsonRequest<>(Request.Method.POST,
                Api.UPLOAD_CONTACTS.url(), map, UserListResponse.class,
                this.<UserListResponse>createResponseListener(requestId, callback),
                this.createErrorListener(requestId, callback));
        executeRequest(request);

        return requestId;
    }
}
