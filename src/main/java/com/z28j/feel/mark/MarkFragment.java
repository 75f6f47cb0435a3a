/*
 * Shows a list of saved marks and folders for one folder path and lets the user open, edit, move,
 * share, delete and select them. The list shows the folder held in hostPath; an empty path is the
 * top level, and the bookshelf and video tags are hidden folders with a reduced feature set. Each
 * change goes through the same cycle: a Task calls a BookmarkManager method in compute, then
 * returns markList.getMarkInfos(), and onResult puts that list into the adapter. Long-press menus
 * and the edit-mode action bar share the touch position, the selection state in markList and the
 * setEditMode switch. The editor dialog is static, so other screens can open it without this page.
 */
package com.z28j.feel.mark;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.z28j.account.AccountManager;
import com.z28j.account.LoginFragment;
import com.z28j.db.dao.Mark;
import com.garralia.feel.R;
import com.garralia.feel.UrlOpener;
import com.z28j.feel.catalog.BookLinks;
import com.z28j.feel.webapp.MakeWebAppFragment;
import com.z28j.feel.webapp.WebAppData;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.frame.ActionButton;
import com.z28j.mango.frame.FrameActivity;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.listview.ListItem;
import com.z28j.mango.listview.CheckableListView.SelectionListener;
import com.z28j.mango.menu.ActionBarView;
import com.z28j.mango.menu.ActionItem;
import com.z28j.mango.share.ShareHelper;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.ClipboardUtils;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.dialog.MessageDialog;
import com.z28j.mango.view.popup.ActionPopup;
import com.z28j.mango.view.popup.MenuItem2;
import com.z28j.mango.view.popup.TextItem;
import com.z28j.mango.view.row.ItemGroup;
import com.z28j.mango.view.row.SideTextButtonItem;
import com.z28j.mango.view.row.EditItem;
import com.z28j.mango.view.ImageStyle;
import com.z28j.rpc.RpcManager;
import com.z28j.video.VideoLinks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A page fragment that pushes a fresh copy of itself for each folder opened. Each copy keeps its
 * own hostPath, action bar and edit-mode state.
 */
public class MarkFragment extends PageFragment {
    /**
     * The "+" button on the right of the title bar. It stays null when hostPath is a hidden
     * folder, so leaving edit mode then clears the right button.
     */
    private ActionButton addButton;
    private MarkList markList;
    /**
     * The folder this page lists. It is set by the parent page before the push, or filled from the
     * KEY_HOST page argument in createContentView. It is copied into markList.keyword before each
     * refresh.
     */
    public String hostPath = "";
    private ActionBarView actionBar;
    /**
     * Raw screen coordinates of the latest touch on the list. The long-press popup is anchored at
     * this point, so it opens where the finger was.
     */
    private int touchX = 0;
    private int touchY = 0;
    /**
     * Built lazily on the first switch into edit mode and reused after that. Being non-null is
     * also the sign that the action bar has been shown at least once.
     */
    private List<ActionItem> actionItems;

    /**
     * Builds and shows the add/edit dialog with title, url and folder fields. For an existing mark
     * (mark non-null) it edits that record; otherwise it saves a new one. callable runs after the
     * save task finishes and lets the caller reload its list. It returns without doing anything
     * when no activity is current.
     */
    private static void buildEditorDialog(final String title, final String url, final String path, final Mark mark, List<String> list, final Callable callable) {
        Activity activity = AppContext.getCurrentActivity();
        if (activity == null) {
            return;
        }
        final ItemGroup itemGroup = new ItemGroup(activity);
        boolean isBookshelf = BookLinks.isBookshelfUrl(path);
        int titleHintRes = R.string.hu;
        if (isBookshelf) {
            itemGroup.setTitle(R.string.hu);
        } else {
            itemGroup.setTitle(mark != null ? R.string.k4 : R.string.pu);
        }
        // The title hint is R.string.hx for normal folders and R.string.hu on the bookshelf path.
        // The 150 limit matches the truncation done on save.
        final EditItem titleItem = new EditItem(title, ResourceUtils.getString2(!BookLinks.isBookshelfUrl(path) ? R.string.hx : titleHintRes), 150);
        itemGroup.addItem(titleItem);
        // Hidden paths (bookshelf, videos) get neither a url nor a folder field
        final EditItem urlItem;
        // For hidden paths urlItem and pathItem stay null. The save handler then falls back to the
        // url and path passed into this method, so those records can only be retitled.
        if (!isHiddenPath(path)) {
            urlItem = new EditItem(url, ResourceUtils.getString2(R.string.gp), 450);
            itemGroup.addItem(urlItem);
        } else {
            urlItem = null;
        }
        final EditItem pathItem;
        if (!isHiddenPath(path)) {
            final EditItem folderItem = new EditItem(path, ResourceUtils.getString2(R.string.u8), 80);
            itemGroup.addItem(folderItem);
            // The folder picker shows existing folders other than hidden ones, and it is added
            // only if at least one remains. Tapping a folder writes it into the folder field,
            // which stays editable by hand.
            if (list != null) {
                List<String> folders = new ArrayList<>();
                for (String folder : list) {
                    if (isHiddenPath(folder)) {
                        continue;
                    }
                    folders.add(folder);
                }
                if (folders.size() > 0) {
                    itemGroup.addItem(new FolderPicker(folders, path, new FolderPicker.OnPathSelectedListener() {
                        @Override
                        public void onPathSelected(String selected) {
                            folderItem.getEditText().setText(selected);
                        }
                    }));
                }
            }
            pathItem = folderItem;
        } else {
            pathItem = null;
        }
        String saveText = ResourceUtils.getString2(R.string.q6);
        // On the bookshelf path, a url that BookmarkManager cannot find yet gets the R.string.hf
        // label instead of the usual save label. An existing entry keeps "save".
        String confirmText = BookLinks.isBookshelfUrl(path) && BookmarkManager.getInstance().findByUrl(url) == null ? ResourceUtils.getString2(R.string.hf) : saveText;
        // The left button just dismisses the dialog. The right button checks and saves the fields.
        itemGroup.addItem(new SideTextButtonItem(ResourceUtils.getString2(R.string.in), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemGroup.dismiss();
            }
        }, confirmText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText titleText = titleItem.getEditText();
                EditText pathText = null;
                EditText urlText;
                if (urlItem != null) {
                    urlText = urlItem.getEditText();
                } else {
                    urlText = null;
                }
                if (pathItem != null) {
                    pathText = pathItem.getEditText();
                }
                // Checks run in order: title, then url, then folder. The first failure shows its
                // toast and leaves the dialog open for correction.
                if (titleText != null) {
                    String newTitle = titleText.getText().toString();
                    int errorRes;
                    if (StringUtils.isEmpty(newTitle)) {
                        errorRes = R.string.gc;
                    } else {
                        // Over-long input is cut rather than rejected. For example, a
                        // 200-character title is saved as its first 150 characters, a url as its
                        // first 450, and a folder as its first 80.
                        if (newTitle.length() > 150) {
                            newTitle = newTitle.substring(0, 150);
                        }
                        String newUrl;
                        if (urlText != null) {
                            // The url is trimmed, so a url of spaces only counts as empty and
                            // triggers the R.string.gq toast.
                            newUrl = urlText.getText().toString().trim();
                        } else {
                            newUrl = url;
                        }
                        if (StringUtils.isEmpty(newUrl)) {
                            errorRes = R.string.gq;
                        } else {
                            if (newUrl.length() > 450) {
                                newUrl = newUrl.substring(0, 450);
                            }
                            String newPath;
                            if (pathText != null) {
                                newPath = pathText.getText().toString().trim();
                            } else {
                                newPath = path;
                            }
                            if (newPath.length() > 80) {
                                newPath = newPath.substring(0, 80);
                            }
                            if (newTitle.length() <= 150) {
                                // A normal folder may not be renamed to the bookshelf tag. In that
                                // case the click returns at the inner return, with no save, no
                                // toast, and the dialog left open. Records already on a hidden
                                // path skip this check, because their path cannot be edited.
                                if (isHiddenPath(path) || !StringUtils.isEqual(newPath, BookLinks.getBookshelfTag())) {
                                    final String finalTitle = newTitle;
                                    final String finalUrl = newUrl;
                                    final String finalPath = newPath;
                                    TaskScheduler.submit(new Task() {
                                        @Override
                                        public Object compute() {
                                            // Updates change the Mark object in place and pass the
                                            // url from before the edit as the second argument. A
                                            // new entry goes through saveBookmark with the fixed
                                            // arguments false and 0.
                                            if (mark != null) {
                                                mark.setTitle(finalTitle);
                                                mark.setUrl(finalUrl);
                                                mark.setPath(finalPath);
                                                BookmarkManager.getInstance().updateMark(mark, url);
                                            } else {
                                                BookmarkManager.getInstance().saveBookmark(finalUrl, finalTitle, false, 0, finalPath);
                                            }
                                            return null;
                                        }

                                        @Override
                                        public void onResult(Object result) {
                                            try {
                                                // Any exception thrown by the caller's callback is
                                                // swallowed, so a failing reload cannot break the
                                                // save result.
                                                if (callable != null) {
                                                    callable.call();
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                    // The dialog closes as soon as the task is submitted, without
                                    // waiting for the write to finish.
                                    itemGroup.dismiss();
                                    return;
                                }
                                return;
                            }
                            errorRes = R.string.ge;
                        }
                    }
                    ToastUtils.showShortResToast(errorRes);
                }
            }
        }));
        itemGroup.show();
    }

    /**
     * Opens the editor for an existing mark from outside this page. There is no callback, so no
     * list is reloaded afterwards.
     */
    public static void editMark(Mark mark) {
        buildEditorDialog(mark.getTitle(), mark.getUrl(), mark.getPath(), mark, BookmarkManager.getInstance().listPaths(), null);
    }

    /**
     * Sets the mark's time to now and stores it with a null second argument, then reloads the
     * list. Nothing happens if the record or its mark is null.
     */
    private void touchMark(final MarkRecord record) {
        if (record != null) {
            final Mark mark = record.getMark();
            if (mark != null) {
                TaskScheduler.submit(new Task() {
                    @Override
                    public Object compute() {
                        mark.setTime(System.currentTimeMillis());
                        BookmarkManager.getInstance().updateMark(mark, null);
                        return markList.getMarkInfos();
                    }

                    @Override
                    public void onResult(Object obj) {
                        if (obj != null) {
                            markList.getAdapter().setItemList((List) obj);
                        }
                    }
                });
            }
        }
    }

    /**
     * Wraps buildEditorDialog with a callback that reloads this page's list. The reload runs
     * through executeWithToken with this fragment's task manager, not a plain submit.
     */
    private void showEditor(String title, String url, String path, Mark mark, List<String> paths) {
        buildEditorDialog(title, url, path, mark, paths, new Callable() {
            @Override
            public Object call() {
                TaskScheduler.executeWithToken(getTaskManager(), new Task() {
                    @Override
                    public Object compute() {
                        return markList.getMarkInfos();
                    }

                    @Override
                    public void onResult(Object result) {
                        super.onResult(result);
                        if (result != null) {
                            markList.getAdapter().setItemList((List) result);
                        }
                    }
                });
                return null;
            }
        });
    }

    /**
     * Entry point for other screens to add a new mark at a given path. The caller's callable runs
     * once the save completes.
     */
    public static void showNewMarkEditor(String title, String url, String path, Callable callable) {
        buildEditorDialog(title, url, path, null, BookmarkManager.getInstance().listPaths(), callable);
    }

    private void openMarkPage(Mark mark) {
        showEditor(mark.getTitle(), mark.getUrl(), mark.getPath(), mark, markList.paths);
    }

    /**
     * The bookshelf and video tags are the two hidden paths. They get no url or folder fields, no
     * move or rename actions, and no add button.
     */
    private static boolean isHiddenPath(String str) {
        return BookLinks.isBookshelfUrl(str) || VideoLinks.isVideoTag(str);
    }

    /**
     * Entering edit mode shows the action bar and passes null to setRightButton, which hides the
     * add button. Leaving fades the bar out and puts addButton back.
     */
    private void setEditMode(boolean z) {
        ActionButton actionButton;
        if (z) {
            buildActionItems();
            markList.setEditMode(true);
            actionButton = null;
        } else {
            hideActionBar();
            markList.setEditMode(false);
            actionButton = addButton;
        }
        setRightButton(actionButton);
    }

    private void hideActionBar() {
        // Nothing to fade before the bar has been built. createTopView starts it hidden.
        if (actionItems != null) {
            ViewUtils.fadeOutDuration(actionBar, R.anim.e);
        }
    }

    /**
     * Defines the bulk actions on the checked rows. The list is built once per fragment, so
     * whether the move item is included depends on hostPath at first use; hostPath does not change
     * after that.
     */
    private void buildActionItems() {
        if (actionItems == null) {
            actionItems = new ArrayList<>();
            actionItems.add(ActionItem.createForType(1, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every bulk action stops with the R.string.de toast when nothing is checked.
                    // Edit mode is left on in that case.
                    final List<ListItem> selectedItems = markList.getSelectedItems();
                    if (selectedItems.size() == 0) {
                        ToastUtils.showShortResToast(R.string.de);
                        return;
                    }
                    // Edit mode ends before the work is submitted. The reloaded list then lands in
                    // a non-edit list.
                    setEditMode(false);
                    final List arrayList = new ArrayList();
                    for (ListItem listItem : selectedItems) {
                        // Rows whose extra is missing or has no Mark, such as folder rows, are
                        // skipped. Only real marks reach deleteMarks.
                        if (listItem.extra != null) {
                            Mark mark = ((MarkRecord) listItem.extra).getMark();
                            if (mark != null) {
                                arrayList.add(mark);
                            }
                        }
                    }
                    TaskScheduler.submit(new Task() {
                        @Override
                        public Object compute() {
                            BookmarkManager.getInstance().deleteMarks(arrayList);
                            return markList.getMarkInfos();
                        }

                        @Override
                        public void onResult(Object obj) {
                            if (obj != null) {
                                markList.getAdapter().setItemList((List) obj);
                            }
                        }
                    });
                }
            }));
            // Move is offered only outside hidden folders, matching the editor, which has no
            // folder field there.
            if (!isHiddenPath(hostPath)) {
                actionItems.add(new ActionItem(new ImageStyle(R.string.nl, DisplayUtils.dpToPx(2.0f)), ResourceUtils.getString2(R.string.k5), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final List<ListItem> selectedItems = markList.getSelectedItems();
                        if (selectedItems.size() == 0) {
                            ToastUtils.showShortResToast(R.string.de);
                            return;
                        }
                        // The folder field starts with the path of the last selected mark that has
                        // one. It is null if none of the checked rows carry a Mark.
                        String str = null;
                        final List arrayList = new ArrayList();
                        for (ListItem listItem : selectedItems) {
                            if (listItem.extra != null) {
                                Mark mark = ((MarkRecord) listItem.extra).getMark();
                                if (mark != null) {
                                    arrayList.add(mark);
                                    str = mark.getPath();
                                }
                            }
                        }
                        final ItemGroup itemGroup = new ItemGroup(getHostActivity());
                        itemGroup.setTitle2(ResourceUtils.getString2(R.string.k5));
                        final EditItem editItem = new EditItem(str, ResourceUtils.getString2(R.string.u8), 80);
                        itemGroup.addItem(editItem);
                        if (markList.paths != null && markList.paths.size() > 0) {
                            itemGroup.addItem(new FolderPicker(markList.paths, str, new FolderPicker.OnPathSelectedListener() {
                                @Override
                                public void onPathSelected(String selected) {
                                    editItem.getEditText().setText(selected);
                                    ViewUtils.hideKeyboard();
                                }
                            }));
                        }
                        itemGroup.addItem(new SideTextButtonItem(ResourceUtils.getString2(R.string.in), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                itemGroup.dismiss();
                            }
                        }, ResourceUtils.getString2(R.string.q6), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final String str;
                                EditText b = editItem.getEditText();
                                if (b != null) {
                                    // The target path is trimmed. A null EditText passes null to
                                    // moveMarks.
                                    str = b.getText().toString().trim();
                                } else {
                                    str = null;
                                }
                                TaskScheduler.submit(new Task() {
                                    @Override
                                    public Object compute() {
                                        BookmarkManager.getInstance().moveMarks(str, arrayList);
                                        return markList.getMarkInfos();
                                    }

                                    @Override
                                    public void onResult(Object obj) {
                                        if (obj != null) {
                                            markList.getAdapter().setItemList((List) obj);
                                        }
                                    }
                                });
                                itemGroup.dismiss();
                                // Edit mode is left only after a move is confirmed. Cancelling the
                                // dialog keeps the selection so the user can try again.
                                setEditMode(false);
                            }
                        }));
                        itemGroup.show();
                    }
                }));
            }
            // The share action builds plain text from the checked rows. Each title goes on its own
            // line, and a url line is added only when more than one row is checked.
            actionItems.add(ActionItem.createForType(3, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<ListItem> selectedItems = markList.getSelectedItems();
                    if (selectedItems.size() == 0) {
                        ToastUtils.showShortResToast(R.string.de);
                        return;
                    }
                    setEditMode(false);
                    StringBuilder sb = new StringBuilder();
                    for (ListItem listItem : selectedItems) {
                        MarkRecord markRecord = (MarkRecord) listItem.extra;
                        if (!TextUtils.isEmpty(markRecord.getTitle())) {
                            sb.append(markRecord.getTitle() + "\r\n");
                        }
                        // For example, rows "A" at u1 and "B" at u2 give "A\r\nu1  \r\n\r\nB\r\nu2
                        // \r\n\r\n".
                        if (!TextUtils.isEmpty(markRecord.getUrl()) && selectedItems.size() > 1) {
                            sb.append(markRecord.getUrl() + "  \r\n\r\n");
                        }
                    }
                    // With a single row, the text holds only the title, and the url is passed to
                    // showTextShareDialog as a separate argument.
                    if (selectedItems.size() == 1) {
                        ShareHelper.showTextShareDialog(sb.toString(), ((MarkRecord) selectedItems.get(0).extra).getUrl());
                    } else {
                        ShareHelper.showShareDialog(sb.toString());
                    }
                }
            }));
        }
        // The action bar is refreshed and shown on every entry into edit mode, even when the items
        // are cached.
        actionBar.setItems(actionItems);
        ViewUtils.show(actionBar);
    }

    /**
     * Adds a new mark in the current folder, with that folder prefilled and the known folders
     * offered in the picker.
     */
    private void addMark() {
        showEditor(null, null, hostPath, null, markList.paths);
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // KEY_HOST is read only when no parent has set hostPath yet. Its "bookshelf" and "videos"
        // values map to their tags; any other value leaves the page at the top level.
        Bundle pageArgs = getPageArgs();
        if (pageArgs != null && StringUtils.isEmpty(this.hostPath)) {
            String string = pageArgs.getString("KEY_HOST");
            if (string != null) {
                if (StringUtils.isEqual(string, "bookshelf")) {
                    this.hostPath = BookLinks.getBookshelfTag();
                } else if (StringUtils.isEqual(string, "videos")) {
                    this.hostPath = VideoLinks.getVideoType();
                }
            }
        }
        this.markList = new MarkList(getHostActivity());
        this.markList.keyword = this.hostPath;
        if (getTitle() == null) {
            setTitleResId(R.string.hv);
        }
        // This only records coordinates for the popup. Returning false lets the list go on
        // handling the touch as a click, long press or scroll.
        this.markList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touchX = (int) motionEvent.getRawX();
                touchY = (int) motionEvent.getRawY();
                return false;
            }
        });
        this.markList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long j) {
                // In edit mode a long press is consumed without a menu, so taps there only toggle
                // selection.
                if (markList.isEditMode()) {
                    return true;
                }
                ListItem listItem = (ListItem) markList.getAdapter().getItem(i);
                if (listItem == null || listItem.extra == null) {
                    return true;
                }
                List<MenuItem2> arrayList = new ArrayList<>();
                // A String extra marks a folder row. Its menu offers the R.string.be dialog that
                // calls movePath on the folder (not for hidden folders or inside a hidden host),
                // delete after confirmation, and touch of its newest record.
                if (listItem.extra instanceof String) {
                    final String str = (String) listItem.extra;
                    if (!(isHiddenPath(str) || isHiddenPath(hostPath))) {
                        arrayList.add(new TextItem(ResourceUtils.getString2(R.string.be), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final ItemGroup itemGroup = new ItemGroup(getHostActivity());
                                itemGroup.setTitle(R.string.k5);
                                final EditItem editItem = new EditItem(str, ResourceUtils.getString2(R.string.u8), 80);
                                itemGroup.addItem(editItem);
                                if (markList.paths != null && markList.paths.size() > 0) {
                                    List<String> folders = new ArrayList<>();
                                    for (String folder : markList.paths) {
                                        if (isHiddenPath(folder)) {
                                            continue;
                                        }
                                        folders.add(folder);
                                    }
                                    itemGroup.addItem(new FolderPicker(folders, str, new FolderPicker.OnPathSelectedListener() {
                                        @Override
                                        public void onPathSelected(String selected) {
                                            editItem.getEditText().setText(selected);
                                            ViewUtils.hideKeyboard();
                                        }
                                    }));
                                }
                                itemGroup.addItem(new SideTextButtonItem(ResourceUtils.getString2(R.string.in), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        itemGroup.dismiss();
                                    }
                                }, ResourceUtils.getString2(R.string.q6), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        final String newName;
                                        EditText b = editItem.getEditText();
                                        if (b != null) {
                                            newName = b.getText().toString().trim();
                                        } else {
                                            newName = null;
                                        }
                                        // Renaming a folder to the bookshelf tag is ignored
                                        // silently, and the dialog stays open, matching the rule
                                        // in the editor dialog.
                                        if (!StringUtils.isEqual(newName, BookLinks.getBookshelfTag())) {
                                            TaskScheduler.submit(new Task() {
                                                @Override
                                                public Object compute() {
                                                    BookmarkManager.getInstance().movePath(str, newName);
                                                    return markList.getMarkInfos();
                                                }

                                                @Override
                                                public void onResult(Object obj) {
                                                    if (obj != null) {
                                                        markList.getAdapter().setItemList((List) obj);
                                                    }
                                                }
                                            });
                                            itemGroup.dismiss();
                                        }
                                    }
                                }));
                                itemGroup.show();
                            }
                        }));
                    }
                    arrayList.add(new TextItem(ResourceUtils.getString2(R.string.au), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The positive listener of the confirmation dialog runs deleteByPath
                            // for the whole folder. The other button does nothing here.
                            MessageDialog.showDialog(getHostActivity(), ResourceUtils.getString2(R.string.ga), ResourceUtils.getString2(R.string.jg), ResourceUtils.getString2(R.string.in), ResourceUtils.getString2(R.string.q6), null, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    TaskScheduler.submit(new Task() {
                                        @Override
                                        public Object compute() {
                                            BookmarkManager.getInstance().deleteByPath(str);
                                            return markList.getMarkInfos();
                                        }

                                        @Override
                                        public void onResult(Object obj) {
                                            if (obj != null) {
                                                markList.getAdapter().setItemList((List) obj);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }));
                    arrayList.add(new TextItem(ResourceUtils.getString2(R.string.hz), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // findLatestByPath is called directly in the click handler. touchMark
                            // accepts a null result and does nothing with it.
                            MarkRecord record = BookmarkManager.getInstance().findLatestByPath(str);
                            touchMark(record);
                        }
                    }));
                } else if (listItem.extra instanceof MarkRecord) {
                    final MarkRecord record = (MarkRecord) listItem.extra;
                    arrayList.add(new TextItem(ResourceUtils.getString2(R.string.ff), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MarkRecord markRecord = record;
                            StringBuilder sb = new StringBuilder();
                            // A single share carries only the title text, with the url passed
                            // separately, as in the one-row bulk share.
                            if (!TextUtils.isEmpty(markRecord.getTitle())) {
                                sb.append(markRecord.getTitle() + "\r\n");
                            }
                            ShareHelper.showTextShareDialog(sb.toString(), markRecord.getUrl());
                        }
                    }));
                    arrayList.add(new TextItem(ResourceUtils.getString2(R.string.be), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (record != null && record.getMark() != null) {
                                MarkFragment.this.openMarkPage(record.getMark());
                            }
                        }
                    }));
                    arrayList.add(new TextItem(ResourceUtils.getString2(R.string.au), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TaskScheduler.submit(new Task() {
                                @Override
                                public Object compute() {
                                    Mark mark = record.getMark();
                                    if (mark != null) {
                                        BookmarkManager.getInstance().deleteMark(mark);
                                    }
                                    return markList.getMarkInfos();
                                }

                                @Override
                                public void onResult(Object obj) {
                                    if (obj != null) {
                                        markList.getAdapter().setItemList((List) obj);
                                    }
                                }
                            });
                        }
                    }));
                    arrayList.add(new TextItem(ResourceUtils.getString2(R.string.hz), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            touchMark(record);
                        }
                    }));
                    // Opens MakeWebAppFragment with a form prefilled from the mark: the title goes
                    // into iconUrl, the url into url, and the color into iconPadding only when a
                    // color is set.
                    arrayList.add(new TextItem(ResourceUtils.getString2(R.string.hg), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (record == null) {
                                return;
                            }
                            Mark mark = record.getMark();
                            if (mark != null) {
                                MakeWebAppFragment makeWebAppFragment = new MakeWebAppFragment();
                                WebAppData webAppData = new WebAppData();
                                webAppData.iconUrl = mark.getTitle();
                                webAppData.url = mark.getUrl();
                                if (mark.getColor() != null) {
                                    webAppData.iconPadding = mark.getColor();
                                }
                                makeWebAppFragment.setForm(webAppData);
                                pushPage(makeWebAppFragment);
                            }
                        }
                    }));
                    arrayList.add(new TextItem(ResourceUtils.getString2(R.string.j7), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MarkRecord markRecord = record;
                            if (markRecord != null) {
                                ClipboardUtils.copyTextWithToast(markRecord.getUrl());
                            }
                        }
                    }));
                    // Checks the pressed row first, so edit mode opens with it already selected.
                    // When edit mode is already on, the row is not checked and the call switches
                    // edit mode off.
                    arrayList.add(new TextItem(ResourceUtils.getString2(R.string.d0), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!markList.isEditMode()) {
                                markList.setItemChecked(i, true);
                            }
                            setEditMode(!markList.isEditMode());
                        }
                    }));
                } else {
                    return true;
                }
                // The popup opens at the last recorded touch point, not at the row's bounds.
                ActionPopup.show4(getHostActivity(), touchX, touchY, arrayList);
                return true;
            }
        });
        this.markList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                AnalyticsUtils.newEvent("ClickMarkItem").send();
                ListItem listItem = (ListItem) markList.getAdapter().getItem(i);
                if (!(listItem == null || listItem.extra == null)) {
                    // Opening a folder pushes a new instance with hostPath and title set before
                    // the push. createContentView then keeps that path and skips KEY_HOST.
                    if (listItem.extra instanceof String) {
                        String str = (String) listItem.extra;
                        MarkFragment markFragment = new MarkFragment();
                        markFragment.setTitle(str);
                        markFragment.hostPath = str;
                        pushPage(markFragment);
                    } else if (listItem.extra instanceof MarkRecord) {
                        // The result of openUrl decides whether this page is popped. Only a return
                        // value of 2 pops it, and only when a FrameActivity host exists.
                        int openUrl = UrlOpener.openUrl(getHostActivity(), ((MarkRecord) listItem.extra).getUrl(), false);
                        FrameActivity hostActivity2 = getHostActivity2();
                        if (hostActivity2 != null && openUrl == 2) {
                            hostActivity2.popPage(true);
                        }
                    }
                }
            }
        });
        // Keeps the count on the action bar in step with the checked rows. The null check covers
        // selection changes before createTopView has run.
        this.markList.setListener(new SelectionListener() {
            @Override
            public void onSelectionChanged(List<ListItem> list) {
                if (actionBar != null) {
                    actionBar.setItemCount(list.size());
                }
            }
        });
        if (!isHiddenPath(this.hostPath)) {
            this.addButton = new ActionButton(R.string.n1, DisplayUtils.dpToPx(11.0f), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addMark();
                }
            });
            setRightButton(this.addButton);
        }
        // loginListener is set by a field initializer, so it is already non-null here. A login
        // event triggers a full list reload.
        EventBus.getInstance().subscribe("EVENT_LOGINED", loginListener);
        markList.setupCustomViewAdapter();
        // The list is wrapped in a pull-to-refresh layout that is enabled only on the top-level
        // page. Folder pages cannot pull to sync.
        final SwipeRefreshLayout swipeLayout = new SwipeRefreshLayout(getHostActivity());
        swipeLayout.addView(markList, -1, -1);
        if (!StringUtils.isEmpty(hostPath)) {
            swipeLayout.setEnabled(false);
        }
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AnalyticsUtils.reportClick("clickSyncCloudBookmarks");
                // Cloud sync runs only when RpcManager is initialized, the page is the top level
                // and the user is logged in. Without a login the login page is pushed, and in
                // either case the spinner stops at once.
                if (RpcManager.initialized && StringUtils.isEmpty(hostPath)) {
                    if (AccountManager.getInstance().isLoggedIn()) {
                        ToastUtils.showShortResToast(R.string.g0);
                        TaskScheduler.submit(new Task() {
                            @Override
                            public Object compute() {
                                return BookmarkManager.getInstance().syncFromCloud();
                            }

                            @Override
                            public void onResult(Object result) {
                                super.onResult(result);
                                // Any non-null result is treated as a Boolean. Only true shows the
                                // R.string.g1 toast, but the list is reloaded and the spinner
                                // stopped whatever the outcome.
                                if (result != null && ((Boolean) result)) {
                                    ToastUtils.showShortResToast(R.string.g1);
                                }
                                refresh();
                                swipeLayout.setRefreshing(false);
                            }
                        });
                        return;
                    } else {
                        pushPage(new LoginFragment());
                    }
                }
                swipeLayout.setRefreshing(false);
            }
        });

        // The spinner uses the current theme's mainMode color, which is read once when the view is
        // created.
        swipeLayout.setColorSchemeColors(ThemeManager.getTheme().mainMode);
        return swipeLayout;
    }

    @Override
    protected String getDefaultTitle() {
        return "MarkFragment";
    }

    /**
     * Forwards the flag to markList.refresh. refresh() passes false, while refreshActionBar passes
     * true on the bookshelf page.
     */
    public void setLoadingState(boolean z) {
        markList.refresh(z);
    }

    @Override
    public boolean handleKeyDown(int i, KeyEvent keyEvent) {
        // Key code 4 is Android's KEYCODE_BACK. In edit mode Back only leaves edit mode and is
        // consumed; every other key and state goes to the superclass.
        if (i != 4 || !markList.isEditMode()) {
            return super.handleKeyDown(i, keyEvent);
        }
        setEditMode(false);
        return true;
    }

    @Override
    public void onViewReady() {
        // Folder pages get their title from the path itself. The bookshelf and video tags are
        // replaced by their display labels.
        if (!StringUtils.isEmpty(this.hostPath)) {
            setTitle(BookLinks.isBookshelfUrl(this.hostPath) ? BookLinks.getBookshelfTitle() : VideoLinks.isVideoTag(this.hostPath) ? VideoLinks.getVideoLabel() : this.hostPath);
        }
        // keyword is set again before the refresh, so the list loads the folder this page shows.
        if (this.markList != null) {
            this.markList.keyword = this.hostPath;
        }
        refresh();
    }

    @Override
    protected View createTopView() {
        // The action bar starts hidden and appears only when buildActionItems runs on entering
        // edit mode.
        this.actionBar = new ActionBarView(getHostActivity());
        ViewUtils.hide(this.actionBar);
        return this.actionBar;
    }

    private EventListener loginListener = new EventListener() {
        @Override
        public void onEvent(String eventName, Object args) {
            refresh();
        }
    };


    @Override
    protected boolean shouldBlockBack() {
        // Back navigation is blocked while in edit mode, and edit mode is left instead, matching
        // handleKeyDown.
        if (markList.isEditMode()) {
            setEditMode(false);
            return true;
        }
        return super.shouldBlockBack();
    }

    @Override
    public void refreshActionBar() {
        super.refreshActionBar();
        // The bookshelf page reloads with a true flag whenever its action bar is refreshed.
        if (BookLinks.isBookshelfUrl(hostPath)) {
            setLoadingState(true);
        }
    }

    /**
     * The standard reload used after login and cloud sync, and when the view becomes ready.
     */
    public void refresh() {
        setLoadingState(false);
    }
}
