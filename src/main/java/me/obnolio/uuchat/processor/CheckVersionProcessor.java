/*
 * Queries the server for client version information and passes the returned Version object to the
 * caller. The result is read directly in the resource callback, with no background work or
 * storage.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.VersionsResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.VersionResponse;
import me.obnolio.uuchat.model.Version;

/**
 * 检查客户端版本号
 *
 */
public class CheckVersionProcessor extends AbstractProcessor {
    private VersionsResource mVersionsResource;

    public CheckVersionProcessor(Context context) {
        mVersionsResource = new VersionsResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mVersionsResource.checkVersion(params,
                new ResourceCallback() {
                    @Override
                    public void onSuccess(long requestId, BaseResponse response) {
                        // The cast expects checkVersion to answer with a VersionResponse. Any
                        // other type throws inside this callback.
                        VersionResponse rsp = (VersionResponse) response;
                        VersionResponse.Body body = rsp.getBody();
                        // A missing body and a missing result both end in onSuccess with null.
                        // Callers can tell "no version info" apart only by the null result, and
                        // only request errors reach onFailure.
                        if (body == null) {
                            if (callback != null) {
                                callback.onSuccess(logicId, null);
                            }
                        } else {
                            Version version = body.getResult();
                            if (version == null) {
                                if (callback != null) {
                                    callback.onSuccess(logicId, null);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onSuccess(logicId, version);
                                }
                            }
                        }
                    }


                    @Override
                    public void onFailure(long requestId, int errCode, String errMsg) {
                        if (callback != null) {
                            callback.onFailure(logicId, errCode, errMsg);
                        }
                    }
                }
        );
        return logicId;
    }
}
