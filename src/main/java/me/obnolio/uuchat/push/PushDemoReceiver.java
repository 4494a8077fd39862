/*
 * Receives broadcasts from the push SDK and turns them into local work: a payload broadcast is
 * acknowledged, parsed as JSON and dispatched on its integer pushCode, while a client-id broadcast
 * sends that id to the server at most once while the UUChat push-running flag is false.
 * handleMessage updates local Session, Space, Member and SpaceNotification records, posts
 * SuccessEvent tags on the default EventBus so listeners can refresh, starts SessionSyncService to
 * sync a session's messages, and shows notifications. The private get* helpers each build a
 * parameter map holding the stored token and an EXTRA_EXTENDED_ID tag and pass it to a
 * ServiceHelper method; they return nothing, so any fetched data is delivered through
 * ServiceHelper rather than back into this class.
 */
package me.obnolio.uuchat.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.PushManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import me.obnolio.uuchat.UUChat;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.SpaceNotification;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SessionSyncService;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.CommonUtil;
import me.obnolio.uuchat.util.NotificationUtil;
import me.obnolio.uuchat.util.PushUtil;
import me.obnolio.uuchat.util.Setting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推Demo
 * 個推消息以透傳方式發送
 *
 */
public class PushDemoReceiver extends BroadcastReceiver {
    
    /**
     * Static, so one builder lives for the whole process and is shared by every instance of this
     * receiver.
     */
    public static StringBuilder payloadData = new StringBuilder();

    /**
     * Everything is read from the intent's extras bundle, and the switch dispatches on its integer
     * "action" value; any value other than the two handled cases falls to default and does
     * nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // 获取广播消息
        Bundle bundle = intent.getExtras();
        
        // 打印日志，大家可以忽略
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        
        switch (bundle.getInt("action")) {
            // 获取个推消息
            case 10001:
                // 透传消息的处理
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // Feedback is sent before the payload is examined, so every broadcast of this kind
                // is acknowledged with its taskid and messageid, even when the payload is null,
                // malformed or dropped below; the boolean result is only printed.
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
                
                // A null payload skips all handling, but the broadcast has already been
                // acknowledged above.
                if (payload != null) {
                    // The bytes are decoded with the platform default charset.
                    String data = new String(payload);
                    
                    // 打印日志，大家可以忽略
                    Log.d("GetuiSdkDemo", "receiver payload : " + data);
                    // 处理消息
                    String token = AccountUtil.getToken(context);
                    // Payloads are dropped when no token is stored or the text is empty; every
                    // server request made by the helpers sends that token.
                    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(data)) {
                        JSONObject jobj = null;
                        try {
                            jobj = new JSONObject(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON is printed and the break leaves the switch, so
                            // nothing else runs for this broadcast.
                            break;
                        }
                        // Only objects carrying pushCode are dispatched. A JSONException thrown
                        // midway through handleMessage is printed and swallowed, and any writes,
                        // requests or events done before the failing field stay done.
                        if (jobj.has("pushCode")) {
                           try {
                               handleMessage(context, jobj);
                           } catch (JSONException e) {
                            e.printStackTrace();
                           }
                        }
                    }
                }
                break;
            case 10002:
                // 获取ClientID(CID)
                // 第三方应用需要将CID上传到第三方服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送
                String cid = bundle.getString("clientid");
             // 更新server端的客户端id
                if (cid != null && !UUChat.isPushRunning()) {
                    // The flag is set before the bind request, so later client-id broadcasts in
                    // the same process skip re-binding; a null cid skips the block and leaves the
                    // flag unchanged.
                    UUChat.setPushRunning(true);
                    String token = AccountUtil.getToken(context);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("token", token);
                    params.put("getuiClientId", cid);
                    params.put("pushServiceType", 2); // getui
                    params.put("deviceType", 3);
                    // The map carries the stored token, the client id and the two integer type
                    // values; bindPushInfo is called without checking that the token is non-empty.
                    ServiceHelper.getInstance(context).bindPushInfo(params);
                }   
                break;
            default:
                break;
        }
    }
    
    /**
     * A chain of pushCode branches; any code not listed falls through every test and does nothing.
     * Most branches test has() before getString because getString throws JSONException for an
     * absent key, and that exception propagates to onReceive.
     */
    private void handleMessage(Context context, JSONObject jobj) throws JSONException {
        String sessionId = null, uid = null, spaceId = null;
        // getInt throws if pushCode is not numeric, which ends handling with nothing done.
        int pushCode = jobj.getInt("pushCode");
        if (pushCode == 1) {
            if (jobj.has("sessionId")) {
                sessionId = jobj.getString("sessionId");
                if (sessionId != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("sessionId", sessionId);
                    bundle.putString("action", "HAS_NEW_MESSAGES");
                    // Sync is started before the silent check, so a silent session still gets its
                    // messages; only the notification is suppressed.
                    CommonUtil.launchService(context, SessionSyncService.class, bundle);
                    
                    if (jobj.has("description")) {
                        String content = jobj.getString("description");
                        if (content != null) {
                            Session session = Session.getSession(sessionId);
                            // The return ends handleMessage, which is safe here because no later
                            // step remains for this code.
                            if (session != null && session.isSilent()) {
                                // 标记为静默
                                return;
                            } else {
                                // 如果在background状态
                                if (PushUtil.isBackground(context)){
                                    // A notification appears only while the app is in the
                                    // background and more than 2000 ms have passed since the
                                    // stored time. Example: stored 10000, now 11500 gives 1500, so
                                    // nothing is shown and the time is not updated; now 12001
                                    // gives 2001, so it is shown and 12001 is stored. Code 14
                                    // reads and writes the same stored time, so the two branches
                                    // throttle each other.
                                    long latestTime = PushUtil.getLatestTime(context);
                                    long currentTime = System.currentTimeMillis();
                                    // 两次通知间隔超过2秒才显示
                                    if (currentTime - latestTime > 2000L) {
                                        // The time is stored before showing, so a second message
                                        // arriving within 2 s of this one is suppressed.
                                        PushUtil.setLatestTime(context, currentTime);
                                        // 显示notification
                                        NotificationUtil.show(context, 1, "新的消息", content);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (pushCode == 2) {
            if (jobj.has("description")) {
                String description = jobj.getString("description");
                if (description != null) {
                    // The applicant list is requested and the notification shown regardless of
                    // foreground state or throttle, unlike code 1.
                    getApplicants(context);
                    NotificationUtil.show(context, 2, "好友申请", description);
                }
            }
        } else if (pushCode == 11) {
            if (jobj.has("description")) {
                String description = jobj.getString("description");
                if (description != null) {
                    // targetUid is read without a has() check; if it is absent getString throws
                    // before any request or notification happens.
                    uid = jobj.getString("targetUid");
                    if (uid != null) {
                        getFriend(context, uid);
                        NotificationUtil.show(context, 11, "同意添加", description);
                    }
                }
            }
        } else if (pushCode == 3) {
            // Only a message sync is started for this code, with no notification.
            if (jobj.has("sessionId")) {
                sessionId = jobj.getString("sessionId");
                if (sessionId != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("sessionId", sessionId);
                    bundle.putString("action", "HAS_NEW_MESSAGES");
                    CommonUtil.launchService(context, SessionSyncService.class, bundle);
                }
            }
        } else if (pushCode == 4) {
            if (jobj.has("sessionId")) {
                sessionId = jobj.getString("sessionId");
                if (sessionId != null) {
                    if (jobj.has("targetUid")) {
                        uid = jobj.getString("targetUid");
                        if (uid != null) {
                            // When the removed uid is the current account, the local session is
                            // marked inactive and the space not joined with identityState 5; for
                            // any uid the member row is marked not alive, GET_MEMBERS is posted
                            // and messages are fetched.
                            String myUid = AccountUtil.getUid(context);
                            if (uid.equals(myUid)) {
                                // 被请出聊天室
                                Session session = Session.getSession(sessionId);
                                if (session != null) {
                                    session.update("isActive=?", false);
                                }
                                // 更新space
                                Space space = Space.getSpace(sessionId);
                                if (space != null) {
                                    space.update("isJoined=?,identityState=?", false, 5);
                                }
                            }
                            // 更新friendship
                            Member member = Member.getMember(sessionId, uid);
                            if (member != null) {
                                member.update("isAlive=?", false);
                            }
                            // The event carries no payload, so listeners must reload member data
                            // themselves.
                            SuccessEvent event = new SuccessEvent("GET_MEMBERS", null);
                            EventBus.getDefault().post(event);
                            
                            // 获取最新消息
                            getMessages(context, sessionId);
                        }
                    }
                }
            }
        } else if (pushCode == 19) {
            if (jobj.has("sessionId")) {
                sessionId = jobj.getString("sessionId");
                if (sessionId != null) {
                    // Both targetUid and leaderUid must be present; the session's uid column is
                    // replaced with leaderUid and targetUid's member row is marked not alive.
                    if (jobj.has("targetUid") && jobj.has("leaderUid")) {
                        uid = jobj.getString("targetUid");
                        if (uid != null) {
                            String leaderUid = jobj.getString("leaderUid");
                            if (leaderUid != null){
                                // 更新session
                                Session session = Session.getSession(sessionId);
                                if (session != null) {
                                    session.update("uid=?", leaderUid);
                                }
                                // 更新friendship
                                Member member = Member.getMember(sessionId, uid);
                                if (member != null) {
                                    member.update("isAlive=?", false);
                                }
                                SuccessEvent event = new SuccessEvent("GET_MEMBERS", null);
                                EventBus.getDefault().post(event);
                                
                                // 获取最新消息
                                getMessages(context, sessionId);
                            }
                        }
                    }
                }
            }
        } else if (pushCode == 12) {
            if (jobj.has("sessionId")) {
                sessionId = jobj.getString("sessionId");
                if (sessionId != null) {
                    // Session details and its messages are requested from the server; nothing is
                    // written locally here.
                    getSession(context, sessionId);
                    getMessages(context, sessionId);
                }
            }
        } else if (pushCode == 10 || pushCode == 7 || pushCode == 8) {
            // Codes 10, 7 and 8 share a single refresh of the status notification list, with no
            // local write.
            getStatusNotifications(context);
        } else if (pushCode == 13) {
            if (jobj.has("sessionId")) {
                sessionId = jobj.getString("sessionId");
                if (sessionId != null) {
                    Session session = Session.getSession(sessionId);
                    // A session not stored locally is ignored; only a known session is marked
                    // inactive and has its messages fetched.
                    if (session != null) {
                        session.update("isActive=?", false);
                        getMessages(context, sessionId);
                    }
                }
            }
        } else if (pushCode == 14) {
            // 以下字段都是必须有的
            if (jobj.has("sessionId") && jobj.has("spaceNotificationId") && jobj.has("uid") &&
                    jobj.has("targetSessionId") && jobj.has("targetSpaceId") && 
                    jobj.has("description") && jobj.has("createdAt")) {
                // 获取参数
                long createdAt = jobj.getLong("createdAt");
                // All seven fields were checked together, so absence cannot make these getString
                // calls throw; createdAt, parsed first, is reused for both the session's updatedAt
                // and the saved notification.
                String targetUid = jobj.getString("uid");
                if (targetUid != null) {
                    // 获取邀请user
                    getUser(context, targetUid);
                    String targetSessionId = jobj.getString("targetSessionId");
                    if (targetSessionId != null) {
                        // 获取session里所有的message
                        Bundle bundle = new Bundle();
                        bundle.putString("sessionId", targetSessionId);
                        bundle.putString("action", "HAS_NEW_MESSAGES");
                        // The sync targets targetSessionId, which is a different field from
                        // sessionId0, the session whose record is fetched or updated next.
                        CommonUtil.launchService(context, SessionSyncService.class, bundle);
                        // 获取session信息
                        String sessionId0 = jobj.getString("sessionId");
                        if (sessionId0 != null) {
                            Session session = Session.getSession(sessionId0);
                            // An unknown session is fetched from the server; a known one has
                            // updatedAt set to createdAt and only that column written back through
                            // update().
                            if (session == null) {
                                // 获取聚会信息
                                getSession(context, sessionId0);
                            } else {
                                // update session的updateAt
                                session.setUpdatedAt(createdAt);
                                // 保存到数据库
                                session.update("updatedAt=?", session.getUpdatedAt());
                            }
                            String spaceNotificationId = jobj.getString("spaceNotificationId");
                            if (spaceNotificationId != null) {
                                String targetSpaceId = jobj.getString("targetSpaceId");
                                if (targetSpaceId != null) {
                                    // 先从server端获取
                                    getSpace(context, targetSpaceId);
                                    // 保存邀请通知
                                    SpaceNotification spaceNotification = new SpaceNotification();
                                    spaceNotification.setSpaceNotificationId(spaceNotificationId);
                                    spaceNotification.setSessionId(sessionId0);
                                    spaceNotification.setSpaceId(targetSpaceId);
                                    spaceNotification.setTargetSessionId(targetSessionId);
                                    spaceNotification.setUid(targetUid);
                                    spaceNotification.setCreatedAt(createdAt);
                                    spaceNotification.setRead(false);
                                    spaceNotification.setState(1);
                                    // When exists() reports the notification as already stored,
                                    // nothing is saved, no event is posted and no notification is
                                    // shown, so a repeated push does not alert twice.
                                    if (!spaceNotification.exists()) {
                                        spaceNotification.save();
                                        // 通知activity里消息
                                        EventBus.getDefault().post(new SuccessEvent("GET_MESSAGES", null));
                                        
                                        // 显示通知栏通知
                                        String description = jobj.getString("description");
                                        if (description != null) {
                                            if (PushUtil.isBackground(context)) {
                                                long latestTime = PushUtil.getLatestTime(context);
                                                long currentTime = System.currentTimeMillis();
                                                // Same 2000 ms throttle, shared timestamp, slot
                                                // number 1 and title as code 1; a code 1 message
                                                // shown just before can suppress this one and vice
                                                // versa.
                                                if (currentTime - latestTime > 2000L) {
                                                    PushUtil.setLatestTime(context, currentTime);
                                                    // 显示notification
                                                    NotificationUtil.show(context, 1, "新的消息", description);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (pushCode == 15) {
            SuccessEvent event = new SuccessEvent("SPACE_ACTIVED", null);
            // The event is posted before the fields are checked, so listeners hear it even when
            // sessionId is missing; a sync is started only when the session is not stored locally.
            EventBus.getDefault().post(event);    
            
            if (jobj.has("sessionId")) {
                sessionId = jobj.getString("sessionId");
                if (sessionId != null) {
                    // 获取聚会信息
                    Session session = Session.getSession(sessionId);
                    if (session == null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("sessionId", sessionId);
                        bundle.putString("action", "HAS_NEW_MESSAGES");
                        CommonUtil.launchService(context, SessionSyncService.class, bundle);
                    }
                }
            }
        } else if (pushCode == 16) {
            if (jobj.has("sessionId") && jobj.has("joinedAt")) {
                // 获取聚会信息
                sessionId = jobj.getString("sessionId");
                // joinedAt is written to both updatedAt and joinedAt; when no local space exists
                // it is fetched instead, and SPACE_APPLY_ACCEPTED is posted in both cases.
                long joinedAt = jobj.getLong("joinedAt");
                Space space =  Space.getSpace(sessionId);
                if (space != null) {
                    space.update("updatedAt=?,joinedAt=?, isJoined=?,identityState=?", 
                                joinedAt, joinedAt, true, 1);
                } else {
                    // 当space 不存在的时候
                    getSpace(context, sessionId);
                }
                // 通知
                SuccessEvent event = new SuccessEvent("SPACE_APPLY_ACCEPTED", null);
                EventBus.getDefault().post(event);
            }
        } else if (pushCode == 17) {
            // All three fields are required. An existing space is updated in place; otherwise a
            // new Space is saved with the given sessionId, spaceId and updatedAt and hasNewStatus
            // set, and SPACE_HAS_NEW_STATUS is posted either way.
            if (jobj.has("sessionId") && jobj.has("spaceId") && jobj.has("updatedAt")) {
                spaceId = jobj.getString("spaceId");
                sessionId = jobj.getString("sessionId");
                long updatedAt = jobj.getLong("updatedAt");
                
                // space 处理结果
                Space space = Space.getSpace(sessionId);
                if (space != null) {
                    // 更新
                    space.update("updatedAt=?, isJoined=?, hasNewStatus=?", 
                        updatedAt, true, true);
                } else {
                    // 新建
                    space = new Space();
                    space.setSessionId(sessionId);
                    space.setUpdatedAt(updatedAt);
                    space.setSpaceId(spaceId);
                    space.setHasNewStatus(true);
                    space.save();
                }
                SuccessEvent event = new SuccessEvent("SPACE_HAS_NEW_STATUS", null);
                EventBus.getDefault().post(event);
            }
        } else if (pushCode == 18) {
            if (jobj.has("spaceId")) {
                spaceId = jobj.getString("spaceId");
                if (spaceId != null) {
                    // spaceId is used as the sessionId for all three requests.
                    getSpace(context, spaceId);
                    getSession(context, spaceId);
                    getMessages(context, spaceId);
                }
            }
        } else if (pushCode == 20) {
            SuccessEvent event = new SuccessEvent("NEW_SPACE_INVITATION", null);
            // Apart from this event, code 20 makes no request and writes nothing locally.
            EventBus.getDefault().post(event);
            if (jobj.has("spaceId")) {
                spaceId = jobj.getString("spaceId");
            }
        } else if (pushCode == 21) {
            if (jobj.has("uid")) {
                uid = jobj.getString("uid");
                if (uid != null) {
                    // 存储有新状态的用户uid
                    Setting setting = Setting.newInstance(context);
                    String key = "newStatusId";
                    // A single key holds one uid, so each later code 21 push overwrites the
                    // previous value.
                    setting.setString(key, uid);
                    // 更新friend信息，通知leftsidebarfragment的图标特效改变
                    SuccessEvent event = new SuccessEvent("NEW_YOYO_STATUS", uid);
                    EventBus.getDefault().post(event);
                }
            }
        }
        else if (pushCode == 22) {
            if (jobj.has("description")) {
                String content = jobj.getString("description");
                // Shown without the background check or 2000 ms throttle used by codes 1 and 14,
                // so it appears even while the app is in the foreground.
                NotificationUtil.show(context, 22, "新的消息", content);
                
                SuccessEvent event = new SuccessEvent("NEW_MATCHING", null);
                EventBus.getDefault().post(event);
            }
        }
    }
    /**
     * Requests the applicant list, tagged GET_APPLICANTS.
     */
    private void getApplicants(Context context) {
        // 从服务器获取好友申请列表
        String token = AccountUtil.getToken(context);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("EXTRA_EXTENDED_ID", "GET_APPLICANTS");
        params.put("token", token);
        ServiceHelper.getInstance(context).getApplicantList(params);
    }
    /**
     * Uses the GET_MEMBERS tag, the same one getUser sends, for a request with the given uid.
     */
    private void getFriend(Context context, String uid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("EXTRA_EXTENDED_ID", "GET_MEMBERS");
        params.put("token", AccountUtil.getToken(context));
        params.put("uid", uid);
        ServiceHelper.getInstance(context).getFriend(params);
    }
    /**
     * 获取聊天室的最新消息
     */
    private void getMessages(Context context, String sessionId) {
        // 从服务器获取最新的消息
        String token = AccountUtil.getToken(context);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("EXTRA_EXTENDED_ID", "GET_MESSAGES");
        params.put("token", token);
        params.put("sessionId", sessionId);
        // lastMsgTime is the createdAt of the newest local message in the session not sent by the
        // current uid; with no local session or no such message it is 0, so the server gets 0 for
        // a session with no local history of that kind.
        String myUid = AccountUtil.getUid(context);
        Message msg = null;
        Session session = Session.getSession(sessionId);
        if (session != null) {
            msg = session.getLatestMessageNotMine(myUid);
        }
        
        params.put("lastMsgTime", (msg == null ? 0L : msg.getCreatedAt()));
        ServiceHelper.getInstance(context).getMessageList(params);
    }
    /**
     * Requests one session's details, tagged GET_SESSION.
     */
    private void getSession(Context context, String sessionId) {
        String token = AccountUtil.getToken(context);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("EXTRA_EXTENDED_ID", "GET_SESSION");
        params.put("token", token);
        params.put("sessionId", sessionId);
        
        ServiceHelper.getInstance(context).getSession(params);
    }
    /**
     * Requests the status notification list, tagged GET_STATUS_NOTIFICATIONS, with only the token
     * as a parameter.
     */
    private void getStatusNotifications(Context context) {
        String token = AccountUtil.getToken(context);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("EXTRA_EXTENDED_ID", "GET_STATUS_NOTIFICATIONS");
        params.put("token", token);
        ServiceHelper.getInstance(context).getStatusNotificationList(params);
    }
    /**
     * Requests one user by uid; callers pass the inviting uid from code 14.
     */
    private void getUser(Context context, String uid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("EXTRA_EXTENDED_ID", "GET_MEMBERS");
        params.put("token", AccountUtil.getToken(context));
        params.put("uid", uid);
        ServiceHelper.getInstance(context).getUser(params);
    }
    /**
     * The parameter is sent under the sessionId key whatever id the caller passes, including
     * spaceId values from codes 14 and 18.
     */
    private void getSpace(Context context, String sessionId) {
        String token = AccountUtil.getToken(context);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("EXTRA_EXTENDED_ID", "GET_SPACE");
        params.put("token", token);
        params.put("sessionId", sessionId);
        ServiceHelper.getInstance(context).getSpace(params);
    }
}
