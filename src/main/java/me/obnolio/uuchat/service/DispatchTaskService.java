/*
 * Runs a request delivered by Intent by choosing a ResourceProcessor from its request code and
 * calling get, post, put or delete according to its method. The processor reports back through a
 * callback. That callback tags the result intent with the request id, wraps it in a Bundle, sends
 * it to the caller's ResultReceiver and stops the service for that startId. An unknown request
 * code or method is answered with ERROR at once.
 */
package me.obnolio.uuchat.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.util.HashMap;

import me.obnolio.uuchat.processor.ProcessorFactory;
import me.obnolio.uuchat.processor.ResourceProcessor;
import me.obnolio.uuchat.processor.ResourceProcessorCallback;

/**
 * 请求调度服务
 */
public class DispatchTaskService extends Service {

    /**
     * Returning null means clients cannot bind, so requests arrive only through startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // If the process dies before stopSelf(startId), the system restarts the service and
        // delivers the same intent again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        String requestCode = intent.getStringExtra("EXTRA_REQUEST_CODE");
        // 用于区分同一类型的请求
        final long requestId = intent.getLongExtra("EXTRA_REQUEST_ID", 0L);
        // The match is case-sensitive, so "get" or a missing METHOD extra takes the ERROR branch.
        String method = intent.getStringExtra("METHOD");
        HashMap<String, Object> params = (HashMap<String, Object>) intent.getSerializableExtra("EXTRA_REQUEST_PARAMETERS");
        final ResultReceiver callback = intent.getParcelableExtra("EXTRA_SERVICE_CALLBACK");
        ProcessorFactory factory = ProcessorFactory.newInstance(this);
        ResourceProcessor resourceProcessor = factory.getProcessor(requestCode);
        if (resourceProcessor == null) {
            if (callback != null) {
                callback.send(ServiceContract.ResultCode.ERROR.mValue, bundleIntent(intent));
            }
            // stopSelf(startId) stops the service only when startId is the latest start, so other
            // requests still running keep it alive.
            stopSelf(startId);
            return;
        }
        ResourceProcessorCallback processorCallback = createResourceProcessorCallback(requestId, callback, startId);
        if ("GET".equals(method)) {
            resourceProcessor.get(params, processorCallback);
        } else if ("POST".equals(method)) {
            resourceProcessor.post(params, processorCallback);
        } else if ("PUT".equals(method)) {
            resourceProcessor.put(params, processorCallback);
        } else if ("DELETE".equals(method)) {
            resourceProcessor.delete(params, processorCallback);
        } else {
            if (callback != null) {
                callback.send(ServiceContract.ResultCode.ERROR.mValue, bundleIntent(intent));
            }
            stopSelf(startId);
        }
    }

    /**
     * The processor must call send for the service to stop for this startId. A non-null intent is
     * required whenever a receiver is present.
     */
    private ResourceProcessorCallback createResourceProcessorCallback(final long requestId, final ResultReceiver callback, final int startId) {
        return new ResourceProcessorCallback() {
            @Override
            public void send(int resultCode, Intent intent) {
                if (callback != null) {
                    intent.putExtra("EXTRA_REQUEST_ID", requestId);
                    callback.send(resultCode, bundleIntent(intent));
                }
                stopSelf(startId);
            }
        };
    }

    /**
     * On the error path, the original request intent is echoed back under EXTRA_INTENT.
     */
    private Bundle bundleIntent(Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_INTENT", intent);
        return bundle;
    }

}
