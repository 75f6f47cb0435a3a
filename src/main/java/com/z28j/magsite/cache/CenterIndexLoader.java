/*
 * Finds app versions published on package centers. Each center serves center/xid/index.json
 * listing versions, and packages at center/xid/version.magsite. Centers are tried in order,
 * caller-given ones first and then the defaults, which start with one built-in center and can be
 * extended from a config file. checkUpdate compares the newest listed version with an installed
 * app and reports through UpdateCallback; resolveVersion picks a version to download and reports
 * through VersionListener. Index fetches are blocking HTTP calls, so both run them inside
 * TaskScheduler tasks.
 */
package com.z28j.magsite.cache;

import android.text.TextUtils;

import com.z28j.magsite.jsonmodel.MagSiteCenterModel;
import com.z28j.magsite.reactmodel.CenterIndexModel;
import com.z28j.magsite.reactmodel.CenterIndexVersion;
import com.z28j.magsite.reactmodel.MagSiteAppModel;
import com.z28j.mango.net.HttpUtil;
import com.z28j.mango.task.CancelToken;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CenterIndexLoader {
    private ArrayList<String> centers = new ArrayList<>();

    /**
     * Per-request timeout for index fetches, in milliseconds, so a lookup across n centers can
     * take up to n times this.
     */
    private int timeoutMs = 10000;

    /**
     * Holds the xids with a checkUpdate in flight; a non-forced check for one of them reports up
     * to date instead of starting a second lookup.
     */
    private Set<String> loadingIds = new HashSet<String>();

    private CenterIndexLoader() {
        centers.add("http://centers.example/magsite_center");
    }

    public static CenterIndexLoader getInstance() {
        return LoaderHolder.instance;
    }

    /**
     * Returns the index from the first center that fetches and parses, tagged with that center;
     * failing centers are skipped.
     */
    private CenterIndexModel findIndexModel(String xid, List<String> centers1) {
        List<String> cs = mergeCenters(centers1);
        for (String cc : cs) {
            CenterIndexModel index = fetchIndex(cc, xid);
            if (index != null) {
                index.center = cc;
                return index;
            }
        }
        return null;
    }

    /**
     * An empty or failed fetch gives null; otherwise the result is whatever JSON parsing yields.
     */
    private CenterIndexModel fetchIndex(String center, String xid) {
        String url = indexUrl(center, xid);
        String content = HttpUtil.fetchTextWithTimeout(url, "utf-8", timeoutMs);
        if (!TextUtils.isEmpty(content)) {
            return JsonUtils.fromJson(content, CenterIndexModel.class);
        }
        return null;
    }

    // Given centers come first, followed by the default ones.
    private List<String> mergeCenters(List<String> icenters) {
        // Duplicates are not removed, so a center present in both lists is queried twice.
        List<String> cs = new ArrayList<String>();
        if (icenters != null) {
            cs.addAll(icenters);
        }
        if (centers != null) {
            cs.addAll(centers);
        }
        return cs;
    }

    /**
     * force bypasses the in-flight check. Only the versions entry equal to newest_version is
     * consulted: a min_sdk_version above 5 gives onIncompatible, a newest_version above the app's
     * version gives onUpdateAvailable, and anything else gives onUpToDate. Example: with app
     * version 3 and newest 4 listed with min_sdk 5, an update is reported. No index, an empty list
     * or no matching entry all count as up to date.
     */
    public void checkUpdate(
            final MagSiteAppModel appModel,
            final List<String> icenters,
            final UpdateCallback callback,
            final boolean force) {
        if (!force) {
            if (loadingIds.contains(appModel.xid)) {
                callback.onUpToDate();
                return;
            }
        }
        loadingIds.add(appModel.xid);

        TaskScheduler.submit(new Task() {
            @Override
            public Object compute() {
                return findIndexModel(appModel.xid, icenters);
            }

            @Override
            public void onResult(Object result) {
                // The xid is cleared first on every result path, so later checks for it are not
                // blocked.
                loadingIds.remove(appModel.xid);
                if (result == null) {
                    callback.onUpToDate();
                    return;
                }
                CenterIndexModel index = (CenterIndexModel) result;
                if (index.versions == null || index.versions.length <= 0) {
                    callback.onUpToDate();
                    return;
                }

                for (CenterIndexVersion ver : index.versions) {
                    if (ver.version == index.newest_version) {
                        if (ver.min_sdk_version > 5L) {
                            callback.onIncompatible();
                            return;
                        }
                        if (index.newest_version > appModel.version) {
                            callback.onUpdateAvailable(index, ver);
                            return;
                        }
                        callback.onUpToDate();
                        return;
                    }
                }
                callback.onUpToDate();
            }
        });
    }

    public void resolveVersion(
            CancelToken token,
            final String xid,
            final long currentVersion,
            final List<String> icenters,
            final VersionListener listener) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(xid)) {
            listener.onError(0);
            return;
        }
        // Listener callbacks are made from within compute(), not onResult().
        TaskScheduler.executeWithToken(token, new Task() {
            @Override
            public Object compute() {
                List<String> cs = mergeCenters(icenters);
                int index = 0;
                String bestCenter = null;
                CenterIndexVersion foundVer = null;
                // onCenters reports each center with its position before it is queried, e.g. 0 and
                // then 1 when the first center has nothing newer.
                for (String cc : cs) {
                    bestCenter = cc;
                    listener.onCenters(cs, index);
                    foundVer = findVersion(cc, xid, currentVersion);
                    if (foundVer != null) {
                        break;
                    }
                    index++;
                }
                if (foundVer != null) {
                    listener.onVersionFound(bestCenter, foundVer);
                } else {
                    listener.onError(8);
                }
                return null;
            }
        });
    }

    /**
     * Returns null when there is no index, when newest_version is not above foundVer (e.g. newest
     * 3 with current 3), or when versions is empty.
     */
    private CenterIndexVersion findVersion(String center, String xid, long foundVer) {
        CenterIndexModel indexModel = fetchIndex(center, xid);
        if (indexModel == null) {
            return null;
        }
        if (indexModel.newest_version <= foundVer) {
            return null;
        }
        if (indexModel.versions == null || indexModel.versions.length <= 0) {
            return null;
        }
        // In debug mode the highest listed version wins; otherwise only the newest_version entry.
        CenterIndexVersion ver = null;
        for (CenterIndexVersion xx : indexModel.versions) {
            if (AppContext.isDebugMode()) {
                if (ver == null || ver.version < xx.version) {
                    ver = xx;
                }
            } else if (xx.version == indexModel.newest_version) {
                return xx;
            }

        }
        // Outside debug mode, reaching here means no entry matched newest_version.
        if (AppContext.isDebugMode()) {
            return ver;
        }
        return null;
    }

    private String indexUrl(String center, String xid) {
        return center + "/" + xid + "/" + "index.json";
    }

    /**
     * Example: center C, xid a and version 7 give C/a/7.magsite, the path AppInstaller downloads.
     */
    public String appPackageUrl(String center, String xid, long version) {
        return center + "/" + xid + "/" + version + ".magsite";
    }

    /**
     * Centers from the file that are not already present go ahead of the existing list, in file
     * order, and the existing centers follow unchanged. A missing file or empty list leaves the
     * centers as they are.
     */
    public void loadDefaultCenters(String filePath) {
        MagSiteCenterModel model = I18nUtils.getObject(filePath, MagSiteCenterModel.class);
        if (model == null || model.defaultCenters == null || model.defaultCenters.length == 0) {
            return;
        }
        Set<String> set = new HashSet<String>();
        set.addAll(centers);
        ArrayList<String> defCenters = new ArrayList<String>();
        for (String str : model.defaultCenters) {
            if (!set.contains(str)) {
                defCenters.add(str);
            }
        }
        defCenters.addAll(centers);
        centers = defCenters;
    }

    /**
     * Codes sent here are 0 for an empty xid and 8 when no center offers a newer version.
     */
    public interface VersionListener {
        void onError(int errcode);

        void onVersionFound(String center, CenterIndexVersion ver);

        void onCenters(List<String> icenters, int index);
    }

    public interface UpdateCallback {

        void onIncompatible();

        void onUpdateAvailable(CenterIndexModel index, CenterIndexVersion ver);

        void onUpToDate();
    }

    /**
     * The instance is created when getInstance() first touches this holder class.
     */
    private static class LoaderHolder {

        public static final CenterIndexLoader instance = new CenterIndexLoader();
    }
}
