/*
 * Receives the outcome of a bind request, reports it to a listener as a JSON string, and on
 * success updates stored bind info and requests a bind token. The JSON holds either error details
 * or a push token built from the returned channel and user ids.
 */
package com.baidu.android.pushservice.bind;

import android.text.TextUtils;

import com.baidu.android.pushservice.util.PushTokenUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class BindResultHandler implements ResultCallback {
    final int bindType;
    final String tag;
    final String apiKey;
    final BindListener listener;
    final boolean notifyFlag;
    final BindManager manager;

    BindResultHandler(final BindManager manager, final BindListener listener, final String apiKey, final int bindType, final String tag, final boolean notifyFlag) {
        super();
        this.manager = manager;
        this.listener = listener;
        this.apiKey = apiKey;
        this.bindType = bindType;
        this.tag = tag;
        this.notifyFlag = notifyFlag;
    }

    @Override
    public void onBindResult(final int error, final HashMap<String, String> hashMap) {
        // pushToken stays null when there is no listener, so the token callback then receives
        // null.
        String pushToken = null;
        // A null map means nothing is reported and no follow-up request is made, whatever the
        // error code.
        if (hashMap != null) {
            final String channelId = hashMap.get("channel_id");
            final String userId = hashMap.get("user_id");
            if (this.listener != null) {
                pushToken = PushTokenUtils.createPushToken(this.manager.context, channelId, userId);
                final JSONObject jsonObject = new JSONObject();
                // A zero error with an empty token is still reported with the failure payload,
                // carrying error 0 and no pushToken.
                if (error != 0 || TextUtils.isEmpty(pushToken)) {
                    try {
                        jsonObject.put("error", error);
                        jsonObject.put("api_key", this.apiKey);
                        jsonObject.put("error_msg", hashMap.get("error_msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    this.listener.onResult(error, jsonObject.toString());
                } else {
                    try {
                        jsonObject.put("type", "bind_light");
                        jsonObject.put("error", error);
                        jsonObject.put("pushToken", pushToken);
                        jsonObject.put("api_key", this.apiKey);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    this.listener.onResult(error, jsonObject.toString());
                }
            }
            if (error == 0) {
                // Bind type 5 skips updating stored bind info but still requests a token.
                if (this.bindType != 5) {
                    this.manager.updateBindInfo(this.apiKey, null, true);
                }
                this.manager.requestBindToken(this.apiKey, null, null, new BindTokenCallback(this, pushToken));
            }
        }
    }
}
