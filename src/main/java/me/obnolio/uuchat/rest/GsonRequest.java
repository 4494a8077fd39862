/*
 * The constructor does the preparation. For GET and DELETE it hands the URL, with the parameters
 * appended, to super. It then copies the same map into mParams as strings, skipping null keys or
 * values and moving the token to mToken. While sending, Volley reads getHeaders and getParams.
 * parseNetworkResponse decodes the bytes with the reply's charset, falling back to UTF-8, and
 * turns decoding or JSON errors into a ParseError. deliverResponse hands the parsed object to the
 * listener, if there is one.
 */
package me.obnolio.uuchat.rest;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import me.obnolio.uuchat.util.LogUtil;

/**
 * Volley request that sends parameters as a form body (POST, PUT) or as a query string (GET,
 * DELETE, which carry no body), and parses the JSON reply with Gson into the given class. As with
 * MultipartRequest, a "token" parameter is taken out and sent as the Authorization header.
 */
public class GsonRequest<T> extends Request<T> {

    private final Response.Listener<T> mListener;
    private final Gson mGson = new Gson();
    private final Class<? extends T> mClazz;
    private final Map<String, String> mParams = new HashMap<String, String>();

    private String mToken;
    private String mUrl;

    public GsonRequest(int method, String url, Map<String, Object> params, Class<? extends T> clazz,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The super call must come first, so the query URL is built by a static method from the
        // raw map before the loop below has run.
        super(method, hasQuery(method) ? getUrl(url, params) : url, errorListener);
        if (params != null) {
            Iterator<Entry<String, Object>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, Object> entry = iterator.next();
                // Null keys and null values are dropped here, just as getUrl skips them, so a null
                // parameter is neither sent nor logged.
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                // The token never enters mParams, so it goes out in neither the body nor the query
                // string; getHeaders sends it instead.
                if ("token".equals(entry.getKey())) {
                    mToken = entry.getValue().toString();
                } else {
                    mParams.put(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        // This is Volley's getter, which returns the URL passed to super, with the query already
        // appended for GET and DELETE.
        mUrl = getUrl();
        // The body parameters are logged only for methods that send a body; for GET and DELETE
        // they already appear in the logged URL.
        LogUtil.i("[G " + method + " " + mUrl + "] " + (hasQuery(method) ? "" : mParams.toString()));
        mClazz = clazz;
        mListener = listener;
    }

    private static boolean hasQuery(int method) {
        return method == Request.Method.GET || method == Request.Method.DELETE;
    }

    /**
     * Appends every non-null parameter but the token, its value UTF-8 URL-encoded.
     */
    private static String getUrl(String url, Map<String, Object> params) {
        if (url == null || params == null) {
            return url;
        }
        StringBuilder sb = new StringBuilder();
        Iterator<Entry<String, Object>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key == null || "token".equals(key) || value == null) {
                continue;
            }
            // The first parameter gets "?" unless the URL already has a query; every other
            // parameter gets "&". For example, "/list" with page=2 and q="a b" gives
            // "/list?page=2&q=a+b", in whatever order the map iterates.
            sb.append(sb.length() == 0 && url.indexOf('?') < 0 ? "?" : "&").append(key).append("=")
                    .append(encodeParam(value.toString()));
        }
        return url + sb.toString();
    }

    private static String encodeParam(String param) {
        try {
            return URLEncoder.encode(param, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support; if it were not, the value would
            // go out unencoded.
            return param;
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // An empty token counts as none, and Volley's default headers are used.
        if (!TextUtils.isEmpty(mToken)) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Token " + mToken);
            return headers;
        } else {
            return super.getHeaders();
        }
    }

    /**
     * The form body of POST and PUT; GET and DELETE already carry these in the URL.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return hasQuery(getMethod()) ? null : mParams;
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            LogUtil.i("[G " + mUrl + "] " + json);
            // The cache entry is built from the reply's headers, so Volley's own cache rules apply
            // to the result.
            return Response.success(mGson.fromJson(json, mClazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

}
