/*
 * Updates a space through SpaceResource and, in a background task, stores the Space from the
 * response and flags its linked session as space-active. The caller gets that Space on success, or
 * DATA_FORMAT_ERROR when the body or its result is null, so an update the server accepts with an
 * empty reply is still reported as a failure. Transport failures go straight to the callback with
 * their own code and message.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.SpaceResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.SpaceResponse;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.util.TaskUtil;

public class UpdateSpaceProcessor extends AbstractProcessor {

    private SpaceResource mSpaceResource;

    public UpdateSpaceProcessor(Context context) {
        mSpaceResource = new SpaceResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();

        mSpaceResource.updateSpace(params, new ResourceCallback() {
            @Override
            public void onSuccess(long httpId, final BaseResponse response) {
                // Parsing and the database writes happen in doInBackground, off the main thread;
                // the callback fires from onPostExecute on the main thread.
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Space>() {
                    @Override
                    protected Space doInBackground(Void... args) {
                        // The cast requires the response to be a SpaceResponse; any other
                        // BaseResponse subtype throws ClassCastException inside the background
                        // task.
                        SpaceResponse rsp = (SpaceResponse)response;
                        SpaceResponse.Body body = rsp.getBody();
                        if (body == null) return null;

                        Space space = body.getResult();
                        if (space == null) return null;

                        saveOrUpdate(space);

                        return space;
                    }

                    @Override
                    protected void onPostExecute(Space space) {
                        super.onPostExecute(space);
                        if (callback != null) {
                            if (space == null) {
                                callback.onFailure(logicId, me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.code(),
                                        me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.msg());
                            } else {
                                callback.onSuccess(logicId, space);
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

    /**
     * An existing row has every listed column overwritten with the response's values; a new space
     * is inserted whole. The space write and the session write are separate statements with no
     * shared transaction.
     */
    private void saveOrUpdate(Space space) {
        if (space.exists()) {
            space.update("uid=?,name=?,cover=?,createdAt=?,isActive=?,privacy=?,membersCount=?," +
                            "tag=?,joinedAt=?,isJoined=?,remark=?,updatedAt=?,identityState=?,inviterUid=?," +
                            "spaceStateMark=?,joinAuditNeeded=?,searchable=?,IMOpen=?,sessionId=?",
                    space.getUid(), space.getName(), space.getCover(), space.getCreatedAt(), space.isActive(), space.getPrivacy(),
                    space.getMembersCount(), space.getTag(), space.getJoinedAt(), space.isJoined(), space.getRemark(), space.getUpdatedAt(),
                    space.getIdentityState(), space.getInviterUid(), space.getSpaceStateMark(), space.getJoinAuditNeeded(),
                    space.getSearchable(), space.getIMOpen(), space.getSessionId());
        } else {
            space.save();
        }
        // The linked session is flagged only if it is already stored. A session missing locally is
        // not created here, and no other session column changes.
        Session session = space.getSession();
        if (session != null) {
            if (session.exists()) {
                session.update("isSpaceActived=?", true);
            }
        }
    }
}
