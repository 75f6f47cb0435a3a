/*
 * Holds process-wide static state: weak references to the application context, the application and
 * the current activity, the channel string, and flags for debug mode, first launch and crash
 * catching. init stores the references first, then reads the persisted debug and first-open flags,
 * and only then sets up the storage folder, notification channel, image loader, config cache and
 * analytics, so helpers that call getContext already see a value. The UI-posting and page helpers
 * go through the current activity, so they do nothing when no activity is set or it has been
 * collected. The analytics setup block runs at most once, guarded by umengInit.
 */
package com.z28j.mango.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.z28j.mango.R;
import com.z28j.mango.config.ConfigManager;
import com.z28j.mango.frame.FrameActivity;
import com.z28j.mango.frame.PageFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class AppContext {
    /**
     * Weak, so getContext returns null before init and again if the referent is collected; callers
     * must handle null.
     */
    private static WeakReference<Context> contextRef;
    private static WeakReference<Application> applicationRef;
    /**
     * Set from outside through setCurrentActivity; read by postToUi, postToUiDelayed,
     * getCurrentFrame and isDarkMode.
     */
    private static WeakReference<Activity> activityRef;
    private static String appChannel = "";
    private static boolean debugMode = false;
    /**
     * True only on a launch where the stored KEY_FIRST_OPEN was still true or absent; init then
     * writes false, so later launches read false.
     */
    private static boolean firstOpen = false;
    /**
     * Set once the SDK block in initUmeng has run; stops UMConfigure.init from running again when
     * setCrashCatchEnabled calls initUmeng later.
     */
    private static boolean umengInit = false;
    private static boolean crashCatch = false;

    public static Context getContext() {
        if (contextRef == null) return null;
        return contextRef.get();
    }

    public static Application getApplication() {
        if (applicationRef == null) return null;
        return applicationRef.get();
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static String getAppChannel() {
        return appChannel;
    }

    public static boolean isFirstOpen() {
        return firstOpen;
    }

    public static void refreshFirstOpen() {
        // Rereads the stored flag; once init has written false, this yields false even on the
        // first launch.
        firstOpen = PreferenceStore.getBoolean("KEY_FIRST_OPEN", true);
    }

    public static boolean isCrashCatchEnabled() {
        return crashCatch;
    }

    public static void setCurrentActivity(Activity activity) {
        if (activity == null) {
            activityRef = null;
        }
        activityRef = new WeakReference<>(activity);
    }

    public static Activity getCurrentActivity() {
        if (activityRef == null) return null;
        return activityRef.get();
    }

    /**
     * Runs the analytics setup on a false-to-true change; the flag is stored before that call.
     */
    public static void setCrashCatchEnabled(boolean catchCrash) {
        // Trace: before init, getContext is null, so initUmeng skips setup; init later calls
        // initUmeng, which sees crashCatch already true and turns on uncaught-exception catching.
        if (crashCatch != catchCrash && catchCrash) {
            crashCatch = catchCrash;
            initUmeng(getContext());
        }
        // A true-to-false change only clears the flag; exception catching already switched on in
        // the SDK is not switched off here.
        crashCatch = catchCrash;
    }

    private static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.image_loding)
                .showImageOnFail(R.drawable.error_icon)
                .showImageForEmptyUri(R.drawable.error_icon)
                .build();

        // Caps decoded size at twice the screen: on a 1080x1920 display, images are held at up to
        // 2160x3840 pixels in memory and on disk.
        int maxImageWidth = context.getResources().getDisplayMetrics().widthPixels * 2;
        int maxImageHeight = context.getResources().getDisplayMetrics().heightPixels * 2;

        File cacheDir = context.getExternalCacheDir();
        // Images are cached in the uil-images subfolder of the external cache directory.
        File file = new File(cacheDir, "uil-images");

        // Ten loader threads at priority 3; memory cache keeps one size per image and uses weak
        // references, so bitmaps can be dropped under GC pressure.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPoolSize(10)
                .defaultDisplayImageOptions(options)
                .threadPriority(3)
                .memoryCacheExtraOptions(maxImageWidth, maxImageHeight)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheExtraOptions(maxImageWidth, maxImageHeight, null)
                .diskCacheFileCount(100)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCache(new UnlimitedDiskCache(file) {
                    @Override
                    public File get(String uri) {
                        return super.get(uri);
                    }

                    // 本地文件不写入磁盘缓存
                    @Override
                    public boolean save(String uri, Bitmap bitmap) throws IOException {
                        if (uri.startsWith("file://")) {
                            return false;
                        }
                        return super.save(uri, bitmap);
                    }

                    @Override
                    public boolean save(String uri, InputStream imageStream, IoUtils.CopyListener options) throws IOException {
                        if (uri.startsWith("file://")) {
                            return false;
                        }
                        return super.save(uri, imageStream, options);
                    }
                })
                .imageDownloader(new BaseImageDownloader(context) {

                })
                .memoryCache(new WeakMemoryCache())
                .build();
        // The ImageLoader singleton must be initialised before any ImageLoaderUtils call reaches
        // ImageLoader.getInstance().
        ImageLoader.getInstance().init(config);
    }

    /**
     * Order matters: debug mode must be read before initCacheDir, which uses it, and the context
     * must be stored first because later helpers read it through getContext.
     */
    public static void init(Context context, Application application, String folderName, String appChannel) {
        AppContext.contextRef = new WeakReference<>(context);
        applicationRef = new WeakReference<>(application);
        AppContext.appChannel = appChannel;

        // The flag persisted by setDebugMode takes effect here, at startup, turning on LogUtils
        // output and the config-cache reset in initCacheDir.
        if (PreferenceStore.getBoolean("KEY_DEBUG", false)) {
            debugMode = true;
            ToastUtils.showShortToast("Debug Mode");
        }

        AppContext.firstOpen = PreferenceStore.getBoolean("KEY_FIRST_OPEN", true);
        if (firstOpen) {
            PreferenceStore.putBoolean("KEY_FIRST_OPEN", false);
        }
        StorageUtils.setFolderName(folderName);
        NotificationHelper.createChannel(context);
        initImageLoader(context);
        initCacheDir(context);
        initUmeng(context);
        WeChatShare.register(context);
    }

    /**
     * When the context is null, setup is skipped and umengInit stays false, so crash catching is
     * not enabled either.
     */
    private static void initUmeng(Context context) {
        if (context != null && !umengInit) {
            UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            UMConfigure.setEncryptEnabled(true); // 开启加密
            umengInit = true;
        }

        // Runs on every call, so a later setCrashCatchEnabled(true) on an SDK that is already set
        // up only enables exception catching.
        if (umengInit && isCrashCatchEnabled()) {
            MobclickAgent.setCatchUncaughtExceptions(true);
        }
    }

    /**
     * Runs the task on the main thread via the activity's decor view; it is silently dropped when
     * there is no current activity.
     */
    public static void postToUi(Runnable runnable) {
        Activity activity = getCurrentActivity();
        if (activity == null) return;

        decorView(activity).post(runnable);
    }

    public static void postToUiDelayed(Runnable runnable, long delayed) {
        Activity activity = getCurrentActivity();
        if (activity == null) return;

        decorView(activity).postDelayed(runnable, delayed);
    }

    private static View decorView(Activity activity) {
        return activity.getWindow().getDecorView();
    }


    /**
     * When the external cache directory is null, no config is loaded here at all. In debug mode
     * the cached config folder is deleted before loading, and the debug flag is passed to
     * loadConfig.
     */
    private static void initCacheDir(Context context) {
        File cache = context.getExternalCacheDir();
        if (cache != null) {
            File confCacheDir = new File(cache, "NBIUHNH");
            if (AppContext.isDebugMode()) {
                FileUtils.delete(confCacheDir);
            }
            ConfigManager.getInstance().loadConfig(confCacheDir.getAbsolutePath(), AppContext.isDebugMode());
        }
    }

    /**
     * Persists the flag and updates isDebugMode at once; the toast and the config-cache reset only
     * happen on the next init.
     */
    public static void setDebugMode(boolean debug) {
        PreferenceStore.putBoolean("KEY_DEBUG", debug);
        AppContext.debugMode = debug;
    }

    /**
     * Returns the top page only when the current activity is a FrameActivity; any other activity
     * gives null.
     */
    public static PageFragment getCurrentFrame() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return null;
        }

        if (activity instanceof FrameActivity) {
            return ((FrameActivity) activity).getTopPage();
        }
        return null;
    }

    /**
     * Prefers the current activity's configuration and falls back to the application context. Any
     * exception, or a night value other than YES, gives false.
     */
    public static boolean isDarkMode() {
        Context activity1 = getCurrentActivity();
        if (activity1 == null) {
            activity1 = getContext();
        }

        Context context = activity1;
        if (context == null) return false;

        try {
            int nightModeFlags = context
                    .getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            switch (nightModeFlags) {
                case Configuration.UI_MODE_NIGHT_YES:
                    return true;
                case Configuration.UI_MODE_NIGHT_NO:
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    return false;
            }
        } catch (Throwable e) {
        }
        return false;
    }
}
