/*
 * Drives the home page's "more" menu through Ui and checks what each tapped item does: noFootprint
 * keeps newly saved visits out of history, a dialog chooses the picture mode, and the exit item
 * finishes the activity. One test checks the red-dot views when the online config has no reddot
 * value. Each test sets the setting it checks before tapping, and restoreDefaults puts both shared
 * settings back afterwards.
 */
package com.z28j.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.z28j.feel.history.HistoryManager;
import com.z28j.mango.model.UpdateConfig;
import com.z28j.mango.upgrade.UpgradeManager;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.setting.config.NoPictureModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The home page's "more" menu items no-footprint, no-picture and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuJobsTest {

    @org.junit.After
    public void restoreDefaults() {
        // Settings models cache their values for the process; later tests expect the defaults.
        BrowserSettings.noFootprint.setValue(false);
        BrowserSettings.noPicture.setValue(NoPictureModel.MODE_HAS_PICTURE);
    }

    /**
     * Walks the view tree depth first and clicks every TextView whose text equals the string; it
     * does not stop at the first match, so duplicate labels would all be clicked.
     */
    private static void tapText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tapText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @Test
    public void noFootprintKeepsVisitsOutOfHistory() throws Exception {
        HomeActivity activity = Ui.start(false);
        // Starting from false means the menu tap must switch the setting on, which the first
        // assertion checks.
        BrowserSettings.noFootprint.setValue(false);

        int before = HistoryManager.getInstance().getAllHistory().size();

        Ui.menu(activity, ResourceUtils.getString2(R.string.ox));
        // Saved after the tap, so with the setting on, the history size must stay at the count
        // taken before.
        HistoryManager.getInstance().saveHistory("http://private.example/", "P", false, 0, 0);

        assertTrue(BrowserSettings.noFootprint.getValue());
        assertEquals(before, HistoryManager.getInstance().getAllHistory().size());
    }

    @Test
    public void noPictureItemChoosesTheMode() throws Exception {
        HomeActivity activity = Ui.start(false);
        BrowserSettings.noPicture.setValue(NoPictureModel.MODE_HAS_PICTURE);

        Ui.menu(activity, ResourceUtils.getString2(R.string.ow));
        // The menu tap opens a dialog; the row labelled with the no-picture mode name is clicked
        // in it.
        tapText(Ui.latestDialog().getWindow().getDecorView(), NoPictureModel.getName(NoPictureModel.MODE_NO_PICTURE));

        assertEquals(NoPictureModel.MODE_NO_PICTURE, (int) BrowserSettings.noPicture.getValue());
    }

    @Test
    public void updateConfigWithoutRedDotValueLeavesTheDotHidden() throws Exception {
        HomeActivity activity = Ui.start(true);
        UpdateConfig config = UpgradeManager.getValidConfig();
        assertNotNull(config);
        String reddot = config.reddot;
        // Restored in the finally block so the shared config object is left as found even if an
        // assertion fails.
        config.reddot = null;
        try {
            // A new menu is built after reddot is cleared so its adapter reads the changed config;
            // every cell's fj view must then be GONE.
            MoreMenuView menu = new MoreMenuView(activity);
            android.widget.GridView grid = Ui.find(menu, android.widget.GridView.class);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View cell = grid.getAdapter().getView(i, null, grid);
                assertEquals(View.GONE, cell.findViewById(R.id.fj).getVisibility());
            }
        } finally {
            config.reddot = reddot;
        }
    }

    @Test
    public void exitItemClosesTheBrowser() throws Exception {
        HomeActivity activity = Ui.start(false);

        Ui.menu(activity, ResourceUtils.getString2(R.string.s2));

        assertTrue(activity.isFinishing());
    }
}
