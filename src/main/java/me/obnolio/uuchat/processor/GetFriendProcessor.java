/*
 * Fetches one user through UsersResource, stores it as a friend, updates a matching FriendNotice,
 * then reports the user to the callback. The work runs in an AsyncTask, and if the response has no
 * body or no user the callback receives DATA_FORMAT_ERROR rather than a null success. Network
 * failures are forwarded with the id returned by process.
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
import me.obnolio.uuchat.model.FriendNotice;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.DBUtil;
import me.obnolio.uuchat.util.MemeryCache;
import me.obnolio.uuchat.util.TaskUtil;
import me.obnolio.uuchat.util.TimeUtil;

public class GetFriendProcessor extends AbstractProcessor {

    /**
     * Used only to read server time for the notice update.
     */
    private Context mContext;
    private UsersResource mUsersResource;

    public GetFriendProcessor(Context context) {
        mContext = context;
        mUsersResource = new UsersResource(context);
    }


    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        // Captured by both callbacks so the caller can match the reply to this return value.
        final long logicId = generateRequestId();
        mUsersResource.getUser(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, User>() {
                    @Override
                    protected User doInBackground(Void... params) {
                        UserResponse rsp = (UserResponse) response;
                        UserResponse.Body body = rsp.getBody();
                        if(body == null) return null;
                        User user = body.getResult();
                        if(user == null) return null;
                        // Stored before returning, so the callback receives a user already in the
                        // database.
                        saveOrUpdate(user);
                        return user;
                    }

                    @Override
                    protected void onPostExecute(User user) {
                        super.onPostExecute(user);
                        if(callback != null) {
                            // Null here means the body or its user was missing, which is reported
                            // as a data format failure.
                            if (user == null) callback.onFailure(
                                    logicId,
                                    Error.DATA_FORMAT_ERROR.code(),
                                    Error.DATA_FORMAT_ERROR.msg());
                            else callback.onSuccess(logicId, user);
                        }
                    }
                });
            }

            @Override
            public void onFailure(long requestId, int errCode, String errMsg) {
                if(callback != null) callback.onFailure(logicId, errCode, errMsg);
            }
        });
        return logicId;
    }

    /**
     * The notice is updated first, then the user is saved through DBUtil, and the cache is cleared
     * last, so it is emptied only after the new user row is written; these writes are not grouped
     * in a transaction.
     */
    private void saveOrUpdate(User user) {
        FriendNotice notice = FriendNotice.getFriendNotice(user.getUsername());
        // A notice in state 5 is kept as it is; any other notice for this username gets the uid,
        // state 6 and the server time.
        if(notice != null && notice.getState() != 5) {
            notice.setUid(user.getUid());
            notice.setCreatedAt(TimeUtil.getServerTime(mContext));
            notice.setState(6);
            notice.update("uid=?,state=?,createdAt=?", notice.getUid(), notice.getState(), notice.getCreatedAt());
        }

        DBUtil.saveFriends(user);
        // The whole cache is cleared, not one entry, which drops any stale copy of this user; a
        // null instance means there is nothing to clear.
        MemeryCache<String, User> cache = MemeryCache.getUserIntence();
        if(cache != null) cache.clear();
    }
}
