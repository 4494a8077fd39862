package me.obnolio.uuchat;

import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Test harness doing the host's part that Robolectric leaves out: every intent handed to
 * startService goes to its service, and the main looper is idled while other threads (Volley's)
 * answer.
 */
public final class Host {
    private Host() {
    }

    /** Hands each started service intent, in order, to a service built for its class. */
    @SuppressWarnings("unchecked")
    public static int runStartedServices() {
        int count = 0;
        Intent intent;
        while ((intent = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getNextStartedService()) != null) {
            try {
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(c, intent).create().startCommand(0, ++count).get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
        return count;
    }

    /**
     * Starts the stand-in REST server of stubs/server once (on a free port of 127.0.0.1) and points
     * api/Api's host at it through the uuchat.api.host property; returns that base URL.
     */
    public static String startServer() throws java.io.IOException {
        String url = server.RestServer.start();
        System.setProperty(server.RestServer.HOST_PROPERTY, url);
        return url;
    }

    /** Runs started services and idles the main looper until done says so or the time runs out. */
    public static boolean await(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            runStartedServices();
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
