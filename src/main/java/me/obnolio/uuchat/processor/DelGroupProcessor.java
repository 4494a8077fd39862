/*
 * Deletes a group on the server and records a notice for it locally. post drops userId and session
 * from a copy of the parameters, puts the user id into the URL and sends the remainder. On success
 * a background task restamps the caller's Session, inserts a type 53 notice and rewrites the
 * session row. The row is updated, not removed.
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
import me.obnolio.uuchat.rest.GsonRequest;
import me.obnolio.uuchat.util.StringUtil;
import me.obnolio.uuchat.util.TaskUtil;
import me.obnolio.uuchat.util.TimeUtil;

public class DelGroupProcessor extends AbstractResourceProcessor {

	private SessionsDao mSessionsDao;
	private MessagesDao mMessagesDao;

	public DelGroupProcessor(Context context) {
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
		// The original map, still holding session and userId, is what the listeners receive and
		// what onSuccess reads.
		Map<String, Object> requestParams = new HashMap<>(params);
		final String userId = (String) requestParams.get("userId");
		requestParams.remove("userId");
		requestParams.remove("session");
		executeRequest(new GsonRequest<Session.SessionResponse>(1, String.format(UUChatApi.DEL_GROUP.url(), userId),
				requestParams, Session.SessionResponse.class, createResponseListener(params, callback),
				createErrorListener(params, callback)));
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
				// With no session or an empty user id, the success path writes nothing locally.
				if (session != null && !TextUtils.isEmpty(userId)) {
					String messageId = StringUtil.generateRandomId();
					long curTime = System.currentTimeMillis();
					long deltaTime = TimeUtil.getDeltaTime(mContext);
					// modTime is device time minus TimeUtil's delta: for example, 500,000 minus
					// 1,500 gives 498,500, and the notice takes the same time.
					session.modTime = curTime - deltaTime;
					Message message = new Message();
					message.messageId = messageId;
					message.time = session.modTime;
					message.createUserId = StringUtil.toInt(userId);
					message.toSessionId = session.sessionId;
					message.type = 53;
					message.content = mContext.getResources().getString(R.string.del_group);
					message.isRead = 1;
					// The message is saved first, then the session, both with the IDLE status
					// ordinal.
					mMessagesDao.insert(message, Status.IDLE.ordinal());
					mSessionsDao.update(session, session.sessionId, Status.IDLE.ordinal());
				}
				return null;
			}
		}, new Void[0]);

	}
}
