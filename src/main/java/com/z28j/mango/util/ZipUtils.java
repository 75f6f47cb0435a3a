/*
 * Extracts every entry of a zip file into a target directory, creating folders as needed. The
 * input is first opened as a ZipFile to confirm it is a zip, then streamed entry by entry. An
 * entry name containing "../" or any write failure aborts the whole run and returns false. Files
 * already written before the failure stay in place.
 */
package com.z28j.mango.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * zip解压工具类
 *
 */
public class ZipUtils {

    /**
     * zip解压
     *
     * @param zipFile   输入的zip文件
     * @param extractTo 解压目标目录
     * @return 解压是否成功
     */
    public static boolean extractZip(File zipFile, File extractTo) {
        boolean success = false;
        // A missing input returns false before any directory is created.
        if (!zipFile.exists()) {
            return success;
        }

        byte[] buf = new byte[4096];//缓冲
        ZipInputStream zin = null;
        FileOutputStream fout = null;

        try {
            // Opening and closing a ZipFile throws ZipException for a file that is not a zip; the
            // outer catch turns that into false.
            new ZipFile(zipFile).close();//判断是否是zip文件

            if (!extractTo.exists()) {
                extractTo.mkdirs();//不存在则创建
            }

            zin = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry = null;
            String szName = "";

            while ((entry = zin.getNextEntry()) != null) {

                // Backslashes are converted to '/' before the check, so "..\" is caught too; the
                // thrown exception reaches the outer catch and the method returns false.
                if (entry.getName().replace('\\', '/').contains("../")) {
                    throw new Exception("发现不安全的zip文件解压路径！");
                }
                szName = entry.getName();
                szName = szName.replace('\\', '/');//文件名可能包含'\'和'/',统一为'/'
                if (entry.isDirectory()) {//文件夹
                    // Directory entry names end in '/', so cutting at the last '/' removes just
                    // the trailing slash; "a/b/" becomes "a/b".
                    int end = szName.lastIndexOf('/');//去除最后一个'/'
                    File file = new File(extractTo + "/" + szName.substring(0, end));//创建文件夹

                    file.mkdirs();

                    continue;
                }

                try {

                    // Parent folders are created here because a file entry can appear without an
                    // earlier entry for its directory.
                    new File(extractTo + "/" + szName).getParentFile().mkdirs();
                    fout = new FileOutputStream(extractTo + "/" + szName);
                    int len = 0;

                    // read returns -1 at the end of the current entry, not at the end of the whole
                    // archive.
                    while ((len = zin.read(buf, 0, 4096)) != -1) {
                        fout.write(buf, 0, len);
                    }

                } catch (Throwable throwable) {
                    LogUtils.logException(throwable);
                    // Rethrowing leaves the entry loop; the outer catch turns it into a false
                    // result.
                    throw new RuntimeException(throwable.getCause());
                } finally {
                    if (fout != null) {
                        try {
                            fout.close();
                            // Reset to null so the outer finally does not close the same stream a
                            // second time.
                            fout = null;
                        } catch (IOException e) {
                            LogUtils.logException(e);
                            throw new RuntimeException(e.getCause());
                        }
                    }

                }

            }

            // Reached only after every entry has been processed without error.
            success = true;

        } catch (ZipException e) {
            LogUtils.logException(e);

        } catch (Throwable e) {
            LogUtils.logException(e);
        } finally {
            FileUtils.closeQuietly(zin);
            FileUtils.closeQuietly(fout);

        }
        return success;
    }
}
