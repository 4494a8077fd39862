/*
 * Adds users to a group chat on the server, then records the change locally. post removes the
 * client-only keys from a copy of the parameters and sends the rest, including the joined user
 * ids. The untouched original map goes to the listeners. When the request succeeds, onSuccess
 * reads the returned session and the original keys. A background task then stores a type 51 notice
 * message and the updated session.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.dao.MessagesDao;
import me.obnolio.uuchat.dao.SessionsDao;
import me.obnolio.uuchat.dao.Status;
import me.obnolio.uuchat.model.BaseResponse;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.rest.GsonRequest;
import me.obnolio.uuchat.util.StringUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class AddGroupMemberProcessor extends AbstractResourceProcessor {

	private MessagesDao mMessagesDao;
	private SessionsDao mSessionsDao;

	public AddGroupMemberProcessor(Context context) {
		super(context);
		mMessagesDao = new MessagesDao(context);
		mSessionsDao = new SessionsDao(context);
	}

	@Override
	public void get(Map<String, Object> params, ResourceProcessorCallback callback) {
		// No-op
	}

	@Override
	public void post(Map<String, Object> params, ResourceProcessorCallback callback) {
		// Works on a copy so the caller's map still holds userId, master and users, which
		// onSuccess reads back after the response arrives.
		Map<String, Object> requestParams = new HashMap<>(params);
		final String userId = (String) requestParams.get("userId");
		requestParams.remove("userId");
		requestParams.remove("master");
		// Unchecked cast: a non-null value under "users" that is not an ArrayList throws
		// ClassCastException here.
		ArrayList<User> users = (ArrayList<User>) requestParams.get("users");
		requestParams.remove("users");
		String addUserIds = StringUtil.toUserIds(users);
		requestParams.put("addUserIds", addUserIds);
		// The user id fills the URL template rather than going into the parameters; method code 1
		// and the SessionResponse type match the other group processors.
		executeRequest(new GsonRequest<Session.SessionResponse>(1, String.format(UUChatApi.ADD_GROUP_MEMBER.url(), userId),
				requestParams, Session.SessionResponse.class, createResponseListener(params, callback), createErrorListener(params,
						callback)));
	}

	@Override
	public void put(Map<String, Object> params, ResourceProcessorCallback callback) {
		// No-op
	}

	@Override
	public void delete(Map<String, Object> params, ResourceProcessorCallback callback) {
		// No-op
	}

	@Override
	protected void onSuccess(final Map<String, Object> params, final BaseResponse response) {
		super.onSuccess(params, response);
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... nulls) {
				Session.SessionResponse sessionResponse = (Session.SessionResponse) response;
				// The session comes from the server reply, so its modTime stamps the notice; if it
				// is null, nothing is written locally.
				Session session = sessionResponse.body.result;
				String userId = (String) params.get("userId");
				String master = (String) params.get("master");

				if (session != null && !TextUtils.isEmpty(userId)) {
					String messageId = StringUtil.generateRandomId();
					Message message = new Message();
					message.messageId = messageId;
					message.time = session.modTime;
					message.createUserId = StringUtil.toInt(userId);
					message.toSessionId = session.sessionId;
					message.type = 51;
					ArrayList<User> users = (ArrayList<User>) params.get("users");
					message.content = mContext.getResources().getString(
							R.string.add_group_members_self, master, StringUtil.toUserNames(users));
					message.isRead = 1;
					// The notice is inserted before the session row is updated, and both use the
					// IDLE status ordinal.
					mMessagesDao.insert(message, Status.IDLE.ordinal());
					mSessionsDao.update(session, session.sessionId, Status.IDLE.ordinal());
				}
				return null;
			}
		}, new Void[0]);

	}
}
