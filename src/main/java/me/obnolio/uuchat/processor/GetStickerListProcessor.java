/*
 * Fetches the sticker list from the server and, in a background transaction, replaces the locally
 * stored active stickers with it. The list, or DATA_FORMAT_ERROR, is then reported to the caller
 * on the UI thread. Transport failures go straight to the callback under the same logicId that
 * process returns.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.StickersResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.StickerListResponse;
import me.obnolio.uuchat.model.Sticker;
import me.obnolio.uuchat.util.TaskUtil;

public class GetStickerListProcessor extends AbstractProcessor {

    private StickersResource mStickersResource;

    public GetStickerListProcessor(Context context) {
        this.mStickersResource = new StickersResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mStickersResource.getStickerList(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                AsyncTask<Void, Void, List<Sticker>> task = new AsyncTask<Void, Void, List<Sticker>>() {
                    @Override
                    protected List<Sticker> doInBackground(Void... voids) {
                        StickerListResponse rsp = (StickerListResponse) response;
                        StickerListResponse.Body body = rsp.getBody();
                        ArrayList<Sticker> stickerList;
                        // An absent body or result gives null and skips save. An empty list still
                        // goes through save, and so deletes every active sticker.
                        if (body == null) {
                            stickerList = null;
                        } else {
                            stickerList = body.getResults();
                            if (stickerList == null) {
                                stickerList = null;
                            } else {
                                save(stickerList);
                            }
                        }
                        return stickerList;
                    }

                    @Override
                    protected void onPostExecute(List<Sticker> stickerList) {
                        super.onPostExecute(stickerList);
                        if (callback != null) {
                            // Null means the reply had no body or no results, and it is reported
                            // as a data format error rather than as success.
                            if (stickerList == null) {
                                callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(),
                                                   Error.DATA_FORMAT_ERROR.msg());
                            } else {
                                callback.onSuccess(logicId, stickerList);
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
     * Deletes all stickers with isActive true, then inserts each fetched sticker that does not yet
     * exist; inactive stickers are left in place. The delete and the inserts share one
     * transaction, so if a save throws, the rollback restores the deleted rows.
     */
    private void save(List<Sticker> stickerList) {
        ActiveAndroid.beginTransaction();
        try {
            // The delete runs before the exists checks, so those checks see a table with no active
            // stickers left.
            new Delete().from(Sticker.class).where("isActive=?", true).execute();
            for (Sticker sticker : stickerList) {
                if (!sticker.exists()) {
                    // The images from the reply are handed to setImages_ before save, so that
                    // field holds them when the row is written.
                    ArrayList<String> images = sticker.getImages();
                    sticker.setImages_(images);
                    sticker.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

}
