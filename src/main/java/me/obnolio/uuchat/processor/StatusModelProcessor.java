/*
 * Fetches the status models of one type through get. The type value is taken out of a copy of the
 * params and placed in the URL. The remaining entries are sent as parameters, and the reply is
 * parsed as a StatusModelResponse. The other verbs are empty.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.model.StatusModel;
import me.obnolio.uuchat.rest.GsonRequest;

public class StatusModelProcessor extends AbstractResourceProcessor {

	public StatusModelProcessor(Context context) {
		super(context);
	}

	@Override
	public void get(Map<String, Object> params, ResourceProcessorCallback callback) {
		Map<String, Object> requestParams = new HashMap<String, Object>(params);
		String type = (String) requestParams.get("type");
		// type belongs in the URL, so it is removed from the copy; the listeners still see it in
		// params.
		requestParams.remove("type");
		executeRequest(new GsonRequest<StatusModel.StatusModelResponse>(0, String.format(
				UUChatApi.STATUS_MODEL.url(), type), requestParams, StatusModel.StatusModelResponse.class, createResponseListener(
				params, callback), createErrorListener(params, callback)));
	}

	@Override
	public void post(Map<String, Object> params, ResourceProcessorCallback callback) {
	}

	@Override
	public void put(Map<String, Object> params, ResourceProcessorCallback callback) {
	}

	@Override
	public void delete(Map<String, Object> params, ResourceProcessorCallback callback) {
	}

}
