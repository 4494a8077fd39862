package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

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
        DownloadHelper.getInstance(RuntimeEnvironment.getApplication());
        DownloadHelper.mDownloadService = service;
        FileDownloadInfo info = new FileDownloadInfo();
        info.setDownloadId("video-1");
        info.setUrl(Host.startServer() + "videos/video-1.mp4");
        info.setSrcType(1);
        info.setSrcId("status-1");
        info.setState(FileDownloadInfo.PAUSE);
        info.setSize(1024L);
        info.setCreatedAt(System.currentTimeMillis());
        info.save();

        DownloadingListActivity activity = Robolectric.buildActivity(DownloadingListActivity.class).setup().get();

        final ListView list = (ListView) activity.findViewById(R.id.downlaoding_list);
        assertTrue(Host.await(() -> list.getAdapter().getCount() == 1, 10000));
        assertTrue(service.dlm.isTaskExist("video-1"));
    }
}
