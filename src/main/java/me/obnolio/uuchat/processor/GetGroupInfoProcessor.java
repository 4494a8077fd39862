package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.rest.GsonRequest;

/**
 * Fetches group information with method code 0; the response is parsed as a SessionResponse, as
 * for the other group requests.
 */
public class GetGroupInfoProcessor extends AbstractResourceProcessor {

	public GetGroupInfoProcessor(Context context) {
		super(context);
	}

	@Override
	public void get(Map<String, Object> params, ResourceProcessorCallback callback) {
		// params is passed unchanged, so every entry goes into the request.
		executeRequest(new GsonRequest<Session.SessionResponse>(0, UUChatApi.GET_GROUP_INFO.url(), params, Session.SessionResponse.class,
				createResponseListener(params, callback), createErrorListener(params, callback)));
	}

	@Override
	public void post(Map<String, Object> params, ResourceProcessorCallback callback) {
		// No-op
	}

	@Override
	public void put(Map<String, Object> params, ResourceProcessorCallback callback) {
		// No-op
	}

	@Override
	public void delete(Map<String, Object> params, ResourceProcessorCallback callback) {
		// No-op
	}
}
