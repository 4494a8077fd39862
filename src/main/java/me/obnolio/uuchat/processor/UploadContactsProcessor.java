/*
 * Reads the phone's contacts, stores them locally and uploads them. post's background step builds
 * the contact list for the given username, writes it as JSON into a contacts field on a copy of
 * the params, and passes the users to insertIfNotFound as contacts in the idle state.
 * onPostExecute then sends the copy. onSuccess takes the users the server returns and, on another
 * background task, passes them to updateIfEqualsContactType with the not-friend type and the idle
 * state.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.dao.UsersDao;
import me.obnolio.uuchat.model.BaseResponse;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.rest.GsonRequest;
import me.obnolio.uuchat.util.ContactUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class UploadContactsProcessor extends AbstractResourceProcessor {

	/**
	 * Shared by the background insert in post and the update in onSuccess.
	 */
	private UsersDao mUsersDao;

	public UploadContactsProcessor(Context context) {
		super(context);
		mUsersDao = new UsersDao(context);
	}

	@Override
	public void get(Map<String, Object> params, ResourceProcessorCallback callback) {
	}

	@Override
	public void post(final Map<String, Object> params, final ResourceProcessorCallback callback) {
		final Map<String, Object> requestParams = new HashMap<String, Object>(params);
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... p) {
				String username = (String) params.get("username");
				List<User> users = ContactUtil.getPhoneContacts(mContext, username);
				String contacts = ContactUtil.toContactsJson(users);
				// Only the copy gets the JSON, so the caller's params, and the listeners built
				// from them, do not carry it.
				requestParams.put("contacts", contacts);
				// This runs before the request is sent, so the local contact rows exist by the
				// time the reply is handled.
				mUsersDao.insertIfNotFound(users, UsersDao.Type.CONTACT.mValue,
						me.obnolio.uuchat.dao.Status.IDLE.ordinal());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				String userId = (String) requestParams.get("userId");
				requestParams.remove("userId");
				// userId fills the URL and username was only needed to read the contacts, so
				// neither goes in the body.
				requestParams.remove("username");
				executeRequest(new GsonRequest<User.UserResponse>(1, String.format(
						UUChatApi.UPLOAD_CONTACTS.url(), userId), requestParams, User.UserResponse.class,
						createResponseListener(params, callback), createErrorListener(params, callback)));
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
				User.UserResponse userResponse = (User.UserResponse) response;
				List<User> users = userResponse.body.results;
				// A null or empty result list leaves the table unchanged.
				if (users != null && !users.isEmpty()) {
					mUsersDao.updateIfEqualsContactType(users, UsersDao.Type.NOT_FRIEND.mValue,
							me.obnolio.uuchat.dao.Status.IDLE.ordinal());
				}
				return null;
			}
		}, new Void[] {});
	}

}
