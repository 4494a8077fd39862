/*
 * Sends a batch dislike of cards and reports only success or failure. The response is not read.
 * Success carries a null result, and server errors keep their code and message under the id
 * returned by process.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.Map;

import me.obnolio.uuchat.api.resource.CardsResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;

public class MultiDislikeProcessor extends AbstractProcessor {
	
	private CardsResource mCardsResource;

	public MultiDislikeProcessor(Context context) {
		mCardsResource = new CardsResource(context);
	}

	@Override
	public long process(final Map<String, Object> params, final ProcessorCallback callback) {
		final long logicId = generateRequestId();
		
		mCardsResource.multiDislike(params, new ResourceCallback() {
			
			@Override
			public void onSuccess(long requestId, BaseResponse response) {
				if (callback != null) {
					callback.onSuccess(logicId, null);
				}
			}
			
			@Override
			public void onFailure(long requestId, int errCode, String msg) {
				if (callback != null) {
					callback.onFailure(logicId, errCode, msg);
				}
			}
		});
		
		return logicId;
	}
}
