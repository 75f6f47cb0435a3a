package com.meltera.downloader;

/**
 * Receives the state changes and progress of a download.
 */
public interface DownloadListener2 {
    /**
     * Each callback receives the DownloadInfo it concerns, so one listener can serve several
     * downloads.
     */
    void onStart(DownloadInfo task);

    void onStatusChanged(DownloadInfo task, int status);

    void onProgress(DownloadInfo task, long downloadSize);

    void onPause2(DownloadInfo task);

    void onResume2(DownloadInfo task);

    void onComplete(DownloadInfo task);
}
