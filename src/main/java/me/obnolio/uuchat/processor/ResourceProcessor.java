/*
 * A common contract with one method each for get, post, put and delete, each taking a parameter
 * map and a result callback.
 */
package me.obnolio.uuchat.processor;

import java.util.Map;

public interface ResourceProcessor {

	void get(Map<String, Object> params, ResourceProcessorCallback callback);

	void post(Map<String, Object> params, ResourceProcessorCallback callback);

	void put(Map<String, Object> params, ResourceProcessorCallback callback);

	void delete(Map<String, Object> params, ResourceProcessorCallback callback);

}
