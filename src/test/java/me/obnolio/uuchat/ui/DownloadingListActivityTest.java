/*
 * Checks the download list screen and the download manager inside DownloadService. The first test
 * saves one paused download, makes DownloadHelper use a freshly built service, and expects the
 * screen to list the download and the manager to hold its task. The second test adds four tasks
 * with no listener against a local HTTP server that holds every response until all four are
 * queued. It then expects the fourth task to finish and leave a 100-byte file.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.download.DownloadHelper;
import me.obnolio.uuchat.download.DownloadService;
import me.obnolio.uuchat.model.FileDownloadInfo;

/** The running downloads that MyDownloadActivity points to are listed, and handed to the manager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadingListActivityTest {

    @Test
    public void listsAPausedDownload() throws Exception {
        // The download service runs, as it does once a download has been started. DownloadHelper
        // reads it once, when it is first built, which an earlier test may have done before.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // getInstance runs first so that any first-time build has already happened; the assignment
        // below then points the helper at this test's service.
        DownloadHelper.getInstance(RuntimeEnvironment.getApplication());
        DownloadHelper.mDownloadService = service;
        FileDownloadInfo info = new FileDownloadInfo();
        info.setDownloadId("video-1");
        info.setUrl(Host.startServer() + "videos/video-1.mp4");
        info.setSrcType(1);
        info.setSrcId("status-1");
        // The download is saved as paused, so the screen has to list it without a transfer being
        // under way.
        info.setState(FileDownloadInfo.PAUSE);
        info.setSize(1024L);
        info.setCreatedAt(System.currentTimeMillis());
        info.save();

        DownloadingListActivity activity = Robolectric.buildActivity(DownloadingListActivity.class).setup().get();

        final ListView list = (ListView) activity.findViewById(R.id.downlaoding_list);
        // Exactly one row must appear within Host.await's 10000 bound; a second saved download
        // would make the count 2 and fail.
        assertTrue(Host.await(() -> list.getAdapter().getCount() == 1, 10000));
        // Opening the list also hands the saved download to the service's manager under its
        // download id.
        assertTrue(service.dlm.isTaskExist("video-1"));
    }

    @Test
    public void aWaitingDownloadStartsWhenOneWithNoListenerEnds() throws Exception {
        // Every request waits on this latch, so no download can finish before all four tasks are
        // added.
        final CountDownLatch queued = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back when each URL is built.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            try {
                queued.await();
            } catch (InterruptedException e) {
                // HttpHandler.handle may only throw IOException, so the interrupt is wrapped in
                // one.
                throw new IOException(e);
            }
            // Every file served is 100 zero bytes; the length check at the end relies on this.
            byte[] video = new byte[100];
            exchange.sendResponseHeaders(200, video.length);
            exchange.getResponseBody().write(video);
            exchange.close();
        });
        files.start();
        try {
            final DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
            String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/queued/";
            // four videos of the status list, which hands the manager no listener; three run at once
            for (int i = 1; i <= 4; i++) {
                FileDownloadInfo info = new FileDownloadInfo();
                info.setDownloadId("queued-" + i);
                info.setUrl("http://127.0.0.1:" + files.getAddress().getPort() + "/queued-" + i + ".mp4");
                info.setLocPath(dir);
                // A null listener is the case under test: a task that ends with no listener must
                // still let a waiting task start.
                service.dlm.addTask(info, null);
            }
            // Releases all held responses at once, after the fourth task is queued.
            queued.countDown();
            // queued-4 can only run after one of the first three ends, so its task disappearing
            // shows the queue moved on.
            assertTrue(Host.await(() -> !service.dlm.isTaskExist("queued-4"), 10000));
            // The file is named after the last path segment of its URL inside the loc path, and
            // its size matches the 100 bytes served.
            assertEquals(100, new File(dir, "queued-4.mp4").length());
        } finally {
            // Stops the server with no delay, even when an assertion fails, so its port and
            // threads do not leak into later tests.
            files.stop(0);
        }
    }
}
