/*
 * Resubmits statuses and sticker comments that are stored locally as failed uploads. A start
 * intent's "action" extra chooses which kind to retry. Each pass takes one failed record from the
 * database, builds a parameter map, marks the record with state 1 and hands the map to
 * ServiceHelper. The service stays on the EventBus for its whole lifetime. When a CREATE_STATUS
 * success arrives, it retries the next failed status and the sticker comments of the status just
 * created, so retries chain from one result to the next. Nothing is sent while no token is stored.
 */
package me.obnolio.uuchat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.model.Label;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.StickerComment;
import me.obnolio.uuchat.model.UIFriend;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.SpecificClassExclusionStrategy;

public class StatusSyncService extends Service {

    private static final int PAGE_SIZE = 100;
    private Map<String, Integer> mPageNums = new HashMap<String, Integer>();

    public static final String NEW_STATUS = "NEW_STATUS";
    public static final String CREATE_STICKER_COMMENT = "CREATE_STICKER_COMMENT";

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        onStart(intent, startId);

        // START_REDELIVER_INTENT asks the system to hand the last intent back if the process is
        // killed before the command finishes.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onStart(Intent intent, int startId) {

        // The same stored token is read again by both helpers to fill the "token" parameter.
        String token = AccountUtil.getToken(this);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        String action = intent.getStringExtra("action");
        String statusId = intent.getStringExtra("statusId");

        // A missing or unknown action does nothing.
        if (NEW_STATUS.equals(action)) {
            newStatus();
        } else if (CREATE_STICKER_COMMENT.equals(action)) {
            newStickerComment(statusId);
        }
    }

    /**
     * "CREATE_STATUS" is the tag that newStatus puts under EXTRA_EXTENDED_ID, so this reacts to
     * completed status submissions. It then chains another status retry and sends the sticker
     * comments for the status id just returned.
     */
    public void onEventMainThread(SuccessEvent event) {
        if ("CREATE_STATUS".equals(event.getExtendedId())) {
            if (event.getObj() instanceof Status) {
                Status status = (Status) event.getObj();
                newStatus();
                newStickerComment(status.getStatusId());
            }
        } else if ("GET_MEMBERS".equals(event
                .getExtendedId())) {
        }
    }

    public void onEventMainThread(ErrorEvent event) {

    }

    /**
     * Sends at most one sticker comment per call: the failed one for the given status, or any
     * failed one when statusId is empty. If its status row no longer exists, the comment is left
     * untouched. If it has no labels, it is deleted because there is nothing to send.
     */
    private void newStickerComment(String statusId) {
        StickerComment stickerComment = null;
        if (!TextUtils.isEmpty(statusId)) {
            stickerComment = StickerComment.getFailedStickerComment(statusId);
        } else {
            stickerComment = StickerComment.getFailedStickerComment();
        }
        if (stickerComment != null) {
            Status status = Status.getStatus(stickerComment.getStatusId());
            if (status == null) {
                return;
            }
            List<Label> labels = stickerComment.getLabelsFromDB();
            if (labels == null || labels.size() == 0) {
                stickerComment.delete();
                return;
            }

            Gson gson = new GsonBuilder().setExclusionStrategies(
                    new SpecificClassExclusionStrategy(null, Model.class))
                    .create();
            // The labels travel as a single JSON array string under "labels".
            String labelStr = gson.toJson(labels);
            if (labelStr == null) {
                return;
            }
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", AccountUtil.getToken(this));
            params.put("statusId",
                    stickerComment.getStatusId());
            params.put("stickerCommentId",
                    stickerComment.getStickerCommentId());
            params.put("labels", labelStr);
            // The tag is echoed back on the result event, and the event handlers in this program
            // switch on it.
            params.put("EXTRA_EXTENDED_ID",
                    "CREATE_STICKER_COMMENT");
            // mark as being submitted
            stickerComment.update("state=?", 1);
            ServiceHelper.getInstance(this).createStickerComment(params);
        }
    }

    /**
     * Retries one failed status per call. The parameter map mixes strings, numbers and a File for
     * the image.
     */
    private void newStatus() {
        Status status = Status.getFailedStatus();
        if (status != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", AccountUtil.getToken(this));
            String sessionId = status.getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                params.put("sessionId", sessionId);
            }
            params.put("type", status.getType());

            // A status without an image path cannot be uploaded, so its record is deleted instead
            // of being retried.
            String image = status.getImage();
            if (!TextUtils.isEmpty(image)) {
                params.put("image", new File(image));
            } else {
                status.delete();
                return;
            }
            // A momentSync value of 0 means the parameter is left out entirely.
            if (status.getMomentSync() != 0) {
                params.put("momentSync", status.getMomentSync());
            }
            params.put("maskCode", status.getMaskCode());
            params.put("statusId", status.getStatusId());

            // Users in any state other than 0, 1 or 3 are dropped from both lists.
            ArrayList<UIFriend> users = status.getRemends();
            if (users != null) {
                StringBuffer sbUser = new StringBuffer();
                StringBuffer sbPhone = new StringBuffer();
                int size = users.size();
                
                for (int i = 0; i < size; i++) {
                    UIFriend user = users.get(i);
                    // states 0 and 1 are addressed by uid, state 3 by phone number
                    if ((user.getState() == 0)
                            || (user.getState() == 1)) {
                        sbUser.append(user.getUid()).append(",");
                    } else if (user.getState() == 3) {
                        sbPhone.append(user.getPhone()).append(",");
                    }
                }
                // Strips the trailing comma. For example, uids "a" and "b" build "a,b," and are
                // sent as "a,b". An empty list leaves the parameter out.
                if (sbUser.length() != 0) {
                    String uids = sbUser.toString().substring(0,
                            sbUser.length() - 1);
                    params.put("uids", uids);
                }

                if (sbPhone.length() != 0) {
                    String phones = sbPhone.toString().substring(0,
                            sbPhone.length() - 1);
                    params.put("phones", phones);
                }
            }
            // Content and contentType are always sent, even when null.
            params.put("content", status.getContent());
            params.put("contentType", status.getContentType());
            params.put("EXTRA_EXTENDED_ID",
                    "CREATE_STATUS");
            // mark as being submitted
            status.update("state=?", 1);
            ServiceHelper.getInstance(this).createStatus(params);
        }
    }
}
