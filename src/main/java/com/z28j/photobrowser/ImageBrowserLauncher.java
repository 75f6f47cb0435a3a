/*
 * Opens an image file in a new ImageBrowserFragment. open checks the file type and returns at
 * once; a background task then lists the image files in the same folder, sorts them with sortType
 * and finds the opened file's position. When the task finishes, the result builds the fragment
 * with those items, that start index and the sort type, and pushes it onto the given page, so the
 * push happens after open has returned.
 */
package com.z28j.photobrowser;

import com.garralia.feel.R;
import com.z28j.filebrowser.FileItem;
import com.z28j.filebrowser.FileSorter;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.util.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowserLauncher {
    /**
     * Returns true when the file is an image and loading was scheduled; otherwise returns false
     * with nothing scheduled.
     */
    public static boolean open(final PageFragment page, final File file, final int sortType) {
        if (FileUtils.isImageFile(file)) {
            TaskScheduler.executeWithToken(page.getTaskManager(), new Task() {
                @Override
                public Object compute() {
                    ArrayList<ImageItem> remoteItems = new ArrayList<>();

                    int newIndex = 0;
                    File parentFile = file.getParentFile();
                    // A file with no parent gives an empty list and index 0, and the fragment is
                    // still pushed.
                    if (parentFile != null) {
                        File[] files = parentFile.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return FileUtils.isImageName(name);
                            }
                        });
                        // If the folder cannot be listed, the album falls back to the single
                        // opened file, so the browser still opens with one image at index 0.
                        if (files == null) {
                            files = new File[]{file};
                        }

                        List<FileItem> list = FileSorter.sortFiles(files, sortType);

                        // For example, sorted [a.jpg, b.jpg, c.jpg] with c.jpg opened gives a
                        // start index of 2.
                        for (int i = 0; i < files.length; i++) {
                            File item = list.get(i).getFile();
                            if (file.getName().equals(item.getName())) {
                                newIndex = i;
                            }

                            remoteItems.add(new ImageItem("file://" + item.getAbsolutePath()));
                        }
                    }

                    return new Object[]{remoteItems, new Integer(newIndex)};
                }

                @Override
                public void onResult(Object result) {
                    if (result == null) {
                        return;
                    }

                    Object[] objects = (Object[]) result;

                    // The fragment's view does not exist yet, so setItems and setCurrentIndex only
                    // store their values; onViewReady applies them after the push.
                    ImageBrowserFragment fragment = new ImageBrowserFragment();
                    fragment.setItems((List<ImageItem>) objects[0]);
                    fragment.setCurrentIndex(((Integer) objects[1]).intValue());
                    fragment.setTitleResId(R.string.cc);
                    fragment.sortType = sortType;

                    page.pushPage(fragment);
                }
            });
            return true;
        }

        return false;
    }
}
