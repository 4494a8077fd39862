package me.obnolio.uuchat;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.danikula.videocache.HttpProxyCacheServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import me.obnolio.uuchat.download.DownloadService;
import me.obnolio.uuchat.util.DBUtil;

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

    private static HttpProxyCacheServer sProxy;

    /**
     * The one video cache proxy of the app, made on first use; video views play through its URLs.
     */
    public static synchronized HttpProxyCacheServer getProxy(Context context) {
        if (sProxy == null) {
            sProxy = new HttpProxyCacheServer(context.getApplicationContext());
        }
        return sProxy;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Opens the stored account's database ("<uid>.db") before any screen reads a model.
        DBUtil.reset(this);
        // DynamicImageView loads its frames through the image loader, which needs a configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // DownloadHelper and the download lists read the running DownloadService.
        startService(new Intent(this, DownloadService.class));
    }
}
