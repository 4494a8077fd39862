/*
 * Fetches the user's settings from the server and keeps the matching-sex preference locally. On
 * success, an AsyncTask unpacks the UserSettingResponse in the background and stores only
 * getMatchingSex through UserSettingUtil; the rest of the setting is not kept. Server errors pass
 * straight to the callback under the id returned by process.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.UserSettingResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.UserSettingResponse;
import me.obnolio.uuchat.model.UserSetting;
import me.obnolio.uuchat.util.TaskUtil;
import me.obnolio.uuchat.util.UserSettingUtil;

public class GetUserSettingProcessor extends AbstractProcessor {
	
	private UserSettingResource mUsersResource;
	private Context mContext;
	
	public GetUserSettingProcessor(Context context) {
		mUsersResource = new UserSettingResource(context);
		mContext = context;
	}

	@Override
	public long process(Map<String, Object> params, final ProcessorCallback callback) {
		final long logicId = generateRequestId();
		mUsersResource.getUserSeting(params, new ResourceCallback() {

			@Override
			public void onSuccess(final long requestId, final BaseResponse response) {
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, UserSetting>() {

					@Override
					protected UserSetting doInBackground(Void... params) {
						UserSetting accountSetting = null;
						UserSettingResponse rsp = (UserSettingResponse) response;
						UserSettingResponse.Body body = rsp.getBody();
						// A null body or null result skips storing, yet onPostExecute still
						// reports success.
						if (body == null) {
							return accountSetting;
						}
						UserSetting as = body.getResult();
						if (as == null) {
							return accountSetting;
						}
						
						accountSetting = as;
						
						UserSettingUtil.storeMatchingSex(mContext, as.getMatchingSex());
						return accountSetting;
					}

					@Override
					protected void onPostExecute(UserSetting account) {
						super.onPostExecute(account);
						
						if (callback != null) {
							// Success is always reported with a null result, whatever was parsed,
							// so callers read the stored preference through UserSettingUtil
							// instead of the callback value.
							callback.onSuccess(logicId, null);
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
	
}
