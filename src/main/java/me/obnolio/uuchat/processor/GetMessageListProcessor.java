/*
 * Fetches the messages of a chat session through MessagesResource, inserts those not yet stored,
 * and reports back only the new ones. process returns a generated id immediately. An AsyncTask
 * saves in doInBackground, and onPostExecute calls the ProcessorCallback with that id, or reports
 * DATA_FORMAT_ERROR when the body or results are missing. Saving also passes the CODE_GUESS_RIGHT
 * system message to GuessUtil and moves the session's updatedAt to the newest non-system message.
 * The field mLatestMessage carries that newest message between steps and is shared by every call
 * on the same instance.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.MessagesResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.MessageListResponse;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.SystemContent;
import me.obnolio.uuchat.util.GuessUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class GetMessageListProcessor extends AbstractProcessor {

    private Context mContext;

    private MessagesResource mMessagesResource;

    // 最新消息
    private Message mLatestMessage;

    public GetMessageListProcessor(Context context) {
        mContext = context;
        mMessagesResource = new MessagesResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mMessagesResource.getMessageList(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Message>>() {

                    @Override
                    protected List<Message> doInBackground(Void... p) {
                        List<Message> messageList = null;
                        MessageListResponse rsp = (MessageListResponse) response;
                        MessageListResponse.Body body = rsp.getBody();
                        if (body == null) {
                            messageList = null;
                        } else {
                            messageList = body.getResults();
                            if (messageList == null) {
                                messageList = null;
                            } else {
                                // sessionId comes from the request params, so the session that
                                // gets updated is the one the caller asked about.
                                String sessionId = (String) params.get("sessionId");
                                GetMessageListProcessor.this.save(sessionId, messageList);
                            }
                        }
                        return messageList;
                    }

                    @Override
                    protected void onPostExecute(List<Message> messageList) {
                        super.onPostExecute(messageList);

                        if (callback != null) {
                            if (messageList == null) {
                                callback.onFailure(logicId, me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.code(),
                                        me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.msg());
                            } else {
                                // save has trimmed messageList to the newly inserted messages, so
                                // a page of only known messages yields an empty list that is still
                                // reported as success.
                                callback.onSuccess(logicId, messageList);
                            }
                        }
                    }
                }, new Void[0]);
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
     * Runs in one transaction. It reads the session's latest message, inserts unseen messages with
     * their local flags reset, moves updatedAt forward, and trims the list to the new messages.
     */
    private void save(String sessionId, List<Message> messageList) {
        ActiveAndroid.beginTransaction();
        try {
            // 记录下原有消息
            Session session = Session.getSession(sessionId);
            if (session != null) {
                mLatestMessage = session.getLatestMessage();
            }

            // 已保存过的消息
            List<Message> messages = new ArrayList<Message>();

            // Example: with a stored latest message at createdAt 100 and new text messages at 90
            // and 120, both are inserted and mLatestMessage becomes the one at 120. A message that
            // is already stored is only collected for removal.
            for (Message message : messageList) {
                if (message.exists()) {
                    messages.add(message);
                } else {
                    // Fresh messages get posting state 2 and are marked unread and unwatched
                    // before the insert, whatever the server sent for those fields.
                    message.setPosting(2);
                    message.setRead(false);
                    message.setWatched(false);
                    message.save();
                    // System messages never become mLatestMessage, so they do not move the
                    // session's updatedAt.
                    if (message.getType() == Message.TYPE_SYSTEM) {
                        // 这里做一些系统消息的特殊处理，比如猜拳
                        SystemContent content = message.getSystemContent();
                        // Only the CODE_GUESS_RIGHT code triggers GuessUtil.setRight for this
                        // session; system messages with other codes are saved with no further
                        // step.
                        if (content.getCode() == SystemContent.CODE_GUESS_RIGHT) {
                            // 某轮游戏结果已出，设置猜中
                            GuessUtil.setRight(mContext, sessionId, true);
                        }
                    } else {
                        // A message must be strictly newer to win, so one with the same createdAt
                        // as the current latest does not replace it.
                        if (mLatestMessage == null || mLatestMessage.getCreatedAt() < message.getCreatedAt()) {
                            // 保存的最新消息
                            mLatestMessage = message;
                        }
                    }
                }
            }

            // 将已保存的消息从从新列移除
            messageList.removeAll(messages);

            // 刷新更新时间
            if (mLatestMessage != null && session != null) {
                // updatedAt is written only when the session exists locally and a latest message
                // is known. It is set to that message's createdAt even when nothing new was saved.
                session.update("updatedAt = ?", mLatestMessage.getCreatedAt());
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            // Rolls back every insert and the session update if setTransactionSuccessful was not
            // reached.
            ActiveAndroid.endTransaction();
        }
    }
}
