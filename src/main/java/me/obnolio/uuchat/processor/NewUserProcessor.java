/*
 * Registers a new user. post sends the caller's map unchanged as a multipart request to the
 * new-user endpoint, and the same map goes to the response and error listeners. The other three
 * verbs do nothing.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.rest.MultipartRequest;

public class NewUserProcessor extends AbstractResourceProcessor {

	public NewUserProcessor(Context context) {
		super(context);
	}

	@Override
	public void get(Map<String, Object> params, ResourceProcessorCallback callback) {
	}

	@Override
	public void post(Map<String, Object> params, ResourceProcessorCallback callback) {
		executeRequest(new MultipartRequest<User.UserResponse>(1, UUChatApi.NEW_USER.url(), params, User.UserResponse.class,
				createResponseListener(params, callback), createErrorListener(params, callback)));
	}

	@Override
	public void put(Map<String, Object> params, ResourceProcessorCallback callback) {
	}

	@Override
	public void delete(Map<String, Object> params, ResourceProcessorCallback callback) {
	}

}
