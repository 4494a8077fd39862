/*
 * Files a complaint as a POST to a URL formatted with the caller's userId and sends the remaining
 * params as request data. Only post issues a request, and the base listeners report a BaseResponse
 * result code to the callback.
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

public class ComplaintProcessor extends AbstractResourceProcessor {

	public ComplaintProcessor(Context context) {
		super(context);
	}

	@Override
	public void get(
			Map<String, Object> params,
			ResourceProcessorCallback callback) {
		
	}

	@Override
	public void post(
			Map<String, Object> params,
			ResourceProcessorCallback callback) {
		// Copying the map means removing userId does not touch the caller's map, and the listeners
		// still receive the original params with userId.
		Map<String, Object> params2 = new HashMap<String, Object>(params);
		// userId must be stored as a String, or this cast throws ClassCastException before any
		// request is queued.
		String userId = (String) params2.get("userId");
		params2.remove("userId");
		Request<BaseResponse> request = new GsonRequest<BaseResponse>(Method.POST,
				String.format(UUChatApi.COMPLAINT.url(), userId), params2, BaseResponse.class,
				createResponseListener(params, callback), createErrorListener(params, callback));
		executeRequest(request);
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
