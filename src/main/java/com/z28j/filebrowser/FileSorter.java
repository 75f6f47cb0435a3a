/*
 * Turns a directory listing into FileItems, optionally dropping plain files, and sorts them by
 * sort type. Type 1 orders by modification time, newest first. Any other value puts folders before
 * files, then orders names ignoring case.
 */
package com.z28j.filebrowser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileSorter {

    public static ArrayList<FileItem> sortFiles(File[] files, int sortType) {
        return sortFiles(files, false, sortType);
    }

    public static ArrayList<FileItem> sortFiles(File[] files, boolean foldersOnly, int sortType) {
        ArrayList<FileItem> fileItems = new ArrayList<>();
        // A null array, such as listFiles returns for an unreadable directory, yields an empty
        // list.
        if (files != null) {
            for (File file : files) {
                // isFile is false for folders and also for entries that are neither, so those
                // entries stay when foldersOnly is set.
                if (foldersOnly && file.isFile()) {
                    continue;
                }
                FileItem item = new FileItem(file);
                fileItems.add(item);
            }
            Collections.sort(fileItems, new Comparator<FileItem>() {

                private int compareItems(FileItem o1, FileItem o2) {
                    File file1 = o1.getFile();
                    File file2 = o2.getFile();
                    return FileSorter.compareFiles(file1, file2, sortType);
                }

                @Override
                public int compare(FileItem o1, FileItem o2) {
                    return compareItems(o1, o2);
                }
            });
        }
        return fileItems;
    }

    private static int compareFiles(File file1, File file2, int sortType) {
        if (sortType == 1) {
            // The difference is reduced to its sign, which gives newest first: if file2 is newer
            // the result is positive and file1 sorts after it. Folders and files mix in this mode.
            long result = file2.lastModified() - file1.lastModified();
            if (result > 0) {
                return 1;
            } else if (result < 0) {
                return -1;
            } else {
                return 0;
            }
        } else {
            // Only a folder/file mismatch decides here. A folder "b" still precedes a file
            // "A.txt", while two files fall through to names, putting "a.txt" before "B.txt".
            if (file1.isDirectory()) {
                if (!file2.isDirectory()) {
                    return -1;
                }
            } else if (file2.isDirectory()) {
                return 1;
            }
            String name1 = file1.getName();
            String name2 = file2.getName();
            return name1.compareToIgnoreCase(name2);
        }
    }
}
