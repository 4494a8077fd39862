/*
 * Asks the server for its clock through TimeResource and stores the offset between server and
 * device time via TimeUtil. The callback gets a null result on success whether or not an offset
 * was stored, and failures pass through with the resource's code and message.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.TimeResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.LongResponse;
import me.obnolio.uuchat.util.TimeUtil;

public class SyncTimeProcessor extends AbstractProcessor {

    /**
     * Kept for TimeUtil.storeDeltaTime, which takes a Context to store the offset.
     */
    private Context mContext;

    private TimeResource mTimeResource;

    public SyncTimeProcessor(Context context) {
        mContext = context;
        mTimeResource = new TimeResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();

        mTimeResource.syncTime(params, new ResourceCallback() {
            @Override
            public void onSuccess(long httpId, BaseResponse response) {
                LongResponse rsp = (LongResponse)response;
                LongResponse.Body body = rsp.getBody();
                // A response without a body still counts as success, but nothing is written
                // through TimeUtil.
                if (body == null) {
                    if (callback != null) {
                        callback.onSuccess(logicId, null);
                    }
                    return;
                }

                long serverTime = body.getResult();
                long clientTime = System.currentTimeMillis();

                // Positive when the server is ahead: a server time of 1,000,500 ms against a
                // device time of 1,000,000 ms gives 500. The device clock is read after the reply
                // arrives, so the return trip's delay is folded into the value.
                long deltaTime = serverTime - clientTime;

                save(deltaTime);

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

    private void save(long deltaTime) {
        TimeUtil.storeDeltaTime(mContext, deltaTime);
    }
}
