/*
 * Sends a chat message optimistically: post builds a Message from the caller's params, inserts it
 * as LOADING, updates the target session, and then sends the multipart request from the main
 * thread. The built Message is put back into params under "message", and the response and error
 * listeners receive that same map. This lets onSuccess overwrite the local row with the server's
 * message and onFailure mark it UNFINISHED. Both handlers find the local row through the randomly
 * generated messageId rather than a server id.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.api.UUChatApi;
import me.obnolio.uuchat.dao.MessagesDao;
import me.obnolio.uuchat.dao.SessionsDao;
import me.obnolio.uuchat.model.BaseResponse;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.rest.MultipartRequest;
import me.obnolio.uuchat.util.StringUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class NewMessageProcessor extends AbstractResourceProcessor {

    private MessagesDao mMessagesDao;
    private SessionsDao mSessionsDao;
    
    public NewMessageProcessor(Context ctx) {
        super(ctx);

        mMessagesDao = new MessagesDao(ctx);
        mSessionsDao = new SessionsDao(ctx);
    }

    @Override
    public void get(Map<String, Object> params, ResourceProcessorCallback callback) {
        // ignore
    }

    @Override
    public void post(final Map<String, Object> params, 
            final ResourceProcessorCallback callback) {
        // Copied before "message" is added, so the built Message is not sent; media and the other
        // request fields stay in the copy as given.
        final Map<String, Object> requestParams = new HashMap<String, Object>(params);
        
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                // add new message
                Message message = new Message();
                // The random id is the only key for the local row until onSuccess rewrites that
                // row.
                String messageId = StringUtil.generateRandomId();
                message.messageId = messageId;
                message.time = System.currentTimeMillis();
                String userId = (String) params.get("userId");
                message.createUserId = StringUtil.toInt(userId);
                String toSessionId = (String) params.get("toSessionId");
                message.toSessionId = toSessionId;
                String type = (String) params.get("type");
                message.type = StringUtil.toInt(type);
                // The type code decides which params fill the message: 1 and 4 take the words
                // text, and 2 and 3 take the media File as a file URI, with 2 adding a ratio and 3
                // a duration. Any other code leaves content unset.
                if (message.type == 1) {
                    message.content = (String) params.get("words");
                } else if (message.type == 2) {
                    File imageFile = (File) params.get("media");
                    message.content = Uri.fromFile(imageFile).toString();
                    String ratio = (String) params.get("ratio");
                    message.ratio = StringUtil.toFloat(ratio);
                } else if (message.type == 3) {
                    File voiceFile = (File) params.get("media");
                    message.content = Uri.fromFile(voiceFile).toString();
                    String duration = (String) params.get("duration");
                    message.duration = StringUtil.toInt(duration);
                } else if (message.type == 4) {
                    String words = (String) params.get("words");
                    message.content = words;
                }
                // The caller must pass time as a decimal string, which replaces the clock time set
                // above. A missing or non-numeric value makes parseLong throw before the insert,
                // so nothing is stored or sent.
                long time = Long.parseLong((String) params.get("time"));
                message.time = time;
                // Messages sent from this device are stored as already read.
                message.isRead = 1;
                params.put("message", message);
                // add new messages and refresh current session
                Session session = (Session) params.get("session");
                String selectionParams = (String) params.get("selectionParams");
                // Only the message is LOADING; the session row is written as IDLE, selected by the
                // caller's selectionParams string.
                mMessagesDao.insert(message, me.obnolio.uuchat.dao.Status.LOADING.ordinal());
                mSessionsDao.update(session, selectionParams, me.obnolio.uuchat.dao.Status.IDLE.ordinal());

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // Runs on the main thread once the local rows exist. userId fills the endpoint
                // URL; the session, selection string and time are only used locally, so they are
                // removed from the body along with userId.
                String userId = (String) requestParams.get("userId");
                requestParams.remove("userId");
                requestParams.remove("session");
                requestParams.remove("selectionParams");
                requestParams.remove("time");
                MultipartRequest<BaseResponse> request = new MultipartRequest<BaseResponse>(1,
                        String.format(UUChatApi.NEW_MESSAGE.url(), userId), 
                        requestParams, Message.MessageResponse.class, 
                        createResponseListener(params, callback), 
                        createErrorListener(params, callback));
                executeRequest(request);
            }
            
        };
        TaskUtil.executeAsyncTask(task);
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
                // The cast matches the MessageResponse class given to the request in post.
                Message message = ((Message.MessageResponse) response).body.result;
                if (message != null) {
                    // keep the local content and store the server's message
                    Message oldMessage = (Message) params.get("message");
                    if (oldMessage != null && !TextUtils.isEmpty(oldMessage.messageId)) {
                        // The server's message replaces the local row, but the local content is
                        // kept, so a type 2 or 3 message still points at its local file URI;
                        // isRead stays 1.
                        message.content = oldMessage.content;
                        message.isRead = 1;
                        mMessagesDao.update(oldMessage.messageId, message, me.obnolio.uuchat.dao.Status.IDLE.ordinal());
                    }
                }
                return null;
            }
        };
        TaskUtil.executeAsyncTask(task);
    }

    @Override
    protected void onFailure(final Map<String, Object> params) {
        super.onFailure(params);

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                // display the state as unfinished
                Message message = (Message) params.get("message");
                // Writes the locally built message unchanged, only switching its state to
                // UNFINISHED; if post stopped before putting the message into params, nothing
                // happens.
                if (message != null && !TextUtils.isEmpty(message.messageId)) {
                    mMessagesDao.update(message.messageId, message, me.obnolio.uuchat.dao.Status.UNFINISHED.ordinal());
                }
                return null;
            }
        };
        TaskUtil.executeAsyncTask(task);
    }

}
