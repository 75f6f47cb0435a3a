/*
 * Shows the download task list as a page and lets the user open, restart, share, inspect and
 * delete tasks, add a URL task and browse download-related folders. DownloadManager2 calls this
 * fragment back through DownloadListener2, and each callback posts a message to DownloaderHandler,
 * which rebuilds the list in refreshTaskList from the manager's current tasks. Each row keeps its
 * DownloadInfo in extra and, for unfinished tasks only, a DownloadListItem in data, so the click,
 * long-press and share code tell finished rows from unfinished ones by whether data is null. Edit
 * mode swaps the top bar to delete and select-all actions, hides the new-task button and suspends
 * list refreshes until it ends.
 */
package com.meltera.downloader;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.TextView;

import com.garralia.feel.R;
import com.garralia.feel.StoragePaths;
import com.meltera.downloader.listview.DownloadListItem;
import com.meltera.downloader.listview.DownloaderListView;
import com.z28j.filebrowser.FileListFragment;
import com.z28j.filebrowser.FilePropertiesDialog;
import com.z28j.mango.listview.ListItem;
import com.z28j.mango.listview.CheckableListView.SelectionListener;
import com.z28j.mango.frame.ActionButton;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.permission.PermissionCallback;
import com.z28j.mango.share.ShareHelper;
import com.z28j.mango.menu.ActionBarView;
import com.z28j.mango.menu.ActionItem;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.ActivityDispatcher;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.FontUtils;
import com.z28j.mango.util.NetworkUtils;
import com.z28j.mango.util.PackageUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.ImageStyle;
import com.z28j.mango.view.TextViewStyle;
import com.z28j.mango.view.dialog.MessageDialog;
import com.z28j.mango.view.popup.ActionPopup;
import com.z28j.mango.view.popup.MenuItem2;
import com.z28j.mango.view.popup.TextItem;
import com.z28j.mango.view.row.ButtonItem;
import com.z28j.mango.view.row.EditItem;
import com.z28j.mango.view.row.ItemGroup;
import com.z28j.mango.view.row.SideTextButtonItem;
import com.z28j.common.DownloaderManager;
import com.z28j.photobrowser.ImageBrowserLauncher;
import com.z28j.setting.SettingListFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Becomes the DownloadListener2 of DownloadManager2 once createContentView registers it, so every
 * download event reaches the callbacks further down.
 */
public class DownloaderFragment extends PageFragment implements DownloadListener2 {
	
	private DownloaderListView listView;
	/**
	 * Tasks removed while not active; the set is created on the first such removal in removeTask,
	 * and onComplete, onStatusChanged and onResume2 delete the files of any task found here.
	 */
	private Set<DownloadInfo> pausedTasks;
    private ActionBarView menuView;
    /**
     * Both menu lists are built once, on the first call to showEditMenu or showNormalMenu, and
     * reused each time the top bar switches mode.
     */
    private List<ActionItem> editMenuItems;
    private List<ActionItem> normalMenuItems;
	private DownloaderHandler handler;
	
    /**
     * Raw screen coordinates of the latest touch on the list, set by the touch listener and used
     * to place the long-press popup.
     */
    private int lastTouchX = 0, lastTouchY = 0;
    /**
     * Top-right button that opens the new task, settings and clear-all menu; it is removed in edit
     * mode and put back when edit mode ends.
     */
    private ActionButton newTaskItem;

    private View settingRow, settingContainer;
    private TextView settingText;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The handler is bound to the looper of the thread running this method, so download
        // callbacks can post to it and refreshTaskList then runs on that thread.
        handler = new DownloaderHandler(this);
		View view = inflater.inflate(R.layout.i, container, false);
		listView = (DownloaderListView) view.findViewById(R.id.b8);
        settingRow = findChildView(view, R.id.d2);
        settingContainer = findChildView(view, R.id.b_);
        settingText = (TextView) findChildView(view, R.id.d2);
		setTitleResId(R.string.k2);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows without a DownloadInfo in extra are ignored.
				ListItem item = (ListItem) listView.getAdapter().getModelAt(position);
                if(item == null || item.extra == null) {
                    return;
                }
				DownloadInfo task = (DownloadInfo) item.extra;
				// A null data means the task is finished, because refreshTaskList sets data only
				// for unfinished tasks, so the tap opens the file; otherwise the tap drives the
				// download.
				if (item.data == null) {
					//complete
					File localFile = task.getLocalFile();
                    // When the browser cannot open the file, the file is passed to
                    // FileUtils.openFile.
                    if(!ImageBrowserLauncher.open(DownloaderFragment.this, localFile, 0)) {
                        FileUtils.openFile(localFile);
                    }
				} else {
					if (task.isActive()) {
                        // Bytes still to fetch; for example a 50 MB total with 10 MB done gives 40
                        // MB.
                        final long rest = task.getTotalSize() - task.getCurrentSize();
						// The confirm dialog appears only when more than 20 MiB (20,971,520 bytes)
						// remain, the device is on a mobile network, the manager does not report
						// the URL as green and the user has not already confirmed for this task;
						// with 40 MB left on mobile data the dialog shows, with 15 MB the task
						// restarts at once.
						if (!task.stopped
                                && rest > 20 * 1024 * 1024
                                && NetworkUtils.isMobileNetwork(getHostActivity())
                                && !DownloadManager2.getInstance().isGreenUrl(task.getUrl())) {
                            MessageDialog.showDialog(getHostActivity(), ResourceUtils.getString2(R.string.jy),
                                    String.format(ResourceUtils.getString2(R.string.jt), rest > 0 ? FileUtils.formatSize(rest) : ""),
                                    ResourceUtils.getString2(R.string.in), ResourceUtils.getString2(R.string.q6), null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Marking stopped makes later taps on this task skip the
                                    // dialog, since the check above requires stopped to be false.
                                    task.stopped = true;
                                    DownloadManager2.getInstance().restartTask(task);
                                }
                            });
						} else {
							DownloadManager2.getInstance().restartTask(task);
						}
					} else {
						// An unfinished task that is not active is reset rather than restarted.
						task.reset();
					}
				}
			}
		});
		listView.setListener(new SelectionListener() {
			
			@Override
			public void onSelectionChanged(List<ListItem> selectedItems) {
                // menuView comes from createTopView and may not exist yet; the selection count is
                // shown in the top bar.
                if (menuView != null) {
                    menuView.setItemCount(selectedItems.size());
                }
			}
		});
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw coordinates are relative to the screen, which is what the popup needs to
                // appear under the finger.
                lastTouchX = (int) (event.getRawX());
                lastTouchY = (int) (event.getRawY());
                // Returning false leaves the event to the list, so item clicks and long presses
                // still fire.
                return false;
            }
        });
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// In edit mode a long press is consumed without opening the popup.
				if (listView.isEditMode()) {
					return true;
				}
				ListItem item = (ListItem) listView.getAdapter().getModelAt(position);
                if(item == null || item.extra == null) {
                    return true;
                }
				final DownloadInfo task = (DownloadInfo) item.extra;
                List<MenuItem2> items = new ArrayList<MenuItem2>();
                // This dialog mirrors confirmDelete for a single task: the result of
                // dialog.onContentReady() is passed to removeTask as permanent and also decides
                // whether the local file and its .download partner are deleted.
                items.add(new TextItem(ResourceUtils.getString2(R.string.au), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (task != null) {
                            final MessageDialog dialog = new MessageDialog(getHostActivity());
                            dialog.setTitle(R.string.ga);
                            dialog.setCheckBox(ResourceUtils.getString2(R.string.jf), false, null);
                            dialog.setContent(ResourceUtils.getString2(R.string.je));
                            dialog.setLeftAligned(true);
                            dialog.setLeftButton(ResourceUtils.getString2(R.string.in), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setRightButton(ResourceUtils.getString2(R.string.q6), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    removeTask(task, dialog.onContentReady());
                                    if (dialog.onContentReady() && task.getLocalFile() != null) {
                                        FileUtils.deleteFile(task.getLocalFile());
                                        FileUtils.removeFile(task.getLocalFile().getAbsoluteFile() + ".download");
                                    }
                                    // Refreshing after removal makes the row disappear at once.
                                    refreshTaskList();
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                }));
                items.add(new TextItem(ResourceUtils.getString2(R.string.av), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (task != null) {
                            Map<String, String> extraMap = new HashMap<String, String>();
                            // The task URL is shown as an extra property beside the local file's
                            // details.
                            extraMap.put(ResourceUtils.getString2(R.string.bb), task.getUrl());
                            new FilePropertiesDialog(getHostActivity(), task.getLocalFile(), extraMap).show();
                        }
                    }
                }));
                // Sharing is offered only for finished rows, where data is null.
                if (item.data == null) {
                    items.add(new TextItem(ResourceUtils.getString2(R.string.ff), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.data == null && task != null) {
                                String mimeType = FileUtils.getMimeType(task.getFilePath());
                                ShareHelper.shareFile(task.getLocalFile(), mimeType);
                            }
                        }
                    }));
                }

                // The pressed row is checked before edit mode is switched on, so editing starts
                // with that row selected; in edit mode this item switches editing off instead.
                items.add(new TextItem(ResourceUtils.getString2(R.string.d0), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!listView.isEditMode()) {
							listView.setItemChecked(position, true);
						}
						setEditMode(!listView.isEditMode());
                    }
                }));
                // The popup opens at the last recorded touch point.
                ActionPopup.show4(getHostActivity(), lastTouchX, lastTouchY, items);
				return true;
			}
		});
		
		// Registers this fragment for the DownloadListener2 callbacks that drive list refreshes
		// and file cleanup.
		DownloadManager2.getInstance().setListener(this);
        FontUtils.applyFont(view);

        newTaskItem = new ActionButton(R.string.mv, DisplayUtils.dpToPx(10.0F), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ItemGroup menu = new ItemGroup(getHostActivity());
                // 新建任务
                menu.addItem(new ButtonItem(ResourceUtils.getString2(R.string.pv), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ItemGroup group = new ItemGroup(getHostActivity());
                        group.setTitle2(ResourceUtils.getString2(R.string.pv));
                        final EditItem urlEdit = new EditItem(null, ResourceUtils.getString2(R.string.ju));
                        group.addItem(urlEdit);
                        group.addItem(new SideTextButtonItem(ResourceUtils.getString2(R.string.in), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                group.dismiss();
                            }
                        }, ResourceUtils.getString2(R.string.q6), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final String url = urlEdit.getText();
                                if ((url.startsWith("http://") || url.startsWith("https://")) && UrlUtils.parseUrl(url) != null) {
                                    // The task is added only inside the storage-write permission
                                    // callback; when permission is denied nothing is added and
                                    // only a debug log is written.
                                    ActivityDispatcher.dispatch("android.permission.WRITE_EXTERNAL_STORAGE", new PermissionCallback() {
										
										@Override
										public void onPermissionResult(boolean alwaysDenied) {
											ToastUtils.debugLog("onGranted");
											
											if(alwaysDenied) {
                                                StoragePaths.resolveStorageDir();
											}
							                DownloadManager2.getInstance().addUrlTask(url, false, null);
										}
										
										@Override
										public void onPermissionDenied() {
											ToastUtils.debugLog("onDenied");
										}
									}, false);
                                } else {
                                	ToastUtils.showShortResToast(R.string.q2);
                                }
                                group.dismiss();
                            }
                        }));
                        group.show();
                        // The outer menu closes once the URL dialog is shown.
                        menu.dismiss();
                    }
                }));
                // 下载设置
                menu.addItem(new ButtonItem(ResourceUtils.getString2(R.string.b8), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pushPage(SettingListFragment.newInstance("DownloadSettingFragment"));
                        menu.dismiss();
                    }
                }));
                // 清空任务
                menu.addItem(new ButtonItem(ResourceUtils.getString2(R.string.ip), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clear-all goes through the same confirmation and removal as a
                        // multi-select delete, applied to every task the manager returns.
                        confirmDelete(DownloadManager2.getInstance().getTasks());
                        menu.dismiss();
                    }
                }));
                menu.show();
            }
        });
        setRightButton(newTaskItem);
        titleOrDefault();
		return view;
	}

    /**
     * 根据当前使用的下载器标题栏显示对应信息
     */
    private void titleOrDefault(){
        // Three cases: SYSTEM shows the row with a fixed downloader name, DEFAULT hides the row
        // and its container, and any other value is looked up as a configured downloader whose
        // name fills the row and whose package is launched on tap.
        String selectedDownloader = DownloaderManager.getSelectedDownloader();
        if(StringUtils.isEqual(selectedDownloader, "SYSTEM")) {
            settingRow.setVisibility(View.VISIBLE);
            settingContainer.setVisibility(View.VISIBLE);
            settingText.setText(String.format(ResourceUtils.getString2(R.string.b_), ResourceUtils.getString2(R.string.g2)));
            settingRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PackageUtils.isDownloadUiLaunchable();
                }
            });
        } else if(StringUtils.isEqual(selectedDownloader, "DEFAULT")) {
            settingRow.setVisibility(View.GONE);
            settingContainer.setVisibility(View.GONE);
        } else {
            settingRow.setVisibility(View.VISIBLE);
            settingContainer.setVisibility(View.VISIBLE);
            String downloaderName = DownloaderManager.findDownloaderConfig(selectedDownloader).downloaderName;
            // A configured downloader with no name falls back to a string resource.
            downloaderName = downloaderName == null ? ResourceUtils.getString2(R.string.e0) : downloaderName;
            settingText.setText(String.format(ResourceUtils.getString2(R.string.b_), downloaderName));
            settingRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackageUtils.launchPackage(selectedDownloader);
                }
            });
        }

        // The panel colour is applied only when the row is shown.
        if(ViewUtils.isVisible(settingRow)) {
            settingRow.setBackgroundColor(ThemeManager.getTheme().panelColor);
        }
    }

    @Override
    protected String getDefaultTitle() {
        return "DownloaderFragment";
    }

	/**
	 * Holds the fragment weakly so queued messages do not keep a closed page in memory; messages
	 * that arrive after the fragment is gone are dropped.
	 */
	private static class DownloaderHandler extends Handler {
		WeakReference<DownloaderFragment> fragment;

		public DownloaderHandler(DownloaderFragment fragment) {
			this.fragment = new WeakReference<DownloaderFragment>(fragment);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DownloaderFragment outer = fragment.get();
			if (outer != null) {
				// 1093 requests a list refresh
				if (msg.what == 1093) {
					outer.refreshTaskList();
				}
			}
		}
	}

	private void confirmDelete(final List<DownloadInfo> list) {
        // Null or empty input returns without showing a dialog.
        if(list == null || list.size() == 0) {
            return;
        }
        // Copying first means the loop walks a fixed snapshot even if the passed-in list changes
        // while tasks are being removed.
        final List<DownloadInfo> taskInfos = new ArrayList<DownloadInfo>();
        taskInfos.addAll(list);
        final MessageDialog dialog = new MessageDialog(getHostActivity());
        dialog.setTitle(R.string.ga);
        dialog.setCheckBox(ResourceUtils.getString2(R.string.jf), false, null);
        dialog.setContent(ResourceUtils.getString2(R.string.je));
        dialog.setLeftAligned(true);
        dialog.setLeftButton(ResourceUtils.getString2(R.string.in), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(ResourceUtils.getString2(R.string.q6), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each task is removed the same way as the single delete from the popup, and null
                // entries are skipped; edit mode ends before the refresh because refreshTaskList
                // does nothing in edit mode.
                for (DownloadInfo info : taskInfos) {
                    if (info != null) {
                        removeTask(info, dialog.onContentReady());
                        if (dialog.onContentReady() && info.getLocalFile() != null) {
                            FileUtils.deleteFile(info.getLocalFile());
                            FileUtils.removeFile(info.getLocalFile().getAbsoluteFile() + ".download");
                        }
                    }
                }
                setEditMode(false);
                refreshTaskList();
                dialog.dismiss();
            }
        });
        dialog.show();
	}

	private void removeTask(DownloadInfo task, boolean permanent) {
		// A task counts as unfinished when fewer bytes are done than the total or the total is
		// unknown (zero or less); 10 of 50 MB and 0 of 0 both take this branch, while 50 of 50 MB
		// does not.
		if (task.getCurrentSize() < task.getTotalSize() || task.getTotalSize() <= 0) {
			if (!task.isActive()) {
				if (pausedTasks == null) {
					pausedTasks = new HashSet<DownloadInfo>();
				}
				// Remembering the task makes later onComplete, onStatusChanged or onResume2
				// callbacks for it delete its local and .download files.
				pausedTasks.add(task);
				task.reset();
			} else {
				// An active unfinished task keeps its target file and loses only the .download
				// temp file beside it.
				File downloadFile = task.getLocalFile();
				if (downloadFile != null) {
					File tempFile = new File(downloadFile.getAbsolutePath()
							+ ".download");
					if (tempFile != null && tempFile.exists()
							&& tempFile.isFile()) {
						tempFile.delete();
					}
				}
			}
		} else if (permanent) {
			File downloadFile = task.getLocalFile();
			if (downloadFile != null && downloadFile.exists()) {
				downloadFile.delete();
			}
		}
		// Removal from the manager happens on every path, after any file cleanup.
		DownloadManager2.getInstance().removeTask(task);
	}

    /**
     * Entering edit mode swaps in the edit menu and removes the new-task button; leaving restores
     * both and refreshes, because refreshes were skipped while editing.
     */
    private void setEditMode(boolean editMode) {
        if (editMode) {
            showEditMenu();
            listView.setEditMode(true);
            setRightButton((ActionButton)null);
        } else {
            showNormalMenu();
            listView.setEditMode(false);
            setRightButton(newTaskItem);
            refreshTaskList();
        }
    }

	@Override
    public void onComplete(DownloadInfo task) {
        if (pausedTasks != null && pausedTasks.contains(task)) {
            deleteTaskFiles(task);
        }
        handler.sendEmptyMessage(1093);
    }

    @Override
    public void onStart(DownloadInfo task) {
        handler.sendEmptyMessage(1093);
    }

    @Override
    public void onStatusChanged(DownloadInfo task, int status) {
        if (pausedTasks != null && pausedTasks.contains(task)) {
            deleteTaskFiles(task);
        }
        handler.sendEmptyMessage(1093);
    }

    @Override
    public void onProgress(DownloadInfo task, long currentSize) {
        // Each progress update posts a refresh, so the list is rebuilt as often as progress
        // arrives.
        handler.sendEmptyMessage(1093);
    }

    @Override
    public void onPause2(DownloadInfo task) {
        handler.sendEmptyMessage(1093);
    }

    @Override
    public void onResume2(DownloadInfo task) {
        if (pausedTasks != null && pausedTasks.contains(task)) {
            deleteTaskFiles(task);
        }
        handler.sendEmptyMessage(1093);
    }

    /**
     * Deletes the local file if it exists, then the same path with .download appended if that is a
     * regular file; a null local file deletes nothing.
     */
    private void deleteTaskFiles(DownloadInfo task) {
        File downloadFile = task.getLocalFile();
        if (downloadFile != null && downloadFile.exists()) {
            downloadFile.delete();
        }
        if (downloadFile != null) {
            File tempFile = new File(downloadFile.getAbsolutePath()
                    + ".download");
            if (tempFile != null && tempFile.exists()
                    && tempFile.isFile()) {
                tempFile.delete();
            }
        }
    }

    public void refreshTaskList() {
        // While editing, the list is not rebuilt, which keeps the current selection;
        // setEditMode(false) refreshes on exit.
        if (listView.isEditMode()) {
            return;
        }
        // Rows are rebuilt from scratch on each call from the manager's task list; a null list
        // gives an empty list view.
        List<DownloadInfo> list = DownloadManager2.getInstance().getTasks();

		List<ListItem> items = new ArrayList<ListItem>();
		if (list != null) {
			for (DownloadInfo task : list) {
				ListItem item = new ListItem();

                item.extra = task;

                item.icon = new ImageStyle(task.getMd5());

                String name = task.getFileName();
				// Tasks without a file name get a placeholder title.
				if (name == null) {
					name = ResourceUtils.getString2(R.string.kj);
				}
				item.title= new TextViewStyle(name);

                String info = task.getProgressText();
                // Only unfinished tasks get a DownloadListItem in data, and its presence is what
                // the click, long-press and share code treat as not finished.
                if (task.isUnfinished()) {
					DownloadListItem downloadData = new DownloadListItem();
                    // Progress is set only when the total size is known (above zero), otherwise it
                    // keeps its default.
                    if (task.getTotalSize() > 0) {
                        downloadData.progress = task.getProgress();
                    }
                    // The row button image differs between active and inactive tasks and is tinted
                    // with the theme's accent colour.
                    downloadData.image = (task.isActive() ? new ImageStyle(R.string.lo) : new ImageStyle(R.string.mx));
                    downloadData.image.colorFilter = ThemeManager.getTheme().accentColor;
                    item.data = downloadData;
                }
                item.info = new TextViewStyle(info);
				items.add(item);
			}
		}
		
		listView.getAdapter().setItemList(items);
	}

    @Override
    protected boolean shouldBlockBack() {
        // Back first leaves edit mode and is consumed; the default handling runs only outside edit
        // mode.
        if (listView.isEditMode()) {
            setEditMode(false);
            return true;
        }

        return super.shouldBlockBack();
    }

    @Override
    public void onPageReturn() {
        super.onPageReturn();
        // The selected downloader and the task list are read again, since either may have changed
        // while another page was on top.
        titleOrDefault();
        refreshTaskList();
    }

    @Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same rule as shouldBlockBack.
		if (keyCode == KeyEvent.KEYCODE_BACK && listView.isEditMode()) {
			setEditMode(false);
			return true;
		} else {
			return super.handleKeyDown(keyCode, event);
		}
	}

    @Override
	public void onViewReady() {
		refreshTaskList();

        // A TARGET argument of TARGET_SAVED_PATH opens the download folder right after the list
        // loads.
        Bundle args = getPageArgs();
        if(args != null) {
            String target = args.getString("TARGET");
            if(!TextUtils.isEmpty(target) && target.equals("TARGET_SAVED_PATH")) {
                showDownloadDirDialog();
            }
        }
	}

	@Override
	protected View createTopView() {
		// showNormalMenu writes into menuView, so the bar must be created before it is called.
		menuView = new ActionBarView(getHostActivity());
        showNormalMenu();
        return menuView;
	}

    private void showNormalMenu() {
        // The four normal actions, built once, open the download folder, the images folder, the
        // saved pages folder and a browser of external storage, each only after the storage-write
        // permission callback.
        if (normalMenuItems == null) {
            normalMenuItems = new ArrayList<ActionItem>();
            normalMenuItems.add(new ActionItem(new ImageStyle(R.string.m9, DisplayUtils.dpToPx(2.0F)),
                    ResourceUtils.getString2(R.string.k0), new OnClickListener() {
                public void onClick(View v) {
                    ActivityDispatcher.dispatch("android.permission.WRITE_EXTERNAL_STORAGE", new PermissionCallback() {

                        @Override
                        public void onPermissionResult(boolean alwaysDenied) {
                            // With alwaysDenied set, the storage directory is resolved before the
                            // download folder opens.
                            if(alwaysDenied) {
                                StoragePaths.resolveStorageDir();
                            }
                            showDownloadDirDialog();
                        }

                        @Override
                        public void onPermissionDenied() {
                        }
                    });
                }
            }));

            normalMenuItems.add(new ActionItem(new ImageStyle(R.string.mi, DisplayUtils.dpToPx(2.0F)),
                    ResourceUtils.getString2(R.string.t7), new OnClickListener() {
                public void onClick(View v) {
                    ActivityDispatcher.dispatch("android.permission.WRITE_EXTERNAL_STORAGE", new PermissionCallback() {

                        @Override
                        public void onPermissionResult(boolean alwaysDenied) {
                            showCacheDirDialog();
                        }

                        @Override
                        public void onPermissionDenied() {
                        }
                    });
                }
            }));

			normalMenuItems.add(new ActionItem(new ImageStyle(R.string.mk, DisplayUtils.dpToPx(2.0F)),
					ResourceUtils.getString2(R.string.t8), new OnClickListener() {
				public void onClick(View v) {
					ActivityDispatcher.dispatch("android.permission.WRITE_EXTERNAL_STORAGE", new PermissionCallback() {

                        @Override
                        public void onPermissionResult(boolean alwaysDenied) {
                            showStorageDialog(DownloaderFragment.this);
                        }

                        @Override
                        public void onPermissionDenied() {
                        }
                    });
				}
			}));
			
			normalMenuItems.add(new ActionItem(new ImageStyle(R.string.n8).withPadding(DisplayUtils.dpToPx(2.0F)),
					ResourceUtils.getString2(R.string.ta), new OnClickListener() {
				public void onClick(View v) {
					ActivityDispatcher.dispatch("android.permission.WRITE_EXTERNAL_STORAGE", new PermissionCallback() {

                        @Override
                        public void onPermissionResult(boolean alwaysDenied) {
                            ToastUtils.debugLog("onGranted");
                            FileListFragment page = new FileListFragment();
                            page.setTitleResId(R.string.ta);
                            page.loadDirectory(Environment.getExternalStorageDirectory());
                            pushPage(page);
                        }

                        @Override
                        public void onPermissionDenied() {
                            ToastUtils.debugLog("onDenied");
                        }
                    });
				}
			}));
        }
        menuView.setItems(normalMenuItems);
        ViewUtils.show(menuView);
    }

    private void showDownloadDirDialog() {
        FileListFragment page = new FileListFragment();
        File dir = StoragePaths.getStorageDir();
        // An unusable directory pushes no page and shows no message.
        if (FileUtils.isUsableDir(dir)) {
            page.loadDirectory(dir);
            page.setTitleResId(R.string.k0);
            page.sortType = 1;
            pushPage(page);
        }
    }

    private void showCacheDirDialog() {
        FileListFragment page = new FileListFragment();
        // Unlike the download folder page, the images folder page hides the new-folder button.
        page.hideNewFolderButton = true;
        File dir = StoragePaths.getImagesDir();
        if (FileUtils.isUsableDir(dir)) {
            page.loadDirectory(dir);
            page.setTitleResId(R.string.t7);
            page.sortType = 1;
            pushPage(page);
        }
    }

    private void showEditMenu() {
		// Built once: the type 1 action deletes the selected tasks through confirmDelete and the
		// type 8 action selects every row.
		if (editMenuItems == null) {
            editMenuItems = new ArrayList<ActionItem>();
			editMenuItems.add(ActionItem.createForType(1, new OnClickListener() {
				@Override
				public void onClick(View v) {
					List<ListItem> items = listView.getSelectedItems();
					// With nothing selected a toast is shown instead of the confirmation dialog.
					if (items.size() == 0) {
						ToastUtils.showShortResToast(R.string.de);
					} else {
						final List<DownloadInfo> taskInfos = new ArrayList<DownloadInfo>();
                        for (ListItem item : items) {
                            // Selected rows without a DownloadInfo are left out of the deletion.
                            if (item.extra != null) {
                                DownloadInfo info = (DownloadInfo) item.extra;
                                if (info != null) {
                                    taskInfos.add(info);
                                }
                            }
                        }
                        confirmDelete(taskInfos);
					}
				}
			}));

			editMenuItems.add(ActionItem.createForType(8, new OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.setSelectOrUnSelectAll(true);
				}
			}));
        }
		menuView.setItems(editMenuItems);
		ViewUtils.show(menuView);
	}

    /**
     * Static so another page can open the saved-pages folder by pushing onto its own fragment;
     * like the other folder pages it does nothing when the directory is unusable.
     */
    public static void showStorageDialog(PageFragment fragment) {
        FileListFragment page = new FileListFragment();
        page.hideNewFolderButton = true;
        File dir = StoragePaths.getSavedPagesDir();
        if (FileUtils.isUsableDir(dir)) {
            page.loadDirectory(dir);
            page.setTitleResId(R.string.t8);
            page.sortType = 1;
            fragment.pushPage(page);
        }
    }

}
