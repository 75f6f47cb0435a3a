/*
 * Drives the about and support pages through Ui.start, Ui.push and clicks. On the about page it
 * checks the version label, the right button from about_config, the contact link and the five-tap
 * jump to the developer page. On the support page it checks that a goods cell shows its price and
 * sends a signed-out user to sign in. waitFor polls until the about page's right button exists,
 * because the first test clicks that button.
 */
package com.z28j.setting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.feel.webview.SingleWebFragment;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.z28j.account.AccountManager;
import com.z28j.account.LoginFragment;
import com.z28j.mango.R2;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.util.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The about page (version, right button from about_config, contact, five taps to the
 * developer page) and the support page (goods cells from support_config, sign-in first).
 */
@RunWith(RobolectricTestRunner.class)
public class AboutSupportJobsTest {

    /**
     * Polls up to 1000 times, idling and sleeping 20 ms, while the page has no right button. It
     * returns without failing if none ever appears.
     */
    private static void waitFor(PageFragment page) throws Exception {
        for (int i = 0; i < 1000 && page.getRightButton() == null; i++) {
            Ui.idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aboutPageShowsVersionAndConfiguredButton() throws Exception {
        HomeActivity activity = Ui.start(true);
        PageFragment home = Ui.push(activity, SettingListFragment.newInstance("HomeSettingFragment"));
        Ui.tap(home, ResourceUtils.getString2(R.string.h4));
        AboutFragment about = (AboutFragment) activity.getTopPage();
        waitFor(about);

        assertEquals("V1.0.0", ((TextView) about.getView().findViewById(R.id.b3)).getText().toString());
        // The action bar's right icon must open a SingleWebFragment.
        activity.getActionBarView().findViewById(R2.Id.view_actionbar_ImageView_RightIcon).performClick();
        Ui.idle();
        assertTrue(activity.getTopPage() instanceof SingleWebFragment);
    }

    @Test
    public void aboutContactOpensTheSupportChat() throws Exception {
        HomeActivity activity = Ui.start(false);
        AboutFragment about = Ui.push(activity, new AboutFragment());

        about.getView().findViewById(R.id.b1).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The contact view starts an ACTION_VIEW intent for the support chat address.
        assertEquals("https://t.me/example_support", intent.getDataString());
    }

    @Test
    public void fiveTapsOnTheVersionOpenTheDeveloperPage() throws Exception {
        HomeActivity activity = Ui.start(false);
        AboutFragment about = Ui.push(activity, new AboutFragment());
        View version = about.getView().findViewById(R.id.b3);

        // Four taps must leave the about page on top. The fifth tap opens the developer settings
        // list.
        for (int i = 0; i < 4; i++) {
            version.performClick();
            Ui.idle();
        }
        assertSame(about, activity.getTopPage());
        version.performClick();
        Ui.idle();

        assertEquals("DeveloperSettingFragment", ((SettingListFragment) activity.getTopPage()).getDefaultTitle());
    }

    @Test
    public void supportCellAsksASignedOutUserToSignIn() throws Exception {
        HomeActivity activity = Ui.start(true);
        // Clearing the session makes the user signed out before the support page opens.
        AccountManager.getInstance().clearSession();
        assertFalse(AccountManager.getInstance().isLoggedIn());
        SupportFragment support = Ui.push(activity, new SupportFragment());
        SupportCellView cell = (SupportCellView) support.getView().findViewById(R.id.cc);
        // The first goods cell must show the price "$1.99".
        assertEquals("$1.99", ((TextView) cell.findViewById(R.id.h7)).getText().toString());

        cell.performClick();
        Ui.idle();
        assertTrue(Ui.latestDialog().isShowing());
        // The right button of the sign-in prompt must push LoginFragment.
        Ui.latestDialog().findViewById(R2.Id.dialog_alert_Button_right).performClick();
        Ui.idle();

        assertTrue(activity.getTopPage() instanceof LoginFragment);
    }
}
