package me.obnolio.uuchat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.TestLifecycleApplication;

/**
 * The application under tests (robolectric.properties names it): UUChat, plus the host's part
 * between tests. ButterKnife's click debouncing is a static flag that a runnable posted by the
 * click turns back on; when a test ends before that runnable runs, the next test's first click
 * would be dropped, so each test starts with it on. Screens of earlier tests that stayed
 * registered on EventBus would answer this test's events, so each test gets a fresh default bus,
 * and the image loader that UUChat configures is let go with the test's application.
 */
public class TestUUChat extends UUChat implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        try {
            Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener")
                    .getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
            Field bus = Class.forName("de.greenrobot.event.EventBus").getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }
}
