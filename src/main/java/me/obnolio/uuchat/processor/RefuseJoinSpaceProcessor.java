/*
 * Sends a refusal to join a space. Once the server accepts it, sets identityState to 4 on the
 * local Space row for the request's sessionId. The lookup and update run in an AsyncTask
 * background step. The caller's ProcessorCallback then gets the id returned by process and the
 * updated Space, or null when no local Space exists.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.SpaceResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.util.TaskUtil;

public class RefuseJoinSpaceProcessor extends AbstractProcessor {

	private Context mContext;
	/**
	 * Holds the SpaceResource that sends the refusal.
	 */
	private SpaceResource mMembersResource;

	public RefuseJoinSpaceProcessor(Context context) {
		mContext = context;
		mMembersResource = new SpaceResource(context);
	}

	@Override
	public long process(final Map<String, Object> params, final ProcessorCallback callback) {
		final long logicId = generateRequestId();

		mMembersResource.refuseJoinSpace(params, new ResourceCallback() {
			@Override
			public void onSuccess(long requestId, final BaseResponse response) {
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Space>() {
					@Override
					protected Space doInBackground(Void... args) {
						String sessionId = (String) params.get("sessionId");

						Space space = Space.getSpace(sessionId);
						if (space != null) {
							// 更新拒绝加入圈子后的本地数据库
							String where = "identityState=? ";
							// Only identityState changes; isJoined and the other columns keep
							// their stored values.
							space.update(where, 4);
						}

						return space;
					}

					@Override
					protected void onPostExecute(Space space) {
						super.onPostExecute(space);
						if (callback != null) {
							// Success is reported even when space is null, so callers must not
							// assume a Space result.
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
}
