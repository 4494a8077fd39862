/*
 * Checks the static lookups of FileDownloadInfo and FileUploadInfo over rows saved with
 * ActiveAndroid. Unfinished tasks are filtered by source type and listed newest first. A task
 * updated to complete moves from the unfinished count to the finished list. An upload counts as
 * unread until its isRead column is set.
 */
package me.obnolio.uuchat.model;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Download and upload tasks kept in the database that the application opens at start
 * (ActiveAndroid).
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadInfoTest {

    /**
     * Saves the task at once, with a URL and size derived only from its id, so later lookups can
     * be checked against them.
     */
    private static FileDownloadInfo task(String id, int type, int state, long createdAt) {
        FileDownloadInfo info = new FileDownloadInfo();
        info.setDownloadId(id);
        info.setSrcType(type);
        info.setState(state);
        info.setCreatedAt(createdAt);
        info.setUrl("http://video.test/" + id + ".mp4");
        info.setSize(2048L);
        info.save();
        return info;
    }

    @Test
    public void unfinishedTasksOfOneTypeComeBackNewestFirstAndFinishedOnesMoveOut() {
        FileDownloadInfo older = task("a", FileDownloadInfo.TYPE_STATUS_VIDEO, FileDownloadInfo.DOWNLOADING, 100);
        task("b", FileDownloadInfo.TYPE_STATUS_VIDEO, FileDownloadInfo.PAUSE, 200);
        task("c", FileDownloadInfo.TYPE_STATUS_VIDEO, FileDownloadInfo.COMPLETE, 300);
        task("d", FileDownloadInfo.TYPE_MESSAGE_VIDEO, FileDownloadInfo.DOWNLOADING, 400);

        List<FileDownloadInfo> unfinished = FileDownloadInfo.getDownloadingInfos(FileDownloadInfo.TYPE_STATUS_VIDEO);
        // Among the status-video tasks, a (downloading, 100) and b (paused, 200) are unfinished, c
        // is complete, and d has the other type. Newest first puts b before a.
        assertEquals(2, unfinished.size());
        assertEquals("b", unfinished.get(0).getDownloadId());
        assertEquals("a", unfinished.get(1).getDownloadId());
        FileDownloadInfo stored = FileDownloadInfo.getDownloadInfoById("a");
        assertEquals("http://video.test/a.mp4", stored.getUrl());
        assertEquals(2048L, stored.getSize());

        // Writes the columns straight to the row. Afterwards only b is unfinished, so the count is
        // 1, and a and c make the two finished tasks.
        older.update("state=?,progress=?", FileDownloadInfo.COMPLETE, 100);

        assertEquals(1, FileDownloadInfo.getDownloadingCount(FileDownloadInfo.TYPE_STATUS_VIDEO));
        List<FileDownloadInfo> done = FileDownloadInfo.getDownloadedInfos(FileDownloadInfo.TYPE_STATUS_VIDEO);
        assertEquals(2, done.size());
        assertEquals(100, FileDownloadInfo.getDownloadInfoById("a").getProgress());
    }

    @Test
    public void uploadTasksCountAsUnreadUntilMarkedRead() {
        FileUploadInfo upload = new FileUploadInfo();
        upload.setUploadId("u");
        upload.save();
        assertEquals(1, FileUploadInfo.getUnreadSize());
        upload.update("isRead=?", true);
        assertEquals(0, FileUploadInfo.getUnreadSize());
    }
}
