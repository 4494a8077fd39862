/*
 * Tells the server that messages were read, through post only. The AsyncTask's background step is
 * empty, so its only effect is to defer the request to onPostExecute on the main thread. There,
 * userId is taken out of a copy of the params and put into the URL, and the remaining entries form
 * the body. The listeners are built from the caller's unmodified map and callback.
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
 * 通知服务器消息已读
 * 
 */
public class ReadMessagesProcessor extends AbstractResourceProcessor {

	public ReadMessagesProcessor(Context context) {
		super(context);
	}

	@Override
	public void get(Map<String, Object> params, ResourceProcessorCallback callback) {
	}

	@Override
	public void post(final Map<String, Object> params, final ResourceProcessorCallback callback) {
		// The copy is made up front so the caller's map keeps userId.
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
				executeRequest(new GsonRequest<Message.MessageResponse>(1, String.format(
						UUChatApi.READ_MESSAGES.url(), userId), requestParams, Message.MessageResponse.class,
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
