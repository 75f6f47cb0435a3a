/*
 * Wraps a stored DownloadFile record with runtime state for one download: the local target file,
 * bytes received, speed and an active flag. The path, MIME type and total size are read from and
 * written to the record, while the byte count, speed and flag live only here. getCurrentSize reads
 * the byte count from the target file or its ".download" sibling while active is true, and
 * otherwise returns the last value passed to setDownloadedBytes. isUnfinished, getProgress and
 * getProgressText all build on getCurrentSize and getTotalSize.
 */
package com.meltera.downloader;

import com.z28j.db.dao.DownloadFile;
import com.garralia.feel.R;
import com.garralia.feel.StoragePaths;
import com.z28j.common.FileTypeUtil;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.ResourceUtils;

import java.io.File;

public class DownloadInfo {
	private DownloadFile download;
	private File localFile;
	private String fileName;
	private long fileLength = -1;
	private long baseOffset = 0;
	private boolean fileExists = true;
	private String md5 = null;
	private long downloadedBytes = 0;
	private boolean active = true;
	private long speed = 0;
	public boolean stopped = false;
	public boolean resumable = true;
	private File saveDir;
	

	public DownloadInfo(DownloadFile download) {
		super();
		setDownload(download);
	}
	public String getUrl(){
		return download.getUrl();
	}
	public void setTotalSize(long size) {
		this.download.setTotal_size(size);
	}

	/**
	 * localFile stays null when the record has no path; getFileName and DownloadTask.run check for
	 * that case.
	 */
	public void setDownload(DownloadFile download) {
		this.download = download;
		if (this.download.getFile() != null) {
			this.localFile = new File(this.download.getFile());
			fileExists = this.localFile.exists() && localFile.isFile();
		}
	}

	public void setSaveDir(File saveDir) {
		this.saveDir = saveDir;
	}

	public void setMime(String mime) {
		this.download.setMime(mime);
	}

	public DownloadFile getDownload() {
		return download;
	}

	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}

	public void setFilePath(String file) {
		if (file != null) {
			this.download.setFile(file);
			this.localFile = new File(file);
			fileExists = this.localFile.exists() && localFile.isFile();
		}
		// The cached name is cleared even for a null path, so the next getFileName call recomputes
		// it from localFile.
		fileName = null;
	}

	public File getLocalFile() {
		return localFile;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public String getFilePath() {
		return download.getFile();
	}

	public String getMime() {
		return download.getMime();
	}

	public long getTotalSize() {
		// A missing total maps to 0, which isUnfinished treats as an unknown size.
		Long total = download.getTotal_size();
		return total == null ? 0l : total.longValue();
	}

	public long getCurrentSize() {
		// The value is read from disk only while active is true: the finished file first, then the
		// ".download" temp file, else 0. While inactive, it returns the counter as last set.
		if (isActive()) {
			if (localFile != null) {
				if (localFile.exists()) {
					downloadedBytes = localFile.length();
				} else {
					File file = new File(localFile.getAbsolutePath() + ".download");
					if (file.exists() && file.isFile()) {
						downloadedBytes = file.length();
					} else {
						downloadedBytes = 0;
					}
				}
			}
		}
		return downloadedBytes;
	}

	public boolean isActive() {
		return active;
	}

	public void stop() {
		this.active = false;
	}

	public void reset() {
		this.speed = 0;
		this.active = true;
	}

	public String getFileName() {
		if (fileName == null && localFile != null) {
			fileName = localFile.getName();
		}
		return fileName;
	}

	public long getSpeed() {
		return speed;
	}

	public String getMd5() {
		// Caches the icon URL derived from localFile's file type; updateMd5 recomputes it after
		// the path changes.
		if (md5 == null) {
			md5 = FileTypeUtil.getFileIconUrl(FileTypeUtil.getFileType(localFile));
		}
		return md5;
	}

	public void updateMd5() {
		md5 = FileTypeUtil.getFileIconUrl(FileTypeUtil.getFileType(localFile));
	}

	public String getReferer() {
		if (download != null) {
			return download.getReferer();
		}
		return null;
	}

	public String getUserAgent() {
		if (download != null) {
			return download.getUserAgent();
		}
		return null;
	}

	public File getSaveDir() {
		if (saveDir != null) {
			return saveDir;
		}
		// Falls back to the shared storage directory when no directory was set.
		return StoragePaths.getStorageDir();
	}

	public long getId() {
		// Returns 0 both when there is no record and when the record has no id yet.
		if (download == null || download.getId() == null) {
			return 0;
		}
		return download.getId();
	}

	public String getProgressText() {
		String current = FileUtils.formatSize(getCurrentSize());
		String total = FileUtils.formatSize(getTotalSize());
		String progress = "";
		if ((getCurrentSize() < getTotalSize() || getTotalSize() <= 0) && getTotalSize() >= 0) {
			// While active, a fixed resource string is shown in place of the speed; while
			// inactive, the speed is shown as a size per second.
			if (isActive()) {
				progress = current + "/" + total + " | " + ResourceUtils.getString2(R.string.jv);
			} else {
				String speed = FileUtils.formatSize(getSpeed()) + "/S";
				progress = current + "/" + total + " | " + speed;
			}

		} else {
			progress = current;
		}
		return progress;
	}

	public int getProgress() {
		if (!isUnfinished()) {
			return 100;
		}
		int progress = 0;
		if (getTotalSize() > 0) {
			// Float division comes before scaling: 300 of 1000 bytes gives 0.3 * 100 = 30, where
			// integer division would give 0.
			progress = (int) (((float) getCurrentSize()) / getTotalSize() * 100);
		}
		return progress;
	}

	public boolean isUnfinished() {
		// A total of 0 counts as unfinished, and so does any count below the total. A negative
		// total counts as finished; for example, 1000 of 1000 is finished.
		return (getCurrentSize() < getTotalSize() || getTotalSize() <= 0) && getTotalSize() >= 0;
	}
}
