/*
 * Provides file helpers for the config store: recursive delete, a text format made of a single zip
 * entry whose bytes are shifted by 66, and a download that writes to a temporary file, checks it
 * and then renames it into place. downloadFile reuses readZipTxtFile and JsonUtils to confirm that
 * a downloaded file decodes and parses, and Md5Utils to compare its checksum. A static switch lets
 * callers turn downloads off for the whole process.
 */
package com.z28j.mango.config.util;

import com.z28j.mango.config.ConfigConstants;
import com.z28j.mango.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils {

  /**
   * Read by downloadFile; ConfigManager turns it off during its synchronous load.
   */
  private static boolean downloadEnabled = true;

  public static void deleteRecursively(File file) {
    if (file == null || !file.exists()) {
      return;
    }
    // Children are removed first because File.delete fails on a non-empty directory; if listFiles
    // returns null, the directory itself is left in place.
    if (file.isDirectory()) {
      File[] files = file.listFiles();
      if (files == null) {
        return;
      }
      for (File child : files) {
        deleteRecursively(child);
      }
    }
    file.delete();
  }

  public static void setDownloadEnabled(boolean enabled) {
    FileUtils.downloadEnabled = enabled;
  }

  /**
   * Closes 'closeable', ignoring any exceptions. Does nothing if 'closeable' is null.
   * Returns false if closing failed.
   */
  public static boolean closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (Exception e) {
        return false;
      }
    }
    return true;
  }

  public static boolean writeZipTxtFile(File file, String content) {
    long start = System.currentTimeMillis();
    if (file == null || content == null) {
      return false;
    }
    if (file.exists()) {
      deleteRecursively(file);
    }
    // ensureFile recreates the empty file and its parent directories before the stream opens it.
    ensureFile(file);
    FileOutputStream fos = null;
    ZipOutputStream zos = null;
    try {
      fos = new FileOutputStream(file);
      zos = new ZipOutputStream(new BufferedOutputStream(fos));
      byte[] data = new byte[2048];
      int count;
      ByteArrayInputStream bakis = new ByteArrayInputStream(content.getBytes("utf-8"));
      // A single entry named 0 holds the whole text; readZipTxtFile concatenates every entry it
      // finds.
      zos.putNextEntry(new ZipEntry("0"));
      while ((count = bakis.read(data, 0, 2048)) != -1) {
        // 为了混淆 将读到的每个字节加66
        for (int i = 0; i < count; i++) {
          // The shift wraps within a byte: 'A' (65) becomes (byte)131 = -125, and readZipTxtFile
          // subtracts 66 to get 65 back.
          data[i] = (byte) (data[i] + 66);
        }
        zos.write(data, 0, count);
      }
      bakis.close();
      zos.close();
      fos.close();
      long end = System.currentTimeMillis();
      if (ConfigConstants.debugMode) {
        System.out.println("writeZipTxtFile " + file.getName() + " costs " + (end - start) + " ms");
      }
    } catch (Exception e) {
      return false;
    } finally {
      closeQuietly(zos);
      closeQuietly(fos);
    }
    return true;
  }

  public static boolean downloadFile(String url, File targetFile, String targetMd5, Class type) {
    if (!downloadEnabled) {
      return false;
    }
    if (ConfigConstants.debugMode) {
      System.out.println("request " + url);
    }
    if (url == null) {
      return false;
    }
    // 不改变传来的文件对象
    File tempFile = new File(targetFile.getAbsolutePath() + ".tmp");
    // The download goes to a cleared .tmp sibling, so the target keeps its old content until the
    // new file passes the checks below.
    deleteRecursively(tempFile);
    ensureFile(tempFile);
    boolean downloadResult = false;
    InputStream is = null;
    FileOutputStream fos = null;
    do {
      try {
        URL obj = new URL(url);
        URLConnection conn = obj.openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.connect();
        is = conn.getInputStream();
        // Returning here still runs the finally block below, which closes both streams.
        if (is == null) {
          return false;
        }
        fos = new FileOutputStream(tempFile);
        byte[] buf = new byte[2048];
        int len;
        while ((len = is.read(buf)) != -1) {
          fos.write(buf, 0, len);
        }
        downloadResult = true;
      } catch (Exception e) {
        if (ConfigConstants.debugMode) {
          e.printStackTrace();
        }
        downloadResult = false;
      } finally {
        closeQuietly(is);
        try {
          if (fos != null) {
            fos.close();
          }
        } catch (Exception e) {
          if (ConfigConstants.debugMode) {
            e.printStackTrace();
          }
          // A failure while closing the output marks the download as failed even if every byte was
          // read.
          downloadResult = false;
        }
      }
    } while (false);
    boolean ret = false;
    if (downloadResult) {
      // has download file and file maybe valid
      if (tempFile.exists() && tempFile.isFile()) {
        // When a type is given, the file must be in writeZipTxtFile's format and its text must
        // parse into that class, otherwise false is returned.
        if (type != null) {
          String json = readZipTxtFile(tempFile);
          if (StringUtils.isEmpty(json)) {
            return false;
          }
          Object parsed = JsonUtils.fromJson(json, type);
          if (parsed == null) {
            return false;
          }
        }
        // The checksum test is skipped when no expected MD5 is given.
        if (!StringUtils.isEmpty(targetMd5)) {
          String fileMd5 = Md5Utils.fileMd5(tempFile);
          if (!StringUtils.equals(targetMd5, fileMd5)) {
            return false;
          }
        }
        // The old target is removed first so the rename can take its place; the result of renameTo
        // becomes the return value.
        deleteRecursively(targetFile);
        ret = tempFile.renameTo(targetFile);
      }
    }
    return ret;
  }

  /**
   * Starts from an empty file by deleting any existing one. A path with no parent makes
   * getParentFile return null, and the resulting exception is caught and reported as false.
   */
  public static boolean ensureFile(File file) {
    try {
      if (file.exists()) {
        deleteRecursively(file);
      }
      file.getParentFile().mkdirs();
      file.createNewFile();
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  public static String readZipTxtFile(File file) {
    // Returns null for a missing file or a directory, and for any exception raised while reading
    // below.
    if (!file.exists() || file.isDirectory()) {
      return null;
    }
    FileInputStream fis = null;
    ZipInputStream zis = null;
    try {
      long start = System.currentTimeMillis();
      String result;
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      fis = new FileInputStream(file);
      zis = new ZipInputStream(new BufferedInputStream(fis));
      int count;
      byte data[] = new byte[2048];
      while (zis.getNextEntry() != null) {
        // 混淆处理 每个读到的字节减66还原
        while ((count = zis.read(data, 0, 2048)) != -1) {
          for (int i = 0; i < count; i++) {
            // Undoes the +66 shift applied by writeZipTxtFile.
            data[i] = (byte) (data[i] - 66);
          }
          baos.write(data, 0, count);
        }
      }
      zis.close();
      fis.close();
      baos.flush();
      baos.close();
      // Bytes are decoded as UTF-8, matching the encoding used when writing.
      result = baos.toString("utf-8");
      long end = System.currentTimeMillis();
      if (ConfigConstants.debugMode) {
        System.out.println("readZipTxtFile " + file.getName() + " costs " + (end - start) + " ms");
      }
      return result;
    } catch (Exception e) {
      return null;
    } finally {
      closeQuietly(zis);
      closeQuietly(fis);
    }
  }

}
