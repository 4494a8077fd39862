/*
 * Creates a space invitation through SpaceResource and stores the returned Space before handing it
 * to the caller. A background task reads the Space from the response body and passes it to
 * saveOrUpdate, which updates or inserts the row and flags the linked session as active. The main
 * thread then reports the Space, or DATA_FORMAT_ERROR when the body or result is missing. Server
 * failures are forwarded with the processor's id.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.SpaceResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.SpaceResponse;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.util.TaskUtil;

public class CreateInvitationProcessor extends AbstractProcessor {
    private SpaceResource mSpaceResource;

    public CreateInvitationProcessor(Context context) {
        mSpaceResource = new SpaceResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mSpaceResource.createInvitation(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Space>() {
                    @Override
                    protected Space doInBackground(Void... params) {
                        Space space = null;
                        // Expects a SpaceResponse from this call; another type throws
                        // ClassCastException on the background thread.
                        SpaceResponse rsp = (SpaceResponse) response;
                        SpaceResponse.Body body = rsp.getBody();
                        if (body != null) {
                            space = body.getResult();
                            if (space != null) {
                                saveOrUpdate(space);
                            }
                        }
                        return space;
                    }

                    @Override
                    protected void onPostExecute(Space space) {
                        super.onPostExecute(space);
                        if (callback != null) {
                            if (space != null) {
                                callback.onSuccess(logicId, space);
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

    private void saveOrUpdate(Space space) {
        // Cleared before the branch so a newly inserted row stores false.
        space.setHasNewStatus(false);
        if (space.exists()) {
            // Only these nineteen columns are rewritten. The values follow the placeholders by
            // position, so a column added to the string needs its getter at the same place in the
            // list.
            space.update("uid=?,name=?,cover=?,createdAt=?,isActive=?,privacy=?," +
                    "membersCount=?,tag=?,joinedAt=?,isJoined=?,remark=?,updatedAt=?," +
                    "identityState=?,inviterUid=?,spaceStateMark=?,joinAuditNeeded=?,searchable=?," +
                    "IMOpen=?,sessionId=?",
                    space.getUid(), space.getName(), space.getCover(), space.getCreatedAt(),
                    space.isActive(), space.getPrivacy(), space.getMembersCount(), space.getTag(),
                    space.getJoinedAt(), space.isJoined(), space.getRemark(), space.getUpdatedAt(),
                    space.getIdentityState(), space.getInviterUid(), space.getSpaceStateMark(),
                    space.getJoinAuditNeeded(), space.getSearchable(), space.getIMOpen(),
                    space.getSessionId());
        } else {
            // No stored row yet, so the full object is inserted.
            space.save();
        }
        Session session = space.getSession();
        // The session is only updated when it is already stored; no session row is created here,
        // and a null session is skipped.
        if (session != null && session.exists()) {
            // isSpaceActived is the only column written.
            session.update("isSpaceActived=?", true);
        }
    }
}
