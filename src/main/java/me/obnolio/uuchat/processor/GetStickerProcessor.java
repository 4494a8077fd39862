/*
 * Fetches one sticker from the server, stores it if it is not already in the database, and reports
 * it to the caller. A reply that lacks a body or result is reported as DATA_FORMAT_ERROR instead.
 * Saving runs in an AsyncTask's background step, and the callback runs in its onPostExecute on the
 * UI thread. Transport failures go to the callback directly, and all outcomes are tagged with the
 * logicId from process.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.StickersResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.StickerResponse;
import me.obnolio.uuchat.model.Sticker;
import me.obnolio.uuchat.util.TaskUtil;

public class GetStickerProcessor extends AbstractProcessor {

    private StickersResource mStickersResource;

    public GetStickerProcessor(Context context) {
        mStickersResource = new StickersResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mStickersResource.getSticker(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                AsyncTask<Void, Void, Sticker> task = new AsyncTask<Void, Void, Sticker>() {
                    @Override
                    protected Sticker doInBackground(Void... voids) {
                        StickerResponse rsp = (StickerResponse) response;
                        StickerResponse.Body body = rsp.getBody();
                        Sticker sticker;
                        // Null here, from a missing body or result, makes onPostExecute report
                        // DATA_FORMAT_ERROR.
                        if (body == null) {
                            sticker = null;
                        } else {
                            sticker = body.getResult();
                            if (sticker == null) {
                                sticker = null;
                            } else {
                                save(sticker);
                            }
                        }
                        return sticker;
                    }

                    @Override
                    protected void onPostExecute(Sticker sticker) {
                        super.onPostExecute(sticker);
                        if (callback != null) {
                            if (sticker == null) {
                                callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(),
                                                   Error.DATA_FORMAT_ERROR.msg());
                            } else {
                                callback.onSuccess(logicId, sticker);
                            }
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
     * A single insert is done without an explicit transaction. A sticker that already exists is
     * left unchanged and is not updated from the reply.
     */
    private void save(Sticker sticker) {
        if (!sticker.exists()) {
            ArrayList<String> images = sticker.getImages();
            // setImages_ receives the reply's images just before save, so they are present when
            // the row is written.
            sticker.setImages_(images);
            sticker.save();
        }
    }

}
