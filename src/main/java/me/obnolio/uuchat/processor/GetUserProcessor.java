/*
 * Fetches a user from the server, stores it locally and hands it back to the caller. process asks
 * UsersResource for the user. On success, an AsyncTask unpacks the UserResponse off the main
 * thread, saves the user to the database and clears the shared user memory cache. It then reports
 * the result on the main thread. The caller's callback gets the id returned by process, not the
 * resource's own request id.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.UsersResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.UserResponse;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.DBUtil;
import me.obnolio.uuchat.util.MemeryCache;
import me.obnolio.uuchat.util.TaskUtil;

public class GetUserProcessor extends AbstractProcessor {

	private Context mContext;
	private UsersResource mUsersResource;

	public GetUserProcessor(Context context) {
		mContext = context;
		mUsersResource = new UsersResource(context);
	}

	@Override
	public long process(final Map<String, Object> params, final ProcessorCallback callback) {
		// This id is returned at once, and every later callback in this method carries it, so
		// callers can match each result to its call.
		final long logicId = generateRequestId();
		mUsersResource.getUser(params, new ResourceCallback() {

			@Override
			public void onSuccess(final long requestId, final BaseResponse response) {
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, User>() {

					@Override
					protected User doInBackground(Void... params) {
						User user = null;
						UserResponse rsp = (UserResponse) response;
						UserResponse.Body body = rsp.getBody();
						// A missing body and a missing result both leave user null, which
						// onPostExecute turns into a DATA_FORMAT_ERROR failure.
						if (body == null) {
							return user;
						}
						User u = body.getResult();
						if (u == null) {
							return user;
						}

						user = u;

						saveOrUpdate(u);

						return user;
					}

					@Override
					protected void onPostExecute(User user) {
						super.onPostExecute(user);

						if (callback != null) {
							if (user == null) {
								callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(), Error.DATA_FORMAT_ERROR.msg());
							} else {
								callback.onSuccess(logicId, user);
							}
						}
					}

				}, new Void[] {});
			}

			@Override
			public void onFailure(long requestId, int errCode, String msg) {
				if (callback != null) {
					callback.onFailure(logicId, errCode, msg);
				}
			}
		});
		return logicId;
	}

	private void saveOrUpdate(User user) {
		DBUtil.saveUser(user);
		// The whole user cache is cleared, not just this user's entry, so any cached User has to
		// be read again after this; a null cache instance is skipped.
		MemeryCache<String, User> cache = MemeryCache.getUserIntence();
		if (cache != null) {
			cache.clear();
		}
	}
}
