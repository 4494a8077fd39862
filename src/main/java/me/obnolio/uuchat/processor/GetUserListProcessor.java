/*
 * Fetches a list of users and, on a background thread, saves each one through DBUtil in a single
 * transaction. It then clears the in-memory user cache and returns the list to the caller on the
 * UI thread. A reply without a body or results becomes DATA_FORMAT_ERROR, and transport errors
 * pass through unchanged; every callback carries the logicId that process returned.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.UsersResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.UserListResponse;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.DBUtil;
import me.obnolio.uuchat.util.MemeryCache;
import me.obnolio.uuchat.util.TaskUtil;

public class GetUserListProcessor extends AbstractProcessor {

    private UsersResource mUsersResource;

    public GetUserListProcessor(Context context) {
        mUsersResource = new UsersResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mUsersResource.getUserList(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                AsyncTask<Void, Void, List<User>> task = new AsyncTask<Void, Void, List<User>>() {
                    @Override
                    protected List<User> doInBackground(Void... voids) {
                        UserListResponse rsp = (UserListResponse) response;
                        UserListResponse.Body body = rsp.getBody();
                        ArrayList<User> userList;
                        // An absent body or result yields null and skips saveOrUpdate, leaving
                        // both the database and the cache untouched.
                        if (body == null) {
                            userList = null;
                        } else {
                            userList = body.getResults();
                            if (userList == null) {
                                userList = null;
                            } else {
                                saveOrUpdate(userList);
                            }
                        }
                        return userList;
                    }

                    @Override
                    protected void onPostExecute(List<User> userList) {
                        super.onPostExecute(userList);
                        if (callback != null) {
                            if (userList == null) {
                                callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(),
                                                   Error.DATA_FORMAT_ERROR.msg());
                            } else {
                                callback.onSuccess(logicId, userList);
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
     * Passes every user through DBUtil.saveUser within one transaction. If any call throws,
     * setTransactionSuccessful is never reached, the batch rolls back, and the cache is not
     * cleared.
     */
    private void saveOrUpdate(List<User> userList) {
        ActiveAndroid.beginTransaction();
        try {
            for (User user : userList) {
                DBUtil.saveUser(user);
            }
            ActiveAndroid.setTransactionSuccessful();

            // The cache is cleared only on the success path, and a null instance from
            // getUserIntence is skipped. The clear happens before endTransaction in the finally
            // block commits the writes.
            MemeryCache<String, User> cache = MemeryCache.getUserIntence();
            if (cache != null) {
                cache.clear();
            }
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

}
