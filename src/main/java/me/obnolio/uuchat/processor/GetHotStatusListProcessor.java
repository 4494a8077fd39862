/*
 * Fetches the hot status list through StatusesResource, marks each status as hot and posted,
 * stores it with its space, and hands the list to the callback. Parsing and saving run in an
 * AsyncTask, and the callback runs from onPostExecute under the id process returned. A missing
 * body or result list becomes DATA_FORMAT_ERROR. If the account has no stored uid, saveOrUpdate
 * writes nothing, yet the list is still reported as a success.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.StatusesResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.StatusListResponse;
import me.obnolio.uuchat.model.Label;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.StickerComment;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.DBUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class GetHotStatusListProcessor extends AbstractProcessor {

    /**
     * Used to read the signed-in uid; without one no status is stored.
     */
    private Context mContext;
    private StatusesResource mStatusesResource;

    public GetHotStatusListProcessor(Context context) {
        mContext = context;
        mStatusesResource = new StatusesResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        // Captured by both callbacks so replies carry the id returned to the caller.
        final long logicId = generateRequestId();

        mStatusesResource.getHotStatusList(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Status>>() {

                    // Inside AsyncTask, plain "Status" would mean AsyncTask.Status
                    @Override
                    protected List<me.obnolio.uuchat.model.Status> doInBackground(Void... params) {
                        StatusListResponse rsp = (StatusListResponse) response;
                        StatusListResponse.Body body = rsp.getBody();
                        // An empty body is reported as DATA_FORMAT_ERROR by onPostExecute.
                        if(body == null) {
                                return null;
                        }
                        ArrayList<me.obnolio.uuchat.model.Status> statusList = body.getResults();
                        if(statusList == null) return null;
                        // Saved before returning, so the callback gets statuses already in the
                        // database.
                        saveOrUpdate(statusList);
                        return statusList;
                    }

                    @Override
                    protected void onPostExecute(List<me.obnolio.uuchat.model.Status> statusList) {
                        super.onPostExecute(statusList);
                        if(callback != null) {
                            if(statusList == null) {
                                Error errorType = Error.DATA_FORMAT_ERROR;
                                callback.onFailure(logicId, errorType.code(), errorType.msg());
                            }
                            else callback.onSuccess(logicId, statusList);
                        }
                    }
                });
            }

            @Override
            public void onFailure(long requestId, int errCode, String errMsg) {
                if(callback != null) callback.onFailure(logicId, errCode, errMsg);
            }
        });
        return logicId;
    }

    /**
     * All statuses and spaces in the list are written in one transaction, so an exception rolls
     * back the whole batch.
     */
    private void saveOrUpdate(List<Status> statusList) {
        String uid = AccountUtil.getUid(mContext);
        if(uid == null) return;
        ActiveAndroid.beginTransaction();
        try {
            for(Status status : statusList) {
                // A status from a space carries its space; the others (type 8) have none.
                if(status.getSpaceInfo() != null) {
                    // Copied into spaceId so the status row refers to its space by id.
                    status.setSpaceId(status.getSpaceInfo().getSpaceId());
                }
                // isHot and the state are set before DBUtil.saveStatus, so a newly inserted row
                // already has them.
                status.setIsHot(true);
                status.setState(Status.POST_SUCCESS);
                DBUtil.saveStatus(status);
                // isHot is written again with a direct update, so the stored row carries the flag
                // whatever saveStatus chose to write.
                status.update("isHot=?", status.isHot());

                Space space = status.getSpaceInfo();
                // Spaces already stored are not updated; only new ones are inserted.
                if(space != null && !space.exists()) {
                    // 保存圈子信息
                    space.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Gives each Label its StickerComment's id and inserts the labels not stored yet; a null or
     * empty label list writes nothing.
     */
    private void saveLabels(StickerComment stickerComment) {
        List<Label> labels = stickerComment.getLabels();
        if(labels == null || labels.isEmpty()) return;
        for(Label label : labels) {
            label.setStickerCommentId(stickerComment.getStickerCommentId());
            if(!label.exists()) label.save();
        }
    }

}
