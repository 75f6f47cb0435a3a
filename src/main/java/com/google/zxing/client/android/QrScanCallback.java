package com.google.zxing.client.android;

/**
 * Result callback of the scanner page (QrScanFragment): onScanned(text) receives the decoded QR text.
 */
public interface QrScanCallback {
    void onScanned(String text);
}
