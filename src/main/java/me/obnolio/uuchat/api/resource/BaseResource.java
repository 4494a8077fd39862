/*
 * Shared base for the resource classes: it makes request ids, hands requests to the RequestManager
 * queue, and builds the two Volley listeners that turn replies into ResourceCallback calls. A
 * reply reaches onSuccess only when it parsed and its head carries NO_ERROR's code. A missing body
 * or head, any other server code, or a Volley failure each goes to onFailure with the same request
 * id.
 */
package me.obnolio.uuchat.api.resource;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.UUID;

import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.api.response.Head;
import me.obnolio.uuchat.rest.RequestManager;
import me.obnolio.uuchat.util.LogUtil;

public class BaseResource {

    protected Context mContext;

    public BaseResource(Context context) {
        mContext = context;
    }

    protected long generateRequestId() {
        // The id is the low 64 bits of a random UUID, so it may be negative, and its uniqueness is
        // likely but never checked.
        return UUID.randomUUID().getLeastSignificantBits();
    }
    
    protected <T> void executeRequest(Request<T> request) {
        // The request runs asynchronously through RequestManager with the stored context, so the
        // listeners fire later.
        RequestManager.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * 创建网络响应回调
     * @param requestId 请求ID
     * @param callback 资源回调
     * @param <T> 返回数据类型
     * @return 网络响应监听
     */
    protected <T extends BaseResponse> Response.Listener<T> createResponseListener(final long requestId, final ResourceCallback callback) {
        return new Response.Listener<T>() {

            @Override
            public void onResponse(T data) {
                // With a null callback the reply is dropped.
                if (callback == null) return;

                if (data == null) {
                    callback.onFailure(requestId, Error.DATA_FORMAT_ERROR.code(), Error.DATA_FORMAT_ERROR.msg());
                } else {
                    Head head = data.getHead();
                    if (head == null) {
                        callback.onFailure(requestId, Error.DATA_FORMAT_ERROR.code(), Error.DATA_FORMAT_ERROR.msg());
                    } else {
                        // For example, a head with retCode 10000 reaches onSuccess, while any
                        // other code, say 40001, goes to onFailure with that code and the server's
                        // message.
                        if (head.getRetCode() != Error.NO_ERROR.code()) {
                            callback.onFailure(requestId, head.getRetCode(), head.getRetMessage());
                        } else {
                            callback.onSuccess(requestId, data);
                        }
                    }
                }
            }
        };
    }

    /**
     * 创建网络错误回调
     * @param requestId 请求ID
     * @param callback 资源回调
     * @return 网络错误监听
     */
    protected Response.ErrorListener createErrorListener(final long requestId, final ResourceCallback callback) {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is logged even when no callback is set.
                error.printStackTrace();
                LogUtil.e(error.toString());
                if (callback != null) {
                    // Each Volley error type maps to one Error entry. NoConnectionError is a
                    // subclass of NetworkError and so reports NETWORK_ERROR, and any unlisted type
                    // falls to UNKNOWN_ERROR.
                    if (error instanceof NetworkError) {
                        callback.onFailure(requestId, Error.NETWORK_ERROR.code(), Error.NETWORK_ERROR.msg());
                    } else if (error instanceof TimeoutError) {
                        callback.onFailure(requestId, Error.TIMEOUT_ERROR.code(), Error.TIMEOUT_ERROR.msg());
                    } else if (error instanceof AuthFailureError) {
                        callback.onFailure(requestId, Error.AUTH_ERROR.code(), Error.AUTH_ERROR.msg());
                    } else if (error instanceof ParseError) {
                        callback.onFailure(requestId, Error.PARSE_ERROR.code(), Error.PARSE_ERROR.msg());
                    } else if (error instanceof ServerError) {
                        callback.onFailure(requestId, Error.SERVER_ERROR.code(), Error.SERVER_ERROR.msg());
                    } else {
                        callback.onFailure(requestId, Error.UNKNOWN_ERROR.code(), Error.UNKNOWN_ERROR.msg());
                    }
                }
            }
        };
    }
}
