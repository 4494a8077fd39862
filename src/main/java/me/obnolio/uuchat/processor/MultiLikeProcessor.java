/*
 * Sends a batch like of cards and hands back the list of cards from the response without storing
 * anything. A missing body or a missing list becomes a DATA_FORMAT_ERROR failure. All of this work
 * happens inside the resource callback, with no AsyncTask.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.CardsResource;
import me.obnolio.uuchat.api.resource.Error;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.CardResponse;
import me.obnolio.uuchat.model.Card;

public class MultiLikeProcessor extends AbstractProcessor{
	
	private CardsResource mCardsResource;

	public MultiLikeProcessor(Context context) {
		mCardsResource = new CardsResource(context);
	}

	@Override
	public long process(final Map<String, Object> params, final ProcessorCallback callback) {
		final long logicId = generateRequestId();
		
		mCardsResource.multiLike(params, new ResourceCallback() {
			
			@Override
			public void onSuccess(long requestId, BaseResponse response) {
				CardResponse rsp = (CardResponse) response;
				CardResponse.Body body = rsp.getBody();
				if (body == null) {
					if (callback != null) {
						callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(), Error.DATA_FORMAT_ERROR.msg());
					}
					return;
				}
				
				List<Card> cards = body.getResults();
				// Only null is rejected; an empty list still passes through as success.
				if (cards == null) {
					if (callback != null) {
						callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(), Error.DATA_FORMAT_ERROR.msg());
					}					
					return;
				}
				
				if (callback != null) {
					// The callback receives the List of Card as its Object result, so callers cast
					// it back.
					callback.onSuccess(logicId, cards);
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
