/*
 * Sends push registration details to the server and reports only success or failure. The response
 * body is ignored, so onSuccess always carries null. Failures are forwarded with the resource's
 * code and message and tagged with the id that process returned.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.Map;

import me.obnolio.uuchat.api.resource.PushInfosResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;

/**
 * 绑定推送信息
 *
 */
public class BindPushInfoProcessor extends AbstractProcessor {
    private PushInfosResource mPushInfosResource;

    public BindPushInfoProcessor(Context context) {
        mPushInfosResource = new PushInfosResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        // This id is returned before the request completes and is the one passed to either
        // callback.
        final long logicId = generateRequestId();
        mPushInfosResource.bind(params, new ResourceCallback() {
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
