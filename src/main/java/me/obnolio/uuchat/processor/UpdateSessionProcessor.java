/*
 * Updates a chat session through SessionsResource and, in a background task, stores the Session
 * returned by the server together with its members. save decides what is written. A reply with no
 * members only refreshes an existing row, while a reply with members may get a computed key, is
 * inserted or updated, and then has its new members stored. The caller gets the Session from the
 * response, or DATA_FORMAT_ERROR when the body or its result is null.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;

import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.SessionsResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.SessionResponse;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.SessionUtils;
import me.obnolio.uuchat.util.TaskUtil;

public class UpdateSessionProcessor extends AbstractProcessor {

    /**
     * Used by toKey to read the current account's uid.
     */
    private Context mContext;

    private SessionsResource mSessionsResource;

    public UpdateSessionProcessor(Context context) {
        mContext = context;
        mSessionsResource = new SessionsResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();

        mSessionsResource.updateSession(params, new ResourceCallback() {
            @Override
            public void onSuccess(long httpId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Session>() {
                    @Override
                    protected Session doInBackground(Void... aVoid) {
                        Session session;

                        SessionResponse rsp = (SessionResponse)response;
                        SessionResponse.Body body = rsp.getBody();
                        if (body == null) return null;

                        session = body.getResult();
                        if (session == null) return null;

                        // statusId comes from the request params, not the response, and only
                        // matters for normal sessions, where it becomes part of the key.
                        String statusId = (String)params.get("statusId");
                        save(statusId, session);

                        return session;
                    }

                    @Override
                    protected void onPostExecute(Session session) {
                        super.onPostExecute(session);
                        if (callback != null) {
                            if (session == null) {
                                callback.onFailure(logicId, me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.code(),
                                        me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.msg());
                            } else {
                                callback.onSuccess(logicId, session);
                            }
                        }
                    }
                }, new Void[0]);
            }

            @Override
            public void onFailure(long httpId, int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(logicId, errCode, errMsg);
                }
            }
        });

        return logicId;
    }

    private void save(String statusId, Session session) {
        List<Member> memberList = session.getMembers();
        // 返回的memberList为空，不再保存会话
        if (memberList == null || memberList.isEmpty()) {
            // Only name, isActive and isSilent are written here; a session not already stored is
            // neither inserted nor given members.
            if (session.exists()) {
                session.update("name=?,isActive=?,isSilent=?", session.getName(),
                        session.isActive(), session.isSilent());
            }
            return;
        }

        int type = session.getType();
        // A key is computed only for TYPE_NORMAL sessions; other types keep their current key
        // value.
        if (type == Session.TYPE_NORMAL) {
            String key = toKey(statusId, memberList);
            session.setKey(key);
        }
        // The update branch writes only name, isActive and isSilent, so a key set just above
        // reaches the database only when the session is inserted.
        if (session.exists()) {
            session.update("name=?,isActive=?,isSilent=?", session.getName(), session.isActive(),
                    session.isSilent());
        } else {
            session.save();
        }
        String sessionId = session.getSessionId();
        saveMemberList(sessionId, memberList);
    }

    /**
     * Element 0 of getApplyAndTarget is read as the current user's member and element 1 as the
     * other party. The key combines both uids, each side's isReal flag and statusId.
     */
    private String toKey(String statusId, List<Member> memberList) {
        String applyUid = AccountUtil.getUid(mContext);
        Member[] members = SessionUtils.getApplyAndTarget(memberList, applyUid);
        String targetUid = members[1].getUid();
        boolean isApplyReal = members[0].isReal();
        boolean isTargetReal = members[1].isReal();
        return Session.toKey(applyUid, targetUid, isApplyReal, isTargetReal, statusId);
    }

    /**
     * Members already stored are skipped and keep their sessionId. New ones get this sessionId and
     * are saved in one transaction that is rolled back as a whole if any save throws.
     */
    private void saveMemberList(String sessionId, List<Member> memberList) {
        ActiveAndroid.beginTransaction();
        try {
            for (Member member : memberList) {
                if (!member.exists()) {
                    member.setSessionId(sessionId);
                    member.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

}
