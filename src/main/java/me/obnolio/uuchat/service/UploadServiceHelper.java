package me.obnolio.uuchat.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import de.greenrobot.event.EventBus;
import me.obnolio.uuchat.processor.RequestKey;

/**
 * Process-wide singleton that forwards upload requests to CoreService and remembers the upload key
 * of each request until CoreService posts its result.
 */
public class UploadServiceHelper {
    private static final Object LOCK = new Object();
    private static UploadServiceHelper sInstance;

    private Map<Long, String> mPendingRequests = new HashMap<Long, String>();
    private Context mContext;

    private UploadServiceHelper(Context context) {
        // The application context is kept so the singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    public static UploadServiceHelper getInstance(Context context) {
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new UploadServiceHelper(context);
            }
        }
        return sInstance;
    }

    private long generateRequestId() {
        // Only the low 64 bits of a random UUID are used, so ids are random, not sequential.
        return UUID.randomUUID().getLeastSignificantBits();
    }

    /**
     * Matches on the upload key value, not on the request id.
     */
    public boolean isRequestPending(String uploadKey) {
        return mPendingRequests.containsValue(uploadKey);
    }

    /**
     * A finished or failed upload is no longer pending. Registered ahead of the screens, so a
     * screen handling the same event already sees it gone.
     */
    public void onEventMainThread(SuccessEvent event) {
        mPendingRequests.remove(event.getRequestId());
    }

    public void onEventMainThread(ErrorEvent event) {
        mPendingRequests.remove(event.getRequestId());
    }

    private Intent buildIntent(int requestKey,
                               long requestId,
                               HashMap<String, Object> params) {
        Intent intent = new Intent(mContext, CoreService.class);
        intent.putExtra("EXTRA_REQUEST_CODE", requestKey);
        intent.putExtra("EXTRA_REQUEST_ID", requestId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_REQUEST_PARAMS", params);
        intent.putExtras(bundle);
        return intent;
    }

    private long submit(int requestKey, HashMap<String, Object> params) {
        long requestId = generateRequestId();
        String uploadKey = (String) params.get("uploadKey");
        // Keyed by request id; a missing "uploadKey" stores null.
        mPendingRequests.put(requestId, uploadKey);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this, 1);
        }
        Intent intent = buildIntent(requestKey, requestId, params);
        mContext.startService(intent);
        return requestId;
    }

    public long createStatus(HashMap<String, Object> params) {
        return submit(RequestKey.CREATE_STATUS.ordinal(), params);
    }
}
