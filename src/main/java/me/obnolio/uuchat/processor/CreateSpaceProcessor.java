/*
 * Sends a create-space request through SpaceResource and, once the server answers, stores the
 * returned Space in the local database before handing it to the caller. process returns an id at
 * once, and that same id is later passed to the ProcessorCallback so the caller can match the
 * result to its request. Parsing and saving run in an AsyncTask's doInBackground, and the callback
 * fires from onPostExecute. A reply without a body or result is reported as DATA_FORMAT_ERROR
 * rather than success.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.SpaceResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.SpaceResponse;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.util.TaskUtil;

public class CreateSpaceProcessor extends AbstractProcessor {

    private SpaceResource mSpaceResource;

    public CreateSpaceProcessor(Context context) {
        mSpaceResource = new SpaceResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        // The resource's own requestId in the callbacks below is ignored; only this id reaches the
        // caller.
        final long logicId = generateRequestId();
        mSpaceResource.createSpace(params, new ResourceCallback() {

            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Space>() {

                    @Override
                    protected Space doInBackground(Void... params) {
                        SpaceResponse spaceResponse = (SpaceResponse) response;
                        SpaceResponse.Body body = spaceResponse.getBody();
                        // A null return here becomes DATA_FORMAT_ERROR in onPostExecute, and
                        // nothing is saved.
                        if (body == null) {
                            return null;
                        }
                        Space space = body.getResult();
                        if (space == null) {
                            return null;
                        }
                        save(space);
                        return space;
                    }

                    @Override
                    protected void onPostExecute(Space space) {
                        super.onPostExecute(space);
                        // A null callback is allowed; the space has already been saved by this
                        // point.
                        if (callback != null) {
                            if (space == null) {
                                callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(),
                                        Error.DATA_FORMAT_ERROR.msg());
                            } else {
                                callback.onSuccess(logicId, space);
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

    private void save(Space space) {
        space.save();
    }

}
