package me.obnolio.uuchat;

import android.app.Application;

/**
 * The application: start-up of the parts the rest of the app expects, and the push state that
 * the main screens and the push receivers share.
 */
public class UUChat extends Application {

    /** Whether a push channel is bound; the receivers set it, the main screens read it. */
    public static boolean sPushFlag = false;

    public static boolean isPushRunning() {
        return sPushFlag;
    }

    public static void setPushRunning(boolean running) {
        sPushFlag = running;
    }
}
