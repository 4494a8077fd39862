/*
 * Fetches a participant list through ParticipantsResource and reports it to the caller without
 * storing anything. process returns a generated id at once. The reply is unpacked in an
 * AsyncTask's doInBackground, and the ProcessorCallback is called from onPostExecute with that id.
 * A missing body or results list is reported as DATA_FORMAT_ERROR, and resource failures pass
 * through with their own code and message.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.ParticipantsResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.ParticipantListResponse;
import me.obnolio.uuchat.model.Participant;
import me.obnolio.uuchat.util.TaskUtil;

public class GetParticipantListProcessor extends AbstractProcessor {

    private ParticipantsResource mParticipantsResource;

    public GetParticipantListProcessor(Context context) {
        mParticipantsResource = new ParticipantsResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        // params is not final here because only the resource call reads it; the inner classes
        // never use it.
        final long logicId = generateRequestId();
        mParticipantsResource.getParticipantList(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Participant>>() {

                    @Override
                    protected List<Participant> doInBackground(Void... p) {
                        List<Participant> participantList = null;
                        // No database work happens in the background step; it only casts the
                        // response and extracts the results.
                        ParticipantListResponse rsp = (ParticipantListResponse) response;
                        ParticipantListResponse.Body body = rsp.getBody();
                        if (body == null) {
                            participantList = null;
                        } else {
                            participantList = body.getResults();
                            if (participantList == null) {
                                participantList = null;
                            }
                        }
                        return participantList;
                    }

                    @Override
                    protected void onPostExecute(List<Participant> participantList) {
                        super.onPostExecute(participantList);

                        if (callback != null) {
                            // An empty list counts as success; only a missing body or missing
                            // results list reaches this branch.
                            if (participantList == null) {
                                callback.onFailure(logicId, me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.code(),
                                        me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.msg());
                            } else {
                                callback.onSuccess(logicId, participantList);
                            }
                        }
                    }
                }, new Void[0]);
            }

            @Override
            public void onFailure(long requestId, int errCode, String errMsg) {
                if (callback != null) {
                    // The failure keeps the server's code and message but is keyed by logicId,
                    // matching the value process returned.
                    callback.onFailure(logicId, errCode, errMsg);
                }
            }
        });
        return logicId;
    }
}
