/*
 * Requests a code with a POST of the caller's params, sent whole, and parses the reply into
 * CodeResponse. The work happens in post even though the class name suggests a read. The base
 * listeners pass the CodeResponse to the callback under EXTRA_DATA on a VALID result.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Request.Method;

import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.model.Code.CodeResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class GetCodeProcessor extends AbstractResourceProcessor {

	public GetCodeProcessor(Context context) {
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
		// No userId handling here: the endpoint URL is used as-is, and the full params map serves
		// as both request data and listener context.
		Request<CodeResponse> request = new GsonRequest<CodeResponse>(Method.POST,
				UUChatApi.GET_CODE.url(), params, CodeResponse.class,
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
