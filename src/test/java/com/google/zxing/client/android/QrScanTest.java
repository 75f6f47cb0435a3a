/*
 * Tests drive the scanner of a Robolectric-built home activity: openScanner reaches the scanner
 * page through the toolbox, and scan feeds it one synthetic camera frame holding a QR code made by
 * the zxing encoder. After each frame the tests look at the current WebView's last loaded URL, the
 * latest dialog, or whether the scanner page is still on top. Two further tests call the bitmap
 * decoder directly and through the link menu of a page served locally.
 */
package com.google.zxing.client.android;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.app.feel.webview.BrowsingTest;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meltera.webtab.WebBrowser;
import com.meltera.webtab.WebTabManager;
import com.z28j.feel.nvbar.NavBarView;
import com.z28j.feel.nvbar.NavBarView2;
import com.z28j.setting.BrowserSettings;

import stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * QR scanning: toolbox item 1 opens the scanner page; a camera preview frame that holds
 * a QR code is decoded with zxing core and the text is routed like the home page wants.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    /**
     * Rebuilt by startBrowser before every test; the helpers read its window and top page.
     */
    private HomeActivity activity;

    @Before
    public void startBrowser() {
        // The tab manager is reached through a static getInstance, so its tabs are deleted before
        // the activity is built to keep tabs from an earlier test out of this one.
        WebTabManager.getInstance().deleteTabs(false);
        BrowserSettings.acceptedTerms.setValue(true);
        // Set before the activity is created, so the toolbox it builds already offers the scan
        // item that openScanner taps.
        BrowserSettings.toolkitQrScan.setValue(true);
        // Granted before setup, so the scanner page opened later finds the camera permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // setup() moves the activity through create, start and resume; the idle call after it runs
        // the work those steps posted.
        activity = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        BrowsingTest.idle();
    }

    /**
     * QRCodeWriter scales the symbol, quiet zone included, to fill a 200 by 200 matrix.
     */
    static BitMatrix qr(String text) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
    }

    /** An NV21 preview frame of the given size with the code drawn black on white at the top left. */
    static byte[] frame(BitMatrix code, int width, int height) {
        // NV21 holds width*height luma bytes followed by interleaved chroma at a quarter of the
        // resolution, half as many bytes again: a 640x480 preview needs 307200 + 153600 = 460800
        // bytes.
        byte[] data = new byte[width * height * 3 / 2];
        // Luma 255 makes every pixel white before the dark modules are drawn.
        java.util.Arrays.fill(data, (byte) 255);
        // Only the chroma bytes after the luma plane are set, to 128, the neutral value, so the
        // frame has no colour.
        for (int i = width * height; i < data.length; i++) {
            data[i] = (byte) 128;
        }
        // Both bounds clip the code to the frame, so a preview smaller than 200 pixels loses the
        // outer modules instead of writing into the chroma bytes.
        for (int y = 0; y < code.getHeight() && y < height; y++) {
            for (int x = 0; x < code.getWidth() && x < width; x++) {
                if (code.get(x, y)) {
                    // A dark module becomes luma 0 at row y, column x of the luma plane.
                    data[y * width + x] = 0;
                }
            }
        }
        return data;
    }

    /** Opens the toolbox from the address bar's logo and taps the scan item. */
    private QrScanFragment openScanner() {
        View decor = activity.getWindow().getDecorView();
        // The id is clicked on the first NavBarView under the decor view; idling lets the toolbox
        // appear before the grid is looked up.
        BrowsingTest.find(decor, NavBarView.class).findViewById(R.id.fx).performClick();
        BrowsingTest.idle();
        GridView grid = BrowsingTest.find(BrowsingTest.find(decor, NavBarView2.class), GridView.class);
        // Position 0 of the toolbox grid is clicked with a null view, so the item listener gets
        // only the position.
        grid.performItemClick(null, 0, 0);
        BrowsingTest.idle();
        // Failing here stops a test before any frame is fed to a page that is not the scanner.
        assertTrue(activity.getTopPage() instanceof QrScanFragment);
        return (QrScanFragment) activity.getTopPage();
    }

    private void scan(QrScanFragment page, String text) throws Exception {
        // The camera is read from the page's private field by reflection; the non-null check fails
        // the test here instead of inside the shadow call.
        Camera camera = ReflectionHelpers.getField(page, "camera");
        assertNotNull(camera);
        // The frame takes the size the camera reports for its preview, so the buffer length
        // matches what the callback expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The shadow hands the bytes to the preview callback the page registered, as a camera
        // would for one frame.
        shadowOf(camera).invokePreviewCallback(frame(qr(text), size.width, size.height));
        BrowsingTest.idle();
    }

    private WebView currentWebView() {
        return BrowsingTest.find(activity.getWindow().getDecorView(), WebBrowser.class).getWebViewContext().getCurrentWebView2();
    }

    @Test
    public void scannedUrlLoads() throws Exception {
        QrScanFragment page = openScanner();
        scan(page, "http://example.org/qr");

        // The decoded URL is loaded into the current tab and the scanner page no longer sits on
        // top.
        assertEquals("http://example.org/qr", shadowOf(currentWebView()).getLastLoadedUrl());
        assertTrue(activity.getTopPage() != page);
    }

    @Test
    public void urlInsideTextLoads() throws Exception {
        scan(openScanner(), "Visit https://example.org/in-text today");

        // Only the URL found inside the text is loaded; the words around it are dropped.
        assertEquals("https://example.org/in-text", shadowOf(currentWebView()).getLastLoadedUrl());
    }

    @Test
    public void plainTextGoesToTheLinkDialog() throws Exception {
        scan(openScanner(), "just some words");

        // Text that holds no URL loads nothing and is shown in the latest dialog instead.
        assertNull(shadowOf(currentWebView()).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(BrowsingTest.findText(dialog.getWindow().getDecorView(), "just some words"));
    }

    @Test
    public void frameWithoutCodeKeepsScanning() throws Exception {
        QrScanFragment page = openScanner();
        Camera camera = ReflectionHelpers.getField(page, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // new BitMatrix(1) is a single clear module, so the frame stays all white and nothing
        // decodes.
        shadowOf(camera).invokePreviewCallback(frame(new BitMatrix(1), size.width, size.height));
        BrowsingTest.idle();

        assertTrue(activity.getTopPage() == page);
        // The preview must still be running after the failed frame, so the next frame can be read.
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void decodesACodeInABitmap() throws Exception {
        BitMatrix code = qr("http://example.org/image");
        // ARGB_8888 pixels take the opaque black and white values set below, one pixel for each
        // module.
        Bitmap bitmap = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                bitmap.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }

        assertEquals("http://example.org/image", com.google.zxing.client.android.d.QrDecoder.decode(bitmap));
        // A fresh bitmap has every pixel zero and holds no code, so the decoder returns null.
        assertNull(com.google.zxing.client.android.d.QrDecoder.decode(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void linkMenuReadsTheCodeInAnImage() throws Exception {
        // Native graphics run in their own Robolectric sandbox: a stand-in server started by a test
        // of the other sandbox may already hold the port, and serves the same files.
        try {
            StubServer.start();
        } catch (java.net.BindException alreadyServed) {
        }
        try {
            readTheCodeInAnImage();
        } finally {
            // Stopping in finally releases the port even when the body fails an assertion.
            StubServer.stop();
        }
    }

    private void readTheCodeInAnImage() {
        WebBrowser browser = BrowsingTest.find(activity.getWindow().getDecorView(), WebBrowser.class);
        // A page is loaded first so that a current tab view exists to show the link menu.
        browser.loadUrl("http://example.org/page");
        BrowsingTest.idle();
        // The image URL's query carries the URL-encoded text the served image encodes, and the
        // dialog is searched for that text below.
        String image = "http://cdn.example/qrcode?text=http%3A%2F%2Fexample.org%2Fin-image";
        browser.getWebViewContext().tabManager.getCurrentView().showLinkMenu(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image), null, image, null, 10, 10);
        // The menu entry is picked by its label.
        BrowsingTest.clickInLatestDialog("Read QR code");

        View shown = null;
        // The result arrives asynchronously, so the main looper is idled over and over, for up to
        // 15 seconds of wall time, until the latest dialog shows the decoded URL.
        long end = System.currentTimeMillis() + 15000;
        while (shown == null && System.currentTimeMillis() < end) {
            BrowsingTest.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            shown = dialog == null ? null : BrowsingTest.findText(dialog.getWindow().getDecorView(), "http://example.org/in-image");
        }
        // Still null at the deadline means no dialog showed the decoded text.
        assertNotNull(shown);
    }
}
