/*
 * Drives the permission flow of HomeActivity through ActivityDispatcher and requestPermission,
 * checking the dialogs shown, the system request made and the calls that reach a
 * PermissionCallback. The callback appends each call to results, so each test compares the whole
 * sequence as one string. askCamera is the common first half: it dispatches the camera request,
 * checks and confirms the rationale dialog, and returns the system request. The grant and denial
 * tests then answer that request through onRequestPermissionsResult. Ui starts the activity, idles
 * the looper and supplies the latest dialog.
 */
package com.z28j.mango.base;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.garralia.feel.HomeActivity;
import com.z28j.mango.R2;
import com.z28j.mango.permission.PermissionCallback;
import com.z28j.mango.util.ActivityDispatcher;
import com.z28j.setting.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The permission flow of BaseActivity as ActivityDispatcher starts it: rationale dialog, system
 * request, grant or denial (with the app-settings offer), and the ask-once flag.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {

    /**
     * Records callback calls in order; toString gives e.g. "[result:true]" or "[denied]".
     */
    private final List<String> results = new ArrayList<>();

    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onPermissionResult(boolean granted) {
            results.add("result:" + granted);
        }

        @Override
        public void onPermissionDenied() {
            results.add("denied");
        }
    };

    private static void ok(Dialog dialog) {
        // Presses the right-hand button of the alert layout, then idles so that whatever the click
        // starts has run.
        dialog.findViewById(R2.Id.dialog_alert_Button_right).performClick();
        Ui.idle();
    }

    private ShadowActivity.PermissionsRequest askCamera(HomeActivity activity) {
        ActivityDispatcher.dispatch(Manifest.permission.CAMERA, callback);
        // Idling after the dispatch lets the rationale dialog show before it is read.
        Ui.idle();
        Dialog rationale = Ui.latestDialog();
        assertTrue(rationale.isShowing());
        String text = ((TextView) rationale.findViewById(R2.Id.dialog_alert_TextView_content)).getText().toString();
        // The message must end with the label PermissionLabels gives the camera permission, and no
        // callback may fire while the dialog waits.
        assertTrue(text, text.endsWith(com.z28j.mango.permission.PermissionLabels.getLabel(Manifest.permission.CAMERA)));
        assertTrue(results.isEmpty());
        ok(rationale);
        // The system request is checked only after confirming, through its first requested
        // permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        return request;
    }

    @Test
    public void grantAfterTheRationaleReportsGranted() throws Exception {
        HomeActivity activity = Ui.start(false);
        ShadowActivity.PermissionsRequest request = askCamera(activity);

        // Answers the request with its own code and permissions, as the system would, granting the
        // single permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals("[result:true]", results.toString());
    }

    @Test
    public void denialReportsDeniedAndOffersTheAppSettings() throws Exception {
        HomeActivity activity = Ui.start(false);
        ShadowActivity.PermissionsRequest request = askCamera(activity);
        // Kept so the test can show that the later settings dialog is a different one.
        Dialog rationale = Ui.latestDialog();

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("[denied]", results.toString());
        Dialog settings = Ui.latestDialog();
        assertNotSame(rationale, settings);
        // Confirming the settings dialog must start an activity with the app-details settings
        // action.
        ok(settings);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
    }

    @Test
    public void heldPermissionIsReportedWithoutAsking() throws Exception {
        HomeActivity activity = Ui.start(false);
        // The permission is granted before asking. The dispatch then reports result:false at once,
        // shows no new dialog and makes no system request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Dialog before = Ui.latestDialog();

        ActivityDispatcher.dispatch(Manifest.permission.CAMERA, callback);
        Ui.idle();

        assertEquals("[result:false]", results.toString());
        assertEquals(before, Ui.latestDialog());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void askOnceRequestIsNotRepeated() throws Exception {
        HomeActivity activity = Ui.start(false);
        // The third argument true makes this an ask-once request; the first call shows a dialog
        // and reports nothing yet.
        activity.requestPermission(Manifest.permission.CAMERA, callback, true);
        assertTrue(Ui.latestDialog().isShowing());
        assertTrue(results.isEmpty());

        // A second ask-once request for the same permission shows nothing and is reported as
        // denied straight away.
        activity.requestPermission(Manifest.permission.CAMERA, callback, true);

        assertEquals("[denied]", results.toString());
    }
}
