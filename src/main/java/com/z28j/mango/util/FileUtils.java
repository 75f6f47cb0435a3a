/*
 * Handles the app's file chores: deleting, copying, reading text, measuring size, checking names,
 * looking up MIME types, and opening or downloading files. Deletion, creation and quiet closing go
 * to the config module's FileUtils, and many public methods are aliases of one another. copy,
 * readString and downloadAndUnzip share copyStream, which moves bytes but leaves closing to its
 * callers. Those three report failure through false or null returns instead of exceptions.
 */
package com.z28j.mango.util;

import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.z28j.common.FileTypeUtil;
import com.z28j.mango.net.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipInputStream;

/**
 * File helpers of the app; the config module's own twin (config.util.FileUtils) does the
 * delete / create / close work.
 */
public class FileUtils {

    public static void delete(File file) {
        // Every delete alias below ends here.
        com.z28j.mango.config.util.FileUtils.deleteRecursively(file);
    }

    public static void deleteFile(File file) {
        delete(file);
    }

    public static void deleteFile(String path) {
        delete(new File(path));
    }

    public static void removeFile(File file) {
        delete(file);
    }

    public static void removeFile(String path) {
        delete(new File(path));
    }

    public static void deleteFolder(String path) {
        delete(new File(path));
    }

    public static void deleteDir(String path) {
        delete(new File(path));
    }

    public static boolean closeQuietly(Closeable closeable) {
        return com.z28j.mango.config.util.FileUtils.closeQuietly(closeable);
    }

    /** Creates the file (and its folders) afresh, empty. */
    public static boolean ensureExists(File file) {
        return com.z28j.mango.config.util.FileUtils.ensureFile(file);
    }

    public static boolean prepareFile(File file) {
        return ensureExists(file);
    }

    /** Copies a file, or a folder with all it holds, to target. */
    public static boolean copy(File source, File target) {
        // A null or missing source gives false before anything is written.
        if (source == null || !source.exists()) {
            return false;
        }
        if (source.isDirectory()) {
            // Creates the target folder tree, then copies each child into it under the same name.
            target.mkdirs();
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!copy(child, new File(target, child.getName()))) {
                        // Stops at the first child that fails and returns false; children copied
                        // before it stay in place.
                        return false;
                    }
                }
            }
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            // Makes the target's folders and an empty file first, so the stream below writes into
            // a fresh file.
            ensureExists(target);
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            copyStream(in, out);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Both streams are closed whether the copy succeeded or threw.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws java.io.IOException {
        // Copies in 4096-byte chunks until read returns -1; neither stream is closed here.
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    /** The file's text as UTF-8, or null when it cannot be read. */
    public static String readString(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            // The whole file is buffered in memory before it is decoded.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static String readText(File file) {
        return readString(file);
    }

    /** e.g. 512 gives "512B", 1536 gives "1.50KB", 3 * 1024 * 1024 gives "3.00MB". */
    public static String formatSize(long size) {
        // Exactly 1024 falls to the KB branch and gives "1.00KB"; 1048576 gives "1.00MB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Divided as a float and printed with two decimals, for example 2560 gives "2.50KB".
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.2fGB", size / 1024f / 1024f / 1024f);
    }

    public static String formatFileSize(long size) {
        return formatSize(size);
    }

    public static String getDirSizeText(File dir) {
        return formatSize(getSize(dir));
    }

    private static long getSize(File file) {
        // A missing path counts as 0 bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // Sums a folder's contents recursively; a folder whose listing comes back null adds
        // nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /** Extension in lower case of a file name, path or URL (query and fragment ignored), or "". */
    private static String getExtension(String name) {
        int end = name.length();
        // Cuts at the first '?' or '#', whichever comes first, so a URL's query or fragment is not
        // mistaken for an extension.
        if (name.indexOf('?') >= 0) end = Math.min(end, name.indexOf('?'));
        if (name.indexOf('#') >= 0) end = Math.min(end, name.indexOf('#'));
        name = name.substring(0, end);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** MIME type from the extension of a name, path or URL, or null. */
    public static String getMimeType(String name) {
        if (name == null) {
            return null;
        }
        // MimeTypeMap returns null for an extension it does not know, including "".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(name));
    }

    public static String getMimeTypeByName(String name) {
        return getMimeType(name);
    }

    /** e.g. "image/png" gives ".png"; null when the type is unknown. */
    public static String getExtensionByMime(String mime) {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        // The dot is added here because MimeTypeMap gives the bare extension.
        return ext == null ? null : "." + ext;
    }

    public static boolean isImage(File file) {
        // A null file gives false; otherwise the type comes from FileTypeUtil.
        return file != null && FileTypeUtil.getFileType(file) == FileTypeUtil.FileType.PHOTO;
    }

    public static boolean isImageFile(File file) {
        return isImage(file);
    }

    public static boolean isImageName(String name) {
        return FileTypeUtil.getFileTypeByName(name) == FileTypeUtil.FileType.PHOTO;
    }

    public static boolean isVideo(File file) {
        return file != null && FileTypeUtil.getFileType(file) == FileTypeUtil.FileType.MOVIE;
    }

    /** A folder that exists (or can be made) and can be written to. */
    public static boolean isUsableDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (!dir.exists()) {
            // Creating the folder is a side effect of this check.
            dir.mkdirs();
        }
        return dir.isDirectory() && dir.canWrite();
    }

    /** Not empty and none of \ / : * ? " < > | in it. */
    public static boolean isValidFileName(String name) {
        // The regex matches any name that contains one of the listed characters, so its negation
        // accepts only names free of them.
        return !StringUtils.isEmpty(name) && !name.matches(".*[\\\\/:*?\"<>|].*");
    }

    /** A path whose folder exists or can be made. */
    public static boolean isValidFilePath(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        File parent = new File(path).getParentFile();
        // A bare name with no folder part has no parent and is accepted; otherwise missing folders
        // are created as part of the check.
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    public static String getPathString(File file) {
        return file == null ? null : file.getAbsolutePath();
    }

    /** Hands the file to the app that views its type. */
    public static void openFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the start come from outside an activity; the read grant lets the viewer
        // open the URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String type = getMimeType(file.getName());
        intent.setDataAndType(UrlUtils.getFileUri(file), type == null ? "*/*" : type);
        IntentUtils.startActivitySafely(intent);
    }

    public static boolean downloadFile(String url, File file) {
        return HttpUtil.downloadFile(url, file, null);
    }

    /** Downloads a ZIP and writes its first entry to file. */
    public static boolean downloadAndUnzip(String url, File file) {
        // The archive is downloaded next to the target with ".zip" appended to its path.
        File zip = new File(file.getAbsolutePath() + ".zip");
        if (!downloadFile(url, zip)) {
            return false;
        }
        ZipInputStream in = null;
        OutputStream out = null;
        try {
            in = new ZipInputStream(new FileInputStream(zip));
            // An archive with no entries gives false.
            if (in.getNextEntry() == null) {
                return false;
            }
            ensureExists(file);
            out = new FileOutputStream(file);
            // ZipInputStream reads only to the end of the current entry, so just the first entry
            // is written.
            copyStream(in, out);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            // Once the try block is entered, the downloaded archive is removed in every outcome.
            delete(zip);
        }
    }
}
