/*
 * Asks the space service to join spaces and reports only whether the call worked. The response
 * body is ignored, success always carries a null result, and nothing is stored locally.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.Map;

import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.resource.SpaceResource;
import me.obnolio.uuchat.api.response.BaseResponse;

public class JoinSpacesProcessor extends AbstractProcessor {

	private Context mContext;
	private SpaceResource mSpaceResource;

	public JoinSpacesProcessor(Context context) {
		mContext = context;
		mSpaceResource = new SpaceResource(context);
	}

	@Override
	public long process(final Map<String, Object> params, final ProcessorCallback callback) {
		final long logicId = generateRequestId();

		mSpaceResource.joinSpaces(params, new ResourceCallback() {

			@Override
			public void onSuccess(long requestId, BaseResponse response) {
				if (callback != null) {
					callback.onSuccess(logicId, null);
				}
			}

			@Override
			public void onFailure(long requestId, int errCode, String msg) {
				// Errors from SpaceResource reach the callback with the server's code and message,
				// keyed by the id process returned.
				if (callback != null) {
					callback.onFailure(logicId, errCode, msg);
				}
			}
		});

		return logicId;
	}

}
