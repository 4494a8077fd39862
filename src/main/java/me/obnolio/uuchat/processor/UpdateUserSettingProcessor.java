/*
 * Sends a settings update through UserSettingResource and, only after the server accepts it,
 * stores the matching-sex preference locally. The stored value comes from the request's own
 * "params" entry, a JSON string parsed with Gson into UserSetting, and the server's response is
 * ignored. Success is always reported with a null result, and failures pass the server's code and
 * message through with the locally generated id.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.UserSettingResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.model.UserSetting;
import me.obnolio.uuchat.util.TaskUtil;
import me.obnolio.uuchat.util.UserSettingUtil;

public class UpdateUserSettingProcessor extends AbstractProcessor{

    private UserSettingResource mUsersResource;

    private Context mContext;

    public UpdateUserSettingProcessor(Context context) {
        mUsersResource = new UserSettingResource(context);
        mContext = context;
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mUsersResource.updateUserSeting(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Void>(){

                    @Override
                    protected Void doInBackground(Void... voids) {
                        // The "params" entry must be a String or absent, or the cast throws; empty
                        // or missing text leaves userSetting null, so nothing is stored but
                        // success is still reported.
                        String setting = (String) params.get("params");
                        UserSetting userSetting = null;
                        if (!TextUtils.isEmpty(setting)) {
                            userSetting = new Gson().fromJson(setting, UserSetting.class);
                        }
                        if (userSetting != null) {
                            // Only getMatchingSex is read from the parsed setting, and it is
                            // written through UserSettingUtil with the context kept from the
                            // constructor.
                            UserSettingUtil.storeMatchingSex(mContext, userSetting.getMatchingSex());
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void account) {
                        super.onPostExecute(account);
                        if (callback != null) {
                            // Null is passed because this request has no result object to return.
                            callback.onSuccess(logicId, null);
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
}
