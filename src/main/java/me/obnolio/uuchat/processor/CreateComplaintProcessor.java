/*
 * Submits a complaint through ComplaintsResource and relays only the outcome. Success reaches the
 * caller with a null result, since the response body is neither read nor stored, and failure
 * passes the server's code and message through. Both use the id from generateRequestId, which
 * process returns at once.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ComplaintsResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;

public class CreateComplaintProcessor extends AbstractProcessor {

    private ComplaintsResource mComplaintsResource;

    public CreateComplaintProcessor(Context context) {
        mComplaintsResource = new ComplaintsResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mComplaintsResource.createComplaint(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, BaseResponse response) {
                if (callback != null) {
                    // Callers get no data object from this processor, only the signal that the
                    // request succeeded.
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
