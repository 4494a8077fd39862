/*
 * Handles Baidu push callbacks for the signed-in user. A successful bind registers the push
 * channel with the backend through ServiceHelper. Pass-through JSON messages carrying a pushCode
 * go to handleMessage, which updates local Session, Space, Member and SpaceNotification rows,
 * launches SessionSyncService, posts SuccessEvents on the default EventBus and requests refreshes
 * through the private helpers. Two pieces of shared state are used: the UUChat push-running flag
 * gates re-registration, and the PushUtil latest time throttles message notifications.
 */
package me.obnolio.uuchat.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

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
import me.obnolio.uuchat.util.LogUtil;
import me.obnolio.uuchat.util.NotificationUtil;
import me.obnolio.uuchat.util.PushUtil;
import me.obnolio.uuchat.util.Setting;

import org.json.JSONException;
import org.json.JSONObject;

public class UUMessageReceiver extends PushMessageReceiver {

	/**
	 * Log tag passed to every LogUtil call in this receiver.
	 */
	private static final String TAG = UUMessageReceiver.class.getSimpleName();

	/**
	 * 调用PushManager.startWork后，sdk将对push server发起绑定请求，这些请求完成后调用
	 * @param context 
	 * @param errorCode 0表示成功
	 * @param appid 百度账号申请的应用ID
	 * @param userId 百度账号ID
	 * @param channelId Channel唯一标识
	 * @param requestId 请求ID，服务端定位问题用
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
					   String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		LogUtil.i(TAG, responseString);

		// 绑定成功
		if (errorCode == 0 && !UUChat.isPushRunning()) {
			// The flag is set before the registration request is sent, so a repeated bind callback
			// skips sending a second one while UUChat reports push as running.
			UUChat.setPushRunning(true);
			// 绑定用户百度信息
			HashMap<String, Object> params = new HashMap<>();
			// Unlike onMessage, the token is not checked for emptiness here; whatever AccountUtil
			// returns is sent with the channel and Baidu user ids.
			String token = AccountUtil.getToken(context);
			params.put("token", token);
			params.put("channelId", channelId);
			params.put("baiduUserId", userId);
			params.put("deviceType", 3);
			ServiceHelper.getInstance(context).bindPushInfo(params);
		}
	}

	/**
	 * 调用PushManager.stopWork后，sdk将对push server发起解绑请求
	 *
	 * @param context 
	 * @param errorCode 
	 * @param requestId 
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		// Unbinding is only logged; the push-running flag is not cleared here.
		String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
		LogUtil.i(TAG, responseString);
	}

	/**
	 * setTags() 的回调函数
	 *
	 * @param context
	 * @param errorCode 错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags 设置成功的tag
	 * @param failTags 设置失败的tag
	 * @param requestId 分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
						  List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * delTags() 的回调函数
	 *
	 * @param context
	 * @param errorCode 错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags 成功删除的tag
	 * @param failTags 删除失败的tag
	 * @param requestId 分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
						  List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * listTags() 的回调函数
	 *
	 * @param context
	 * @param errorCode 错误码。0表示列举tag成功；非0表示失败。
	 * @param tags 当前应用设置的所有tag。
	 * @param requestId 分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode,
						   List<String> tags, String requestId) {
	}

	/**
	 * 接收透传消息的函数
	 *
	 * @param context 上下文
	 * @param message 推送的消息
	 * @param customContentString 自定义内容，为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
						  String customContentString) {
		String messageString = "透传消息 message=\"" + message
				+ "\" customContentString=" + customContentString;
		LogUtil.i(TAG, messageString);

		// Without a stored token, or with an empty body, the message is only logged and otherwise
		// dropped.
		String token = AccountUtil.getToken(context);

		if (!TextUtils.isEmpty(token)
				&& !TextUtils.isEmpty(message)) {
			JSONObject jobj = null;
			try {
				// Malformed JSON prints a stack trace and drops the message.
				jobj = new JSONObject(message);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			// JSON objects without a pushCode key are ignored.
			if (jobj.has("pushCode")) {
				try {
					// A JSONException from the handler, such as a key read without a has() check,
					// stops the message partway through. Any requests, saves or events issued
					// before that point remain.
					handleMessage(context, jobj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 接收通知点击的函数。注：推送通知被用户点击前，应用无法通过接口获取通知的内容。
	 *
	 * @param context 上下文
	 * @param title 推送的通知的标题
	 * @param description 推送的通知的描述
	 * @param customContentString 自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
									  String description, String customContentString) {
	}
	
	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {
	}

	/**
	 * Dispatches on pushCode. Each branch checks the keys it needs, changes local models, then
	 * posts events or starts network refreshes. Codes not listed here do nothing.
	 */
	private void handleMessage(Context context, JSONObject jobj) throws JSONException {

		// A value that cannot be read as an int throws, and onMessage catches the exception.
		int pushCode = jobj.getInt("pushCode");

		// Code 1 syncs the session. The description only decides whether a notification is shown.
		if (pushCode == 1) {
			if (jobj.has("sessionId")) {
				String sessionId = jobj.getString("sessionId");
				if (sessionId != null) {
					// launch session sync service
					Bundle bundle = new Bundle();
					bundle.putString("sessionId", sessionId);
					bundle.putString("action", "HAS_NEW_MESSAGES");
					CommonUtil.launchService(context, SessionSyncService.class, bundle);

					if (jobj.has("description")) {
						String desc = jobj.getString("description");
						if (desc != null) {
							Session session = Session.getSession(sessionId);
							// A session that is not stored locally still notifies; only a stored
							// silent session suppresses the alert.
							if (session == null || !session.isSilent()) {
								if (PushUtil.isBackground(context)) {
									long latestTime = PushUtil.getLatestTime(context);
									long currentTime = System.currentTimeMillis();
									// notify at most once every 2 seconds
									if (currentTime - latestTime > 2000L) {
										PushUtil.setLatestTime(context, currentTime);
										NotificationUtil.show(context, 1, "新的消息", desc);
									}
								}
							}
						}
					}
				}
			}

		} else if (pushCode == 2) {
			// Code 2 refreshes the applicant list and always notifies, with no background or
			// throttle check.
			if (jobj.has("description")) {
				String desc = jobj.getString("description");
				if (desc != null) {
					getApplicants(context);

					NotificationUtil.show(context, 2, "好友申请", desc);
				}
			}
		} else if (pushCode == 11) {
			if (jobj.has("description")) {
				String desc = jobj.getString("description");
				if (desc != null) {
					// targetUid is read without a has() check. If it is absent, the resulting
					// JSONException ends the branch before any request or notification.
					String targetUid = jobj.getString("targetUid");
					if (targetUid != null) {
						getFriend(context, targetUid);
						NotificationUtil.show(context, 11, "同意添加", desc);
					}
				}
			}
		} else if (pushCode == 3) {

			// Code 3 only launches the session sync, with no notification.
			if (jobj.has("sessionId")) {
				String sessionId = jobj.getString("sessionId");
				if (sessionId != null) {
					// launch session sync service
					Bundle bundle = new Bundle();
					bundle.putString("sessionId", sessionId);
					bundle.putString("action", "HAS_NEW_MESSAGES");
					CommonUtil.launchService(context, SessionSyncService.class, bundle);
				}
			}

		} else if (pushCode == 4) {
			// Code 4 handles a member leaving the session identified by sessionId.
			if (jobj.has("sessionId")) {
				String sessionId = jobj.getString("sessionId");
				if (sessionId != null) {
					if (jobj.has("targetUid")) {
						String targetUid = jobj.getString("targetUid");
						if (targetUid != null) {
							String uid = AccountUtil.getUid(context);
							// When the departing member is the current user, the local session
							// becomes inactive and the space is marked not joined, with
							// identityState 5.
							if (targetUid.equals(uid)) {
								Session session = Session.getSession(sessionId);
								if (session != null) {
									session.update("isActive=?", false);
								}

								Space space = Space.getSpace(sessionId);
								if (space != null) {
									space.update("isJoined=?,identityState=?", false, 5);
								}
							}

							// The member row is marked not alive for whoever left, the current
							// user included.
							Member member = Member.getMember(sessionId, targetUid);
							if (member != null) {
								member.update("isAlive=?", false);
							}

							// GET_MEMBERS is posted only after the local rows are updated. The
							// message refresh follows.
							SuccessEvent event = new SuccessEvent("GET_MEMBERS", null);
							EventBus.getDefault().post(event);

							getMessages(context, sessionId);
						}
					}
				}
			}
		} else if (pushCode == 19) {
			if (jobj.has("sessionId")) {
				String sessionId = jobj.getString("sessionId");
				if (sessionId != null) {
					// Code 19 needs both targetUid and leaderUid. It reassigns the session's uid
					// to leaderUid and marks targetUid as not alive.
					if (jobj.has("targetUid") && jobj.has("leaderUid")) {
						String targetUid = jobj.getString("targetUid");
						if (targetUid != null) {
							String leaderUid = jobj.getString("leaderUid");
							if (leaderUid != null) {
								Session session = Session.getSession(sessionId);
								if (session != null) {
									session.update("uid=?", leaderUid);
								}

								Member member = Member.getMember(sessionId, targetUid);
								if (member != null) {
									member.update("isAlive=?", false);
								}

								SuccessEvent event = new SuccessEvent("GET_MEMBERS", null);
								EventBus.getDefault().post(event);

								getMessages(context, sessionId);
							}
						}
					}
				}
			}
		} else if (pushCode == 12) {
			if (jobj.has("sessionId")) {
				String sessionId = jobj.getString("sessionId");
				if (sessionId != null) {
					// Code 12 requests the session and then its messages, in that order.
					getSession(context, sessionId);
					getMessages(context, sessionId);
				}
			}
		} else if (pushCode == 10
				|| pushCode == 7
				|| pushCode == 8) {
			// Codes 10, 7 and 8 read no fields and all trigger the same status-notification
			// refresh.
			getStatusNotifications(context);
		} else if (pushCode == 13) {
			if (jobj.has("sessionId")) {
				String sessionId = jobj.getString("sessionId");
				if (sessionId != null) {
					// Code 13 acts only on a locally known session. An unknown one gets no update
					// and no message fetch.
					Session session = Session.getSession(sessionId);
					if (session != null) {
						session.update("isActive=?", false);

						getMessages(context, sessionId);
					}

				}
			}
		} else if (pushCode == 14) {
			// Code 14 requires all seven keys; if any is missing, nothing happens.
			if (jobj.has("sessionId")
					&& jobj.has("spaceNotificationId")
					&& jobj.has("uid")
					&& jobj.has("targetSessionId")
					&& jobj.has("targetSpaceId")
					&& jobj.has("description")
					&& jobj.has("createdAt")) {

				// createdAt is read first, so a bad value aborts before any request is sent.
				long createdAt = jobj.getLong("createdAt");

				String uid = jobj.getString("uid");
				if (uid != null) {
					// The user request goes out before the later checks. The early returns below
					// stop only the remaining steps.
					getUser(context, uid);
				} else {
					return;
				}

				String targetSessionId = jobj.getString("targetSessionId");
				if (targetSessionId != null) {
					// launch session sync service
					Bundle bundle = new Bundle();
					bundle.putString("sessionId", targetSessionId);
					bundle.putString("action", "HAS_NEW_MESSAGES");
					CommonUtil.launchService(context, SessionSyncService.class, bundle);
				} else {
					return;
				}

				String sessionId = jobj.getString("sessionId");
				if (sessionId != null) {

					Session session = Session.getSession(sessionId);
					// An unknown session is fetched from the server. A known one has its updatedAt
					// moved to createdAt and saved.
					if (session == null) {
						getSession(context, sessionId);
					} else {
						session.setUpdatedAt(createdAt);
						session.update("updatedAt=?", session.getUpdatedAt());
					}

					String spaceNotificationId = jobj.getString("spaceNotificationId");
					if (spaceNotificationId != null) {
						String targetSpaceId = jobj.getString("targetSpaceId");
						if (targetSpaceId != null) {
							getSpace(context, targetSpaceId);
						} else {
							return;
						}

						// The notification row links the session, the target space and session,
						// and the sender uid, and starts unread with state 1.
						SpaceNotification no = new SpaceNotification();
						no.setSpaceNotificationId(spaceNotificationId);

						no.setSessionId(sessionId);
						no.setSpaceId(targetSpaceId);
						no.setTargetSessionId(targetSessionId);
						no.setUid(uid);

						no.setCreatedAt(createdAt);
						no.setRead(false);
						no.setState(1);
						// Saving the row, posting GET_MESSAGES and the throttled alert all depend
						// on exists() returning false.
						if (!no.exists()) {
							no.save();

							SuccessEvent event = new SuccessEvent("GET_MESSAGES", null);
							EventBus.getDefault().post(event);

							String desc = jobj.getString("description");
							if (desc != null) {
								if (PushUtil.isBackground(context)) {
									long latestTime = PushUtil.getLatestTime(context);
									long currentTime = System.currentTimeMillis();
									// notify at most once every 2 seconds
									if (currentTime - latestTime > 2000L) {
										PushUtil.setLatestTime(context, currentTime);
										NotificationUtil.show(context, 1, "新的消息", desc);
									}
								}

							}
						}
					}
				}
			}
		} else if (pushCode == 15) {
			// SPACE_ACTIVED is posted even when sessionId is absent. A sync is launched only when
			// the session is not stored locally.
			SuccessEvent event = new SuccessEvent("SPACE_ACTIVED", null);
			EventBus.getDefault().post(event);

			if (jobj.has("sessionId")) {
				String sessionId = jobj.getString("sessionId");

				if (sessionId != null) {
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
				String sessionId = jobj.getString("sessionId");
				long joinedAt = jobj.getLong("joinedAt");

				// Code 16 looks up the Space by sessionId. joinedAt fills both updatedAt and
				// joinedAt, and identityState is set to 1. Otherwise the space is fetched.
				// SPACE_APPLY_ACCEPTED is posted in both cases.
				Space space = Space.getSpace(sessionId);
				if (space != null) {
					space.update("updatedAt=?,joinedAt=?, isJoined=?,identityState=?", joinedAt, joinedAt, true, 1);
				} else {
					getSpace(context, sessionId);
				}

				SuccessEvent event = new SuccessEvent("SPACE_APPLY_ACCEPTED", null);
				EventBus.getDefault().post(event);
			}

		} else if (pushCode == 17) {
			if (jobj.has("sessionId") && jobj.has("spaceId") && jobj.has("updatedAt")) {
				String spaceId = jobj.getString("spaceId");
				String sessionId = jobj.getString("sessionId");
				long updatedAt = jobj.getLong("updatedAt");

				// Code 17 looks up the Space by sessionId. If there is no row, a new one is saved
				// holding only sessionId, spaceId, updatedAt and the new-status flag.
				Space space = Space.getSpace(sessionId);
				if (space != null) {
					space.update("updatedAt=?, isJoined=?, hasNewStatus=?", updatedAt, true, true);
				} else {
					Space no = new Space();
					no.setSessionId(sessionId);
					no.setUpdatedAt(updatedAt);
					no.setSpaceId(spaceId);
					no.setHasNewStatus(true);
					no.save();
				}

				SuccessEvent event = new SuccessEvent("SPACE_HAS_NEW_STATUS", null);
				EventBus.getDefault().post(event);
			}
		} else if (pushCode == 18) {
			if (jobj.has("spaceId")) {
				String spaceId = jobj.getString("spaceId");
				if (spaceId != null) {
					// Code 18 passes spaceId as the sessionId parameter of all three requests.
					getSpace(context, spaceId);
					getSession(context, spaceId);
					getMessages(context, spaceId);
				}
			}
		} else if (pushCode == 20) {
			// Code 20 posts NEW_SPACE_INVITATION with no payload, whether or not spaceId is
			// present.
			SuccessEvent event = new SuccessEvent("NEW_SPACE_INVITATION", null);
			EventBus.getDefault().post(event);

			if (jobj.has("spaceId")) {
				String spaceId = jobj.getString("spaceId");
			}
		} else if (pushCode == 21) {
			if (jobj.has("uid")) {
				String uid = jobj.getString("uid");
				if (uid != null) {
					// Only one uid is kept under this key; each code 21 push overwrites the
					// previous value. The uid is also sent as the event payload.
					String newStatusId = "newStatusId";
					Setting setting = Setting.newInstance(context);
					setting.setString(newStatusId, uid);

					SuccessEvent event = new SuccessEvent("NEW_YOYO_STATUS", uid);
					EventBus.getDefault().post(event);
				}
			}
		}
	}

	/**
	 * Each helper below builds a parameter map holding the current token and an EXTRA_EXTENDED_ID
	 * tag, then hands it to the matching ServiceHelper call. This one tags the user request as
	 * GET_MEMBERS.
	 */
	private void getUser(Context context, String uid) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("EXTRA_EXTENDED_ID", "GET_MEMBERS");

		String token = AccountUtil.getToken(context);
		params.put("token", token);
		params.put("uid", uid);
		ServiceHelper.getInstance(context).getUser(params);
	}

	/**
	 * Same parameters and tag as getUser, but sent to the friend lookup.
	 */
	private void getFriend(Context context, String uid) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("EXTRA_EXTENDED_ID", "GET_MEMBERS");

		String token = AccountUtil.getToken(context);
		params.put("token", token);
		params.put("uid", uid);
		ServiceHelper.getInstance(context).getFriend(params);
	}

	/**
	 * Requests the session's messages newer than the latest locally stored message not sent by the
	 * current user.
	 */
	private void getMessages(Context context, String sessionId) {
		String token = AccountUtil.getToken(context);
		HashMap<String, Object> params = new HashMap<>();
		params.put("EXTRA_EXTENDED_ID", "GET_MESSAGES");
		params.put("token", token);
		params.put("sessionId", sessionId);

		String uid = AccountUtil.getUid(context);
		Session session = Session.getSession(sessionId);
		Message message = null;
		if (session != null) {
			message = session.getLatestMessageNotMine(uid);
		}
		// Example: for an unknown session, or one holding only the user's own messages,
		// lastMsgTime is 0L. Otherwise it is that message's createdAt.
		params.put("lastMsgTime", message == null ? 0L : message.getCreatedAt());
		ServiceHelper.getInstance(context).getMessageList(params);
	}

	/**
	 * Requests the applicant list, tagged GET_APPLICANTS.
	 */
	private void getApplicants(Context context) {
		String token = AccountUtil.getToken(context);
		HashMap<String, Object> params = new HashMap<>();
		params.put("EXTRA_EXTENDED_ID", "GET_APPLICANTS");
		params.put("token", token);
		ServiceHelper.getInstance(context).getApplicantList(params);
	}

	/**
	 * Requests the first page of the friend list, tagged GET_FRIENDS.
	 */
	private void getFriends(Context context) {
		String token = AccountUtil.getToken(context);
		HashMap<String, Object> params = new HashMap<>();
		params.put("EXTRA_EXTENDED_ID", "GET_FRIENDS");
		params.put("pageNumber", 1);
		params.put("token", token);
		ServiceHelper.getInstance(context).getFriendList(params);
	}

	/**
	 * Requests the status notification list, tagged GET_STATUS_NOTIFICATIONS.
	 */
	private void getStatusNotifications(Context context) {
		String token = AccountUtil.getToken(context);
		HashMap<String, Object> params = new HashMap<>();
		params.put("EXTRA_EXTENDED_ID", "GET_STATUS_NOTIFICATIONS");

		params.put("token", token);
		ServiceHelper.getInstance(context).getStatusNotificationList(params);
	}

	/**
	 * Requests one session by id, tagged GET_SESSION.
	 */
	private void getSession(Context context, String sessionId) {
		String token = AccountUtil.getToken(context);
		HashMap<String, Object> params = new HashMap<>();
		params.put("EXTRA_EXTENDED_ID", "GET_SESSION");

		params.put("token", token);
		params.put("sessionId", sessionId);
		ServiceHelper.getInstance(context).getSession(params);
	}

	/**
	 * The value is sent under the sessionId key even when callers pass a spaceId.
	 */
	private void getSpace(Context context, String sessionId) {
		String token = AccountUtil.getToken(context);
		HashMap<String, Object> params = new HashMap<>();
		params.put("EXTRA_EXTENDED_ID", "GET_SPACE");
		params.put("token", token);
		params.put("sessionId", sessionId);
		ServiceHelper.getInstance(context).getSpace(params);
	}
}
