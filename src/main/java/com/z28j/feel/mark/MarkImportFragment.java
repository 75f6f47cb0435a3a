/*
 * Lets the user pick bookmarks from a JSON list and import them. The list can come from a JSON
 * string set before the view is ready. It can also come from a page at bookmarkUrl, loaded in a
 * JavaScript-enabled web view whose finished-page script collects the links. loadBookmarks parses
 * the JSON off the UI thread into pre-checked rows. The action bar button passes the checked rows'
 * ImportBookmark objects to BookmarkManager. The top and content views share state: selection
 * changes update the count on the action bar.
 */
package com.z28j.feel.mark;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.garralia.feel.R;
import com.app.feel.webview.WebViewController;
import com.app.feel.webview.WebViewListener;
import com.z28j.gson.model.ImportBookmark;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.view.ImageStyle;
import com.z28j.mango.view.TextViewStyle;
import com.z28j.mango.menu.ActionBarView;
import com.z28j.mango.menu.ActionItem;
import com.z28j.mango.listview.ListItem;
import com.z28j.mango.listview.custom.CustomViewListView;
import com.z28j.mango.listview.CheckableListView.SelectionListener;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

public class MarkImportFragment extends PageFragment {

    /**
     * Built in createContentView; loadBookmarks and the import button read it afterwards.
     */
    private CustomViewListView listView;

    /**
     * Can still be null when the list first reports a selection, so the selection listener checks
     * it.
     */
    private ActionBarView menuView;

    /**
     * Built only once, so calling setupMenuItems again reuses the same items instead of adding
     * duplicates.
     */
    private List<ActionItem> menuItems;

    /**
     * When non-null, onViewReady loads this page in the web engine to extract bookmarks from it.
     */
    public String bookmarkUrl;

    /**
     * JSON array of ImportBookmark objects; null makes loadBookmarks do nothing.
     */
    public String bookmarkJson;

    /**
     * Created with the fragment even when bookmarkUrl is null, and destroyed in onDestroy either
     * way.
     */
    public WebViewController webEngine = new WebViewController();

    private WebViewListener webCallback = new WebViewListener() {
        @Override
        public void onPageStarted(String url, Bitmap favicon, String userAgent) {
            super.onPageStarted(url, favicon, userAgent);
            // Shows the action bar as soon as the bookmark page starts loading; 800 is passed
            // through as given.
            setActionBarShown(true, 800L);
        }

        @Override
        public void onPageFinished(String url, String title) {
            super.onPageFinished(url, title);

            // Runs in the loaded page: parseBookmarkNode walks document.body into a bookmark tree,
            // parseLinkList flattens its folder name and entries into links, and the JSON string
            // is handed to DevelopJsInterface.onReturnBookmarks.
            webEngine.evaluateScript("var bookmark={};parseBookmarkNode(document.body,bookmark);var links=new Array();parseLinkList(bookmark.folder_name,bookmark.bookmarks,links);DevelopJsInterface.onReturnBookmarks(JSON.stringify(links));");

            setShadowShown(true);
        }

        @Override
        public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        }

        @Override
        public void onDownloadRequested(String url) {
            super.onDownloadRequested(url);

            // The requested download string is stored as the bookmark JSON and parsed right away,
            // replacing any earlier list.
            bookmarkJson = url;
            loadBookmarks();
        }
    };

    @Override
    protected String getDefaultTitle() {
        return "MarkImportFragment";
    }

    public void setBookmarkJson(String bookmarkJson) {
        this.bookmarkJson = bookmarkJson;
    }

    @Override
    public void onViewReady() {
        // Runs first so a JSON string set through setBookmarkJson fills the list without waiting
        // for any page load.
        loadBookmarks();

        if (bookmarkUrl != null) {
            webEngine.attach(getHostActivity());
            webEngine.getSettings().setLoadsImagesAutomatically(false);
            // The listener is registered before loadUrlWithHeaders so onPageStarted and
            // onPageFinished for this load are not missed.
            webEngine.getHostListener().addListener(webCallback);
            // JavaScript must be on for the script in onPageFinished to run.
            webEngine.getSettings().javaScriptEnabled = true;
            webEngine.setPinned("parse_bookmarks", true);
            webEngine.loadUrlWithHeaders(bookmarkUrl, null);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new CustomViewListView(getHostActivity());
        // Edit mode makes rows checkable, which the import button relies on through
        // getSelectedItems.
        listView.setEditMode(true);
        setTitleResId(R.string.o3);

        listView.setListener(new SelectionListener() {
            @Override
            public void onSelectionChanged(List<ListItem> selectItems) {
                if (menuView != null) {
                    menuView.setItemCount(selectItems.size());
                }
            }
        });
        listView.setupCustomViewAdapter();

        return listView;
    }

    @Override
    protected View createTopView() {
        // 顶部工具栏
        menuView = new ActionBarView(getHostActivity());
        setupMenuItems();

        return menuView;
    }

    private void setupMenuItems() {
        if (menuItems == null) {
            menuItems = new ArrayList<>();

            menuItems.add(new ActionItem(new ImageStyle(R.string.lv), ResourceUtils.getString(R.string.o3), new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    List<ListItem> items = listView.getSelectedItems();
                    // An empty selection shows a toast and returns without starting any task.
                    if (items.size() == 0) {
                        ToastUtils.showShortResToast(R.string.de);

                        return;
                    }
                    final List<ImportBookmark> bookmarks = new ArrayList<>();
                    for (ListItem listItem : items) {
                        // The cast holds because loadBookmarks stores an ImportBookmark in each
                        // row's extra.
                        bookmarks.add((ImportBookmark) listItem.extra);
                    }

                    TaskScheduler.submit(new Task() {
                        @Override
                        public Object compute() {
                            BookmarkManager.getInstance().importBookmarks(bookmarks, false);
                            // The sync is submitted as its own task, so exitPage in onResult does
                            // not wait for it.
                            TaskScheduler.submit(new Task() {
                                @Override
                                public Object compute() {
                                    BookmarkManager.getInstance().syncIfNeeded();

                                    return null;
                                }
                            });

                            return null;
                        }

                        @Override
                        public void onResult(Object result) {
                            super.onResult(result);

                            // Leaves the page once importBookmarks has returned.
                            exitPage();
                        }
                    });
                }
            }));
        }

        menuView.setItems(menuItems);

        ViewUtils.show(menuView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        webEngine.getHostListener().removeListener(webCallback);
        // The listener is removed before destroy so the engine holds no callback into this
        // fragment.
        webEngine.destroy();
    }

    public void loadBookmarks() {
        if (bookmarkJson == null) {
            return;
        }
        // 执行耗时数据解析操作
        TaskScheduler.executeWithToken(taskManager, new Task() {
            @Override
            public Object compute() {
                // A parse that yields null returns null from compute, and onResult then leaves the
                // current list unchanged.
                ImportBookmark[] bookmarks = JsonUtils.fromJson(bookmarkJson, ImportBookmark[].class);
                if (bookmarks != null) {
                    List<ListItem> items = new ArrayList<>();
                    for (ImportBookmark bookmark : bookmarks) {
                        // Trimming happens before the length caps, so surrounding whitespace does
                        // not count toward them.
                        bookmark.title = bookmark.title != null ? bookmark.title.trim() : null;
                        bookmark.url = bookmark.url != null ? bookmark.url.trim() : null;
                        if (bookmark.title != null && bookmark.title.length() > 150) {
                            // Titles over 150 characters keep only their first 150; a
                            // 200-character title is cut to characters 0 through 149.
                            bookmark.title = bookmark.title.substring(0, 150);
                        }
                        if (bookmark.url != null && bookmark.url.length() > 450) {
                            // URLs over 450 characters are cut to their first 450.
                            bookmark.url = bookmark.url.substring(0, 450);
                        }
                        ListItem item = new ListItem();
                        item.title = new TextViewStyle(bookmark.title);
                        if(bookmark.path != null) {
                            item.info = new TextViewStyle(bookmark.path);
                        }
                        item.extra = bookmark;
                        // Every parsed bookmark starts checked, so importing right away takes the
                        // whole list.
                        item.checked = true;
                        items.add(item);
                    }

                    return items;
                }

                return bookmarks;
            }

            @Override
            public void onResult(Object result) {
                if (result != null) {
                    listView.getAdapter().setItemList((List<ListItem>) result);
                }
            }
        });
    }
}
