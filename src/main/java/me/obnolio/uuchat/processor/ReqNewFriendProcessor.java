/*
 * Sends a friend request and, once it succeeds, records the friend locally. post moves userId into
 * the URL and drops the friend object from a copy of the params before sending the rest. onSuccess
 * reads that object back from the original map on a background task and updates it in the users
 * table as added and idle. No failure path is overridden here.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.dao.UsersDao;
import me.obnolio.uuchat.model.BaseResponse;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.rest.GsonRequest;
import me.obnolio.uuchat.util.TaskUtil;

public class ReqNewFriendProcessor extends AbstractResourceProcessor {

	/**
	 * Used only by onSuccess to update the requested friend's row.
	 */
	private UsersDao mUsersDao;

	public ReqNewFriendProcessor(Context context) {
		super(context);
		mUsersDao = new UsersDao(context);
	}

	@Override
	public void get(Map<String, Object> params, ResourceProcessorCallback callback) {
	}

	@Override
	public void post(final Map<String, Object> params, ResourceProcessorCallback callback) {
		Map<String, Object> requestParams = new HashMap<String, Object>(params);
		String userId = (String) requestParams.get("userId");
		requestParams.remove("userId");
		// The friend is a local User object kept for onSuccess, not a request field.
		requestParams.remove("friend");
		executeRequest(new GsonRequest<User.UserResponse>(1, String.format(
				UUChatApi.REQ_NEW_FRIEND.url(), userId), requestParams, User.UserResponse.class, createResponseListener(
				params, callback), createErrorListener(params, callback)));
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
				User friend = (User) params.get("friend");
				// Without a friend entry, the success path writes nothing.
				if (friend != null) {
					mUsersDao.update(friend, UsersDao.Type.ADDED.mValue,
							me.obnolio.uuchat.dao.Status.IDLE.ordinal());
				}
				return null;
			}
		}, new Void[] {});
	}

}
