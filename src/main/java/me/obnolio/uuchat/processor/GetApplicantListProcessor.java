/*
 * Fetches the users who have applied to be friends and records each one locally. In a background
 * task, under one transaction, every user is saved. Any existing Contact for that username gets
 * state 4, and a FriendNotice with state 4 and the current server time is updated, or created as
 * unread. The main thread then passes the user list to the caller, or DATA_FORMAT_ERROR when the
 * body or list is missing. Server failures pass through, and all callbacks carry the id process
 * returns.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;

import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.FriendsResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.UserListResponse;
import me.obnolio.uuchat.model.Contact;
import me.obnolio.uuchat.model.FriendNotice;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.DBUtil;
import me.obnolio.uuchat.util.MemeryCache;
import me.obnolio.uuchat.util.TaskUtil;
import me.obnolio.uuchat.util.TimeUtil;

public class GetApplicantListProcessor extends AbstractProcessor {
	private Context mContext;
	private FriendsResource mFriendsResource;

	public GetApplicantListProcessor(Context context) {
		mContext = context;
		mFriendsResource = new FriendsResource(context);
	}

	@Override
	public long process(final Map<String, Object> params, final ProcessorCallback callback) {
		final long logicId = generateRequestId();
		mFriendsResource.getApplicantList(params, new ResourceCallback() {
			@Override
			public void onSuccess(long requestId, final BaseResponse response) {
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<User>>() {
					@Override
					protected List<User> doInBackground(Void... args) {
						List<User> userList = null;
						UserListResponse rsp = (UserListResponse) response;
						UserListResponse.Body body = rsp.getBody();
						if (body == null) {
							return null;
						} else {
							userList = body.getResults();
							if (userList == null) {
								return null;
							} else {
								// Saving finishes before the list is returned, so the rows are
								// already committed by the time onSuccess runs on the main thread.
								saveOrUpdate(userList);
								return userList;
							}
						}
					}
					
					@Override
					protected void onPostExecute(List<User> userList) {
						super.onPostExecute(userList);
						if (callback != null) {
							if (userList == null) {
								callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(), Error.DATA_FORMAT_ERROR.msg());
							} else {
								callback.onSuccess(logicId, userList);
							}
						}
					}
				});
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
	
	/**
	 * 更新本地用户表，联系人表，朋友通知表
	 */
	private void saveOrUpdate(List<User> userList) {
		// One transaction covers all three tables. If any step throws, setTransactionSuccessful is
		// never called, so endTransaction rolls back every row written in this batch.
		ActiveAndroid.beginTransaction();
		try {
			for (User user : userList) {
				saveOrUpdateUser(user);
				
				// The Contact is built from the username only. updateContact writes it only when a
				// matching row already exists, so applicants not yet in contacts get no new
				// contact row.
				Contact contact = new Contact(user.getUsername());
				contact.setState(4);
				updateContact(contact);
				
				FriendNotice notice = new FriendNotice(user.getUid(), user.getUsername(), 4);
				// createdAt is set from TimeUtil.getServerTime for both new and existing notices,
				// so a repeated application refreshes the notice's time.
				notice.setCreatedAt(TimeUtil.getServerTime(mContext));
				saveOrUpdateFriendNotice(notice);
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}
	
	/**
	 * 更新本地用户表
	 */
	private void saveOrUpdateUser(User user) {
		DBUtil.saveUser(user);
		
		// The whole user cache is cleared, not just this user's entry, so no stale copy of the
		// saved user is served from it. A null cache instance is skipped.
		MemeryCache<String, User> cache = MemeryCache.getUserIntence();
		if (cache != null) {
			cache.clear();
		}
	}

	/**
	 * 更新联系人表
	 */
	private void updateContact(Contact contact) {
		if (contact.exists()) {
			contact.update("state=?", contact.getState());
		}
	}
	
	/**
	 * 更新朋友通知表
	 */
	private void saveOrUpdateFriendNotice(FriendNotice notice) {
		if (notice.exists()) {
			notice.update("state=?,createdAt=?", notice.getState(), notice.getCreatedAt());
		} else {
			// New notices start unread. An existing notice keeps its read flag because only state
			// and createdAt are written.
			notice.setRead(false);
			notice.save();
		}
	}
}
