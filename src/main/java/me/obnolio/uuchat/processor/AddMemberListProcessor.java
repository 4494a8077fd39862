/*
 * Sends an add-members request and, on success, stores the returned members locally and refreshes
 * the owning space's member count before reporting back. process returns its own id at once. The
 * resource callback then starts a background task that reads the response, writes the members in
 * one database transaction, and hands the list to the caller's callback in onPostExecute. Failures
 * from the resource are passed through under the same id. A response without a body or without a
 * result list is reported as a data format error.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;

import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.MembersResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.MemberListResponse;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.util.TaskUtil;

/**
 * 添加空间成员列表
 *
 */
public class AddMemberListProcessor extends AbstractProcessor {
    /**
     * Created once per processor from the given Context and reused for every call.
     */
    private MembersResource mMembersResource;

    public AddMemberListProcessor(Context context) {
        mMembersResource = new MembersResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        // The caller gets this id, not the resource's requestId, and sees it in every callback, so
        // results on both paths can be matched to the returned value.
        final long logicId = generateRequestId();
        mMembersResource.addMemberList(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                // Parsing and database writes run in the background task, and onPostExecute
                // delivers the result on the main thread.
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Member>>() {
                    @Override
                    protected List<Member> doInBackground(Void... ignored) {
                        List<Member> memberList;
                        // The cast expects addMemberList to answer with a MemberListResponse. Any
                        // other response type throws ClassCastException in the background task.
                        MemberListResponse rsp = (MemberListResponse) response;
                        MemberListResponse.Body body = rsp.getBody();
                        if (body == null) {
                            memberList = null;
                        } else {
                            memberList = body.getResults();
                            if (memberList == null) {
                                memberList = null;
                            } else {
                                // The space key is read from the same params map that was sent
                                // with the request, so callers must include "sessionId".
                                String sessionId = (String) params.get("sessionId");
                                saveOrUpdate(sessionId, memberList);

                                // 更新空间的成员数量
                                Space space = Space.getSpace(sessionId);
                                if (space != null) {
                                    // The count is taken after saveOrUpdate has committed, so it
                                    // includes the members just written.
                                    space.update("membersCount=?", Member.getMemberCount(sessionId));
                                }
                            }
                        }
                        return memberList;
                    }

                    @Override
                    protected void onPostExecute(List<Member> memberList) {
                        super.onPostExecute(memberList);
                        if (callback != null) {
                            // A null list here means the body or its results were missing. An
                            // empty list still counts as success.
                            if (memberList == null) {
                                callback.onFailure(logicId,
                                        Error.DATA_FORMAT_ERROR.code(),
                                        Error.DATA_FORMAT_ERROR.msg());
                            } else {
                                callback.onSuccess(logicId, memberList);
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

    /**
     * All members are written inside one transaction, so either every insert and update is
     * committed or, if one throws, none are. Rows that already exist get only createdAt and
     * isAlive refreshed and keep their stored sessionId. New rows are stamped with the given
     * sessionId before they are saved.
     */
    private void saveOrUpdate(String sessionId, List<Member> memberList) {
        ActiveAndroid.beginTransaction();
        try {
            for (Member member : memberList) {
                if (member.exists()) {
                    member.update("createdAt=?,isAlive=?", member.getCreatedAt(), member.isAlive());
                } else {
                    member.setSessionId(sessionId);
                    member.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            // endTransaction runs in the finally block, so the transaction is closed even when a
            // save throws. If setTransactionSuccessful was not reached, the writes are rolled
            // back.
            ActiveAndroid.endTransaction();
        }
    }
}
