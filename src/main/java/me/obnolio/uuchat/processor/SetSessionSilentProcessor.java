/*
 * Sends a session mute setting through MembersResource and, once the server accepts it, copies the
 * isSilent flag onto the local Session row in a background task before reporting success. The
 * local write uses the request params, not the response, so params must carry a String sessionId
 * and a Boolean isSilent. Server failures skip the local write and go straight to the callback.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import me.obnolio.uuchat.api.resource.MembersResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.util.TaskUtil;

public class SetSessionSilentProcessor extends AbstractProcessor {

    private MembersResource mMembersResource;

    public SetSessionSilentProcessor(Context context) {
        mMembersResource = new MembersResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();

        mMembersResource.setSessionSilent(params, new ResourceCallback() {
            @Override
            public void onSuccess(long httpId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... args) {
                        String sessionId = (String)params.get("sessionId");
                        Session session = Session.getSession(sessionId);
                        // Casting and unboxing this value throws NullPointerException when params
                        // has no isSilent entry.
                        boolean isSilent = (Boolean)params.get("isSilent");
                        // If no local session has this id, nothing is written and the caller still
                        // gets onSuccess with a null result.
                        if (session != null) {
                            session.update("isSilent=?", isSilent);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        if (callback != null) {
                            callback.onSuccess(logicId, null);
                        }
                    }
                }, new Void[0]);
            }

            @Override
            public void onFailure(long httpId, int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(logicId, errCode, errMsg);
                }
            }
        });

        return logicId;
    }

}
