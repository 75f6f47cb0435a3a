/*
 * Shows a bookmark list loaded from BookmarkManager, rebuilt on a background task whenever the
 * manager's version has moved past the last one seen. With an empty keyword it lists one folder
 * row per distinct path, then the bookmarks that have no path. A non-blank keyword drops folder
 * rows and lists bookmarks whose path matches. Bookmark rows get reading or playback progress as
 * info text. The first refresh also runs a one-time sync, then refreshes again. A night-mode event
 * redraws the rows.
 */
package com.z28j.feel.mark;

import android.content.Context;
import android.view.View;

import com.garralia.feel.R;
import com.z28j.gson.model.ReadingInfo;
import com.z28j.gson.model.VideoInfo;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.DateUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.view.ImageStyle;
import com.z28j.mango.view.TextViewStyle;
import com.z28j.mango.listview.ListItem;
import com.z28j.mango.listview.custom.CustomViewListView;
import com.z28j.feel.catalog.BookLinks;
import com.z28j.video.VideoLinks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 收藏列表组件
 */
public class MarkList extends CustomViewListView {

    /**
     * Starts at -1 so the first non-forced refresh runs whenever the manager reports a version of
     * 0 or more.
     */
    private long lastVersion = -1;

    /**
     * Distinct non-blank paths in first-seen order, rebuilt by every getMarkInfos call even when a
     * keyword hides the folder rows.
     */
    public List<String> paths;

    /**
     * Blank shows the top level; non-blank filters bookmarks by their path.
     */
    public String keyword = "";

    private EventListener nightModeListener = new EventListener() {
        @Override
        public void onEvent(String key, Object value) {
            AppContext.postToUi(new Runnable() {
                @Override
                public void run() {
                    if (getAdapter() != null) {
                        // Posted to the UI thread because adapter notifications must run there.
                        getAdapter().notifyDataSetChanged();
                    }
                }
            });

        }
    };

    /**
     * Makes sure the sync in refresh is started at most once per list instance.
     */
    private boolean firstLoad = true;

    public MarkList(Context context, View selectedPageView, Object userInteractionObject, boolean handleEvent) {
        super(context, selectedPageView, userInteractionObject, handleEvent);

        setupListStyle(context);
    }

    public MarkList(Context context) {
        super(context);

        setupListStyle(context);
    }

    private void setupListStyle(Context context) {
        // Both constructors subscribe; the context argument is not used.
        EventBus.getInstance().subscribe("EVENT_NIGHT_MODE_SWITCH", nightModeListener);
    }

    public void refresh() {
        refresh(false);
    }

    public void refresh(boolean forced) {
        // Skips reloading unless forced or the manager's version is newer than the last loaded
        // one.
        if (!forced && lastVersion >= BookmarkManager.getInstance().getVersion()) {
            return;
        }
        // Recorded before the task starts so repeated calls do not queue duplicate loads for the
        // same version.
        lastVersion = BookmarkManager.getInstance().getVersion();
        TaskScheduler.executeWithToken(null, new Task() {
            @Override
            public Object compute() {
                return getMarkInfos();
            }

            @Override
            public void onResult(Object result) {
                if (result != null) {
                    getAdapter().setItemList((List<ListItem>) result);
                }
            }
        });
        if (firstLoad) {
            firstLoad = false;
            TaskScheduler.submit(new Task() {
                @Override
                public Object compute() {
                    BookmarkManager.getInstance().syncIfNeeded();

                    return null;
                }

                @Override
                public void onResult(Object result) {
                    // Non-forced, so the list reloads only if the sync raised the manager's
                    // version.
                    refresh();
                }
            });
        }
    }

    public List<ListItem> getMarkInfos() {
        // Set here too, so direct callers of getMarkInfos also advance the version seen by
        // refresh.
        lastVersion = BookmarkManager.getInstance().getVersion();

        List<MarkRecord> markRecords = BookmarkManager.getInstance().listAll();

        if (markRecords != null) {
            List<ListItem> items = new ArrayList<>();
            List<String> paths = new ArrayList<>();
            Set<String> keys = new HashSet<>();

            // Read once per rebuild and applied to every row icon.
            int themeColor = ThemeManager.getTheme().mainMode;

            for (MarkRecord record : markRecords) {
                String category = record.getMark().getPath();
                // The keys set keeps a path that appears on several bookmarks to one folder row
                // and one entry in paths.
                if (!StringUtils.isBlank(category) && !keys.contains(category)) {
                    keys.add(category);
                    paths.add(category);

                    if(!StringUtils.isBlank(keyword)) {
                        // With a keyword set, the path is still recorded but no folder row is
                        // made.
                        continue;
                    }

                    ListItem item = new ListItem();

                    if (BookLinks.isBookshelfUrl(category)) {
                        item.icon = new ImageStyle(R.string.lr, DisplayUtils.dpToPx(2.5f));
                        item.title = new TextViewStyle(BookLinks.getBookshelfTitle());
                    } else if (VideoLinks.isVideoTag(category)) {
                        item.icon = new ImageStyle(R.string.mz, DisplayUtils.dpToPx(2.5f));
                        item.title = new TextViewStyle(VideoLinks.getVideoLabel());
                    } else {
                        item.icon = new ImageStyle(R.string.nl, DisplayUtils.dpToPx(2.5f));
                        item.title = new TextViewStyle(category);
                    }
                    item.icon.colorFilter = themeColor;
                    // Folder rows are not selectable; their extra is the path string rather than a
                    // MarkRecord.
                    item.selectable = false;
                    item.rightIcon = ImageStyle.CHEVRON_RIGHT;
                    item.extra = category;

                    items.add(item);
                }
            }
            this.paths = paths;

            for (MarkRecord record : markRecords) {
                // Blank keyword keeps only bookmarks with no path. Otherwise, only bookmarks whose
                // non-blank path contains the keyword are kept. For keyword "news", paths "",
                // "news/a" and "tech" yield just the "news/a" bookmark.
                if ((StringUtils.isBlank(keyword) && StringUtils.isBlank(record.getMark().getPath()))
                        || (!StringUtils.isBlank(keyword) && !StringUtils.isBlank(record.getMark().getPath())
                                && StringUtils.containsKeyword(record.getMark().getPath(), keyword))) {
                    ListItem item = new ListItem();

                    if (BookLinks.isCategoryOnlyUrl(record.getUrl())) {
                        item.icon = new ImageStyle(R.string.lr, DisplayUtils.dpToPx(2.5f));
                        ReadingInfo info = BookLinks.loadReadingInfo(BookLinks.getCategoryParam(record.getUrl()), BookLinks.getPageParam(record.getUrl()));

                        if (info != null) {
                            StringBuilder builder = new StringBuilder();
                            if (info.percent > 0) {
                                // Percent is a fraction; 0.1234 becomes "12.34%", and the chapter
                                // title follows after " | " when present.
                                builder.append(String.format("%.2f", info.percent * 100));
                                builder.append("%");
                            }
                            if (!StringUtils.isBlank(info.currentChapterTitle)) {
                                if (builder.length() > 0) {
                                    builder.append(" | ");
                                }
                                builder.append(info.currentChapterTitle);
                            }
                            if (builder.length() > 0) {
                                item.info = new TextViewStyle(builder.toString());
                                item.info.maxLines = 1;
                            }
                        }
                    } else if (BookLinks.isBookUrl(record.getUrl())) {
                        item.icon = new ImageStyle(R.string.ls, DisplayUtils.dpToPx(2.5f));
                        ReadingInfo info = BookLinks.loadReadingInfo(BookLinks.getCategoryParam(record.getUrl()), BookLinks.getPageParam(record.getUrl()));
                        if (info != null) {
                            StringBuilder builder = new StringBuilder();
                            if (!StringUtils.isBlank(info.currentChapterTitle)) {
                                builder.append(info.currentChapterTitle);
                            }
                            if (builder.length() > 0) {
                                item.info = new TextViewStyle(builder.toString());
                                item.info.maxLines = 1;
                            }
                        }
                    } else if (VideoLinks.isVideoUrl(record.getUrl())) {
                        item.icon = new ImageStyle(R.string.mz, DisplayUtils.dpToPx(2.5f));
                        VideoInfo info = VideoLinks.loadPlayStatus(record.getUrl());
                        if (info != null && info.duration > 0) {
                            StringBuilder builder = new StringBuilder();
                            // Times are in seconds and converted to milliseconds; currentTime 90
                            // and duration 600 give formatDuration(90000) |
                            // formatDuration(600000).
                            builder.append(DateUtils.formatDuration((long) (info.currentTime * 1000)));
                            builder.append(" | ");
                            builder.append(DateUtils.formatDuration((long) (info.duration * 1000)));
                            if (builder.length() > 0) {
                                item.info = new TextViewStyle(builder.toString());
                                item.info.maxLines = 1;
                            }
                        }
                    } else {
                        // Bookmarks of no known kind get an icon that depends on their selected
                        // flag.
                        item.icon = record.isSelected() ? new ImageStyle(R.string.m3, DisplayUtils.dpToPx(2.5f)) : new ImageStyle(R.string.lt, DisplayUtils.dpToPx(2.5f));
                    }
                    item.icon.colorFilter = themeColor;
                    item.title = new TextViewStyle(record.getTitle());
                    item.selectable = true;
                    item.extra = record;
                    items.add(item);
                }
            }

            return items;
        }

        // A null record list yields null, which refresh's onResult ignores.
        return null;
    }

}
