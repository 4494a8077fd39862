/*
 * Fetches one chat session from the server, stores it and its members in the local database, and
 * hands the session to a ProcessorCallback. process asks SessionsResource for the session. On
 * success, an AsyncTask parses the response and runs saveOrUpdate in doInBackground, then reports
 * on the main thread in onPostExecute. saveOrUpdate first works out the session key, which for
 * normal sessions goes through saveMemberList and toKey. Only then does it insert or update the
 * row, so the key is on the object before it is saved.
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
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.SessionUtils;
import me.obnolio.uuchat.util.TaskUtil;
import me.obnolio.uuchat.util.TimeUtil;

/**
 * 拉取会话详情
 */
public class GetSessionProcessor extends AbstractProcessor {

  /**
   * Used by toKey to read the account uid, and by TimeUtil.getServerTime when a new session has no
   * latest message.
   */
  private Context mContext;

  private SessionsResource mSessionsResource;

  public GetSessionProcessor(Context context) {
    mContext = context;
    mSessionsResource = new SessionsResource(context);
  }

  /**
   * Returns the generateRequestId value at once. Every callback reports that id instead of the
   * resource's requestId, so the caller matches results by the returned value. statusId from
   * params is only used in the key of a normal session.
   */
  @Override
  public long process(final Map<String, Object> params, final ProcessorCallback callback) {
    final long logicId = generateRequestId();
    mSessionsResource.getSession(params, new ResourceCallback() {

      @Override
      public void onSuccess(long requestId, BaseResponse response) {
        TaskUtil.<Void, Void, Session>executeAsyncTask(new AsyncTask<Void, Void, Session>() {

          @Override
          protected Session doInBackground(Void... args) {
            // A null body or a null result yields null, which onPostExecute turns into
            // DATA_FORMAT_ERROR. The database is only written when both are present.
            SessionResponse rsp = (SessionResponse) response;
            SessionResponse.Body body = rsp.getBody();
            if (body == null) {
              return null;
            }
            Session session = body.getResult();
            if (session == null) {
              return null;
            }
            String statusId = (String) params.get("statusId");
            saveOrUpdate(statusId, session);
            return session;
          }

          @Override
          protected void onPostExecute(Session session) {
            super.onPostExecute(session);
            // Runs on the main thread. With no callback the session has still been saved, but
            // nothing is reported.
            if (callback == null) {
              return;
            }
            if (session == null) {
              callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(),
                  Error.DATA_FORMAT_ERROR.msg());
              return;
            }
            callback.onSuccess(logicId, session);
          }

        });
      }

      @Override
      public void onFailure(long requestId, int errCode, String errMsg) {
        if (callback == null) {
          return;
        }
        callback.onFailure(logicId, errCode, errMsg);
      }
    });
    return logicId;
  }


  /**
   * A session whose type is neither normal nor group keeps whatever key it already had.
   */
  private void saveOrUpdate(String statusId, Session session) {
    // 1. 设置会话 key
    final int type = session.getType();
    if (type == Session.TYPE_NORMAL) {
      final String sessionId = session.getSessionId();
      final List<Member> memberList = session.getMembers();
      saveMemberList(sessionId, memberList);
      final String key = toKey(statusId, memberList);
      session.setKey(key);
    } else if (type == Session.TYPE_GROUP) {
      session.setKey(session.getSessionId());
    }

    // 2. 更新或者保存 session
    if (session.exists()) {
      // An existing row gets only these six columns, so its stored key and updatedAt stay as they
      // were. The object returned to the caller still carries the key set in step 1.
      session.update("uid=?,name=?,isActive=?,isSpaceActived=?,membersCount=?,isSilent=?",
          session.getLeaderUid(), session.getName(), session.isActive(),
          session.isSpaceActived(), session.getMembersCount(), session.isSilent());
    } else {
      // save
      final Message message = session.getLatestMessage();
      // A new session takes its updatedAt from its latest message, or from TimeUtil.getServerTime
      // when there is no message.
      if (message != null) {
        session.setUpdatedAt(message.getCreatedAt());
      } else {
        session.setUpdatedAt(TimeUtil.getServerTime(mContext));
      }
      session.save();
    }
  }


  /**
   * Position 0 of the array from SessionUtils.getApplyAndTarget is used as the applying member and
   * position 1 as the target. Their isReal flags, the target uid, the local uid and statusId
   * together form the key through Session.toKey.
   */
  private String toKey(String statusId, List<Member> memberList) {
    final String applyUid = AccountUtil.getUid(mContext);
    final Member[] members = SessionUtils.getApplyAndTarget(memberList, applyUid);
    final String targetUid = members[1].getUid();
    final boolean isApplyReal = members[0].isReal();
    final boolean isTargetReal = members[1].isReal();
    return Session.toKey(applyUid, targetUid, isApplyReal, isTargetReal, statusId);
  }

  /**
   * Tags every member with the session id and inserts those not yet stored, all in one
   * transaction. Members already stored are not updated. If anything throws before
   * setTransactionSuccessful, endTransaction rolls back every insert of this call.
   */
  private void saveMemberList(String sessionId, List<Member> memberList) {
    ActiveAndroid.beginTransaction();
    try {
      for (Member member : memberList) {
        member.setSessionId(sessionId);
        if (!member.exists()) {
          member.save();
        }
      }
      ActiveAndroid.setTransactionSuccessful();
    } finally {
      ActiveAndroid.endTransaction();
    }
  }

}
