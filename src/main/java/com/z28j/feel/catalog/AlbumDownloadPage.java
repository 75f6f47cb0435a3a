/*
 * Presents the images captured for another page as a full-screen web view and sends their URLs to
 * SQDownloadService as an album. setPage must be called before the view is ready, because
 * onViewReady reads that page's resource cache. buildImageHtml renders the images cached so far;
 * requestResources then asks the page's sniffer for more, adds them to the cache and renders
 * again. Each render replaces imageUrls, which downloadAlbum reads when the user confirms through
 * the right button or when the host listener reports onAttach. onDestroy detaches the listener and
 * destroys the web view context.
 */
package com.z28j.feel.catalog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.garralia.feel.R;
import com.garralia.feel.StoragePaths;
import com.meltera.downloader.SQDownloadService;
import com.z28j.feel.netlog.WebResource;
import com.z28j.feel.netlog.WebResourceCache;
import com.z28j.feel.netlog.WebResourceInfo;
import com.app.feel.webview.SingleWebFragment;
import com.app.feel.webview.WebViewController;
import com.app.feel.webview.WebViewListener;
import com.z28j.feel.webview.resource.ResourceSniffer;
import com.z28j.mango.permission.PermissionCallback;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.task.ValueTask;
import com.z28j.mango.util.ActivityDispatcher;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.view.dialog.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images found on a page and saves them as an album.
 */
public class AlbumDownloadPage extends SingleWebFragment {

    private WebViewController page;
    /**
     * Replaced as a whole by each buildImageHtml call; while it is empty, downloadAlbum does
     * nothing.
     */
    private List<String> imageUrls = new ArrayList();

    public void setPage(WebViewController page) {
        this.page = page;
    }

    @Override
    public void onViewReady() {
        super.onViewReady();

        this.webViewContext.getSettings().fullScreen = true;
        this.webViewContext.getSettings().hideToolbar = true;
        // Registered here and removed in onDestroy, so any onAttach reported during the page's
        // life starts a download.
        this.webViewContext.getHostListener().addListener(pageListener);

        this.setUseWebTitle(false);
        this.setTitleResId(R.string.ql);
        this.setActionBarShown(true, 500L);

        titleOrDefault();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.webViewContext.getHostListener().removeListener(pageListener);
        this.webViewContext.destroy();
    }

    private WebViewListener pageListener = new WebViewListener() {
        @Override
        public void onAttach() {
            super.onAttach();
            downloadAlbum();
        }
    };

    /**
     * Renders from the cache first so images appear at once, then fetches more resources, which
     * triggers a second render.
     */
    private void titleOrDefault() {
        buildImageHtml();
        requestResources();
    }

    private void buildImageHtml() {
        final WebResourceCache netLoger = page.getNetLoger2();
        if (netLoger != null) {
            final List<String> links = new ArrayList();
            StringBuilder sb = new StringBuilder();
            List<WebResource> resources = new ArrayList();
            // The resources are copied into a local list so that both filtering passes work on the
            // same snapshot.
            resources.addAll(netLoger.getResources());
            // Prefer reasonably large images that are not extremely wide
            for (WebResource resource : resources) {
                // An image qualifies when each side exceeds 50 and the area exceeds 10000. For
                // example, 60x60 is rejected (area 3600) and 200x100 passes.
                if (resource != null &&
                        resource.getType() != null &&
                        resource.getType() == WebResource.ResourceType.IMAGE &&
                        resource.width > 50 &&
                        resource.height > 50 &&
                        resource.width * resource.height > 10000) {
                    float ratio = (float) resource.width / resource.height;
                    // The ratio is width over height, so only wide strips are dropped. A 600x100
                    // image gives 6 and is skipped, while a tall 100x600 image gives about 0.17
                    // and is kept.
                    if (ratio > 5) {
                        // drop
                    } else {
                        // The URL is HTML-escaped because it sits inside a single-quoted
                        // attribute; a null URL becomes the text "null".
                        sb.append("<img src='" + TextUtils.htmlEncode(String.valueOf(resource.url)) + "' width='100%'>");
                        links.add(resource.url);
                    }
                }
            }
            // If the size filter kept nothing, every image resource is used regardless of size, so
            // pages with only small images still produce an album.
            if (links.size() == 0) {
                for (WebResource resource : resources) {
                    if (resource != null && resource.getType() != null && resource.getType() == WebResource.ResourceType.IMAGE) {
                        sb.append("<img src='" + TextUtils.htmlEncode(String.valueOf(resource.url)) + "' width='100%'>");
                        links.add(resource.url);
                    }
                }
            }
            imageUrls = links;
            String html = "<head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'>" +
                    "<meta name='viewport' content='initial-scale=1'>" +
                    "<style> *{ margin: 0; padding: 0; } html,body{ width: 100% ; height: 100% ; background-color: white; }</style></head><body>";
            // A head with a UTF-8 charset, a scale-1 viewport and zero margins is put in front so
            // that each image spans the full width on a white page.
            sb.insert(0, html);
            sb.append("</body>");
            // The source page's URL is passed to loadHtml together with the generated markup.
            this.loadHtml(sb.toString(), page.getPageUrl());
            this.setShadowShown(true);

            this.setRightButton(R.string.m9, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog asks for confirmation to save all images and runs downloadAlbum
                    // only from its confirm action.
                    MessageDialog.showConfirm(AlbumDownloadPage.this.getHostActivity(), "确认保存所有图片？", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadAlbum();
                        }
                    });
                }
            });
        }
    }

    private void requestResources() {
        final WebResourceCache netLoger = page.getNetLoger2();
        if (netLoger != null) {
            ResourceSniffer sniffer = page.getSqInterface();
            if (sniffer != null) {
                final ResourceSniffer.ResourceListener callback = new ResourceSniffer.ResourceListener() {
                    @Override
                    public void onResourcesParsed(WebResourceInfo[] infos) {
                        // A null result is ignored, so the first render stays in place.
                        if (infos != null) {
                            ToastUtils.debugLog("RequestResource:" + infos.length);
                            int length = infos.length;
                            for (int i = 0; i < length; i++) {
                                WebResourceInfo info = infos[i];
                                netLoger.addWebResource(info);
                            }
                            // The new render is submitted to TaskScheduler with taskManager
                            // instead of running inside the sniffer callback.
                            TaskScheduler.submitValue(taskManager, new ValueTask(null) {
                                @Override
                                public void onResult(Object result) {
                                    super.onResult(result);
                                    buildImageHtml();
                                }
                            });
                        }
                    }
                };
                sniffer.requestResource(callback);
            }
        }
    }

    private void downloadAlbum() {
        // With nothing to save, no permission request is made.
        if (imageUrls.size() == 0) {
            return;
        }
        // The service is started only from the granted callback; a denial is only logged.
        ActivityDispatcher.dispatch("android.permission.WRITE_EXTERNAL_STORAGE", new PermissionCallback() {
            @Override
            public void onPermissionResult(boolean already) {
                ToastUtils.debugLog("onGranted");
                ToastUtils.showShortToast(ResourceUtils.getString2(R.string.g7));
                String[] url = new String[imageUrls.size()];
                for (int index = 0; index < url.length; index++) {
                    url[index] = imageUrls.get(index);
                }
                Intent intent = new Intent(AlbumDownloadPage.this.getHostActivity(), SQDownloadService.class);
                intent.setAction("START_DOWNLOAD_ALBUM");
                intent.putExtra("ALBUM_DATA", url);
                String title = AlbumDownloadPage.this.page.getPageTitle();
                // The page title is used as the album name, with the page URL as the fallback when
                // the title is null.
                String path = title != null ? title : AlbumDownloadPage.this.page.getPageUrl();
                // Separators are replaced so that the name stays a single path segment:
                // "news/today" becomes "news_today".
                path = path.replace(File.separator, "_");
                intent.putExtra("ALBUM_NAME", path);
                // The album goes under IMAGES inside whatever StoragePaths.getStorageDir currently
                // returns.
                intent.putExtra("ALBUM_PATH", StoragePaths.getImagesDir().getAbsolutePath());
                AlbumDownloadPage.this.getHostActivity().startService(intent);
            }

            @Override
            public void onPermissionDenied() {
                ToastUtils.debugLog("onDenied");
            }
        });
    }
}
