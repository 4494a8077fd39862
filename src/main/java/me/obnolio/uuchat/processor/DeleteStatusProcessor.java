/*
 * Deletes a status on the server through StatusesResource, then mirrors the deletion in the local
 * database. process returns an id at once. When the server succeeds, a background task marks the
 * matching local row inactive, and the main thread hands that row, or null, to the caller's
 * callback under the same id. Server failures are forwarded unchanged with that id.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.query.Select;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.StatusesResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.util.TaskUtil;

public class DeleteStatusProcessor extends AbstractProcessor {
	private StatusesResource mStatusesResource;

	public DeleteStatusProcessor(Context context) {
		mStatusesResource = new StatusesResource(context);
	}

	@Override
	public long process(final Map<String, Object> params, final ProcessorCallback callback) {
		// The id is created before the request and reused in both callback paths, so the caller
		// can tie the later answer to this call; the resource's own requestId is not passed on.
		final long logicId = generateRequestId();
		mStatusesResource.deleteStatus(params, new ResourceCallback() {
			@Override
			public void onSuccess(long requestId, final BaseResponse response) {
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, me.obnolio.uuchat.model.Status>() {
					@Override
					protected me.obnolio.uuchat.model.Status doInBackground(Void... args) {
						String statusId = (String) params.get("statusId");
						// Lookup happens off the main thread because it queries the local
						// database; a status missing locally is passed on as null.
						me.obnolio.uuchat.model.Status status = DeleteStatusProcessor.this.getStatus(statusId);
						// The row is kept, marked inactive, so the lists reading the table leave
						// it out.
						if (status != null) {
							status.setActive(false);
							status.update("isActive=?", false);
						}
						return status;
					}
					
					@Override
					protected void onPostExecute(me.obnolio.uuchat.model.Status status) {
						super.onPostExecute(status);
						// onPostExecute runs on the main thread, so the caller is always called
						// back there. A null status, meaning no local row was found, is still
						// reported as success.
						if (callback != null) {
							callback.onSuccess(logicId, status);
						}
					}
				});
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
	
	/**
	 * Returns the first row whose statusId column equals the given id, or null when no row
	 * matches.
	 */
	private me.obnolio.uuchat.model.Status getStatus(String statusId) {
		return new Select().from(me.obnolio.uuchat.model.Status.class).where("statusId=?", statusId).executeSingle();
	}
}
