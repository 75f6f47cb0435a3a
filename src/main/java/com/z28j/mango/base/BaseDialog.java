/*
 * Dialog base that copies the current activity's system UI visibility flags onto its own window,
 * so a full-screen activity keeps that state while the dialog shows. It also announces showing and
 * hiding on the EventBus.
 */
package com.z28j.mango.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.z28j.mango.event.EventBus;
import com.z28j.mango.util.AppContext;

public class BaseDialog extends Dialog {

  public BaseDialog(Context context, int themeResId) {
    super(context, themeResId);
    initialize(context);
  }

  @Override
  public void dismiss() {
    super.dismiss();
  }

  private void initialize(Context context) {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Any failure is swallowed, such as a decor view that is not a FrameLayout, and the dialog
    // keeps its default flags.
    try {
      Activity activity = AppContext.getCurrentActivity();
      if (activity != null) {
        FrameLayout phoneDecorView = (FrameLayout)activity.getWindow().getDecorView();
        FrameLayout dialogDecorView = (FrameLayout)getWindow().getDecorView();
        dialogDecorView.setSystemUiVisibility(phoneDecorView.getSystemUiVisibility());
      }
    } catch (Throwable tr) {
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Published with a null value; the matching hide event is sent from onStop.
    EventBus.getInstance().publish("EVENT_DIALOG_SHOW");
  }

  @Override
  protected void onStop() {
    super.onStop();
    EventBus.getInstance().publish("EVENT_DIALOG_HIDE");
  }

}
