/*
 * Turns a URL string into an Android Intent and decides whether to launch it. mailto: and tel:
 * links become email and dial intents that are launched directly. Other strings that are not web
 * URLs are parsed as intent: URIs, falling back to a "scheme" query parameter. The resulting
 * intent is then opened, blocked or offered through an action toast, according to the site setting
 * looked up for currentUrl's domain. lastPromptTime throttles those toasts across calls.
 */
package com.z28j.common;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.view.View;

import com.garralia.feel.R;
import com.z28j.feel.sitesettings.SiteConfigManager;
import com.z28j.mango.util.IntentUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.view.IOToast;
import com.z28j.setting.config.OpenIntentModel;

public class IntentRouter {

    private static long lastPromptTime = 0L;

    public static Intent parseSchemeUri(String url) {
        Uri uri = Uri.parse(url);
        if (uri != null) {
            try {
                String schemeUrl = uri.getQueryParameter("scheme");
                if (schemeUrl != null) {
                    Intent intent = Intent.parseUri(
                            schemeUrl, Intent.URI_INTENT_SCHEME);
                    // Forcing BROWSABLE and clearing the component and selector limits the intent
                    // to activities found by implicit resolution, not one named inside the URI.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    return intent;
                }
            } catch (Throwable e) {
            }
        }
        return null;
    }

    public static boolean openUrl(String currentUrl, String url, boolean quiet, boolean openIntent) {
        return openUrlWithOptions(currentUrl, url, false, quiet, openIntent);
    }

    public static boolean openUrlWithOptions(String currentUrl,
                                             String url, boolean trust, boolean quiet, boolean openIntent) {
        // Returns true once an intent was built, even when the site setting blocks it or only a
        // toast is shown. False means no intent could be made.
        if (url == null) return false;

        Intent intent = null;
        if (url.startsWith("mailto:")) {
            MailTo mailTo = MailTo.parse(url);
            intent = IntentUtils.buildEmailIntent(mailTo);
        } else if (url.startsWith("tel:")) {
            intent = IntentUtils.buildDialIntent(url);
        } else {
            boolean isUrl = UrlUtils.isUrl(url);

            // Only strings that UrlUtils does not treat as URLs and that contain a colon are tried
            // as intent URIs. Parse failures fall through to the scheme parameter.
            if (!isUrl && url.contains(":")) {
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                } catch (Throwable e) {
                    intent = null;
                }
            }

            if (intent == null) {
                intent = parseSchemeUri(url);
            }

            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Trusted calls skip the site setting. quiet suppresses the launch but the call
                // still returns true.
                if (trust) {
                    if (!quiet) {
                        IntentUtils.startActivitySafely(intent);
                    }
                    return true;
                }

                final String domain = UrlUtils.getDomain(currentUrl);
                final OpenIntentModel model = SiteConfigManager.getInstance().getOpenIntentModel(domain);
                // site setting: 2 blocks opening, 1 asks through a toast, anything else opens directly
                if (model.getValue().intValue() == 2) {
                    if (!quiet) {
                        ToastUtils.showShortResToast(R.string.dr);
                    }
                    return true;
                } else if (model.getValue().intValue() == 1) {
                    // Prompts at most once per 5000 ms unless openIntent forces it. For example, a
                    // prompt at 0 ms followed by a call at 3000 ms shows nothing and still returns
                    // true.
                    if ((System.currentTimeMillis() - lastPromptTime) > 5000L || openIntent) {
                        final Intent clickIntent = intent;
                        final IOToast.ActionToast toast = new IOToast.ActionToast(ResourceUtils.getString(R.string.dt),
                                ResourceUtils.getString(R.string.w), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                IntentUtils.startActivitySafely(clickIntent);
                            }
                        });
                        toast.setDuration(5000L);
                        if (!quiet) {
                            ToastUtils.showIOToast(toast);
                        }
                        // Updated even when quiet hides the toast, so a quiet call also holds back
                        // the next prompt for 5000 ms.
                        lastPromptTime = System.currentTimeMillis();
                    }
                } else {
                    if (!quiet) {
                        IntentUtils.startActivitySafely(intent);
                    }
                }

                return true;
            }

            return false;
        }

        // Only mailto: and tel: reach this point, and they are launched regardless of trust, quiet
        // or the site setting.
        IntentUtils.startActivitySafely(intent);
        return true;
    }
}
