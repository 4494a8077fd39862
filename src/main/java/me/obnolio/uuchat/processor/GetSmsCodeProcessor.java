/*
 * Requests an SMS code through SmsCodesResource and passes the result string straight to the
 * ProcessorCallback. It uses no background task and writes nothing to the database.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.SmsCodesResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.StringResponse;

public class GetSmsCodeProcessor extends AbstractProcessor {

    private SmsCodesResource mSmsCodesResource;

    public GetSmsCodeProcessor(Context context) {
        mSmsCodesResource = new SmsCodesResource(context);
    }

    /**
     * Returns the generateRequestId value, and both callbacks carry that id instead of the
     * resource's requestId. A missing body is reported as success with a null result, not as a
     * data format error. The callback is called on whatever thread SmsCodesResource delivers on.
     */
    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mSmsCodesResource.getSmsCode(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, BaseResponse response) {
                StringResponse rsp = (StringResponse) response;
                StringResponse.Body body = rsp.getBody();
                if (body == null) {
                    if (callback != null) {
                        callback.onSuccess(logicId, null);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(logicId, body.getResult());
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
