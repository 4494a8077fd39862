/*
 * Started with a sessionId and an action, this service fetches whatever a notification says has
 * changed, and does so only while a login token is stored. New messages for an unknown session
 * first fetch the session. A known session fetches its messages, plus its members if it is a
 * group. Requests go out through ServiceHelper, each tagged with an EXTRA_EXTENDED_ID, and the
 * main-thread success handler routes answers by that tag. A fetched session triggers the same
 * member and message requests. Full member pages trigger the next page, with mPageNums holding
 * each session's current page.
 */
package me.obnolio.uuchat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.util.AccountUtil;

/**
 *  同步会话,当收到通知来的时候启动该服务来请求服务器更新会话
 */
public class SessionSyncService extends Service {

	/**
	 * Only read and written from onStart and the main-thread event handlers, all on the main
	 * thread, so a plain HashMap needs no locking.
	 */
	private Map<String, Integer> mPageNums = new HashMap<String, Integer>();
	
	public final static String HAS_NEW_MESSAGES = "HAS_NEW_MESSAGES";
	public final static String SESSION_UPDATED = "SESSION_UPDATED";
	public final static String MEMBER_CHANGED = "MEMBER_CHANGED";
	
	/**
	 * Paging stops at the first page holding fewer than this many members. For 250 members, pages
	 * 1 and 2 return 100 each and page 3 returns 50, which ends paging.
	 */
	private final static int PAGE_SIZE = 100;

	@Override
	public void onCreate() {
		super.onCreate();
		// Registration lasts until onDestroy, so the service receives every SuccessEvent on the
		// bus in that time, not just its own.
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
		// If the process is killed, the system restarts the service and delivers the Intent again.
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		String token = AccountUtil.getToken(SessionSyncService.this);
		// Without a token, nothing is requested, since every request below carries it.
		if (TextUtils.isEmpty(token)) {
			return;
		}
		
		String sessionId = intent.getStringExtra("sessionId");
		if (sessionId == null) {
			return;
		}
		
		String action = intent.getStringExtra("action");
		if (HAS_NEW_MESSAGES.equals(action)) {
			// 根据id从本地查找会话,找不到就从远程获取
			Session session = Session.getSession(sessionId);
			// A session missing locally is fetched first. Its GET_SESSION answer then starts the
			// member and message requests.
			if (session == null) {
				getSession(sessionId);
			} else {
				// 类型2为群聊
				if (Session.TYPE_GROUP == session.getType()) {
					// 从第一页获取成员列表
					mPageNums.put(sessionId, 1);
					// Restarts paging at page 1, overwriting any paging already in progress for
					// this session.
					getMembers(sessionId, 1);
				}

				getMessages(sessionId);
			}
		} else if (SessionSyncService.SESSION_UPDATED.equals(action)) {
			getSession(sessionId);
		} else if (SessionSyncService.MEMBER_CHANGED.equals(action)) {
			// 从第一页获取成员列表
			mPageNums.put(sessionId, 1);
			getMembers(sessionId, 1);
		}
	}

	private void getSession(String sessionId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("EXTRA_EXTENDED_ID", "GET_SESSION");
		params.put("token", AccountUtil.getToken(SessionSyncService.this));
		params.put("sessionId", sessionId);
		
		// The tag in params is how onEventMainThread recognises this answer.
		ServiceHelper.getInstance(SessionSyncService.this).getSession(params);
	}

	/**
	 * 按页获取会话的成员列表，每页 PAGE_SIZE 个
	 * @param sessionId 会话Id
	 * @param pageNum 分页索引,从1开始
	 **/
	private void getMembers(String sessionId, int pageNum) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("EXTRA_EXTENDED_ID", "GET_MEMBERS");
		params.put("token", AccountUtil.getToken(SessionSyncService.this));
		params.put("sessionId", sessionId);
		params.put("pageNum", pageNum);
		params.put("pageSize", PAGE_SIZE);
		
		// Callers record pageNum in mPageNums before calling, so the handler can advance from it.
		ServiceHelper.getInstance(SessionSyncService.this).getMemberList(params);
	}
	
	/**
	 * 从服务器获取用户的信息
	 * @param uids 以逗号分隔的用户id
	 */
	private void getUsers(String uids) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("EXTRA_EXTENDED_ID", "GET_USERS");
		params.put("token", AccountUtil.getToken(SessionSyncService.this));
		// A comma-separated id list built by convertToUids.
		params.put("uids", uids);

		ServiceHelper.getInstance(SessionSyncService.this).getUserList(params);
	}

	private void getMessages(String sessionId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("EXTRA_EXTENDED_ID", "GET_MESSAGES");
		params.put("token", AccountUtil.getToken(SessionSyncService.this));
		params.put("sessionId", sessionId);
		
		Session session = Session.getSession(sessionId);
		Message message = null;
		if (session != null) {
			message = session.getLatestMessageNotMine(AccountUtil.getUid(SessionSyncService.this));
		}
		// 本地最新一条非自己发送的消息的时间，可以没有
		params.put("lastMsgTime", message == null ? 0L : message.getCreatedAt());
		
		ServiceHelper.getInstance(SessionSyncService.this).getMessageList(params);
	}

	/**
	 * Events whose extended id matches none of the four tags fall through untouched.
	 */
	public void onEventMainThread(SuccessEvent event) {

		if ("GET_SESSION".equals(event.getExtendedId())) {
			if (event.getObj() instanceof Session) {
				Session session = (Session) event.getObj();

				if (session != null) {
					String sessionId = session.getSessionId();

					// 从第一页获取成员列表，单聊不处理成员
					if (Session.TYPE_GROUP == session.getType()) {
						mPageNums.put(sessionId, 1);
						getMembers(sessionId, 1);
					}

					getMessages(sessionId);
				}
			}
		} else if ("GET_MEMBERS".equals(event.getExtendedId())) {
			if (event.getObj() instanceof List<?>) {
				@SuppressWarnings("unchecked")
				List<Member> members = (ArrayList<Member>) event.getObj();

				// 1.拼接用户id,去获取相应的用户
				// 2.如果返回的数量为PAGE_SIZE,表示可能还有下一页,直接拼用户Id然后发送获取下一页
				// 如果没有那么直接拼接uid然后去请求用户

				if (members != null) {
					int count = members.size();
					if (count != 0) {
						String uids = convertToUids(members);
						getUsers(uids);

						// 如果获取的数量等于 PAGE_SIZE 表示会话的成员列表中仍有用户未被获取
						String sessionId = members.get(0).getSessionId();
						// The session id comes from the first member, so a page is taken to belong
						// to a single session. A full page advances the recorded page, for example
						// from 2 to 3, and requests it. A full last page is followed by an empty
						// one, which does nothing and leaves the entry in place.
						if (count < PAGE_SIZE) {
							// 已获取完毕
							mPageNums.remove(sessionId);
						} else {
							Integer pageNum = mPageNums.get(sessionId);
							// When no page is recorded, page 1 is requested again and recorded, so
							// the next full page moves on to page 2.
							if (pageNum == null || pageNum == 0) {
								pageNum = 1;
							} else {
								pageNum++;
							}
							mPageNums.put(sessionId, pageNum);

							getMembers(sessionId, pageNum);
						}
					}
				}
			}
		} else if ("GET_USERS".equals(event.getExtendedId())) {
		} else if ("GET_MESSAGES".equals(event.getExtendedId())) {
			
		}
	}

	/**
	 * Joins uids with commas and no trailing comma, so 3, 5 and 8 give "3,5,8". Returns null for a
	 * null or empty list.
	 */
	private String convertToUids(List<Member> memberList) {
		String uids = null;
		
		if (memberList == null || memberList.isEmpty()) {
			return null;
		}
		
		StringBuffer uidBuffer = new StringBuffer();
		int count = memberList.size();
		for (int index = 0; index < count; index++) {
			Member member = memberList.get(index);
			uidBuffer.append(member.getUid()).append(
					index == count - 1 ? "" : ",");
		}
		
		uids = uidBuffer.toString();
		
		return uids;
	}
	
	/**
	 * Failures are received and dropped. No retry is made, and any mPageNums entry for the session
	 * stays.
	 */
	public void onEventMainThread(ErrorEvent event) {
		
	}

}
