/*
 * Fetches a list of likes through StatusesResource, stores them locally, and reports them to the
 * caller. process returns a generated id at once. On a reply, an AsyncTask casts it to
 * LikeListResponse, saves the results in doInBackground, and calls the ProcessorCallback from
 * onPostExecute with the same id. A missing body or results list is reported as DATA_FORMAT_ERROR,
 * while resource failures pass through with their own code and message.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;

import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.StatusesResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.LikeListResponse;
import me.obnolio.uuchat.model.Like;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class GetLikeListProcessor extends AbstractProcessor {

    /**
     * Used to read the signed-in account's uid when saving.
     */
    private Context mContext;
    private StatusesResource mStatusesResource;

    public GetLikeListProcessor(Context context) {
        mContext = context;
        mStatusesResource = new StatusesResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mStatusesResource.getLikeList(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Like>>() {

                    @Override
                    protected List<Like> doInBackground(Void... p) {
                        List<Like> likeList = null;
                        LikeListResponse rsp = (LikeListResponse) response;
                        LikeListResponse.Body body = rsp.getBody();
                        if (body == null) {
                            likeList = null;
                        } else {
                            likeList = body.getResults();
                            if (likeList == null) {
                                likeList = null;
                            } else {
                                // Writes happen on the AsyncTask's background thread, and the list
                                // later passed to onSuccess is the same object that was saved.
                                GetLikeListProcessor.this.saveOrUpdate(likeList);
                            }
                        }
                        return likeList;
                    }

                    @Override
                    protected void onPostExecute(List<Like> likeList) {
                        super.onPostExecute(likeList);

                        if (callback != null) {
                            if (likeList == null) {
                                // Reached when either the body or its results were absent.
                                callback.onFailure(logicId, me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.code(),
                                        me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.msg());
                            } else {
                                callback.onSuccess(logicId, likeList);
                            }
                        }
                    }
                }, new Void[0]);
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
     * The account uid is read once before the transaction and compared with each new like. New
     * likes are inserted, while likes already stored only get isLiked refreshed.
     */
    private void saveOrUpdate(List<Like> likeList) {
        String uid = AccountUtil.getUid(mContext);
        ActiveAndroid.beginTransaction();
        try {
            for (Like like : likeList) {
                if (!like.exists()) {
                    // 自己喜欢过的直接沉淀
                    if (uid.equals(like.getUid())) {
                        // Here createdAt 0 replaces the server's value, so the like ranks below
                        // any positive timestamp. This applies only on first insert, because later
                        // updates touch isLiked alone.
                        like.setCreatedAt(0L);
                    }
                    like.save();
                } else {
                    // Only isLiked is written, so a like saved earlier with createdAt 0 keeps that
                    // value along with its other stored columns.
                    like.update("isLiked=?", like.getIsLiked());
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            // Ends the transaction on every path; if setTransactionSuccessful was not reached, the
            // inserts and updates are rolled back.
            ActiveAndroid.endTransaction();
        }
    }
}
