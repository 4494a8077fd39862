/*
 * Fetches the sticker comments of one status, stores new ones under that status's ID, stores their
 * labels, and then hands the list to the caller on the UI thread. The statusId comes from the same
 * params map that was sent with the request. Unlike most of the other fetchers here, onPostExecute
 * always calls onSuccess, so a missing body or result reaches the caller as a null list rather
 * than an error.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.StickerCommentsResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.StickerCommentListResponse;
import me.obnolio.uuchat.model.Label;
import me.obnolio.uuchat.model.StickerComment;
import me.obnolio.uuchat.util.TaskUtil;

public class GetStickerCommentListProcessor extends AbstractProcessor {

    private StickerCommentsResource mStickerCommentsResource;

    public GetStickerCommentListProcessor(Context context) {
        mStickerCommentsResource = new StickerCommentsResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mStickerCommentsResource.getStickerCommentList(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                AsyncTask<Void, Void, List<StickerComment>> task = new AsyncTask<Void, Void, List<StickerComment>>() {
                    @Override
                    protected List<StickerComment> doInBackground(Void... voids) {
                        StickerCommentListResponse rsp = (StickerCommentListResponse) response;
                        StickerCommentListResponse.Body body = rsp.getBody();
                        ArrayList<StickerComment> stickerCommentList;
                        if (body == null) {
                            stickerCommentList = null;
                        } else {
                            stickerCommentList = body.getResults();
                            if (stickerCommentList == null) {
                                stickerCommentList = null;
                            } else {
                                // Each new comment is tied to the statusId sent in the request
                                // params; if that key is missing, the value is null.
                                String statusId = (String) params.get("statusId");
                                save(statusId, stickerCommentList);
                            }
                        }
                        return stickerCommentList;
                    }

                    @Override
                    protected void onPostExecute(List<StickerComment> stickerCommentList) {
                        super.onPostExecute(stickerCommentList);
                        if (callback != null) {
                            // Called even when stickerCommentList is null, so receivers of
                            // onSuccess must handle a null list.
                            callback.onSuccess(logicId, stickerCommentList);
                        }
                    }
                };
                TaskUtil.executeAsyncTask(task, new Void[0]);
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
     * Runs in one transaction, so comments and labels commit together, or roll back together if a
     * save throws.
     */
    private void save(String statusId, List<StickerComment> stickerCommentList) {
        ActiveAndroid.beginTransaction();
        try {
            for (StickerComment stickerComment : stickerCommentList) {
                // Comments that already exist are not re-saved, but their labels are still
                // processed below.
                if (!stickerComment.exists()) {
                    stickerComment.setStatusId(statusId);
                    stickerComment.save();
                }
                List<Label> labels = stickerComment.getLabels();
                for (Label label : labels) {
                    // Each label is stamped with its comment's ID before the exists check, so the
                    // label is linked even when the comment itself was already stored.
                    String stickCommentId = stickerComment.getStickerCommentId();
                    label.setStickerCommentId(stickCommentId);
                    if (!label.exists()) {
                        label.save();
                    }
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

}
