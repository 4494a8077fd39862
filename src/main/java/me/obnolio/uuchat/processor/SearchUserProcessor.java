/*
 * Searches users through UsersResource with the caller's params, then in a background AsyncTask
 * stores every returned User in one database transaction and reports the list to the
 * ProcessorCallback. A response whose body or result list is null is reported as DATA_FORMAT_ERROR
 * instead of success. A transport failure is forwarded with its own code and message. The logicId
 * generated at the start is both returned and passed to each callback, so a caller can match the
 * answer to its request.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;

import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.UsersResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.UserListResponse;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.DBUtil;
import me.obnolio.uuchat.util.MemeryCache;
import me.obnolio.uuchat.util.TaskUtil;

public class SearchUserProcessor extends AbstractProcessor {

    private UsersResource mUsersResource;

    public SearchUserProcessor(Context context) {
        mUsersResource = new UsersResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();

        mUsersResource.searchUser(params, new ResourceCallback() {
            @Override
            public void onSuccess(long httpId, final BaseResponse response) {
                // Parsing and the database writes run in doInBackground, off the main thread;
                // onPostExecute then delivers the result on the main thread.
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<User>>() {
                    @Override
                    protected List<User> doInBackground(Void... args) {
                        UserListResponse rsp = (UserListResponse)response;
                        UserListResponse.Body body = rsp.getBody();
                        if (body == null) return null;
                        
                        List<User> userList = body.getResults();
                        if (userList == null) return null;
                        
                        saveOrUpdate(userList);

                        return userList;
                    }

                    @Override
                    protected void onPostExecute(List<User> userList) {
                        super.onPostExecute(userList);
                        if (callback != null) {
                            if (userList == null) {
                                // A null list here means the response lacked a body or results,
                                // not an empty search; an empty result list still goes to
                                // onSuccess.
                                callback.onFailure(logicId, me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.code(),
                                        me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.msg());
                            } else {
                                callback.onSuccess(logicId, userList);
                            }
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
     * All saves share one transaction, so if any DBUtil.saveUser call throws, endTransaction runs
     * without the success mark and rolls back every row written so far.
     */
    private void saveOrUpdate(List<User> userList) {
        ActiveAndroid.beginTransaction();
        try {
            for (User user : userList) {
                DBUtil.saveUser(user);
            }
            ActiveAndroid.setTransactionSuccessful();
            // The user cache is cleared after the writes so it holds no User copies older than the
            // rows just stored.
            MemeryCache<String, User> cache = MemeryCache.getUserIntence();
            if (cache != null) {
                cache.clear();
            }
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
