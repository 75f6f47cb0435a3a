/*
 * Builds the browser's bottom control bar: it inflates a layout of back, forward, home, tab-count
 * and menu-switch buttons, passes taps and long presses to one ControlBarListener, and keeps each
 * button's look in step with settings, the theme and the upgrade config. Every tap goes through
 * one shared click listener that first closes the soft keyboard if it is open and drops that tap.
 * The tab count is set on construction and again whenever the tab-count event arrives on the
 * EventBus, through a Task whose onResult writes the label. Until setListener is called, taps only
 * send analytics.
 */
package com.z28j.feel.controlbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.z28j.db.dao.webtab.WebTab;
import com.garralia.feel.R;
import com.meltera.webtab.WebTabManager;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.model.UpdateConfig;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.upgrade.UpgradeManager;
import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.AnimUtils;
import com.z28j.mango.util.ColorUtils;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.KeyboardWatcher;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;
import com.z28j.mango.view.popup.ActionPopup;
import com.z28j.mango.view.popup.IconItem;
import com.z28j.mango.view.popup.MenuItem2;
import com.z28j.setting.BrowserSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ControlBar extends LinearLayout {

    View barView;

    View spacerView;

    private IconFontTextView goBackButton;

    private IconFontTextView goForwardButton;

    private IconFontTextView homeButton;

    private View homeContainer;

    private IconFontTextView multiButton;

    private TextView tabCountText;

    private IconFontTextView switchBarButton;

    /**
     * Target of playAnimation; the layout's R.id.eg view.
     */
    private View animatedView;

    /**
     * May be null at any time; every callback site checks it before calling.
     */
    private ControlBarListener listener;

    /**
     * Shown or hidden only by updateMenuRedDot, from the upgrade config and a stored click flag.
     */
    private View menuRedDot;

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Sent for every tap, including a tap that is used up closing the keyboard.
            AnalyticsUtils.newEvent("active_report").addParam("type", "control_bar_click").send();
            // While the keyboard is showing, a tap only hides it (HIDE_NOT_ALWAYS) and returns, so
            // no button action or per-button event fires for that tap.
            if (KeyboardWatcher.isKeyboardShown()) {
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return;
            }
            switch (v.getId()) {
                case R.id.eh: {
                    if (listener != null) {
                        listener.onGoBackClick();
                    }
                    AnalyticsUtils.newEvent("ControlBarClick").addParam("button", "onGobackClick").send();
                    break;
                }
                case R.id.ei: {
                    if (listener != null) {
                        listener.onGoForwardClick();
                    }
                    AnalyticsUtils.newEvent("ControlBarClick").addParam("button", "onGoForwordClick").send();
                    break;
                }
                case R.id.ej:
                    if (listener != null) {
                        listener.onHomeClick();
                    }
                    AnalyticsUtils.newEvent("ControlBarClick").addParam("button", "onHomeClick").send();
                    break;

                case R.id.el: {
                    if (listener != null) {
                        listener.onMultiClick();
                    }
                    AnalyticsUtils.newEvent("ControlBarClick").addParam("button", "onMultiClick").send();
                    break;
                }
                case R.id.ek:
                    if (listener != null) {
                        listener.onSwitchBarClick();
                    }
                    AnalyticsUtils.newEvent("ControlBarClick").addParam("button", "switchBar").send();
                    // After a switch-bar tap, a visible red dot is marked clicked under a key
                    // built from config.checkid, so updateMenuRedDot hides it. A config with a new
                    // checkid uses a new key, so the dot can show again.
                    UpdateConfig config = UpgradeManager.getValidConfig();
                    if (config != null) {
                        if (ViewUtils.isVisible(menuRedDot)) {
                            PreferenceStore.putBoolean("KEY_MENUBTN_REDDOT_CLICK_" + config.checkid, true);
                            updateMenuRedDot();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Set by setTmpHidden; savedVisibility holds the visibility to restore when the temporary hide
     * ends.
     */
    private boolean tmpHidden = false;

    private int savedVisibility = VISIBLE;

        /**
         * Subscribed in initViews to the tab-count event; it ignores the event name and data and
         * re-reads the tabs.
         */
        private EventListener tabCountListener = new EventListener() {

            @Override
            public void onEvent(String event, Object data) {
                updateTabCount();
            }
        };

    public ControlBar(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * When the setting is off, the label is hidden and no Task runs. Otherwise the count appears
     * only for more than one tab: with 3 tabs the label reads "3", and with 1 tab or a null list
     * it reads "", so the label stays visible but empty.
     */
    private void updateTabCount() {
        if (!BrowserSettings.showMultiWindowCount.getValue()) {
            ViewUtils.hide(tabCountText);
            return;
        }
        ViewUtils.show(tabCountText);
        TaskScheduler.submit(new Task() {

            @Override
            public Object compute() {
                List<WebTab> tabs = WebTabManager.getInstance().getAllTabs();
                if (tabs != null && tabs.size() > 1) {
                    return String.valueOf(tabs.size());
                } else {
                    return "";
                }
            }

            @Override
            public void onResult(Object result) {
                super.onResult(result);
                // compute always returns a non-null String, so toString here just passes that text
                // through.
                tabCountText.setText(result.toString());
            }

        });
    }

    public ControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ControlBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // attachToRoot is true, so the children become children of this bar and the findViewById
        // calls below resolve them.
        LayoutInflater.from(context).inflate(R.layout.a9, this, true);
        barView = findViewById(R.id.dp);
        goBackButton = (IconFontTextView)findViewById(R.id.eh);
        goForwardButton = (IconFontTextView)findViewById(R.id.ei);
        // The back and forward tags hold a Boolean; they start false until setGobackButtonEnable
        // or updateMenuState write them.
        goBackButton.setTag(false);
        goForwardButton.setTag(false);
        spacerView = findViewById(R.id.eo);
        switchBarButton = (IconFontTextView)findViewById(R.id.ek);
        homeButton = (IconFontTextView)findViewById(R.id.ej);
        multiButton = (IconFontTextView)findViewById(R.id.el);
        tabCountText = (TextView)findViewById(R.id.em);
        homeContainer = findViewById(R.id.ep);
        menuRedDot = findViewById(R.id.en);
        animatedView = findViewById(R.id.eg);
        updateMenuRedDot();
        // Every long-press handler returns true, so the long press is consumed and no click
        // follows it.
        goBackButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onGoBackLongClick();
                }
                return true;
            }
        });
        goForwardButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onGoForwardLongClick();
                }
                // The popup lists four choices in the order 1, 3, 2, 0. Each writes that value to
                // forwardOption and then calls the matching listener method; choice 0 restores the
                // plain forward action and calls onGoForwardClick.
                List<MenuItem2> list = new ArrayList<MenuItem2>();
                int tint = ThemeManager.getTheme().mainMode;
                list.add(new IconItem(R.string.ls, 18, tint, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BrowserSettings.forwardOption.setValue(1);
                        if (listener != null) {
                            listener.onModeOneSelected();
                        }
                    }
                }));
                list.add(new IconItem(R.string.m4, 18, tint, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BrowserSettings.forwardOption.setValue(3);
                        if (listener != null) {
                            listener.onModeThreeSelected();
                        }
                    }
                }));
                list.add(new IconItem(R.string.mi, 18, tint, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BrowserSettings.forwardOption.setValue(2);
                        if (listener != null) {
                            listener.onModeTwoSelected();
                        }
                    }
                }));
                list.add(new IconItem(R.string.lz, 20, tint, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BrowserSettings.forwardOption.setValue(0);
                        if (listener != null) {
                            listener.onGoForwardClick();
                        }
                    }
                }));
                // The popup is centred over the forward button, assuming it is IconItem.MIN_WIDTH
                // + 60dp wide, and its top is placed its full height above the button. For
                // example, with the button at x=500, width 100 and a 300px popup, x = 500 + 50 -
                // 150 = 400.
                int[] location = new int[2];
                goForwardButton.getLocationInWindow(location);
                ActionPopup.show2(getContext(), location[0] + goForwardButton.getWidth() / 2
                        - (IconItem.MIN_WIDTH + DisplayUtils.dpToPx(60)) / 2, location[1] - ActionPopup.totalHeight(list), false,
                        list);
                return true;
            }
        });
        homeButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onHomeLongClick();
                }
                return true;
            }
        });
        multiButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onMultiLongClick();
                }
                return true;
            }
        });
        switchBarButton.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onSwitchBarLongClick();
                }
                return true;
            }
        });
        goBackButton.setOnClickListener(clickListener);
        goForwardButton.setOnClickListener(clickListener);
        homeButton.setOnClickListener(clickListener);
        multiButton.setOnClickListener(clickListener);
        switchBarButton.setOnClickListener(clickListener);
        // Initial count after subscribing, so the label is correct before the first event arrives.
        EventBus.getInstance().subscribe("EVENT_WEB_TAG_COUNT_CHANGED", tabCountListener);
        updateTabCount();
    }

    /**
     * reddot "1" shows the dot until it has been clicked for this checkid; "n" always shows it.
     * Any other value, or no valid config, hides it with GONE.
     */
    public void updateMenuRedDot() {
        boolean show = false;
        UpdateConfig config = UpgradeManager.getValidConfig();
        if (config != null) {
            if (config.reddot.equals("1")) {
                if (!PreferenceStore.getBoolean("KEY_MENUBTN_REDDOT_CLICK_" + config.checkid, false)) {
                    show = true;
                }
            } else if (config.reddot.equals("n")) {
                show = true;
            }
        }
        if (show) {
            menuRedDot.setVisibility(VISIBLE);
        } else {
            menuRedDot.setVisibility(GONE);
        }
    }

    /**
     * With a custom theme the background is theme.themeId, otherwise white, both at 0.98 alpha;
     * icons and the count text all take mainMode.
     */
    public void applyTheme(ThemeColors theme) {
        barView
                .setBackgroundColor(ColorUtils.withAlpha(ThemeManager.isCustomThemeActive() ? theme.themeId : Color.WHITE, 0.98f));
        homeButton.setColorFilter(theme.mainMode);
        switchBarButton.setColorFilter(theme.mainMode);
        multiButton.setColorFilter(theme.mainMode);
        goBackButton.setColorFilter(theme.mainMode);
        goForwardButton.setColorFilter(theme.mainMode);
        tabCountText.setTextColor(theme.mainMode);
    }

    public void onButtonClick(View v) {

    }

    public void updateHomeIcon(String url) {
        int padding = DisplayUtils.dpToPx(11);
        if (url == null || url.equals("page://home")) {
            homeButton.setImageResource(R.string.na);
            homeButton.setIconSize(19);
            ViewUtils.fadeShow(homeContainer, true);
        } else {
            homeButton.setImageResource(R.string.m7);
            padding = DisplayUtils.dpToPx(12);
            homeButton.setIconSize(18);
            ViewUtils.fadeHide(homeContainer, true);
        }
        homeButton.setPadding(padding, padding, padding, padding);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A disabled bar consumes every touch, so none of its buttons receive it.
        if (!isEnabled()) {
            return true;
        }
        if (listener != null) {
            // The listener is consulted for every event, but the flag is true only for
            // ACTION_DOWN; a true return consumes the event before the children see it.
            boolean backgroundTouched = event.getAction() == MotionEvent.ACTION_DOWN;
            if (listener.onTouchIntercept(backgroundTouched)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void playAnimation(String url, Map<String, String> configs) {
        AnimUtils.startAnimation(animatedView, R.anim.s);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while disabled keeps touches from passing through to views behind the
        // bar.
        if (!isEnabled()) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Disabling only dims the button to 0.5 alpha and records the state in its tag; the button
     * still takes clicks.
     */
    public void setGobackButtonEnable(boolean enable) {
        if (!enable) {
            goBackButton.setAlpha(0.5f);
        } else {
            goBackButton.setAlpha(1f);
        }
        goBackButton.setTag(enable);
    }

    /**
     * The fraction is clamped to [0,1] and the bar's Y in its parent becomes height times
     * fraction. With a height of 120px, 0.25 gives Y=30, and values of 1 or more give Y=120.
     */
    public void setHidePercent(float fraction) {
        if (fraction < 0) {
            fraction = 0;
        } else if (fraction > 1) {
            fraction = 1;
        }
        setY(getHeight() * fraction);
    }

    public boolean isTmpHidden() {
        return tmpHidden;
    }

    public void setListener(ControlBarListener listener) {
        this.listener = listener;
    }

    /**
     * Acts only on a change of state, so repeated calls with the same value do nothing. The
     * visibility saved when hiding is restored with animation, so a bar that was INVISIBLE returns
     * as INVISIBLE.
     */
    public void setTmpHidden(boolean tmpHidden) {
        if (tmpHidden && !this.tmpHidden) {
            savedVisibility = getVisibility();
            setVisibility(GONE);
        } else if (!tmpHidden && this.tmpHidden) {
            ViewUtils.animateVisibility(this, savedVisibility, true);
        }
        this.tmpHidden = tmpHidden;
    }

    public void updateMenuState(boolean backEnable, boolean forwardEnable) {
        boolean forwardButtonEnable;
        boolean longModeEnable;
        // With neither direction available, the forward button shows the selected long-press mode
        if (!backEnable && !forwardEnable && BrowserSettings.forwardOption.getMode() != 0) {
            longModeEnable = true;
            forwardButtonEnable = true;
        } else {
            longModeEnable = false;
            forwardButtonEnable = backEnable;
        }
        // 1 or 0.5 alpha, the same dimming that setGobackButtonEnable uses.
        float data;
        if (forwardButtonEnable) {
            data = 1f;
        } else {
            data = 0.5f;
        }
        goForwardButton.setAlpha(data);
        // In long mode the icon is 18dp and comes from the stored mode; a mode outside 1 to 3
        // leaves the current icon unchanged. Otherwise the plain forward icon is shown at 20dp.
        if (!longModeEnable) {
            goForwardButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            goForwardButton.setImageResource(R.string.lz);
        } else {
            goForwardButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            switch (BrowserSettings.forwardOption.getMode()) {
            case 1:
                goForwardButton.setImageResource(R.string.ls);
                break;
            case 2:
                goForwardButton.setImageResource(R.string.mi);
                break;
            case 3:
                goForwardButton.setImageResource(R.string.m4);
                break;
            default:
                break;
            }
        }
        goForwardButton.setTag(backEnable);
    }

    /**
     * Callbacks from the bar. A true return from onTouchIntercept consumes the touch, and the
     * three mode callbacks come after forwardOption is written.
     */
    public static interface ControlBarListener {
        public void onMultiClick();

        public boolean onTouchIntercept(boolean backgroundTouched);

        public void onHomeClick();

        public void onGoBackClick();

        public void onGoForwardClick();

        public void onSwitchBarClick();

        public void onGoBackLongClick();

        public void onGoForwardLongClick();

        public void onHomeLongClick();

        public void onSwitchBarLongClick();

        public void onMultiLongClick();

        public void onModeOneSelected();

        public void onModeTwoSelected();

        public void onModeThreeSelected();
    }

}
