/*
 * Asks the server to verify an ask code and forwards the body's result to the caller unchanged,
 * without touching local storage. Everything runs inside the resource callback, with no background
 * task.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.Map;

import me.obnolio.uuchat.api.resource.AskCodesResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.CheckAskCodeResponse;

/**
 * 校验数字口令（askCode）
 *
 */
public class CheckAskCodeProcessor extends AbstractProcessor {
    private AskCodesResource mAskCodesResource;

    public CheckAskCodeProcessor(Context context) {
        mAskCodesResource = new AskCodesResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mAskCodesResource.checkAskCode(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, BaseResponse response) {
                // The cast expects checkAskCode to answer with a CheckAskCodeResponse.
                CheckAskCodeResponse rsp = (CheckAskCodeResponse) response;
                CheckAskCodeResponse.Body body = rsp.getBody();
                // A response without a body ends in onSuccess with a null result rather than in
                // onFailure.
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
