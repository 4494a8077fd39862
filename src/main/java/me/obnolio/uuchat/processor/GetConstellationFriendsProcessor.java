/*
 * Looks up constellation friends with a POST to a URL formatted with the caller's userId and
 * parses the reply into TagResponse. Only post issues a request, and the base listeners hand the
 * TagResponse to the callback under EXTRA_DATA when the head's retCode is VALID.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Request.Method;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.model.Tag.TagResponse;
import me.obnolio.uuchat.rest.GsonRequest;

public class GetConstellationFriendsProcessor extends AbstractResourceProcessor {

	public GetConstellationFriendsProcessor(Context context) {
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
		// userId moves from a copy of the params into the URL, so only the other entries are
		// posted. The caller's map, which the listeners receive, keeps userId.
		Map<String, Object> params2 = new HashMap<String, Object>(params);
		// The cast requires userId to be stored as a String.
		String userId = (String) params2.get("userId");
		params2.remove("userId");
		Request<TagResponse> request = new GsonRequest<TagResponse>(Method.POST,
				String.format(UUChatApi.GET_CONSTELLATION_FRIENDS.url(), userId), params2, TagResponse.class,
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
