/*
 * Starts the core service with a request key that matches no RequestKey constant and checks what
 * comes back on the default EventBus. The expected answer is one ErrorEvent that echoes the
 * request id and extended id and carries the processor error's code and message. The test object
 * is its own subscriber: onEvent fills a list, and the assertions read that list after the service
 * call returns.
 */
package me.obnolio.uuchat.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;
import me.obnolio.uuchat.processor.RequestKey;

/** A request key that no processor handles still gets an answer, as an ErrorEvent. */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    /**
     * Filled only by onEvent. The assertions read it right after startCommand returns, so they see
     * only events posted by then.
     */
    private final List<ErrorEvent> mErrors = new ArrayList<ErrorEvent>();

    public void onEvent(ErrorEvent event) {
        mErrors.add(event);
    }

    @Test
    public void unknownRequestKeyIsAnsweredWithAProcessorError() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ServiceContract.EXTRA_EXTENDED_ID, "NO_SUCH_REQUEST");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoreService.class);
        // values().length is one more than the highest ordinal, so the value names no constant.
        // With 20 keys, for example, the extra is 20 while the constants run from 0 to 19.
        intent.putExtra(ServiceContract.EXTRA_REQUEST_KEY, RequestKey.values().length);
        intent.putExtra(ServiceContract.EXTRA_REQUEST_ID, 42L);
        intent.putExtra(ServiceContract.EXTRA_REQUEST_PARAMS, params);

        // Registered only around the service call. Unregistering in finally leaves the default bus
        // without a reference to this test, even if startCommand throws.
        EventBus.getDefault().register(this);
        try {
            Robolectric.buildService(CoreService.class, intent).create().startCommand(0, 1);
        } finally {
            EventBus.getDefault().unregister(this);
        }

        // Exactly one event is expected, so a second error post for the same request also fails
        // here.
        assertEquals(1, mErrors.size());
        ErrorEvent event = mErrors.get(0);
        assertEquals(42L, event.getRequestId());
        assertEquals("NO_SUCH_REQUEST", event.getExtendedId());
        assertEquals(ErrorEvent.Error.PROCESSOR_ERROR.code(), event.getCode());
        assertEquals(ErrorEvent.Error.PROCESSOR_ERROR.msg(), event.getMsg());
    }
}
