/*
 * Creates a chat session through SessionsResource and stores it locally before reporting it. On
 * success a background task takes the Session from the response body, sets its updatedAt to its
 * createdAt, gives it a key, inserts it if not yet stored and saves its members in one
 * transaction. The main thread then hands it to the caller, or reports DATA_FORMAT_ERROR when the
 * body or result is missing. Server failures are forwarded with the processor's id.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;

import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.SessionsResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.SessionResponse;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.SessionUtils;
import me.obnolio.uuchat.util.TaskUtil;

public class CreateSessionProcessor extends AbstractProcessor {

    private SessionsResource mSessionsResource;
    private Context mContext;

    public CreateSessionProcessor(Context context) {
        mContext = context;
        mSessionsResource = new SessionsResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mSessionsResource.createSession(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Session>() {
                    @Override
                    protected Session doInBackground(Void... args) {
                        Session session = null;
                        SessionResponse rsp = (SessionResponse) response;
                        SessionResponse.Body body = rsp.getBody();
                        if (body != null) {
                            session = body.getResult();
                            if (session != null) {
                                // statusId comes from the request params and may be absent; it
                                // only feeds the key of a normal session.
                                String statusId = (String) params.get("statusId");
                                session.setUpdatedAt(session.getCreatedAt());
                                save(statusId, session);
                            }
                        }
                        return session;
                    }

                    @Override
                    protected void onPostExecute(Session session) {
                        super.onPostExecute(session);
                        if (callback != null) {
                            if (session != null) {
                                callback.onSuccess(logicId, session);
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
                if (callback != null) {
                    callback.onFailure(logicId, errCode, errMsg);
                }
            }
        });
        return logicId;
    }

    private void save(String statusId, Session session) {
        List<Member> memberList = session.getMembers();
        int type = session.getType();
        // Normal sessions are keyed from both members, their real flags and the statusId; group
        // sessions reuse their sessionId; any other type keeps the key the response carried.
        if (type == Session.TYPE_NORMAL) {
            String key = toKey(statusId, memberList);
            session.setKey(key);
        } else if (type == Session.TYPE_GROUP) {
            session.setKey(session.getSessionId());
        }
        // An already stored session is not rewritten, so the key set above only reaches the
        // database for a new row.
        if (!session.exists()) {
            session.save();
        }
        // Members are saved even when the session itself already existed; a null or empty list is
        // skipped.
        if (memberList != null && !memberList.isEmpty()) {
            String sessionId = session.getSessionId();
            saveMemberList(sessionId, memberList);
        }
    }

    private String toKey(String statusId, List<Member> memberList) {
        String applyUid = AccountUtil.getUid(mContext);
        // Index 0 is read as the current user's side and index 1 as the other member, so the array
        // needs both entries.
        Member[] target = SessionUtils.getApplyAndTarget(memberList, applyUid);
        String targetUid = target[1].getUid();
        boolean isApplyReal = target[0].isReal();
        boolean isTargetReal = target[1].isReal();

        return Session.toKey(applyUid, targetUid, isApplyReal, isTargetReal, statusId);
    }

    private void saveMemberList(String sessionId, List<Member> memberList) {
        // All members commit together: if any write throws, endTransaction runs without
        // setTransactionSuccessful and the batch is rolled back.
        ActiveAndroid.beginTransaction();
        try {
            for (Member member : memberList) {
                // Every member is tagged with this session and marked alive before it is written.
                member.setSessionId(sessionId);
                member.setAlive(true);
                if (!member.exists()) {
                    member.save();
                } else {
                    // An existing member only gets createdAt and isAlive rewritten.
                    member.update("createdAt=?,isAlive=?", member.getCreatedAt(), member.isAlive());
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
