/*
 * Sends a request to join a space and, once the server accepts it, marks the locally stored space
 * with identityState 3. process returns its own id. The background task looks up the space by the
 * "sessionId" param and updates it if found. onPostExecute then hands the space to the caller's
 * callback, or null when no local copy exists. Resource failures are passed on under the same id.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.SpaceResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.util.TaskUtil;

/**
 * 申请加入空间
 *
 */
public class ApplyJionSpaceProcessor extends AbstractProcessor{
    private SpaceResource mSpaceResource;

    public ApplyJionSpaceProcessor(Context context) {
        mSpaceResource = new SpaceResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mSpaceResource.applyJionSpace(params, new ResourceCallback() {
             @Override
             public void onSuccess(long requestId, final BaseResponse response) {
                 TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Space>() {
                     @Override
                     protected Space doInBackground(Void... ignored) {
                         // The response body is never read: success alone triggers the local
                         // update.
                         String sessionId = (String)params.get("sessionId");
                         Space space = Space.getSpace(sessionId);
                         if(space != null){
                                // Only the identityState column is written, and if the space is
                                // not stored locally, nothing is written.
                                space.update("identityState=? ", 3);
                         }
                         return space;
                     }

                     @Override
                     protected void onPostExecute(Space space) {
                         super.onPostExecute(space);
                         if (callback != null) {
                             callback.onSuccess(logicId, space);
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

}
