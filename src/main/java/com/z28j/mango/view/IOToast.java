/*
 * Shows a short message bar inside the page, with an optional tappable action. Callers build an
 * IOToastMessage, or one of its same-shaped subclasses, and pass it to IOToastPanel.show. The
 * panel keeps it as the current message, fills and themes its two text views, and schedules a
 * delayed hide. Hiding clears the current message and then either calls the panel's listener or
 * sets the view gone, so a listener takes over visibility completely.
 */
package com.z28j.mango.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.DisplayUtils;

/**
 * In-page toast: a message with an optional action, shown by the IOToastPanel of a FrameActivity
 * (FrameActivity.showToast / ToastUtils.showIOToast).
 */
public class IOToast {

    /**
     * A message for the panel. The action text and listener may be null; a click on the action
     * runs the listener and hides the toast. After its duration the toast hides itself. A tap on
     * the text hides it early unless it is persistent.
     */
    public static class IOToastMessage {
        public final String text;
        public final String actionText;
        public final View.OnClickListener listener;
        /**
         * Milliseconds that show waits before posting the automatic hide; the default 3000 means
         * three seconds.
         */
        public long duration = 3000L;
        /**
         * Only blocks tap-to-hide on the message text; the timed hide and a click on the action
         * still hide the toast.
         */
        public boolean persistent = false;

        public IOToastMessage(String text, String actionText, View.OnClickListener listener) {
            this.text = text;
            this.actionText = actionText;
            this.listener = listener;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setPersistent(boolean persistent) {
            this.persistent = persistent;
        }
    }

    /**
     * Adds nothing to IOToastMessage: this class and the three below all build the same message
     * under another name.
     */
    public static class Message extends IOToastMessage {
        public Message(String text, String actionText, View.OnClickListener listener) {
            super(text, actionText, listener);
        }
    }

    public static class Action extends IOToastMessage {
        public Action(String text, String actionText, View.OnClickListener listener) {
            super(text, actionText, listener);
        }
    }

    public static class ActionToast extends IOToastMessage {
        public ActionToast(String text, String actionText, View.OnClickListener listener) {
            super(text, actionText, listener);
        }
    }

    public static class Builder extends IOToastMessage {
        public Builder(String text, String actionText, View.OnClickListener listener) {
            super(text, actionText, listener);
        }
    }

    /**
     * The bar that shows one message at a time; a new message replaces the current one. The
     * listener does the showing and hiding (FrameActivity fades the panel).
     */
    public static class IOToastPanel extends LinearLayout {

        /**
         * Once a listener is set, these calls replace the panel's own VISIBLE/GONE switching; the
         * panel ignores their boolean results.
         */
        public interface Listener {
            boolean onShow();

            boolean onHide();
        }

        private final TextView textView;
        private final TextView actionView;
        private Listener listener;
        /**
         * The message on screen, or null when hidden; hide checks for null so that repeated calls
         * do nothing.
         */
        private IOToastMessage current;

        /**
         * A single shared instance, so removeCallbacks can cancel a pending automatic hide before
         * a new message is shown or before a manual hide.
         */
        private final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };

        public IOToastPanel(Context context) {
            this(context, null);
        }

        public IOToastPanel(Context context, AttributeSet attrs) {
            super(context, attrs);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            int padding = DisplayUtils.dpToPx(12f);
            setPadding(padding, padding, padding, padding);
            textView = new TextView(context);
            textView.setTextSize(14f);
            // Zero width with weight 1 lets the message fill whatever space the action text
            // leaves.
            addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            actionView = new TextView(context);
            actionView.setTextSize(14f);
            actionView.setPadding(padding, 0, 0, 0);
            addView(actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (current != null && !current.persistent) {
                        hide();
                    }
                }
            });
            actionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captured before hide clears current, so the clicked message's listener still
                    // runs afterwards.
                    IOToastMessage message = current;
                    hide();
                    if (message != null && message.listener != null) {
                        message.listener.onClick(v);
                    }
                }
            });
            // The panel stays hidden until the first show.
            setVisibility(GONE);
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        public void show(IOToastMessage message) {
            if (message == null) {
                return;
            }
            current = message;
            ThemeColors theme = ThemeManager.getTheme();
            setBackgroundColor(theme.panelColor);
            textView.setTextColor(theme.textColor);
            actionView.setTextColor(theme.accentColor);
            textView.setText(message.text);
            if (message.actionText != null) {
                actionView.setText(message.actionText);
                actionView.setVisibility(VISIBLE);
            } else {
                actionView.setVisibility(GONE);
            }
            // Cancels the previous message's timer so that it cannot cut the new one short. For
            // example, a message shown 2.5 s after a 3 s one still gets its own full duration.
            removeCallbacks(hideRunnable);
            if (listener != null) {
                listener.onShow();
            } else {
                setVisibility(VISIBLE);
            }
            // Every show restarts the timer from now, using the new message's duration.
            postDelayed(hideRunnable, message.duration);
        }

        public void hide() {
            removeCallbacks(hideRunnable);
            // A second hide has nothing to do, so it returns without calling the listener again.
            if (current == null) {
                return;
            }
            current = null;
            if (listener != null) {
                listener.onHide();
            } else {
                setVisibility(GONE);
            }
        }
    }
}
