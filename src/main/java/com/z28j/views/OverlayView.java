/*
 * Stacks a close bar over a WebView that fills the rest of the height. load sends a URL to that
 * WebView, and a tap on the close bar only notifies the OnCloseListener, which must hide or remove
 * the panel itself.
 */
package com.z28j.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Full-size panel that shows one web page (e.g. the terms) with a close bar on top.
 */
public class OverlayView extends LinearLayout {

    public interface OnCloseListener {
        void onClose();
    }

    private WebView webView;
    private OnCloseListener listener;

    public OverlayView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Being clickable makes the panel take touches that would otherwise reach views beneath
        // it.
        setClickable(true);
        TextView closeButton = new TextView(context);
        closeButton.setText("Close");
        closeButton.setTextColor(Color.BLACK);
        closeButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        closeButton.setPadding(padding, padding, padding, padding);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        addView(closeButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        webView = new WebView(context);
        // With a WebViewClient set, links open inside this WebView rather than being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // Zero height with weight 1 lets the page take all height below the close bar.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void load(String url) {
        webView.loadUrl(url);
    }

    /**
     * With no listener set, taps on the close bar do nothing.
     */
    public void setListener(OnCloseListener listener) {
        this.listener = listener;
    }
}
