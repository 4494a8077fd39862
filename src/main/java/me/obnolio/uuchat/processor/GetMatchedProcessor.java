/*
 * Requests matched users through CardsResource and hands the result list straight to the caller,
 * without touching the database or starting an AsyncTask. The ProcessorCallback therefore runs on
 * whatever thread ResourceCallback is invoked on. Every outcome is reported under the id that
 * process generated and returned. A missing body or results list becomes DATA_FORMAT_ERROR.
 */
package me.obnolio.uuchat.processor;

import android.content.Context;

import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.api.resource.CardsResource;
import me.obnolio.uuchat.api.resource.ResourceCallback;
import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.UserListResponse;
import me.obnolio.uuchat.model.User;

public class GetMatchedProcessor extends AbstractProcessor {

    private CardsResource mCardsResource;

    public GetMatchedProcessor(Context context) {
        mCardsResource = new CardsResource(context);
    }

    @Override
    public long process(Map<String, Object> params, final ProcessorCallback callback) {
        final long logicId = generateRequestId();
        mCardsResource.getMatched(params, new ResourceCallback() {
            @Override
            public void onSuccess(long requestId, BaseResponse response) {
                // Parsing is done inline, and the cast assumes getMatched delivers a
                // UserListResponse.
                UserListResponse rsp = (UserListResponse) response;
                UserListResponse.Body body = rsp.getBody();
                if (body == null) {
                    if (callback != null) {
                        callback.onFailure(logicId, me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.code(),
                                me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.msg());
                    }
                } else {
                    // An empty list counts as success; only null results count as a format error.
                    List<User> users = body.getResults();
                    if (users == null) {
                        if (callback != null) {
                            callback.onFailure(logicId, me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.code(),
                                    me.obnolio.uuchat.api.resource.Error.DATA_FORMAT_ERROR.msg());
                        }
                    } else {
                        if (callback != null) {
                            callback.onSuccess(logicId, users);
                        }
                    }
                }
            }

            @Override
            public void onFailure(long requestId, int errCode, String errMsg) {
                if (callback != null) {
                    // The resource's requestId is dropped and logicId is used in its place,
                    // matching the value process returned.
                    callback.onFailure(logicId, errCode, errMsg);
                }
            }
        });
        return logicId;
    }
}
