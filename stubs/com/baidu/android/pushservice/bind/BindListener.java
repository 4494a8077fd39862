/*
 * Stand-in for BindListener of the Baidu push SDK (com.baidu.android.pushservice.bind): a push
 * service, not rebuilt here. BindResultHandler tells it the bind result as JSON.
 */
package com.baidu.android.pushservice.bind;

public interface BindListener {
    void onResult(int error, String result);
}
