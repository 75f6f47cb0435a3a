/*
 * Callback interface for a full list refresh or one changed task.
 */
package com.meltera.downloader;

public interface DownloadObserver {
	void onRefresh();
	void onTaskChanged(DownloadInfo task);
}
