/*
 * Asks the server to collect a status through StatusesResource. Once that succeeds, a background
 * task loads the matching Status row from the local database and passes it to the caller on the
 * main thread. Server failures go straight to the caller's onFailure. Every callback carries the
 * id made by generateRequestId, which process returns before any callback runs.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.query.Select;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.StatusesResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.util.TaskUtil;

public class CollectStatusProcessor extends AbstractProcessor {

    private StatusesResource mStatusesResource;

    public CollectStatusProcessor(Context context) {
        mStatusesResource = new StatusesResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        // Callers match results by this id, not by the requestId the resource reports.
        final long logicId = generateRequestId();
        mStatusesResource.collectStatus(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, BaseResponse response) {
                // Inside AsyncTask the simple name Status refers to AsyncTask.Status
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, me.obnolio.uuchat.model.Status>() {
                    @Override
                    protected me.obnolio.uuchat.model.Status doInBackground(Void... args) {
                        // The status is looked up by the "resourceId" entry of the request params;
                        // the server response is not read.
                        String statusId = (String) params.get("resourceId");
                        return CollectStatusProcessor.this.getStatus(statusId);
                    }

                    @Override
                    protected void onPostExecute(me.obnolio.uuchat.model.Status status) {
                        super.onPostExecute(status);
                        if (callback != null) {
                            callback.onSuccess(logicId, status);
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

    /**
     * executeSingle yields the first matching row, or null when none is stored, and that null
     * reaches onSuccess unchanged.
     */
    private Status getStatus(String statusId) {
        return new Select().from(Status.class)
                .where("statusId=?", statusId).executeSingle();
    }
}
