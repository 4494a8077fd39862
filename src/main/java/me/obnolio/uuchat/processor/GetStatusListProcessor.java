/*
 * Fetches a list of statuses and stores each one with its comments, sticker comments, their labels
 * and likes, then hands the list to the callback. Parsing and saving run in an AsyncTask's
 * doInBackground, and the result is reported on the main thread in onPostExecute. saveOrUpdate
 * needs the local account uid to recognise the user's own likes. When there is no uid it skips all
 * writes, yet the list is still reported as a success.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;

import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.StatusesResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.StatusListResponse;
import me.obnolio.uuchat.model.Comment;
import me.obnolio.uuchat.model.Label;
import me.obnolio.uuchat.model.Like;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.StickerComment;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.DBUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class GetStatusListProcessor extends AbstractProcessor {

  /**
   * Used only to read the account uid in saveOrUpdate.
   */
  private Context mContext;

  private StatusesResource mStatusesResource;

  public GetStatusListProcessor(Context context) {
    mContext = context;
    mStatusesResource = new StatusesResource(context);
  }

  @Override
  public long process(final Map<String, Object> params, final ProcessorCallback callback) {
    final long logicId = generateRequestId();
    mStatusesResource.getStatusList(params, new ResourceCallback() {

      @Override
      public void onSuccess(long requestId, BaseResponse response) {
        TaskUtil.<Void, Void, List<Status>>executeAsyncTask(new AsyncTask<Void, Void, List<Status>>() {

          @Override
          protected List<me.obnolio.uuchat.model.Status> doInBackground(Void... args) {
            StatusListResponse rsp = (StatusListResponse) response;
            StatusListResponse.Body body = rsp.getBody();
            if (body == null) {
              // onPostExecute reports this as a data format failure.
              return null;
            }
            List<me.obnolio.uuchat.model.Status> statusList = body.getResults();
            if (statusList == null) {
              return null;
            }
            // params must carry an Integer under listType, or unboxing throws here.
            final int listType = (Integer) params.get("listType");
            saveOrUpdate(statusList, listType);
            return statusList;
          }

          @Override
          protected void onPostExecute(List<me.obnolio.uuchat.model.Status> statusList) {
            super.onPostExecute(statusList);
            if (callback == null) {
              return;
            }
            if (statusList == null) {
              callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(),
                  Error.DATA_FORMAT_ERROR.msg());
              return;
            }
            callback.onSuccess(logicId, statusList);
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
   * All statuses and their children go into one transaction, so an exception anywhere rolls back
   * the whole batch.
   */
  private void saveOrUpdate(List<Status> statusList, int listType) {
    final String uid = AccountUtil.getUid(mContext);
    if (uid == null) {
      return;
    }

    ActiveAndroid.beginTransaction();
    try {
      for (Status status : statusList) {
        // Every stored status is marked POST_SUCCESS. Statuses from the YOYO list are also set
        // isMyYoYo, while others keep the value they arrived with.
        status.setState(Status.POST_SUCCESS);
        if (listType == Status.LIST_TYPE_YOYO) {
          status.setIsMyYoYo(true);
        }

        DBUtil.saveStatus(status);
        // 更新数据库中的 isMyYoYo
        status.update("isMyYoYo=?", status.isMyYoYo());

        // 保存评论
        List<Comment> commentList = status.getCommentList();
        if (commentList != null && !commentList.isEmpty()) {
          for (Comment comment : commentList) {
            // Comments already stored are not updated; only new ones are inserted. Sticker
            // comments below follow the same rule.
            if (!comment.exists()) {
              comment.save();
            }
          }
        }

        // 保存贴纸评论
        List<StickerComment> stickerCommentList = status.getStickerCommentList();
        if (stickerCommentList != null && !stickerCommentList.isEmpty()) {
          // Labels are saved for every sticker comment, including ones already stored, so new
          // labels on an old sticker comment are still inserted.
          for (StickerComment stickerComment : stickerCommentList) {
            if (!stickerComment.exists()) {
              stickerComment.save();
            }
            // save labels
            saveLabels(stickerComment);
          }
        }

        // 保存点赞, 判断是否为自己点的赞
        List<Like> likeList = status.getLikeList();
        if (likeList != null && !likeList.isEmpty()) {
          for (Like like : likeList) {
            if (!like.exists()) {
              // A new like whose uid matches the local account gets createdAt 0 before saving.
              // Other new likes keep the server value.
              if (uid.equals(like.getUid())) {
                like.setCreatedAt(0L);
              }
              like.save();
            } else {
              // For a like already stored, only isLiked is refreshed.
              like.update("isLiked=?", like.getIsLiked());
            }
          }
        }
      }
      ActiveAndroid.setTransactionSuccessful();
    } finally {
      ActiveAndroid.endTransaction();
    }
  }

  /**
   * Links each label to its sticker comment through stickerCommentId before the existence check,
   * then inserts labels not yet stored. A null or empty list does nothing.
   */
  private void saveLabels(StickerComment stickerComment) {
    List<Label> labels = stickerComment.getLabels();
    if (labels != null && !labels.isEmpty()) {
      for (Label label : labels) {
        label.setStickerCommentId(stickerComment.getStickerCommentId());
        if (!label.exists()) {
          label.save();
        }
      }
    }
  }

}
