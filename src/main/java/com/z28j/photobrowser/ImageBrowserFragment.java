package com.z28j.photobrowser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garralia.feel.R;
import com.z28j.filebrowser.FileItem;
import com.z28j.filebrowser.FileSorter;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.util.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowserFragment extends BaseBrowserFragment {
    /**
     * Holds its own copy so items set before the view exists can be applied in onViewReady.
     */
    private ArrayList<ImageItem> items = new ArrayList<>();
    /**
     * Kept so an index set before the view exists is applied in onViewReady.
     */
    private int currentIndex = 0;
    /**
     * Passed to FileSorter as the ordering; the launcher sets it, and the "sortType" argument can
     * replace it.
     */
    public int sortType = 0;
    private File currentFile;

    @Override
    protected String getDefaultTitle() {
        return "ImageBrowserFragment";
    }

    /**
     * Stores the index even when viewer is null; the pager is only moved once it exists.
     */
    public void setCurrentIndex(int index) {
        this.currentIndex = index;
        if (viewer != null && viewer.pager != null) {
            viewer.pager.setCurrentItem(currentIndex);
        }
    }

    public void loadFolder(final File file) {
        currentFile = file;

        // Before the view is created, this only remembers the file; onViewReady calls loadFolder
        // again with it.
        if (viewCreated) {
            // A missing file or a non-image file loads nothing and leaves the current list as it
            // is.
            if (file != null && file.exists() && FileUtils.isImageFile(file)) {
                TaskScheduler.executeWithToken(taskManager, new Task() {
                    @Override
                    public Object compute() {
                        ArrayList<ImageItem> remoteItems = new ArrayList<>();

                        int newIndex = 0;
                        File parentFile = file.getParentFile();
                        if (parentFile != null) {
                            File[] files = parentFile.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    return FileUtils.isImageName(name);
                                }
                            });

                            // listFiles returns null when the parent cannot be listed; the task
                            // then returns null, and onResult leaves the page untouched.
                            if (files == null) {
                                return null;
                            }

                            List<FileItem> list = FileSorter.sortFiles(files, sortType);

                            // The index is the sorted position of the entry whose name equals the
                            // opened file's name. For example, sorted [a.jpg, b.png, c.jpg] with
                            // b.png opened gives 1; if no name matches, it stays 0.
                            for (int i = 0; i < files.length; i++) {
                                File item = list.get(i).getFile();
                                if (file.getName().equals(item.getName())) {
                                    newIndex = i;
                                }

                                remoteItems.add(new ImageItem("file://" + item.getAbsolutePath()));
                            }
                        }

                        // The result pairs the item list with the start index, and onResult
                        // unpacks them in this order.
                        return new Object[]{remoteItems, new Integer(newIndex)};
                    }

                    @Override
                    public void onResult(Object result) {
                        if (result == null) {
                            return;
                        }

                        Object[] objects = (Object[]) result;
                        // Items go in before the index so the pager already has the page it is
                        // moved to.
                        setItems((List<ImageItem>) objects[0]);
                        setCurrentIndex(((Integer) objects[1]).intValue());
                        setTitleResId(R.string.cc);
                    }
                });
            }
        }
    }

    /**
     * The list is copied into the field, so later changes to the argument do not reach the page;
     * null clears it.
     */
    public void setItems(List<ImageItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }

        if (viewer != null && viewer.adapter != null) {
            viewer.adapter.setItems(this.items);
            viewer.updateIndicator();
        }
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // Items set in advance, e.g. by the launcher, are shown right away with the counter
        // hidden; updateIndicator shows it again on a page change when there is more than one
        // image.
        if (items != null && items.size() > 0) {
            if (viewer != null) {
                viewer.titleView.setVisibility(View.GONE);
                if (viewer.adapter != null) {
                    viewer.adapter.setItems(items);
                }
            }

            setCurrentIndex(currentIndex);
        } else {
            File file = null;
            // A file remembered from an earlier loadFolder call takes precedence over the page
            // arguments.
            if (currentFile != null && currentFile.exists()) {
                loadFolder(currentFile);
            } else {
                Bundle args = getPageArgs();
                if (args == null) {
                    return;
                }

                String path = args.getString("file");
                sortType = args.getInt("sortType", sortType);
                if (TextUtils.isEmpty(path)) {
                    return;
                }

                file = new File(path);
                loadFolder(file);
            }
        }
    }
}
