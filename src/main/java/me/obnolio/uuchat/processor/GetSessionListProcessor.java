/*
 * Fetches a user's chat sessions with a POST to a userId-formatted URL and caches them locally
 * once the server answers VALID. post builds the request from a copy of params without userId.
 * onSuccess then runs on a background task and writes each session under a key chosen by its
 * member count. The callback receives VALID as soon as the task is scheduled, not after the rows
 * are saved.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Request.Method;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.dao.SessionsDao;
import me.obnolio.uuchat.dao.Status;
import me.obnolio.uuchat.model.BaseResponse;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.Session.SessionResponse;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.rest.GsonRequest;
import me.obnolio.uuchat.util.StringUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class GetSessionListProcessor extends AbstractResourceProcessor {

	/**
	 * Created in the constructor and used only inside the background task that saves sessions.
	 */
	private SessionsDao mSessionsDao;

	public GetSessionListProcessor(Context context) {
		super(context);
		mSessionsDao = new SessionsDao(context);
	}

	@Override
	public void get(
			Map<String, Object> params,
			ResourceProcessorCallback callback) {
		
	}

	@Override
	public void post(
			Map<String, Object> params,
			ResourceProcessorCallback callback) {
		Map<String, Object> params2 = new HashMap<String, Object>(params);
		String userId = (String) params2.get("userId");
		params2.remove("userId");
		Request<SessionResponse> request = new GsonRequest<SessionResponse>(Method.POST,
				String.format(UUChatApi.GET_SESSION_LIST.url(), userId), params2, SessionResponse.class,
				createResponseListener(params, callback), createErrorListener(params, callback));
		executeRequest(request);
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
	protected void onSuccess(final Map<String, Object> params,
			final BaseResponse response) {
		super.onSuccess(params, response);
		//Save to local db.
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... args) {
				SessionResponse sessionResponse = (SessionResponse) response;
				final ArrayList<Session> sessionList = sessionResponse.body.results;
				if (sessionList != null && !sessionList.isEmpty()) {
					for (Session session : sessionList) {
						ArrayList<User> members = session.members;
						// A two-member session gets a key built from both members, the current
						// user id parsed to int, and the session's status id. That key also
						// produces the session identity and is used to match the existing row.
						if (members.size() == 2) {
							String userId = (String) params.get("userId");
							String selectionParams = StringUtil.toSelectionParams(members, StringUtil.toInt(userId), session.statusId);
							session.identity = StringUtil.toIdentity(selectionParams);
							mSessionsDao.updateOrInsert(session, selectionParams, Status.IDLE.ordinal());
						} else if (members.size() > 2) {
							mSessionsDao.updateOrInsert(session, session.sessionId, Status.IDLE.ordinal());
							//TODO 群聊是否需要及时获取并更新该群最新信息？
						}
					}
				}
				return null;
			}
			
		});
	}

}
