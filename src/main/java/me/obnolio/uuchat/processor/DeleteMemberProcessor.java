/*
 * Removes a member from a space through MembersResource, then marks the local Member row for the
 * sessionId and uid params as not alive and refreshes the Space's membersCount. The row is kept
 * with isAlive false rather than deleted. After any server success the callback gets onSuccess
 * with null, whether or not a local member or space was found.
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
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.util.TaskUtil;

public class DeleteMemberProcessor extends AbstractProcessor {
	private MembersResource mMembersResource;

	public DeleteMemberProcessor(Context context) {
		mMembersResource = new MembersResource(context);
	}

	@Override
	public long process(final Map<String, Object> params,
			final ProcessorCallback callback) {
		final long logicId = generateRequestId();
		mMembersResource.deleteMember(params, new ResourceCallback() {

			@Override
			public void onSuccess(long requestId, BaseResponse response) {
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... args) {
						String sessionId = (String) params.get("sessionId");
						String uid = (String) params.get("uid");
						// The member is marked before the count is read, so getMemberCount runs
						// after the change.
						delete(sessionId, uid);
						Space space = Space.getSpace(sessionId);
						if (space != null) {
							space.update("membersCount=?",
									Member.getMemberCount(sessionId));
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						if (callback != null) {
							callback.onSuccess(logicId, null);
						}
					}

				}, new Void[0]);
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

	private void delete(String sessionId, String uid) {
		Member member = getMember(sessionId, uid);
		deleteMember(member);
	}

	/**
	 * Matches on both sessionId and uid; executeSingle returns one row or null.
	 */
	private Member getMember(String sessionId, String uid) {
		return new Select().from(Member.class)
				.where("sessionId=? and uid=?",
						sessionId, uid).executeSingle();
	}

	private void deleteMember(Member member) {
		// A null member is skipped without error; only the isAlive column is written.
		if (member != null && member.exists()) {
			member.setAlive(false);
			member.update("isAlive=?", member.isAlive());
		}
	}
}
