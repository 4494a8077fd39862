/*
 * Posts a share request through SharingsResource and hands the Sharing object from the response to
 * the ProcessorCallback. Nothing is stored locally and no background task is used; the response is
 * checked inside the resource callback itself. A missing body or a missing result is reported as
 * DATA_FORMAT_ERROR, and the early returns keep onSuccess from also firing in those cases.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.SharingsResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.SharingResponse;
import me.obnolio.uuchat.model.Sharing;

public class ShareProcessor extends AbstractProcessor {

    private SharingsResource mSharingsResource;

    public ShareProcessor(Context context) {
        mSharingsResource = new SharingsResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();

        mSharingsResource.share(params, new ResourceCallback() {
            @Override
            public void onSuccess(long httpId, BaseResponse response) {
                // The cast requires the response to be a SharingResponse; any other BaseResponse
                // subtype throws ClassCastException here.
                SharingResponse rsp = (SharingResponse)response;
                SharingResponse.Body body = rsp.getBody();
                if (body == null) {
                    if (callback != null) {
                        callback.onFailure(logicId, me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.code(),
                                me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.msg());
                    }
                    return;
                }

                Sharing sharing = body.getResult();
                if (sharing == null) {
                    if (callback != null) {
                        callback.onFailure(logicId, me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.code(),
                                me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.msg());
                    }
                    return;
                }

                if (callback != null) {
                    callback.onSuccess(logicId, sharing);
                }
            }

            @Override
            public void onFailure(long httpId, int errCode, String errMsg) {
                if (callback != null) {
                    // Transport and server errors keep the resource's own code and message; only
                    // the logicId is put in place of httpId.
                    callback.onFailure(logicId, errCode, errMsg);
                }
            }
        });

        return logicId;
    }

}
