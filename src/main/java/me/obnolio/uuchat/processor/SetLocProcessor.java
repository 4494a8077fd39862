/*
 * Uploads a location through post. userId is taken out of a copy of the params to fill the URL,
 * the rest goes in the body, and the reply is read as a BaseResponse. The listeners get the
 * caller's map and callback unchanged. get, put and delete do nothing.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.model.BaseResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class SetLocProcessor extends AbstractResourceProcessor {

	public SetLocProcessor(Context context) {
		super(context);
	}

	@Override
	public void get(Map<String, Object> params, ResourceProcessorCallback callback) {
	}

	@Override
	public void post(Map<String, Object> params, ResourceProcessorCallback callback) {
		// The copy means the caller's map still holds userId.
		Map<String, Object> requestParams = new HashMap<String, Object>(params);
		String userId = (String) requestParams.get("userId");
		requestParams.remove("userId");
		executeRequest(new GsonRequest<BaseResponse>(1, String.format(
				UUChatApi.SET_LOC.url(), userId), requestParams, BaseResponse.class, createResponseListener(
				params, callback), createErrorListener(params, callback)));
	}

	@Override
	public void put(Map<String, Object> params, ResourceProcessorCallback callback) {
	}

	@Override
	public void delete(Map<String, Object> params, ResourceProcessorCallback callback) {
	}

}
