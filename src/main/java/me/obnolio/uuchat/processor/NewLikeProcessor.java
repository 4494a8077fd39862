/*
 * Toggles a like on a status optimistically: post flips isLike and moves likeNum by one on the
 * status object, writes it as LOADING, and only then sends the request as a multipart body. The
 * status instance in the caller's params is the shared state. It is the object changed in post,
 * and resetLoading writes that same toggled object back as IDLE whether the request succeeds or
 * fails. The response body itself is not read.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.dao.StatusDao;
import me.obnolio.uuchat.model.BaseResponse;
import me.obnolio.uuchat.rest.MultipartRequest;
import me.obnolio.uuchat.util.StringUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class NewLikeProcessor extends AbstractResourceProcessor {

    private StatusDao mStatusDao;

    public NewLikeProcessor(Context ctx) {
        super(ctx);
        mStatusDao = new StatusDao(ctx);
    }

    @Override
    public void get(Map<String, Object> params, ResourceProcessorCallback callback) {
        // ignore
    }

    @Override
    public void post(final Map<String, Object> params,
            final ResourceProcessorCallback callback) {
        // Shallow copy made before the toggle; its status entry points at the same object, but
        // that entry is removed before sending.
        final Map<String, Object> requestParams = new HashMap<String, Object>(params);
        
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                me.obnolio.uuchat.model.Status status = (me.obnolio.uuchat.model.Status) params.get("status");
                if (status != null) {
                    // Example, when toBoolean reads "True" as true: isLike "True" with likeNum "5"
                    // becomes "False" and "4", while isLike "False" with "5" becomes "True" and
                    // "6".
                    boolean isLike = StringUtil.toBoolean(status.isLike);
                    int likeNum = StringUtil.toInt(status.likeNum);
                    // refresh the count of like and set current state of like
                    if (isLike) {
                        status.isLike = "False";
                        status.likeNum = String.valueOf(likeNum-1);
                    } else {
                        status.isLike = "True";
                        status.likeNum = String.valueOf(likeNum+1);
                    }
                    // The status is left LOADING until a handler below resets it to IDLE.
                    mStatusDao.update(status.statusId, status, me.obnolio.uuchat.dao.Status.LOADING.ordinal());
                }

                return null;
            }
            
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                
                // Runs on the main thread after the LOADING write. userId fills the endpoint URL,
                // and userId and status are both taken out of the body, so the server gets only
                // the remaining params.
                String userId = (String) requestParams.get("userId");
                requestParams.remove("userId");
                requestParams.remove("status");

                MultipartRequest<BaseResponse> request = new MultipartRequest<BaseResponse>(1, 
                        String.format(UUChatApi.NEW_LIKE.url(), userId), 
                        requestParams, me.obnolio.uuchat.model.Status.StatusResponse.class, 
                        createResponseListener(params, callback), 
                        createErrorListener(params, callback));
                executeRequest(request);
            }
        };
        TaskUtil.executeAsyncTask(task);
    }

    @Override
    public void put(Map<String, Object> params,
            ResourceProcessorCallback callback) {
        // ignore
    }

    @Override
    public void delete(Map<String, Object> params,
            ResourceProcessorCallback callback) {
        // ignore
    }

    @Override
    protected void onSuccess(final Map<String, Object> params, final BaseResponse response) {
        super.onSuccess(params, response);

        // nothing to store
        resetLoading(params);
    }

    @Override
    protected void onFailure(final Map<String, Object> params) {
        super.onFailure(params);

        // the local like state is not rolled back
        resetLoading(params);
    }

    /**
     * Writes the status from params, which still holds the toggled values from post, under its own
     * statusId; with no status in params nothing is written.
     */
    private void resetLoading(Map<String, Object> params) {
        me.obnolio.uuchat.model.Status status = (me.obnolio.uuchat.model.Status) params.get("status");
        if (status != null) {
            mStatusDao.update(status.statusId, status, me.obnolio.uuchat.dao.Status.IDLE.ordinal());
        }
    }

}
