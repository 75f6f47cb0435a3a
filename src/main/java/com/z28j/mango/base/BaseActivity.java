/*
 * Base activity that wraps its context with a locale chosen by a subclass, records itself as the
 * app's current activity, and applies the current theme and a custom font to its content views. It
 * also runs runtime permission requests through an explanation dialog. Pressing OK in that dialog
 * issues the system request under a fresh request code, and onRequestPermissionsResult later looks
 * the code up to reach the caller's callback.
 */
package com.z28j.mango.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.z28j.mango.R2;
import com.z28j.mango.permission.PermissionCallback;
import com.z28j.mango.permission.PermissionLabels;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.FontUtils;
import com.z28j.mango.util.LocaleUtils;
import com.z28j.mango.util.PackageUtils;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.view.dialog.MessageDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BaseActivity extends Activity {

  /**
   * Pending permission callbacks keyed by request code. An entry is added when the user confirms
   * the explanation dialog and removed when its result arrives, so a callback fires at most once.
   */
  private Map<Integer, PermissionCallback> permissionCallbacks = new HashMap<>();
  /**
   * Incremented before each use, so the first request uses code 1977 and the next uses 1978.
   */
  private int nextRequestCode = 1976;

  @Override
  public void addContentView(View view, ViewGroup.LayoutParams params) {
    super.addContentView(view, params);
    FontUtils.applyFont(view);
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // getLocale returns null here; subclasses override it to choose the locale the wrapped context
    // uses.
    Locale locale = getLocale(newBase);
    newBase = LocaleUtils.wrapWithLocale(newBase, locale);
    super.attachBaseContext(newBase);
  }

  public void applyTheme(ThemeColors theme) {

  }

  @Override
  public void finish() {
    super.finish();
  }

  protected Locale getLocale(Context newBase) {
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    TaskScheduler.getDefaultCount(this);
    super.onCreate(savedInstanceState);
    // Also set in onStart and onResume, so the BaseActivity that came to the front last is the one
    // that BaseDialog and BaseFragment read back.
    AppContext.setCurrentActivity(this);
    applyTheme(ThemeManager.getTheme());
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // A code with no entry, such as one issued by other code in the activity, is ignored.
    PermissionCallback callback = permissionCallbacks.get(requestCode);
    if (callback != null) {
      permissionCallbacks.remove(requestCode);
      // Only the first result is checked, because requestPermission asks for a single permission
      // per request.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        callback.onPermissionResult(true);
      } else {

        // On denial a dialog offers to open the app's settings, and onPermissionDenied runs right
        // away rather than after the user picks a button.
        MessageDialog dialog = new MessageDialog(this);
        dialog.setContent(ResourceUtils.getString2(R2.String.no_permission_tips));
        dialog.setLeftButton(ResourceUtils.getString2(R2.String.cancel), new OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });
        dialog.setRightButton(ResourceUtils.getString2(R2.String.ok), new OnClickListener() {
          @Override
          public void onClick(View v) {
            PackageUtils.openAppSettings(BaseActivity.this);
            dialog.dismiss();
          }
        });
        dialog.show();
        callback.onPermissionDenied();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    AppContext.setCurrentActivity(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    AppContext.setCurrentActivity(this);
  }

  public void requestPermission(final String permission, final PermissionCallback callback, boolean neverRequest) {
    // Runtime permissions only exist from Android M on.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      callback.onPermissionResult(false);
      return;
    }

    int hasPermission = ContextCompat.checkSelfPermission(this, permission);
    // checkSelfPermission returns PERMISSION_GRANTED, which is 0, when the permission is held, so
    // any other value means it is still missing.
    if (hasPermission != 0) {
      final String savedKey = "PERMISSION_REQ_" + permission;
      // Remember that this permission was asked for once already.
      if (neverRequest) {
        // With neverRequest, the first call stores a flag under a key such as
        // "PERMISSION_REQ_android.permission.CAMERA" and prompts. Every later call for that
        // permission reports denial without asking.
        boolean requested = PreferenceStore.getBoolean(savedKey, false);
        if (requested) {
          callback.onPermissionDenied();
          return;
        } else {
          PreferenceStore.putBoolean(savedKey, true);
        }
      }
      String label = PermissionLabels.getLabel(permission);
      if (label == null) {
        label = permission;
      }

      final MessageDialog dialog = new MessageDialog(this);
      dialog.setContent(AppContext.getAppChannel() + ResourceUtils.getString2(R2.String.permission_tips) + "\r\n\r\n" + label);
      dialog.setRightButton(ResourceUtils.getString2(R2.String.ok), new OnClickListener() {
        @Override
        public void onClick(View v) {
          // The code is taken and the callback registered only when the user presses OK.
          int currentRequestCode = ++nextRequestCode;
          ActivityCompat.requestPermissions(BaseActivity.this,
              new String[]{permission}, currentRequestCode);
          permissionCallbacks.put(currentRequestCode, callback);
          dialog.dismiss();
        }
      });
      // The dialog has only an OK button and ignores outside touches and the back key, so pressing
      // OK is the way to go on.
      dialog.setCanceledOnTouchOutside(false);
      dialog.setBackCancelable(false);
      dialog.show();

    } else {
      callback.onPermissionResult(false);
    }
  }

  public void setFullScreen(boolean fullScreen) {
    if (fullScreen) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // From Android P on, the window may also draw into the short-edge display cutout; clearing
      // full screen below removes only the flag, not this cutout mode.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(lp);
      }
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // The inflated view is not returned here, so the font pass runs over the whole decor view.
    FontUtils.applyFont(getWindow().getDecorView());
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    FontUtils.applyFont(view);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    FontUtils.applyFont(view);
  }
}
