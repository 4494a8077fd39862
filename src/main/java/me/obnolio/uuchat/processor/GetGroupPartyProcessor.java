/*
 * Fetches a single GroupParty through GroupPartiesResource, stores or refreshes it in an
 * AsyncTask, and hands it to the callback. A missing body or result becomes DATA_FORMAT_ERROR.
 * Network failures pass through with the id from process.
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

public class GetGroupPartyProcessor extends AbstractProcessor {

    private GroupPartiesResource mGroupPartiesResource;

    public GetGroupPartyProcessor(Context context) {
        mGroupPartiesResource = new GroupPartiesResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        // Captured by both callbacks so the reply matches the value process returns.
        final long logicId = generateRequestId();
        mGroupPartiesResource.getGroupParty(params, new ResourceCallback() {

            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, GroupParty>() {
                    @Override
                    protected GroupParty doInBackground(Void... params) {
                        GroupPartyResponse rsp = (GroupPartyResponse) response;
                        GroupPartyResponse.Body body = rsp.getBody();
                        if(body == null) return null;
                        GroupParty result = body.getResult();
                        if(result == null) return null;
                        // Run in doInBackground, so the database write happens off the main thread
                        // where onPostExecute runs.
                        save(result);
                        return result;
                    }

                    @Override
                    protected void onPostExecute(GroupParty result) {
                        super.onPostExecute(result);
                        if (callback != null) {
                            // Null means the body or its result was missing, and it is reported as
                            // a data format failure.
                            if (result == null) callback.onFailure(
                                    logicId,
                                    Error.DATA_FORMAT_ERROR.code(),
                                    Error.DATA_FORMAT_ERROR.msg());
                            else callback.onSuccess(logicId, result);
                        }
                    }
                });
            }

            @Override
            public void onFailure(long requestId, int errCode, String errMsg) {
                if (callback != null) callback.onFailure(logicId, errCode, errMsg);
            }
        });
        return logicId;
    }

    /**
     * An existing row gets only state, participantCount and isParticipated rewritten; a new one is
     * inserted with all fields. No transaction is opened because only one row is written.
     */
    private void save(GroupParty result) {
        if(result.exists()) {
            result.update("state=?,participantCount=?,isParticipated=?",
                    result.getState(), result.getParticipantCount(), result.isParticipated());
        } else {
            result.save();
        }
    }
}
