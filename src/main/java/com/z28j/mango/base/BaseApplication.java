/*
 * Application base that records the device locale and the unwrapped resources in LocaleUtils, then
 * attaches a context wrapped with the locale returned by getLocale, which is null unless a
 * subclass overrides it.
 */
package com.z28j.mango.base;

import android.app.Application;
import android.content.Context;

import com.z28j.mango.util.LocaleUtils;

import java.util.Locale;

public class BaseApplication extends Application {

  @Override
  protected void attachBaseContext(Context base) {
    LocaleUtils.currentLocale = LocaleUtils.getLocale(base);
    LocaleUtils.appResources = base.getResources();
    Locale locale = getLocale(base);
    super.attachBaseContext(LocaleUtils.wrapWithLocale(base, locale));
  }

  protected Locale getLocale(Context context) {
    return null;
  }
}
