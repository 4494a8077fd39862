/*
 * Sends a guess to the sessions service and, when the server answers true, returns the guessed
 * user from the local database. The database read runs directly inside the resource callback, with
 * no AsyncTask.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import com.activeandroid.query.Select;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.SessionsResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.BooleanResponse;
import me.obnolio.uuchat.model.User;

public class GuessWhoProcessor extends AbstractProcessor {

	private SessionsResource mSessionsResource;

	public GuessWhoProcessor(Context context) {
		mSessionsResource = new SessionsResource(context);
	}

	@Override
	public long process(final Map<String, Object> params, final ProcessorCallback callback) {
		final long logicId = generateRequestId();

		mSessionsResource.guess(params, new ResourceCallback() {

			@Override
			public void onSuccess(long requestId, BaseResponse response) {
				BooleanResponse rsp = (BooleanResponse) response;
				BooleanResponse.Body body = rsp.getBody();
				// A missing body and a false result both end as success with null, so a null
				// result means a wrong guess or an empty answer, not an error.
				if (body == null) {
					if (callback != null) {
						callback.onSuccess(logicId, null);
					}
					return;
				}
				boolean result = body.getResult();
				if (!result) {
					if (callback != null) {
						callback.onSuccess(logicId, null);
					}
					return;
				}
				
				// The user is looked up by the same targetUid that was sent in the request; if no
				// local row has that uid, the callback gets null.
				String uid = (String) params.get("targetUid");
				User user = getUser(uid);
				
				if (callback != null) {
					callback.onSuccess(logicId, user);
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
	
	private User getUser(String uid) {
		return new Select()
			.from(User.class)
			.where("uid=?", uid)
			.executeSingle();
	}

}
