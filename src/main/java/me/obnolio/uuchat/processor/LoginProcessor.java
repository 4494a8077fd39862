/*
 * Logs in through UsersResource and, when the server returns both a token and an account, stores
 * them through AccountUtil before passing the Account to the caller. A missing body, token or
 * account is not treated as an error: the callback gets success with null.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.UsersResource;
import me.obnolio.uuchat.api.response.AccountResponse;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.model.Account;
import me.obnolio.uuchat.util.AccountUtil;

public class LoginProcessor extends AbstractProcessor {

	private Context mContext;
	private UsersResource mUsersResource;

	public LoginProcessor(Context context) {
		mContext = context;
		mUsersResource = new UsersResource(context);
	}

	@Override
	public long process(final Map<String, Object> params, final ProcessorCallback callback) {
		final long logicId = generateRequestId();
		mUsersResource.login(params, new ResourceCallback() {

			@Override
			public void onSuccess(long requestId, BaseResponse response) {
				AccountResponse rsp = (AccountResponse) response;
				AccountResponse.Body body = rsp.getBody();
				if (body == null) {
					if (callback != null) {
						callback.onSuccess(logicId, null);
					}
					return;
				}
				
				String token = body.getToken();
				Account account = body.getResult();
				if (token == null || account == null) {
					if (callback != null) {
						callback.onSuccess(logicId, null);
					}
					return;
				}
				
				// Storing runs before the callback, so code reacting to success can already read
				// the saved token and uid.
				update(token, account);
				
				if (callback != null) {
					callback.onSuccess(logicId, account);
				}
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

	private void update(String token, Account account) {
		// Only the token and the uid are kept; other Account fields are not stored here.
		AccountUtil.storeToken(mContext, token);
		AccountUtil.storeUid(mContext, account.getUid());
	}
	
}
