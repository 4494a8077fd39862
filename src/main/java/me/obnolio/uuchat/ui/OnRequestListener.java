/*
 * Callbacks reporting a service request's outcome, keyed by the id returned when it was issued.
 */
package me.obnolio.uuchat.ui;

import me.obnolio.uuchat.model.BaseResponse;

public interface OnRequestListener {

    void onRequestSuccess(long requestId, int resultCode, BaseResponse response);

    void onRequestFailure(long requestId, int resultCode, int retCode, String retMessage);

}
