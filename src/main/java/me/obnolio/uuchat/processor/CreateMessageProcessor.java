/*
 * Sends a chat message optimistically. A background task builds a Message from params, stores it
 * with posting 1 and moves the session's updatedAt to its time. The caller then gets onSuccess
 * with that local message, and only after that is the request sent. The resource callback rewrites
 * the row with the server's message id, time and posting 2, or sets posting 3 on an empty response
 * or a failure, and calls the caller again. So one id can see onSuccess twice, or onSuccess
 * followed by onFailure.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.query.Update;

import java.io.File;
import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.MessagesResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.MessageResponse;
import me.obnolio.uuchat.model.AudioContent;
import me.obnolio.uuchat.model.ImageContent;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.SystemContent;
import me.obnolio.uuchat.model.VideoContent;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.IDGenerator;
import me.obnolio.uuchat.util.TaskUtil;
import me.obnolio.uuchat.util.TimeUtil;

public class CreateMessageProcessor extends AbstractProcessor {

    private MessagesResource mMessagesResource;
    /**
     * Used for the account uid and the server time when the message is built.
     */
    private Context mContext;

    public CreateMessageProcessor(Context context) {
        mContext = context;
        mMessagesResource = new MessagesResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Message>() {
            @Override
            protected Message doInBackground(Void... args) {
                // Build, store, then touch the session, all off the main thread; the session's
                // updatedAt becomes the message's local createdAt.
                Message msg = buildMessage(params);
                saveOrUpdateMessage(msg);
                updateSession(msg.getSessionId(), msg.getCreatedAt());
                return msg;
            }

            @Override
            protected void onPostExecute(Message message) {
                super.onPostExecute(message);
                if (callback != null) {
                    // This first report hands over the pending local message, so the caller can
                    // show it before the server answers.
                    callback.onSuccess(logicId, message);
                }
                // Sent from onPostExecute so the request always starts after the local row exists,
                // which the later updates rely on.
                mMessagesResource.createMessage(params,
                        createResourceCallback(params, logicId, message, callback));
            }
        });
        return logicId;
    }

    private Message buildMessage(Map<String, Object> params) {
        String sessionId = (String) params.get("sessionId");
        String messageId = (String) params.get("messageId");
        // A caller may pass its own messageId; otherwise IDGenerator supplies one.
        if (messageId == null) {
            messageId = IDGenerator.getId();
        }
        String uid = AccountUtil.getUid(mContext);
        // These are unboxing casts, so "type" and "isReal" must be present or a
        // NullPointerException is thrown.
        int type = (int) params.get("type");
        String content = buildContent(type, params);
        // This time is provisional; a successful response replaces it with the server's createdAt.
        long createdAt = TimeUtil.getServerTime(mContext);
        boolean isReal = (boolean) params.get("isReal");
        Message message = new Message();
        message.setSessionId(sessionId);
        message.setMessageId(messageId);
        message.setUid(uid);
        message.setType(type);
        message.setContent(content);
        message.setCreatedAt(createdAt);
        message.setReal(isReal);
        // An outgoing message is marked read and watched from the start.
        message.setRead(true);
        message.setWatched(true);
        // posting: 1 = sending, 2 = sent, 3 = failed
        message.setPosting(1);
        return message;
    }

    private String buildContent(int type, Map<String, Object> params) {
        String content = null;
        // Types map as 1 system, 2 text, 3 image, 4 audio, 5 emoji, 6 party and 8 video; any other
        // type, such as 7, leaves content null.
        switch (type) {
            case 2:
                content = buildTextContent(params);
                break;
            case 3:
                content = buildImageContent(params);
                break;
            case 4:
                content = buildAudioContent(params);
                break;
            case 1:
                content = buildSystemContent(params);
                break;
            case 5:
                content = buildEmojiContent(params);
                break;
            case 6:
                content = buildPartyContent(params);
                break;
            case 8:
                content = buildVideoContent(params);
                break;
            default:
                break;
        }
        return content;
    }

    private String buildPartyContent(Map<String, Object> params) {
        return (String) params.get("content");
    }

    private String buildTextContent(Map<String, Object> params) {
        return (String) params.get("content");
    }

    private String buildImageContent(Map<String, Object> params) {
        // media must be a non-null File. When the file no longer exists, an ImageContent with
        // empty paths and ratio 0 is stored so the message can still be sent.
        File file = (File) params.get("media");
        String content = null;
        if (file.exists()) {
            String path = file.getAbsolutePath();
            // The value must be a Float; a Double, for example, throws ClassCastException on this
            // cast.
            float ratio = (float) params.get("ratio");
            content = new ImageContent(path, path, ratio).toJson();
        } else {
            content = new ImageContent("", "", 0).toJson();
        }
        return content;
    }

    private String buildAudioContent(Map<String, Object> params) {
        // Same missing-file handling as images: empty path and duration 0.
        File file = (File) params.get("media");
        String content = null;
        if (file.exists()) {
            String path = file.getAbsolutePath();
            int duration = (int) params.get("duration");
            content = new AudioContent(path, duration).toJson();
        } else {
            content = new AudioContent("", 0).toJson();
        }
        return content;
    }

    private String buildEmojiContent(Map<String, Object> params) {
        return (String) params.get("content");
    }

    private String buildSystemContent(Map<String, Object> params) {
        // code must be present as an Integer for the unboxing cast.
        int code = (int) params.get("code");
        String desc = (String) params.get("desc");
        return new SystemContent(code, desc).toJson();
    }

    private String buildVideoContent(Map<String, Object> params) {
        File file = (File) params.get("media");
        String content = null;
        if (file.exists()) {
            String path = file.getAbsolutePath();
            content = new VideoContent(path).toJson();
        } else {
            content = new VideoContent("").toJson();
        }
        return content;
    }

    private ResourceCallback createResourceCallback(final Map<String, Object> params,
                                                    final long logicId, final Message message,
                                                    final ProcessorCallback callback) {
        // Turns the server's answer into the message's final posting state and a second report to
        // the caller.
        return new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Message>() {
                    @Override
                    protected Message doInBackground(Void... args) {
                        Message msg = null;
                        MessageResponse rsp = (MessageResponse) response;
                        MessageResponse.Body body = rsp.getBody();
                        if (body != null) {
                            msg = body.getResult();
                            if (msg != null) {
                                // The row is still keyed by the client id, so that id is kept to
                                // find the row while it is replaced. For example, a row stored
                                // under a generated id is rewritten to the server's id with
                                // posting 2.
                                String oldMsgId = message.getMessageId();
                                message.setMessageId(msg.getMessageId());
                                message.setCreatedAt(msg.getCreatedAt());
                                message.setPosting(2);
                                updateMessage(message, oldMsgId);
                                // The session's updatedAt moves to the server time of the message.
                                updateSession(msg.getSessionId(), msg.getCreatedAt());
                            } else {
                                // An empty result marks the message failed without changing its
                                // id.
                                message.setPosting(3);
                                updateMessage(message);
                            }
                        } else {
                            message.setPosting(3);
                            updateMessage(message);
                        }
                        return msg;
                    }

                    @Override
                    protected void onPostExecute(Message msg) {
                        super.onPostExecute(msg);
                        if (callback != null) {
                            if (msg != null) {
                                // The local message, now carrying the server id and time, is
                                // reported rather than the response object.
                                callback.onSuccess(logicId, message);
                            } else {
                                callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(),
                                        Error.DATA_FORMAT_ERROR.msg());
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(long requestId, int errCode, String errMsg) {
                // Runs on whatever thread the resource calls back on; the posting change is
                // written here without a background task.
                message.setPosting(3);
                updateMessage(message);
                if (callback != null) {
                    callback.onFailure(logicId, errCode, errMsg);
                }
            }
        };
    }

    private void saveOrUpdateMessage(Message msg) {
        // A message already stored is not inserted again; only its id, time and posting are
        // rewritten.
        if (!msg.exists()) {
            msg.save();
        } else {
            updateMessage(msg);
        }
    }

    private void updateMessage(Message msg) {
        // Writes only these three columns of this message's row.
        msg.update("messageId=?,createdAt=?,posting=?",
                msg.getMessageId(), msg.getCreatedAt(), msg.getPosting());
    }

    private void updateMessage(Message msg, String oldMsgId) {
        // A bulk update keyed by the old messageId, since the id column itself is changing.
        new Update(Message.class).set("messageId=?,createdAt=?,posting=?",
                msg.getMessageId(), msg.getCreatedAt(), msg.getPosting())
                .where("messageId=?", oldMsgId).execute();
    }

    private void updateSession(String sessionId, long updatedAt) {
        // Session.getSession must find a session for this id, since its result is used without a
        // null check.
        Session session = Session.getSession(sessionId);
        session.update("updatedAt=?", updatedAt);
    }
}
