/*
 * Deletes a chat session on the server through SessionsResource, then marks the local Session with
 * the sessionId param inactive instead of removing its row. The reply body is not read; the id
 * comes from params, which is held final for the background task. After a server success the
 * callback always receives onSuccess with null, even if no local session matched.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.query.Select;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.SessionsResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.util.TaskUtil;

public class DeleteSessionProcessor extends AbstractProcessor {
	private SessionsResource mSessionsResource;

	public DeleteSessionProcessor(Context context) {
		mSessionsResource = new SessionsResource(context);
	}

	@Override
	public long process(final Map<String, Object> params,
			final ProcessorCallback callback) {
		final long logicId = generateRequestId();
		mSessionsResource.deleteSession(params, new ResourceCallback() {

			@Override
			public void onSuccess(long requestId, BaseResponse response) {
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... args) {
						String sessionId = (String) params.get("sessionId");
						// Runs in doInBackground so the database query and update stay off the
						// main thread.
						delete(sessionId);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						if (callback != null) {
							callback.onSuccess(logicId, null);
						}
					}

				}, new Void[0]);
			}

			@Override
			public void onFailure(long requestId, int errCode, String errMsg) {
				if (callback != null) {
					callback.onFailure(logicId, errCode, errMsg);
				}
			}
		});
		return logicId;
	}

	private void delete(String sessionId) {
		Session session = getSession(sessionId);
		deleteSession(session);
	}

	private Session getSession(String sessionId) {
		return new Select().from(Session.class)
				.where("sessionId=?", sessionId).executeSingle();
	}

	private void deleteSession(Session session) {
		// A null session, or one without a stored row, is skipped; only the isActive column is
		// written.
		if (session != null && session.exists()) {
			session.setActive(false);
			session.update("isActive=?", session.isActive());
		}
	}
}
