/*
 * Exercises the upgrade flow on a HomeActivity started through Ui.start(true), using the config
 * returned by UpgradeManager.loadValidConfig. Some tests walk from the settings update row through
 * the dialog to the UpgradeService intent and its download. Others change new_version, popup or
 * closure_version in place and call checkUpgrade directly. The fields that get changed are saved
 * before each test and restored after it. runService starts the service through Robolectric and
 * waits on UpgradeService.downloading until the download ends.
 */
package com.z28j.mango.upgrade;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.z28j.mango.R2;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.model.UpdateConfig;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.setting.SettingListFragment;
import com.z28j.setting.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The upgrade check with upgrade_config from the served online config (version 1.0.1,
 * code 101, against the installed code 100) and the package served by the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobsTest {

    /**
     * The checksum the update dialog must put in KEY_DOWNLOAD_MD5. runService also uses the
     * checksum to find the APK file.
     */
    private static final String MD5 = "9833844c9d55da9da9ec9cd371c0cf57";
    private HomeActivity activity;
    private UpdateConfig config;
    /**
     * Served values of the config fields that tests change, kept so that restoreConfig can put
     * them back.
     */
    private long closure;
    private long newVersion;
    private String popup;

    @Before
    public void startWithServedConfig() throws Exception {
        activity = Ui.start(true);
        // Clears the static download flag so that runService's wait loop does not inherit state
        // from an earlier test.
        UpgradeService.downloading = false;
        config = UpgradeManager.loadValidConfig();
        assertNotNull(config);
        closure = config.closure_version;
        newVersion = config.new_version;
        popup = config.popup;
    }

    @After
    public void restoreConfig() {
        // The manager keeps the parsed config for the process, so rule tests put it back.
        config.closure_version = closure;
        config.new_version = newVersion;
        config.popup = popup;
    }

    /**
     * Creates the service and starts it with the given intent, then asks UpgradeManager for the
     * APK path named by the MD5 extra. It polls up to 500 times with a 20 ms sleep while
     * downloading stays true, then idles once more so that work posted at the end of the download
     * runs.
     */
    private static File runService(Intent intent) throws Exception {
        Robolectric.buildService(UpgradeService.class, intent).create().startCommand(0, 1);
        File apk = UpgradeManager.getApkFile(intent.getStringExtra("KEY_DOWNLOAD_MD5"));
        for (int i = 0; i < 500 && UpgradeService.downloading; i++) {
            Ui.idle();
            Thread.sleep(20);
        }
        Ui.idle();
        return apk;
    }

    @Test
    public void updateRowOffersTheNewVersionAndInstallsTheCheckedDownload() throws Exception {
        PageFragment home = Ui.push(activity, SettingListFragment.newInstance("HomeSettingFragment"));
        Ui.tap(home, ResourceUtils.getString2(R.string.a4));

        Dialog dialog = Ui.latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New version 1.0.1", ((TextView) dialog.findViewById(R2.Id.dialog_alert_TextView_title)).getText().toString());
        // The right button starts the download service, and the next started service must carry
        // the URL and MD5 from the config.
        dialog.findViewById(R2.Id.dialog_alert_Button_right).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://files.example/upgrade/feel-101.apk", service.getStringExtra("KEY_DOWNLOAD_URL"));
        assertEquals(MD5, service.getStringExtra("KEY_DOWNLOAD_MD5"));

        File apk = runService(service);

        assertTrue(apk.exists());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void downloadWithAWrongMd5IsRefused() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpgradeService.class);
        intent.putExtra("KEY_DOWNLOAD_URL", "http://files.example/upgrade/feel-101.apk");
        // This checksum does not match the served package, so no APK file may exist under it and
        // no install activity may start.
        intent.putExtra("KEY_DOWNLOAD_MD5", "0123456789abcdef0123456789abcdef");

        File apk = runService(intent);

        assertFalse(apk.exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void upToDateAppSaysSo() {
        // Setting new_version to 100 makes it equal to the installed code 100, so nothing is
        // newer. A manual check (true) then shows the "newest" toast and opens no dialog.
        config.new_version = 100;
        Dialog before = Ui.latestDialog();

        UpgradeManager.checkUpgrade(true);
        Ui.idle();

        assertEquals(ResourceUtils.getString2(R2.String.CheckUpgradeTipsNewest), ShadowToast.getTextOfLatestToast());
        assertSame(before, Ui.latestDialog());
    }

    @Test
    public void automaticCheckPopsUpOnlyWhenTheConfigSaysSo() {
        Dialog before = Ui.latestDialog();
        // With the served popup value, an automatic check opens no dialog. With "1" it opens one.
        // A third check after dismissal opens no new dialog, so the latest dialog stays the
        // dismissed one.
        UpgradeManager.checkUpgrade(false);
        assertSame(before, Ui.latestDialog());

        config.popup = "1";
        UpgradeManager.checkUpgrade(false);
        Dialog shown = Ui.latestDialog();
        assertTrue(shown.isShowing());
        shown.dismiss();

        UpgradeManager.checkUpgrade(false);
        assertSame(shown, Ui.latestDialog());
    }

    @Test
    public void versionAtOrBelowTheClosureVersionIsForced() {
        // Setting closure_version to 100 matches the installed code 100, which makes the dialog
        // forced: its left button reads Quit and finishes the activity.
        config.closure_version = 100;

        UpgradeManager.checkUpgrade(false);

        Dialog dialog = Ui.latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ResourceUtils.getString2(R2.String.Quit),
                ((TextView) dialog.findViewById(R2.Id.dialog_alert_Button_left)).getText().toString());
        dialog.findViewById(R2.Id.dialog_alert_Button_left).performClick();
        assertTrue(activity.isFinishing());
    }
    @Test
    public void updateRowDotShowsUntilTheRowIsOpened() {
        String update = ResourceUtils.getString2(R.string.a4);
        PageFragment home = Ui.push(activity, SettingListFragment.newInstance("HomeSettingFragment"));
        // The red dot shows before the update row is opened. After one tap, a fresh settings page
        // shows no dot, so the opened state outlives the page instance.
        assertTrue(((com.z28j.mango.settings.ActionItem) Ui.item(home, update)).showRedDot);

        Ui.tap(home, update);
        Ui.latestDialog().dismiss();

        PageFragment again = Ui.push(activity, SettingListFragment.newInstance("HomeSettingFragment"));
        assertFalse(((com.z28j.mango.settings.ActionItem) Ui.item(again, update)).showRedDot);
    }
}
