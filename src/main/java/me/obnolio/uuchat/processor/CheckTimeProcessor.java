/*
 * Asks the server for the time with a GET built from the caller's params and parses the reply into
 * TimeResponse. Only get issues a request, and when the head's retCode is VALID the base listeners
 * put the TimeResponse under EXTRA_DATA.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Request.Method;

import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.model.Time.TimeResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class CheckTimeProcessor extends AbstractResourceProcessor {

	public CheckTimeProcessor(Context context) {
		super(context);
	}

	@Override
	public void get(
			Map<String, Object> params,
			ResourceProcessorCallback callback) {
		// The params map goes out unchanged, and the same map is passed to both listeners so the
		// onFailure and onSuccess hooks see exactly what was sent.
		Request<TimeResponse> request = new GsonRequest<TimeResponse>(Method.GET,
				UUChatApi.CHECK_TIME.url(), params, TimeResponse.class,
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
