/*
 * Fetches a random constellation as a string response. get moves userId out of a copy of the
 * params into the URL and sends the remaining entries as request parameters. The listeners get the
 * original map, with userId still in it. post, put and delete are empty.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.model.StringModel;
import me.obnolio.uuchat.rest.GsonRequest;

public class RandConstellationProcessor extends AbstractResourceProcessor {

	public RandConstellationProcessor(Context context) {
		super(context);
	}

	@Override
	public void get(Map<String, Object> params, ResourceProcessorCallback callback) {
		// Working on a copy means removing userId does not change the caller's map.
		Map<String, Object> requestParams = new HashMap<String, Object>(params);
		String userId = (String) requestParams.get("userId");
		requestParams.remove("userId");
		executeRequest(new GsonRequest<StringModel.StringResponse>(0, String.format(
				UUChatApi.RAND_CONSTELLATION.url(), userId), requestParams, StringModel.StringResponse.class,
				createResponseListener(params, callback), createErrorListener(params, callback)));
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
