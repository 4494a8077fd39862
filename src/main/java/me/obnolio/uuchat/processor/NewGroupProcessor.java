/*
 * Creates a group chat session on the server and stores the returned session locally, keyed by its
 * server sessionId, only when it has more than two members. post sends the request at once with no
 * local write first, and onSuccess does the storing on a background task.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.dao.SessionsDao;
import me.obnolio.uuchat.model.BaseResponse;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.rest.GsonRequest;
import me.obnolio.uuchat.util.TaskUtil;

public class NewGroupProcessor extends AbstractResourceProcessor {

    private SessionsDao mSessionsDao;

    public NewGroupProcessor(Context ctx) {
        super(ctx);
        mSessionsDao = new SessionsDao(ctx);
    }

    @Override
    public void get(Map<String, Object> params, ResourceProcessorCallback callback) {
        // ignore
    }

    @Override
    public void post(final Map<String, Object> params,
            final ResourceProcessorCallback callback) {
        final Map<String, Object> requestParams = new HashMap<String, Object>(params);

        // userId fills the endpoint URL and is removed from the body; every other caller param is
        // sent as given.
        String userId = (String) requestParams.get("userId");
        requestParams.remove("userId");
        GsonRequest<BaseResponse> request = new GsonRequest<BaseResponse>(1, 
                String.format(UUChatApi.NEW_GROUP.url(), userId), 
                requestParams, Session.SessionResponse.class, 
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
        
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                // The cast matches the SessionResponse class passed to the request in post.
                Session session = ((Session.SessionResponse) response).body.result;
                if (session != null) {
                    ArrayList<User> members = session.members;
                    // Sessions with two or fewer members are not stored here. A returned session
                    // with exactly two members is the case NewSessionProcessor stores, under a key
                    // derived from its members.
                    if (members.size() > 2) {
                        // insert new session
                        mSessionsDao.updateOrInsert(session, session.sessionId, 
                                me.obnolio.uuchat.dao.Status.IDLE.ordinal());
                    }
                }
                
                return null;
            }
        };
        TaskUtil.executeAsyncTask(task);
    }

}
