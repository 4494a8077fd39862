/*
 * Fetches a list of GroupParty records through GroupPartiesResource, upserts them in one
 * transaction off the main thread, and passes the list to the callback. A missing body or results
 * list is reported as DATA_FORMAT_ERROR, not as a success. Network failures are forwarded with the
 * id process returned.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.GroupPartiesResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.GroupPartyListResponse;
import me.obnolio.uuchat.model.GroupParty;
import me.obnolio.uuchat.util.TaskUtil;

public class GetGroupPartyListProcessor extends AbstractProcessor {

    private GroupPartiesResource mGroupPartiesResource;

    public GetGroupPartyListProcessor(Context context) {
        mGroupPartiesResource = new GroupPartiesResource(context);
    }


    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        // Captured by both callbacks so replies carry the id returned to the caller.
        final long logicId = generateRequestId();
        mGroupPartiesResource.getGroupPartyList(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<GroupParty>>() {
                    @Override
                    protected List<GroupParty> doInBackground(Void... params) {
                        GroupPartyListResponse rsp = (GroupPartyListResponse) response;
                        GroupPartyListResponse.Body body = rsp.getBody();
                        if(body == null) return null;
                        ArrayList<GroupParty> partyList = body.getResults();
                        if(partyList == null) return null;
                        // Saved before returning, so the list the callback gets is already in the
                        // database.
                        saveOrUpdate(partyList);
                        return partyList;
                    }

                    @Override
                    protected void onPostExecute(List<GroupParty> partyList) {
                        super.onPostExecute(partyList);
                        if (callback != null) {
                            // A present but empty list still counts as success; only null becomes
                            // DATA_FORMAT_ERROR.
                            if (partyList == null) callback.onFailure(
                                    logicId,
                                    Error.DATA_FORMAT_ERROR.code(),
                                    Error.DATA_FORMAT_ERROR.msg());
                            else callback.onSuccess(logicId, partyList);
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
     * For a party already stored only state, participantCount and isParticipated are rewritten, so
     * its other columns keep their first stored values; new parties are inserted whole. One
     * transaction covers the batch, and an exception rolls back every row.
     */
    private void saveOrUpdate(List<GroupParty> partyList) {
        ActiveAndroid.beginTransaction();
        try {
            for(GroupParty groupParty : partyList) {
                if(groupParty.exists()) {
                    groupParty.update("state=?,participantCount=?,isParticipated=?",
                            groupParty.getState(), groupParty.getParticipantCount(), groupParty.isParticipated());
                } else {
                    groupParty.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
