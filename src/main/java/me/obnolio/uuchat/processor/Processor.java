/*
 * Starts an asynchronous request from params and returns the id that its callback will report.
 */
package me.obnolio.uuchat.processor;

import java.util.Map;

public interface Processor {
	public long process(Map<String, Object> params, ProcessorCallback callback);
}
