/*
 * Fetches the tag list and, on a background thread, replaces the whole local tag table with it,
 * then passes the list to the caller on the UI thread. Transport failures reach the callback as
 * onFailure under the logicId from process. A reply without a body or results, however, is
 * reported as onSuccess with a null list.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.TagsResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.TagListResponse;
import me.obnolio.uuchat.model.Tag;
import me.obnolio.uuchat.util.TaskUtil;

public class GetTagsProcessor extends AbstractProcessor {

    private TagsResource mTagsResource;

    public GetTagsProcessor(Context context) {
        this.mTagsResource = new TagsResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mTagsResource.getTagList(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                AsyncTask<Void, Void, List<Tag>> task = new AsyncTask<Void, Void, List<Tag>>() {
                    @Override
                    protected List<Tag> doInBackground(Void... voids) {
                        TagListResponse rsp = (TagListResponse) response;
                        TagListResponse.Body body = rsp.getBody();
                        ArrayList<Tag> tagList;
                        // A null list skips save, so the stored tags stay as they were. An empty
                        // list does reach save and clears the table.
                        if (body == null) {
                            tagList = null;
                        } else {
                            tagList = body.getResults();
                            if (tagList == null) {
                                tagList = null;
                            } else {
                                save(tagList);
                            }
                        }
                        return tagList;
                    }

                    @Override
                    protected void onPostExecute(List<Tag> tagList) {
                        super.onPostExecute(tagList);
                        if (callback != null) {
                            // There is no null check here, so a null tagList reaches onSuccess as
                            // is.
                            callback.onSuccess(logicId, tagList);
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
     * Full replacement: every stored tag is deleted and every fetched tag is saved, with no exists
     * check. Both steps run in one transaction, so a failing save also rolls back the delete.
     */
    private void save(List<Tag> tagList) {
        ActiveAndroid.beginTransaction();
        try {
            new Delete().from(Tag.class).execute();
            for (Tag tag : tagList) {
                tag.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

}
