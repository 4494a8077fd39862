/*
 * Sends the ask-code application as a POST of the caller's params and parses the reply as a plain
 * BaseResponse. Only post issues a request, and the base class listeners turn the reply into a
 * VALID, INVALID or ERROR result for the callback.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Request.Method;

import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.model.BaseResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class ApplyForAskCodeProcessor extends AbstractResourceProcessor {

	public ApplyForAskCodeProcessor(Context context) {
		super(context);
	}

	@Override
	public void get(Map<String, Object> params, ResourceProcessorCallback callback) {
		
	}

	@Override
	public void post(Map<String, Object> params, ResourceProcessorCallback callback) {
		// Unlike the user-scoped processors, this one sends the whole map and uses the endpoint
		// URL without formatting any argument into it.
		Request<BaseResponse> request = new GsonRequest<BaseResponse>(Method.POST,
				UUChatApi.APPLY_FOR_ASK_CODE.url(), params, BaseResponse.class,
				createResponseListener(params, callback), createErrorListener(params, callback));
		executeRequest(request);
	}

	@Override
	public void put(Map<String, Object> params, ResourceProcessorCallback callback) {
		
	}

	@Override
	public void delete(Map<String, Object> params, ResourceProcessorCallback callback) {
		
	}

}
