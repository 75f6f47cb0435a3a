/*
 * Plays video inside a WebView and draws its own native controls over it: top and bottom bars, a
 * seek bar, a speed panel, a lock, an orientation toggle, and swipe gestures for volume,
 * brightness and seeking. The page script reports playback state as JSON through the
 * "SQVideoInterface" bridge. Each report replaces currentVideo and posts refreshUi to the UI
 * thread, which redraws the controls, applies a saved resume position once and auto-hides the
 * controls. User actions travel the other way, as window.sq_video_player JavaScript calls run
 * through the WebView. loadVideos must run first to build the page, and most actions do nothing
 * until a first state report has set currentVideo. release destroys the WebView; orientation, back
 * and end-of-video events go to a PlayerListener.
 */
package com.z28j.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.z28j.db.dao.Mark;
import com.garralia.feel.R;
import com.z28j.feel.history.HistoryManager;
import com.garralia.feel.UrlOpener;
import com.z28j.feel.mark.BookmarkManager;
import com.z28j.feel.js.VideoJsInterface;
import com.app.feel.webview.BaseWebView;
import com.z28j.gson.model.UrlConfig;
import com.z28j.gson.model.VideoInfo;
import com.z28j.common.DownloaderManager;
import com.z28j.common.UrlConfigHolder;
import com.z28j.common.WebDataCleaner;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.DateUtils;
import com.z28j.mango.util.IntentUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.AnimUtils;
import com.z28j.mango.util.ImageLoaderUtils;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;

import java.util.List;

/**
 * A RelativeLayout that inflates its own layout and owns the WebView; it is created in code with
 * an initial orientation rather than from XML.
 */
public class VideoPlayerView extends RelativeLayout {

    private static final String TAG = "a";

    /**
     * Set to null by release; most methods check it before running JavaScript, so calls made after
     * release do nothing.
     */
    private BaseWebView webView;
    /**
     * The transparent touch layer over the video: taps on it toggle the controls, and drags on it
     * drive the volume, brightness and seek gestures.
     */
    private View gestureArea;
    private View topBar;
    private View bottomBar;
    private View sidePanel;
    private View controlBar;
    private IconFontTextView backButton;
    private IconFontTextView lockButton;
    private IconFontTextView shareButton;
    private IconFontTextView orientationButton;
    private IconFontTextView moreButton;
    private IconFontTextView nextButton;
    private IconFontTextView xiaoyaoButton;
    private IconFontTextView collectButton;
    private View speedPanel;
    private View speedToggle;
    private TextView currentRateButton;
    private TextView rate0_25Button;
    private TextView rate0_5Button;
    private TextView rate0_75Button;
    private TextView rate1Button;
    private TextView rate1_25Button;
    private TextView rate1_5Button;
    private TextView rate2Button;
    private TextView rate3Button;
    private IconFontTextView playButton;
    private TextView titleText;
    private SeekBar seekBar;
    private TextView currentTime;
    private TextView totalTime;
    private ImageView musicDiscView;
    private ProgressBar loadingProgress;
    private TextView seekTimeView;
    private View volumePanel;
    private ProgressBar volumeProgress;
    private IconFontTextView volumeIcon;

    /**
     * Receives back, orientation and end-of-video events; every call site checks it for null, so
     * events are dropped until setListener is called.
     */
    private PlayerListener listener;

    /**
     * True while the control bars are hidden; a tap on gestureArea flips it through
     * setForgroundPanelHide.
     */
    private boolean foregroundHidden = false;
    /**
     * Read by updatePadding and the orientation icon, and copied into each VideoInfo as
     * isLandscapse so that it is saved with the playback status.
     */
    public boolean landscape = true;
    /**
     * While true the touch listener ignores gestures, the seek bar is disabled, and refreshUi
     * hides the controls after 2 s instead of 10 s.
     */
    private boolean locked = false;

    /**
     * The latest state parsed from the page; null until the first updateVideoInfo, and every
     * action that talks to the page waits for it.
     */
    private VideoInfo currentVideo = null;
    /**
     * Once true, refreshUi no longer switches orientation from the video's size. It is set after
     * the first size-based check, or by loadVideos when the first item carries a saved
     * orientation.
     */
    private boolean kernelUnsafe = false;
    /**
     * Time of the last touch or button press; refreshUi compares it with now to decide when to
     * auto-hide the controls.
     */
    private long lastInteractionTime = System.currentTimeMillis();
    private List<VideoInfo> videoList;
    /**
     * Makes sure onVideoEnded fires once per ending; refreshUi clears it as soon as a report is
     * not ended.
     */
    private boolean endReported = false;
    /**
     * True once a saved status has been looked up for the current src; it is cleared when the src
     * changes, so each new source is looked up once.
     */
    private boolean resumePending = false;
    /**
     * The saved status returned by VideoLinks.readPlayStatus. refreshUi consumes it once and nulls
     * it, whether or not it seeks.
     */
    private VideoInfo pendingResume = null;

    /**
     * Touch-down coordinates. Drag deltas are measured from here, while lastTouchX moves along in
     * the velocity-based seek mode.
     */
    private float touchDownX;
    private float lastTouchX;
    private float touchDownY;
    /**
     * Seek bar values in seconds, captured when a horizontal drag starts. seekTarget is the
     * position shown during the drag and applied on release.
     */
    private int seekStartProgress = 0;
    private int seekMax = 0;
    private int seekTarget = 0;
    /**
     * Fractions from 0 to 1 of the stream volume or of the brightness. startVolume is the level at
     * gesture start and volumeLevel is the last level applied.
     */
    private float startVolume = 0;
    private float volumeLevel = 0;
    /**
     * gestureActive is set once a drag passes the slop. gestureAdjustsLevel picks vertical (level)
     * or horizontal (seek), and gestureOnLeft picks volume (left half) or brightness (right half).
     */
    private boolean gestureActive;
    private boolean gestureOnLeft;
    private boolean gestureAdjustsLevel;
    private VelocityTracker velocityTracker;
    private AudioManager audioManager;

    /**
     * Turns drags on gestureArea into gestures. A drag whose vertical travel beats its horizontal
     * travel by more than the touch slop changes the level; the reverse case seeks. The decision
     * is made once per touch, on the first qualifying move.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Counts as interaction even when locked, so the auto-hide timer restarts on any
            // touch.
            lastInteractionTime = System.currentTimeMillis();
            // Returning false while locked lets the tap reach gestureArea's click listener, so the
            // controls can still be shown.
            if (locked) {
                return false;
            }
            // A tracker is obtained lazily and then reused for later touches; every event is fed
            // to it so that the seek mode can read the horizontal speed.
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            switch (event.getAction()) {
                default:
                    break;
                // Resets the mode choice so that each touch decides afresh between level, seek or
                // nothing.
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    lastTouchX = event.getX();
                    touchDownY = event.getY();
                    gestureActive = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float newX = event.getX();
                    float newY = event.getY();
                    float diffX = newX - touchDownX;
                    float diffY = newY - touchDownY;

                    // Touches that start within the dpToPx(30) margin of the left or right edge
                    // never start a gesture, so edge swipes are left alone.
                    if (!gestureActive) {
                        // 如果从边缘滑动则忽略
                        if (touchDownX <= DisplayUtils.dpToPx(30) || touchDownX >= getWidth() - DisplayUtils.dpToPx(30)) {
                            break;
                        }
                        // 竖直方向
                        if (Math.abs(diffY) - Math.abs(diffX) > DisplayUtils.getTouchSlop()) {
                            // The left half of the view adjusts volume and the right half adjusts
                            // brightness, as decided on the lines below.
                            gestureActive = true;
                            gestureAdjustsLevel = true;
                            // 判断调节声音还是亮度
                            if (touchDownX < getWidth() / 2) {
                                gestureOnLeft = true;
                            } else {
                                gestureOnLeft = false;
                            }
                            beginGesture(gestureOnLeft);
                            // 水平方向
                        } else if (Math.abs(diffX) - Math.abs(diffY) > DisplayUtils.getTouchSlop()) {
                            gestureActive = true;
                            gestureAdjustsLevel = false;
                            // Starts the seek from the bar's current position, and shows the
                            // preview at once so the time overlay appears before any movement.
                            seekStartProgress = seekBar.getProgress();
                            seekMax = seekBar.getMax();
                            seekTarget = seekStartProgress;
                            beginSeek();
                            seekPreview(seekTarget);
                        }
                    }
                    if (gestureActive) {
                        if (gestureAdjustsLevel) {
                            // Upward movement raises the level. Half of the shorter side maps to
                            // the full 0 to 1 range; range / 2 is integer division.
                            float sign = -diffY;
                            // 总长度
                            int range = Math.min(getWidth(), getHeight());
                            // Example: range 1080 and a 270 px upward drag give sign 270 and delta
                            // 270 / 540 = 0.5; a start of 0.3 becomes 0.8, which is then clamped
                            // to 1 if needed.
                            float delta = sign / (range / 2);
                            float newLevel = startVolume + delta;
                            if (newLevel < 0) {
                                newLevel = 0;
                            } else if (newLevel > 1) {
                                newLevel = 1;
                            }
                            // The level is only applied when the whole-percent value changes,
                            // which avoids a system call on every tiny move.
                            int volumeInt = (int) (100 * volumeLevel);
                            int newVolumeInt = (int) (100 * newLevel);
                            if (volumeInt != newVolumeInt) {
                                volumeLevel = newLevel;
                                adjustLevel(gestureOnLeft, volumeLevel);
                            }
                        } else {
                            int newSeek;
                            // 总长度
                            int range = seekMax;
                            // Short media (seekMax under 250 seconds) seeks in proportion to how
                            // far the finger has moved. Longer media steps by an amount that grows
                            // with finger speed.
                            if (range < 250) {
                                // 总长度
                                int totalRange1 = Math.min(getWidth(), getHeight());
                                float ratio1 = diffX / (totalRange1 / 2);
                                // Scales the drag by the larger of the time left and the time
                                // already played. Example: seekMax 200, start 50 and range 1080
                                // give realRange1 150; a 270 px right drag gives ratio 0.5, so
                                // newSeek is 50 + 75 = 125.
                                int realRange1 = Math.abs(seekMax - seekStartProgress);
                                realRange1 = Math.max(realRange1, seekStartProgress);
                                newSeek = (int) (seekStartProgress + (ratio1 * realRange1));
                            } else {
                                // Speed is measured in px/s and divided by dpToPx(20), then
                                // incremented by one before abs is taken. If dpToPx(20) is 60, 600
                                // px/s gives 10, then 11, so each move past the slop steps 11
                                // seconds. A leftward -600 gives -10, then -9, so it steps 9
                                // seconds back.
                                velocityTracker.computeCurrentVelocity(1000);
                                int incrament = 0;
                                int velocityX = (int) (velocityTracker.getXVelocity() / DisplayUtils.dpToPx(20));
                                velocityX++;
                                // A step is taken only once the finger has moved past the slop
                                // from lastTouchX; lastTouchX is then reset, so a slow drag steps
                                // once per slop distance.
                                if (newX - lastTouchX > DisplayUtils.getTouchSlop()) {
                                    incrament = Math.abs(velocityX);
                                    lastTouchX = event.getX();
                                } else if (newX - lastTouchX < -DisplayUtils.getTouchSlop()) {
                                    incrament = -Math.abs(velocityX);
                                    lastTouchX = event.getX();
                                }
                                newSeek = seekTarget + incrament;
                            }
                            // Clamps the target to the seek bar's range before it is previewed or
                            // applied.
                            if (newSeek < 0) {
                                newSeek = 0;
                            } else if (newSeek > seekMax) {
                                newSeek = seekMax;
                            }

                            if (seekTarget != newSeek) {
                                seekTarget = newSeek;
                                seekPreview(seekTarget);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Finishing a gesture applies it: the level is committed and the panel hidden,
                    // or a seek is sent to the page and playback resumed.
                    if (gestureActive) {
                        gestureActive = false;
                        if (gestureAdjustsLevel) {
                            endGesture(gestureOnLeft, volumeLevel);
                        } else {
                            seekTo(seekTarget);
                        }
                        // Returning true after a gesture keeps the release from also counting as a
                        // tap on gestureArea, so the controls do not toggle.
                        return true;
                    }
                    break;
            }
            return gestureActive;
        }
    };

    /**
     * True while a finger is on the seek bar or a horizontal drag is seeking; refreshUi then
     * leaves the bar's progress alone so it does not jump back.
     */
    private boolean userSeeking = false;
    /**
     * The play position at the last saved status; updateVideoInfo saves again once the position is
     * at least 10 seconds away from it.
     */
    private float lastReportedTime = 0;

    /**
     * screenUp sets the initial orientation. The attribute set passed to the superclass is null.
     */
    public VideoPlayerView(Context context, boolean screenUp) {
        // 非直接由xml调用
        super(context, null);
        initViews(context, screenUp);
    }

    /**
     * Binds views, tints the icons white, sets padding and WebView settings, wires every listener,
     * and ends unlocked with the controls shown.
     */
    private void initViews(Context context, boolean screenUp) {
        landscape = screenUp;

        LayoutInflater.from(context).inflate(R.layout.b0, this, true);
        webView = findViewById(R.id.im);
        webView.setBackgroundColor(Color.BLACK);

        // The WebView serves cached copies when it has them and only uses the network otherwise.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        gestureArea = findViewById(R.id.i3);
        topBar = findViewById(R.id.il);
        bottomBar = findViewById(R.id.ho);
        sidePanel = findViewById(R.id.i2);
        controlBar = findViewById(R.id.i8);
        playButton = findViewById(R.id.hu);
        playButton.setColorFilter(0xFFFFFFFF);
        lockButton = findViewById(R.id.hs);
        lockButton.setColorFilter(0xFFFFFFFF);
        orientationButton = findViewById(R.id.ht);
        orientationButton.setColorFilter(0xFFFFFFFF);
        shareButton = findViewById(R.id.hq);
        shareButton.setColorFilter(0xFFFFFFFF);
        moreButton = findViewById(R.id.hw);
        moreButton.setColorFilter(0xFFFFFFFF);
        nextButton = findViewById(R.id.hr);
        nextButton.setColorFilter(0xFFFFFFFF);
        xiaoyaoButton = findViewById(R.id.hv);
        xiaoyaoButton.setColorFilter(0xFFFFFFFF);
        backButton = findViewById(R.id.hp);
        backButton.setColorFilter(0xFFFFFFFF);
        collectButton = findViewById(R.id.hy);
        collectButton.setColorFilter(0xFFFFFFFF);

        speedPanel = findViewById(R.id.ig);
        speedToggle = findViewById(R.id.hx);
        currentRateButton = findViewById(R.id.ih);
        rate0_25Button = findViewById(R.id.i9);
        rate0_5Button = findViewById(R.id.i_);
        rate0_75Button = findViewById(R.id.ia);
        rate1Button = findViewById(R.id.ib);
        rate1_25Button = findViewById(R.id.ic);
        rate1_5Button = findViewById(R.id.id);
        rate2Button = findViewById(R.id.ie);
        rate3Button = findViewById(R.id.rate_1);
        titleText = findViewById(R.id.ik);
        seekBar = findViewById(R.id.i4);
        currentTime = findViewById(R.id.ii);
        totalTime = findViewById(R.id.ij);
        musicDiscView = findViewById(R.id.i0);
        loadingProgress = findViewById(R.id.hz);
        seekTimeView = findViewById(R.id.i1);
        volumePanel = findViewById(R.id.i6);
        volumeProgress = findViewById(R.id.i5);
        volumeIcon = findViewById(R.id.i7);
        volumeIcon.setColorFilter(0xFFFFFFFF);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        // Picks the orientation icon for the initial orientation; setScreenLandscape later swaps
        // it in the same way.
        if (landscape) {
            orientationButton.setImageResource(R.string.nf);
        } else {
            orientationButton.setImageResource(R.string.ng);
        }

        updatePadding();

        configureWebView();
        backButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                lastInteractionTime = System.currentTimeMillis();
                if (VideoPlayerView.this.listener != null) {
                    VideoPlayerView.this.listener.onBackClick();
                }
            }
        });

        xiaoyaoButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                lastInteractionTime = System.currentTimeMillis();
                if (currentVideo == null) {
                    return;
                }
                String videoUrl = currentVideo.src;
                if (TextUtils.isEmpty(videoUrl)) {
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(videoUrl), "video/*");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    IntentUtils.startActivitySafely(intent);
                } catch (Throwable t) {
                    UrlOpener.openUrl(AppContext.getContext(), videoUrl, false);
                }

            }
        });
        // Toggles the bookmark on a TaskScheduler task: an existing mark for the built URL is
        // deleted, otherwise one is saved. onResult then reloads the icon state through
        // updateFavoriteState.
        collectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentVideo == null) {
                    return;
                }
                if (StringUtils.isEmpty(currentVideo.src)) {
                    return;
                }
                final String url = VideoLinks.buildUrl(currentVideo);
                final String title = currentVideo.alt;
                final Task task = new Task() {
                    @Override
                    public Object compute() {
                        Mark mark = BookmarkManager.getInstance().findByUrl(url);
                        boolean add;
                        if (mark != null) {
                            BookmarkManager.getInstance().deleteMark(mark);
                            add = false;
                        } else {
                            BookmarkManager.getInstance().saveBookmark(url, title, false, 0, VideoLinks.getVideoType());
                            add = true;
                            VideoLinks.showError();
                        }
                        return add;
                    }

                    @Override
                    public void onResult(Object result) {
                        super.onResult(result);
                        updateFavoriteState(currentVideo);
                    }
                };
                TaskScheduler.submit(task);
            }
        });

        // Hides the controls, then starts a download task for the raw src through
        // DownloaderManager.
        shareButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                lastInteractionTime = System.currentTimeMillis();
                if (currentVideo == null) {
                    return;
                }
                String url = currentVideo.src;
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                // 隐藏界面
                setForgroundPanelHide(true);
                // 下载
                DownloaderManager.startDownloadTask(url, true);
            }
        });

        playButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                lastInteractionTime = System.currentTimeMillis();
                togglePlayPause();
            }
        });

        // The seek bar works in whole seconds, which refreshUi sets from duration and currentTime;
        // the overlay text is formatted from milliseconds, hence the * 1000.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    seekTimeView.setText(DateUtils.formatDuration(progress * 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
                ViewUtils.fadeShow(seekTimeView, true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the bar seeks the page and resumes playback even if the video was
                // paused.
                userSeeking = false;
                setCurrentTime(seekBar.getProgress());
                webView.runJavascript("window.sq_video_player.play();");
                ViewUtils.fadeHide(seekTimeView, true);
            }
        });

        lockButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                lastInteractionTime = System.currentTimeMillis();
                setLocked(!locked);
            }
        });

        // Refreshes the highlight just before showing the panel, because the rate may have changed
        // from the page since the panel was last open.
        speedToggle.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                lastInteractionTime = System.currentTimeMillis();
                if (ViewUtils.isVisible(speedPanel)) {
                    ViewUtils.fadeHide(speedPanel, true);
                } else {
                    updateSpeedButtons();
                    ViewUtils.fadeShow(speedPanel, true);
                }
            }
        });

        orientationButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                lastInteractionTime = System.currentTimeMillis();
                setScreenLandscape(!landscape);
            }
        });

        // A tap on gestureArea toggles the controls, but only when the touch listener did not
        // consume the release as a gesture.
        gestureArea.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                lastInteractionTime = System.currentTimeMillis();
                setForgroundPanelHide(!foregroundHidden);
            }
        });

        gestureArea.setOnTouchListener(touchListener);
        // Each rate button sends its fixed rate through setPlaybackRate, which also updates the
        // highlight and closes the panel.
        rate0_25Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastInteractionTime = System.currentTimeMillis();
                setPlaybackRate(0.25f);
            }
        });

        rate0_5Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastInteractionTime = System.currentTimeMillis();
                setPlaybackRate(0.5f);
            }
        });

        rate0_75Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastInteractionTime = System.currentTimeMillis();
                setPlaybackRate(0.75f);
            }
        });

        rate1Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastInteractionTime = System.currentTimeMillis();
                setPlaybackRate(1);
            }
        });

        rate1_25Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastInteractionTime = System.currentTimeMillis();
                setPlaybackRate(1.25f);
            }
        });

        rate1_5Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastInteractionTime = System.currentTimeMillis();
                setPlaybackRate(1.5f);
            }
        });

        rate2Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastInteractionTime = System.currentTimeMillis();
                setPlaybackRate(2);
            }
        });

        rate3Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastInteractionTime = System.currentTimeMillis();
                setPlaybackRate(3f);
            }
        });

        // Applies the unlocked look and shows the controls without animation, as the first visible
        // state.
        setLocked(false);
    }

    /**
     * When non-empty, refreshUi shows it as the title in place of the video's alt text or src.
     */
    public String pageUrl;

    /**
     * Hides the bookmark button when there is no src. Otherwise a background task looks up the
     * bookmark and writes a history entry for the built URL; the result then picks the filled or
     * empty icon and shows the button.
     */
    private void updateFavoriteState(final VideoInfo videoInfo) {
        if (videoInfo == null || StringUtils.isEmpty(videoInfo.src)) {
            ViewUtils.setInvisible(collectButton);
        } else {

            final String url = VideoLinks.buildUrl(videoInfo);
            // The history title is the text currently in titleText, which refreshUi may have
            // filled from pageUrl, alt or src; src is used only when getText returns null.
            final String title = titleText.getText() != null ? titleText.getText().toString() : videoInfo.src;
            final Task task = new Task() {
                @Override
                public Object compute() {
                    Mark mark = BookmarkManager.getInstance().findByUrl(url);
                    HistoryManager.getInstance().saveHistory(url, title, false, 0, 4);

                    return mark;
                }

                @Override
                public void onResult(Object result) {
                    super.onResult(result);
                    collectButton.setImageResource(result == null ? R.string.ni : R.string.nj);
                    ViewUtils.show(collectButton);
                }
            };
            TaskScheduler.submit(task);
        }
    }

    /**
     * The visible parameter actually means hidden: true fades out all bars and the speed panel,
     * while false fades them back in. The top bar and control bar stay hidden while locked.
     */
    private void setControlsVisible(boolean visible, boolean animate) {
        foregroundHidden = visible;
        if (foregroundHidden) {
            ViewUtils.fadeOutDuration(topBar, animate ? R.anim.e : 0);
            ViewUtils.fadeOutDuration(bottomBar, animate ? R.anim.g : 0);
            ViewUtils.fadeHide(sidePanel, animate);
            ViewUtils.fadeHide(controlBar, animate);
        } else {
            if (!locked) {
                ViewUtils.fadeInDuration(topBar, animate ? R.anim.f : 0);
                ViewUtils.fadeShow(controlBar, animate);
            }
            ViewUtils.fadeInDuration(bottomBar, animate ? R.anim.h : 0);
            ViewUtils.fadeShow(sidePanel, animate);
        }
        // The speed panel is closed whenever the controls hide, but it is never reopened when they
        // show again.
        if (visible) {
            ViewUtils.fadeHide(speedPanel, animate);
        }
    }

    /**
     * Runs on the UI thread after each state report; old is the previous state, used to spot a src
     * change. It redraws every control from currentVideo and takes care of one-time orientation,
     * resume and end-of-video handling.
     */
    private void refreshUi(final VideoInfo old) {
        if (webView == null) {
            return;
        }
        if (currentVideo == null) {
            return;
        }
        // The first report that has both dimensions switches to portrait if the video is taller
        // than wide. The flag then stops further automatic switching, so the user's choice sticks.
        if (currentVideo.videoHeight > 0 && currentVideo.videoWidth > 0 && !kernelUnsafe) {
            if (currentVideo.videoHeight > currentVideo.videoWidth) {
                setScreenLandscape(false);
            }
            kernelUnsafe = true;
        }

        // The saved position is only used when the saved and current durations have the same
        // whole-second part and the position fits within the current duration, so a different
        // video is not resumed at the wrong place.
        if (pendingResume != null && TextUtils.equals(currentVideo.src, currentVideo.src)
                && currentVideo.duration >= pendingResume.currentTime
                && (int) currentVideo.duration == (int) pendingResume.duration) {
            // 判断播放完成，或者剩余不到10秒则不恢复，下次还是从头开始
            // 考虑到结束时不一定能上报，重新打开时还需要判断duration是否一致
            if (!pendingResume.ended && currentVideo.duration - pendingResume.currentTime > 10) {
                // Example: duration 600 and a saved position of 595 leave 5 seconds, so playback
                // starts from the beginning; a saved position of 300 is restored.
                setCurrentTime(pendingResume.currentTime);
            }
            // 设置播放器速度
            if (pendingResume.playbackRate > 0) {
                // The saved rate is restored even when the position is not.
                setPlaybackRate(pendingResume.playbackRate);
            }
            // Cleared so that the resume runs only once per looked-up status.
            pendingResume = null;
        }
        // Playing, with data for the current frame, and no picture size means audio only: the disc
        // image is shown and spins until the media ends.
        if (currentVideo.currentTime > 0 && currentVideo.readyState >= 3 && currentVideo.videoWidth == 0
                && currentVideo.videoHeight == 0) {
            // 没有视频
            if (!ViewUtils.isVisible(musicDiscView)) {
                UrlConfig urlConfig = UrlConfigHolder.getUrlConfig();
                if (urlConfig != null && !TextUtils.isEmpty(urlConfig.sq_video_music_disc_img)) {
                    ImageLoaderUtils.loadImageCached(urlConfig.sq_video_music_disc_img, musicDiscView);
                }
                ViewUtils.fadeShow(musicDiscView, true);
            }
            if (!currentVideo.ended) {
                if (musicDiscView.getAnimation() == null) {
                    AnimUtils.startAnimation(musicDiscView, R.anim.k);
                }
            } else {
                if (musicDiscView.getAnimation() != null) {
                    musicDiscView.clearAnimation();
                }
            }
        } else {
            if (ViewUtils.isVisible(musicDiscView)) {
                ViewUtils.fadeHide(musicDiscView, true);
                try {
                    musicDiscView.clearAnimation();
                } catch (Throwable t) {
                }
            }
        }
        // The ended icon replaces play or pause, and onVideoEnded fires once per ending, guarded
        // by endReported.
        if (currentVideo.ended) {
            playButton.setImageResource(R.string.n7);
            if (!endReported) {
                if (listener != null) {
                    listener.onVideoEnded(currentVideo.sq_vid);
                }
                endReported = true;
            }
        } else {
            playButton.setImageResource(!currentVideo.paused ? R.string.my : R.string.mz);
        }
        if (!currentVideo.ended) {
            endReported = false;
        }
        // The rate label is empty at 1x and otherwise reads like "1.5x".
        currentRateButton.setText(currentVideo.playbackRate == 1 ? "" : currentVideo.playbackRate + "x");
        currentTime.setText(DateUtils.formatDuration((long) currentVideo.currentTime * 1000L));
        totalTime.setText(DateUtils.formatDuration((long) currentVideo.duration * 1000L));
        // The duration is truncated to whole seconds, so a 0.9 s clip gives a max of 0.
        seekBar.setMax((int) currentVideo.duration);
        if (!userSeeking) {
            seekBar.setProgress((int) currentVideo.currentTime);
        }
        // The buffered mark is shown only when it is at or ahead of the play position; otherwise
        // it follows the play position.
        if (currentVideo.bufferedTime > 0 && currentVideo.bufferedTime >= currentVideo.currentTime) {
            seekBar.setSecondaryProgress((int) (currentVideo.bufferedTime));
        } else {
            seekBar.setSecondaryProgress((int) currentVideo.currentTime);
        }
        String title = currentVideo.alt;
        if (TextUtils.isEmpty(title)) {
            title = currentVideo.src;
        }
        if (!StringUtils.isEmpty(pageUrl)) {
            title = pageUrl;
        }
        titleText.setText(title);
        // A readyState below 4 shows the spinner. Once the page reports 4, the controls auto-hide
        // 2 s after the last interaction when locked, or 10 s after it when unlocked.
        if (currentVideo.readyState < 4) {
            ViewUtils.fadeShow(loadingProgress, true);
        } else {
            ViewUtils.fadeHide(loadingProgress, true);
            long interval = System.currentTimeMillis() - lastInteractionTime;
            if (locked && interval >= 2000 || !locked && interval >= 10000) {
                setForgroundPanelHide(true);
            }
        }
        // The bookmark and history state is reloaded only when the src differs from the previous
        // report, or on the first report.
        if (old == null || !com.z28j.mango.util.StringUtils.equals(currentVideo.src, old.src)) {
            updateFavoriteState(currentVideo);
        }
    }

    /**
     * Pads gestureArea by the status bar height on the left in landscape or on the top in
     * portrait, so the touch area clears the bar.
     */
    private void updatePadding() {
        int pad = DisplayUtils.getStatusBarHeight();
        if (landscape) {
            gestureArea.setPadding(pad, 0, 0, 0);
        } else {
            gestureArea.setPadding(0, pad, 0, 0);
        }
    }

    /**
     * true sets the music stream to max times the fraction, truncated (max 15 and 0.5 give 7);
     * false sets brightness. Callers pass gestureOnLeft, so the left half means volume.
     */
    private void applyVolume(boolean volume, float fvol) {
        if (volume) {
            if (audioManager != null) {
                float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                float currentVolume = maxVolume * fvol;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) currentVolume, 0);
            }
        } else {
            ViewUtils.setBrightness(fvol);
        }
    }

    /**
     * Colours the button whose rate matches the current one within 0.001 and leaves the others
     * white, updates the rate label, then fades the panel out.
     */
    private void updateSpeedButtons() {
        if (webView == null) {
            return;
        }
        if (currentVideo == null) {
            return;
        }
        int f = Color.parseColor("#E65051");
        if (Math.abs(currentVideo.playbackRate - 0.25) < 0.001) {
            rate0_25Button.setTextColor(f);
        } else {
            rate0_25Button.setTextColor(0xFFFFFFFF);
        }
        if (Math.abs(currentVideo.playbackRate - 0.5) < 0.001) {
            rate0_5Button.setTextColor(f);
        } else {
            rate0_5Button.setTextColor(0xFFFFFFFF);
        }
        if (Math.abs(currentVideo.playbackRate - 0.75) < 0.001) {
            rate0_75Button.setTextColor(f);
        } else {
            rate0_75Button.setTextColor(0xFFFFFFFF);
        }
        if (Math.abs(currentVideo.playbackRate - 1) < 0.001) {
            rate1Button.setTextColor(f);
        } else {
            rate1Button.setTextColor(0xFFFFFFFF);
        }
        if (Math.abs(currentVideo.playbackRate - 1.25) < 0.001) {
            rate1_25Button.setTextColor(f);
        } else {
            rate1_25Button.setTextColor(0xFFFFFFFF);
        }
        if (Math.abs(currentVideo.playbackRate - 1.5) < 0.001) {
            rate1_5Button.setTextColor(f);
        } else {
            rate1_5Button.setTextColor(0xFFFFFFFF);
        }
        if (Math.abs(currentVideo.playbackRate - 2) < 0.001) {
            rate2Button.setTextColor(f);
        } else {
            rate2Button.setTextColor(0xFFFFFFFF);
        }
        if (Math.abs(currentVideo.playbackRate - 3) < 0.001) {
            rate3Button.setTextColor(f);
        } else {
            rate3Button.setTextColor(0xFFFFFFFF);
        }
        currentRateButton.setText(currentVideo.playbackRate == 1 ? "" : currentVideo.playbackRate + "x");
        ViewUtils.fadeHide(speedPanel, true);
    }

    /**
     * Sets up the WebView for the player page and installs the JavaScript bridge through which the
     * page reports its state.
     */
    @SuppressWarnings("deprecation")
    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 支持javascript
        webSettings.setJavaScriptEnabled(true);
        // 定位数据库地址
        webSettings.setGeolocationDatabasePath(WebDataCleaner.getWebDatabaseDir());
        // 开启定位功能
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // 不保存密码
        webSettings.setSavePassword(false);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAllowContentAccess(true);
        // 禁用文件系统访问
        webSettings.setAllowFileAccess(false);
        // 支持缓存
        webSettings.setAppCacheEnabled(true);
        // 设置缓存地址
        webSettings.setAppCachePath(WebDataCleaner.getWebCacheDir());
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 支持缩放
        webSettings.setSupportZoom(true);
        //用于设置webview放大缩小的控件
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSaveFormData(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // 支持使用JavaScript打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 如果是true，WebView支持多窗口
        webSettings.setSupportMultipleWindows(true);

        if (Build.VERSION.SDK_INT >= 11) {
            webSettings.setEnableSmoothTransition(true);
        }
        if (Build.VERSION.SDK_INT >= 17) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 是否支持HTML的“window.open()”
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            webSettings.setSafeBrowsingEnabled(true);
        }

        // Of the bridge methods, only updateVideoInfo does anything here.
        final VideoJsInterface videoInterface = new VideoJsInterface() {
            @Override
            @JavascriptInterface
            public void returnSource(String str) {
            }

            @Override
            @JavascriptInterface
            public void updateVideoInfo(String str) {
                // Bridge methods run off the UI thread: this one swaps currentVideo at once and
                // posts the UI work. A report whose JSON parses to null is ignored.
                final VideoInfo videoInfo = JsonUtils.fromJson(str, VideoInfo.class);
                if (videoInfo != null) {
                    videoInfo.isLandscapse = landscape;
                    final VideoInfo old = currentVideo;
                    currentVideo = videoInfo;
                    // A new src clears resumePending, so the saved status for the new source is
                    // looked up below.
                    if (old != null && videoInfo != null && !TextUtils.equals(old.src, videoInfo.src)) {
                        resumePending = false;
                    }
                    // The lookup waits for a report with a known duration and a src, so that
                    // refreshUi can compare the saved duration with the current one.
                    if (videoInfo.duration > 0 && !TextUtils.isEmpty(videoInfo.src)) {
                        if (!resumePending) {
                            pendingResume = VideoLinks.readPlayStatus(videoInfo);
                            resumePending = true;
                        }
                    }

                    post(new Runnable() {
                        @Override
                        public void run() {
                            refreshUi(old);
                        }
                    });

                    // Saves the status once the position has moved 10 s or more since the last
                    // save, or when pause or rate changed since the previous report.
                    if (Math.abs(videoInfo.currentTime - lastReportedTime) >= 10 || (old != null
                            && (old.paused != videoInfo.paused || old.playbackRate != videoInfo.playbackRate))) {
                        // 10秒或者有状态变化
                        reportState();
                    }
                }
            }

            @Override
            @JavascriptInterface
            public void onPlay(String s) {

            }

            @Override
            @JavascriptInterface
            public void onPause() {

            }
        };
        // Page scripts reach the bridge under the name "SQVideoInterface".
        webView.addJavascriptInterface(videoInterface, "SQVideoInterface");
        // A 1x1 bitmap filled from a zeroed int array is returned as the default poster, in place
        // of the WebView's own poster image.
        final Bitmap poster = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        poster.setPixels(new int[4], 0, 1, 0, 0, 1, 1);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                return poster;
            }

            @Override
            public View getVideoLoadingProgressView() {
                return super.getVideoLoadingProgressView();
            }
        });
    }

    /**
     * Saves currentVideo's status through VideoLinks and records its position, which restarts the
     * 10-second save interval.
     */
    private void reportState() {
        if(currentVideo != null) {
            VideoLinks.savePlayStatus(currentVideo);
            lastReportedTime = currentVideo.currentTime;
        }
    }

    /**
     * Clamps the target to between 0 and 0.2 s before the end before sending it to the page; a
     * duration of 120 and a request for 125 send 119.8.
     */
    private void setCurrentTime(double number) {
        if (webView == null) {
            return;
        }
        if (currentVideo == null) {
            return;
        }

        if (number < 0) {
            number = 0;
        }
        if (number >= currentVideo.duration - 0.2) {
            number = currentVideo.duration - 0.2;
        }
        webView.runJavascript("window.sq_video_player.setCurrentTime(" + number + ");");
    }

    private void setForgroundPanelHide(boolean fullScreen) {
        setControlsVisible(fullScreen, true);
    }

    /**
     * Locking hides the time labels and play button and disables the seek bar; unlocking reverses
     * this.
     */
    private void setLocked(boolean v) {
        locked = v;
        // 以控制不同的样式
        if (v) {
            ViewUtils.hide(currentTime);
            ViewUtils.hide(totalTime);
            ViewUtils.hide(playButton);
            seekBar.setEnabled(false);
            lockButton.setImageResource(R.string.mn);
            // With locked set, the show call below skips the top bar and control bar, so a locked
            // player shows only the bottom bar and side panel.
            setControlsVisible(true, false);
        } else {
            ViewUtils.show(currentTime);
            ViewUtils.show(totalTime);
            ViewUtils.show(playButton);
            seekBar.setEnabled(true);
            lockButton.setImageResource(R.string.nr);
        }
        setControlsVisible(false, false);
    }

    /**
     * Ignores rates of zero or less. The new rate is written into currentVideo first, so the
     * highlight changes before the page confirms it.
     */
    private void setPlaybackRate(float rate) {
        if (webView == null) {
            return;
        }
        if (currentVideo == null) {
            return;
        }
        if (rate <= 0) {
            return;
        }
        // 及时修改界面
        currentVideo.playbackRate = rate;
        updateSpeedButtons();
        webView.runJavascript("window.sq_video_player.setPlaybackRate(" + rate + ");");
    }

    /**
     * Updates the padding, then tells the listener: 0 for landscape, 1 for portrait. The icon only
     * changes when a listener is set. The saved status records the orientation.
     */
    private void setScreenLandscape(boolean yes) {
        landscape = yes;
        updatePadding();
        if (listener != null) {
            if (landscape) {
                orientationButton.setImageResource(R.string.nf);
                listener.onOrientationChange(0);
            } else {
                orientationButton.setImageResource(R.string.ng);
                listener.onOrientationChange(1);
            }
        }
        if(currentVideo != null) {
            currentVideo.isLandscapse = landscape;
            VideoLinks.savePlayStatus(currentVideo);
        }
    }

    public void togglePlayPause() {
        if (this.webView == null) {
            return;
        }
        if (currentVideo == null) {
            return;
        }
        // An ended video counts as paused, so the button replays it.
        if (currentVideo.paused || currentVideo.ended) {
            this.webView.runJavascript("window.sq_video_player.play();");
        } else {
            this.webView.runJavascript("window.sq_video_player.pause();");
        }
    }

    /**
     * Moves the bar and the time overlay without seeking; used while a horizontal drag is in
     * progress.
     */
    public void seekPreview(int progress) {
        seekBar.setProgress(progress);
        seekTimeView.setText(DateUtils.formatDuration(progress * 1000));
    }

    /**
     * Builds the player page from a template string, with the list as JSON and the first item's
     * sq_vid. A saved orientation on the first item is applied and locks out automatic switching.
     * An empty or null list stores the list but loads nothing.
     */
    public void loadVideos(String URL, List<VideoInfo> videoInfos) {
        this.videoList = videoInfos;
        if (webView == null) {
            return;
        }
        if (videoInfos == null) {
            return;
        }
        if (videoInfos.size() <= 0) {
            return;
        }

        final VideoInfo first = videoInfos.get(0);
        if (first != null && first.isLandscapse != null) {
            setScreenLandscape(first.isLandscapse);
            kernelUnsafe = true;
        }

        String template = I18nUtils.getString("root/half_year_update/video_html");
        String html;
        if (template != null) {
            String videoJson = JsonUtils.toJson(videoInfos);
            this.sourceListJson = videoJson;
            // Escaping "</" as "<\/" keeps the JSON from closing the surrounding script element
            // early, and the JSON meaning stays the same.
            html = template.replace("$sq_video_source_list$", videoJson.replace("</", "<\\/"))
                    .replace("$sq_video_vid$", "" + first.sq_vid);
        } else {
            // Without a template, a bare page with one autoplaying video tag is loaded; the first
            // item's src is HTML-escaped into the attribute.
            html = "<head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'>" +
                    "<meta name='viewport' content='initial-scale=1'>" +
                    "<style> *{ margin: 0; padding: 0; } html,body,video{ width: 100% ; height: 100% ; background-color: black; }</style>" +
                    "</head><body><video src='"
                    + TextUtils.htmlEncode(String.valueOf(first.src)) +
                    "' controls='controls' autoplay='autoplay' id='sq_video'></video></body>";
        }
        // With a URL, the page is loaded with that URL as both the base URL and the history URL.
        if (StringUtils.isEmpty(URL)) {
            webView.loadData(html, "text/html; charset=UTF-8", "UTF-8");
        } else {
            webView.loadDataWithBaseURL(URL, html, "text/html; charset=UTF-8", "UTF-8", URL);
        }
    }

    /**
     * The JSON last sent to the page, used by updateVideos to skip identical lists.
     */
    private String sourceListJson;
    /**
     * Needs a loaded list, a first report from the page and a live WebView. The new list is sent
     * to the page only when its JSON differs from the last one, together with the current sq_vid.
     */
    public void updateVideos(List<VideoInfo> videoInfos) {
        if (videoInfos == null) {
            return;
        }
        if (videoList == null) {
            return;
        }
        if (currentVideo == null) {
            return;
        }
        if (webView == null) {
            return;
        }
        // 一样则不用更新
        String json = JsonUtils.toJson(videoInfos);
        if (!TextUtils.equals(json, sourceListJson)) {
            sourceListJson = json;
            String vid = "" + currentVideo.sq_vid;
            webView.runJavascript("window.sq_video_player.setVideos(" + json + ", "+vid+")");
        }
        // videoList is replaced even when the page was not updated.
        this.videoList = videoInfos;
    }

    /**
     * Captures the starting level as a fraction: stream volume over maximum on the left, or
     * brightness on the right. A negative brightness reading falls back to the system brightness.
     */
    public void beginGesture(boolean left) {
        if (left) {
            if (audioManager != null) {
                float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                startVolume = currentVolume / maxVolume;
                volumeLevel = startVolume;
            }
        } else {
            startVolume = ViewUtils.getCurrentBrightness();
            if (startVolume < 0) {
                startVolume = ViewUtils.getSystemBrightness();
            }
            volumeLevel = startVolume;
        }
        ViewUtils.fadeShow(volumePanel, true);
        updateVolumeIndicator(left, volumeLevel);
    }

    /**
     * Applies the level at once and refreshes the panel; the touch listener calls it only when the
     * whole-percent value changes.
     */
    public void adjustLevel(boolean left, float level) {
        applyVolume(left, level);
        updateVolumeIndicator(left, level);
    }

    /**
     * Destroys and drops the WebView, then saves the final status. Later calls that check webView
     * do nothing.
     */
    public void release() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        reportState();
    }

    /**
     * Clears the seeking flag, moves the bar, sends the seek (clamped in setCurrentTime), resumes
     * playback and hides the time overlay.
     */
    public void seekTo(int seekTarget) {
        userSeeking = false;
        seekBar.setProgress(seekTarget);
        setCurrentTime(seekTarget);
        webView.runJavascript("window.sq_video_player.play();");
        ViewUtils.fadeHide(seekTimeView, true);
    }

    /**
     * Applies the final level again and fades out the level panel.
     */
    public void endGesture(boolean left, float level) {
        applyVolume(left, level);
        ViewUtils.fadeHide(volumePanel, true);
    }

    public void beginSeek() {
        userSeeking = true;
        ViewUtils.fadeShow(seekTimeView, true);
    }

    /**
     * Converts the fraction to whole percent for the bar and the icon. Volume uses four icons, at
     * 0, above 0, 25 or more, and 50 or more; brightness uses two, split at 5. For example, 0.3
     * gives 30 and the middle volume icon.
     */
    private void updateVolumeIndicator(boolean left, float volumeLevel2) {
        int volume = (int) (100 * volumeLevel2);
        if (left) {
            int volumeDrawableId = R.string.nt;
            if (volume >= 50) {
                volumeDrawableId = R.string.nu;
            } else if (volume >= 25) {
                volumeDrawableId = R.string.nt;
            } else if (volume > 0) {
                volumeDrawableId = R.string.ns;
            } else if (volume == 0) {
                volumeDrawableId = R.string.nv;
            }
            volumeIcon.setImageResource(volumeDrawableId);
        } else {
            int drawabeId = volume < 5 ? R.string.mu : R.string.nk;
            volumeIcon.setImageResource(drawabeId);
        }
        volumeProgress.setProgress(volume);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host screen. onOrientationChange receives 0 for landscape and 1 for
     * portrait, and onVideoEnded receives the sq_vid of the video that ended.
     */
    public interface PlayerListener {
        void onBackClick();

        void onOrientationChange(int orientation);

        void onVideoEnded(int sqVid);
    }
}
