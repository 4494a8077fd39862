/*
 * Downloads the friend alias list and copies each alias onto the matching local User row. The
 * reply is read as an AliasListResponse. In a background task its results are applied inside one
 * database transaction, and the main thread then returns the same list to the caller. A missing
 * body or result list is reported as DATA_FORMAT_ERROR, server failures are passed through, and
 * every callback carries the id process returns.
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
import me.obnolio.uuchat.api.response.AliasListResponse;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.model.Alias;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.ContactsUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class GetAliasListProcessor extends AbstractProcessor {
	private FriendsResource mFriendResource;
	
	public GetAliasListProcessor(Context context) {
		mFriendResource = new FriendsResource(context);
	}

	@Override
	public long process(final Map<String, Object> params, final ProcessorCallback callback) {
		final long logicId = generateRequestId();
		mFriendResource.getAliasList(params, new ResourceCallback() {
			@Override
			public void onSuccess(long requestId, final BaseResponse response) {
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Alias>>() {
					@Override
					protected List<Alias> doInBackground(Void... args) {
						List<Alias> aliasList = null;
						AliasListResponse rsp = (AliasListResponse) response;
						AliasListResponse.Body body = rsp.getBody();
						if (body == null) {
							return null;
						} else {
							// An empty list counts as success; update then runs a transaction that
							// writes nothing.
							aliasList = body.getResults();
							if (aliasList == null) {
								return null;
							}
							update(aliasList);
							return aliasList;
						}
					}
					
					@Override
					protected void onPostExecute(List<Alias> aliasList) {
						super.onPostExecute(aliasList);
						if (callback != null) {
							if (aliasList == null) {
								// This path covers a reply with no body and a body with no result
								// list alike, since both arrive as null.
								callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(), Error.DATA_FORMAT_ERROR.msg());
							} else {
								callback.onSuccess(logicId, aliasList);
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
	 * 更新备注昵称
	 * 
	 * @param aliasList 备注昵称列表
	 */
	private void update(List<Alias> aliasList) {
		// The transaction makes all user rows change together: if any update throws,
		// endTransaction runs without setTransactionSuccessful and every change in the batch is
		// rolled back.
		ActiveAndroid.beginTransaction();
		try {
			for (Alias alias : aliasList) {
				// 从本地用户表中查询
				User user = User.getUser(alias.getTargetUid());
				// 忽略本地不存在的用户
				if (user == null || !user.exists()) {
					continue;
				}
				
				user.setAlias(alias.getAlias());
				// The sort key is rebuilt from the new alias with ContactsUtil.getPingYin, so
				// contact ordering follows the alias.
				user.setSortKey(ContactsUtil.getPingYin(user.getAlias()));
				
				// 更新本地数据库
				user.update("alias=?,hideTargetMoments=?,sortKey=?", user.getAlias(), user.getHideTargetMoments(), user.getSortKey());
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}
}
