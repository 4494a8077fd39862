/*
 * Posts a new sticker comment through StickerCommentsResource and, on success, replaces any local
 * copy with the server's version. A non-empty stickerCommentId in params selects the local
 * StickerComment kept in mStickerComment; it is deleted along with its labels when a valid reply
 * arrives, or set to state 3 if the request fails. The server's comment is saved with state 2,
 * together with its labels and a raised comment count on its Status, inside one ActiveAndroid
 * transaction in doInBackground. onPostExecute then hands the comment, or DATA_FORMAT_ERROR, to
 * the callback.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.StickerCommentsResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.StickerCommentResponse;
import me.obnolio.uuchat.model.Label;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.StickerComment;
import me.obnolio.uuchat.util.TaskUtil;

public class CreateStickerCommentProcessor extends AbstractProcessor {

    private StickerCommentsResource mStickerCommentsResource;

    /**
     * Assigned only for a non-empty stickerCommentId, and read from the callbacks once the request
     * returns.
     */
    private StickerComment mStickerComment;

    public CreateStickerCommentProcessor(Context context) {
        mStickerCommentsResource = new StickerCommentsResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();

        final String stickerCommentId = (String) params.get("stickerCommentId");
        if (!TextUtils.isEmpty(stickerCommentId)) {
            mStickerComment = StickerComment.getStickerComment(stickerCommentId);
        }

        mStickerCommentsResource.createStickerComment(params, new ResourceCallback() {

            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, StickerComment>() {

                    @Override
                    protected StickerComment doInBackground(Void... params) {
                        StickerCommentResponse stickerCommentResponse = (StickerCommentResponse) response;
                        StickerCommentResponse.Body body = stickerCommentResponse.getBody();
                        // Without a body or result, save is never called, so the draft is neither
                        // deleted nor given a new state.
                        if (body == null) {
                            return null;
                        }
                        StickerComment stickerComment = body.getResult();
                        if (stickerComment == null) {
                            return null;
                        }
                        save(stickerComment);
                        return stickerComment;
                    }

                    @Override
                    protected void onPostExecute(StickerComment stickerComment) {
                        super.onPostExecute(stickerComment);
                        if (callback != null) {
                            if (stickerComment == null) {
                                callback.onFailure(logicId,
                                        Error.DATA_FORMAT_ERROR.code(), Error.DATA_FORMAT_ERROR.msg());
                            } else {
                                callback.onSuccess(logicId, stickerComment);
                            }
                        }
                    }
                }, new Void[0]);
            }

            @Override
            public void onFailure(long requestId, int errCode, String errMsg) {
                if (mStickerComment != null) {
                    // On failure the draft row is kept and only its state changes, to 3.
                    mStickerComment.update("state=?", 3);
                }
                if (callback != null) {
                    callback.onFailure(logicId, errCode, errMsg);
                }
            }
        });
        return logicId;
    }

    /**
     * The draft's old labels are read from the draft itself and removed along with the draft,
     * outside the transaction below.
     */
    private void save(StickerComment stickerComment) {
        if (mStickerComment != null) {
            ArrayList<Label> ls = (ArrayList<Label>) mStickerComment.getLabelsFromDB();
            if (ls != null) {
                for (Label l : ls) {
                    l.delete();
                }
            }
            mStickerComment.delete();
        }
        // If any step throws, endTransaction runs without setTransactionSuccessful, so the new
        // comment, its labels and the count change are rolled back together.
        ActiveAndroid.beginTransaction();
        try {
            stickerComment.setState(2);
            stickerComment.save();
            ArrayList<Label> ls = stickerComment.getLabels();
            for (Label l : ls) {
                // Each label takes the server's stickerCommentId so its row points at the saved
                // comment.
                l.setStickerCommentId(stickerComment.getStickerCommentId());
                l.save();
            }
            Status status = stickerComment.getStatus();
            // The in-memory count is raised first, then written to the stickerCommentNum column
            // alone; for example, a count of 4 becomes 5 in both the object and the row.
            status.setStickerCommentNum(status.getStickerCommentNum() + 1);
            status.update("stickerCommentNum=?", status.getStickerCommentNum());
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
