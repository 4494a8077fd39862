/*
 * Volley request that sends a map of fields as a multipart body and parses the JSON reply with
 * Gson into the caller's response class. The constructor takes the "token" entry out of the map so
 * it travels only as an Authorization header. It then builds the URL (for GET, the remaining
 * fields are added as an encoded query string), logs the call and fills the multipart entity.
 * Volley later reads that prepared state through getHeaders, getBodyContentType and getBody, then
 * calls parseNetworkResponse and deliverResponse with the typed result.
 */
package me.obnolio.uuchat.rest;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import me.obnolio.uuchat.api.response.BaseResponse;
import me.obnolio.uuchat.util.LogUtil;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartRequest<T extends BaseResponse> extends Request<T> {

    private final Response.Listener<BaseResponse> mListener;
    private final Gson mGson = new Gson();
    private final Class<T> mClazz;
    /**
     * Built without a progress listener, so uploads through this request only log their
     * percentage.
     */
    private final MultipartEntity mEntity = new CustomMultipartEntity(null);

    private String mToken;
    private String mUrl;

    public MultipartRequest(int method, String url, Map<String, Object> multiParts,
            Class<T> clazz, Response.Listener<BaseResponse> listener,
            Response.ErrorListener errorListener) {
        // The superclass URL is built before the token is removed, but getUrl skips "token"
        // itself, so the token never reaches the query string.
        super(method, method == Request.Method.GET ? getUrl(url, multiParts) : url, errorListener);
        // 30-second timeout, no retries, no backoff growth.
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        // multiParts must not be null here; removing the token also changes the caller's own map.
        if (multiParts.containsKey("token")) {
            mToken = (String)multiParts.get("token");
            multiParts.remove("token");
        }

        // For non-GET methods the fields go only into the body; for GET they are in the query
        // string and are still added to the body.
        mUrl = method == Request.Method.GET ? getUrl(url, multiParts) : url;
        LogUtil.i("[M " + getMethod(method) + " " + mUrl + "] "
                + (multiParts == null ? "{}" : multiParts.toString()));
        mClazz = clazz;
        mListener = listener;
        buildMultipartEntity(multiParts);
    }

    /**
     * Appends each field whose key and value are non-null and whose key is not "token" as
     * key=value, with "?" before the first and "&" before the rest, and values URL-encoded. For
     * example, "/users" with {page=2, q=a b} gives "/users?page=2&q=a+b", in the map's iteration
     * order. A null url stays null, and a null or empty map leaves the url unchanged.
     */
    private static String getUrl(String url, Map<String, Object> params) {
        if (url == null) {
            url = null;
        } else if (params != null) {
            StringBuffer sb = new StringBuffer();
            Iterator<Entry<String, Object>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, Object> entry = iterator.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                if (key == null || "token".equals(key) || value == null) {
                    continue;
                }
                sb.append(sb.length() == 0 ? "?" : "&").append(key).append("=")
                        .append(encodeParam(value.toString()));
            }
            url += sb.toString();
        }
        return url;
    }

    private static String encodeParam(String param) {
        String encodeUrl = null;
        try {
            encodeUrl = URLEncoder.encode(param, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Falls back to the raw text if UTF-8 encoding throws.
        return encodeUrl != null ? encodeUrl : param;
    }

    /**
     * Readable method name for the log line only; unknown codes print as their number.
     */
    private String getMethod(int method) {
        String s;
        switch (method) {
            case Request.Method.DELETE:
                s = "DELETE";
                break;
            case Request.Method.GET:
                s = "GET";
                break;
            case Request.Method.POST:
                s = "POST";
                break;
            case Request.Method.PUT:
                s = "PUT";
                break;
            default:
                s = String.valueOf(method);
                break;
        }
        return s;
    }

    /**
     * Null values are skipped. File values become file parts, and everything else is sent as its
     * toString() text in UTF-8. An encoding failure logs and drops just that field.
     */
    private void buildMultipartEntity(Map<String, Object> multiParts) {
        Iterator<Entry<String, Object>> iterator = multiParts.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, Object> entry = iterator.next();
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            try {
                if (value instanceof File) {
                    mEntity.addPart(entry.getKey(), new FileBody((File)value));
                } else {
                    StringBody body = new StringBody(value.toString(), Charset.forName("utf-8"));
                    mEntity.addPart(entry.getKey(), body);
                }
            } catch (UnsupportedEncodingException e) {
                VolleyLog.e("UnsupportedEncodingException");
            }
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // With a token, only the Authorization header is sent, replacing the default headers;
        // without one, Volley's defaults apply.
        if (!TextUtils.isEmpty(mToken)) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Token " + mToken);
            return headers;
        } else {
            return super.getHeaders();
        }
    }

    @Override
    public String getBodyContentType() {
        // The content type carries the multipart boundary, so it must come from the same entity
        // that getBody writes.
        return mEntity.getContentType().getValue();
    }

    public MultipartEntity getEntity() {
        return mEntity;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole body, files included, is written into memory before it is sent.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            mEntity.writeTo(bos);
        } catch (IOException e) {
            // A write failure is logged and fails the request, so a partial body is never sent;
            // Volley hands the exception to the error listener as a plain VolleyError.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            throw new RuntimeException("IOException writing to ByteArrayOutputStream", e);
        }
        return bos.toByteArray();
    }

    @Override
    public void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            LogUtil.i("[M " + mUrl + "] " + json);
            result = Response.success(mGson.fromJson(json, mClazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both a decoding failure and malformed JSON end as a ParseError for the error
            // listener.
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }

}
