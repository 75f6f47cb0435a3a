/*
 * Base for centered alert-style dialogs. onCreate builds a full-width container, asks the subclass
 * for its content through createContentView, centers that content, and then applies fonts and the
 * current theme. A tap on the container beside the content dismisses the dialog when
 * canceledOnTouchOutside allows, and both that path and a cancel report onDismiss to the optional
 * listener. Depending on backCancelable, the back key is either swallowed entirely or forwarded to
 * the listener before default handling runs.
 */
package com.z28j.mango.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.pelmebex.layout.ListenableRelativeLayout;
import com.z28j.mango.R2;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.FontUtils;

public abstract class BaseAlertDialog extends com.z28j.mango.base.BaseDialog {

    /**
     * Callbacks for back presses and for dismissals caused by outside taps or by a cancel.
     */
    public interface AlertDialogListener {
        void onBackPressed();

        void onDismiss();
    }

    protected boolean fullscreen = false;
    ListenableRelativeLayout container;
    View contentView;
    private boolean dismissed = false;
    private AlertDialogListener listener;
    /**
     * Local copy of the outside-tap flag, kept in step by setCanceledOnTouchOutside. It is needed
     * because the container's own click listener handles outside taps.
     */
    private boolean canceledOnTouchOutside = true;
    private boolean backCancelable = true;

    public BaseAlertDialog(Context context) {
        super(context, R2.Style.BaseAlertDialog);
        initialize(context);
    }

    private void initialize(Context context) {
        // Nothing
    }

    private void onContentReady() {

    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle);

    public void setListener(AlertDialogListener listener) {
        this.listener = listener;
    }

    public void applyTheme(ThemeColors themeColors) {

    }

    /**
     * FLAG_TRANSLUCENT_STATUS exists from API 19. Below that the method changes nothing and
     * returns false; otherwise it sets or clears the flag and returns true.
     */
    public boolean setTranslucentStatusBar(boolean on) {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            WindowManager.LayoutParams attr = window.getAttributes();
            if (on) {
                attr.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            } else {
                attr.flags &= (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            window.setAttributes(attr);
            return true;
        }
        return false;
    }

    /**
     * When false, the back key is consumed before it can cancel the dialog or reach the listener.
     */
    public void setBackCancelable(boolean cancelable) {
        this.backCancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setTranslucentStatusBar(true);

        container = new ListenableRelativeLayout(getContext());
        setContentView(container);

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The content is inflated against the container, then added with wrap-content size and
        // centered in it.
        contentView = createContentView(LayoutInflater.from(getContext()), container, savedInstanceState);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(contentView, lp);

        // The container spans the window width, so a click that reaches it landed beside the
        // content.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canceledOnTouchOutside) {
                    dismiss();
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
            }
        });

        // Consuming touches on the content keeps them from falling through to the container's
        // dismiss click.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Returning true swallows the key. Returning false lets the dialog's default back
                // handling cancel a cancelable dialog, which then reaches onCancel below. The
                // listener is told only once, on key release.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (!backCancelable) {
                        return true;
                    }
                    if (listener != null && event.getAction() == KeyEvent.ACTION_UP) {
                        listener.onBackPressed();
                    }
                }
                return false;
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        // Runs after the content is attached. applyTheme comes last here and receives the current
        // theme.
        FontUtils.applyFont(contentView);

        onContentReady();

        applyTheme(ThemeManager.getTheme());
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        super.setCanceledOnTouchOutside(canceledOnTouchOutside);
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }
}
