/*
 * Creates a custom web app or edits an existing one: the user sets a URL and text (or picks an
 * image) with theme colors, and the preview is captured as a PNG icon. One WebAppData instance,
 * form, holds the working state. setForm merges values into it and, once the view exists, writes
 * them to the edit fields and color preview; selectTheme and setWebApp build values and pass them
 * through setForm. titleOrDefault parses theme config off the main thread, then setThemes applies
 * the first theme if no background color is set. Saving renders captureView, stores the PNG
 * privately and inserts or updates the app through WebAppSubscriptionManager, depending on whether
 * setWebApp was called.
 */
package com.z28j.feel.webapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.z28j.db.dao.WebApp;
import com.garralia.feel.R;
import com.z28j.gson.model.WebAppInfo;
import com.z28j.gson.model.WebAppTheme;
import com.z28j.gson.model.WebAppThemes;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.BitmapUtils;
import com.z28j.mango.util.ColorUtils;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.util.FontUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.Md5Utils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.ImageLoaderUtils;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.view.row.ButtonItem;
import com.z28j.mango.view.row.DoubleButtonItem;
import com.z28j.mango.view.row.ItemGroup;
import com.z28j.mango.view.iconfont.IconFontTextView;
import com.z28j.mango.view.vividview.VividImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

public class MakeWebAppFragment extends PageFragment {

    private EditText urlEdit;
    private EditText nameEdit;
    private EditText subtitleEdit;
    private EditText hostEdit;
    private IconFontTextView iconView;
    private ImageView colorPreview;
    private View captureView;
    private Button optionsButton;
    private VividImageView nextButton;
    private VividImageView previousButton;
    private Button randomButton;

    private View previewContainer;
    private ImageView iconPreview;
    private IconFontTextView iconPlaceholder;

    /**
     * Set only by setWebApp; decides between insert and update on save, and must be set before
     * createContentView for the edit title to show.
     */
    private WebApp webApp;

    /**
     * Null until the task started in titleOrDefault delivers a parsed config.
     */
    private WebAppThemes themes; //主题配置
    /**
     * Kept between 0 and the last theme by selectTheme.
     */
    private int themeIndex = 0;
    /**
     * Text size of subtitleEdit; the menu changes it in steps of 2, and only the decrease stops at
     * 12.
     */
    private int fontSize = 38;
    private boolean boldText = true; //加粗
    /**
     * Pixel padding of iconPreview: reset to 20dp for a picked bitmap and to 30dp for an icon
     * loaded by URL.
     */
    private int iconPadding = DisplayUtils.dpToPx(20);
    /**
     * Must be true before saving in image mode; set by setIconBitmap and loadIcon.
     */
    private boolean iconChosen = false;
    /**
     * The single working copy; setForm copies into it rather than replacing it.
     */
    private WebAppData form = new WebAppData();


    @Override
    protected String getDefaultTitle() {
        return "MakeWebAppFragment";
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.m, container, false);

        urlEdit = (EditText) rootView.findViewById(R.id.bl);
        nameEdit = (EditText) rootView.findViewById(R.id.bk);
        subtitleEdit = (EditText) rootView.findViewById(R.id.bn);
        hostEdit = (EditText) rootView.findViewById(R.id.bm);
        iconView = (IconFontTextView) rootView.findViewById(R.id.bj);
        colorPreview = (ImageView) rootView.findViewById(R.id.bq);
        captureView = rootView.findViewById(R.id.bu);
        optionsButton = (Button) rootView.findViewById(R.id.bi);
        nextButton = (VividImageView) rootView.findViewById(R.id.bp);
        previousButton = (VividImageView) rootView.findViewById(R.id.bo);
        randomButton = (Button) rootView.findViewById(R.id.bh);

        previewContainer = rootView.findViewById(R.id.bs);
        iconPreview = (ImageView) rootView.findViewById(R.id.br);
        iconPlaceholder = (IconFontTextView) rootView.findViewById(R.id.bt);

        // Applies the starting size so later menu steps count from the same value.
        subtitleEdit.setTextSize(fontSize);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTheme(themeIndex + 1);
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTheme(themeIndex - 1);
            }
        });

        // A long press jumps straight back to the first theme.
        previousButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                selectTheme(0);
                return true;
            }
        });


        // Reads webApp at view creation, so setWebApp must come first for the edit title.
        setTitleResId(webApp == null ? R.string.ct: R.string.gy);
        // Save handler: copies the fields into form and checks them in order (URL, then a chosen
        // image or non-empty big text, then the name text). It then renders captureView, stores it
        // and persists the app. Each failed check shows a toast and returns without saving.
        setRightButton(R.string.lv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //验证
                form.url = urlEdit.getText().toString();
                if (TextUtils.isEmpty(form.url)) {
                    ToastUtils.showShortResToast(R.string.gq);
                    return;
                }
                // nameEdit's text goes into form.iconUrl and is saved below as the app's name, not
                // as an icon address.
                form.iconUrl = nameEdit.getText().toString();
                // iconPreview's visibility is the mode switch: visible means image mode, where
                // only a chosen icon is required; otherwise subtitleEdit must have text.
                if (ViewUtils.isVisible(iconPreview)) {
                    //图片模式，检验图片
                    if (!iconChosen) {
                        ToastUtils.showShortResToast(R.string.c_);
                        return;
                    }
                } else {
                    form.id = subtitleEdit.getText().toString();
                    if (TextUtils.isEmpty(form.id)) {
                        ToastUtils.showShortResToast(R.string.d2);
                        return;
                    }
                    // An empty host line does not block saving; it is hidden before the capture
                    // below.
                    form.name = hostEdit.getText().toString();
                    if (TextUtils.isEmpty(form.name)) {
                        hostEdit.setVisibility(View.GONE);
                    }
                }
                if (TextUtils.isEmpty(form.iconUrl)) {
                    ToastUtils.showShortResToast(R.string.gc);
                    return;
                }

                // The icon is whatever captureView shows at this moment, so every preview change
                // must already be applied.
                Bitmap bitmap = BitmapUtils.viewToBitmap(captureView);
                if (bitmap == null) {
                    ToastUtils.showShortResToast(R.string.f5);
                    return;
                }

                // Hashing the URL plus the current time gives a new id, and so a new file name, on
                // every save; saving the same URL twice writes two files.
                String id = Md5Utils.md5UpperCase(form.url + System.currentTimeMillis());
                String path = BitmapUtils.saveBitmapToPrivateAsPng(bitmap, "webapp_icon_" + id);
                if (path == null) {
                    ToastUtils.showShortResToast(R.string.f5);
                    return;
                }

                String iconUrl = "file://" + path;


                if (webApp == null) {
                    WebAppInfo webAppInfo = new WebAppInfo();
                    webAppInfo.url = form.url;
                    // New apps always go under the "CUSTOM" category with iconpadding 1, and the
                    // hashed id is reused as the app id.
                    webAppInfo.category = "CUSTOM";
                    webAppInfo.bgcolor = form.bgColor;
                    webAppInfo.iconurl = iconUrl;
                    webAppInfo.iconpadding = 1;
                    webAppInfo.name = form.iconUrl;
                    webAppInfo.id = id;

                    WebAppSubscriptionManager.getInstance().insertApp("CUSTOM", webAppInfo);
                } else {
                    // Editing keeps the record's own id and category and overwrites only icon,
                    // color, name and URL.
                    webApp.setIconurl(iconUrl);
                    webApp.setBgcolor(form.bgColor);
                    webApp.setName(form.iconUrl);
                    webApp.setUrl(form.url);

                    WebAppSubscriptionManager.getInstance().updateApp(webApp);
                }

                ToastUtils.showShortResToast(R.string.b1);

                WebAppSubscriptionManager.getInstance().setLoaded(true);
                exitPage();
            }
        });

        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks a uniformly random index among the loaded themes; does nothing while none
                // are loaded.
                if (themes != null && themes.webAppThemes != null) {
                    if (themes.webAppThemes.length > 0) {
                        int index = new Random().nextInt(themes.webAppThemes.length);
                        selectTheme(index);
                    }
                }
            }
        });

        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        iconPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intents from the picker go out with request code 1643, which onActivityResult
                // matches; pages it requests are pushed onto this fragment's page stack.
                IconPickerDialog iconPicker = new IconPickerDialog(getHostActivity(), new OnIconPickedListener() {
                    @Override
                    public void onIntentPicked(Intent intent) {
                        startActivityForResult(intent, 1643);
                    }

                    @Override
                    public void onPageRequested(PageFragment page) {
                        pushPage(page);
                    }
                });
                iconPicker.setTitle(R.string.e9);
                iconPicker.show();
            }
        });


        return rootView;
    }

    /**
     * Negative indices are clamped to 0. An index past the end, or no themes at all, hides both
     * arrows and leaves the theme unchanged. Otherwise the next arrow hides on the last theme and
     * the previous arrow on the first. For example, with 3 themes selectTheme(2) shows only the
     * previous arrow. The theme's colors and the current text of all four edits are then copied
     * into form and applied through setForm.
     */
    private void selectTheme(int selectedIndex) {
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }

        if (themes != null && themes.webAppThemes != null && selectedIndex < themes.webAppThemes.length) {
            if (selectedIndex >= themes.webAppThemes.length) { //防止出现越界问题
                return;
            }
            this.themeIndex = selectedIndex;
            if (themes.webAppThemes.length > 1 && themeIndex < themes.webAppThemes.length - 1) {
                nextButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.INVISIBLE);
            }
            if (themeIndex <= 0) {
                previousButton.setVisibility(View.INVISIBLE);
            } else {
                previousButton.setVisibility(View.VISIBLE);
            }

            WebAppTheme webAppTheme = themes.webAppThemes[this.themeIndex];
            if (form == null) {
                form = new WebAppData();
            }

            // Theme colors map onto form fields as follows: bgcolor to bgColor, namecolor to
            // iconColor (subtitle text color in setForm), and infocolor to categoryId (host text
            // color).
            form.bgColor = webAppTheme.bgcolor;
            form.iconColor = webAppTheme.namecolor;
            form.categoryId = webAppTheme.infocolor;

            // The typed text is read back first because setForm rewrites every edit from form;
            // without it a theme change would restore stale text.
            form.url = urlEdit.getText().toString();
            form.iconUrl = nameEdit.getText().toString();
            form.id = subtitleEdit.getText().toString();
            form.name = hostEdit.getText().toString();


            // Passes this.form itself, so the copy step leaves the values unchanged and the call
            // mainly refreshes the views.
            setForm(form);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
            previousButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Shows a picked bitmap untinted with 20dp padding, marks the icon as chosen so image-mode
     * saving passes, and hides the placeholder; a null bitmap is ignored.
     */
    private void setIconBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        iconPreview.setImageBitmap(bitmap);
        iconPreview.setColorFilter(0); //不需要着色
        //调整padding
        iconPadding = DisplayUtils.dpToPx(20);
        iconPreview.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        iconChosen = true;
        ViewUtils.hide(iconPlaceholder);
    }

    /**
     * Acts only on request 1643 with RESULT_OK. A Bitmap in the "icon" extra is used directly;
     * otherwise the result's data URI is opened through the ContentResolver and decoded. A missing
     * URI or a FileNotFoundException shows a toast, and a stream that decodes to null leaves the
     * icon unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bitmap bitmap;

        ToastUtils.debugLog("requestCode = " + requestCode + " resultCode=" + resultCode);

        if (requestCode == 1643) {
            if (resultCode == Activity.RESULT_OK) {
                // The instanceof check keeps a non-Bitmap Parcelable under the same key from being
                // cast; such a result falls through to the URI path.
                Parcelable extra = data == null ? null : data.getParcelableExtra("icon");
                if (extra != null && extra instanceof Bitmap) {
                    bitmap = (Bitmap) extra;
                    setIconBitmap(bitmap);
                } else {
                    Uri uri = null;
                    if (data == null) {

                    } else {
                        uri = data.getData();
                    }

                    if (uri == null) {
                        ToastUtils.showShortResToast(R.string.e_);
                        return;
                    }

                    ContentResolver contentResolver = getHostActivity().getContentResolver();

                    try {
                        InputStream in = contentResolver.openInputStream(uri);
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            try {
                                if (in != null) {
                                    in.close();
                                }
                            } catch (IOException ignore) {
                            }
                        }
                        if (bitmap != null) {
                            setIconBitmap(bitmap);
                        }
                    } catch (FileNotFoundException e) {
                        ToastUtils.showShortResToast(R.string.e_);
                        LogUtils.logException(e);
                    }
                }

            }
        }
    }

    /**
     * 设置选项
     */
    private void showMenu() {
        // Builds an options sheet whose entries depend on the mode when it opens. It offers a
        // text/image mode toggle, text-only toggles for the host line and bold, and a paired
        // button that resizes padding in image mode or font in text mode. Labels come from the
        // state at opening, so reopening the sheet shows their updated values.
        final ItemGroup group = new ItemGroup(getHostActivity());
        group.setTitle(R.string.t);
        String title = ResourceUtils.getString2(ViewUtils.isVisible(iconPreview) ? R.string.gd : R.string.ca);
        group.addItem(new ButtonItem(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mode based on iconPreview's current visibility.
                boolean visible = !ViewUtils.isVisible(iconPreview);
                showPreview(visible);
                group.hide();
            }
        }));

        if (!ViewUtils.isVisible(iconPreview)) {
            String alwaysHost = ResourceUtils.getString2(R.string.c8);
            String h = ResourceUtils.getString2(R.string.fk);
            alwaysHost = ViewUtils.isNotVisible(hostEdit) ? h : alwaysHost;
            group.addItem(new ButtonItem(alwaysHost, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Showing the host line makes the big text single-line, and hiding it allows
                    // wrapping, matching what setForm does.
                    boolean hostInvisible = ViewUtils.isNotVisible(hostEdit);
                    if (hostInvisible) {
                        hostEdit.setVisibility(View.VISIBLE);
                        subtitleEdit.setSingleLine(true);
                    } else {
                        hostEdit.setVisibility(View.GONE);
                        subtitleEdit.setSingleLine(false);
                    }
                    group.hide();
                }
            }));

            String bb = ResourceUtils.getString2(R.string.gs);
            String bn = ResourceUtils.getString2(R.string.gr);
            String cb = boldText ? bb : bn;

            group.addItem(new ButtonItem(cb, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turning bold off sets the normal default typeface and then reapplies
                    // FontUtils' font; turning it on uses the bold default typeface.
                    boldText = !boldText;
                    if (boldText) {
                        subtitleEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    } else {
                        subtitleEdit.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        FontUtils.applyFont(subtitleEdit);
                    }
                    group.hide();
                }
            }));
        }

        String t1 = ViewUtils.isVisible(iconPreview) ? ResourceUtils.getString2(R.string.ar) : ResourceUtils.getString2(R.string.aq);
        // In image mode each tap adds 2dp of padding. In text mode each tap removes 2 from the
        // font size until it is 12 or less, so from 38 it goes 36, 34, down to 12, and further
        // taps do nothing.
        View.OnClickListener r1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isVisible(iconPreview)) {
                    //padding + 2
                    iconPadding += DisplayUtils.dpToPx(2);
                    iconPreview.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                } else {
                    //font size - 2
                    if (fontSize <= 12) {
                        return;
                    }
                    subtitleEdit.setTextSize(fontSize = fontSize - 2);
                }
            }
        };
        String t2 = ViewUtils.isVisible(iconPreview) ? ResourceUtils.getString2(R.string.cf) : ResourceUtils.getString2(R.string.ce);
        // In image mode padding shrinks by 2dp but never below 0 because of Math.max; in text mode
        // the font grows by 2 per tap.
        View.OnClickListener r2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isVisible(iconPreview)) {
                    //padding - 2
                    iconPadding = Math.max(0, iconPadding - DisplayUtils.dpToPx(2));
                    iconPreview.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                } else {
                    //font size + 2
                    subtitleEdit.setTextSize(fontSize = fontSize + 2);
                }
            }
        };

        group.addItem(new DoubleButtonItem(t1, r1, t2, r2));

        group.show();
    }

    /**
     * Loads an image URL into iconPreview and, once it arrives, takes the pixel at half the width
     * on row 1 (row 0 when the height is 0) as the background color. For a 100x100 image that is
     * pixel (50, 1). The color is written to form.bgColor and tints colorPreview. A null URL does
     * nothing.
     */
    private void loadIcon(String url) {
        if (url == null) return;
        ImageLoaderUtils.loadImageCachedWithListener(url, iconPreview, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String s, View view) {

            }

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                //取色
                if (bitmap != null && !bitmap.isRecycled()) {
                    int width = bitmap.getWidth() / 2;
                    int y = bitmap.getHeight() > 0 ? 1 : 0;
                    int pixel = bitmap.getPixel(width, y);
                    form.bgColor = ColorUtils.toHexString(pixel);
                    colorPreview.getBackground().setColorFilter(pixel, PorterDuff.Mode.MULTIPLY);
                }
            }

            @Override
            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

            }
        });
        // Tint, 30dp padding and the chosen flag are set right away, before the load completes.
        iconPreview.setColorFilter(0);
        iconPadding = DisplayUtils.dpToPx(30);
        iconPreview.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        iconChosen = true;
        ViewUtils.hide(iconPlaceholder);
    }

    //显示预览
    private void showPreview(boolean isPreview) {
        // true enters image mode: iconPreview fades in, the placeholder too unless an icon is
        // chosen, and the text container fades out. false reverses this and also hides the
        // placeholder.
        if (!isPreview) {
            ViewUtils.fadeShow(previewContainer, true);
            ViewUtils.fadeHide(iconPlaceholder, true);
            ViewUtils.fadeHide(iconPreview, true);
        } else {
            ViewUtils.fadeShow(iconPreview, true);
            if (!iconChosen) {
                ViewUtils.fadeShow(iconPlaceholder, true);
            }
            ViewUtils.fadeHide(previewContainer, true);
        }
    }

    private void titleOrDefault() {
        // Loads the theme JSON from I18nUtils off the main thread and parses it into WebAppThemes.
        // An empty config or a parse error gives null, and then setThemes is not called. The
        // shadow is shown either way once the task returns.
        setActionBarShown(true, 100L);
        TaskScheduler.executeWithToken(taskManager, new Task() {
            @Override
            public Object compute() {
                WebAppThemes webAppThemes = null;
                String config = I18nUtils.getString("root/half_year_update/webapp_make_config");
                if (!TextUtils.isEmpty(config)) {
                    try {
                        webAppThemes = JsonUtils.fromJson(config, WebAppThemes.class);
                    } catch (Throwable ignore) {
                    }
                }

                return webAppThemes;
            }

            @Override
            public void onResult(Object result) {
                if (result != null) {
                    WebAppThemes webAppThemes = (WebAppThemes) result;
                    setThemes(webAppThemes);
                }
                setShadowShown(true);
            }
        });
    }


    @Override
    public void applyTheme(ThemeColors themeColors) {
        super.applyTheme(themeColors);
        optionsButton.setBackgroundResource(themeColors.commonSelectorRes);
        optionsButton.setTextColor(themeColors.textColor);

        randomButton.setBackgroundResource(themeColors.buttonSelectorRes);
        randomButton.setTextColor(themeColors.textColor);

        iconView.setColorFilter(themeColors.mainMode);
    }


    @Override
    public void onViewReady() {
        // setForm only writes views while viewCreated is true, so this call shows values set
        // earlier, for example by setWebApp. Bold matches the initial boldText of true, and a
        // non-empty extra switches to image mode and loads it as the icon.
        setForm(form);
        titleOrDefault();
        subtitleEdit.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

        if (!StringUtils.isEmpty(form.extra)) {
            showPreview(true);
            loadIcon(form.extra);
        }

    }

    /**
     * Acts only with at least one theme: shows the random button and applies the theme at
     * themeIndex when form.bgColor is null, so a color from setWebApp or an earlier selection is
     * kept.
     */
    private void setThemes(WebAppThemes themes) {
        this.themes = themes;
        if (this.themes != null && this.themes.webAppThemes != null && this.themes.webAppThemes.length > 0) {
            randomButton.setVisibility(View.VISIBLE);
            if (form.bgColor == null) { //说明没有数据，加载第一条
                selectTheme(themeIndex);
            }
        }
    }

    /**
     * Copies url, id, iconUrl, name, iconPadding and extra as given, but bgColor, categoryId and
     * iconColor only when non-empty, so empty input never clears colors. Then, once the view
     * exists, pushes the values into the edits and previews.
     */
    public void setForm(WebAppData form) {
        this.form.url = form.url;
        this.form.id = form.id;
        this.form.iconUrl = form.iconUrl;
        this.form.name = form.name;
        this.form.iconPadding = form.iconPadding;
        this.form.extra = form.extra;

        if (!TextUtils.isEmpty(form.bgColor)) {
            this.form.bgColor = form.bgColor;
        } else {
            // With no bgColor, iconPadding is used as a color int; if it is nonzero and differs
            // from the theme's mainMode it becomes the background. Both text colors are then
            // chosen by lightness: #6C6C6C on light, #FFFFFFFF on dark. Non-empty input colors
            // below still override them.
            if (form.iconPadding != 0 && form.iconPadding != ThemeManager.getTheme().mainMode) {
                this.form.bgColor = ColorUtils.toHexString(form.iconPadding);
                if (ColorUtils.isLightColor(form.iconPadding)) {
                    this.form.categoryId = "#6C6C6C";
                    this.form.iconColor = "#6C6C6C";
                } else {
                    this.form.categoryId = "#FFFFFFFF";
                    this.form.iconColor = "#FFFFFFFF";
                }
            }
        }

        if (!TextUtils.isEmpty(form.categoryId)) {
            this.form.categoryId = form.categoryId;
        }

        if (!TextUtils.isEmpty(form.iconColor)) {
            this.form.iconColor = form.iconColor;
        }

        if (viewCreated) {
            // -1 is opaque white as ARGB, so an empty or unparsable bgColor tints colorPreview
            // with white under MULTIPLY and leaves it as it is.
            int bgc = -1;
            if (TextUtils.isEmpty(form.url)) {
                urlEdit.setText("");
            } else {
                urlEdit.setText(form.url);
                try {
                    // The URL's host fills the host line and shows it; a malformed URL throws into
                    // the ignored catch and leaves the host line as it was.
                    URL url = new URL(form.url);
                    String host = url.getHost();
                    if (!TextUtils.isEmpty(host)) {
                        hostEdit.setText(host);
                        ViewUtils.show(hostEdit);
                        subtitleEdit.setSingleLine(true);
                    } else {
                        ViewUtils.hide(hostEdit);
                        subtitleEdit.setSingleLine(false);
                    }
                } catch (Throwable ignore) {
                }
            }
            if (TextUtils.isEmpty(form.iconUrl)) {
                nameEdit.setText("");
            } else {
                nameEdit.setText(form.iconUrl);
                // The name also fills the big text, but a non-empty form.id below overrides it.
                subtitleEdit.setText(form.iconUrl);
            }

            //背景色
            if (!TextUtils.isEmpty(form.bgColor)) {
                try {
                    bgc = Color.parseColor(form.bgColor);
                } catch (Throwable e) {
                    LogUtils.logException(e);
                }
            }
            colorPreview.getBackground().setColorFilter(bgc, PorterDuff.Mode.MULTIPLY);

            //图标背景，使用透明
            captureView.setBackgroundColor(0);

            if (!TextUtils.isEmpty(form.id)) {
                subtitleEdit.setText(form.id);
            }

            // form.name decides the host line in the end, overriding the host derived from the URL
            // above.
            if (!TextUtils.isEmpty(form.name)) {
                hostEdit.setText(form.name);
                ViewUtils.show(hostEdit);
                subtitleEdit.setSingleLine(true);
            } else {
                ViewUtils.hide(hostEdit);
                subtitleEdit.setSingleLine(false);
            }

            // Missing or unparsable colors fall back to #6C6C6C.
            int nameColor = Color.parseColor("#6C6C6C");
            if (!TextUtils.isEmpty(form.iconColor)) {
                try {
                    nameColor = Color.parseColor(form.iconColor);
                } catch (Throwable e) {
                    LogUtils.logException(e);
                }
            }
            subtitleEdit.setTextColor(nameColor);
            subtitleEdit.setHintTextColor(nameColor);

            int infoColor = Color.parseColor("#6C6C6C");
            if (!TextUtils.isEmpty(form.categoryId)) {
                try {
                    infoColor = Color.parseColor(form.categoryId);
                } catch (Throwable e) {
                    LogUtils.logException(e);
                }
            }
            hostEdit.setTextColor(infoColor);
            hostEdit.setHintTextColor(infoColor);

        }
    }

    /**
     * Needs a non-null webApp. Fills a new WebAppData from the record: the name goes into iconUrl,
     * plus the URL and bgcolor. Text colors are picked from the color's lightness, and a parsed
     * color of 0 leaves them unset. setForm then merges the values, and onViewReady shows them if
     * the view was not created yet.
     */
    public void setWebApp(WebApp webApp) {
        this.webApp = webApp;
        WebAppData webAppData = new WebAppData();
        webAppData.iconUrl = this.webApp.getName();
        webAppData.url = this.webApp.getUrl();
        webAppData.bgColor = this.webApp.getBgcolor();
        //计算颜色，判断是否为浅色
        int color = ColorUtils.parseColorSafe(webAppData.bgColor);
        if (color != 0) {
            if (ColorUtils.isLightColor(color)) {
                webAppData.iconColor = "#6C6C6C";
                webAppData.categoryId = "#6C6C6C";
            } else {
                webAppData.iconColor = "#FFFFFF";
                webAppData.categoryId = "#FFFFFF";
            }
        }
        setForm(webAppData);
    }

}
