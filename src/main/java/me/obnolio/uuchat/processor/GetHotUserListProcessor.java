/*
 * Fetches the hot user list through UsersResource, writes every returned user to the local
 * database in one transaction, and then reports the list to the caller. process returns a locally
 * generated id right away, and the network reply arrives later in ResourceCallback. That callback
 * hands the parsing and database work to an AsyncTask: doInBackground does the writes and
 * onPostExecute invokes the ProcessorCallback. Both outcomes are reported with the generated id
 * rather than the resource's requestId, so callers can match replies to the value process
 * returned. A missing body or missing result list becomes a DATA_FORMAT_ERROR failure.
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

public class GetHotUserListProcessor extends AbstractProcessor {

    private UsersResource mUsersResource;

    public GetHotUserListProcessor(Context context) {
        mUsersResource = new UsersResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        // The id is created before the request starts and is captured by both callbacks, so it can
        // be returned synchronously while results come later.
        final long logicId = generateRequestId();
        mUsersResource.getHotUserList(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<User>>() {

                    @Override
                    protected List<User> doInBackground(Void... params) {
                        List<User> userList = null;
                        // The cast assumes getHotUserList delivers a UserListResponse, and no type
                        // check is made here.
                        UserListResponse rsp = (UserListResponse) response;
                        UserListResponse.Body body = rsp.getBody();
                        if (body == null) {
                            userList = null;
                        } else {
                            userList = body.getResults();
                            if (userList == null) {
                                userList = null;
                            } else {
                                // Saving runs only when a list exists; an empty list still passes
                                // through and is reported as success with nothing written.
                                GetHotUserListProcessor.this.saveOrUpdate(userList);
                            }
                        }
                        return userList;
                    }

                    @Override
                    protected void onPostExecute(List<User> userList) {
                        super.onPostExecute(userList);

                        if (callback != null) {
                            // A null list covers both a missing body and a missing results list,
                            // so both map to the same DATA_FORMAT_ERROR.
                            if (userList == null) {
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
            public void onFailure(long requestId, int errCode, String errMsg) {
                if (callback != null) {
                    // Network or server errors pass through with the resource's code and message
                    // unchanged.
                    callback.onFailure(logicId, errCode, errMsg);
                }
            }
        });
        return logicId;
    }

    /**
     * Each user is written via DBUtil.saveUser inside one ActiveAndroid transaction, so the batch
     * commits as a whole. If a save throws before setTransactionSuccessful, endTransaction in the
     * finally block discards every write.
     */
    private void saveOrUpdate(List<User> userList) {
        ActiveAndroid.beginTransaction();
        try {
            for (User user : userList) {
                DBUtil.saveUser(user);
            }
            ActiveAndroid.setTransactionSuccessful();
            // 清掉用户缓存
            MemeryCache<String, User> cache = MemeryCache.getUserIntence();
            if (cache != null) {
                cache.clear();
            }
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
