/*
 * After the server confirms that the current user left a group session, marks that user's Member
 * row not alive and the Session inactive in the local ActiveAndroid tables. It then updates the
 * session's Space, if one exists. Rows are flagged and never deleted. The database work runs in an
 * AsyncTask background step, and the caller is answered from onPostExecute with the id that
 * process returned; a server failure is passed straight through.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.query.Select;

import java.util.Map;

import me.obnolio.uuchat.api.resource.MembersResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class QuitGroupProcessor extends AbstractProcessor {

	private Context mContext;
	private MembersResource mMembersResource;

	public QuitGroupProcessor(Context context) {
		mContext = context;
		mMembersResource = new MembersResource(context);
	}

	@Override
	public long process(final Map<String, Object> params, final ProcessorCallback callback) {
		final long logicId = generateRequestId();

		mMembersResource.quitGroup(params, new ResourceCallback() {
			@Override
			public void onSuccess(long requestId, final BaseResponse response) {
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Space>() {
					@Override
					protected Space doInBackground(Void... args) {
						// The same params map that was sent to the server supplies the local key,
						// so it must carry sessionId as a String.
						String sessionId = (String) params.get("sessionId");
						// Only the signed-in account's own Member row is flagged; the session's
						// other members are left untouched.
						String uid = AccountUtil.getUid(mContext);

						delete(sessionId, uid);

						Space space = Space.getSpace(sessionId);
						if (space != null) {
							// 更新退出圈子后的本地数据库
							String where = "isJoined=?,identityState=?";
							// Sets isJoined to false and identityState to 5 in a single update.
							// RefuseJoinSpaceProcessor writes 4 to the same column.
							space.update(where, false, 5);
						}

						return space;
					}

					@Override
					protected void onPostExecute(Space space) {
						super.onPostExecute(space);
						if (callback != null) {
							// A group chat that is no space has left as well: null is its result.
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

	/**
	 * 将该成员及其会话在本地设置为删除状态
	 *
	 * @param sessionId
	 * @param uid
	 */
	private void delete(String sessionId, String uid) {
		// 更新成员
		Member member = getMember(sessionId, uid);
		deleteMember(member);

		// 更新会话
		Session session = getSession(sessionId);
		deleteSession(session);
	}

	/**
	 * executeSingle yields the first matching row or null; a missing member or session then falls
	 * through the checks in deleteMember and deleteSession.
	 */
	private Member getMember(String sessionId, String uid) {
		return new Select().from(Member.class)
				.where("sessionId=? and uid=?", sessionId, uid)
				.executeSingle();
	}

	private Session getSession(String sessionId) {
		return new Select().from(Session.class)
				.where("sessionId=?", sessionId)
				.executeSingle();
	}

	private void deleteMember(Member member) {
		// exists() skips objects that have no stored row. setAlive runs first so that the value
		// written equals the in-memory field.
		if (member != null && member.exists()) {
			member.setAlive(false);
			member.update("isAlive=?", member.isAlive());
		}
	}

	private void deleteSession(Session session) {
		if (session != null && session.exists()) {
			session.setActive(false);
			session.update("isActive=?", session.isActive());
		}
	}
}
