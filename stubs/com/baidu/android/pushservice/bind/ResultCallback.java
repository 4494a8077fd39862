/*
 * Stand-in for ResultCallback of the Baidu push SDK (com.baidu.android.pushservice.bind): a push
 * service, not rebuilt here. The SDK's own BindResultHandler, kept in the project, implements it.
 */
package com.baidu.android.pushservice.bind;

import java.util.HashMap;

interface ResultCallback {
    void onBindResult(int error, HashMap<String, String> result);
}
