/*
 * Translates a piece of text through up to three remote HTTP translation endpoints and shows the
 * result on screen. quickTranslate and translateAndShow first check settings, VIP status and text
 * length. Each then submits a Task whose compute step runs translateWithFallback and whose
 * onResult step turns the result into text with buildSequences. translateWithFallback calls
 * requestTranslate once per endpoint. requestTranslate builds that endpoint's query, parses the
 * JSON reply into a TranslateResult, and updates static per-endpoint error counters, which the
 * fallback reads to decide which endpoints to try.
 */
package com.z28j.translate;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;

import com.z28j.account.AccountDialogs;
import com.z28j.account.AccountManager;
import com.garralia.feel.R;
import com.z28j.gson.model.TranslateResult;
import com.z28j.mango.net.HttpUtil;
import com.z28j.mango.share.ShareHelper;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.ClipboardUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.LocaleUtils;
import com.z28j.mango.util.Md5Utils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.view.IOToast;
import com.z28j.mango.view.TextViewStyle;
import com.z28j.mango.view.row.ItemGroup;
import com.z28j.mango.view.row.ScrollTextItem;
import com.z28j.mango.view.row.SideTextButtonItem;
import com.z28j.setting.BrowserSettings;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helper class for fetching remote translations.
 */
public class Translator {
    /**
     * Consecutive failure count for the Google endpoint: requestTranslate raises it on a null or
     * invalid result and resets it to 0 on a valid one. translateWithFallback skips Google
     * entirely once it reaches 3.
     */
    private static int googleErrorCount;
    /**
     * Consecutive failure count for the Baidu endpoint. Reaching 3 does not stop Baidu for good,
     * because the last step of translateWithFallback calls Baidu again exactly when this count is
     * 3 or more.
     */
    private static int baiduErrorCount;
    /**
     * Consecutive failure count for the Youdao endpoint; translateWithFallback skips the Youdao
     * step for an invalid earlier result once this reaches 3, but not for a null one.
     */
    private static int youdaoErrorCount;

    /**
     * Returns null without sending anything, and without changing any counter, when url or text is
     * null or when the Baidu credentials are missing. For a URL other than the three known ones,
     * the map stays empty, the fetch still runs and no counter changes.
     */
    private static TranslateResult requestTranslate(String url,
                                                    String text) {
        if (url == null || text == null) {
            return null;
        }

        Map<String, String> params = new HashMap<>();
        // Google query: the source language is auto-detected and the target comes from the device
        // locale.
        if (TextUtils.equals(url, "https://translate.google.cn/translate_a/single")) {
            params.put("q", text);
            params.put("client", "gtx");
            params.put("dt", "t");
            params.put("dj", "1");
            params.put("ie", "UTF-8");
            params.put("sl", "auto");
            params.put("tl", getTargetLanguage(url));
        } else if (TextUtils.equals(url, "https://fanyi-api.baidu.com/api/trans/vip/translate")) {
            // Baidu needs an app id and a secret from the VIP config. If either is null the method
            // returns null, and translateWithFallback treats that like a failed call and moves on.
            String bdtsid = AccountManager.getInstance().getVipConfig().bdtsid;
            String bdtssk = AccountManager.getInstance().getVipConfig().bdtssk;

            if (bdtsid == null || bdtssk == null) {
                return null;
            }
            params.put("q", text);
            params.put("from", "auto");
            params.put("to", getTargetLanguage(url));
            params.put("appid", bdtsid);
            String salt = String.valueOf(System.currentTimeMillis() / 1);
            params.put("salt", salt);
            // The signature is the MD5 hex of app id, query, salt and secret joined in that order.
            // For example, app id "A", text "hi", salt "123" and secret "S" give
            // md5Hex("Ahi123S"). Reordering or altering any part changes the sign.
            params.put("sign", Md5Utils.md5Hex(bdtsid + text + salt + bdtssk));
        } else if (TextUtils.equals(url, "https://fanyi.youdao.com/translate")) {
            params.put("i", text);
            params.put("doctype", "json");
            params.put("type", getTargetLanguage(url));
        }

        // The same fetch call serves all three endpoints, with UTF-8 for both the request and the
        // response.
        String result = HttpUtil.fetchTextWithParams(url, params, "UTF-8", "UTF-8");

        // One TranslateResult class models all three response shapes, and isValid decides success.
        // A reply that fails to parse yields null, which counts as a failure below.
        TranslateResult translateResult = JsonUtils.fromJson(result, TranslateResult.class);

        //XXX 避免频繁发起错误请求
        if (translateResult != null && translateResult.isValid()) {
            // clear error count
            if (TextUtils.equals(url, "https://translate.google.cn/translate_a/single")) {
                googleErrorCount = 0;
            } else if (TextUtils.equals(url, "https://fanyi-api.baidu.com/api/trans/vip/translate")) {
                baiduErrorCount = 0;
            } else if (TextUtils.equals(url, "https://fanyi.youdao.com/translate")) {
                youdaoErrorCount = 0;
            }
        } else {
            // increment error count
            if (TextUtils.equals(url, "https://translate.google.cn/translate_a/single")) {
                googleErrorCount++;
            } else if (TextUtils.equals(url, "https://fanyi-api.baidu.com/api/trans/vip/translate")) {
                baiduErrorCount++;
            } else if (TextUtils.equals(url, "https://fanyi.youdao.com/translate")) {
                youdaoErrorCount++;
            }
        }

        // The result may be null or invalid; translateWithFallback checks both cases before
        // deciding on the next endpoint.
        return translateResult;
    }

    /**
     * Shows a short floating translation of text. It returns silently below API 23, when the
     * quickTs setting is off, or when the text is empty or longer than limitTransLength. A non-VIP
     * user who has used up maxQuickTSCount gets a VIP prompt instead.
     */
    public static void quickTranslate(final String text) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }

        if (!BrowserSettings.quickTs.getValue().booleanValue()) {
            return;
        }

        if (!AccountManager.getInstance().isVip()) {
            if (BrowserSettings.quickTsCount.getValue().intValue() >=
                    AccountManager.getInstance().getVipConfig().maxQuickTSCount) {
                // Turning the setting off before prompting makes later calls stop at the quickTs
                // check while the prompt is open.
                BrowserSettings.quickTs.setValue(false); // switch off to prevent bubbling more dialog
                AccountDialogs.promptVip(AppContext.getCurrentFrame(),
                        ResourceUtils.getString(R.string.s1),
                        String.format(ResourceUtils.getString(R.string.us),
                                AccountManager.getInstance().getVipConfig().maxQuickTSCount), new Runnable() {
                            @Override
                            public void run() {
                                // When the prompt's callback runs, the setting is turned back on
                                // whatever the VIP status. The text is retried only if the user is
                                // now VIP; otherwise the next call meets the same quota check
                                // again.
                                BrowserSettings.quickTs.setValue(true);
                                if (AccountManager.getInstance().isVip()) {
                                    quickTranslate(text); // 重试
                                }
                            }
                        });

                return;
            }
        }

        // This empty check comes after the quota check, so empty text from a user at the quota
        // still brings up the prompt.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // 超过免费翻译长度的文本不做快速翻译
        if (text.length() > AccountManager.getInstance().getVipConfig().limitTransLength) {
            return;
        }


        TaskScheduler.submit(new Task() {
            @Override
            public Object compute() {
                // compute runs the whole fallback chain, and onResult receives whatever it
                // returns, null included.
                return translateWithFallback(text.trim());
            }

            @Override
            public void onResult(Object data) {
                super.onResult(data);
                if (data == null) {
                    return;
                }
                TranslateResult result = (TranslateResult) data;
                CharSequence[] sequences = buildSequences(result);
                if (sequences == null) {
                    return;
                }
                // sequences[0] is the plain translation, with entries joined by CRLF.
                CharSequence srcText = sequences[0];
                if (TextUtils.isEmpty(srcText)) {
                    return;
                }
                // Nothing is shown when the translation equals the input, for example when the
                // text is already in the target language.
                if (TextUtils.equals(text.trim(), srcText.toString().trim())) {
                    return;
                }

                // The display time is 200 ms per character, with a floor of 3000 ms. For example,
                // 10 characters give 2000, which is raised to 3000, and 40 characters give 8000
                // ms.
                long showTime = srcText.length() * 200;
                if (showTime < 3000) {
                    showTime = 3000;
                }
                IOToast.Builder dialog = new IOToast.Builder(srcText.toString(), null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                dialog.setPersistent(true);
                dialog.setDuration(showTime);
                ToastUtils.showIOToast(dialog);

                // The quota grows only after a toast is actually shown, so failed, empty or
                // unchanged results do not use up free quick translations.
                if (!AccountManager.getInstance().isVip()) {
                    BrowserSettings.quickTsCount.setValue(BrowserSettings.quickTsCount.getValue().intValue() + 1);
                }
            }
        });
    }

    /**
     * Translates text and shows the source and the translation in a dialog with share and copy
     * buttons. Text longer than limitTransLength first shows a VIP prompt and is submitted only
     * from the prompt's callback; other text is submitted at once.
     */
    public static void translateAndShow(final String text) {
        final Task task = new Task() {
            @Override
            public Object compute() {
                return translateWithFallback(text.trim());
            }

            @Override
            public void onResult(Object data) {
                super.onResult(data);
                if (data == null) {
                    // This toast appears only when the final request returned null. A non-null but
                    // invalid result goes on to buildSequences, which may then produce empty text.
                    ToastUtils.showShortResToast(R.string.v0);
                    return;
                }

                TranslateResult result = (TranslateResult) data;
                CharSequence[] sequences = buildSequences(result);
                if (sequences == null) {
                    return;
                }
                // stringBlock1 holds only the translations and is what the share and copy buttons
                // use. stringBlock2 holds the colored source plus the translation and is what the
                // dialog shows.
                final CharSequence stringBlock1 = sequences[0];
                CharSequence stringBlock2 = sequences[1];

                TextViewStyle textViewStyle = new TextViewStyle(stringBlock2);
                textViewStyle.paintFlags = 32;
                textViewStyle.maxLines = 1000;
                textViewStyle.textSelectable = true;
                // Shorter text is larger and centered: under 30 characters gives size 22, 30 to 59
                // gives 18, and 60 or more gives 16 with the default gravity. For example, a
                // 45-character block is shown centered at size 18.
                if (stringBlock2.length() < 30) {
                    textViewStyle.gravity = Gravity.CENTER_HORIZONTAL;
                    textViewStyle.textSize = 22;
                } else if (stringBlock2.length() < 60) {
                    textViewStyle.gravity = Gravity.CENTER_HORIZONTAL;
                    textViewStyle.textSize = 18;
                } else {
                    textViewStyle.textSize = 16;
                }

                // Without a current activity the result is dropped and no message is shown.
                Activity activity = AppContext.getCurrentActivity();
                if (activity == null) {
                    return;
                }
                ItemGroup itemGroup = new ItemGroup(activity);
                ScrollTextItem scrollTextItem = new ScrollTextItem(textViewStyle);
                scrollTextItem.height = -2;
                itemGroup.addItem(scrollTextItem);
                // Share and copy both act on the plain translation only, never on the source text.
                itemGroup.addItem(new SideTextButtonItem(ResourceUtils.getString(R.string.ff),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ShareHelper.showShareDialog(stringBlock1.toString());
                            }
                        },
                        ResourceUtils.getString(R.string.am),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardUtils.copyTextWithToast(stringBlock1.toString());
                            }
                        }));
                itemGroup.show();
            }
        };

        // 超过免费长度的文本先提示开通 VIP
        if (text.length() > AccountManager.getInstance().getVipConfig().limitTransLength) {
            AccountDialogs.promptVip(AppContext.getCurrentFrame(),
                    ResourceUtils.getString(R.string.on),
                    String.format(ResourceUtils.getString(R.string.uv),
                            "" + AccountManager.getInstance().getVipConfig().maxTransLength), new Runnable() {
                        @Override
                        public void run() {
                            // Translation happens only if the prompt calls this Runnable;
                            // otherwise the request is dropped.
                            TaskScheduler.submit(task);
                        }
                    });
        } else {
            TaskScheduler.submit(task);
        }
    }

    /**
     * Build plain text string and span text string
     *
     * @param result src translate result
     * @return CharSequence[2] { plain text string, span text string }
     */
    private static CharSequence[] buildSequences(TranslateResult result) {
        // Reads the first non-empty response shape, in this order: trans_result, then sentences,
        // then the grouped translateResult. The returned array is never null, and a null result
        // gives two empty builders. For example, entries (Hi, Hola) and (Bye, Adios) give the
        // plain text "Hola\r\nAdios" and the spanned text "Hi\r\nHola\r\nBye\r\nAdios", with Hi
        // and Bye in the theme accent color.
        CharSequence[] sequences = new CharSequence[2];
        StringBuilder plainStringBuilder = new StringBuilder();
        sequences[0] = plainStringBuilder;
        SpannableStringBuilder spanStringBuilder = new SpannableStringBuilder();
        sequences[1] = spanStringBuilder;

        if (result == null) {
            return sequences;
        }

        if (result.trans_result != null && result.trans_result.length > 0) {
            for (int i = 0; i < result.trans_result.length; i++) {
                TranslateResult.TransResult transResult = result.trans_result[i];
                String srcStr = transResult.src != null ? transResult.src.trim() : "";
                String dstStr = transResult.dst != null ? transResult.dst.trim() : "";
                // An entry whose source and translation are both empty adds nothing, not even a
                // line break.
                if (TextUtils.isEmpty(srcStr) && TextUtils.isEmpty(dstStr)) {
                    continue;
                }
                // A separator goes only between entries, so the text never starts with a line
                // break.
                if (spanStringBuilder.length() > 0) { // add line gap if not first
                    spanStringBuilder.append("\r\n");
                }

                if (!TextUtils.isEmpty(srcStr)) { // 原文
                    SpannableString srcSpanString = new SpannableString(srcStr);
                    // The span is inclusive-exclusive over exactly the source, so the CRLF and the
                    // translation appended after it are not colored.
                    srcSpanString.setSpan(new ForegroundColorSpan(ThemeManager.getTheme().accentColor),
                            0, srcStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spanStringBuilder.append(srcSpanString);
                    spanStringBuilder.append("\r\n");
                }

                // 结果
                spanStringBuilder.append(dstStr);

                // An entry with a source but an empty translation still adds an empty line to the
                // plain text, keeping its line count equal to the number of entries kept.
                if (plainStringBuilder.length() > 0) { // add line gap if not first
                    plainStringBuilder.append("\r\n");
                }
                plainStringBuilder.append(dstStr);
            }
        } else if (result.sentences != null && result.sentences.length > 0) {
            for (int i = 0; i < result.sentences.length; i++) {
                // Same layout as the trans_result branch, reading the orig and trans fields.
                TranslateResult.Sentence sentence = result.sentences[i];

                String srcStr = sentence.orig != null ? sentence.orig.trim() : "";
                String dstStr = sentence.trans != null ? sentence.trans.trim() : "";
                if (TextUtils.isEmpty(srcStr) && TextUtils.isEmpty(dstStr)) {
                    continue;
                }
                if (spanStringBuilder.length() > 0) { // add line gap if not first
                    spanStringBuilder.append("\r\n");
                }

                if (!TextUtils.isEmpty(srcStr)) { // 原文
                    SpannableString srcSpanString = new SpannableString(srcStr);
                    srcSpanString.setSpan(new ForegroundColorSpan(ThemeManager.getTheme().accentColor),
                            0, srcStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spanStringBuilder.append(srcSpanString);
                    spanStringBuilder.append("\r\n");
                }

                // Google
                spanStringBuilder.append(dstStr);

                if (plainStringBuilder.length() > 0) { // add line gap if not first
                    plainStringBuilder.append("\r\n");
                }
                plainStringBuilder.append(dstStr);
            }
        } else if (result.translateResult != null && result.translateResult.length > 0) {
            for (TranslateResult.YDTransResult[] groups : result.translateResult) {
                if (result == null) {
                    continue;
                }

                // Each outer element is a group of segments. Their trimmed src and tgt parts are
                // joined without separators, and the group is then treated as one entry.
                StringBuilder tgtStringBuilder = new StringBuilder();
                StringBuilder srcStringBuilder = new StringBuilder();

                for (TranslateResult.YDTransResult ld : groups) {
                    if (!TextUtils.isEmpty(ld.tgt)) {
                        tgtStringBuilder.append(ld.tgt.trim());
                    }
                    if (!TextUtils.isEmpty(ld.src)) {
                        srcStringBuilder.append(ld.src.trim());
                    }
                }

                String srcStr = srcStringBuilder.toString().trim();
                String dstStr = tgtStringBuilder.toString().trim();

                if (TextUtils.isEmpty(srcStr) && TextUtils.isEmpty(dstStr)) {
                    continue;
                }
                if (spanStringBuilder.length() > 0) { // add line gap if not first
                    spanStringBuilder.append("\r\n");
                }

                if (!TextUtils.isEmpty(srcStr)) { // 原文
                    SpannableString srcSpanString = new SpannableString(srcStr);
                    srcSpanString.setSpan(new ForegroundColorSpan(ThemeManager.getTheme().accentColor),
                            0, srcStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spanStringBuilder.append(srcSpanString);
                    spanStringBuilder.append("\r\n");
                }

                // 结果
                spanStringBuilder.append(dstStr);

                if (plainStringBuilder.length() > 0) { // add line gap if not first
                    plainStringBuilder.append("\r\n");
                }
                plainStringBuilder.append(dstStr);
            }
        }

        return sequences;
    }

    /**
     * Picks the target language code. It starts as "en", which is used when there is no context or
     * locale; otherwise it is the locale's language code, with some endpoint-specific codes. For
     * example, a French locale gives "fra" for Baidu but "fr" for Google and Youdao.
     */
    private static String getTargetLanguage(String url) {
        String target = "en";
        Context context = AppContext.getContext();
        if (context != null) {
            Locale locale = LocaleUtils.getLocale(context);
            if (locale != null) {
                target = locale.getLanguage();
                // Only an exact zh-TW locale matches here and becomes "cht" for Baidu. For Youdao
                // it stays "zh", while other Chinese locales fall through to the next branch.
                if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
                    if (TextUtils.equals(url, "https://fanyi-api.baidu.com/api/trans/vip/translate")) {
                        target = "cht";
                    }
                } else if (TextUtils.equals(locale.getLanguage(), Locale.CHINESE.getLanguage())) {
                    if (TextUtils.equals(url, "https://fanyi.youdao.com/translate")) {
                        target = "zh-CHS";
                    }
                } else if (TextUtils.equals(locale.getLanguage(), Locale.ENGLISH.getLanguage())) {

                } else if (TextUtils.equals(locale.getLanguage(), Locale.JAPANESE.getLanguage())) {

                } else if (TextUtils.equals(locale.getLanguage(), Locale.KOREAN.getLanguage())) {
                    if (TextUtils.equals(url, "https://fanyi-api.baidu.com/api/trans/vip/translate")) {
                        target = "kor";
                    }
                } else if (TextUtils.equals(locale.getLanguage(), Locale.FRENCH.getLanguage())) {
                    if (TextUtils.equals(url, "https://fanyi-api.baidu.com/api/trans/vip/translate")) {
                        target = "fra";
                    }
                } else if (TextUtils.equals(locale.getLanguage(), Locale.GERMAN.getLanguage())) {
                }
            }
        }
        return target;
    }

    /**
     * Runs at most four requests in order: Google, Baidu, Youdao, then Baidu again. A null result
     * always moves on to the next step, and an invalid one moves on only when the counters allow
     * it. For example, if Google's count is 3 it is skipped. If Baidu then fails for the third
     * time, Youdao is tried; if Youdao is also invalid, the final step sees baiduErrorCount of at
     * least 3 and calls Baidu once more. The returned result may still be null or invalid.
     */
    private static TranslateResult translateWithFallback(String text) {
        TranslateResult translateResult = null;
        if (googleErrorCount < 3) {
            translateResult = requestTranslate("https://translate.google.cn/translate_a/single", text);
        }
        if (translateResult == null || (!translateResult.isValid() && baiduErrorCount < 3)) {
            translateResult = requestTranslate("https://fanyi-api.baidu.com/api/trans/vip/translate", text);
        }
        if (translateResult == null || (!translateResult.isValid() && youdaoErrorCount < 3)) {
            translateResult = requestTranslate("https://fanyi.youdao.com/translate", text);
        }
        if (translateResult == null || (!translateResult.isValid() && baiduErrorCount >= 3)) {
            translateResult = requestTranslate("https://fanyi-api.baidu.com/api/trans/vip/translate", text);
        }
        return translateResult;
    }
}
