/*
 * Removes one member from a group on the server and mirrors the removal locally. post sends the
 * member's id as delUserId and puts the acting user's id in the URL, while the full parameter map
 * goes to the listeners. On success a background task edits the Session object the caller passed
 * in. It restamps modTime, drops the member, stores a type 52 notice naming them, and saves the
 * session.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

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
import me.obnolio.uuchat.util.TimeUtil;

public class DelGroupMemberProcessor extends AbstractResourceProcessor {

	private SessionsDao mSessionsDao;
	private MessagesDao mMessagesDao;

	public DelGroupMemberProcessor(Context context) {
		super(context);
		mSessionsDao = new SessionsDao(context);
		mMessagesDao = new MessagesDao(context);
	}

	@Override
	public void get(Map<String, Object> params, ResourceProcessorCallback callback) {
		// No-op
	}

	@Override
	public void post(Map<String, Object> params, ResourceProcessorCallback callback) {
		// A copy is trimmed so session, user and master stay out of the request yet remain in
		// params for onSuccess.
		Map<String, Object> requestParams = new HashMap<>(params);
		final String userId = (String) requestParams.get("userId");
		requestParams.remove("userId");
		requestParams.remove("session");
		User member = (User) requestParams.get("user");
		requestParams.remove("user");
		requestParams.remove("master");
		// The member must be present; a missing "user" entry throws NullPointerException here,
		// before any request is sent.
		requestParams.put("delUserId", "" + member.userId);
		executeRequest(new GsonRequest<Session.SessionResponse>(1,
				String.format(UUChatApi.DEL_GROUP_MEMBER.url(), userId), requestParams, Session.SessionResponse.class,
				createResponseListener(params, callback), createErrorListener(params, callback)));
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
	protected void onSuccess(final Map<String, Object> params, BaseResponse response) {
		super.onSuccess(params, response);
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... nulls) {
				Session session = (Session) params.get("session");
				String userId = (String) params.get("userId");
				if (session != null && !TextUtils.isEmpty(userId)) {
					String messageId = StringUtil.generateRandomId();
					long curTime = System.currentTimeMillis();
					long deltaTime = TimeUtil.getDeltaTime(mContext);
					// The stamp is device time minus the stored delta: for example, 1,000,000
					// minus 2,000 gives 998,000, and the notice reuses that value.
					session.modTime = curTime - deltaTime;
					Message message = new Message();
					message.messageId = messageId;
					message.time = session.modTime;
					message.createUserId = StringUtil.toInt(userId);
					message.toSessionId = session.sessionId;
					message.type = 52;
					User member = (User) params.get("user");
					message.content = mContext.getResources().getString(R.string.remove_group_member_self, member.nickname);
					message.isRead = 1;
					// Removal matches by User.equals and changes the caller's Session object
					// itself before it is saved.
					session.members.remove(member);
					mMessagesDao.insert(message, Status.IDLE.ordinal());
					mSessionsDao.update(session, session.sessionId, Status.IDLE.ordinal());
				}
				return null;
			}
		}, new Void[0]);

	}
}
