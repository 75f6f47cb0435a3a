/*
 * Drives the share dialog inside a HomeActivity started through Ui.start. Each test opens a dialog
 * through ShareHelper, taps a grid cell found by its label, and checks the effect: the clipboard
 * contents, a started ACTION_SEND activity, or the WeChat API. addSendApp registers fake
 * send-capable apps in Robolectric's package manager before the dialog opens, so the More list has
 * known entries. The second test opens a second dialog to check that the app chosen in the first
 * one is remembered.
 */
package com.z28j.mango.share;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.garralia.feel.HomeActivity;
import com.z28j.mango.R;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.setting.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share dialog's targets for a page link, copy link, and More listing the apps that
 * take ACTION_SEND, most recently used first, the last one also offered in the share grid.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    /**
     * Registers a ResolveInfo for an ACTION_SEND, CATEGORY_DEFAULT, text/plain intent in the
     * shadow package manager and installs a package with the same name. The activity name is the
     * package plus ".Send", for example "com.example.notes.Send".
     */
    private static void addSendApp(String pkg, String label) {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Send";
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        ri.nonLocalizedLabel = label;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.setType("text/plain");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, ri);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = ri.activityInfo.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The cast assumes the first GridView found in the dialog uses a ShareItemAdapter.
     */
    private static ShareItemAdapter grid(Dialog dialog) {
        return (ShareItemAdapter) Ui.find(dialog.getWindow().getDecorView(), GridView.class).getAdapter();
    }

    /**
     * Matches the label against each item's appInfo.label and clicks the cell with a view built
     * for its position. It then idles so that posted work runs. It fails with an AssertionError
     * that names the label if no cell matches.
     */
    private static void tap(Dialog dialog, String label) {
        GridView grid = Ui.find(dialog.getWindow().getDecorView(), GridView.class);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ShareItem item = (ShareItem) grid.getAdapter().getItem(i);
            if (label.equals(item.appInfo.label)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                Ui.idle();
                return;
            }
        }
        throw new AssertionError("no share target " + label);
    }

    @Test
    public void copyLinkPutsThePageAddressOnTheClipboard() throws Exception {
        HomeActivity activity = Ui.start(false);
        ShareDialog dialog = ShareHelper.showTextShareDialog("Example", "http://page.example/a");
        Ui.idle();
        assertTrue(dialog.isShowing());

        // The cell label comes from resources, so the test follows whatever text the copy-link
        // cell shows.
        tap(dialog, ResourceUtils.getString(R.string.copy_link));

        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://page.example/a", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void moreListsSendAppsAndRemembersTheLastUsed() throws Exception {
        HomeActivity activity = Ui.start(false);
        addSendApp("com.example.notes", "Notes");
        addSendApp("com.example.mail", "Mail");
        ShareDialog dialog = ShareHelper.showShareDialog("hello");
        Ui.idle();

        // More opens a second dialog, and its ListView must hold exactly the two send apps
        // registered above.
        tap(dialog, ResourceUtils.getString(R.string.More));
        Dialog more = Ui.latestDialog();
        ListView list = Ui.find(more.getWindow().getDecorView(), ListView.class);
        assertEquals(2, list.getAdapter().getCount());
        ShareItem second = (ShareItem) list.getAdapter().getItem(1);
        // Picks the entry at index 1, so the remembered app is one that was not listed first
        // before it was used. The check at the end then proves the list was reordered.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Advances the main looper by 1.5 s of simulated time so that work delayed after the click
        // runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(second.appInfo.packageName, sent.getComponent().getPackageName());
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));

        // Next time the used app is listed first and offered in the grid before More.
        ShareDialog again = ShareHelper.showShareDialog("again");
        Ui.idle();
        ShareItemAdapter cells = grid(again);
        // Takes the cell just before the last one, which the comment above places before More.
        // With five cells, for example, that is index 3.
        ShareItem lastApp = (ShareItem) cells.getItem(cells.getCount() - 2);
        assertEquals(second.appInfo.packageName, lastApp.appInfo.packageName);
        tap(again, ResourceUtils.getString(R.string.More));
        ListView list2 = Ui.find(Ui.latestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(second.appInfo.packageName, ((ShareItem) list2.getAdapter().getItem(0)).appInfo.packageName);
    }

    @Test
    public void wechatTargetsGoThroughTheSdkWithoutTheApp() throws Exception {
        Ui.start(false);
        ShareDialog dialog = ShareHelper.showTextShareDialog("Example", "http://page.example/a");
        Ui.idle();

        // No WeChat app is registered here, yet the tap must create WeChatShare.api and close the
        // share dialog.
        tap(dialog, ResourceUtils.getString(R.string.WechatFriend));

        assertNotNull(com.z28j.mango.util.WeChatShare.api);
        assertTrue(!dialog.isShowing());
    }
}
