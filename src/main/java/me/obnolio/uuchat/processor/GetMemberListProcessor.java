/*
 * Fetches the member list of a chat session through MembersResource and stores it locally, tagging
 * each member with the sessionId taken from the request params. process returns a generated id at
 * once. The reply is parsed and written in an AsyncTask, and onPostExecute reports either the list
 * or a DATA_FORMAT_ERROR through the ProcessorCallback with that id. While saving, the entry for
 * the signed-in user also sets the session's isActive flag, so leaving a group is reflected on the
 * session.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;

import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.MembersResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.MemberListResponse;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class GetMemberListProcessor extends AbstractProcessor {

    /**
     * Read once at construction and compared with every member's uid when saving.
     */
    private String mUid;
    private MembersResource mMembersResource;

    public GetMemberListProcessor(Context context) {
        mUid = AccountUtil.getUid(context);
        mMembersResource = new MembersResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mMembersResource.getMemberList(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Member>>() {

                    @Override
                    protected List<Member> doInBackground(Void... p) {
                        List<Member> memberList = null;
                        MemberListResponse rsp = (MemberListResponse) response;
                        MemberListResponse.Body body = rsp.getBody();
                        if (body == null) {
                            memberList = null;
                        } else {
                            memberList = body.getResults();
                            if (memberList == null) {
                                memberList = null;
                            } else {
                                // The same params map that was sent to the server supplies
                                // sessionId. The cast assumes it holds a String, and a missing key
                                // yields null.
                                String sessionId = (String) params.get("sessionId");
                                GetMemberListProcessor.this.saveOrUpdate(sessionId, memberList);
                            }
                        }
                        return memberList;
                    }

                    @Override
                    protected void onPostExecute(List<Member> memberList) {
                        super.onPostExecute(memberList);

                        if (callback != null) {
                            if (memberList == null) {
                                callback.onFailure(logicId, me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.code(),
                                        me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.msg());
                            } else {
                                callback.onSuccess(logicId, memberList);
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
     * All member writes and the possible session update share one transaction, so they commit
     * together or not at all.
     */
    private void saveOrUpdate(String sessionId, List<Member> memberList) {
        ActiveAndroid.beginTransaction();
        try {
            for (Member member : memberList) {
                // 自己如果已退出群聊，将会话置为不活跃状态
                if (mUid.equals(member.getUid())) {
                    // Only the current user's own entry touches the session; if the session is not
                    // stored locally, the member is still saved.
                    Session session = Session.getSession(sessionId);
                    if (session != null) {
                        // isActive copies the user's own isAlive value: false marks the session
                        // inactive and true makes it active again.
                        session.update("isActive=?", member.isAlive());
                    }
                }
                // Assigned before the existence check and the save, so the member is handled as
                // part of the requested session in either branch.
                member.setSessionId(sessionId);
                if (member.exists()) {
                    // 只更新某些字段
                    member.update("createdAt=?,isAlive=?", member.getCreatedAt(), member.isAlive());
                } else {
                    // New members are inserted with every field, including the sessionId set
                    // above.
                    member.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
