/*
 * Posts a friend request and, when the server returns a user, stores that user in two tables: the
 * new-friend table with type ACCEPTED and the users table with type FRIEND, both as IDLE. Nothing
 * is written locally before the request, so all local state here comes from the server's reply.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.dao.NewFriendDao;
import me.obnolio.uuchat.dao.UsersDao;
import me.obnolio.uuchat.model.BaseResponse;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.rest.GsonRequest;
import me.obnolio.uuchat.util.TaskUtil;

public class NewFriendProcessor extends AbstractResourceProcessor {

    private NewFriendDao mNewFriendDao;
    private UsersDao mUsersDao;

    public NewFriendProcessor(Context ctx) {
        super(ctx);
        mNewFriendDao = new NewFriendDao(ctx);
        mUsersDao = new UsersDao(ctx);
    }

    @Override
    public void get(Map<String, Object> params, ResourceProcessorCallback callback) {
        // ignore
    }

    @Override
    public void post(final Map<String, Object> params,
            final ResourceProcessorCallback callback) {
        final Map<String, Object> requestParams = new HashMap<String, Object>(params);

        // userId fills the endpoint URL and the friend object is for local use, so both are
        // removed from the copied body; the listeners still receive the untouched params.
        String userId = (String) requestParams.get("userId");
        requestParams.remove("userId");
        requestParams.remove("friend");
        GsonRequest<BaseResponse> request = new GsonRequest<BaseResponse>(1, 
                String.format(UUChatApi.NEW_FRIEND.url(), userId), 
                requestParams, User.UserResponse.class, 
                createResponseListener(params, callback), 
                createErrorListener(params, callback));
        executeRequest(request);
    }

    @Override
    public void put(Map<String, Object> params,
            ResourceProcessorCallback callback) {
        // ignore
    }

    @Override
    public void delete(Map<String, Object> params,
            ResourceProcessorCallback callback) {
        // ignore
    }

    @Override
    protected void onSuccess(final Map<String, Object> params, final BaseResponse response) {
        super.onSuccess(params, response);

        // Both writes run off the main thread in the background step; a null result writes
        // nothing.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                User user = ((User.UserResponse) response).body.result;
                if (user != null) {
                    // update the state to accepted
                    mNewFriendDao.updateOrInsert(user, NewFriendDao.Type.ACCEPTED.mValue, 
                            me.obnolio.uuchat.dao.Status.IDLE.ordinal());
                    
                    // insert into friends table
                    mUsersDao.updateOrInsert(user, UsersDao.Type.FRIEND.mValue, 
                            me.obnolio.uuchat.dao.Status.IDLE.ordinal());
                }
                
                return null;
            }
        };
        TaskUtil.executeAsyncTask(task);
    }

}
