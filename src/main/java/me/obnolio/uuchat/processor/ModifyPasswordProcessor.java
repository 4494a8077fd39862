/*
 * Sends a password change request for one user. post delegates to put, which sends the remaining
 * parameters and parses the reply as a plain BaseResponse. The class defines no onSuccess of its
 * own, so success handling is left to the base class and no local records are written here.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.model.BaseResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class ModifyPasswordProcessor extends AbstractResourceProcessor {

	public ModifyPasswordProcessor(Context context) {
		super(context);
	}

	@Override
	public void get(Map<String, Object> params, ResourceProcessorCallback callback) {
		// No-op
	}

	@Override
	public void post(Map<String, Object> params, ResourceProcessorCallback callback) {
		// post and put therefore send identical requests with method code 1.
		put(params, callback);
	}

	@Override
	public void put(Map<String, Object> params, ResourceProcessorCallback callback) {
		Map<String, Object> requestParams = new HashMap<>(params);
		// The user id is removed from the copy and formatted into the URL; all other keys go with
		// the request unchanged.
		String userId = (String) requestParams.get("userId");
		requestParams.remove("userId");
		executeRequest(new GsonRequest<BaseResponse>(1, String.format(UUChatApi.MODIFY_PASSWORD.url(), userId),
				requestParams, BaseResponse.class, createResponseListener(params, callback), createErrorListener(params, callback)));
	}

	@Override
	public void delete(Map<String, Object> params, ResourceProcessorCallback callback) {
		// No-op
	}
}
