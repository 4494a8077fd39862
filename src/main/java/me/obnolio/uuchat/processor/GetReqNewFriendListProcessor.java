/*
 * Downloads the user's pending friend requests with a GET to a userId-formatted URL and mirrors
 * them into the local new-friend table. get strips userId from a copy of params for the URL. On a
 * VALID reply, the base listener calls onSuccess before notifying the callback. onSuccess only
 * schedules the database write on a background task, so callers may see the VALID code before the
 * rows exist.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Request.Method;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.dao.NewFriendDao;
import me.obnolio.uuchat.dao.Status;
import me.obnolio.uuchat.model.BaseResponse;
import me.obnolio.uuchat.model.NewFriend.NewFriendResponse;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.rest.GsonRequest;
import me.obnolio.uuchat.util.TaskUtil;

public class GetReqNewFriendListProcessor extends AbstractResourceProcessor {

	/**
	 * Created in the constructor from the same Context and touched only inside the background
	 * task.
	 */
	private NewFriendDao mNewFriendDao;

	public GetReqNewFriendListProcessor(Context context) {
		super(context);
		mNewFriendDao = new NewFriendDao(context);
	}

	@Override
	public void get(
			Map<String, Object> params,
			ResourceProcessorCallback callback) {
		Map<String, Object> params2 = new HashMap<String, Object>(params);
		String userId = (String) params2.get("userId");
		params2.remove("userId");
		Request<NewFriendResponse> request = new GsonRequest<NewFriendResponse>(Method.GET,
				String.format(UUChatApi.GET_REQ_NEW_FRIEND_LIST.url(), userId), params2, NewFriendResponse.class,
				createResponseListener(params, callback), createErrorListener(params, callback));
		executeRequest(request);
	}

	@Override
	public void post(
			Map<String, Object> params,
			ResourceProcessorCallback callback) {
		
	}

	@Override
	public void put(
			Map<String, Object> params,
			ResourceProcessorCallback callback) {
		
	}

	@Override
	public void delete(
			Map<String, Object> params,
			ResourceProcessorCallback callback) {
		
	}

	@Override
	protected void onSuccess(Map<String, Object> params,
			final BaseResponse response) {
		super.onSuccess(params, response);
		//Save to local db.
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// This cast assumes the response came from the request built in get, which is
				// typed to NewFriendResponse.
				NewFriendResponse newFriendResponse = (NewFriendResponse) response;
				List<User> friends = newFriendResponse.body.results;
				if (friends != null && !friends.isEmpty()) {
					// Each user is written with the PENDING type and the IDLE status ordinal. A
					// null or empty list writes nothing.
					mNewFriendDao.updateOrInsert(friends, NewFriendDao.Type.PENDING.mValue, me.obnolio.uuchat.dao.Status.IDLE.ordinal());
				}
				return null;
			}
			
		});
	}
}
