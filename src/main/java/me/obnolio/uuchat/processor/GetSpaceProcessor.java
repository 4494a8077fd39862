/*
 * Fetches a single space from SpaceResource, stores it locally and returns it to the callback. The
 * response is parsed and saved in doInBackground and reported in onPostExecute. A null body or
 * result is turned into DATA_FORMAT_ERROR. Any space received is written, and no transaction wraps
 * the writes.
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

public class GetSpaceProcessor extends AbstractProcessor {

  private SpaceResource mSpaceResource;

  public GetSpaceProcessor(Context context) {
    mSpaceResource = new SpaceResource(context);
  }

  /**
   * Returns the generateRequestId value immediately. Callbacks report with it instead of the
   * resource's requestId.
   */
  @Override
  public long process(final Map<String, Object> params, final ProcessorCallback callback) {
    final long logicId = generateRequestId();
    mSpaceResource.getSpace(params, new ResourceCallback() {

      @Override
      public void onSuccess(long requestId, BaseResponse response) {
        TaskUtil.<Void, Void, Space>executeAsyncTask(new AsyncTask<Void, Void, Space>() {

          @Override
          protected Space doInBackground(Void... args) {
            SpaceResponse rsp = (SpaceResponse) response;
            SpaceResponse.Body body = rsp.getBody();
            if (body == null) {
              return null;
            }
            Space space = body.getResult();
            if (space == null) {
              return null;
            }
            // The save finishes before onPostExecute runs, so the callback receives a space whose
            // row already holds the server copy.
            saveOrUpdate(space);
            return space;
          }

          @Override
          protected void onPostExecute(Space space) {
            super.onPostExecute(space);
            if (callback == null) {
              return;
            }
            if (space == null) {
              callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(),
                  Error.DATA_FORMAT_ERROR.msg());
              return;
            }
            callback.onSuccess(logicId, space);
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
   * Clears the new-status flag, then updates the nineteen listed columns or inserts the whole
   * space. After that it marks the linked stored session as space-active. Without a transaction
   * the space write and the session update are separate, so a failure between them leaves the
   * space saved and the session unchanged.
   */
  private void saveOrUpdate(Space space) {
    space.setHasNewStatus(false);
    if (space.exists()) {
      space.update("uid=?,name=?,cover=?,createdAt=?,isActive=?,privacy=?,membersCount=?,"
              + "tag=?,joinedAt=?,isJoined=?,remark=?,updatedAt=?,identityState=?,inviterUid=?,"
              + "spaceStateMark=?,joinAuditNeeded=?,searchable=?,IMOpen=?,sessionId=?",
          space.getUid(), space.getName(), space.getCover(), space.getCreatedAt(), space.isActive(), space.getPrivacy(),
          space.getMembersCount(), space.getTag(), space.getJoinedAt(), space.isJoined(),
          space.getRemark(), space.getUpdatedAt(), space.getIdentityState(),
          space.getInviterUid(), space.getSpaceStateMark(), space.getJoinAuditNeeded(),
          space.getSearchable(), space.getIMOpen(), space.getSessionId());
    } else {
      space.save();
    }

    final Session session = space.getSession();
    if (session != null && session.exists()) {
      session.update("isSpaceActived=?", true);
    }
  }

}
