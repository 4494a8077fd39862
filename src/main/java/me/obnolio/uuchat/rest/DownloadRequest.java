/*
 * GET request that saves the whole response body to a given file path and delivers that path as
 * its String result. The file is written during parsing. Any I/O failure is printed and turned
 * into the result "0" instead of an error, so listeners must check for that value. Progress
 * reported through onProgress is passed on to an optional listener set separately.
 */
package me.obnolio.uuchat.rest;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DownloadRequest extends Request<String> implements OnProgressListener {
    private OnProgressListener mProgressListener;
    private final Response.Listener<String> mListener;
    private final String mFilePath;

    public DownloadRequest(String url, String filePath, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, errorListener);
        // Caching is off, so every download goes to the network rather than reusing a stored
        // Volley response.
        setShouldCache(false);
        mFilePath = filePath;
        mListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        mProgressListener = listener;
    }

    @Override
    public void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            byte[] data = response.data;
            // The file is created or overwritten in full, and the finally block closes it even
            // when the write fails.
            FileOutputStream fileOuputStream = new FileOutputStream(mFilePath);
            try {
                fileOuputStream.write(data);
            } finally {
                fileOuputStream.close();
            }
            parsed = mFilePath;
        } catch (UnsupportedEncodingException e) {
            parsed = "0";
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            parsed = "0";
            e.printStackTrace();
        } catch (IOException e) {
            parsed = "0";
            e.printStackTrace();
        }
        // Reached on failure too, so a "0" result still goes to the success listener, never the
        // error listener.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void onProgress(long transferredBytes, long totalSize) {
        if (mProgressListener != null) {
            mProgressListener.onProgress(transferredBytes, totalSize);
        }
    }

}
