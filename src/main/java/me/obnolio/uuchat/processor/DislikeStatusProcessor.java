/*
 * Withdraws a like from a status on the server, then applies the change to the local Status and
 * Like rows. The server reply is read as a LikeResponse whose body carries the updated Like. In a
 * background task, the local status's like count drops by one and its liked flag is cleared, and
 * the Like from the reply is written too. The caller receives the updated status, or
 * DATA_FORMAT_ERROR when the reply has no body or the status is not stored locally. Server
 * failures pass through, and every callback carries the id process returns.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.query.Select;

import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.StatusesResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.LikeResponse;
import me.obnolio.uuchat.model.Like;
import me.obnolio.uuchat.util.TaskUtil;

public class DislikeStatusProcessor extends AbstractProcessor {
	private StatusesResource mStatusesResource;

	public DislikeStatusProcessor(Context context) {
		mStatusesResource = new StatusesResource(context);
	}

	@Override
	public long process(final Map<String, Object> params, final ProcessorCallback callback) {
		final long logicId = generateRequestId();
		mStatusesResource.dislikeStatus(params, new ResourceCallback() {
			@Override
			public void onSuccess(long requestId, final BaseResponse response) {
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, me.obnolio.uuchat.model.Status>() {
					@Override
					protected me.obnolio.uuchat.model.Status doInBackground(Void... args) {
						me.obnolio.uuchat.model.Status status = null;
						// The cast assumes dislikeStatus delivers a LikeResponse; any other type
						// throws ClassCastException inside the background task.
						LikeResponse rsp = (LikeResponse) response;
						LikeResponse.Body body = rsp.getBody();
						if (body == null) {
							return null;
						} else {
							String statusId = (String) params.get("statusId");
							status = DislikeStatusProcessor.this.getStatus(statusId);
							
							if (status != null) {
								// Example: a status stored with likedNum 5 is written back with 4
								// and isLiked false.
								status.setLikedNum(status.getLikedNum() - 1);
								status.setLiked(false);
								update(status);
							}
							
							// The Like from the body is written whether or not the status was
							// found locally.
							Like like = body.getResult();
							update(like);
						}
						return status;
					}
					
					@Override
					protected void onPostExecute(me.obnolio.uuchat.model.Status status) {
						super.onPostExecute(status);
						if (callback != null) {
							// A null status covers both an empty body and a status absent from the
							// local table, so both reach the caller as DATA_FORMAT_ERROR even
							// though the server call succeeded.
							if (status == null) {
								callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(), Error.DATA_FORMAT_ERROR.msg());
							} else {
								callback.onSuccess(logicId, status);
							}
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
	
	private me.obnolio.uuchat.model.Status getStatus(String statusId) {
		return new Select().from(me.obnolio.uuchat.model.Status.class).where("statusId=?", statusId).executeSingle();
	}
	
	private void update(me.obnolio.uuchat.model.Status status) {
		// Writes only the two like-related columns, using the values just set on the object.
		status.update("likedNum=?,isLiked=?", status.getLikedNum(), status.isLiked());
	}
	
	private void update(Like like) {
		like.update("isLiked=?", like.getIsLiked());
	}
}
