/*
 * Runs sign-in, bookmark and error cases against StubServer. Before each test it loads the online
 * config, waits for it, and calls RpcManager.initialize. Tests either drive LoginFragment in a
 * HomeActivity or call RpcManager.accountClient and serviceClient directly, and then check the
 * state held by AccountManager and Session. signIn, waitUntilSignedIn and collect are the shared
 * helpers.
 */
package com.z28j.rpc;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garralia.feel.HomeActivity;
import com.z28j.account.AccountDialogs;
import com.z28j.account.AccountManager;
import com.z28j.account.LoginFragment;
import com.z28j.mango.config.ConfigManager;
import com.z28j.mango.config.ConfigLoadListener;
import com.z28j.mango.config.node.IndexConfig;
import com.z28j.rpc.account.AccountRpcClient;
import com.z28j.rpc.bookmark.Bookmark;
import com.z28j.rpc.session.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in, bookmarks and error paths against the RPC stand-in in stubs/, reached the way the app
 * reaches it: rpc_host from the online config, then RpcManager.initialize().
 */
@RunWith(RobolectricTestRunner.class)
public class RpcManagerTest {

    @Before
    public void pointRpcAtTheStandIn() throws Exception {
        StubServer.start();
        // A one-element array lets the anonymous listener set a flag that the polling loop reads.
        final boolean[] loaded = {false};
        ConfigManager.getInstance().setListener(new ConfigLoadListener() {
            @Override
            public void onConfigLoaded(IndexConfig data) {
                loaded[0] = true;
            }
        });
        ConfigManager.getInstance().readDataAsync(false, false);
        // Waits up to 1000 times at 20 ms for the config to load. The listener is then cleared
        // before initialize, and initialize must leave RpcManager.initialized set.
        for (int i = 0; i < 1000 && !loaded[0]; i++) {
            Thread.sleep(20);
        }
        ConfigManager.getInstance().clearListener();
        RpcManager.initialize();
        assertTrue(RpcManager.initialized);
    }

    @Test
    public void signInThroughLoginFragmentGivesASignedInNonVipUser() throws Exception {
        AccountManager.getInstance().clearSession();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LoginFragment login = new LoginFragment();
        activity.pushPage(login);
        shadowOf(Looper.getMainLooper()).idle();

        // Walks the login page's views in tree order. The first EditText takes the phone number
        // and the second takes the code. The last clickable TextView found is used as the submit
        // button.
        List<View> views = new ArrayList<>();
        collect(login.getView(), views);
        List<EditText> fields = new ArrayList<>();
        View button = null;
        for (View v : views) {
            if (v instanceof EditText) {
                fields.add((EditText) v);
            } else if (v instanceof TextView && v.hasOnClickListeners()) {
                button = v;
            }
        }
        fields.get(0).setText("13800000001");
        fields.get(1).setText("1234");
        button.performClick();
        // Login finishes asynchronously, so the test waits for AccountManager to report a
        // signed-in user before checking it.
        waitUntilSignedIn();

        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertFalse(AccountManager.getInstance().isVip());
        assertEquals("13800000001", AccountManager.getInstance().getAccount().getPhone());
        assertEquals(AccountManager.getInstance().getUserId(), Session.getInstance().getUid());

        // A VIP-only action stays closed for this user: the VIP prompt is shown instead.
        final boolean[] ran = {false};
        // The Runnable must not run for a non-VIP user, and the flag stays false.
        AccountDialogs.promptVip(activity.getTopPage(), null, null, new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        assertFalse(ran[0]);
    }

    @Test
    public void accountCallOnAClientWithoutPartsReportsCodeZero() throws Exception {
        // The parts RpcManager's clients hold until initialize finds a host.
        final int[] code = {-1};
        // With all parts null there is no transport, so fetchUserInfoAsync must call onError with
        // code 0 and never onResult.
        new AccountRpcClient(null, null, null, null).fetchUserInfoAsync(new AccountRpcClient.UserInfoCallback() {
            @Override
            public void onResult(AccountRpcClient.AccountResult result) {
                fail("no result without a transport");
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                code[0] = errorCode;
            }
        });
        assertEquals(0, code[0]);
    }

    @Test
    public void bookmarkServiceReturnsWhatAnEarlierCallStored() throws Exception {
        signIn("13800000002");
        // The bookmark is added under tag "work". After modifyTag renames the tag to "job", the
        // listed bookmark's path reads "job".
        Bookmark added = RpcManager.serviceClient.addBookmark("https://cloud.example/", "Cloud", "work");
        RpcManager.serviceClient.modifyTag("work", "job");

        Bookmark[] list = RpcManager.serviceClient.getList();
        assertEquals(1, list.length);
        assertEquals(added.getId(), list[0].getId());
        assertEquals("https://cloud.example/", list[0].getUrl());
        assertEquals("job", list[0].getPath());

        // delBookmarks returns 0 here, after which the list is empty.
        assertEquals(0, RpcManager.serviceClient.delBookmarks(new long[]{added.getId()}));
        assertEquals(0, RpcManager.serviceClient.getList().length);
    }

    @Test
    public void http401ClearsTheSessionAndOtherCodesRaiseRpcException() throws Exception {
        signIn("13800000003");
        try {
            // An unknown method surfaces as an RpcException with code 404 and leaves the user
            // signed in.
            RpcManager.serviceClient.call("noSuchMethod", new Object[0], Bookmark.class);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof RpcException);
            assertEquals(404, ((RpcException) e).getErrorCode());
        }
        assertTrue(AccountManager.getInstance().isLoggedIn());

        // Replacing the session key with "expired" makes getList return null, sign the user out
        // and clear the session key, which is the 401 case named by the test.
        Session.getInstance().setSession(Session.getInstance().getUid(), "expired");
        assertNull(RpcManager.serviceClient.getList());
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertNull(Session.getInstance().getSessionKey());
    }

    /**
     * Calls loginOrRegister synchronously with code "1234" and stores the returned session key and
     * user info in AccountManager.
     */
    private static void signIn(String phone) throws Exception {
        AccountRpcClient.AccountResult result = RpcManager.accountClient.loginOrRegister(phone, "1234");
        AccountManager.getInstance().setAccount(result.getSessionKey(), result.getUserInfo());
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 20 ms each time. It returns
     * quietly if sign-in never happens, and the caller's assertions then fail.
     */
    private static void waitUntilSignedIn() throws InterruptedException {
        for (int i = 0; i < 500 && !AccountManager.getInstance().isLoggedIn(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Adds the view before its children (depth-first), so the list follows layout order.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
