/*
 * Creates a status locally and then uploads it. post first writes a new status row in the loading
 * state on a background thread, tagged with a random id that is also put into the caller's params
 * map. It then sends a multipart request from the task's main-thread onPostExecute. onSuccess and
 * onFailure each run their database work on a fresh background task and find the row by that id:
 * success overwrites it with the server's copy and marks it idle, and failure marks it unfinished.
 * get, put and delete do nothing.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.dao.StatusDao;
import me.obnolio.uuchat.model.BaseResponse;
import me.obnolio.uuchat.rest.MultipartRequest;
import me.obnolio.uuchat.util.StringUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class NewStatusProcessor extends AbstractResourceProcessor {

	/**
	 * Used by post to insert the pending row and by onSuccess and onFailure to update it.
	 */
	private StatusDao mStatusDao;

	public NewStatusProcessor(Context context) {
		super(context);
		mStatusDao = new StatusDao(context);
	}

	@Override
	public void get(Map<String, Object> params, ResourceProcessorCallback callback) {
	}

	@Override
	public void post(final Map<String, Object> params, final ResourceProcessorCallback callback) {
		// The copy is taken before statusId is added below, so the request body never carries
		// statusId; only params, which is the map given to the listeners, holds it.
		final Map<String, Object> requestParams = new HashMap<String, Object>(params);
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... p) {
				me.obnolio.uuchat.model.Status status = new me.obnolio.uuchat.model.Status();
				String statusId = StringUtil.generateRandomId();
				// The id goes into the caller's map rather than the copy because onSuccess and
				// onFailure look the row up by this key in the map they receive.
				params.put("statusId", statusId);
				status.statusId = statusId;
				status.relatedUsers = (ArrayList) params.get("users");
				status.relatedPhones = StringUtil.toStringArray((String) params.get("relatedPhones"), ",");
				status.words = (String) params.get("words");
				String type = (String) params.get("type");
				status.type = StringUtil.toInt(type);
				status.modelId = (String) params.get("modelId");
				Object obj = params.get("image");
				// Only a File value sets the image path; any other value leaves it unset.
				if (obj != null && obj instanceof File) {
					status.image = ((File) obj).getAbsolutePath();
				}
				status.certificate = (String) params.get("certificate");
				status.time = System.currentTimeMillis();
				status.lng = (String) params.get("lng");
				status.lat = (String) params.get("lat");
				// The row is inserted into the circle list in the loading state. This runs before
				// onPostExecute, so the row exists before any response can try to update it.
				mStatusDao.insert(status, StatusDao.ListType.CIRCLE.mValue, me.obnolio.uuchat.dao.Status.LOADING.ordinal());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// userId only fills the URL placeholder and users stays local, so both are
				// stripped from the copy; everything else, including any image File, stays in the
				// map handed to MultipartRequest.
				String userId = (String) requestParams.get("userId");
				requestParams.remove("userId");
				requestParams.remove("users");
				executeRequest(new MultipartRequest<me.obnolio.uuchat.model.Status.StatusResponse>(1, String.format(
						UUChatApi.NEW_STATUS.url(), userId), requestParams,
						me.obnolio.uuchat.model.Status.StatusResponse.class, createResponseListener(
						params, callback), createErrorListener(params, callback)));
			}

		}, new Void[] {});

	}

	@Override
	public void put(Map<String, Object> params, ResourceProcessorCallback callback) {
	}

	@Override
	public void delete(Map<String, Object> params, ResourceProcessorCallback callback) {
	}

	@Override
	protected void onSuccess(final Map<String, Object> params, final BaseResponse response) {
		super.onSuccess(params, response);
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... p) {
				me.obnolio.uuchat.model.Status.StatusResponse statusResponse = (me.obnolio.uuchat.model.Status.StatusResponse) response;
				me.obnolio.uuchat.model.Status result = statusResponse.body.result;
				// 更新
				if (result != null) {
					String statusId = (String) params.get("statusId");
					// The server's copy gets a fixed source label before it replaces the pending
					// row and sets it idle.
					result.source = "我的";
					if (!TextUtils.isEmpty(statusId)) {
						mStatusDao.update(statusId, result, me.obnolio.uuchat.dao.Status.IDLE.ordinal());
					}
				}
				return null;
			}

		}, new Void[] {});
	}

	@Override
	protected void onFailure(final Map<String, Object> params) {
		super.onFailure(params);
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... p) {
				// On failure the local row is kept but moved to the unfinished state; an empty or
				// missing id skips this.
				String statusId = (String) params.get("statusId");
				if (!TextUtils.isEmpty(statusId)) {
					mStatusDao.update(statusId, me.obnolio.uuchat.dao.Status.UNFINISHED.ordinal());
				}
				return null;
			}

		}, new Void[] {});
	}
	
}
