/*
 * Builds the about page: it inflates the layout, tints the version label, and in onViewReady wires
 * the contact, terms, version and policy rows, loads a banner from the URL config and parses a
 * localized about config off the main flow. When that config carries a target URL, the header
 * gains a right-hand button that opens the URL in an in-app web page. The crown icon is reloaded
 * on view ready, on page return and on resume, so a crown setting changed on another page shows
 * when this one is visible again. Terms links on one channel are rerouted to open inside the app
 * instead of a browser.
 */
package com.z28j.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.z28j.common.UrlConfigHolder;
import com.garralia.feel.R;
import com.app.feel.webview.SingleWebFragment;
import com.z28j.gson.model.AboutConfig;
import com.z28j.gson.model.SettingItem;
import com.z28j.gson.model.SettingItems;
import com.z28j.gson.model.UrlConfig;
import com.z28j.mango.frame.ActionButton;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.ImageLoaderUtils;
import com.z28j.mango.util.IntentUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.PackageUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.view.FadeInImageListener;

public class AboutFragment extends PageFragment {
    private TextView versionView;
    private TextView policyView;

    private TextView contactView;
    private TextView termsView;
    private ImageView iconImage;
    private ImageView bannerImage;
    private ImageView avatarImage;
    /**
     * Counts version-label taps for the fragment's whole life and is never reset, so the developer
     * page opens on taps 5, 10, 15 and so on.
     */
    private int clickCount = 0;

    /**
     * Shows and tints the icon only when the crown setting holds a URL; an empty value leaves
     * visibility as it was, so the layout's initial state applies.
     */
    private void refreshIcon() {
        String url = BrowserSettings.crown.getValue();
        if (!TextUtils.isEmpty(url)) {
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setColorFilter(ThemeManager.getTheme().mainMode);
            ImageLoaderUtils.loadImageCached(url, iconImage);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field is assigned here and used without null checks in onViewReady, so this
        // must run first.
        View view = inflater.inflate(R.layout.h, container, false);
        setTitleResId(R.string.h4);
        versionView = (TextView) view.findViewById(R.id.b3);
        policyView = (TextView) view.findViewById(R.id.b2);
        avatarImage = (ImageView) findChildView(view, R.id.b6);
        iconImage = (ImageView) findChildView(view, R.id.b4);
        termsView = (TextView) findChildView(view, R.id.b0);
        bannerImage = (ImageView) findChildView(view, R.id.ay);
        contactView = (TextView) findChildView(view, R.id.b1);
        versionView.setTextColor(ThemeManager.getTheme().mainMode);
        return view;
    }

    @Override
    protected String getDefaultTitle() {
        return "AboutSettingFragment";
    }

    @Override
    public void applyTheme(ThemeColors theme) {
        super.applyTheme(theme);
        if (policyView != null) {
            policyView.setTextColor(theme.textColor);
        }
    }

    @Override
    public void onViewReady() {
        AnalyticsUtils.reportClick("AboutFragmentOpen");
        contactView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://t.me/example_support");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IntentUtils.startActivitySafely(intent);
            }
        });
        // Enables the terms page only when the localized setting list contains an item with id
        // 80002; the break keeps it to one listener even if the id repeats.
        SettingItems items = I18nUtils.getObject("root/half_year_update/setting_item", SettingItems.class);
        if (items != null && items.settingItems != null) {
            for (SettingItem item : items.settingItems) {
                if (item.id == 80002) {
                    termsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pushPage(SettingListFragment.newInstance("TermsFragment"));
                        }
                    });
                    break;
                }
            }
        }
        // On this channel the terms row becomes a sentence with two inline links, and the plain
        // listener set above is removed so taps outside a link do nothing.
        if (PackageUtils.isChannel30190()) {
            termsView.setOnClickListener(null);
            String format = ResourceUtils.getString2(R.string.h5);
            String termsUrl = ResourceUtils.getString2(R.string.ua);
            String termsName = ResourceUtils.getString2(R.string.u_);
            String tosHref = "<a href='" + termsUrl + "'>" + termsName + "</a>";
            String privacyUrl = ResourceUtils.getString2(R.string.rt);
            String privacyName = ResourceUtils.getString2(R.string.rs);
            String privacyHref = "<a href='" + privacyUrl + "'>" + privacyName + "</a>";
            // The format string takes two arguments in order: the terms anchor, then the privacy
            // anchor.
            String txt = String.format(format, tosHref, privacyHref);
            termsView.setText(Html.fromHtml(txt));
            termsView.setMovementMethod(LinkMovementMethod.getInstance());
            // The instanceof check guards the cast; if the text is not Spannable the URLSpans from
            // fromHtml stay in place and open as ordinary links.
            final CharSequence text = termsView.getText();
            if (text instanceof Spannable) {
                Spannable sp = (Spannable) text;
                URLSpan[] spans = sp.getSpans(0, text.length(), URLSpan.class);
                // Copies the text and then drops every span so the original URLSpans cannot fire
                // too; each one is replaced below by a ClickableSpan over the same start and end
                // offsets read from the source text.
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();//should clear old spans
                for (final URLSpan span : spans) {
                    ClickableSpan click;
                    click = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            SingleWebFragment f = new SingleWebFragment();
                            f.loadUrl(span.getURL());
                            pushPage(f);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Keeps the theme's link color but removes the underline the base
                            // class draws.
                            ds.setColor(ds.linkColor);
                            ds.setUnderlineText(false);
                        }
                    };
                    style.setSpan(click, sp.getSpanStart(span), sp.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                termsView.setText(style);
            }
        }

        // Only the banner comes from this config, fading in once loaded; nothing is shown when the
        // URL is empty or the config is null.
        UrlConfig config = UrlConfigHolder.getUrlConfig();
        if (config != null) {
            if (!TextUtils.isEmpty(config.about_img_url_v1)) {
                ImageLoaderUtils.loadImageWithListener(config.about_img_url_v1, bannerImage, new FadeInImageListener());
            }
            TextUtils.isEmpty(config.about_icon_url);
        }
        // When no version name is available the label keeps its layout text.
        String version = PackageUtils.getVersionNameWithPrefix(getHostActivity());
        if (version != null) {
            String text = String.format("%s", version);
            versionView.setText(text);
        }
        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                // every fifth tap opens the developer settings
                if (clickCount % 5 == 0) {
                    pushPage(SettingListFragment.newInstance("DeveloperSettingFragment"));
                }
            }
        });
        policyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppContext.isDebugMode()) {
                    SingleWebFragment fragment = new SingleWebFragment();
                    fragment.loadUrl("");
                    pushPage(fragment);
                }
            }
        });
        // Parsing runs through the scheduler under the fragment's task token; onResult receives
        // compute's return, which is null when the string is empty or JSON parsing throws, with
        // the exception logged.
        TaskScheduler.executeWithToken(taskManager, new Task() {
            @Override
            public Object compute() {
                String content = I18nUtils.getString("root/half_year_update/about_config");
                if (!TextUtils.isEmpty(content)) {
                    try {
                        return JsonUtils.fromJson(content, AboutConfig.class);
                    } catch (Throwable e) {
                        LogUtils.logException(e);
                    }
                }
                return null;
            }

            @Override
            public void onResult(Object result) {
                if (result == null) {
                    return;
                }
                final AboutConfig config = (AboutConfig) result;
                // Without a target URL no header button is added.
                if (TextUtils.isEmpty(config.rightTargetUrl)) {
                    return;
                }
                View.OnClickListener l = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SingleWebFragment fragment = new SingleWebFragment();
                        fragment.loadUrl(config.rightTargetUrl);
                        fragment.setTitle(config.contentTitle);
                        fragment.setUseWebTitle(config.useWebTitle);
                        pushPage(fragment);
                    }
                };
                // An icon URL gives a custom button whose padding is converted from dp to pixels,
                // e.g. iconPadding 4 at density 2.5 yields 10; otherwise a plain text button is
                // used.
                if (!TextUtils.isEmpty(config.rightTargetIconUrl)) {
                    ActionButton button = new ActionButton(R.string.mf, l);
                    button.text = config.rightTargetIconUrl;
                    button.padding = (int) (config.iconPadding * getResources().getDisplayMetrics().density);
                    setRightButton(button);
                } else {
                    setRightButton(R.string.mf, l);
                }
            }
        });
        refreshIcon();
    }

    @Override
    public void onPageReturn() {
        super.onPageReturn();
        refreshIcon();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIcon();
    }
}
