/*
 * Removes a friend through FriendsResource, then clears isFriend on the local User named by the
 * uid param. No row is deleted; the User stays in the database with isFriend false. onSuccess
 * receives that User, or null when uid is missing or no local user matches, so a server success is
 * never reported as a failure.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import me.obnolio.uuchat.api.resource.FriendsResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.TaskUtil;

public class DeleteFriendProcessor extends AbstractProcessor {

	private FriendsResource mFriendsResource;

	public DeleteFriendProcessor(Context context) {
		mFriendsResource = new FriendsResource(context);
	}

	@Override
	public long process(final Map<String, Object> params,
			final ProcessorCallback callback) {
		final long logicId = generateRequestId();
		mFriendsResource.deleteFriend(params, new ResourceCallback() {

			@Override
			public void onSuccess(long requestId, BaseResponse response) {
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, User>() {

					@Override
					protected User doInBackground(Void... args) {
						String uid = (String) params.get("uid");
						User user = null;
						if (uid != null) {
							user = User.getUser(uid);
						}
						if (user != null) {
							// Only the isFriend column is written.
							user.update("isFriend=?", false);
						}
						return user;
					}

					@Override
					protected void onPostExecute(User user) {
						super.onPostExecute(user);
						if (callback != null) {
							callback.onSuccess(logicId, user);
						}
					}

				}, new Void[0]);
			}

			@Override
			public void onFailure(long requestId, int errCode, String errMsg) {
				if (callback != null) {
					callback.onFailure(logicId, errCode, errMsg);
				}
			}
		});
		return logicId;
	}

}
