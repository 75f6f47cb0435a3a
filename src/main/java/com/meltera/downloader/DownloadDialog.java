/*
 * Confirms one download, lets the user edit its file name, and hands the job to the system
 * downloader or to DownloadManager2. show() prepares the state. For URLs that isGreenUrl accepts,
 * it skips the dialog and calls startDownload(true) after 200 ms. Otherwise it guesses a name,
 * builds a DownloadInfo for it, and starts one raw download when size or name is still unknown;
 * that download's observer replaces task and refreshes the views. The confirm button may ask for
 * extra confirmation on mobile data before calling startDownload(). The DownloadCallback methods
 * react to the manager's answer.
 */
package com.meltera.downloader;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.z28j.db.dao.DownloadFile;
import com.z28j.download.SystemDownloader;
import com.garralia.feel.R;
import com.garralia.feel.StoragePaths;
import com.z28j.common.DownloaderManager;
import com.z28j.common.FileTypeUtil;
import com.z28j.mango.dialog.BaseDialog;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.task.ValueTask;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.NetworkUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.StorageUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.dialog.MessageDialog;
import com.z28j.mango.view.vividview.VividImageView;

import java.io.File;
import java.util.List;

/**
 * Dialog asking the user to confirm a download and its file name.
 */
public class DownloadDialog extends BaseDialog implements DownloadManager2.DownloadCallback {

    private TextView titleText;
    private ImageView iconView;
    private EditText nameEdit;
    private TextView sizeText;
    private TextView confirmButton;
    private TextView cancelButton;
    private VividImageView permissionView;
    private View contentView2;

    String url;
    private String pageUrl, cookie, referer, userAgent;
    /**
     * Null until show() has a file name or the raw download reports one. startDownload() chooses
     * its path depending on this.
     */
    DownloadInfo task = null;
    private String mimeType;
    /**
     * Zero or below means the size is unknown; the size then comes from task.getTotalSize().
     */
    private long fileSize = 0;
    private String fileName;
    private boolean showPreview = false;
    /**
     * Set once the raw download begins, so show() running again after the path chooser starts no
     * second raw download.
     */
    private boolean rawDownloadStarted = false;

    public DownloadDialog(Context context, String url, String pageUrl, long fileSize, String contentFileName,
                          String cookie, String referralURL, String userAgent,
                          boolean showPreview) {
        super(context);

        this.url = url;
        this.pageUrl = pageUrl;
        this.fileSize = fileSize;
        this.fileName = contentFileName;
        this.cookie = cookie;
        this.referer = referralURL;
        this.userAgent = userAgent;
        this.showPreview = showPreview;
    }

    /**
     * Runs after each raw download change. Every view is null-checked, so it also works before
     * createContentView() has bound the views. The name field is filled and enabled only once the
     * task has a local file. The task's size is shown only when the caller gave none.
     */
    private void refreshViews() {
        if (task != null) {
            // The icon is taken from the task's file only when show() found no mime type from
            // pageUrl.
            if (TextUtils.isEmpty(mimeType) && iconView != null) {
                ImageLoader.getInstance().displayImage(FileTypeUtil.getFileIconUrl(FileTypeUtil.getFileType(task.getLocalFile())), iconView);
            }
            if (task.getLocalFile() != null && nameEdit != null) {
                nameEdit.setText(task.getFileName());
                nameEdit.setEnabled(true);
                nameEdit.setBackgroundResource(R.drawable.f);
            }
            if (fileSize <= 0 && sizeText != null) {
                sizeText.setText(FileUtils.formatSize(task.getTotalSize()));
            }
        }
    }

    /**
     * Returns true when the job was handed off, and false when the typed name was rejected and the
     * dialog should stay open. stop is passed on as the job's stopped state.
     */
    private boolean startDownload(boolean stop) {
        String downloader_type = DownloaderManager.getSelectedDownloader();
        // The system downloader is used only when it is selected and the URL is not green. It
        // receives the caller's fileName, not the edited one.
        if (StringUtils.isEqual(downloader_type, "SYSTEM") && !DownloadManager2.getInstance().isGreenUrl(url)) {
            SystemDownloader system_downloader = SystemDownloader.getInstance();
            system_downloader.enqueue(url, pageUrl, fileName, cookie, referer);
            return true;
        }

        // Without a DownloadInfo, the manager resolves the URL by itself.
        if (task == null) {
            DownloadManager2.getInstance().addUrlTask(url, stop, this);
            return true;
        } else {
            String name = task.getFileName();
            // Whenever the name field exists, its text overrides the task's own name.
            if (nameEdit != null) {
                name = nameEdit.getText().toString();
            }
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showShortResToast(R.string.bt);
                return false;
            }
            if (!FileUtils.isValidFileName(name)) {
                ToastUtils.showShortResToast(R.string.bu);
                return false;
            }

            // The clash check, and the new path, both use StoragePaths.getStorageDir().
            File file = new File(StoragePaths.getStorageDir(), name);
            if (file.exists()) {
                ToastUtils.showShortResToast(R.string.br);
                return false;
            }

            // The path is rewritten only when the name differs from the caller's fileName; with a
            // null fileName it is always rewritten.
            if (fileName == null || !fileName.equals(name)) {
                task.setFilePath(file.getAbsolutePath());
            }
            task.stopped = stop;
            DownloadManager2.getInstance().addTask(task, this);
            return true;
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView2 = inflater.inflate(R.layout.a_, container, false);

        titleText = (TextView) contentView2.findViewById(R.id.ai);
        iconView = (ImageView) contentView2.findViewById(R.id.af);
        nameEdit = (EditText) contentView2.findViewById(R.id.ag);
        sizeText = (TextView) contentView2.findViewById(R.id.ah);
        confirmButton = (TextView) contentView2.findViewById(R.id.ad);
        cancelButton = (TextView) contentView2.findViewById(R.id.ac);
        permissionView = (VividImageView) contentView2.findViewById(R.id.ae);

        permissionView.setImageResource(R.string.mc);
        permissionView.setColors(Color.WHITE, Color.parseColor("#DDDDDD"));

        // A default icon is shown until show() picks one from the mime type or file name.
        ImageLoader.getInstance().displayImage("assets://" + "filesystem_icon_default.png", iconView);

        // The name stays disabled until a task with a file name exists.
        nameEdit.setEnabled(false);
        // In preview mode the storage path chooser is not offered.
        if (showPreview) {
            ViewUtils.hide(permissionView);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A known task size overrides the caller's size. The limit is 20 * 1024 * 1024 =
                // 20971520 bytes, so a 25 MB file on mobile data, or a size of 0, opens the
                // message dialog.
                long size = fileSize;
                if (task != null) {
                    size = task.getTotalSize();
                }
                // Large or unknown sizes on a mobile network need confirmation first
                if ((size == 0 || size > 20 * 1024 * 1024) &&
                        NetworkUtils.isMobileNetwork(getContext()) && !DownloadManager2.getInstance().isGreenUrl(url)) {
                    // The format argument is the formatted size, or empty when the size is
                    // unknown. Only the positive button is wired. Its start passes stop=true, so
                    // the job is added stopped, while the direct path below passes false.
                    MessageDialog.showDialog(getContext(),
                            ResourceUtils.getString2(R.string.jy),
                            String.format(ResourceUtils.getString2(R.string.jt), size > 0 ? FileUtils.formatSize(size) : ""),
                            ResourceUtils.getString2(R.string.in),
                            ResourceUtils.getString2(R.string.q6), null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (startDownload(true)) {
                                        dismiss();
                                    }
                                }
                            });
                } else {
                    // The dialog closes only when startDownload() accepted the name.
                    if (startDownload(false)) {
                        dismiss();
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        permissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is hidden while the path chooser is open and shown again on either
                // outcome. That show() runs its setup again, but starts no second raw download.
                hide();
                DownloadManager2.getInstance().chooseStoragePath(new DownloadManager2.PathChooseCallback() {
                    @Override
                    public void onAccept() {
                        show();
                    }

                    @Override
                    public void onCancel() {
                        show();
                    }
                });
            }
        });

        return contentView2;
    }

    @Override
    public void onAdded(DownloadInfo task) {
        dismiss();
    }

    @Override
    public void applyTheme(ThemeColors theme) {
        super.applyTheme(theme);

        contentView2.setBackgroundResource(theme.shadowBgRes);
        confirmButton.setTextColor(theme.mainMode);
        permissionView.setColors(theme.mainMode, theme.mainMode);
        cancelButton.setTextColor(theme.textColor);
        titleText.setTextColor(theme.textColor);
        nameEdit.setTextColor(theme.textColor);
        sizeText.setTextColor(theme.hintColor);
    }

    @Override
    public void onExisting(List<DownloadFile> list) {
        ToastUtils.showShortResToast(R.string.g6);
    }

    @Override
    public void onFailed() {
        ToastUtils.showShortResToast(R.string.g5);
    }

    @Override
    public void show() {
        if (!DownloadManager2.getInstance().isGreenUrl(url)) {
            super.show();
        } else {
            AppContext.postToUiDelayed(new Runnable() {
                @Override
                public void run() {
                    startDownload(true);
                }
            }, 200L);
        }
        // This also runs for green URLs, for which the dialog itself is never shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (fileSize > 0 && sizeText != null) {
            sizeText.setText(FileUtils.formatSize(fileSize));
        }

        String iconUrl = "assets://filesystem_icon_default.png";
        if (!TextUtils.isEmpty(pageUrl)) {
            // The mime type is guessed from pageUrl, not from url.
            mimeType = FileUtils.getMimeType(pageUrl);
            if (!TextUtils.isEmpty(mimeType)) {
                iconUrl = FileTypeUtil.getFileIconUrl(FileTypeUtil.getFileTypeByName(mimeType));
            }
        }
        // A file name is guessed only when a mime type was found and the caller gave no name.
        if (!TextUtils.isEmpty(mimeType) && TextUtils.isEmpty(fileName)) {
            fileName = DownloadTask2.guessFileName(url, pageUrl);
        }
        if (!TextUtils.isEmpty(fileName)) {
            // This reference comparison is true while iconUrl still holds the literal set above,
            // because equal string literals are interned. In that case the icon comes from the
            // file name.
            if (iconUrl == "assets://filesystem_icon_default.png") {
                iconUrl = FileTypeUtil.getFileIconUrl(FileTypeUtil.getFileTypeByName(fileName));
            }

            File saveDir = StoragePaths.getStorageDir();
            // Green URLs are saved into the cache dir instead of storage.
            if (DownloadManager2.getInstance().isGreenUrl(url)) {
                saveDir = new File(StorageUtils.getCacheDir());
            }

            String savePath = DownloadTask2.resolveUniquePath(saveDir, fileName);
            DownloadFile entity = new DownloadFile(null, savePath, url,
                    fileSize, System.currentTimeMillis(), mimeType);
            entity.setReferer(referer);
            entity.setUserAgent(userAgent);
            // Each show() builds a new DownloadInfo, replacing any earlier one, including one set
            // by the raw download observer.
            task = new DownloadInfo(entity);

            // A name the user has already typed is kept.
            if (nameEdit != null && TextUtils.isEmpty(nameEdit.getText())) {
                nameEdit.setText(task.getFileName());
            }
        }

        if (iconView != null) {
            ImageLoader.getInstance().displayImage(iconUrl, iconView);
        }

        // With both size and name known, the name is editable at once. Otherwise a single raw
        // download is started to learn them.
        if (fileSize > 0 && !TextUtils.isEmpty(fileName)) {
            if (nameEdit != null) {
                nameEdit.setEnabled(true);
            }
            if (nameEdit != null) {
                nameEdit.setBackgroundResource(R.drawable.f);
            }
        } else if (!rawDownloadStarted) {
            rawDownloadStarted = true;
            DownloadManager2.getInstance().startRawDownload(url, pageUrl, referer, userAgent, new DownloadObserver() {
                @Override
                public void onTaskChanged(final DownloadInfo task) {
                    // The reported task is stored first, so that refreshViews(), run later through
                    // TaskScheduler, reads it.
                    DownloadDialog.this.task = task;
                    TaskScheduler.submitValue(lifecycleHook, new ValueTask(null) {
                        @Override
                        public void onResult(Object value) {
                            refreshViews();
                        }
                    });
                }

                @Override
                public void onRefresh() {
                }
            });
        }
    }
}
