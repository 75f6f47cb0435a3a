/*
 * Opens the theme page from the "more" menu and checks that picking grid cells and using the
 * action bar's right button change both the stored settings and the colors shown by ThemeManager
 * and the action bar. openThemePage resets night mode, follow-system and the theme index to 0 and
 * calls initSyncMode before the page opens, so each test starts from the same theme.
 * restoreDefaults removes those values afterwards.
 */
package com.z28j.theme;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garralia.feel.HomeActivity;
import com.garralia.feel.MainApplication;
import com.garralia.feel.R;
import com.z28j.mango.R2;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.setting.BrowserSettings;
import com.z28j.setting.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * The theme page re-tints the frame, VIP themes prompt a non-VIP user, and light/dark
 * (night mode) comes from the page's right button.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeJobsTest {

    private HomeActivity activity;
    private ThemeFragment page;

    @Before
    public void openThemePage() throws Exception {
        activity = Ui.start(false);
        BrowserSettings.nightMode.setValue(false);
        BrowserSettings.nightModeFollowSystem.setValue(false);
        BrowserSettings.themeIndex.setValue(0);
        MainApplication.initSyncMode();
        Ui.menu(activity, ResourceUtils.getString2(R.string.g9));
        page = (ThemeFragment) activity.getTopPage();
    }

    @org.junit.After
    public void restoreDefaults() {
        // Settings models cache their values for the process; later tests expect the defaults.
        BrowserSettings.nightMode.removeValue();
        BrowserSettings.nightModeFollowSystem.removeValue();
        BrowserSettings.themeIndex.removeValue();
    }

    /**
     * Clicks the grid cell at this adapter position using a freshly built cell view, then idles so
     * posted theme work runs before the checks.
     */
    private void pick(int position) {
        GridView grid = Ui.find(page.getView(), GridView.class);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Ui.idle();
    }

    private int actionBarColor() {
        // The action bar background must be a plain ColorDrawable; any other drawable makes this
        // cast throw.
        return ((ColorDrawable) activity.getActionBarView().getBackground()).getColor();
    }

    private static void tapText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
            return;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                tapText(g.getChildAt(i), text);
            }
        }
    }

    @Test
    public void pickingAThemeRetintsTheFrame() {
        pick(1);

        // Grid position 1 is expected to store theme index 2.
        assertEquals(2, (int) BrowserSettings.themeIndex.getValue());
        assertEquals(0xFF728AC6, ThemeManager.getTheme().mainMode);
        // Checking the action bar as well shows that the new color reached the frame, not only
        // ThemeManager.
        assertEquals(0xFF728AC6, actionBarColor());
    }

    @Test
    public void vipThemePromptsANonVipUserAndKeepsTheTheme() {
        int before = ThemeManager.getTheme().mainMode;
        // The cell at position 9 must raise a prompt with string o9 and leave both the stored
        // index and the main color unchanged.
        pick(9);

        Dialog prompt = Ui.latestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(ResourceUtils.getString2(R.string.o9),
                ((TextView) prompt.findViewById(R2.Id.dialog_alert_TextView_content)).getText().toString());
        assertEquals(0, (int) BrowserSettings.themeIndex.getValue());
        assertEquals(before, ThemeManager.getTheme().mainMode);
    }

    @Test
    public void darkThenLightFromTheRightButton() {
        int light = actionBarColor();
        // The right icon opens a dialog, and the option with string db is clicked in it.
        activity.getActionBarView().findViewById(R2.Id.view_actionbar_ImageView_RightIcon).performClick();
        Ui.idle();
        tapText(Ui.latestDialog().getWindow().getDecorView(), ResourceUtils.getString2(R.string.db));
        Ui.idle();

        assertTrue(BrowserSettings.nightMode.getValue());
        assertTrue(ThemeManager.isCustomThemeActive());
        // With night mode on, the custom theme is active and the action bar is opaque black.
        assertEquals(0xFF000000, actionBarColor());

        activity.getActionBarView().findViewById(R2.Id.view_actionbar_ImageView_RightIcon).performClick();
        Ui.idle();
        tapText(Ui.latestDialog().getWindow().getDecorView(), ResourceUtils.getString2(R.string.ja));
        Ui.idle();

        assertFalse(BrowserSettings.nightMode.getValue());
        assertFalse(ThemeManager.isCustomThemeActive());
        assertNotSame(0xFF000000, actionBarColor());
        // Switching back must restore exactly the color captured before, not just some color other
        // than black.
        assertEquals(light, actionBarColor());
    }

    @Test
    public void nightModeFollowsTheSystemWhenAskedTo() {
        BrowserSettings.nightModeFollowSystem.setValue(true);
        BrowserSettings.nightMode.setValue(false);
        // Assigning NIGHT_YES replaces the whole uiMode field; initSyncMode is called again so
        // that, with follow-system on, the custom theme becomes active even though nightMode is
        // false.
        activity.getResources().getConfiguration().uiMode =
                android.content.res.Configuration.UI_MODE_NIGHT_YES;
        MainApplication.initSyncMode();
        assertTrue(ThemeManager.isCustomThemeActive());
    }
}
