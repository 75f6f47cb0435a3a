/*
 * Records resources that pages report or load, keyed by URL, and derives from them a map of video
 * and audio entries. addWebResource and addUrl add entries while holding the lock of the resources
 * list. Each new entry goes through collectVideo, which turns video or music resources into
 * VideoInfo when video detection is on. putVideoInfo also takes VideoInfo lists directly. Entries
 * with an sq_vid are keyed by that id and displace src-keyed ones, and each change posts the live
 * map to the listener on the UI thread.
 */
package com.z28j.feel.netlog;

import android.text.TextUtils;

import com.z28j.gson.model.VideoInfo;
import com.z28j.gson.model.VideoInfoList;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.LogUtils;
import com.z28j.setting.BrowserSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebResourceCache {
    private static final String LOG_TAG = "c";

    /**
     * 监听
     */
    public interface VideoMapListener {
        void onVideoMapChanged(Map<String, VideoInfo> videoMap);
    }

    private VideoMapListener listener = null;

    /**
     * When sq_vid > 0, the key is a state bucket checked in order: not paused 5, ended 10,
     * videoWidth set 100, width set 1000, currentTime set 10000, otherwise 100000. Entries without
     * an id use addTime in milliseconds, which is far larger, so id-tagged entries sort first. A
     * paused entry that has ended gets 10.
     */
    public static long getSortKey(VideoInfo info) {
        return info.sq_vid > 0 ? (info != null && !info.paused ? 5L : info != null && info.ended ? 10L : info != null && info.videoWidth > 0f ?
                100L : info != null && info.width > 0f ? 1000L : info != null && info.currentTime > 0f ? 10000L : 100000L) : info.addTime;
    }

    /**
     * Only VIDEO and MUSIC resources convert. Any other type returns null. addTime is stamped with
     * the current time.
     */
    public static VideoInfo toVideoInfo(WebResource resource) {
        VideoInfo info = null;
        if (resource.getType() == WebResource.ResourceType.VIDEO) {
            info = new VideoInfo();
            info.src = resource.url;
            info.alt = resource.title;
            info.width = resource.width;
            info.height = resource.height;
            info.type = "video";
        } else if (resource.getType() == WebResource.ResourceType.MUSIC) {
            info = new VideoInfo();
            info.src = resource.url;
            info.alt = resource.title;
            info.width = resource.width;
            info.height = resource.height;
            info.type = "audio";
        }
        if (info != null) {
            info.addTime = System.currentTimeMillis();
        }
        return info;
    }

    /**
     * Detection is gated by the setting at the moment a resource is added, so later changes to the
     * setting do not reprocess existing resources.
     */
    private void collectVideo(WebResource resource) {
        if (BrowserSettings.autoDetectVideos.getValue()) {
            VideoInfo info = toVideoInfo(resource);
            if (info != null) {
                putVideoInfo(info);
            }
        }
    }

    /**
     * Suppose src v.mp4 first arrives without an id and is stored under v.mp4. Later it arrives
     * with sq_vid 7: v.mp4 is mapped to "7", the src entry is removed and the info is stored under
     * "7". After that, an untagged report for v.mp4 is ignored, and the listener is not notified.
     */
    private void putVideoInfo(VideoInfo info) {
        if (info == null || info.src == null) {
            return;
        }
        if (info.sq_vid > 0) {
            sqVidBySrc.put(info.src, info.sq_vid + "");
            if (videoInfos.containsKey(info.src)) {
                videoInfos.remove(info.src);
            }
            videoInfos.put(info.sq_vid + "", info);
        } else {
            if (!sqVidBySrc.containsKey(info.src)) {
                videoInfos.put(info.src, info);
            } else {
                return;
            }
        }
        if (listener != null) {
            // The listener receives the same map object that later updates change, not a snapshot.
            AppContext.postToUi(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoMapChanged(videoInfos);
                }
            });
        }
    }

    /**
     * These two structures are kept in step under the list lock, and the list keeps insertion
     * order.
     */
    private Map<String, WebResource> resourceByUrl = new HashMap<String, WebResource>();
    private List<WebResource> resources = new ArrayList<WebResource>();

    /**
     * videos keyed by sq_vid when it is set, otherwise by src
     */
    private Map<String, VideoInfo> videoInfos = new HashMap<String, VideoInfo>();
    /** src -> sq_vid **/
    private Map<String, String> sqVidBySrc = new HashMap<String, String>();

    /**
     * Returns the internal list itself, which add and clear modify while holding its lock.
     */
    public List<WebResource> getResources() {
        return resources;
    }

    public void setListener(VideoMapListener l) {
        listener = l;
    }

    /**
     * Re-adding the same src removes the old entry and appends a new one. The latest report
     * therefore wins and moves to the end of the list. Root plugin bundles are never recorded.
     * Unknown types keep the default type.
     */
    public void addWebResource(WebResourceInfo resInfo) {
        LogUtils.info(LOG_TAG, "addWebResource : type[%s] src[%s] width[%s] height[%s]", resInfo.type, resInfo.src, resInfo.width, resInfo.height);
        if (TextUtils.isEmpty(resInfo.src)) {
            return;
        }
        if (resInfo.src.contains("sq_root_js.js") || resInfo.src.contains("sq_root_css.css")) {
            return;
        }
        synchronized (resources) {
            WebResource existed = resourceByUrl.get(resInfo.src);
            if (existed != null) {
                resources.remove(existed);
            }
            WebResource resource = new WebResource(resInfo.src);
            resources.add(resource);
            resourceByUrl.put(resInfo.src, resource);

            resource.timestamp = System.currentTimeMillis();
            if (resInfo.type != null) {
                if (resInfo.type.equals("img")) {
                    resource.setType(WebResource.ResourceType.IMAGE);
                } else if (resInfo.type.equals("audio")) {
                    resource.setType(WebResource.ResourceType.MUSIC);
                } else if (resInfo.type.equals("video")) {
                    resource.setType(WebResource.ResourceType.VIDEO);
                } else if (resInfo.type.equals("script")) {
                    resource.setType(WebResource.ResourceType.JS);
                }
            }
            // A non-numeric width or height is ignored, and the resource keeps its default size.
            if (resInfo.width != null) {
                try {
                    resource.width = Integer.parseInt(resInfo.width);
                } catch (NumberFormatException e) {
                }
            }
            if (resInfo.height != null) {
                try {
                    resource.height = Integer.parseInt(resInfo.height);
                } catch (NumberFormatException e) {
                }
            }
            if (!TextUtils.isEmpty(resInfo.alt)) {
                resource.title = resInfo.alt;
            }
            // video
            collectVideo(resource);
        }
    }

    /**
     * No lock is taken here, unlike the methods that add resources.
     */
    public void addVideoInfoList(VideoInfoList videoInfoList) {
        if (videoInfoList != null && videoInfoList.videoInfoList != null) {
            for (VideoInfo info : videoInfoList.videoInfoList) {
                putVideoInfo(info);
            }
        }
    }

    /**
     * Unlike addWebResource, an existing URL keeps its first entry and the new report is dropped.
     */
    public void addUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LogUtils.debug(LOG_TAG, "addUrl : %s", url);
        synchronized (resources) {
            if (resourceByUrl.containsKey(url) || url.contains("sq_root_js.js") || url.contains("sq_root_css.css")) {
                return;
            }
            WebResource resource = new WebResource(url);
            resource.timestamp = System.currentTimeMillis();
            resources.add(resource);
            resourceByUrl.put(url, resource);
            // video
            collectVideo(resource);
        }
    }

    public void clear() {
        synchronized (resources) {
            resourceByUrl.clear();
            resources.clear();
            // video
            videoInfos.clear();
            sqVidBySrc.clear();
        }
        // The listener is notified after clearing, so it sees the emptied map.
        if (listener != null) {
            AppContext.postToUi(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoMapChanged(videoInfos);
                }
            });
        }
    }

    public Map<String, VideoInfo> getVideoInfos() {
        return videoInfos;
    }

    /**
     * The map values are copied into a new list before sorting, in ascending key order. The
     * comparator returns only the sign of the long difference, so large addTime gaps never
     * overflow an int.
     */
    public List<VideoInfo> getSortedVideoInfos() {
        List<VideoInfo> list = new ArrayList<VideoInfo>();
        for (String key : videoInfos.keySet()) {
            list.add(videoInfos.get(key));
        }
        Collections.sort(list, new Comparator<VideoInfo>() {
            @Override
            public int compare(VideoInfo lhs, VideoInfo rhs) {
                long L = getSortKey(lhs) - getSortKey(rhs);
                if (L > 0)
                    return 1;
                if (L < 0)
                    return -1;
                return 0;
            }
        });
        return list;
    }
}
