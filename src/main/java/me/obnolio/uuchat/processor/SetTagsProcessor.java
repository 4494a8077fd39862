/*
 * Sends tag settings through TagsResource.setTags and reports the outcome to the ProcessorCallback
 * under the request's logicId. On success a background task runs, and because its doInBackground
 * returns null, onSuccess always receives a null tag list; the response is not read. The class
 * also holds save, which replaces the whole local Tag table with a given list inside one
 * transaction.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;

import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.TagsResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.model.Tag;
import me.obnolio.uuchat.util.TaskUtil;

public class SetTagsProcessor extends AbstractProcessor {

    private TagsResource mTagsResource;

    public SetTagsProcessor(Context context) {
        mTagsResource = new TagsResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();

        mTagsResource.setTags(params, new ResourceCallback() {
            @Override
            public void onSuccess(long httpId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Tag>>() {
                    @Override
                    protected List<Tag> doInBackground(Void... args) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(List<Tag> tagList) {
                        super.onPostExecute(tagList);
                        if (callback != null) {
                            callback.onSuccess(logicId, tagList);
                        }
                    }
                }, new Void[0]);
                
            }

            @Override
            public void onFailure(long httpId, int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(logicId, errCode, errMsg);
                }
            }
        });

        return logicId;
    }

    /**
     * Every stored Tag is deleted before the new ones are saved, so the table ends up holding
     * exactly tagList. If any save throws, endTransaction runs without the success mark and the
     * delete is rolled back too.
     */
    private void save(List<Tag> tagList) {
        ActiveAndroid.beginTransaction();
        try {
            new Delete().from(Tag.class).execute();
            // An empty tagList leaves the Tag table empty once the transaction commits.
            for (Tag tag : tagList) {
                tag.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

}
