/*
 * Pager adapter that shows ImageItems in zoomable image views and preloads images in the
 * background. Views removed in destroyItem are kept and reused by instantiateItem. Preloading
 * walks items from loadedCount up to limit, and updatePosition sets limit to the selected page
 * plus preloadCount. setItems replaces the list and draws a new random shuffleSeed, so a preload
 * started for the old list stops and counting restarts from zero. The loading flag keeps at most
 * one preload task running.
 */
package com.z28j.photobrowser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.z28j.mango.task.CancelToken;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.view.PlainImageLoadingListener;
import com.z28j.mango.zoom.ZoomImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class ImagePagerAdapter extends PagerAdapter {
    private ArrayList<ImageItem> items = new ArrayList<>();
    private Set<ImageView> createdViews = new HashSet<>();
    /**
     * Views detached by destroyItem; instantiateItem takes one of these before creating a new
     * view.
     */
    private Set<ImageView> recycledViews = new HashSet<>();
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener clickListener;
    /**
     * Marks the current list: a preload task compares its seed with this to notice that setItems
     * ran, and volatile lets the background thread see the change.
     */
    private volatile long shuffleSeed = 0;
    private boolean loading = false;
    /**
     * Index of the next item to preload, shared between the task and setItems and reset to 0 for a
     * new list.
     */
    private int loadedCount = 0;
    private int initialCount = 0;
    private final int preloadCount = 10;
    /**
     * Preloading stops when loadedCount reaches this. It starts at 10, and selecting page 5 sets
     * it to 15.
     */
    private volatile int limit = initialCount + preloadCount;
    private CancelToken loader = new CancelToken();
    private ImageViewBinder imageListener = new ImageViewBinder();

    // Loads images ahead in the background until the limit is reached or the item list is replaced.
    private synchronized void preloadImages(final long seed) {
        // This method and setItems are synchronized on the adapter, so loading is checked and set
        // as one step; a call while a task runs returns here and relies on that task restarting
        // itself.
        if (loading) {
            return;
        }

        if (loadedCount >= limit) {
            return;
        }

        this.loading = true;

        // The task runs under the adapter's own token, not a page's task manager.
        TaskScheduler.executeWithToken(loader, new Task() {
            @Override
            public Object compute() {
                do {
                    // Each pass stops when setItems changed the seed, the token is no longer alive
                    // or the list is gone.
                    if (seed != shuffleSeed || (!CancelToken.isAlive(token)) || items == null) {
                        break;
                    }

                    if (loadedCount >= limit) {
                        break;
                    }

                    String url = null;
                    // items is read under its own lock, which setItems holds while clearing and
                    // refilling, so the index never lands in a half-replaced list.
                    synchronized (items) {
                        if (loadedCount < items.size()) {
                            url = items.get(loadedCount).url;
                        } else {
                            break;
                        }
                    }

                    if (!TextUtils.isEmpty(url)) {
                        // The returned bitmap is not used, and the 2x2 target keeps the decoded
                        // result small.
                        ImageLoader.getInstance().loadImageSync(url, new ImageSize(2, 2));
                    }

                    // Counts empty URLs too, so an item without a URL does not stall the walk.
                    loadedCount++;
                } while (true);

                synchronized (ImagePagerAdapter.this) {
                    loading = false;
                    // If setItems ran during the walk, it skipped its own reset because loading
                    // was true, so the count restarts here for the new list.
                    if (seed != shuffleSeed) {
                        loadedCount = 0;
                    }
                    // A new task starts with the current seed while items remain; if it stops
                    // because loadedCount reached limit, preloading resumes on the next
                    // updatePosition.
                    if (CancelToken.isAlive(token) && loadedCount < items.size()) {
                        preloadImages(shuffleSeed);
                    }
                }
                return null;
            }
        });
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
        // replaced list is redrawn.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return (view == o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView;
        // A detached view is reused before a new ZoomImageView is made; since they sit in a
        // HashSet, which one is taken is not fixed.
        if (recycledViews.isEmpty()) {
            imageView = new ZoomImageView(container.getContext());
            createdViews.add(imageView);
        } else {
            imageView = recycledViews.iterator().next();
            recycledViews.remove(imageView);
        }

        // An out-of-range position gets an empty view that is still added and returned.
        if (position < items.size()) {
            ImageItem item = items.get(position);
            // Display goes through imageListener, which sets zoom levels and click handlers once
            // loading completes.
            ImageLoader.getInstance().displayImage(item.url, imageView, imageListener);
        }

        imageView.setOnLongClickListener(longClickListener);

        container.addView(imageView);

        return imageView;
    }

    public void updatePosition(Activity activity, int position) {
        // For example, selecting page 5 with preloadCount 10 lets preloading run up to item 15.
        this.limit = position + this.preloadCount;
        preloadImages(this.shuffleSeed);
    }

    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The pending display is cancelled so a late load does not land in the view after it is
        // reused for another page.
        container.removeView((View) object);
        ImageLoader.getInstance().cancelDisplayTask(((ImageView) object));
        recycledViews.add(((ImageView) object));
    }

    public void setItems(ArrayList<ImageItem> items) {
        // The list is refilled under its own lock, the same lock the preload task takes to read an
        // item.
        synchronized (this.items) {
            this.items.clear();

            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        synchronized (this) {
            // The new seed stops a running preload at its next check. loadedCount is only reset
            // here when no task runs, since a running task resets it itself when it sees the seed
            // change.
            shuffleSeed = new Random().nextLong();
            if (!loading) {
                loadedCount = 0;
            }
            preloadImages(shuffleSeed);
        }
    }

    public ImageItem getItem(int position) {
        // Out-of-range positions, negative ones included, return null, and the long-press menu
        // checks for that.
        if (position >= items.size() || position < 0) {
            return null;
        } else {
            return items.get(position);
        }
    }

    /**
     * Runs after each finished display: the view comes from instantiateItem as a ZoomImageView and
     * gets scale levels of 1x, 2x and 5x plus the click listeners.
     */
    private class ImageViewBinder extends PlainImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (view == null) {
                return;
            }

            ZoomImageView ziv = (ZoomImageView) view;
            ziv.setScaleLevels(1.0f, 2.0f, 5.0f);
            ziv.setOnLongClickListener(longClickListener);
            ziv.setOnClickListener(clickListener);
        }
    }
}
