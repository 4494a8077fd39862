/*
 * Fetches the status notification list from the server, stores new notifications and their
 * statuses locally, tells the server which notifications arrived, and reports the list to the
 * caller. The network reply arrives in a ResourceCallback. On success, an AsyncTask saves the list
 * on a background thread. Its onPostExecute then runs on the UI thread: it builds a
 * comma-separated ID string, sends it through receive with the token taken from the original
 * params, and calls the ProcessorCallback. Every outcome, including a transport failure, reaches
 * the caller tagged with the logicId that process returns, not the resource's own requestId.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.StatusNotificationsResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.StatusNotificationListResponse;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.StatusNotification;
import me.obnolio.uuchat.util.TaskUtil;

/**
 * The only state is one resource, and the same instance is used both to fetch notifications and to
 * acknowledge them.
 */
public class GetStatusNotificationListProcessor extends AbstractProcessor {

    private StatusNotificationsResource mStatusNotificationsResource;

    public GetStatusNotificationListProcessor(Context context) {
        mStatusNotificationsResource = new StatusNotificationsResource(context);
    }

    @Override
    public long process(final Map<String, Object> params, final ProcessorCallback callback) {
        // The ID is created before the request starts and is returned at once. The caller uses it
        // to match the later callback, which may arrive after process has returned, to this call.
        final long logicId = generateRequestId();
        mStatusNotificationsResource.getStatusNotificationList(params,
                                                               new ResourceCallback() {
                                                                   @Override
                                                                   public void onSuccess(
                                                                           final long requestId,
                                                                           final BaseResponse response) {
                                                                       // Database writes happen in doInBackground, so the
                                                                       // save loop and its transaction stay off the UI
                                                                       // thread. The callback then runs in onPostExecute,
                                                                       // which Android runs on the UI thread.
                                                                       AsyncTask<Void, Void, List<StatusNotification>> task = new AsyncTask<Void, Void, List<StatusNotification>>() {
                                                                           @Override
                                                                           protected List<StatusNotification> doInBackground(
                                                                                   Void... voids) {
                                                                               // The cast expects the resource to hand this
                                                                               // callback a StatusNotificationListResponse; any
                                                                               // other response type throws ClassCastException on
                                                                               // the background thread.
                                                                               StatusNotificationListResponse rsp = (StatusNotificationListResponse) response;
                                                                               StatusNotificationListResponse.Body body = rsp.getBody();
                                                                               ArrayList<StatusNotification> statusNotificationList;
                                                                               // A missing body and missing results both end as a
                                                                               // null list, which onPostExecute reports as
                                                                               // DATA_FORMAT_ERROR. An empty list goes through save
                                                                               // as a no-op transaction and is reported as success.
                                                                               if (body == null) {
                                                                                   statusNotificationList = null;
                                                                               } else {
                                                                                   statusNotificationList = body.getResults();
                                                                                   if (statusNotificationList == null) {
                                                                                       statusNotificationList = null;
                                                                                   } else {
                                                                                       // Saving finishes before the list is returned, so by
                                                                                       // the time the caller sees the list, the new
                                                                                       // notifications and their statuses are already
                                                                                       // stored.
                                                                                       save(statusNotificationList);
                                                                                   }
                                                                               }
                                                                               return statusNotificationList;
                                                                           }

                                                                           @Override
                                                                           protected void onPostExecute(
                                                                                   List<StatusNotification> statusNotificationList) {
                                                                               super.onPostExecute(
                                                                                       statusNotificationList);
                                                                               // A null or empty list yields null here, and then
                                                                               // the acknowledgement is skipped. When there are
                                                                               // IDs, the acknowledgement is sent even if no
                                                                               // callback was given.
                                                                               String notificationIds = convertToNotificationIds(
                                                                                       statusNotificationList);
                                                                               if (notificationIds != null) {
                                                                                   // The token is read from the same params map that
                                                                                   // was passed to process, which is captured as a
                                                                                   // final parameter. A missing key gives a null token.
                                                                                   String token = (String) params
                                                                                           .get("token");
                                                                                   receive(token,
                                                                                           notificationIds);
                                                                               }
                                                                               if (callback != null) {
                                                                                   // A null list here means the body or its results
                                                                                   // were absent. The caller gets DATA_FORMAT_ERROR
                                                                                   // rather than any error from the server.
                                                                                   if (statusNotificationList == null) {
                                                                                       callback
                                                                                               .onFailure(
                                                                                                       logicId,
                                                                                                       Error.DATA_FORMAT_ERROR
                                                                                                               .code(),
                                                                                                       Error.DATA_FORMAT_ERROR
                                                                                                               .msg());
                                                                                   } else {
                                                                                       callback
                                                                                               .onSuccess(
                                                                                                       logicId,
                                                                                                       statusNotificationList);
                                                                                   }
                                                                               }
                                                                           }
                                                                       };
                                                                       TaskUtil
                                                                               .executeAsyncTask(
                                                                                       task,
                                                                                       new Void[0]);
                                                                   }

                                                                   // Transport or server errors skip the background
                                                                   // task entirely. The resource's code and message are
                                                                   // passed straight through under logicId.
                                                                   @Override
                                                                   public void onFailure(
                                                                           long requestId,
                                                                           int errCode,
                                                                           String errMsg) {
                                                                       if (callback != null) {
                                                                           callback.onFailure(
                                                                                   logicId, errCode,
                                                                                   errMsg);
                                                                       }
                                                                   }
                                                               });
        // Returned before any network reply, so the value identifies the request, not a result.
        return logicId;
    }

    /**
     * Sends the joined notification IDs and the token to the server as an acknowledgement. Because
     * the callback is null, the outcome of that request, success or failure, is not observed here.
     */
    private void receive(String token, String notificationIds) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("statusNotificationIds", notificationIds);
        mStatusNotificationsResource.receiveStatusNotificationList(params, null);
    }

    /**
     * Joins each notification's ID with commas and no trailing separator. IDs 7, 8 and 9 give
     * "7,8,9"; a single ID 7 gives "7"; a null or empty list gives null rather than an empty
     * string.
     */
    private String convertToNotificationIds(List<StatusNotification> statusNotificationList) {
        String s = null;
        if (statusNotificationList != null && !statusNotificationList.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            int size = statusNotificationList.size();
            StatusNotification statusNotification;
            for (int i = 0; i < size; i++) {
                statusNotification = statusNotificationList.get(i);
                // The separator is appended after every entry except the last, where i equals size
                // - 1.
                sb.append(statusNotification.getStatusNotificationId())
                  .append(i == size - 1 ? "" : ",");
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * Inserts each notification that does not yet exist, first inserting its embedded Status if
     * that is also new. Notifications that already exist are skipped entirely, so their stored
     * read flag is not touched.
     */
    private void save(List<StatusNotification> statusNotificationList) {
        // All inserts share one transaction. If any save throws, endTransaction in the finally
        // block runs without setTransactionSuccessful, and the whole batch is rolled back.
        ActiveAndroid.beginTransaction();
        try {
            for (StatusNotification statusNotification : statusNotificationList) {
                if (!statusNotification.exists()) {
                    Status status = statusNotification.getStatus();
                    if (!status.exists()) {
                        // A status first seen through a notification is stored as inactive.
                        status.setActive(false);
                        status.save();
                    }
                    // The notification records its status's ID and is stored as unread, whatever
                    // read value came in the reply.
                    statusNotification.setStatusId(status.getStatusId());
                    statusNotification.setRead(false);
                    statusNotification.save();
                }
            }
            // Reached only when the loop completes without throwing, which marks the transaction
            // for commit.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

}
