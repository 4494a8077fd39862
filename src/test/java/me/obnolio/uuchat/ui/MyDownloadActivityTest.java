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
import me.obnolio.uuchat.download.DownloadHelper;
import me.obnolio.uuchat.download.DownloadService;
import me.obnolio.uuchat.model.FileDownloadInfo;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.VideoInfo;
import me.obnolio.uuchat.service.Chain;
import me.obnolio.uuchat.util.AppUtil;
import me.obnolio.uuchat.util.FileUtil;

/**
 * Downloads: an update found from the settings goes through DownloadHelper and DownloadService,
 * whose DOWNLOAD_RESULT broadcast reaches the screen's hooks, which hand the file to the
 * installer; and a status video left paused is resumed from 我的下载 in the download manager and
 * then listed there as downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDownloadActivityTest {

    @Test
    public void anUpdateFoundInTheSettingsIsDownloadedAndHandedToTheInstaller() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Host.startServer();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // the mistake: checking while this version is the newest
        activity.findViewById(R.id.version_btn).performClick();
        assertTrue(Host.await(() -> "这个版本已经是最新的咯".equals(ShadowToast.getTextOfLatestToast()), 10000));

        server.RestServer.publishVersion(3, AppUtil.getVersionCode(context) + 1, "9.9.9", "修复了一些问题", false);
        try {
            activity.findViewById(R.id.version_btn).performClick();
            assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("修复了一些问题", Shadows.shadowOf(update).getMessage());
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            final ShadowActivity shadow = Shadows.shadowOf(activity);
            final Intent[] installer = new Intent[1];
            assertTrue(Host.await(() -> (installer[0] = shadow.getNextStartedActivity()) != null, 10000));
            assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
            assertEquals("application/vnd.android.package-archive", installer[0].getType());
            File apk = new File(installer[0].getData().getPath());
            assertEquals(FileUtil.getDownloadApkPath(), apk.getPath());
            assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").contains("修复了一些问题"));
        } finally {
            // the release must not reach the version checks of later tests
            server.RestServer.stop();
        }
    }

    @Test
    public void aPausedVideoIsResumedAndThenListedAsDownloaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Chain chain = new Chain();
        Status status;
        Chain.Login me;
        byte[] video = new byte[48 * 1024];
        new Random(7).nextBytes(video);
        try {
            me = chain.join("阿花");
            status = chain.ok(chain.helper.createStatus(chain.withToken("type", Status.TYPE_REALNAME,
                    "content", "看我拍的", "video", write(context, "clip.mp4", video))));
        } finally {
            chain.close();
        }
        VideoInfo clip = status.getVideoContent();
        assertNotNull(clip);

        // the record RealStatusFragment keeps for a video download, left paused
        FileDownloadInfo info = new FileDownloadInfo();
        info.setDownloadId(clip.getVideoId());
        info.setUrl(clip.getVideoUrl());
        info.setSrcType(1);
        info.setSrcId(status.getStatusId());
        info.setDownbytes(0L);
        info.setSize(clip.getDataLength());
        info.setState(FileDownloadInfo.PAUSE);
        info.setLocPath(FileUtil.getDownloadVideoPath(me.uid()));
        info.setCreatedAt(System.currentTimeMillis());
        info.save();
        // the download service, as it runs once a download has been started; DownloadHelper reads
        // it when it is first built, which an earlier test may have done before
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        DownloadHelper.getInstance(context);
        DownloadHelper.mDownloadService = service;

        MyDownloadActivity mine = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
        clickableHeader((ListView) mine.findViewById(R.id.my_download_list)).performClick();
        Intent opened = Shadows.shadowOf(mine).getNextStartedActivity();
        assertEquals(DownloadingListActivity.class.getName(), opened.getComponent().getClassName());

        DownloadingListActivity downloading = Robolectric.buildActivity(DownloadingListActivity.class, opened)
                .setup().get();
        final ListView list = (ListView) downloading.findViewById(R.id.downlaoding_list);
        assertTrue(Host.await(() -> list.getAdapter().getCount() == 1, 10000));
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.continue_bt).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog notOnWifi = ShadowAlertDialog.getLatestAlertDialog();
        if (notOnWifi != null && notOnWifi.isShowing()) {
            notOnWifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }

        assertTrue(Host.await(() -> FileDownloadInfo.getDownloadInfoById(clip.getVideoId()).getState()
                == FileDownloadInfo.COMPLETE, 20000));
        assertEquals("下载已完成!", ShadowToast.getTextOfLatestToast());
        File saved = new File(FileUtil.getDownloadVideoPath(me.uid()) + FileUtil.getName(clip.getVideoUrl()));
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));

        MyDownloadActivity again = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
        final ListView done = (ListView) again.findViewById(R.id.my_download_list);
        assertTrue(Host.await(() -> position(done.getAdapter(), clip.getVideoId()) >= 0, 10000));
        int position = position(done.getAdapter(), clip.getVideoId());
        done.getAdapter().getView(position, null, done).performClick();
        Intent next = Shadows.shadowOf(again).getNextStartedActivity();
        assertEquals(StatusCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(status.getStatusId(), next.getStringExtra("statusId"));
    }

    private static File write(Context context, String name, byte[] data) throws Exception {
        File file = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** The header MyDownloadActivity adds while downloads are running (the one with a listener). */
    private static View clickableHeader(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getHeadersCount(); i++) {
            View header = adapter.getView(i, null, list);
            if (header.hasOnClickListeners()) {
                return header;
            }
        }
        throw new AssertionError("no running downloads shown");
    }

    private static int position(ListAdapter adapter, String downloadId) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof FileDownloadInfo && downloadId.equals(((FileDownloadInfo) item).getDownloadId())) {
                return i;
            }
        }
        return -1;
    }
}
