/*
 * Drives the settings screen's update check against a local server through two passes, in order.
 * The first pass runs while no newer release exists. The second runs after a newer release has
 * been published, so the check shows an update dialog. Accepting that dialog must end in a view
 * intent for the package installer, and that intent must point at the app's download path. The
 * published release is withdrawn in a finally block, so later tests' checks do not see it.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.FileDownloadInfo;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.VideoInfo;
import me.obnolio.uuchat.service.Chain;
import me.obnolio.uuchat.util.AppUtil;
import me.obnolio.uuchat.util.FileUtil;

/**
 * Downloads: an update found from the settings goes through DownloadHelper and DownloadService,
 * whose DOWNLOAD_RESULT broadcast reaches the screen's hooks, which hand the file to the
 * installer.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDownloadActivityTest {

    @Test
    public void anUpdateFoundInTheSettingsIsDownloadedAndHandedToTheInstaller() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The server is started before the settings screen is built, so the version check below
        // has something to answer it.
        Host.startServer();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // checking while this version is the newest
        activity.findViewById(R.id.version_btn).performClick();
        // Host.await keeps evaluating the condition until it holds or 10000 runs out, and returns
        // whether it held.
        assertTrue(Host.await(() -> "这个版本已经是最新的咯".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // The release's version code is the installed code plus one, so the next check finds it
        // newer; its note text is reused in the dialog and file assertions below.
        server.RestServer.publishVersion(3, AppUtil.getVersionCode(context) + 1, "9.9.9", "修复了一些问题", false);
        try {
            activity.findViewById(R.id.version_btn).performClick();
            assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("修复了一些问题", Shadows.shadowOf(update).getMessage());
            // The positive button accepts the update, which starts the download that ends in the
            // installer intent.
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            final ShadowActivity shadow = Shadows.shadowOf(activity);
            // A one-element array lets the lambda store the intent it polled, because a lambda may
            // only capture effectively final locals.
            final Intent[] installer = new Intent[1];
            assertTrue(Host.await(() -> (installer[0] = shadow.getNextStartedActivity()) != null, 10000));
            assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
            assertEquals("application/vnd.android.package-archive", installer[0].getType());
            File apk = new File(installer[0].getData().getPath());
            assertEquals(FileUtil.getDownloadApkPath(), apk.getPath());
            // The downloaded file's text must contain the release note, which ties the file to the
            // release published above.
            assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").contains("修复了一些问题"));
        } finally {
            // the release must not reach the version checks of later tests
            server.RestServer.stop();
        }
    }

    private static File write(Context context, String name, byte[] data) throws Exception {
        File file = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }
}
