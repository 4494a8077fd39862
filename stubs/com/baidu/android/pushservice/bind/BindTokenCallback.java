/*
 * Stand-in for BindTokenCallback of the Baidu push SDK (com.baidu.android.pushservice.bind): a
 * push service, not rebuilt here. It carries a bind result and its push token to a token request,
 * which BindManager here never sends.
 */
package com.baidu.android.pushservice.bind;

class BindTokenCallback {

    final BindResultHandler handler;
    final String pushToken;

    BindTokenCallback(BindResultHandler handler, String pushToken) {
        this.handler = handler;
        this.pushToken = pushToken;
    }
}
