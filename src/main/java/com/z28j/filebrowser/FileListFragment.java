/*
 * Lists one directory as a checkable list and handles taps according to viewMode. Browse mode
 * opens folders on new pages and files in viewers. Pick-file mode returns the tapped file.
 * Pick-folder mode lists only folders and has a bottom button that returns the current folder.
 * Page arguments are read only inside the storage-permission callback, which then calls
 * loadDirectory; that sorts the listing on a background task and hands ListItems to the adapter in
 * onResult. currentDir is the state shared by back navigation, the new-folder dialog, deletion and
 * the pick-folder result. setViewMode must be called before the views are created, because
 * createTopView and createContentView branch on it.
 */
package com.z28j.filebrowser;

import android.Manifest;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.garralia.feel.UrlOpener;
import com.z28j.common.FileTypeUtil;
import com.z28j.mango.listview.CheckableListView;
import com.z28j.mango.listview.ListItem;
import com.z28j.mango.frame.ActionButton;
import com.z28j.mango.frame.FrameActivity;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.frame.PageNavigator;
import com.z28j.mango.permission.PermissionCallback;
import com.z28j.mango.share.ShareHelper;
import com.z28j.mango.menu.ActionBarView;
import com.z28j.mango.menu.ActionItem;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.ActivityDispatcher;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.ImageStyle;
import com.z28j.mango.view.TextViewStyle;
import com.z28j.mango.view.popup.ActionPopup;
import com.z28j.mango.view.popup.MenuItem2;
import com.z28j.mango.view.popup.TextItem;
import com.z28j.mango.view.row.EditItem;
import com.z28j.mango.view.row.ItemGroup;
import com.z28j.mango.view.row.SideTextButtonItem;
import com.z28j.photobrowser.ImageBrowserFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListFragment extends PageFragment {
    /**
     * Created in createContentView; shouldBlockBack and handleKeyDown dereference it, so they rely
     * on the content view existing.
     */
    private CheckableListView listView;
    /**
     * Set by loadDirectory even when the list cannot be filled yet; read by back navigation,
     * folder creation, the refresh after delete and the pick-folder confirm button.
     */
    private File currentDir;
    /**
     * Stays null when hideNewFolderButton is set; setEditMode passes this same reference back to
     * setRightButton when edit mode ends.
     */
    private ActionButton newFolderButton;
    private ActionBarView topBar;
    /**
     * Built on the first entry to edit mode and reused afterwards; titleOrDefault treats non-null
     * as proof that the top bar was shown.
     */
    private List<ActionItem> editMenuItems;
    private ActionBarView bottomBar;
    private List<ActionItem> bottomItems;
    /**
     * Created only in pick-file and pick-folder modes; in browse mode it stays null, which
     * loadDirectory checks before touching it.
     */
    private PathBar pathBar;
    // 0 browses, 1 picks a file, 2 picks a folder
    private int viewMode = 0;

    /**
     * Public so a parent page can copy it into child pages; the "doNotShowNewFolderButton" page
     * argument can override it.
     */
    public boolean hideNewFolderButton = false;

    /**
     * Raw screen coordinates of the latest touch on the list, kept so the long-press popup opens
     * where the finger is.
     */
    private int touchX = 0;
    private int touchY = 0;

    /**
     * Passed to FileSorter, where 1 sorts newest first and any other value puts folders first and
     * then sorts names ignoring case; also forwarded to the image browser.
     */
    public int sortType = 0;

    @Override
    public void onViewReady() {
        // All setup runs inside onPermissionResult, whatever isGranted holds; onPermissionDenied
        // does nothing, so on that path nothing is loaded.
        ActivityDispatcher.dispatch(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                new PermissionCallback() {
                    @Override
                    public void onPermissionResult(boolean isGranted) {
                        Bundle args = getPageArgs();
                        if (args != null) {
                            String path = args.getString("path");
                            if (path != null) {
                                // A "path" argument replaces whatever directory was recorded
                                // earlier, for example by openFolder.
                                currentDir = new File(path);
                            }
                            // Missing keys fall back to the current field values, so defaults set
                            // before the page opens survive.
                            sortType = args.getInt("sortType", sortType);
                            String title = args.getString("title");
                            hideNewFolderButton = args.getBoolean("doNotShowNewFolderButton", hideNewFolderButton);
                            if (title != null) {
                                setTitle(title);
                            }
                        }
                        // When the button is hidden, newFolderButton stays null and setRightButton
                        // receives null.
                        if (!hideNewFolderButton) {
                            newFolderButton = new ActionButton(R.string.md, DisplayUtils.dpToPx(11.0F),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            final ItemGroup itemGroup = new ItemGroup(getHostActivity());
                                            itemGroup.setTitle(R.string.d6);
                                            final EditItem editItem = new EditItem(
                                                    ResourceUtils.getString2(R.string.d9), null);
                                            itemGroup.addItem(editItem);
                                            itemGroup.addItem(new SideTextButtonItem(
                                                    ResourceUtils.getString2(R.string.in),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            itemGroup.dismiss();
                                                        }
                                                    },
                                                    ResourceUtils.getString2(R.string.d7),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            EditText et = editItem.getEditText();
                                                            if (et != null) {
                                                                String newFloderName = et.getText().toString();
                                                                // The toast message is chosen in order: an empty
                                                                // name gives one message, an existing path another,
                                                                // mkdirs success refreshes the list and closes the
                                                                // dialog, and mkdirs failure gives a failure
                                                                // message. If currentDir is null, the initial
                                                                // message is shown unchanged.
                                                                int tipId = R.string.dy;
                                                                if (StringUtils.isEmpty(newFloderName)) {
                                                                    tipId = R.string.bt;
                                                                } else if (currentDir != null) {
                                                                    // The typed name is appended as is; mkdirs also
                                                                    // creates any missing intermediate folders if the
                                                                    // name contains separators.
                                                                    String path = currentDir.getAbsolutePath()
                                                                            + File.separator
                                                                            + newFloderName;
                                                                    File newFolder = new File(path);
                                                                    if (newFolder.exists()) {
                                                                        tipId = R.string.br;
                                                                    } else {
                                                                        if (newFolder.mkdirs()) {
                                                                            // Reload so the new folder appears in its sorted
                                                                            // position.
                                                                            loadDirectory(currentDir);
                                                                            tipId = R.string.d_;
                                                                            itemGroup.dismiss();
                                                                        } else {
                                                                            tipId = R.string.d8;
                                                                        }
                                                                    }
                                                                }
                                                                ToastUtils.showShortResToast(tipId);
                                                            }
                                                        }
                                                    }
                                            ));
                                            itemGroup.show();
                                        }
                                    });
                        }
                        // When the button is hidden this passes null, leaving the page without a
                        // right button.
                        setRightButton(newFolderButton);
                        // With no "path" argument and no earlier loadDirectory call, this passes
                        // null and loadDirectory records null without loading anything.
                        loadDirectory(currentDir);

                    }

                    @Override
                    public void onPermissionDenied() {

                    }
                });

    }

    @Override
    protected View createTopView() {
        // In pick-folder mode the top slot holds a visible bar carrying the confirm button.
        // Otherwise it holds a hidden bar that showEditMenu later fills and shows. topBar
        // therefore stays null in mode 2, and bottomBar stays null in the other modes.
        if (viewMode == 2) {
            bottomBar = new ActionBarView(getHostActivity());
            ViewUtils.show(bottomBar);
            showBottomMenu();
            return bottomBar;
        } else {
            topBar = new ActionBarView(getHostActivity());
            ViewUtils.hide(topBar);
            return topBar;
        }
    }

    @Override
    protected boolean shouldBlockBack() {
        // Back first leaves edit mode. In the picker modes it then climbs to the parent folder,
        // stopping at the external storage root or the file-system root. Only after that does it
        // fall through to the default.
        if (listView.isEditMode()) {
            setEditMode(false);
            return true;
        }
        if (viewMode == 1 || viewMode == 2) {
            if (currentDir.getParentFile() != null
                    && !currentDir.equals(Environment.getExternalStorageDirectory())) {
                loadDirectory(currentDir.getParentFile());
                return true;
            }
        }
        return super.shouldBlockBack();
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // The same rules as shouldBlockBack, applied to the back key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listView.isEditMode()) {
                setEditMode(false);
                return true;
            }
            if (viewMode == 1 || viewMode == 2) {
                if (currentDir.getParentFile() != null
                        && !currentDir.equals(Environment.getExternalStorageDirectory())) {
                    loadDirectory(currentDir.getParentFile());
                    return true;
                }
            }
        }
        return super.handleKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        // Each adapter model is a ListItem whose extra holds the FileItem built in loadDirectory.
        listView = new CheckableListView<FileItem, View>(getHostActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem listItem = (ListItem) listView.getAdapter().getModelAt(position);
                if (listItem != null && listItem.extra != null) {
                    final FileItem fileItem = (FileItem) listItem.extra;
                    // Mode 2 lists only folders, so any tap descends. Mode 1 descends into folders
                    // and returns a tapped file with result code 1 before closing. Browse mode
                    // pushes a new page for a folder.
                    switch (viewMode) {
                        case 2:
                            loadDirectory(fileItem.getFile());
                            break;
                        case 1:
                            if (!fileItem.isDirectory()) {
                                setResult(1, fileItem.getFile());
                                exitPage();
                            } else {
                                loadDirectory(fileItem.getFile());
                            }
                            break;
                        default:
                            if (fileItem.isDirectory()) {
                                openFolder(fileItem.getFile());
                            } else {
                                File file = fileItem.getFile();
                                // Images open in the image browser, which receives the path and
                                // sortType. Videos open through a file URL, after which the host
                                // pops a page. Every other file goes to FileUtils.openFile.
                                if (FileUtils.isImage(file)) {
                                    Bundle args = new Bundle();
                                    args.putString("file", file.getAbsolutePath());
                                    args.putInt("sortType", sortType);
                                    PageNavigator.startPage(AppContext.getCurrentActivity(), HomeActivity.class, ImageBrowserFragment.class, args);
                                } else if (FileUtils.isVideo(file)) {
                                    UrlOpener.openUrl(getHostActivity(), "file://" + file.getAbsolutePath(), false);
                                    FrameActivity f = getHostActivity2();
                                    if (f != null) {
                                        f.popPage(true);
                                    }
                                } else {
                                    FileUtils.openFile(fileItem.getFile());
                                }
                            }
                    }
                }
            }
        });
        listView.setListener(new CheckableListView.SelectionListener() {
            @Override
            public void onSelectionChanged(List<ListItem> items) {
                // topBar is null in pick-folder mode, so selection changes update nothing there.
                if (topBar != null) {
                    topBar.setItemCount(items.size());
                    // The action with id 1022 is disabled as soon as one selected item is a
                    // folder, and re-enabled otherwise. For example, two files and one folder
                    // disable it, two files alone enable it.
                    boolean foundDir = false;
                    for (ListItem item : items) {
                        if (item != null && item.extra != null) {
                            FileItem fi = (FileItem) item.extra;
                            if (fi.isDirectory()) {
                                foundDir = true;
                                topBar.setItemEnabled(1022, false);
                                break;
                            }
                        }
                    }
                    if (!foundDir) {
                        topBar.setItemEnabled(1022, true);
                    }
                }
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();
                // Returning false lets the list still handle the touch; this listener only records
                // the position.
                return false;
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                           long id) {

                // The picker modes have no long-press menu; returning false leaves the event to
                // normal handling.
                if (viewMode == 1 || viewMode == 2) {
                    return false;
                }
                // Consumes the long press while rows are already being selected, so no popup
                // opens.
                if (listView.isEditMode()) {
                    return true;
                }
                final ListItem listItem = (ListItem) listView.getAdapter().getModelAt(position);
                if (listItem != null && listItem.extra != null) {
                    final FileItem fileItem = (FileItem) listItem.extra;
                    List<MenuItem2> items = new ArrayList<>();
                    items.add(new TextItem(ResourceUtils.getString2(R.string.au),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    List<FileItem> files = new ArrayList<>();
                                    files.add(fileItem);
                                    deleteFiles(files);
                                }
                            }));

                    items.add(new TextItem(ResourceUtils.getString2(R.string.av),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    new FilePropertiesDialog(getHostActivity(), fileItem.getFile())
                                            .show();
                                }
                            }));

                    // Share is offered only for plain files whose ListItem has no data attached;
                    // loadDirectory leaves data unset.
                    if (!fileItem.isDirectory() && listItem.data == null) {
                        items.add(new TextItem(ResourceUtils.getString2(R.string.ff),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (fileItem != null && fileItem.getFile() != null) {
                                            String mimeType = FileUtils.getMimeType(fileItem
                                                    .getFile().getName());
                                            ShareHelper.shareFile(fileItem.getFile(), mimeType);
                                        }
                                    }
                                }));
                    }

                    items.add(new TextItem(ResourceUtils.getString2(R.string.d0),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Checks the pressed row before switching, so entering edit
                                    // mode starts with that row already selected.
                                    if (!listView.isEditMode()) {
                                        listView.setItemChecked(position, true);
                                    }
                                    setEditMode(!listView.isEditMode());
                                }
                            }));

                    // Anchored at the last touch position recorded by the touch listener above.
                    ActionPopup.show4(getHostActivity(), touchX, touchY, items);
                }
                return true;
            }
        });
        // The picker modes stack a 30dp path bar over the list. Browse mode returns the list
        // alone, so pathBar stays null and loadDirectory skips path updates.
        if (viewMode == 1 || viewMode == 2) {
            LinearLayout linearLayout = new LinearLayout(getHostActivity());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            pathBar = new PathBar(getHostActivity());
            pathBar.setThemeColor(ThemeManager.getTheme().mainMode);
            linearLayout.addView(pathBar, ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPx(30.0F));
            linearLayout.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return linearLayout;
        } else {
            return listView;
        }
    }

    @Override
    protected String getDefaultTitle() {
        return "FileListFragment";
    }

    /**
     * Only read while the page builds its views and while it handles events; changing it after the
     * views exist does not rebuild the bars or the layout.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * setRightButton(null) removes the new-folder action while editing. Leaving edit mode restores it.
     */
    private void setEditMode(boolean editMode) {
        if (editMode) {
            // showEditMenu writes to topBar, which exists only outside pick-folder mode; the
            // long-press menu, the only way in here, is offered only in browse mode.
            showEditMenu();
            listView.setEditMode(true);
            setRightButton((ActionButton) null);
        } else {
            titleOrDefault();
            listView.setEditMode(false);
            setRightButton(newFolderButton);
        }
    }

    /**
     * Updates the path bar, if present, on the caller's thread and stores dir as currentDir. If
     * the directory exists and the list and adapter exist, it lists, sorts and wraps the entries
     * on a background task, and onResult swaps the adapter's list. When called before the view
     * exists, as openFolder does, only currentDir is recorded, and onViewReady loads it later.
     */
    public void loadDirectory(File dir) {
        if (pathBar != null) {
            final String pathStr = FileUtils.getPathString(dir);
            if (pathStr != null) {
                // For example, segments "", "DCIM" and "Camera": PathBar shows the empty first one
                // as "/". Tapping index 1 joins "/" + "" + "/" + "DCIM" and resolves that under
                // the external storage directory.
                final String[] segments = pathStr.split("/");
                pathBar.setPath(segments);

                // The listener is replaced on every load so that it captures this call's segments
                // array.
                pathBar.setListener(new PathBar.PathClickListener() {

                    @Override
                    public void onPathClick(int index) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i <= index; i++) {
                            sb.append("/").append(segments[i]);
                        }

                        File file = new File(Environment.getExternalStorageDirectory(),
                                sb.toString());
                        // Only an existing directory is loaded; a tap that resolves to anything
                        // else does nothing.
                        if (file.isDirectory()) {
                            loadDirectory(file);
                        }
                    }
                });
            }
        }
        currentDir = dir;
        // A missing or non-directory path, or a list not yet created, leaves the shown entries
        // unchanged even though currentDir has already moved.
        if (currentDir != null && currentDir.exists() && currentDir.isDirectory()
                && listView != null && listView.getAdapter() != null) {
            setActionBarShown(true, 100L);
            TaskScheduler.submit(new Task() {

                @Override
                public Object compute() {
                    // currentDir is read when the task runs, not when it was submitted. Mode 2
                    // drops plain files. A null listFiles result becomes an empty list.
                    ArrayList<FileItem> items = FileSorter.sortFiles(currentDir.listFiles(), viewMode == 2, sortType);
                    List<ListItem> listItems = new ArrayList<>();
                    for (FileItem item : items) {
                        ListItem listItem = new ListItem();
                        if (item.isDirectory()) {
                            listItem.icon = new ImageStyle("assets://filesystem_icon_folder.png");
                            listItem.title = new TextViewStyle(item.getName());
                            listItem.rightIcon = ImageStyle.CHEVRON_RIGHT;
                        } else {
                            // Photos use the file itself as their icon; other files use the icon
                            // URL for their media type.
                            if (item.getMediaType() == FileTypeUtil.FileType.PHOTO) {
                                listItem.icon = new ImageStyle("file://"
                                        + item.getFile().getAbsolutePath());
                            } else {
                                listItem.icon = new ImageStyle(item.getTypeName());
                            }
                            listItem.title = new TextViewStyle(item.getName());
                            listItem.info = new TextViewStyle(item.getSummary());
                        }
                        // The click, long-press and selection handlers all read the FileItem back
                        // from this field.
                        listItem.extra = item;
                        listItems.add(listItem);
                    }
                    return listItems;
                }

                @Override
                public void onResult(Object o) {
                    if (o != null) {
                        listView.getAdapter().setItemList((List<ListItem>) o);
                        // The picker modes jump back to the first row after the new list is
                        // posted, so a newly entered folder starts at its top.
                        if (viewMode == 1 || viewMode == 2) {
                            listView.post(new Runnable() {

                                @Override
                                public void run() {
                                    listView.setSelection(0);
                                }
                            });
                        }
                    }
                    // Runs whether or not a list arrived.
                    setShadowShown(true);
                }
            });
        }
    }

    /**
     * Deletes every file on a background task, then reloads currentDir in onResult so that the
     * list shows what actually remains; a failed deletion is not reported.
     */
    private void deleteFiles(final List<FileItem> files) {
        setActionBarShown(true, 200L);
        TaskScheduler.submit(new Task() {

            @Override
            public Object compute() {
                for (FileItem fileItem : files) {
                    FileUtils.deleteFile(fileItem.getFile());
                }
                return null;
            }

            @Override
            public void onResult(Object o) {
                loadDirectory(currentDir);
            }
        });
    }

    private void openFolder(File file) {
        // The child page receives only hideNewFolderButton, so its viewMode and sortType stay at
        // 0. Its loadDirectory call only records the directory, because its views do not exist
        // yet.
        FileListFragment flf = new FileListFragment();
        flf.hideNewFolderButton = hideNewFolderButton;
        flf.loadDirectory(file);
        pushPage(flf);
    }

    private void titleOrDefault() {
        // A non-null list means showEditMenu ran and topBar was shown, so there is something to
        // fade out.
        if (editMenuItems != null) {
            ViewUtils.fadeOutDuration(topBar, R.anim.e);
        }
    }

    private void showEditMenu() {
        // Built once. The handlers read the selection when clicked, so they stay valid across
        // later edit sessions.
        if (editMenuItems == null) {
            editMenuItems = new ArrayList<>();

            editMenuItems.add(ActionItem.createForType(1, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    List<ListItem> items = (List<ListItem>) listView.getSelectedItems();
                    // With nothing selected, a toast appears and edit mode stays on. Otherwise the
                    // selected files are deleted in the background and edit mode ends at once.
                    if (items.size() == 0) {
                        ToastUtils.showShortResToast(R.string.de);
                    } else {
                        List<FileItem> files = new ArrayList<>();
                        for (ListItem listItem : items) {
                            if (listItem != null && listItem.extra != null) {
                                files.add((FileItem) listItem.extra);
                            }
                        }
                        deleteFiles(files);
                        setEditMode(false);
                    }
                }
            }));

            editMenuItems.add(ActionItem.createForType(8, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listView.setSelectOrUnSelectAll(true);
                }
            }));
        }
        topBar.setItems(editMenuItems);
        ViewUtils.show(topBar);
    }

    private void showBottomMenu() {
        // Built once. The handler reads currentDir when clicked, so it returns whichever folder is
        // shown at that moment, with result code 1.
        if (bottomItems == null) {
            bottomItems = new ArrayList<>();

            bottomItems.add(new ActionItem(new ImageStyle(R.string.lv),
                    ResourceUtils.getString2(R.string.fc), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setResult(1, currentDir);
                    exitPage();
                }
            }));
        }
        bottomBar.setItems(bottomItems);
    }

}
