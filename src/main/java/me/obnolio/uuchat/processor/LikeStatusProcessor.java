/*
 * Likes a status on the server, then updates the local copy and saves the returned like. On
 * success, an AsyncTask works in the background: it raises the local likedNum by one, sets isLiked
 * and stores the Like from the body. It then returns the updated Status on the main thread. The
 * status is found by the statusId param, so the result depends on that status already being in the
 * local table.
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
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.util.TaskUtil;

public class LikeStatusProcessor extends AbstractProcessor {

	private StatusesResource mStatusesResource;

	public LikeStatusProcessor(Context context) {
		mStatusesResource = new StatusesResource(context);
	}

	@Override
	public long process(final Map<String, Object> params, final ProcessorCallback callback) {
		final long logicId = generateRequestId();

		mStatusesResource.likeStatus(params, new ResourceCallback() {

			@Override
			public void onSuccess(final long requestId, final BaseResponse response) {
				// inside the AsyncTask body, plain "Status" would mean AsyncTask.Status
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Status>() {

					@Override
					protected me.obnolio.uuchat.model.Status doInBackground(Void... param) {
						me.obnolio.uuchat.model.Status status = null;
						LikeResponse rsp = (LikeResponse) response;
						LikeResponse.Body body = rsp.getBody();
						// A missing body stops before any write and is reported as
						// DATA_FORMAT_ERROR.
						if (body == null) {
							return status;
						}
						
						// The count is incremented here and not refreshed from the server; a status
						// missing locally is left alone.
						String statusId = (String) params.get("statusId");
						status = LikeStatusProcessor.this.getStatus(statusId);
						if (status != null) {
							status.setLikedNum(status.getLikedNum() + 1);
							status.setLiked(true);
							update(status);
						}
						
						// The like is saved whether or not the status was found locally.
						Like like = body.getResult();
						saveLike(like);
						
						return status;
					}

					@Override
					protected void onPostExecute(me.obnolio.uuchat.model.Status status) {
						super.onPostExecute(status);

						if (callback != null) {
							if (status == null) {
								// A status not found locally also lands here, so this failure can
								// follow a like that the server accepted and that was saved
								// locally.
								callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(), Error.DATA_FORMAT_ERROR.msg());
							} else {
								callback.onSuccess(logicId, status);
							}
						}
					}

				}, new Void[] {});
			}

			@Override
			public void onFailure(long requestId, int errCode, String msg) {
				if (callback != null) {
					callback.onFailure(logicId, errCode, msg);
				}
			}
		});

		return logicId;
	}
	
	private void saveLike(Like like) {
		if (!like.exists()) {
			// A new like is stored with createdAt 0 instead of a time; an existing one only has
			// isLiked rewritten.
			like.setCreatedAt(0);
			like.save();
		}else {
			like.update("isLiked=?", like.getIsLiked());
		}
	}
	
	private Status getStatus(String statusId) {
		return new Select()
			.from(Status.class)
			.where("statusId=?", statusId)
			.executeSingle();
	}
	
	private void update(Status status) {
		// Only likedNum and isLiked are written, so the status's other local columns stay as they
		// were.
		status.update("likedNum=?,isLiked=?", status.getLikedNum(), status.isLiked());
	}

}
