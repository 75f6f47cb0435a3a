/*
 * Shows a four-column grid of share targets for a text, a link (when a subject is set) or a file,
 * and carries out the tapped target's action. onContentReady builds the fixed entries; the copy,
 * SMS or QR entries that suit the content; the last used app stored by ShareHelper under the
 * current MIME type; and a final More entry. The click handler builds the text to send, switches
 * on the item type, then dismisses the grid. show can skip the grid and open RecentShareDialog
 * instead, and setShareContent must run before show because every step reads its fields.
 */
package com.z28j.mango.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.z28j.mango.R;
import com.z28j.mango.dialog.ChooseListDialog;
import com.z28j.mango.util.BitmapUtils;
import com.z28j.mango.util.ClipboardUtils;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.PackageUtils;
import com.z28j.mango.util.PackageUtils.AppInfo2;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.WeChatShare;
import com.z28j.mango.view.TemplateWebView;
import com.z28j.mango.view.dialog.MessageDialog;
import com.z28j.mango.view.row.DialogItem;
import com.z28j.mango.view.row.ItemGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid dialog offering the share targets for a text, a link or an image.
 */
public class ShareDialog extends ChooseListDialog {

    private String shareText;
    private File shareFile;
    private String subject;
    private GridView gridView;
    private ShareItemAdapter adapter;

    private String defaultTitle = ShareHelper.defaultIcon;
    private String formattedText = null;

    public ShareDialog(Context context) {
        super(context);
    }

    /**
     * Opens a separate ItemGroup dialog titled subject whose single row is a TemplateWebView
     * loading url. The row is 200 dp tall with 20 dp side margins and a 5 dp bottom margin. The QR
     * entry calls it with the QR label as the title and this dialog's subject as the url.
     */
    private void showPreviewDialog(Context context, String subject, final String url) {

        ItemGroup itemGroup = new ItemGroup(context);
        itemGroup.setTitle2(subject);

        DialogItem itemWebView = new DialogItem() {

            @Override
            public View createView(Context context) {

                TemplateWebView mWebView = new TemplateWebView(context);
                mWebView.loadUrlWithParam(url);
                return mWebView;
            }

            @Override
            public LinearLayout.LayoutParams createLayoutParams(Context context) {

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.height = DisplayUtils.dpToPx(200.0F);
                int horizontalPadding = DisplayUtils.dpToPx(20.0F);
                lp.setMargins(horizontalPadding, 0, horizontalPadding, DisplayUtils.dpToPx(5.0F));
                return lp;
            }
        };
        itemGroup.addItem(itemWebView);

        itemGroup.show();
    }

    private String refreshTitle() {

        if (shareFile != null) {
            return "image/*";
        }
        return "text/plain";
    }

    /**
     * A non-null subject1 enables the copy-link and QR entries and hides the tinted extra entry.
     * On click, it is also appended to the text or replaces it.
     */
    public ShareDialog setShareContent(String text, File file, String subject1) {

        shareText = text;
        shareFile = file;
        subject = subject1;
        return this;
    }

    @Override
    public void onContentReady() {

        super.onContentReady();

        gridView = new GridView(getContext());
        // The entry count is always seven or eight, which makes two rows. Four fixed entries, one
        // entry chosen by subject and one chosen by file give six in every combination. More adds
        // one, and a stored last app may add one more.
        gridView.setNumColumns(4);
        gridView.setSelector(R.color.transparent);

        adapter = new ShareItemAdapter();
        List<ShareItem> items = new ArrayList<ShareItem>();

        // The first four entries are always present and name fixed package and activity classes.
        // Their images come from the icon path fields of ShareHelper.
        AppInfo2 appInfo = new AppInfo2(null, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI",
                ResourceUtils.getString(R.string.WechatFriend));
        items.add(new ShareItem(0, appInfo, ShareHelper.iconWechatFriend));

        appInfo = new AppInfo2(null, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI",
                ResourceUtils.getString(R.string.WechatTimeLine));
        items.add(new ShareItem(0, appInfo, ShareHelper.iconWechatTimeline));

        appInfo = new AppInfo2(null, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity",
                ResourceUtils.getString(R.string.QQ));
        items.add(new ShareItem(0, appInfo, ShareHelper.iconQq));

        appInfo = new AppInfo2(null, "com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity",
                ResourceUtils.getString(R.string.Weibo));
        items.add(new ShareItem(0, appInfo, ShareHelper.iconWeibo));

        if (subject == null) {
            appInfo = new AppInfo2(null, "com.eg.android.AlipayGphone",
                    "com.alipay.mobile.quinox.splash.ShareDispenseActivity",
                    ResourceUtils.getString(R.string.Alipay));
            // Added only when there is no subject. Its icon is tinted with this color through the
            // grid adapter's color filter.
            items.add(new ShareItem(0, appInfo, ShareHelper.iconAlipay, Color.parseColor("#00A0E9")));
        }

        // Without a file, a subject gives a copy-link entry (type 4) and plain text gives a copy
        // entry (type 2). With a file, an SMS compose entry takes their place.
        if (shareFile == null) {
            if (subject != null) {
                appInfo = new AppInfo2(null, null, null, ResourceUtils.getString(R.string.copy_link));
                items.add(new ShareItem(4, appInfo, ShareHelper.iconCopyLink));
            }
            else {
                appInfo = new AppInfo2(null, null, null, ResourceUtils.getString(R.string.Copy));
                items.add(new ShareItem(2, appInfo, ShareHelper.iconCopy));
            }
        }
        else {
            appInfo = new AppInfo2(null, "com.android.mms", "com.android.mms.ui.ComposeMessageRouterActivity",
                    ResourceUtils.getString(R.string.Sms));
            items.add(new ShareItem(0, appInfo, ShareHelper.iconSms));
        }

        // 支持二维码分享
        if (subject != null) {
            if (ShareHelper.descriptionFormat != null) {
                formattedText = String.format(ShareHelper.descriptionFormat, subject);
            }

            // Type 3 entry: a click opens showPreviewDialog with the subject as the page to load.
            appInfo = new AppInfo2(null, null, null, ResourceUtils.getString(R.string.qrcode));
            ShareItem qrcodeDialogItem = new ShareItem(3, appInfo, ShareHelper.iconQrcode);
            items.add(qrcodeDialogItem);
        }

        // Null when a stored field is missing, the package is no longer installed or the cached
        // icon file is gone. ShareHelper also clears the record in those cases.
        ShareItem lastShareApp = ShareHelper.loadLastShareApp(refreshTitle());
        if (lastShareApp != null) {
            items.add(lastShareApp);
        }
        appInfo = new AppInfo2(null, null, null, ResourceUtils.getString(R.string.More));
        // More is always the last entry and opens the full list of targets.
        items.add(new ShareItem(1, appInfo, ShareHelper.iconMore));
        gridView.setAdapter(adapter);
        adapter.setItemList(items);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String shareTextReal;
                if (subject != null) {
                    shareTextReal = shareText + "  " + subject;
                }
                else {
                    shareTextReal = shareText;
                }
                if (!StringUtils.isEmpty(subject)
                        && (StringUtils.isEmpty(shareText) || StringUtils.contains(subject, shareText))) {
                    shareTextReal = subject;
                }

                final ShareItem item = (ShareItem) adapter.getItem(position);
                switch (item.type) {
                case 0: {
                    // Entries for this package go through WeChatShare instead of an intent. The
                    // class name picks timeline or session. Having a file picks an image share;
                    // otherwise it is a webpage share built from the subject, the text, and the
                    // share_description string followed by the subject.
                    if (item.appInfo.packageName.equals("com.tencent.mm")) {
                        if (item.appInfo.className.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                            if (shareFile == null) {
                                // The webpage thumbnail is the bundled asset, loaded synchronously
                                // by the image loader and scaled to 120 by 120.
                                Bitmap thumb = BitmapUtils.scaleBitmap(
                                        ImageLoader.getInstance().loadImageSync("assets://share/share.png"),
                                        120, 120);
                                WeChatShare.shareWebpageToTimeline(subject, shareText, ResourceUtils
                                        .getString(R.string.share_description)
                                        + subject, thumb);
                            }
                            else {
                                // The timeline image share passes the full decoded image, while
                                // the session image share below passes a 120 by 120 thumbnail.
                                WeChatShare.shareImageToTimeline(
                                        ImageLoader.getInstance().loadImageSync("file://" + shareFile.getAbsolutePath()),
                                        shareFile);
                            }
                        }
                        else {
                            if (shareFile == null) {
                                Bitmap thumb = BitmapUtils.scaleBitmap(
                                        ImageLoader.getInstance().loadImageSync("assets://share/share.png"),
                                        120, 120);
                                WeChatShare.shareWebpageToSession(subject, shareText, ResourceUtils
                                        .getString(R.string.share_description)
                                        + subject, thumb);
                            }
                            else {
                                Bitmap thumb = BitmapUtils.scaleBitmap(
                                        ImageLoader.getInstance().loadImageSync("file://" + shareFile.getAbsolutePath()),
                                        120, 120);
                                WeChatShare.shareImageToSession(
                                        thumb,
                                        shareFile);
                            }
                        }
                    }
                    else {
                        // Other packages get a send intent only if they are installed. Otherwise a
                        // prompt offers to open the market page for that package.
                        if (PackageUtils.checkInstalled(item.appInfo.packageName)) {
                            ShareHelper.shareToApp(item.appInfo, shareTextReal, shareFile);
                        }
                        else {
                            final MessageDialog mbField = new MessageDialog(getContext());
                            mbField.setTitle(R.string.Tips);
                            mbField.setContent(ResourceUtils.getString(R.string.UnInstallTips));
                            mbField.setLeftButton(ResourceUtils.getString(R.string.cancel),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            mbField.dismiss();
                                        }
                                    });
                            mbField.setRightButton(ResourceUtils.getString(R.string.ok),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            PackageUtils.openMarket(item.appInfo.packageName);
                                            mbField.dismiss();
                                        }
                                    });
                            mbField.show();
                        }
                    }
                    break;
                }
                // Falls through into case 2 after replacing the text with the subject, so copy
                // link puts only the link on the clipboard.
                case 4:
                    shareTextReal = subject;
                case 2: {
                    ClipboardUtils.copyToClipboard(shareTextReal);
                    ToastUtils.showShortResToast(R.string.TextCopyed);
                    break;
                }
                case 1: {
                    // Opens the full list with the combined text. The grid itself closes after the
                    // switch.
                    ShareHelper.showRecentShareDialog(shareTextReal, shareFile);
                    break;
                }
                case 3: {
                    showPreviewDialog(getContext(), ResourceUtils.getString(R.string.qrcode), subject);
                    break;
                }
                }

                // Runs for every item, so the grid also closes when the install prompt opens.
                dismiss();
            }
        });

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(gridView, lp);
    }

    @Override
    public void show() {
        // When PackageUtils.isChannel30190() is true, the grid is never shown and the full list
        // opens directly with the text and subject joined by two spaces. The click handler's rule
        // of sending the subject alone does not apply on this path.
        if (PackageUtils.isChannel30190()) {
            String shareTextReal;
            if (subject != null) {
                shareTextReal = shareText + "  " + subject;
            }
            else {
                shareTextReal = shareText;
            }
            ShareHelper.showRecentShareDialog(shareTextReal, shareFile);
        }
        else {
            super.show();
        }
    }
}
