/*
 * Reports a status view to the server through StatusesResource and, once the call succeeds, marks
 * the matching local Status row inactive. The status is looked up by the request's "statusId"
 * entry with an ActiveAndroid Select, then changed and written back on a background thread before
 * the callback receives it. A status not found locally is still reported as success with a null
 * result, and failures pass the server's code and message through with the locally made logicId.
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

public class ViewCountsProcessor extends AbstractProcessor{

    private StatusesResource mStatusesResource;

    public ViewCountsProcessor(Context context) {
        mStatusesResource = new StatusesResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mStatusesResource.viewCounts(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                // inside the AsyncTask body, Status would resolve to AsyncTask.Status
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Status>(){
                    @Override
                    protected me.obnolio.uuchat.model.Status doInBackground(Void... voids) {
                        // The "statusId" entry must be a String or absent, or this cast throws.
                        String statusId = (String) params.get("statusId");
                        me.obnolio.uuchat.model.Status status = ViewCountsProcessor.this.getStatus(statusId);
                        if (status != null) {
                            // Only the in-memory flag changes here; update below writes it to the
                            // stored row.
                            status.setActive(false);
                            ViewCountsProcessor.this.update(status);
                        }
                        return status;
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
     * Outside the AsyncTask, Status is the imported model class; executeSingle gives the first
     * matching row, or null when none matches.
     */
    private Status getStatus(String statusId) {
        return new Select().from(Status.class).where("statusId=?", statusId).executeSingle();
    }

    private void update(Status status) {
        // Only the isActive column is written, so every other field of the row stays as stored.
        status.update("isActive=?", status.isActive());
    }
}
