/*
 * Started service that runs one request per start intent. The intent's request key picks a
 * Processor from ProcessorFactory, and the params map is handed to it. The outcome is posted on
 * the default EventBus as a SuccessEvent or an ErrorEvent, tagged with the request id and the
 * extended id. Each start stops itself by its own startId once its result is posted.
 */
package me.obnolio.uuchat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import me.obnolio.uuchat.processor.Processor;
import me.obnolio.uuchat.processor.ProcessorCallback;
import me.obnolio.uuchat.processor.ProcessorFactory;

public class CoreService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; callers get results only through EventBus.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // If the process is killed before this start is stopped, the system restarts the service
        // and sends the same intent again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        int requestKey = intent.getIntExtra(ServiceContract.EXTRA_REQUEST_KEY, -1);
        final long requestId = intent.getLongExtra(ServiceContract.EXTRA_REQUEST_ID, -1L);
        @SuppressWarnings("unchecked")
        HashMap<String, Object> params = (HashMap<String, Object>) intent
                .getSerializableExtra(ServiceContract.EXTRA_REQUEST_PARAMS);
        // The params extra must be present; the extended id travels inside that map rather than as
        // its own extra.
        final String extendedId = (String) params.get(ServiceContract.EXTRA_EXTENDED_ID);

        final Processor processor = ProcessorFactory.newInstance(this)
                .getProcessor(requestKey);
        if (processor == null) {
            int code = ErrorEvent.Error.PROCESSOR_ERROR.code();
            String msg = ErrorEvent.Error.PROCESSOR_ERROR.msg();
            ErrorEvent event = new ErrorEvent(requestId, extendedId, code, msg);
            EventBus.getDefault().post(event);

            // stopSelf with this startId stops the service only if no newer start has arrived; the
            // success and failure callbacks do the same.
            stopSelf(startId);
        } else {
            processor.process(params, createProcessorCallback(requestId, extendedId, startId));
        }
    }

    private ProcessorCallback createProcessorCallback(final long requestId, final String extendedId,
                                                      final int startId) {
        return new ProcessorCallback() {
            @Override
            public void onSuccess(long logicId, Object obj) {
                SuccessEvent event = new SuccessEvent(requestId, extendedId, obj);
                EventBus.getDefault().post(event);
                stopSelf(startId);
            }

            @Override
            public void onFailure(long logicId, int errCode, String errMsg) {
                ErrorEvent event = new ErrorEvent(requestId, extendedId, errCode, errMsg);
                EventBus.getDefault().post(event);
                stopSelf(startId);
            }
        };
    }
}
