/*
 * Fetches a page of spaces from SpaceResource, stores them when the request is for the user's own
 * list, and delivers the list to the callback. The response is parsed and saved in an AsyncTask's
 * doInBackground, then onPostExecute reports on the main thread. A null body or null results turn
 * into DATA_FORMAT_ERROR. saveOrUpdate writes all spaces in one ActiveAndroid transaction and
 * marks each space's linked local session as space-active.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;

import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.SpaceResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.SpaceListResponse;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.util.TaskUtil;

/**
 * 拉取空间列表
 */
public class GetSpaceListProcessor extends AbstractProcessor {

  private SpaceResource mSpaceResource;

  public GetSpaceListProcessor(Context context) {
    mSpaceResource = new SpaceResource(context);
  }

  /**
   * Returns the generateRequestId value at once. All callbacks report that id in place of the
   * resource's requestId.
   */
  @Override
  public long process(final Map<String, Object> params, final ProcessorCallback callback) {
    final long logicId = generateRequestId();
    mSpaceResource.getSpaceList(params, new ResourceCallback() {

      @Override
      public void onSuccess(long requestId, BaseResponse response) {
        TaskUtil.<Void, Void, List<Space>>executeAsyncTask(new AsyncTask<Void, Void, List<Space>>() {

          @Override
          protected List<Space> doInBackground(Void... args) {
            SpaceListResponse rsp = (SpaceListResponse) response;
            SpaceListResponse.Body body = rsp.getBody();
            if (body == null) {
              return null;
            }
            List<Space> spaceList = body.getResults();
            if (spaceList == null) {
              return null;
            }
            // params must hold an Integer under listType, or unboxing throws here. Lists of any
            // other type go to the caller without touching the database.
            final int listType = (Integer) params.get("listType");
            if (listType == Space.TEAM_LIST_TYPE_MY) {
              // 仅此列表类型写入数据库
              saveOrUpdate(spaceList);
            }
            return spaceList;
          }

          @Override
          protected void onPostExecute(List<Space> spaceList) {
            super.onPostExecute(spaceList);
            if (callback == null) {
              return;
            }
            if (spaceList == null) {
              callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(),
                  Error.DATA_FORMAT_ERROR.msg());
              return;
            }
            callback.onSuccess(logicId, spaceList);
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
   * Each space has its new-status flag cleared on the object, then is updated in place if its row
   * exists or inserted if not. An exception anywhere skips setTransactionSuccessful, so
   * endTransaction rolls back every write of the batch.
   */
  private void saveOrUpdate(List<Space> spaceList) {
    ActiveAndroid.beginTransaction();
    try {
      for (Space space : spaceList) {
        space.setHasNewStatus(false);
        if (space.exists()) {
          // Existing rows take these nineteen columns from the server copy. The placeholders
          // follow the argument order, so adding a column means changing both.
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

        // Only a session already stored locally is flagged. When a space has no stored session,
        // the session table is left untouched.
        final Session session = space.getSession();
        if (session != null && session.exists()) {
          session.update("isSpaceActived=?", true);
        }
      }
      ActiveAndroid.setTransactionSuccessful();
    } finally {
      ActiveAndroid.endTransaction();
    }
  }

}
