/*
 * Sends user feedback through FeedbacksResource and reports only whether it went through, with
 * nothing kept locally. On success the caller receives a null result; on failure it receives the
 * server's code and message. Both callbacks carry the processor's own id, the same value process
 * returns.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.Map;

import me.obnolio.uuchat.api.resource.FeedbacksResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;

public class CreateFeedbackProcessor extends AbstractProcessor {
    private FeedbacksResource mFeedbacksResource;

    public CreateFeedbackProcessor(Context context) {
        mFeedbacksResource = new FeedbacksResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        // The params map is forwarded as is; no key is read here.
        mFeedbacksResource.createFeedback(params, new ResourceCallback() {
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
