/*
 * Opens the video player through a page's video report and checks its controls, the kept play
 * position, bookmarking, brightness restore, and opening or closing players through video links.
 * openThePlayer boots the browser against StubServer and waits for the online config's video_html
 * text. It then loads a page, feeds its sniffer a video list and clicks the nav bar's g1 view,
 * which leaves player and its WebView playerPage ready for the tests. pageReports stands in for
 * the player page's script by calling its SQVideoInterface with a status JSON. Video links come
 * from VideoLinks.buildUrl and go through the activity's link dispatcher, whose true result the
 * tests assert.
 */
package com.z28j.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;

import com.app.feel.webview.BaseWebView;
import com.app.feel.webview.BrowsingTest;
import com.app.feel.webview.WebViewController;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.meltera.webtab.WebBrowser;
import com.meltera.webtab.WebTabManager;
import com.z28j.db.dao.Mark;
import com.z28j.feel.js.VideoJsInterface;
import com.z28j.feel.mark.BookmarkManager;
import com.z28j.feel.nvbar.NavBarView;
import com.z28j.feel.player.FullScreenManager;
import com.z28j.feel.webview.resource.ResourceSniffer;
import com.z28j.gson.model.VideoInfo;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.setting.BrowserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video player, opened from the address bar's video button after the page reported
 * a video; the player page is the online config's video_html from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    private static final String CLIP = "http://example.org/clip.mp4";
    private HomeActivity activity;
    private VideoPlayerView player;
    private WebView playerPage;

    @Before
    public void openThePlayer() throws Exception {
        StubServer.start();
        // the full-screen singleton outlives the previous test's activity
        ReflectionHelpers.setStaticField(FullScreenManager.class, "instance", null);
        WebTabManager.getInstance().deleteTabs(false);
        // Set before the activity is built so startup goes past the first-run terms.
        BrowserSettings.acceptedTerms.setValue(true);
        activity = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Polls for at most 20 seconds until the video_html string is available; at the deadline
        // the loop ends without failing, so a missing config only shows up in a later assertion.
        long end = System.currentTimeMillis() + 20000;
        while (I18nUtils.getString("root/half_year_update/video_html") == null && System.currentTimeMillis() < end) {
            BrowsingTest.idle();
        }
        WebBrowser browser = BrowsingTest.find(activity.getWindow().getDecorView(), WebBrowser.class);
        WebViewController web = browser.getWebViewContext();
        browser.loadUrl("http://example.org/page");
        BrowsingTest.idle();
        // The page's ResourceSniffer is reached as the JavaScript interface registered on the
        // current web view under SQInterface.
        ResourceSniffer sniffer = (ResourceSniffer) shadowOf(web.getCurrentWebView2()).getJavascriptInterface("SQInterface");
        sniffer.updateVideoInfoList("{\"videoInfoList\":[{\"src\":\"" + CLIP + "\",\"alt\":\"Clip\",\"sq_vid\":0}]}");
        BrowsingTest.idle();
        // Clicking g1 after the video report is expected to open the player, which the next lookup
        // finds in the decor view.
        BrowsingTest.find(activity.getWindow().getDecorView(), NavBarView.class).findViewById(R.id.g1).performClick();
        BrowsingTest.idle();
        player = BrowsingTest.find(activity.getWindow().getDecorView(), VideoPlayerView.class);
        playerPage = player.findViewById(R.id.im);
    }

    /** What the player page reports about its video element. */
    private void pageReports(float currentTime, float rate) {
        VideoJsInterface page = (VideoJsInterface) shadowOf(playerPage).getJavascriptInterface("SQVideoInterface");
        // For example, pageReports(42, 1) sends "currentTime":42.0 and "playbackRate":1.0, because
        // the floats are concatenated in Java's default text form; duration 60 and paused false
        // are fixed.
        page.updateVideoInfo("{\"src\":\"" + CLIP + "\",\"alt\":\"Clip\",\"sq_vid\":0,\"duration\":60,\"currentTime\":"
                + currentTime + ",\"paused\":false,\"playbackRate\":" + rate + "}");
        BrowsingTest.idle();
    }

    @Test
    public void playerPageGetsTheVideo() {
        // The player page is loaded with loadDataWithBaseURL; its HTML must contain the clip URL
        // and the sq_video_player marker.
        String html = shadowOf(playerPage).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(CLIP));
        assertTrue(html.contains("sq_video_player"));
    }

    @Test
    public void speedLockAndOrientationControls() {
        pageReports(1, 1);
        player.findViewById(R.id.hx).performClick();
        player.findViewById(R.id.ie).performClick();
        // After hx and ie are clicked, the last script run on the player page must call
        // setPlaybackRate with an argument starting with 2.
        assertTrue(shadowOf(playerPage).getLastEvaluatedJavascript().contains("setPlaybackRate(2"));

        player.findViewById(R.id.hs).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.hu).getVisibility());

        int before = activity.getRequestedOrientation();
        player.findViewById(R.id.ht).performClick();
        // The ht click must change the requested orientation to one of the four fixed portrait or
        // landscape values.
        assertNotEquals(before, activity.getRequestedOrientation());
        assertTrue(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Test
    public void playPositionIsKept() {
        pageReports(42, 1);

        VideoInfo asked = new VideoInfo();
        asked.src = CLIP;
        asked.alt = "Clip";
        // The query fills in only src and alt; the kept status must carry the 42-second position
        // reported above.
        VideoInfo kept = VideoLinks.readPlayStatus(asked);
        assertNotNull(kept);
        assertEquals(42f, kept.currentTime, 0.01f);
    }

    @Test
    public void collectBookmarksTheVideoInTheVideosFolder() {
        pageReports(1, 1);
        player.findViewById(R.id.hy).performClick();
        BrowsingTest.idle();

        VideoInfo info = new VideoInfo();
        info.src = CLIP;
        info.alt = "Clip";
        Mark mark = BookmarkManager.getInstance().findByUrl(VideoLinks.buildUrl(info));
        assertNotNull(mark);
        // The bookmark is found by the video's built link and must sit under the path that
        // VideoLinks.getVideoType returns.
        assertEquals(VideoLinks.getVideoType(), mark.getPath());
    }

    @Test
    public void closingThePlayerGivesBackTheBrightnessItFound() {
        // Closes the player from setup first, then sets the orientation and a known brightness of
        // 0.4 before a new player is opened by link.
        player.findViewById(R.id.hp).performClick();
        BrowsingTest.idle();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ViewUtils.setActivityBrightness(activity, 0.4f);
        VideoInfo info = new VideoInfo();
        info.src = CLIP;
        info.alt = "Clip";
        assertTrue(activity.getLinkDispatcher().dispatch(VideoLinks.buildUrl(info)));
        BrowsingTest.idle();

        // the player's brightness gesture, then its back button
        ViewUtils.setActivityBrightness(activity, 0.9f);
        BrowsingTest.find(activity.getWindow().getDecorView(), VideoPlayerView.class).findViewById(R.id.hp).performClick();
        BrowsingTest.idle();
        // Closing the new player must put back 0.4, the brightness found when it opened, not the
        // 0.9 set while it showed.
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void aPlayerRefusedWhileOneShowsLeavesThePageToComeBack() {
        VideoInfo info = new VideoInfo();
        info.src = "http://example.org/other.mp4";
        info.alt = "Other";
        // A second link is dispatched while the setup player is still showing; closing that player
        // with hp must leave the web view container visible.
        assertTrue(activity.getLinkDispatcher().dispatch(VideoLinks.buildUrl(info)));
        BrowsingTest.idle();
        player.findViewById(R.id.hp).performClick();
        BrowsingTest.idle();
        WebBrowser browser = BrowsingTest.find(activity.getWindow().getDecorView(), WebBrowser.class);
        assertEquals(View.VISIBLE, browser.getWebViewContext().container.getVisibility());
    }

    @Test
    public void backClosesThePlayerAndSqVideoLinkOpensOne() {
        player.findViewById(R.id.hp).performClick();
        BrowsingTest.idle();
        // After the hp click, no VideoPlayerView remains in the decor view.
        assertTrue(BrowsingTest.find(activity.getWindow().getDecorView(), VideoPlayerView.class) == null);

        String other = "http://example.org/other.mp4";
        VideoInfo info = new VideoInfo();
        info.src = other;
        info.alt = "Other";
        assertTrue(activity.getLinkDispatcher().dispatch(VideoLinks.buildUrl(info)));
        BrowsingTest.idle();

        VideoPlayerView opened = BrowsingTest.find(activity.getWindow().getDecorView(), VideoPlayerView.class);
        assertNotNull(opened);
        WebView page = opened.findViewById(R.id.im);
        // The newly opened player's page must be loaded with the other clip's URL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(other));
    }
}
