/*
 * Calls PushInfosResource.unbind with the caller's params and relays only the outcome to the
 * ProcessorCallback. That outcome is onSuccess with a null result, or onFailure with the
 * resource's code and message. No local state changes, and the logicId returned here is the one
 * passed to both callbacks.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.Map;

import me.obnolio.uuchat.api.resource.PushInfosResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;

public class UnbindPushInfoProcessor extends AbstractProcessor {

    private PushInfosResource mPushInfosResource;

    public UnbindPushInfoProcessor(Context context) {
        mPushInfosResource = new PushInfosResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();

        mPushInfosResource.unbind(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, BaseResponse response) {
                if (callback != null) {
                    callback.onSuccess(logicId, null);
                }
            }

            @Override
            public void onFailure(long requestId, int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(logicId, errCode, errMsg);
                }
            }
        });

        return logicId;
    }
}
