/*
 * A ProcessorCallback whose success and failure methods both do nothing.
 */
package me.obnolio.uuchat.processor;

public class DefaultCallback implements ProcessorCallback {
    @Override
    public void onSuccess(long logicId, Object obj) {
    }

    @Override
    public void onFailure(long logicId, int errCode, String errMsg) {
    }
}
