/*
 * Registers a user through UsersResource and, on success, stores the returned token and the
 * account's uid through AccountUtil, using the context given to the constructor. Parsing and
 * storing run in doInBackground; onPostExecute gives the Account to the callback, or
 * DATA_FORMAT_ERROR when the reply lacks a body, token or account. Failures from the resource pass
 * straight to the callback under the id that process returned.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.UsersResource;
import me.obnolio.uuchat.api.response.AccountResponse;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.model.Account;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class CreateUserProcessor extends AbstractProcessor {

	private Context mContext;
	private UsersResource mUsersResource;

	public CreateUserProcessor(Context context) {
		mContext = context;
		mUsersResource = new UsersResource(context);
	}

	@Override
	public long process(Map<String, Object> params,
			final ProcessorCallback callback) {
		final long logicId = generateRequestId();
		mUsersResource.createUser(params, new ResourceCallback() {

			@Override
			public void onSuccess(long requestId, final BaseResponse response) {
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Account>() {

					@Override
					protected Account doInBackground(Void... params) {
						AccountResponse accountResponse = (AccountResponse) response;
						AccountResponse.Body body = accountResponse.getBody();
						if (body == null) {
							return null;
						}
						String token = body.getToken();
						Account account = body.getResult();
						// Both values are required; a token without an account, or the reverse,
						// stores nothing and reports DATA_FORMAT_ERROR.
						if (token != null && account != null) {
							save(token, account);
							return account;
						}
						return null;
					}

					@Override
					protected void onPostExecute(Account account) {
						super.onPostExecute(account);
						if (callback != null) {
							if (account == null) {
								callback.onFailure(logicId,
										Error.DATA_FORMAT_ERROR.code(),
										Error.DATA_FORMAT_ERROR.msg());
							} else {
								callback.onSuccess(logicId, account);
							}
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

	/**
	 * Only the token and uid are stored here; the Account object itself is not saved by this
	 * method.
	 */
	private void save(String token, Account account) {
		AccountUtil.storeToken(mContext, token);
		AccountUtil.storeUid(mContext, account.getUid());
	}
}
