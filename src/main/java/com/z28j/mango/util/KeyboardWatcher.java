/*
 * install attaches a global-layout listener to the first child of the activity's content frame. On
 * each layout pass, the watcher compares the window's visible height with the last one; on a
 * change, it judges the keyboard shown when more than a quarter of the root height is covered. It
 * then stores the result in a static flag and dispatches EVENT_KEYBOARD_HIDE_SHOW with that
 * boolean. The listener is the only holder of the watcher instance.
 */
package com.z28j.mango.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.z28j.mango.event.EventBus;

/**
 * {@link Activity}获取当前键盘显示状态, 可用高度变化时通过EventBus事件 EVENT_KEYBOARD_HIDE_SHOW发出
 */
public class KeyboardWatcher {
    private final static String TAG = "o";

    private View contentView; //用于监测布局View

    /**
     * Starts at 0, so the first layout pass always counts as a change and dispatches an event.
     */
    private int lastUsableHeight = 0;

    /**
     * Static, so it is shared by every installed watcher; whichever dispatched last sets
     * isKeyboardShown.
     */
    private static boolean isKeyboardShow = false;

    private KeyboardWatcher(final Activity activity) {
        // Precondition: the content frame must already have a child, so call install after
        // setContentView; otherwise contentView is null.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                checkKeyboardState();
            }
        });
    }

    private void checkKeyboardState() {
        //判断键盘高度改变的关键代码
        int usableHeightNow = getUsableHeight();
        // Unchanged heights return early, so repeated layouts do not dispatch duplicate events.
        if (usableHeightNow == lastUsableHeight) return;

        int usableHeightPrevious = lastUsableHeight;
        LogUtils.info(TAG, "usableHeightNow:" + usableHeightNow
                + "  usableHeightPrevious:" + usableHeightPrevious);

        int rootHeight = contentView.getRootView().getHeight();
        int heightDifference = rootHeight - usableHeightNow;
        // Example: with a root of 2000 and a visible height of 1200, the difference is 800, which
        // exceeds 500, so the keyboard counts as shown; a visible height of 1900 leaves 100, so it
        // counts as hidden.
        if (heightDifference > (rootHeight / 4)) {
            //软键盘显示：View的可视区域小于屏幕正常大小
            isKeyboardShow = true;
        } else {
            //软键盘隐藏
            isKeyboardShow = false;
        }

        lastUsableHeight = usableHeightNow;
        LogUtils.info(TAG, "isKeyBoardShow " + isKeyboardShow);
        EventBus.getInstance().dispatch("EVENT_KEYBOARD_HIDE_SHOW", isKeyboardShow);
    }


    public static boolean isKeyboardShown() {
        return isKeyboardShow;
    }

    //传递一个Activity填住整个屏幕就可以了
    public static void install(Activity activity) {
        new KeyboardWatcher(activity);
    }


    private int getUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r); //View在窗口的可见区域
        return (r.bottom - r.top);
    }

}
