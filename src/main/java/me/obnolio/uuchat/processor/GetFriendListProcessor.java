/*
 * Fetches the friend list through FriendsResource, stores each user with DBUtil off the main
 * thread, then hands the list to the callback. For each user it also clears the in-memory user
 * cache, sets a stored Contact with that username to the user's uid and state 6, and does the same
 * for a FriendNotice unless its state is 5. A missing body or result list reaches the callback as
 * success with null. Network failures are forwarded with the id process returned.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.FriendsResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.UserListResponse;
import me.obnolio.uuchat.model.Contact;
import me.obnolio.uuchat.model.FriendNotice;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.DBUtil;
import me.obnolio.uuchat.util.MemeryCache;
import me.obnolio.uuchat.util.TaskUtil;
import me.obnolio.uuchat.util.TimeUtil;

public class GetFriendListProcessor extends AbstractProcessor {

    /**
     * Needed to read the server time stamped on updated friend notices.
     */
    private Context mContext;
    private FriendsResource mFriendsResource;

    public GetFriendListProcessor(Context context) {
        mContext = context;
        mFriendsResource = new FriendsResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        // Captured by both callbacks so replies carry the id returned to the caller, not the
        // resource's requestId.
        final long logicId = generateRequestId();
        mFriendsResource.getFriendList(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<User>>() {
                    @Override
                    protected List<User> doInBackground(Void... params) {
                        UserListResponse rsp = (UserListResponse) response;
                        UserListResponse.Body body = rsp.getBody();
                        if(body == null) return null;
                        ArrayList<User> userList = body.getResults();
                        if(userList == null) return null;
                        // Written before returning, so the callback sees users that are already
                        // stored.
                        saveOrUpdate(userList);
                        return userList;
                    }

                    @Override
                    protected void onPostExecute(List<User> userList) {
                        super.onPostExecute(userList);
                        if(callback != null) callback.onSuccess(logicId, userList);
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

    private void saveOrUpdate(List<User> userList) {
        ActiveAndroid.beginTransaction();
        try {
            for(User user : userList) {
                DBUtil.saveFriends(user);
                // Cleared once per user inside the loop, so no cached user stays behind the rows
                // just written; a null cache instance is skipped.
                MemeryCache<String, User> cache = MemeryCache.getUserIntence();
                if(cache != null) cache.clear();
                // The Contact is built from the username, and only when exists() is true are its
                // uid and state rewritten; no contact row is added otherwise.
                Contact contact = new Contact(user.getUsername());
                if(contact.exists()) {
                    contact.setUid(user.getUid());
                    contact.setState(6);
                    contact.update("uid=?,state=?", contact.getUid(), contact.getState());
                }
                FriendNotice notice = FriendNotice.getFriendNotice(user.getUsername());
                // A notice already in state 5 is left untouched; any other notice for this
                // username gets the uid, state 6 and the current server time.
                if(notice != null && notice.getState() != 5) {
                    notice.setUid(user.getUid());
                    notice.setCreatedAt(TimeUtil.getServerTime(mContext));
                    notice.setState(6);
                    notice.update("uid=?,state=?,createdAt=?", notice.getUid(), notice.getState(), notice.getCreatedAt());
                }
            }
            // All per-user writes share one transaction, so one failure rolls back the whole list,
            // though the cache clears done earlier are not undone.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
