/*
 * Builds a disclaimer panel from an inflated layout: a title and checkbox text formatted with the
 * app channel, a confirm button, and a body whose HTML links open inside an OverlayView placed on
 * top of this panel. The confirm button writes the checkbox state to the statistics setting and
 * then calls the CloseListener, so setListener must be called before the button does anything. The
 * overlay field is shared by showOverlay, the overlay's close callback and onKeyDown. It is
 * non-null only while an overlay is attached, which lets a key press close the overlay first.
 */
package com.garralia.feel;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.z28j.mango.util.AnimUtils;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.setting.BrowserSettings;
import com.z28j.views.OverlayView;

public class DisclaimerView extends RelativeLayout {

    /**
     * Receives the close signal from the confirm button and is set through setListener.
     */
    private CloseListener listener;
    /**
     * Non-null only while an OverlayView is attached as a child, and cleared whenever that child
     * is removed.
     */
    private OverlayView overlay = null;

    public DisclaimerView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.aw, this, true);
        TextView title = (TextView) this.findViewById(R.id.hc);
        title.setText(String.format(ResourceUtils.getString2(R.string.vp), AppContext.getAppChannel()));

        final CheckBox cb = (CheckBox) this.findViewById(R.id.ha);
        cb.setText(String.format(ResourceUtils.getString2(R.string.tz), AppContext.getAppChannel(), AppContext.getAppChannel()));

        Button btn = (Button) this.findViewById(R.id.h_);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the click is ignored entirely, so the statistics choice is
                // saved only when there is someone to close the view.
                if (listener != null) {
                    BrowserSettings.acceptedStatistics.setValue(cb.isChecked());
                    listener.onClose();
                }
            }
        });

        TextView content = (TextView) this.findViewById(R.id.hb);
        String links1 = "<a href='" + ResourceUtils.getString2(R.string.ua) + "'>" + ResourceUtils.getString2(R.string.u_) + "</a>";
        String links2 = "<a href='" + ResourceUtils.getString2(R.string.rt) + "'>" + ResourceUtils.getString2(R.string.rs) + "</a>";
        // The body string takes three arguments: the channel name and the two anchor tags built
        // above, each pairing a URL resource with its label resource.
        content.setText(Html.fromHtml(String.format(ResourceUtils.getString2(R.string.u9), AppContext.getAppChannel(), links1, links2)));
        // LinkMovementMethod makes the spans respond to taps; without it the ClickableSpans added
        // below would never receive clicks.
        content.setMovementMethod(LinkMovementMethod.getInstance());

        // Replace the URL spans so links open in the in-view overlay without underline
        CharSequence text = content.getText();
        if (text instanceof Spannable) {
            Spannable spannable = (Spannable) text;
            URLSpan[] urls = spannable.getSpans(0, text.length(), URLSpan.class);
            // The copy keeps the text but drops every span, so the URLSpans and any other styling
            // from Html.fromHtml are gone and only the ClickableSpans added in the loop remain.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for (final URLSpan span : urls) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        showOverlay(span.getURL());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Keeps the link color from the paint while the underline is switched off.
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                };
                // Each replacement covers the same range as the URLSpan it replaces, and the range
                // is read from the original spannable because the copy no longer holds spans.
                style.setSpan(clickableSpan, spannable.getSpanStart(span), spannable.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            content.setText(style);
        }
    }

    private void showOverlay(String url) {
        // Each click creates a new overlay that fills this layout (-1 for both sizes) and replaces
        // the field reference. Closing it removes the child and clears the field.
        overlay = new OverlayView(getContext());
        addView(overlay, -1, -1);
        AnimUtils.playAnim(overlay, R.anim.p);
        overlay.load(url);
        overlay.setListener(new OverlayView.OnCloseListener() {
            @Override
            public void onClose() {
                removeView(overlay);
                overlay = null;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While an overlay is open, any key is consumed: it plays the exit animation, removes the
        // overlay and returns true. Otherwise false lets the key pass on.
        if (overlay != null) {
            AnimUtils.playAnim(overlay, R.anim.o);
            removeView(overlay);
            overlay = null;
            return true;
        } else {
            return false;
        }
    }

    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    public static interface CloseListener {
        void onClose();
    }
}
