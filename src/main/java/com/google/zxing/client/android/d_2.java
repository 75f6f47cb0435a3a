package com.google.zxing.client.android;

/**
 * Result callback of the scanner page (c_2): a(text) receives the decoded QR text.
 */
public interface d_2 {
    void a(String text);
}
