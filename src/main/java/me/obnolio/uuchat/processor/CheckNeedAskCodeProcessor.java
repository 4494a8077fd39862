/*
 * Asks the server whether an ask code is required and passes its boolean answer straight to the
 * caller. No background task or storage is involved. Callers can see four outcomes: true, false,
 * null when the body is missing, or onFailure for request errors.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.Map;

import me.obnolio.uuchat.api.resource.AskCodesResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.BooleanResponse;

/**
 * 检查是否需要数字口令（askCode）
 *
 */
public class CheckNeedAskCodeProcessor extends AbstractProcessor {
    private AskCodesResource mAskCodesResource;

    public CheckNeedAskCodeProcessor(Context context) {
        mAskCodesResource = new AskCodesResource(context);
    }

    /**
     * 回调result=true表示数字口令需要，
     * false表示不需要数字口令
     */
    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mAskCodesResource.checkNeedAskCode(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, BaseResponse response) {
                // The cast expects checkNeedAskCode to answer with a BooleanResponse. Any other
                // type throws inside this callback.
                BooleanResponse rsp = (BooleanResponse) response;
                BooleanResponse.Body body = rsp.getBody();
                // A missing body is reported as success with null, so callers must check for null
                // before unboxing the result.
                if (body == null) {
                    if (callback != null) {
                        callback.onSuccess(logicId, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(logicId, body.getResult());
                    }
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
