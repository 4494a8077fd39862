/*
 * Asks the server for new messages through post. The AsyncTask's background step does nothing, so
 * the request is built in onPostExecute on the main thread. userId is moved from a copy of the
 * params into the URL, the rest is sent, and the reply is read only as a BaseResponse.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.model.BaseResponse;
import me.obnolio.uuchat.rest.GsonRequest;
import me.obnolio.uuchat.util.TaskUtil;

/**
 * 获取新消息
 * 
 */
public class ReciveMessagesProcessor extends AbstractResourceProcessor {

	public ReciveMessagesProcessor(Context context) {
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
				// The listeners get null instead of callback, so this method never passes the
				// caller's callback on.
				executeRequest(new GsonRequest<BaseResponse>(1, String
						.format(UUChatApi.RECIVE_MESSAGES.url(), userId), requestParams, BaseResponse.class, createResponseListener(
						params, null), createErrorListener(params, null)));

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
