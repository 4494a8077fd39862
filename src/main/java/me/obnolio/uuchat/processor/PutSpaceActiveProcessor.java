/*
 * Sends a request that marks a space active, then stores the Space the server returns and flags
 * that Space's Session. process returns its own id at once, before any network result. The
 * server's answer arrives through ResourceCallback, the parsing and database writes run in an
 * AsyncTask's background step, and the caller's ProcessorCallback is answered from onPostExecute
 * with that same id.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.SpaceResource;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.SpaceResponse;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.util.TaskUtil;

public class PutSpaceActiveProcessor extends AbstractProcessor {

	private SpaceResource mSpaceResource;

	public PutSpaceActiveProcessor(Context context) {
		mSpaceResource = new SpaceResource(context);
	}

	@Override
	public long process(final Map<String, Object> params, final ProcessorCallback callback) {
		// This id goes back to the caller and to every callback; the resource's own requestId is
		// never passed on.
		final long logicId = generateRequestId();

		mSpaceResource.putSpaceActive(params, new ResourceCallback() {
			@Override
			public void onSuccess(long requestId, final BaseResponse response) {
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, Space>() {
					@Override
					protected Space doInBackground(Void... params) {
						Space space = null;
						SpaceResponse rsp = (SpaceResponse) response;
						SpaceResponse.Body body = rsp.getBody();
						// A missing body, or a body without a result, leaves space null, and
						// onPostExecute then reports DATA_FORMAT_ERROR instead of success.
						if (body != null) {
							space = body.getResult();
							if (space != null) {
								save(space);
							}
						}
						return space;
					}

					@Override
					protected void onPostExecute(Space space) {
						super.onPostExecute(space);
						if (callback != null) {
							if (space != null) {
								callback.onSuccess(logicId, space);
							}
							else {
								callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(), Error.DATA_FORMAT_ERROR.msg());
							}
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

	private void save(Space space) {
		// 保存space
		space.save();
		// 更新session
		Session session = space.getSession();
		// The Session is updated only when it already has a database row; a Session that was never
		// saved is left alone and is not created here.
		if (session != null && session.exists()) {
			session.update("isSpaceActived=?", true);
		}
	}
}
