/*
 * Asks the server for new notifications through post. The AsyncTask's background step is empty, so
 * the request is only deferred to onPostExecute on the main thread. There, userId is moved from a
 * copy of the params into the URL and the remaining entries are sent. get, put and delete do
 * nothing.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.rest.GsonRequest;
import me.obnolio.uuchat.util.TaskUtil;

/**
 * 获取新通知
 * 
 */
public class ReciveNotificationsProcessor extends AbstractResourceProcessor {

	public ReciveNotificationsProcessor(Context context) {
		super(context);
	}

	@Override
	public void get(Map<String, Object> params, ResourceProcessorCallback callback) {
	}

	@Override
	public void post(final Map<String, Object> params, final ResourceProcessorCallback callback) {
		final Map<String, Object> requestParams = new HashMap<String, Object>(params);
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... p) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				String userId = (String) requestParams.get("userId");
				requestParams.remove("userId");
				// Unlike the message fetch, this passes the caller's callback to both listeners
				// and parses the reply as a MessageResponse.
				executeRequest(new GsonRequest<Message.MessageResponse>(1, String.format(
						UUChatApi.RECIVE_NOTIFICATIONS.url(), userId), requestParams, Message.MessageResponse.class,
						createResponseListener(params, callback), createErrorListener(params, callback)));
			}
		}, new Void[] {});

	}

	@Override
	public void put(Map<String, Object> params, ResourceProcessorCallback callback) {

	}

	@Override
	public void delete(Map<String, Object> params, ResourceProcessorCallback callback) {

	}

}
