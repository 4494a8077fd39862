/*
 * Accepts an invitation to join a space and stores the space record returned by the server.
 * process returns its own id at once. On success, a background task clears the space's new-status
 * flag and then inserts the space or fully updates it, and onPostExecute passes the space,
 * possibly null, to the caller's callback. Resource failures are forwarded unchanged under the
 * same id.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.SpaceResource;
import me.obnolio.uuchat.api.response.AgreeSpaceResponse;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.util.TaskUtil;

/**
 * 同意加入空间，并保存服务器返回的空间信息
 *
 */
public class AgreeJoinSpaceProcessor extends AbstractProcessor{

    private Context mContext;
    private SpaceResource mMembersResource;

    public AgreeJoinSpaceProcessor(Context context) {
        mContext = context;
        mMembersResource = new SpaceResource(context);
    }
    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        // Callers match callbacks to this id rather than to the resource's requestId.
        final long logicId = generateRequestId();
        mMembersResource.agreeJoinSpace(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, final BaseResponse response) {
                TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Space>() {
                    @Override
                    protected Space doInBackground(Void... params) {
                        Space space;
                        // The cast expects agreeJoinSpace to answer with an AgreeSpaceResponse.
                        // Any other type throws in the background task.
                        AgreeSpaceResponse rsp = (AgreeSpaceResponse) response;
                        AgreeSpaceResponse.Body body = rsp.getBody();
                        // A missing body is treated like a missing space.
                        space = body == null ? null : body.getResult();
                        // A missing space is not turned into an error here, unlike in the
                        // member-list flow: onSuccess still fires, with null.
                        if (space == null) {
                            space = null;
                        } else {
                            // The flag is cleared before saving, so the joined space is stored
                            // with its new-status flag off.
                            space.setHasNewStatus(false);
                            saveSpace(space);
                        }
                        return space;
                    }

                    // For a row that already exists, every listed column is overwritten from the
                    // server copy, including sessionId. A space not yet stored is inserted with
                    // all its fields. A new Space column must be added to this list, or updates
                    // will keep its old stored value.
                    private void saveSpace(Space space) {
                        if (space.exists()) {
                            space.update("uid=?,name=?,cover=?,createdAt=?," +
                                            "isActive=?,privacy=?,membersCount=?,tag=?," +
                                            "joinedAt=?,isJoined=?,remark=?,updatedAt=?," +
                                            "identityState=?,inviterUid=?,spaceStateMark=?," +
                                            "joinAuditNeeded=?,searchable=?,IMOpen=?," +
                                            "sessionId=?",
                                    space.getUid(), space.getName(), space.getCover(), space.getCreatedAt(),
                                    space.isActive(), space.getPrivacy(), space.getMembersCount(), space.getTag(),
                                    space.getJoinedAt(), space.isJoined(), space.getRemark(), space.getUpdatedAt(),
                                    space.getIdentityState(), space.getInviterUid(), space.getSpaceStateMark(),
                                    space.getJoinAuditNeeded(), space.getSearchable(), space.getIMOpen(),
                                    space.getSessionId());
                        } else {
                            space.save();
                        }
                    }

                    @Override
                    protected void onPostExecute(Space space) {
                        super.onPostExecute(space);
                        if (callback != null) {
                            // This runs even when space is null, so listeners must handle a null
                            // result.
                            callback.onSuccess(logicId, space);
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
}
