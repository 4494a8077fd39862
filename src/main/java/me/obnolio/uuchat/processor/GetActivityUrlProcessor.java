/*
 * Fetches a URL from ActivityResource and hands it to the caller. The reply is read as a
 * StringResponse whose body result is the URL. The extraction runs in a background task, and the
 * result is delivered on the main thread. Both success and server failures are tagged with the id
 * process returns.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ActivityResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.StringResponse;
import me.obnolio.uuchat.util.TaskUtil;

public class GetActivityUrlProcessor extends AbstractProcessor {
	private Context mContext;
	private ActivityResource mActivityResource;

	public GetActivityUrlProcessor(Context context) {
		mContext = context;
		mActivityResource = new ActivityResource(context);
	}

	@Override
	public long process(final Map<String, Object> params, final ProcessorCallback callback) {
		// The id is created before the request and reused in both callback paths, so the caller
		// can match the answer to this call.
		final long logicId = generateRequestId();
		mActivityResource.getActivityUrl(params, new ResourceCallback() {
			@Override
			public void onSuccess(long requestId, final BaseResponse response) {
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... args) {
						String url = null;
						// The cast assumes getActivityUrl returns a StringResponse; any other type
						// would throw inside the background task.
						StringResponse rsp = (StringResponse) response;
						StringResponse.Body body = rsp.getBody();
						// With no body, the url stays null and onPostExecute passes null to
						// onSuccess once on the main thread.
						if (body == null) {
							url = null;
						} else {
							if (callback != null) {
								url = body.getResult();
							}
						}
						return url;
					}
					
					@Override
					protected void onPostExecute(String url) {
						super.onPostExecute(url);
						if (callback != null) {
							callback.onSuccess(logicId, url);
						}
					}
				});
			}
			
			@Override
			public void onFailure(long requestId, int errCode, String errMsg) {
				// Server errors skip the background task and reach the caller with the server's
				// code and message unchanged.
				if (callback != null) {
					callback.onFailure(logicId, errCode, errMsg);
				}
			}
		});
		
		return logicId;
	}
}
