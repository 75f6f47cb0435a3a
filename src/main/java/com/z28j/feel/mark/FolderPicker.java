/*
 * Shows a list of folder paths as selectable tabs inside a dialog row and reports the tab the user
 * picks. createView builds one TabItem per path and flags the one equal to the default path. The
 * click handler moves that flag to the tapped tab, refreshes the adapter and passes the tab's
 * title to the listener. selectedItem and selectedPath are the state shared between the two.
 */
package com.z28j.feel.mark;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.z28j.mango.util.StringUtils;
import com.z28j.mango.view.row.DialogItem;
import com.z28j.mango.view.tab.CategoryTabAdapter;
import com.z28j.mango.view.tab.CategoryTabView;
import com.z28j.mango.view.tab.TabItem;

import java.util.ArrayList;
import java.util.List;

public class FolderPicker extends DialogItem {

	private OnPathSelectedListener listener;
	private List<String> paths;
	private String selectedPath;
	private TabItem selectedItem;

	public FolderPicker(List<String> paths, String defaultPath,
                        OnPathSelectedListener listener) {
		this.paths = paths;
		this.selectedPath = defaultPath;
		this.listener = listener;
	}

	@Override
	public View createView(Context context) {
		CategoryTabView view = new CategoryTabView(context);
		view.setPadding(0, 0, 0, 0);
		final CategoryTabAdapter adapter = new CategoryTabAdapter();
		view.setAdapter(adapter);
		List<TabItem> tabItemList = new ArrayList<TabItem>();
		if (paths != null) {
			for (String e : paths) {
				TabItem tabItem = new TabItem(e, StringUtils.isEqual(selectedPath, e));
				if (tabItem.selected) {
					// If the list holds the default path twice, the last matching tab is kept
					// here, while the earlier one also stays flagged as selected.
					selectedItem = tabItem;
				}
				tabItemList.add(tabItem);
			}
		}
		adapter.setItemList(tabItemList);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				TabItem item = (TabItem) adapter.getItem(position);
				// Clearing the previous tab first keeps only one tracked tab selected; when no
				// path matched the default, selectedItem is null and nothing is cleared.
				if (selectedItem != null) {
					selectedItem.selected = false;
				}
				item.selected = true;
				selectedItem = item;
				adapter.hideText = true;
				adapter.notifyDataSetChanged();
				// selectedPath only changes when a listener is set, while the tab highlight
				// changes either way.
				if (listener != null) {
					selectedPath = item.title;
					listener.onPathSelected(selectedPath);
				}
			}
		});
		view.setFocusable(false);
		return view;
	}

	@Override
	public LinearLayout.LayoutParams createLayoutParams(Context context) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(horizontalPadding, topMargin, horizontalPadding,
				bottomMargin);
		return lp;
	}

	public interface OnPathSelectedListener {
		void onPathSelected(String path);
	}

}
