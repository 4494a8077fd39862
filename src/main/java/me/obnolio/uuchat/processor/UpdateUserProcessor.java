/*
 * Sends a user update to the server through UsersResource and, when a reply arrives, unpacks the
 * returned User on a background thread, saves it to the database and empties the shared user cache
 * before reporting back. The id returned by process is made locally before the request starts, and
 * every callback reports that id rather than the resource's requestId, so callers can match
 * results to their calls. A reply whose body or result is missing becomes a DATA_FORMAT_ERROR
 * failure, while a request failure passes the server's code and message through unchanged.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.UsersResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.UserResponse;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.DBUtil;
import me.obnolio.uuchat.util.MemeryCache;
import me.obnolio.uuchat.util.TaskUtil;

public class UpdateUserProcessor extends AbstractProcessor{

    private UsersResource mUsersResource;

    public UpdateUserProcessor(Context context) {
        mUsersResource = new UsersResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        // logicId is final so both anonymous callbacks can capture it and report the same value
        // that process returns.
        final long logicId = generateRequestId();
        mUsersResource.updateUser(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, User>(){

                    @Override
                    protected User doInBackground(Void... voids) {
                        // A response of any other BaseResponse subtype would throw
                        // ClassCastException here, on the background thread.
                        UserResponse rsp = (UserResponse) response;
                        UserResponse.Body body = rsp.getBody();
                        if (body == null) {
                            return null;
                        }

                        User account = body.getResult();
                        if (account == null) {
                            return null;
                        }

                        // Persisting happens in doInBackground so the database write stays off the
                        // main thread, and the two null returns above skip it entirely.
                        UpdateUserProcessor.this.update(account);
                        return account;
                    }

                    @Override
                    protected void onPostExecute(User account) {
                        super.onPostExecute(account);
                        if (callback != null) {
                            // Null means the body or its result was missing, so the reply is
                            // reported as a format error even though the request itself succeeded.
                            if (account == null) {
                                callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(), Error.DATA_FORMAT_ERROR.msg());
                                return;
                            }

                            callback.onSuccess(logicId, account);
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

    private void update(User user)
    {
        // The whole user cache is cleared, not just this user's entry, so no cached copy older
        // than the saved row survives.
        DBUtil.saveUser(user);
        MemeryCache<String, User> cache = MemeryCache.getUserIntence();
        if (cache != null) {
            cache.clear();
        }
    }
}
