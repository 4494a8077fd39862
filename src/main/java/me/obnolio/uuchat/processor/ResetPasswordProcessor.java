/*
 * Asks the server to reset a password and reports only whether that worked. Success gives the
 * callback a null result, and failure passes through the server's code and message; both use the
 * id that process returned.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.UsersResource;
import me.obnolio.uuchat.api.response.BaseResponse;

public class ResetPasswordProcessor extends AbstractProcessor {

	private UsersResource mUsersResource;

	public ResetPasswordProcessor(Context context) {
		mUsersResource = new UsersResource(context);
	}

	@Override
	public long process(Map<String, Object> params, final ProcessorCallback callback) {
		final long logicId = generateRequestId();

		mUsersResource.resetPassword(params, new ResourceCallback() {
			@Override
			public void onSuccess(long requestId, BaseResponse response) {
				if (callback != null) {
					// The response is never read, so callers get no data back and must treat the
					// null result as plain success.
					callback.onSuccess(logicId, null);
				}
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
