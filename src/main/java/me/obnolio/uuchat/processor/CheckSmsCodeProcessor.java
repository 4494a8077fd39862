/*
 * Sends an SMS verification code to the server for checking and relays the boolean outcome. Like
 * the ask-code checks, it works directly in the resource callback and stores nothing.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.SmsCodesResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.BooleanResponse;

/**
 * 验证短信验证码
 *
 */
public class CheckSmsCodeProcessor extends AbstractProcessor {
    private SmsCodesResource mSmsCodesResource;

    public CheckSmsCodeProcessor(Context context) {
        mSmsCodesResource = new SmsCodesResource(context);
    }

    /**
     * 回调result=true表示验证成功
     */
    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mSmsCodesResource.checkSmsCode(params, new ResourceCallback() {
                    @Override
                    public void onSuccess(long requestId, BaseResponse response) {
                        // The cast expects checkSmsCode to answer with a BooleanResponse.
                        BooleanResponse rsp = (BooleanResponse) response;
                        BooleanResponse.Body body = rsp.getBody();
                        // A null body is reported as success with a null result, not as a failure,
                        // so callers must null-check the result before treating it as true or
                        // false.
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
                        // Only errors raised by the resource reach this path, and their code and
                        // message pass through unchanged.
                        if (callback != null) {
                            callback.onFailure(logicId, errCode, errMsg);
                        }
                    }
                });
        return logicId;
    }
}
