/*
 * Downloads one DownloadInfo on a Runnable thread, resuming from the bytes already on disk with an
 * HTTP Range header. Data URIs are decoded and saved as PNG without a request. For HTTP, run fills
 * in a missing total, MIME type and path from the response. prepareFile then moves existing data
 * into a ".download" temp file, and the body is streamed into it at the current offset. The temp
 * file is renamed to the target once the count reaches the total. Listener callbacks report start,
 * progress, numeric status codes and the outcome, and info is set to null at the end of run.
 */
package com.meltera.downloader;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.z28j.mango.util.BitmapUtils;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.ImageLoaderUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.Md5Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;

public class DownloadTask implements Runnable {
	private DownloadInfo info = null;
	/**
	 * Sleep in milliseconds after each chunk; it grows by 5 for each second measured above
	 * speedLimit and shrinks by 1 for each second below it.
	 */
	private long throttleDelay = 0;
	private DownloadListener2 listener;
	public boolean finished = false;

	/**
	 * Static, so one bytes-per-second limit applies to every task; Long.MAX_VALUE never triggers
	 * throttling.
	 */
	public static long speedLimit = Long.MAX_VALUE;

	public DownloadTask(DownloadInfo info) {
		super();
		this.info = info;
	}

	private String getTempPath() {
		// This is the same ".download" sibling that DownloadInfo.getCurrentSize falls back to.
		return info.getLocalFile() + ".download";
	}

	/**
	 * Creates both parent directories and removes directories sitting at either path. An existing
	 * target is renamed over the temp file so a resume continues from its length. The counter is
	 * then set to the temp file's length, or to 0 when there is none.
	 */
	private void prepareFile() {
		File destFile = new File(info.getFilePath());
		File tmpFile = new File(getTempPath());
		File parentOfDest = destFile.getParentFile();
		if (parentOfDest != null && !parentOfDest.exists()) {
			parentOfDest.mkdirs();
		}
		File parentOfTmp = tmpFile.getParentFile();
		if (parentOfTmp != null && !parentOfTmp.exists()) {
			parentOfTmp.mkdirs();
		}
		if (destFile.exists() && destFile.isDirectory()) {
			destFile.delete();
		}
		if (tmpFile.exists() && tmpFile.isDirectory()) {
			tmpFile.delete();
		}
		if (destFile.exists()) {
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
			destFile.renameTo(tmpFile);
			info.setDownloadedBytes(tmpFile.length());
		} else if (!tmpFile.exists()) {
			info.setDownloadedBytes(0);
		} else {
			info.setDownloadedBytes(tmpFile.length());
		}
	}

	public void setListener(DownloadListener2 listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		if (ImageLoaderUtils.isDataUri(info.getUrl())) {
			// stop() marks the transfer as running. isActive stays false until reset() at the end,
			// and the HTTP read loop below runs only while it is false.
			info.stop();
			if (listener != null) {
				listener.onPause2(info);
			}
			if (info.getLocalFile() == null) {
				// The name is the uppercase MD5 of the URL plus ".png", made unique within the
				// save directory.
				String path = DownloadTask2.resolveUniquePath(info.getSaveDir(), Md5Utils.md5UpperCase(info.getUrl()) + ".png");
				info.setFilePath(path);
				if (listener != null) {
					listener.onStart(info);
				}
			}
			Bitmap bitmap = ImageLoaderUtils.decodeDataUri(info.getUrl());
			if (info.getLocalFile().exists()) {
				FileUtils.deleteFile(info.getLocalFile());
			}
			if (BitmapUtils.saveBitmapAsPng(bitmap, info.getLocalFile().getAbsolutePath())) {
				info.setDownloadedBytes(info.getLocalFile().length());
				finished = true;
				if (listener != null) {
					listener.onResume2(info);
				}
			} else {
				if (listener != null) {
					listener.onStatusChanged(info, 2200);
				}
			}
			info.setSpeed(0);
			info.reset();
			info = null;
			return;
		}
		// The earlier getCurrentSize call, made while active, has already refreshed the count from
		// disk. With 1000 of 1000 bytes, completion is reported and no request is sent.
		if (info.getCurrentSize() >= info.getTotalSize() && info.getTotalSize() > 0) {
			finished = true;
			if (listener != null) {
				listener.onResume2(info);
			}
		} else {
			/* 断点传输 */
			InputStream inStream = null;
			RandomAccessFile outRaf = null;
			boolean failed = false;
			org.apache.commons.httpclient.methods.GetMethod url = null;
			try {
				// From here on, getCurrentSize returns the counter instead of reading the disk, so
				// the setDownloadedBytes calls below drive the Range offset and the progress.
				info.stop();
				if (listener != null) {
					listener.onPause2(info);
				}
				HttpClient httpClient = new HttpClient();
				url = new org.apache.commons.httpclient.methods.GetMethod(info.getUrl());
				// 从断点开始下载需要实现分段下载功能，此处用Range请求资源的一部分

				url.setRequestHeader("Range", "bytes=" + info.getCurrentSize() + "-");
				String ua = info.getUserAgent();
				// A fixed mobile browser agent is used when the info carries none.
				url.setRequestHeader("User-Agent", TextUtils.isEmpty(ua) ? "Mozilla/5.0 (iPhone; CPU iPhone OS 9_3 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13E230 Safari/601.1" : ua);
				String referer = info.getReferer();
				if (!TextUtils.isEmpty(referer)) {
					url.setRequestHeader("Referer", referer);
				}
				httpClient.executeMethod(url);
				int status = url.getStatusCode();
				// Only 200 and 206 are accepted; any other status throws and is reported as 2400.
				if (status != HttpStatus.SC_OK && status != HttpStatus.SC_PARTIAL_CONTENT) {
					throw new IOException("HTTP " + status);
				}
				boolean partial = status == HttpStatus.SC_PARTIAL_CONTENT;
				// A 200 means the server ignored the Range header and is sending the whole body,
				// so counting restarts at 0.
				if (!partial) {
					info.setDownloadedBytes(0);
				}
				// With an unknown total, the stored total becomes the value from getResponseContentLength() plus the
				// bytes already held, e.g. 300 + 700 = 1000.
				if (info.getTotalSize() <= 0) {
					long len = url.getResponseContentLength();
					if (len >= 0) {
						info.setTotalSize(len + info.getCurrentSize());
					}
				}
				if (info.getMime() == null) {
					org.apache.commons.httpclient.Header contentType = url.getResponseHeader("Content-Type");
					if (contentType != null) {
						info.setMime(contentType.getValue());
					}
				}
				// The path is derived from the response and URL only when none is set; onStart
				// fires once it is known.
				if (info.getLocalFile() == null) {
					String fileName = DownloadTask2.resolveTargetPath(info.getSaveDir(), url, info.getUrl());
					info.setFilePath(fileName);
					if (listener != null) {
						listener.onStart(info);
					}
				}
				prepareFile();

				outRaf = new RandomAccessFile(getTempPath(), "rw");
				// prepareFile has just reset the counter from the temp file's length, so a full
				// 200 body needs both the counter and the file truncated to 0 again.
				if (!partial) {
					info.setDownloadedBytes(0);
					outRaf.setLength(0);
				}
				// Writing starts at the same offset sent in the Range header, or at 0 when the
				// server sent the whole body, so the two must stay in step.
				outRaf.seek(info.getCurrentSize());

				inStream = url.getResponseBodyAsStream();
				byte[] bytetmp = new byte[4096];
				int byteSum = 0;
				int len = 0;
				long updateTick = System.currentTimeMillis();
				long updateSize = info.getCurrentSize();
				long currentTime = 0L;
				float sec = 0;
				long currentSize = 0;
				// Reads 4096-byte chunks until the stream ends or isActive turns true again.
				while (!info.isActive()) {
					len = inStream.read(bytetmp);
					if (len == -1) {
						break;
					}
					outRaf.write(bytetmp, 0, len);
					byteSum = len;
					info.setDownloadedBytes(info.getCurrentSize() + byteSum);
					currentTime = System.currentTimeMillis() - updateTick;
					// Speed is computed at most once per second. For example, 250000 bytes over
					// 1250 ms gives 250000 / 1.25 = 200000 bytes per second.
					if (currentTime >= 1000) {
						sec = currentTime / 1000f;
						currentSize = (long) ((info.getCurrentSize() - updateSize) / sec);
						updateTick = System.currentTimeMillis();
						updateSize = info.getCurrentSize();
						info.setSpeed(currentSize);
						if (listener != null) {
							listener.onProgress(info, currentSize);
						}
						if (speedLimit > 0 && (currentSize > speedLimit)) {
							throttleDelay += 5;
						} else if (throttleDelay > 0) {
							--throttleDelay;
						}
					}
					if (throttleDelay > 0) {
						try {
							Thread.sleep(throttleDelay);
						} catch (InterruptedException e) {
							LogUtils.logException(e);
						}
					}
				}
			} catch (FileNotFoundException e) {
				// Status codes: 2300 for a missing file (including opening the temp file), 2400
				// for other I/O errors including HTTP status, and 2200 for anything else.
				failed = true;
				if (listener != null) {
					listener.onStatusChanged(info, 2300);
				}
			} catch (IOException e) {
				failed = true;
				if (listener != null) {
					listener.onStatusChanged(info, 2400);
				}
			} catch (Throwable e) {
				failed = true;
				if (listener != null) {
					listener.onStatusChanged(info, 2200);
				}
			} finally {
				if (outRaf != null) {
					try {
						// The counter is taken from the temp file's actual length, so it matches
						// the data on disk even after a failure.
						info.setDownloadedBytes(outRaf.length());
						outRaf.close();
					} catch (Throwable e) {
					}
				}
				if (url != null) {
					url.abort();
					url.releaseConnection();
				}
				if (inStream != null) {
					try {
						inStream.close();
					} catch (Throwable e) {
					}
				}
			}
			// A failure or a short count, such as 600 of 1000, leaves the temp file in place for a
			// later resume. With a total of 0, the transfer falls through to the success branch
			// instead.
			if (failed || info.getCurrentSize() < info.getTotalSize()) {
				info.reset();
				if (listener != null) {
					listener.onComplete(info);
				}// 没有完成
			} else {
				String filePath = info.getFilePath();
				// An unknown total becomes the received count, for example 0 becomes 1234.
				info.setTotalSize(info.getCurrentSize());
				if (!TextUtils.isEmpty(filePath)) {
					File destFile = new File(filePath);
					File tmpFile = new File(getTempPath());
					// The target is deleted first because File.renameTo can fail when the
					// destination already exists.
					if (destFile.exists()) {
						destFile.delete();
					}
					tmpFile.renameTo(destFile);
					info.reset();
					finished = true;
					if (listener != null) {
						listener.onResume2(info);
					}
				}
			}
		}
		// Every HTTP path ends here with speed 0 and active set back to true.
		info.setSpeed(0);
		info.reset();
		info = null;
	}
}
