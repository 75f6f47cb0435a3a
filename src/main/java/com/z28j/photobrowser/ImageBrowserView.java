package com.z28j.photobrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garralia.feel.R;
import com.garralia.feel.StoragePaths;
import com.meltera.downloader.SQDownloadService;
import com.z28j.filebrowser.FilePropertiesDialog;
import com.z28j.mango.share.ShareHelper;
import com.z28j.mango.util.BitmapUtils;
import com.z28j.mango.util.Md5Utils;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.view.dialog.MessageDialog;
import com.z28j.mango.view.row.ButtonItem;
import com.z28j.mango.view.row.ItemGroup;
import com.z28j.setting.BrowserSettings;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class ImageBrowserView extends RelativeLayout implements ViewPager.OnPageChangeListener {
    /**
     * Public so the owning fragment can move the pager and hand items to the adapter directly.
     */
    public ViewPager pager;
    public ImagePagerAdapter adapter;
    /**
     * Shows the "n/total" counter, not the page title, and is hidden when there is exactly one
     * image.
     */
    public TextView titleView = null;
    /**
     * Updated by onPageSelected on page selection. The long-press menu and saved file names read it.
     */
    public int currentPosition = 0;
    /**
     * Set by the fragment; used as the subfolder for saved images and as the album name for
     * downloads.
     */
    private String title;

    public ImageBrowserView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // pager and titleView are looked up in this inflated layout, so they are only set once
        // this line has run.
        LayoutInflater.from(context).inflate(R.layout.o, this, true);

        this.pager = (ViewPager) findViewById(R.id.bx);
        this.titleView = (TextView) findViewById(R.id.by);

        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        adapter = new ImagePagerAdapter();
        pager.setAdapter(adapter);

        // Page changes come back here and keep currentPosition and the preload window in step with
        // the pager.
        pager.setOnPageChangeListener(this);

        adapter.setOnItemLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final ItemGroup dialog;

                // The menu acts on currentPosition, the last selected page, not on the pressed
                // view; before any page change this is 0.
                final ImageItem item = adapter.getItem(currentPosition);
                if (item == null || item.url == null) {
                    return false;
                }

                // Any URL starting with "http", https included, gets the save menu; the check
                // ignores case.
                if (item.url.toLowerCase().startsWith("http")) {
                    dialog = new ItemGroup(getContext()).setTitle2(ResourceUtils.getString(R.string.dx));
                    dialog.addItem(new ButtonItem(ResourceUtils.getString(R.string.f9), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item == null) {
                                return;
                            }

                            // The one-time tip is shown before loading starts, so it can appear
                            // even if the save then fails.
                            showSaveTipsIfNeeded();

                            // The image is loaded asynchronously, and the menu is dismissed right
                            // away; the outcome is reported only by a toast.
                            ImageLoader.getInstance().loadImage(item.url, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    boolean saved = false;
                                    if (loadedImage != null) {
                                        String desiredName = "";
                                        String pageTitle = getTitle();
                                        // With no title, the name is an upper-case MD5 of a
                                        // timestamp and a random number, so repeated saves do not
                                        // collide, e.g. <imagesPath>/image_<HASH>_3<ext> for the
                                        // fourth page.
                                        if (TextUtils.isEmpty(pageTitle)) {
                                            String tag = "image_" + System.currentTimeMillis() + "_" + (new Random()).nextLong();
                                            desiredName = Md5Utils.md5UpperCase(tag);

                                            desiredName = StoragePaths.imagesPath + File.separator + "image_" + desiredName + "_" + currentPosition + BrowserSettings.getImageExtension();
                                        } else {
                                            // With a title, the file goes into a subfolder named
                                            // after it, e.g. title "Trip" on page 0 gives
                                            // <imagesPath>/Trip/0_<millis><ext>.
                                            desiredName = StoragePaths.imagesPath + File.separator + pageTitle + File.separator + currentPosition + "_" + System.currentTimeMillis() + BrowserSettings.getImageExtension();
                                        }

                                        // The title can contain path parts such as "..", so the
                                        // canonical target has to stay inside the images folder;
                                        // otherwise nothing is written and the failure toast
                                        // shows.
                                        if (isInsideFolder(StoragePaths.imagesPath, desiredName)) {
                                            saved = BitmapUtils.saveBitmapAsJpeg(loadedImage, desiredName);
                                        }
                                    }

                                    // saved stays false when the bitmap is null, the path leaves
                                    // the folder or the save reports false; each case shows the
                                    // same toast as a failed or cancelled load.
                                    if (saved) {
                                        ToastUtils.showShortResToast(R.string.f8);
                                    } else {
                                        ToastUtils.showShortToast(ResourceUtils.getString(R.string.f5));
                                    }
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    ToastUtils.showShortToast(ResourceUtils.getString(R.string.f5));
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    ToastUtils.showShortToast(ResourceUtils.getString(R.string.f5));
                                }
                            });

                            dialog.dismiss();
                        }
                    }));

                    // The second entry queues every adapter item as one album download, after a
                    // confirmation that shows the item count.
                    dialog.addItem(new ButtonItem(ResourceUtils.getString(R.string.f7), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final MessageDialog messageDialog = new MessageDialog(getContext());
                            messageDialog.setTitleText(ResourceUtils.getString(R.string.bx))
                                    .setContent(String.format(ResourceUtils.getString(R.string.u), adapter.getCount()))
                                    .setLeftButton(ResourceUtils.getString(R.string.dp), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            messageDialog.dismiss();
                                        }
                                    })
                                    .setRightButton(ResourceUtils.getString(R.string.fw), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showSaveTipsIfNeeded();

                                            ToastUtils.showShortToast(ResourceUtils.getString(R.string.g7));

                                            // URLs are read from the adapter at confirm time, in
                                            // pager order, and sent with the title as the album
                                            // name under the "START_DOWNLOAD_ALBUM" action.
                                            int count = adapter.getCount();
                                            String[] urls = new String[count];
                                            for (int i = 0; i < count; i++) {
                                                urls[i] = adapter.getItem(i).url;
                                            }

                                            Intent intent = new Intent(getContext(), SQDownloadService.class);
                                            intent.setAction("START_DOWNLOAD_ALBUM");
                                            intent.putExtra("ALBUM_DATA", urls);
                                            intent.putExtra("ALBUM_NAME", getTitle());

                                            getContext().startService(intent);

                                            messageDialog.dismiss();
                                        }
                                    }).show();

                            dialog.dismiss();
                        }
                    }));
                } else if (item.url.toLowerCase().startsWith("file://")) {
                    // strip the "file://" prefix
                    String path = item.url.substring(7);

                    final File file = new File(path);

                    dialog = new ItemGroup(getContext());
                    dialog.setTitle(R.string.dx);

                    dialog.addItem(new ButtonItem(ResourceUtils.getString(R.string.to), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareHelper.showFileShareDialog(null, file);
                            dialog.dismiss();
                        }
                    }));

                    dialog.addItem(new ButtonItem(ResourceUtils.getString(R.string.gv), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new FilePropertiesDialog(getContext(), file).show();
                            dialog.dismiss();
                        }
                    }));
                } else {
                    // Other URL schemes get no menu but still consume the long press.
                    return true;
                }

                dialog.show();
                return true;
            }
        });
    }

    /**
     * Shown only while image protection is on and the stored flag is unset; the flag is written at
     * once, so later saves skip the tip.
     */
    private void showSaveTipsIfNeeded() {
        if (BrowserSettings.isProtectImages()) {
            if (!PreferenceStore.getBoolean("AlbumSaveTipsShowed", false)) {
                MessageDialog messageDialog = new MessageDialog(getContext());
                messageDialog.setTitle(R.string.ga);
                messageDialog.setContent(ResourceUtils.getString(R.string.cb));
                messageDialog.show();
                PreferenceStore.putBoolean("AlbumSaveTipsShowed", true);
            }
        }
    }

    private String getTitle() {
        return title;
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved first. A separator is appended
     * to the base so a sibling such as "images2" does not pass as inside "images". An IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The counter is 1-based, e.g. currentPosition 2 with 5 items shows "3/5"; with exactly one
     * item it is hidden.
     */
    public void updateIndicator() {
        if (adapter.getCount() == 1) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText((currentPosition + 1) + "/" + adapter.getCount());
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    // page selected
    @Override
    public void onPageSelected(int i) {
        // getContext() has to be an Activity here, or the cast throws. The adapter moves its
        // preload window first, then the position and counter follow.
        adapter.updatePosition((Activity) getContext(), i);
        currentPosition = i;

        updateIndicator();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Does nothing on the last page; the animated move fires onPageSelected like a swipe.
     */
    public void showNext() {
        if (pager != null) {
            int nextIndex = pager.getCurrentItem() + 1;
            if (nextIndex < adapter.getCount()) {
                pager.setCurrentItem(nextIndex, true);
            }
        }
    }

    /**
     * Does nothing on the first page.
     */
    public void showPrevious() {
        if (pager != null) {
            int pos = pager.getCurrentItem() - 1;
            if (pos > -1) {
                pager.setCurrentItem(pos, true);
            }
        }
    }

    /**
     * Only stored; nothing is redrawn, and the title is read when saving or downloading.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
