package me.obnolio.uuchat.processor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.Map;

import me.obnolio.uuchat.model.BaseResponse;
import me.obnolio.uuchat.model.Head;
import me.obnolio.uuchat.processor.ResourceProcessorCallback.ResultCode;
import me.obnolio.uuchat.rest.RequestManager;

/**
 * Base for processors that turn a params map into a Volley request and report the outcome through
 * a ResourceProcessorCallback as ERROR, INVALID or VALID.
 */
public abstract class AbstractResourceProcessor implements ResourceProcessor {

	protected Context mContext;

	public AbstractResourceProcessor(Context context) {
		mContext = context;
	}

	/**
	 * Requests go onto the shared RequestManager queue, so they run asynchronously and results
	 * arrive through the listeners.
	 */
	protected <T> void executeRequest(final Request<T> request) {
		RequestManager.getInstance(mContext).addToRequestQueue(request);
	}

	/**
	 * Children override this method to handle the response.<br>
	 * Override it if necessary.
	 * 
	 * @param params the request param to send to the server.
	 * @param callback callback with result.
	 * @return a listener to handle the response.
	 */
	protected <T extends BaseResponse> Listener<T> createResponseListener(
			final Map<String, Object> params,
			final ResourceProcessorCallback callback) {
		return new Listener<T>() {
			public void onResponse(T response) {
				final Intent intent = new Intent();
				// A null body or null head means the reply could not be read, so it counts as
				// ERROR with an empty intent and nothing attached.
				if (response == null) {
					onFailure(params);
					if (callback != null) {
						callback.send(ResultCode.ERROR.mValue, intent);
					}
					return;
				}

				Head head = response.head;
				if (head == null) {
					onFailure(params);
					if (callback != null) {
						callback.send(ResultCode.ERROR.mValue, intent);
					}
					return;
				}

				// A readable reply whose retCode differs from VALID is INVALID, and the response
				// still goes under "EXTRA_DATA" so the caller can read the server's head.
				if (head.retCode != ResultCode.VALID.mValue) {
					onFailure(params);
					if (callback != null) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("EXTRA_DATA", response);
						intent.putExtras(bundle);
						callback.send(ResultCode.INVALID.mValue, intent);
					}
					return;
				}

				// onSuccess runs before the callback, so work a subclass starts there is already
				// queued when the caller hears VALID.
				onSuccess(params, response);

				// A null callback is allowed; follow-up requests pass null to run without
				// reporting.
				if (callback != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("EXTRA_DATA", response);
					intent.putExtras(bundle);
					callback.send(ResultCode.VALID.mValue, intent);
				}
			}

			
		};
	}
	
	protected void onSuccess(Map<String, Object> params, BaseResponse response) {
		//Do nothing here, children can override it if necessary.
	}

	protected void onFailure(Map<String, Object> params) {
		//Do nothing here, children can override it if necessary.
	}
	

	/**
	 * Children override this method to handle the error.
	 * 
	 * @param params the request param to send to the server.
	 * @param callback callback with result.
	 * @return a listener to handle the error.
	 */
	protected ErrorListener createErrorListener(
			final Map<String, Object> params,
			final ResourceProcessorCallback callback) {
		return new ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				// Transport failures always report ERROR with an empty intent, and onFailure runs
				// first.
				error.printStackTrace();
				onFailure(params);
				if (callback != null) {
					Intent intent = new Intent();
					callback.send(ResultCode.ERROR.mValue, intent);
				}
			}
		};
	}
}
