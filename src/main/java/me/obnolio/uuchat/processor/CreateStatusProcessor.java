/*
 * Posts a new status through StatusesResource and keeps local rows in step with the request. A
 * non-empty statusId in params selects a local Status, kept in mStatus, which is replaced by the
 * server's copy on success or set to state 3 on failure. When params carry locVideoPath, the
 * matching FileUploadInfo rows go to state 3 before sending, 4 once a reply arrives, and 5 on
 * failure. The server's Status is saved in doInBackground, and the callback gets it, or
 * DATA_FORMAT_ERROR, from onPostExecute.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.activeandroid.query.Update;

import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.StatusesResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.StatusResponse;
import me.obnolio.uuchat.model.FileUploadInfo;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.StickerComment;
import me.obnolio.uuchat.util.TaskUtil;

public class CreateStatusProcessor extends AbstractProcessor {
	private StatusesResource mStatusesResource;

	/**
	 * Assigned only when params carry a non-empty statusId, and read from the callbacks after the
	 * request returns.
	 */
	private Status mStatus;

	private String locVideoPath;

	public CreateStatusProcessor(Context context) {
		mStatusesResource = new StatusesResource(context);
	}

	@Override
	public long process(Map<String, Object> params,
			final ProcessorCallback callback) {
		final long logicId = generateRequestId();

		final String statusId = (String) params.get("statusId");
		if (!TextUtils.isEmpty(statusId)) {
			mStatus = Status.getStatus(statusId);
		}

		// This update runs on the calling thread, before the request is sent.
		if (params.get("locVideoPath") != null) {
			locVideoPath = (String) params.get("locVideoPath");
			new Update(FileUploadInfo.class)
					.set("state=?", 3)
					.where("locVideoPath=?", locVideoPath)
					.execute();
		}


		mStatusesResource.createStatus(params, new ResourceCallback() {

			@Override
			public void onSuccess(long requestId, final BaseResponse response) {
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Status>() {

					@Override
					protected me.obnolio.uuchat.model.Status doInBackground(Void... params) {
						// The state moves to 4 as soon as any reply arrives, even if the body then
						// turns out to be empty.
						if (!TextUtils.isEmpty(locVideoPath)) {
							new Update(FileUploadInfo.class)
									.set("state=?", 4)
									.where("locVideoPath=?", locVideoPath)
									.execute();
						}

						StatusResponse statusRespone = (StatusResponse) response;
						StatusResponse.Body body = statusRespone.getBody();
						if (body == null) {
							return null;
						}
						me.obnolio.uuchat.model.Status status = body.getResult();
						if (status == null) {
							return null;
						}
						// The space whose id matches the status's sessionId takes the status's
						// createdAt as its updatedAt.
						if (!TextUtils.isEmpty(status.getSessionId())) {
							Space space = Space.getSpace(status.getSessionId());
							if (space != null) {
								space.setUpdatedAt(status.getCreatedAt());
								space.save();
							}
						}
						save(status);
						return status;
					}

					@Override
					protected void onPostExecute(me.obnolio.uuchat.model.Status status) {
						super.onPostExecute(status);
						if (mStatus != null) {
							mStatus.update("state=?", 2);
						}
						if (callback != null) {
							if (status == null) {
								callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(),
										Error.DATA_FORMAT_ERROR.msg());
							} else {
								callback.onSuccess(logicId, status);
							}
						}
					}
				}, new Void[0]);
			}

			@Override
			public void onFailure(long requestId, int errCode, String errMsg) {
				if (!TextUtils.isEmpty(locVideoPath)) {
					new Update(FileUploadInfo.class)
							.set("state=?", 5)
							.where("locVideoPath=?", locVideoPath)
							.execute();
				}
				if (mStatus != null) {
					mStatus.update("state=?", 3);
				}
				if (callback != null) {
					callback.onFailure(logicId, errCode, errMsg);
				}
			}
		});
		return logicId;
	}

	/**
	 * Repoints the local status's sticker comments at the server's statusId, deletes the local row
	 * and copies its isMyYoYo flag, then saves the server's status with state 2. For example, a
	 * local status with two sticker comments leaves both rows pointing at the new statusId.
	 */
	private void save(Status status) {
		if (mStatus != null) {
			List<StickerComment> stickerComments = mStatus.getStickerCommentsFromDB();
			for (StickerComment sc : stickerComments) {
				sc.update("statusId=?", status.getStatusId());
			}
			mStatus.delete();
			status.setIsMyYoYo(mStatus.isMyYoYo());
		}
		status.setState(2);
		status.save();
	}
}
