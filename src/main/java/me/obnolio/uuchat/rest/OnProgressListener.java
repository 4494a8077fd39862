/*
 * Callback for transfer progress, given the bytes so far and the total size.
 */
package me.obnolio.uuchat.rest;

public interface OnProgressListener {
    void onProgress(long transferredBytes, long totalSize);
}
