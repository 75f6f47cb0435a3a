package com.z28j.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebChromeClient;

import com.z28j.db.dao.Mark;
import com.garralia.feel.R;
import com.z28j.feel.mark.BookmarkManager;
import com.z28j.feel.player.FullScreenManager;
import com.z28j.gson.model.VideoInfo;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.Md5Utils;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 视频连接
 */
public class VideoLinks {

	public static String getVideoType() {
		return "videos";
	}

	/**
	 * Both fields are URL-encoded, and empty results become an empty string. They go under the
	 * same keys that getVideoSrc and getVideoTitle read.
	 */
	public static String buildUrl(VideoInfo info) {
		String src = UrlUtils.encode(info.src);
		if (StringUtils.isEmpty(src)) {
			src = "";
		}
		String alt = UrlUtils.encode(info.alt);
		if (StringUtils.isEmpty(alt)) {
			alt = "";
		}
		String VIDEO_FORMAT = "sq://video?video=%s&title=%s";
		return String.format(VIDEO_FORMAT, src, alt);
	}

	public static boolean isVideoTag(String tag) {

		if (TextUtils.isEmpty(tag)) {
			return false;
		}

		// This is a substring test, so any tag that contains the word matches.
		if (StringUtils.contains(tag, getVideoType())) {
			return true;
		}

		return false;
	}

	public static String getVideoLabel() {
		return ResourceUtils.getString(R.string.video_label);
	}

	public static String getPlayStatusKey(VideoInfo videoInfo) {
		if (videoInfo == null) {
			return null;
		}

		String title = videoInfo.alt;
		Uri uri = UrlUtils.parse(videoInfo.src);
		if (uri == null) {
			return null;
		}
		// Scheme and query are left out, so links that differ only in those share a key. For title
		// Clip, host h and path /v.mp4, the hashed text is Clip:h/v.mp4, and a null title becomes
		// the text null.
		String url = uri.getHost() + uri.getPath();
		String key = title + ":" + url;
		key = Md5Utils.md5UpperCase(key);
		// The prefix keeps these entries apart from other keys in the shared store.
		key = VIDEO_PLAY_STATUS + key;
		return key;
	}

	private static final String VIDEO_PLAY_STATUS = "video_play_status:_";

	public static boolean isVideoUrl(String url) {
		if (url == null) {
			return false;
		}
		// A link counts only if it has the prefix and a non-empty video parameter.
		return url.startsWith("sq://video?") && !StringUtils.isEmpty(getVideoSrc(url));
	}

	public static String getVideoSrc(String url) {
		if (url == null) {
			return null;
		}

		if (!url.startsWith("sq://video?")) {
			return null;
		}

		Uri uri = UrlUtils.parse(url);
		Map<String, String> queryMap = UrlUtils.getQueryMap(uri);
		if (queryMap != null) {
			return queryMap.get("video");
		} else {
			return null;
		}
	}

	public static void showError() {
		String error = ResourceUtils.getString(R.string.error_text);
		String linkError =
			String.format(ResourceUtils.getString(R.string.link_error_format), error, VideoLinks.getVideoLabel());
		ToastUtils.showShortToast(linkError);
	}


	/**
	 * 保存
	 */
	public static void savePlayStatus(VideoInfo videoInfo) {
		if (videoInfo == null) {
			return;
		}

		String key = VideoLinks.getPlayStatusKey(videoInfo);
		if (key == null) {
			return;
		}

		// The whole VideoInfo is stored as the value, and readPlayStatus reads it back with the
		// same key.
		PreferenceStore.putObject(key, videoInfo);
		ToastUtils.debugLog("saveVideoPlayStatus：" + key);
	}

	/**
	 * 读取
	 */
	public static VideoInfo readPlayStatus(VideoInfo videoInfo) {
		if (videoInfo == null) {
			return null;
		}

		String key = VideoLinks.getPlayStatusKey(videoInfo);
		if (key == null) {
			return null;
		}

		VideoInfo playStatus = PreferenceStore.getObject(key, VideoInfo.class);
		if (playStatus != null) {
			ToastUtils.debugLog("readVideoPlayStatus：" + key);
		}

		return playStatus;
	}

	public static String getVideoTitle(String url) {
		if (url == null) {
			return null;
		}

		if (!url.startsWith("sq://video?")) {
			return null;
		}

		Uri uri = UrlUtils.parse(url);
		Map<String, String> queryMap = UrlUtils.getQueryMap(uri);
		if (queryMap != null) {
			return queryMap.get("title");
		} else {
			return null;
		}
	}

	/**
	 * Always returns an object; for a link that is not a video link, both fields are null.
	 */
	public static VideoInfo parseVideoInfo(String url) {
		VideoInfo videoInfo = new VideoInfo();
		videoInfo.src = VideoLinks.getVideoSrc(url);
		videoInfo.alt = VideoLinks.getVideoTitle(url);
		return videoInfo;
	}

	public static VideoInfo loadPlayStatus(String url) {
		return VideoLinks.readPlayStatus(parseVideoInfo(url));
	}

	public static void playVideo(String url) {
		Activity activity = AppContext.getCurrentActivity();
		if (activity == null) {
			return;
		}

		VideoInfo videoInfo = parseVideoInfo(url);
		if (videoInfo == null) {
			return;
		}

		boolean landscape = true;

		VideoInfo playStatus = VideoLinks.readPlayStatus(videoInfo);
		// A saved state replaces the parsed info entirely, not just the orientation.
		if (playStatus != null) {
			if (playStatus.isLandscapse != null) {
				landscape = playStatus.isLandscapse.booleanValue();
			} else {
				// If no saved flag exists, width 1280 and height 720 give landscape, and a square
				// also counts as landscape. With no saved state, the default stays landscape.
				landscape = playStatus.width >= playStatus.height;
			}
			videoInfo = playStatus;
		}

		final List<VideoInfo> videoList = new ArrayList<>();
		videoList.add(videoInfo);

		final VideoPlayerView playerView = new VideoPlayerView(activity, landscape);
		playerView.loadVideos(url, videoList);
		Mark bm = BookmarkManager.getInstance().findByUrl(url);
		// A bookmark title for this link, when non-empty, is handed to the player in pageUrl.
		if (bm != null && !StringUtils.isEmpty(bm.getTitle())) {
			playerView.pageUrl = bm.getTitle();
		}
		// Back hides the full-screen view, orientation requests go to FullScreenManager, and the
		// end of the video is ignored.
		playerView.setListener(new VideoPlayerView.PlayerListener() {
			@Override
			public void onBackClick() {
				FullScreenManager.getInstance().hideCustomView();
			}

			@Override
			public void onOrientationChange(int requestedOrientation) {
				FullScreenManager.getInstance().setRequestedOrientation(requestedOrientation);
			}

			@Override
			public void onVideoEnded(int duration) {
			}
		});

		// The starting orientation follows landscape, and the hide callback does nothing.
		FullScreenManager.getInstance().showCustomView(null, playerView,
			landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
			new WebChromeClient.CustomViewCallback() {
				@Override
				public void onCustomViewHidden() {
				}
			}
		);
	}
}
