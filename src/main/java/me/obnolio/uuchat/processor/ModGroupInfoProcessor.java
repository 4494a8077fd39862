/*
 * Renames a group through the server and applies the new name locally. post removes userId and
 * session from a copy of the parameters, so every other key, including name, is sent, and the user
 * id goes into the URL. On success a background task restamps the caller's Session and writes a
 * type 54 notice that quotes the new name. It then sets session.name and saves both records.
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

public class ModGroupInfoProcessor extends AbstractResourceProcessor {

	private SessionsDao mSessionsDao;
	private MessagesDao mMessagesDao;

	public ModGroupInfoProcessor(Context context) {
		super(context);
		mSessionsDao = new SessionsDao(context);
		mMessagesDao = new MessagesDao(context);
	}

	@Override
	public void get(Map<String, Object> params, ResourceProcessorCallback callback) {
		// no ops
	}

	@Override
	public void post(Map<String, Object> params, ResourceProcessorCallback callback) {
		// The untouched params map reaches the listeners, so onSuccess can still read session,
		// userId and name.
		Map<String, Object> requestParams = new HashMap<>(params);
		String userId = (String) requestParams.get("userId");
		requestParams.remove("userId");
		requestParams.remove("session");
		executeRequest(new GsonRequest<Session.SessionResponse>(1, String.format(UUChatApi.MOD_GROUP_INFO.url(), userId),
				requestParams, Session.SessionResponse.class, createResponseListener(params, callback), createErrorListener(params,
						callback)));
	}

	@Override
	public void put(Map<String, Object> params, ResourceProcessorCallback callback) {
		// Do nothing.
	}

	@Override
	public void delete(Map<String, Object> params, ResourceProcessorCallback callback) {
		// Do nothing.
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
					// The stamp is device time minus the stored delta: for example, 2,000,000
					// minus 3,000 gives 1,997,000, and it is used for both the session and the
					// notice.
					session.modTime = curTime - deltaTime;
					Message message = new Message();
					message.messageId = messageId;
					message.time = session.modTime;
					message.createUserId = StringUtil.toInt(userId);
					message.toSessionId = session.sessionId;
					message.type = 54;
					// The name is read from params, not from the server reply; a missing entry is
					// passed to getString as null and leaves session.name null.
					String name = (String) params.get("name");
					message.content = mContext.getResources().getString(R.string.rename_group, name);
					message.isRead = 1;
					session.name = name;
					// The notice is inserted before the session is updated, both under the IDLE
					// ordinal.
					mMessagesDao.insert(message, Status.IDLE.ordinal());
					mSessionsDao.update(session, session.sessionId, Status.IDLE.ordinal());
				}
				return null;
			}
		}, new Void[0]);
	}
}
