/*
 * Signs a user in through the RPC account client, then drives PayManager and watches the
 * preference order_no_ plus the user id, where a pending order number is kept. Placing an order
 * stores that number and checking the pending order clears it, a check with no order stores
 * nothing, and querying an unknown order shows an alert with the k6 string. Each test ends with
 * the user not VIP, and an After hook clears the session so every test signs in afresh.
 */
package com.z28j.feel.pay;

import com.garralia.feel.HomeActivity;
import com.z28j.account.AccountManager;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.rpc.RpcManager;
import com.z28j.rpc.account.AccountRpcClient;
import com.z28j.setting.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A support purchase through PayManager makes the order on the stand-in order service,
 * which never pays, so the signed-in user stays without VIP and the pending order is settled.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    @org.junit.After
    public void signOut() {
        // The account manager is a process-wide singleton; later tests start signed out.
        AccountManager.getInstance().clearSession();
    }

    /**
     * Makes up to 200 idle passes, stopping early once the condition holds; the final assert fails
     * the test if it never did.
     */
    private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Ui.idle();
        }
        assertTrue(done.call());
    }

    private static void signIn() throws Exception {
        // Ui.start must have set up the RPC clients first; the login callback stores the session
        // key and user info in AccountManager.
        assertTrue(RpcManager.initialized);
        RpcManager.accountClient.loginOrRegisterAsync("13800000001", "1234", new AccountRpcClient.LoginCallback() {
            @Override
            public void onResult(AccountRpcClient.AccountResult result) {
                AccountManager.getInstance().setAccount(result.getSessionKey(), result.getUserInfo());
            }
        });
        // Login answers asynchronously, so the test idles until AccountManager reports a login.
        waitUntil(() -> AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void unpaidOrderLeavesTheUserWithoutVip() throws Exception {
        HomeActivity activity = Ui.start(true);
        signIn();
        // Built from the signed-in user's id, so it can only be formed after signIn.
        final String key = "order_no_" + AccountManager.getInstance().getUserId();

        PayManager.getInstance().payOrder("vip_year");
        waitUntil(() -> PreferenceStore.getString(key, null) != null);
        assertNotNull(activity);

        PayManager.getInstance().checkPendingOrder();
        waitUntil(() -> PreferenceStore.getString(key, null) == null);
        // Twenty more idle passes let any late result of the check land before VIP is asserted.
        for (int i = 0; i < 20; i++) {
            Ui.idle();
        }
        assertFalse(AccountManager.getInstance().isVip());
    }

    @Test
    public void noPendingOrderAsksNothing() throws Exception {
        Ui.start(true);
        signIn();
        final String key = "order_no_" + AccountManager.getInstance().getUserId();

        PayManager.getInstance().checkPendingOrder();
        Ui.idle();

        assertNull(PreferenceStore.getString(key, null));
        assertFalse(AccountManager.getInstance().isVip());
    }
    @Test
    public void supportHistoryQueryReportsNoPaidOrder() throws Exception {
        Ui.start(true);
        signIn();
        // Kept so the wait can tell a new alert from one already shown; a null value here works
        // too.
        final android.app.Dialog before = Ui.latestDialog();

        PayManager.getInstance().queryOrderResult("SO-unknown");
        waitUntil(() -> Ui.latestDialog() != before);

        android.widget.TextView content = (android.widget.TextView) Ui.latestDialog()
                .findViewById(com.z28j.mango.R2.Id.dialog_alert_TextView_content);
        org.junit.Assert.assertEquals(com.z28j.mango.util.ResourceUtils.getString2(com.garralia.feel.R.string.k6),
                content.getText().toString());
        assertFalse(AccountManager.getInstance().isVip());
    }
}
