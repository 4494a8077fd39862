package me.obnolio.uuchat.util;

import java.lang.ref.WeakReference;

import me.obnolio.uuchat.ui.widget.IStatusItem;

/**
 * Keeps at most one playing video item per list: one for the status lists and one for the hot
 * list. Starting an item stops the one it replaces; clear stops and forgets it. Items are held
 * weakly so a list that is gone is not kept alive.
 */
public class VideoManager {

    private static WeakReference<IStatusItem> sPlaying;

    private static WeakReference<IStatusItem> sHotPlaying;

    private VideoManager() {
    }

    public static synchronized void initStatusVideoItem(IStatusItem item, boolean isHot) {
        IStatusItem current = get(isHot);
        if (current != null && current != item) {
            current.initVideo();
        }
        if (isHot) {
            sHotPlaying = new WeakReference<IStatusItem>(item);
        } else {
            sPlaying = new WeakReference<IStatusItem>(item);
        }
    }

    public static synchronized boolean isPlayingVideo(String statusId) {
        return isPlaying(get(false), statusId);
    }

    public static synchronized boolean isHotPlayingVideo(String statusId) {
        return isPlaying(get(true), statusId);
    }

    public static synchronized void clear(boolean isHot) {
        IStatusItem current = get(isHot);
        if (current != null) {
            current.initVideo();
        }
        if (isHot) {
            sHotPlaying = null;
        } else {
            sPlaying = null;
        }
    }

    private static IStatusItem get(boolean isHot) {
        WeakReference<IStatusItem> ref = isHot ? sHotPlaying : sPlaying;
        return ref == null ? null : ref.get();
    }

    private static boolean isPlaying(IStatusItem item, String statusId) {
        return item != null && item.getStatus() != null && statusId != null
                && statusId.equals(item.getStatus().getStatusId());
    }
}
