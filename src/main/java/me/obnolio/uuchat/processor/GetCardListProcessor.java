/*
 * Fetches the card list and hands it to the caller without storing anything locally. With no
 * database work, the reply is checked directly in the resource callback and no background task is
 * started. A missing body or result list gives DATA_FORMAT_ERROR, otherwise the cards go to
 * onSuccess. Server failures pass through, all with the id process returns.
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

public class GetCardListProcessor extends AbstractProcessor {
	private CardsResource mCardsResource;
	
	public GetCardListProcessor(Context context) {
		mCardsResource = new CardsResource(context);
	}

	@Override
	public long process(Map<String, Object> params, final ProcessorCallback callback) {
		final long logicId = generateRequestId();
		mCardsResource.getCardList(params, new ResourceCallback() {
			@Override
			public void onSuccess(long requestId, BaseResponse response) {
				// The cast assumes getCardList replies with a CardResponse. The caller's callback
				// runs on whatever thread the resource uses to call back.
				CardResponse rsp = (CardResponse) response;
				CardResponse.Body body = rsp.getBody();
				if (body == null) {
					if (callback != null) {
						callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(), Error.DATA_FORMAT_ERROR.msg());
					}
				} else {
					List<Card> cards = body.getResults();
					if (cards == null) {
						if (callback != null) {
							callback.onFailure(logicId, Error.DATA_FORMAT_ERROR.code(), Error.DATA_FORMAT_ERROR.msg());
						}
					} else {
						if (callback != null) {
							// An empty card list is passed on as success; only a null list counts
							// as a format error.
							callback.onSuccess(logicId, cards);
						}
					}
				}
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
