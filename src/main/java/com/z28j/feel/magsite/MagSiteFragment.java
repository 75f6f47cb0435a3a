/*
 * Resolves a "magsite:" url from the page arguments into a react page view of an installed app and
 * shows it full-size inside a plain RelativeLayout. createContentView builds the container and
 * calls initReactPage, which parses the url query and looks the app up through AppLinkRouter. If
 * the app is missing, installApp downloads it and reloadAfterInstall runs initReactPage again. If
 * it is present, checkAppUpdate may upgrade it in the background, which also re-runs
 * initReactPage. The current reactPage is shared by theming, key handling and teardown, and is
 * released whenever it is replaced or the fragment is destroyed.
 */
package com.z28j.feel.magsite;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.garralia.feel.R;
import com.z28j.feel.history.HistoryManager;
import com.z28j.magsite.cache.AppInstaller;
import com.z28j.magsite.cache.AppLinkRouter;
import com.z28j.magsite.cache.CenterIndexLoader;
import com.z28j.magsite.reactpage.GridReactPageView;
import com.z28j.magsite.reactpage.ImageListReactPageView;
import com.z28j.magsite.reactpage.ListReactPageView;
import com.z28j.magsite.reactpage.ReactPageView;
import com.z28j.magsite.reactpage.WebReactPageView;
import com.z28j.magsite.reactmodel.BaseReactPageModel;
import com.z28j.magsite.reactmodel.CenterIndexModel;
import com.z28j.magsite.reactmodel.CenterIndexVersion;
import com.z28j.magsite.reactmodel.GridReactPageModel;
import com.z28j.magsite.reactmodel.ImageListReactPageModel;
import com.z28j.magsite.reactmodel.ListReactPageModel;
import com.z28j.magsite.reactmodel.MagSiteAppModel;
import com.z28j.magsite.reactmodel.ReactSiteInfo;
import com.z28j.magsite.reactmodel.WebReactPageModel;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.task.ValueTask;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.upgrade.UpgradeManager;
import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.view.dialog.MessageDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens a magsite: url and shows the matching react page of the installed app,
 * installing or upgrading the app when needed.
 */
public class MagSiteFragment extends PageFragment {

    /**
     * Holds the single current react page view; created in createContentView before initReactPage
     * runs, because initReactPage clears it and adds to it.
     */
    private RelativeLayout container;

    /**
     * Currently shown page; replaced on every successful initReactPage and released in onDestroy,
     * after which it is null so applyTheme and handleKeyDown skip it.
     */
    private ReactPageView reactPage;

    /**
     * Url from the "magsite" argument of the latest initReactPage call, saved to history once a
     * page is shown.
     */
    private String magsiteUrl;

    /**
     * Can run more than once (at creation, after a first install, after an upgrade), so every
     * early return leaves whatever page was shown before untouched.
     */
    private void initReactPage(Context context) {
        LogUtils.info(tag, "initReactPage");
        Bundle bundle = this.getPageArgs();
        if (bundle == null) {
            return;
        }
        magsiteUrl = bundle.getString("magsite");
        if (TextUtils.isEmpty(magsiteUrl)) {
            LogUtils.info(tag, "mUrl null");
            return;
        }
        // Null when the url lacks the "magsite:" prefix or a "?", or the query is empty; the page
        // then stays blank with only the title set.
        Map<String, String> params = parseQuery(magsiteUrl);
        if (params == null) {
            LogUtils.info(tag, "params null");
            return;
        }
        String xId = params.get("xid");
        String reactId = params.get("pid");
        String sitesString = params.get("sites");
        String name = params.get("name");
        String minVersion = params.get("min_v");
        // Title precedence: the "name" parameter wins; otherwise app.name is applied below, and a
        // non-empty react page name then overrides app.name.
        if (!TextUtils.isEmpty(name)) {
            LogUtils.info(tag, "setTitle1(name) " + name);
            setTitle(name);
        }
        if (TextUtils.isEmpty(xId)) {
            LogUtils.info(tag, "xid empty");
            return;
        }
        // An unknown xid triggers installation and stops here; the page is built only on the
        // second pass that reloadAfterInstall starts once installation finishes.
        MagSiteAppModel app = AppLinkRouter.getInstance().getApp(xId);
        if (app != null) {
            // Runs for every already installed app; the update check completes asynchronously and
            // does not hold up building the current page.
            checkAppUpdate(app);
            if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(app.name)) {
                LogUtils.info(tag, "setTitle2(app.name) " + app.name);
                setTitle(app.name);
            }
        } else {
            installApp(xId);
            return;
        }
        // The "sites" parameter is JSON for an array of ReactSiteInfo and is passed unchanged to
        // whichever page view is built.
        ReactSiteInfo[] siteInfoList = JsonUtils.fromJsonType(sitesString, new TypeToken<ReactSiteInfo[]>() {
        }.getType());
        BaseReactPageModel reactPageModel = AppLinkRouter.getInstance().findReactPage(app, reactId);
        // The previous page is kept so it can be released after the new one replaces it in the
        // container.
        ReactPageView oldPage = this.reactPage;
        if (reactPageModel != null) {
            if (reactPageModel instanceof GridReactPageModel) {
                this.reactPage = new GridReactPageView(getHostActivity(), app, (GridReactPageModel) reactPageModel, siteInfoList);
                if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(reactPageModel.name)) {
                    LogUtils.info(tag, "setTitle4(reactPage.name) " + reactPageModel.name);
                    setTitle(reactPageModel.name);
                }
            } else if (reactPageModel instanceof ListReactPageModel) {
                this.reactPage = new ListReactPageView(getHostActivity(), app, (ListReactPageModel) reactPageModel, siteInfoList);
                if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(reactPageModel.name)) {
                    LogUtils.info(tag, "setTitle4(reactPage.name) " + reactPageModel.name);
                    setTitle(reactPageModel.name);
                }
            } else if (reactPageModel instanceof ImageListReactPageModel) {
                this.reactPage = new ImageListReactPageView(getHostActivity(), app, (ImageListReactPageModel) reactPageModel, siteInfoList);
                if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(reactPageModel.name)) {
                    LogUtils.info(tag, "setTitle4(reactPage.name) " + reactPageModel.name);
                    setTitle(reactPageModel.name);
                }
            } else if (reactPageModel instanceof WebReactPageModel) {
                this.reactPage = new WebReactPageView(getHostActivity(), app, (WebReactPageModel) reactPageModel, siteInfoList);
                if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(reactPageModel.name)) {
                    LogUtils.info(tag, "setTitle5(reactPage.name) " + reactPageModel.name);
                    setTitle(reactPageModel.name);
                }
            }
            // If the model matches none of the four types, reactPage still points to the old page,
            // which is then re-added rather than released because oldPage equals reactPage.
            if (this.reactPage != null) {
                titleOrDefault();
                // Views are removed before the old page is released, so the released page is no
                // longer attached when release runs.
                container.removeAllViews();
                if (oldPage != null && oldPage != this.reactPage) {
                    oldPage.release();
                }
                container.addView(this.reactPage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                LogUtils.info(tag, "mReactPage null A");
            }
        } else {
            LogUtils.info(tag, "mReactPage null B");
        }
    }

    /***
     * Checks the installed app for a newer version and upgrades it.
     */
    private void checkAppUpdate(final MagSiteAppModel app) {
        // Update flow: a newer version found by CenterIndexLoader is downloaded through
        // AppInstaller; once installed, the page is rebuilt; an incompatible version shows a
        // dialog instead.
        if (app == null) {
            return;
        }
        final String xId = app.xid;
        CenterIndexLoader.getInstance().checkUpdate(app, null, new CenterIndexLoader.UpdateCallback() {
            @Override
            public void onUpToDate() {
            }

            @Override
            public void onUpdateAvailable(CenterIndexModel center, CenterIndexVersion version) {
                // Debug-only progress message; the other install callbacks here ignore failures,
                // so a failed background upgrade leaves the current page as it is.
                ToastUtils.debugLog("正在升级应用");
                AppInstaller.getInstance().download(null, xId, center.center, version, new AppInstaller.InstallCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(int errorCode) {
                    }

                    @Override
                    public void onProgress(long progress, long total) {
                    }

                    @Override
                    public void onDownloaded() {
                    }

                    @Override
                    public void onInstallStart() {
                    }

                    @Override
                    public void onInstalled() {
                        // Rebuilds the page through the fragment's task scheduler rather than
                        // inside the installer callback; initReactPage then picks up the upgraded
                        // app.
                        TaskScheduler.submitValue(taskManager, new ValueTask(null) {
                            @Override
                            public void onResult(Object result) {
                                initReactPage(getHostActivity());
                                ToastUtils.debugLog("应用升级成功");
                            }
                        });
                    }
                });
            }

            @Override
            public void onIncompatible() {
                // The dialog is built through the task scheduler and can't be closed by tapping
                // outside, so the user must pick one of its two buttons.
                TaskScheduler.submitValue(taskManager, new ValueTask(null) {
                    @Override
                    public void onResult(Object result) {
                        final MessageDialog dialog = new MessageDialog(getHostActivity());
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setContent(ResourceUtils.getString2(R.string.cs));
                        dialog.setLeftButton(ResourceUtils.getString2(R.string.in), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setRightButton(ResourceUtils.getString2(R.string.q6), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Right button asks UpgradeManager for an upgrade check before
                                // closing; the left button only closes.
                                UpgradeManager.checkUpgrade(true);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }, false);
    }

    /***
     * startInstall
     */
    private void installApp(String xId) {
        // Install runs in two phases: the VersionListener reports the search for a center and
        // version, then the InstallCallback reports download and install.
        LogUtils.info(tag, "startInstallApp[%s]", xId);
        setActionBarShown(true, 200);
        AppInstaller.getInstance().resolveAndDownload(taskManager, xId, null, new CenterIndexLoader.VersionListener() {
            @Override
            public void onCenters(List<String> helps, int index) {
                LogUtils.info(tag, "onSearching centerList[%s] index[%d]", helps.toString(), index);
            }

            @Override
            public void onVersionFound(String matchedCenter, CenterIndexVersion matchedVersion) {
                LogUtils.info(tag, "onSearched center[%s] version[%d]", matchedCenter, matchedVersion.version);
            }

            @Override
            public void onError(int errorCode) {
                LogUtils.info(tag, "onSearchError errorCode[%d]", errorCode);
                // Either phase failing shows a modal error whose only button leaves the page, and
                // reports a separate analytics event per phase.
                showError("未找到有效磁力源");
                AnalyticsUtils.reportErrorEvent("MagSiteOnSearchError");
            }
        }, new AppInstaller.InstallCallback() {
            @Override
            public void onStart() {
                LogUtils.info(tag, "onDownloaded");
            }

            @Override
            public void onProgress(long progress, long total) {
                LogUtils.info(tag, "onDownloading");
            }

            @Override
            public void onDownloaded() {
                LogUtils.info(tag, "onDownloaded");
            }

            @Override
            public void onInstallStart() {
                LogUtils.info(tag, "onStartInstall");
            }

            @Override
            public void onInstalled() {
                LogUtils.info(tag, "onInstalled");
                // The app is now registered, so the reload takes the installed-app branch of
                // initReactPage.
                reloadAfterInstall();
                AnalyticsUtils.reportClick("MagSiteOnInstalled");
            }

            @Override
            public void onError(int errorCode) {
                LogUtils.info(tag, "onInstallError");
                showError("加载失败");
                AnalyticsUtils.reportErrorEvent("MagSiteOnInstallError");
            }
        });
    }

    /**
     * Saves the url and title to history via a background Task; onResult does nothing, so callers
     * never wait on or learn the outcome.
     */
    private void cacheParams(final String url, final String title) {
        TaskScheduler.submit(new Task() {
            @Override
            public Object compute() {
                HistoryManager.getInstance().saveHistory(url, title, false, ThemeManager.getTheme().mainMode, 1);
                return null;
            }

            @Override
            public void onResult(Object result) {
            }
        });
    }

    /**
     * Shows the shadow and a modal dialog with one button that dismisses it and calls exitPage, so
     * any error shown here ends the page.
     */
    private void showError(final String message) {
        TaskScheduler.submitValue(taskManager, new ValueTask(message) {
            @Override
            public void onResult(Object result) {
                setShadowShown(true);
                final MessageDialog dialog = new MessageDialog(getHostActivity());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContent(message);
                dialog.setRightButton(ResourceUtils.getString2(R.string.q6), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        exitPage();
                    }
                });
                dialog.show();
            }
        });
    }

    // Parses the query of a "magsite:" url into url-decoded key/value pairs.
    private Map<String, String> parseQuery(String pageSource) {
        String query = null;
        Map<String, String> params = null;
        // Example: "magsite:?xid=a&name=My%20Site#top" gives idx 8 and query
        // "xid=a&name=My%20Site"; a url without "?" leaves query null and the method returns null.
        if (pageSource.startsWith("magsite:") && pageSource.contains("?")) {
            int idx = pageSource.indexOf("?");
            if (idx > 0) {
                query = pageSource.substring(idx + 1);
                // Only the text after the last "#" is dropped; earlier "#" characters stay in the
                // query.
                if (query.contains("#")) {
                    idx = query.lastIndexOf("#");
                    if (idx >= 0) {
                        query = query.substring(0, idx);
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(query)) {
            String[] args = query.split("&");
            if (args != null && args.length > 0) {
                params = new HashMap<>();
                for (final String arg : args) {
                    // Pairs without "=" are skipped; keys are not decoded; a repeated key keeps
                    // its last value; "a=" maps a to the empty string.
                    int idx2 = arg.indexOf("=");
                    if (idx2 >= 0) {
                        String v = arg.substring(idx2 + 1);
                        if (v != null) {
                            try {
                                // Decoding turns "%20" and "+" into spaces, so "name=My%20Site"
                                // yields "My Site"; if the charset is rejected, the raw value is
                                // kept.
                                v = URLDecoder.decode(v, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                            }
                        }
                        params.put(arg.substring(0, idx2), v);
                    }
                }
            }
        }
        return params;
    }

    /**
     * Called once a page has been placed; records history with the title as it stands at that
     * moment, then wires the page's events to the host.
     */
    private void titleOrDefault() {
        if (reactPage != null) {
            if (magsiteUrl != null) {
                cacheParams(magsiteUrl, getTitle());
            }
            // Page events drive the host: title changes set the title, full-screen changes the
            // action bar state, and loading shows the action bar with a delay or toggles the
            // shadow.
            reactPage.setReactPageListener(new ReactPageView.ReactPageListener() {
                @Override
                public void onSiteSelected(int position, ReactSiteInfo site) {
                }

                @Override
                public void onTitleChanged(String title) {
                    setTitle(title);
                }

                @Override
                public void onFullScreenChanged(boolean fullscreen) {
                    applyActionBarState(fullscreen);
                }

                @Override
                public void onLoadingDelayed(boolean loading, long delay) {
                    setActionBarShown(loading, delay);
                }

                @Override
                public void onLoadingChanged(boolean loading) {
                    setShadowShown(loading);
                }
            });
        }
    }

    private void reloadAfterInstall() {
        TaskScheduler.submitValue(taskManager, new ValueTask(null) {
            @Override
            public void onResult(Object result) {
                // The shadow is shown before rebuilding and stays until the page's loading
                // callbacks or another call hide it.
                setShadowShown(true);
                initReactPage(getHostActivity());
            }
        });
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The placeholder title is set first so a title exists even when initReactPage returns
        // early or the app still has to be installed.
        setTitle("MagSite");
        container = new RelativeLayout(getHostActivity());
        // May leave the container empty; the page is then added later by an install or upgrade
        // callback.
        initReactPage(getHostActivity());
        return container;
    }

    @Override
    protected String getDefaultTitle() {
        return "TestFragment";
    }

    @Override
    public void applyTheme(ThemeColors theme) {
        // Themes the fragment first, then forwards the colors to the current page if one exists.
        super.applyTheme(theme);
        if (reactPage != null) {
            reactPage.applyTheme(theme);
        }
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // The react page gets the first chance at the key; only if it doesn't consume it does the
        // default page handling apply.
        if (reactPage != null && reactPage.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.handleKeyDown(keyCode, event);
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // Shows the action bar each time the view becomes ready, using the same 200 value as
        // installApp.
        setActionBarShown(true, 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing and nulling here stops later theme or key calls from reaching a released page.
        if (reactPage != null) {
            reactPage.release();
            reactPage = null;
        }
    }
}
