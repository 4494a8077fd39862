/*
 * Sends the password change in params through UsersResource.updatePassword and relays the outcome.
 * That is onSuccess with a null result, since the response body is ignored, or onFailure with the
 * resource's code and message unchanged. Nothing is stored locally, and the logicId returned is
 * the one both callbacks receive.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.UsersResource;
import me.obnolio.uuchat.api.response.BaseResponse;

public class UpdatePasswordProcessor extends AbstractProcessor {

    private UsersResource mUsersResource;

    public UpdatePasswordProcessor(Context context) {
        mUsersResource = new UsersResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();

        mUsersResource.updatePassword(params, new ResourceCallback() {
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
