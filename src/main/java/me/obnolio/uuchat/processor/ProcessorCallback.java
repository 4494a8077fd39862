/*
 * Receives a processor's outcome, tagged with the id that process returned.
 */
package me.obnolio.uuchat.processor;

public interface ProcessorCallback {
	public void onSuccess(long requestId, Object result);
	public void onFailure(long requestId, int errCode, String msg);
}
