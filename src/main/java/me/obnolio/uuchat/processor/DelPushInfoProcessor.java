/*
 * Unbinds the user's push information with a GET to a URL formatted with the caller's userId and
 * passes the other params along. Only get sends anything, and the outcome reaches the callback as
 * a BaseResponse result code through the base class listeners.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Request.Method;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.model.BaseResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class DelPushInfoProcessor extends AbstractResourceProcessor {

	public DelPushInfoProcessor(Context context) {
		super(context);
	}

	@Override
	public void get(
			Map<String, Object> params,
			ResourceProcessorCallback callback) {
		// The copy keeps the caller's map intact while userId moves out of the data and into the
		// URL. The listeners get the unmodified original.
		Map<String, Object> params2 = new HashMap<String, Object>(params);
		// A value that is not a String under userId makes this cast throw, so nothing is sent.
		String userId = (String) params2.get("userId");
		params2.remove("userId");
		Request<BaseResponse> request = new GsonRequest<BaseResponse>(Method.GET,
				String.format(UUChatApi.UNBIND_PUSH_INFO.url(), userId), params2, BaseResponse.class,
				createResponseListener(params, callback), createErrorListener(params, callback));
		executeRequest(request);
	}

	@Override
	public void post(
			Map<String, Object> params,
			ResourceProcessorCallback callback) {
		
	}

	@Override
	public void put(
			Map<String, Object> params,
			ResourceProcessorCallback callback) {
		
	}

	@Override
	public void delete(
			Map<String, Object> params,
			ResourceProcessorCallback callback) {
		
	}

}
