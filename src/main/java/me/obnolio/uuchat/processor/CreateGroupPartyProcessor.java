/*
 * Creates a group chat through GroupPartiesResource. On success a background task takes the
 * GroupParty from the response body and saves it locally, then the caller gets it on the main
 * thread; a missing body or result is reported as DATA_FORMAT_ERROR. Server failures reach
 * onFailure with their own code and message. Each callback carries the id that process returns.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.GroupPartiesResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.GroupPartyResponse;
import me.obnolio.uuchat.model.GroupParty;
import me.obnolio.uuchat.util.TaskUtil;

/**
 * 创建群聊
 */
public class CreateGroupPartyProcessor extends AbstractProcessor {

    private GroupPartiesResource mGroupPartiesResource;

    public CreateGroupPartyProcessor(Context context) {
        mGroupPartiesResource = new GroupPartiesResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mGroupPartiesResource.createGroupParty(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, GroupParty>() {
                    @Override
                    protected GroupParty doInBackground(Void... params) {
                        GroupParty gp = null;
                        // Assumes the resource hands back a GroupPartyResponse for this call;
                        // another type throws ClassCastException in doInBackground.
                        GroupPartyResponse rsp = (GroupPartyResponse) response;
                        GroupPartyResponse.Body body = rsp.getBody();
                        if (body != null) {
                            gp = body.getResult();
                            // Nothing is written when the body holds no result, so a failure
                            // report never leaves a stored row behind.
                            if (gp != null) {
                                CreateGroupPartyProcessor.this.save(gp);
                            }
                        }
                        return gp;
                    }

                    @Override
                    protected void onPostExecute(GroupParty gp) {
                        super.onPostExecute(gp);
                        if (callback != null) {
                            // A null here means the body or its result was missing, not a
                            // transport error; those arrive through onFailure below.
                            if (gp != null) {
                                callback.onSuccess(logicId, gp);
                            } else {
                                callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(),
                                        Error.DATA_FORMAT_ERROR.msg());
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

    private void save(GroupParty gp) {
        // Stores the whole object with no exists check first.
        gp.save();
    }
}
