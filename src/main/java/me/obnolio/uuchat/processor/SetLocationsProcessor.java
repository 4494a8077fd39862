/*
 * Sends the caller's location params through UsersResource.setLocations and relays only the
 * outcome. Success reaches the ProcessorCallback with a null result, since the response body is
 * never read, and a failure passes its code and message through unchanged. The same logicId is
 * returned and handed to each callback.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.UsersResource;
import me.obnolio.uuchat.api.response.BaseResponse;

public class SetLocationsProcessor extends AbstractProcessor {

    private UsersResource mUsersResource;

    public SetLocationsProcessor(Context context) {
        mUsersResource = new UsersResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();

        mUsersResource.setLocations(params, new ResourceCallback() {
            @Override
            public void onSuccess(long httpId, BaseResponse response) {
                if (callback != null) {
                    callback.onSuccess(logicId, null);
                }
            }

            @Override
            public void onFailure(long httpId, int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(logicId, errCode, errMsg);
                }
            }
        });

        return logicId;
    }

}
