/*
 * Creates a one-to-one chat session on the server and stores it locally only when the returned
 * session has exactly two members. post sends the request at once with no local write first.
 * onSuccess runs on a background task: it builds a selection string from the members, the caller's
 * userId and the session's statusId, derives the session's identity from that string, and updates
 * or inserts the row under it.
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
import me.obnolio.uuchat.util.StringUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class NewSessionProcessor extends AbstractResourceProcessor {

    private SessionsDao mSessionsDao;

    public NewSessionProcessor(Context ctx) {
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

        // userId fills the endpoint URL and is taken out of the body. params still keeps it,
        // because onSuccess needs it to build the selection string.
        String userId = (String) requestParams.get("userId");
        requestParams.remove("userId");
        GsonRequest<BaseResponse> request = new GsonRequest<BaseResponse>(1, 
                String.format(UUChatApi.NEW_SESSION.url(), userId), 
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
                Session session = ((Session.SessionResponse) response).body.result;
                if (session != null) {
                    ArrayList<User> members = session.members;
                    // Sessions with more than two members are left to NewGroupProcessor, which
                    // keys them by sessionId instead.
                    if (members.size() == 2) {
                        // insert new session
                        String userId = (String) params.get("userId");
                        // identity is computed from this string, so the row key and the identity
                        // both depend on the members, the caller's userId and statusId.
                        String selectionParams = StringUtil.toSelectionParams(members, 
                                StringUtil.toInt(userId), session.statusId);
                        session.identity = StringUtil.toIdentity(selectionParams);
                        mSessionsDao.updateOrInsert(session, selectionParams, 
                                me.obnolio.uuchat.dao.Status.IDLE.ordinal());
                    }
                }
                
                return null;
            }
        };
        TaskUtil.executeAsyncTask(task);
    }

}
