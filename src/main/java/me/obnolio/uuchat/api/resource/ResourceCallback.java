/*
 * Callback through which the resource calls report either a parsed response or an error code and
 * message, each tagged with the request id the call returned.
 */
package me.obnolio.uuchat.api.resource;

import me.obnolio.uuchat.api.response.BaseResponse;

public interface ResourceCallback {

    void onSuccess(long requestId, BaseResponse resp);

    void onFailure(long requestId, int errorCode, String errorMsg);
}
