/*
 * Callbacks reporting a service request's outcome, keyed by the id returned when it was issued.
 */
package me.obnolio.uuchat.ui;

public interface OnRequestListener {

    void onRequestSuccess(long requestId, int resultCode, Object response);

    void onRequestFailure(long requestId, int resultCode, int retCode, String retMessage);

}
