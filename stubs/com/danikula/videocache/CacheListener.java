/*
 * Stand-in for CacheListener of AndroidVideoCache (com.danikula.videocache), which no Maven
 * registry serves here: told how much of a video is in the cache. The app's video items implement
 * it.
 */
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
