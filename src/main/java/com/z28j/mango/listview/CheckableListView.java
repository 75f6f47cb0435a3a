/*
 * Shows a list of ListItem rows, each with an optional icon, title, info text, right icon and
 * right-side custom view, and lets the user check rows in an edit mode. The inner adapter builds
 * each row from one layout, keeps its child views in an ItemViewHolder, and on every bind shows or
 * hides them from the ListItem fields, editMode and the checked flag. Each row's checkbox carries
 * its ListItem as tag, so a checkbox change writes checked back to the model and reports the
 * current selection to the SelectionListener. Row clicks pass through an internal listener,
 * installed by setOnItemClickListener or setEditMode, that toggles checkboxes in edit mode and
 * forwards clicks otherwise. Custom views come from a CustomViewAdapter that must be set before
 * rows are created.
 */
package com.z28j.mango.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.z28j.mango.R2;
import com.z28j.mango.base.BaseListView;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.BaseListAdapter;
import com.z28j.mango.view.SmoothCheckBox.SmoothCheckBox;
import com.z28j.mango.view.iconfont.IconFontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带多选框的列表，列表项右侧可以包含自定义view。
 *
 * @see {@link com.z28j.mango.listview.custom.CustomViewListView}
 */
public class CheckableListView<CustomModel, CustomView extends View> extends BaseListView {
    private boolean editMode = false;
    private int selectedCount = 0;
    /**
     * createView runs once per row view and bindView on every display, so bindView has to set or
     * reset each child or a reused row keeps parts of its previous item.
     */
    protected BaseListAdapter<ListItem, ItemViewHolder> adapter = new BaseListAdapter<ListItem, ItemViewHolder>() {
        @Override
        public View createView(Context context, ItemViewHolder viewHolder) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R2.Layout.view_listview_common_item, null);
            viewHolder.checkBox = (SmoothCheckBox) v.findViewById(R2.Id.view_listview_common_item_CheckBox);
            viewHolder.icon = (IconFontTextView) v.findViewById(R2.Id.view_listview_common_item_ImageView_icon);
            viewHolder.image = (ImageView) v.findViewById(R2.Id.view_listview_common_item_ImageView_img);
            viewHolder.rightIcon = (IconFontTextView) v.findViewById(R2.Id.view_listview_common_item_ImageView_rightIcon);
            viewHolder.title = (TextView) v.findViewById(R2.Id.view_listview_common_item_TextView_title);
            viewHolder.info = (TextView) v.findViewById(R2.Id.view_listview_common_item_TextView_info);
            viewHolder.rightContainer = v.findViewById(R2.Id.view_listview_common_item_LinearLayout_right);
            viewHolder.textContainer = v.findViewById(R2.Id.view_listview_common_item_LinearLayout_text);
            viewHolder.leftContainer = v.findViewById(R2.Id.view_listview_common_item_left);
            // 加载自定义view
            RelativeLayout container = (RelativeLayout) v.findViewById(R2.Id.view_listview_common_item_custom_view);
            // A custom view exists only if a CustomViewAdapter was set when this row was created;
            // rows made earlier keep a null customView even after setCustomViewAdapter.
            viewHolder.customView = customViewAdapter != null ? customViewAdapter.createCustomView(CheckableListView.this.getContext()) : null;
            if (viewHolder.customView != null) {
                // The custom view wraps its width and fills the height of its container.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                container.addView(viewHolder.customView, layoutParams);
            }
            // Attached once per row view; the listener finds the current item through the checkbox
            // tag that bindView sets.
            viewHolder.checkBox.setOnCheckedChangeListener(checkChangeListener);
            return v;
        }

        @Override
        public ItemViewHolder createViewHolder() {
            return new ItemViewHolder();
        }

        @Override
        public void bindView(int position, final ListItem model, View v, ItemViewHolder viewHolder) {
            if (model != null && viewHolder != null) {
                // Tagging the checkbox with the current model lets checkChangeListener update the
                // right item after the row view is reused.
                viewHolder.checkBox.setTag(model);

                if (model.icon != null) {
                    ViewUtils.show(viewHolder.icon);
                    ViewUtils.show(viewHolder.image);
                    // Both icon views are shown; a positive resId draws into the icon-font view,
                    // anything else into the image view.
                    if (model.icon.resId > 0) {
                        model.icon.applyTo(viewHolder.icon);
                    } else {
                        model.icon.applyTo(viewHolder.image);
                    }
                } else {
                    ViewUtils.hide(viewHolder.icon);
                    ViewUtils.hide(viewHolder.image);
                }
                if (model.title == null) {
                    ViewUtils.hide(viewHolder.title);
                } else {
                    model.title.applyTo(viewHolder.title);
                    ViewUtils.show(viewHolder.title);
                }
                if (model.info == null) {
                    ViewUtils.hide(viewHolder.info);
                } else {
                    model.info.applyTo(viewHolder.info);
                    ViewUtils.show(viewHolder.info);
                }

                // 自定义view
                if (viewHolder.customView != null && customViewAdapter != null) {
                    ViewUtils.show(viewHolder.customView);
                    customViewAdapter.bindCustomView(viewHolder.customView, (CustomModel) model.data);
                } else {
                    ViewUtils.hide(viewHolder.customView);
                }

                // right icon
                if (model.rightIcon != null) {
                    ViewUtils.show(viewHolder.rightIcon);
                    model.rightIcon.applyTo(viewHolder.rightIcon);
                } else {
                    ViewUtils.hide(viewHolder.rightIcon);
                }
                // The checkbox shows for selectable items in edit mode and for any checked item in
                // either mode; for example, outside edit mode an item checked by
                // setSelectOrUnSelectAll(true) still shows its box. Otherwise the icons come back
                // and the box is hidden.
                if ((model.selectable && editMode) || model.checked) {
                    if (model.checked != viewHolder.checkBox.isChecked()) {
                        // sync the check state when the view is reused
                        viewHolder.checkBox.setCheckedNoEvent(model.checked);
                    }
                    // The icon views give way to the checkbox, and are touched only when the item
                    // has an icon.
                    if (model.icon != null) {
                        ViewUtils.fadeInvisible(viewHolder.icon, false);
                        ViewUtils.fadeInvisible(viewHolder.image, false);
                    }
                    ViewUtils.fadeShow(viewHolder.checkBox, true);
                } else {
                    if (model.icon != null) {
                        ViewUtils.fadeShow(viewHolder.icon, false);
                        ViewUtils.fadeShow(viewHolder.image, false);
                    }
                    ViewUtils.fadeHide(viewHolder.checkBox, true);
                }

                // 根据子view是否可见来决定父view的可见性
                if (ViewUtils.isVisible(viewHolder.icon) || ViewUtils.isVisible(viewHolder.checkBox)) {
                    ViewUtils.show(viewHolder.leftContainer);
                } else {
                    ViewUtils.hide(viewHolder.leftContainer);
                }
                if (ViewUtils.isVisible(viewHolder.customView) || ViewUtils.isVisible(viewHolder.rightIcon)) {
                    ViewUtils.show(viewHolder.rightContainer);
                } else {
                    ViewUtils.hide(viewHolder.rightContainer);
                }

                // update padding left and right
                int padding = DisplayUtils.dpToPx(5.0F);
                // With 5dp as the base, the text gets 5dp on the left next to a checkbox or icon
                // and 10dp when the left side is empty.
                if (ViewUtils.isVisible(viewHolder.checkBox) || ViewUtils.isVisible(viewHolder.icon)) {
                    viewHolder.textContainer.setPadding(padding, padding, padding, padding);
                } else {
                    viewHolder.textContainer.setPadding(padding * 2, padding, padding, padding);
                }

                // A custom background replaces the theme selector; the theme text color is applied
                // to the title only when no custom background is given.
                if (model.backgroundResId > 0) {
                    v.setBackgroundResource(model.backgroundResId);
                } else {
                    v.setBackgroundResource(ThemeManager.getTheme().commonSelectorRes);
                    viewHolder.title.setTextColor(ThemeManager.getTheme().textColor);
                }

                v.setEnabled(model.enabled);
            }
        }
    };
    /**
     * Each checkbox change, from a tap or from the click handler below, stores the state in the
     * tagged ListItem, moves selectedCount by one up or down, and passes a freshly built selection
     * list to the SelectionListener.
     */
    private SmoothCheckBox.OnCheckedChangeListener checkChangeListener = new SmoothCheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
            Object tag = checkBox.getTag();
            if (tag != null && tag instanceof ListItem) {
                ((ListItem) tag).checked = isChecked;
            }
            selectedCount += isChecked ? +1 : -1;
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(getSelectedItems());
            }
        }
    };
    /**
     * In edit mode a click on a selectable row toggles that row's checkbox, and the change then
     * flows through checkChangeListener; clicks on non-selectable rows do nothing. Outside edit
     * mode the click goes to the listener given to setOnItemClickListener, if any.
     */
    private OnItemClickListener internalItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (editMode) {
                ListItem model = getAdapter().getModelAt(i);
                if (model.selectable) {
                    SmoothCheckBox checkBox = (SmoothCheckBox) view.findViewById(R2.Id.view_listview_common_item_CheckBox);
                    if (checkBox != null) {
                        checkBox.setChecked(!checkBox.isChecked(), true);
                    }
                }
            } else if (onItemClickListener != null) {
                onItemClickListener.onItemClick(adapterView, view, i, l);
            }
        }
    };
    private SelectionListener selectionListener;
    private OnItemClickListener onItemClickListener;

    /**
     * Every constructor installs the internal adapter through setupListStyle; the adapter field is
     * already set, because field initializers run after super returns and before the constructor
     * body.
     */
    public CheckableListView(Context context) {
        super(context);
        setupListStyle(context);
    }

    public CheckableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListStyle(context);
    }

    public CheckableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupListStyle(context);
    }

    public CheckableListView(Context context, View v, Object activity, boolean useCustomTheme) {
        super(context, v, activity, useCustomTheme);
        setupListStyle(context);
    }


    /**
     * Read when rows are created and bound; null means rows get no custom view.
     */
    private CustomViewAdapter customViewAdapter;


    private void setupListStyle(Context context) {
        setAdapter(adapter);
    }

    /**
     * Marks one item, refreshes all rows and reports the selection; the listener is called even
     * when there is no item at that position.
     */
    public void setItemChecked(int i, boolean isChecked) {
        ListItem item = adapter.getModelAt(i);
        if (item != null) {
            item.checked = isChecked;
        }
        adapter.notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(getSelectedItems());
        }
    }

    /**
     * @return true - edit mode; false - view mode
     */
    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public BaseListAdapter<ListItem, ItemViewHolder> getAdapter() {
        return adapter;
    }

    /**
     * Builds a new list on each call by scanning every model in adapter order; null and unchecked
     * items are skipped, so an empty adapter gives an empty list.
     */
    public List<ListItem> getSelectedItems() {
        List<ListItem> itemList = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ListItem item = adapter.getModelAt(i);
            if (item != null && item.checked) {
                itemList.add(item);
            }
        }
        return itemList;
    }

    public void setCustomViewAdapter(CustomViewAdapter customViewAdapter) {
        this.customViewAdapter = customViewAdapter;
    }

    /**
     * 进入或退出多选模式
     */
    public void setEditMode(boolean isEdit) {
        // Leaving edit mode clears checked on every item, selectable or not, while entering keeps
        // existing checks; the SelectionListener is not called for this clearing.
        editMode = isEdit;
        if (!editMode) {
            for (int i = 0; i < adapter.getCount(); i++) {
                ListItem item = adapter.getModelAt(i);
                if (item != null) {
                    item.checked = false;
                }
            }
        }
        adapter.notifyDataSetChanged();
        // Installing the internal click listener here makes row clicks toggle checkboxes even if
        // setOnItemClickListener was never called.
        super.setOnItemClickListener(internalItemClickListener);
    }

    /**
     * 设置多选监听器
     */
    public void setListener(SelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        // The caller's listener is kept aside and the internal one installed in its place, so the
        // caller only receives clicks outside edit mode.
        super.setOnItemClickListener(internalItemClickListener);
    }

    /**
     * 全选或者全不选
     */
    public void setSelectOrUnSelectAll(boolean isSelect) {
        // Sets every item, selectable or not, then refreshes rows; unlike setItemChecked it does
        // not notify the SelectionListener.
        for (int i = 0; i < adapter.getCount(); i++) {
            ListItem item = adapter.getModelAt(i);
            if (item != null) {
                item.checked = isSelect;
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * 多选功能中的选择监听器
     */
    public static abstract class SelectionListener {
        /**
         * Empty by default, so subclasses override only what they need; each call receives a new
         * list from getSelectedItems.
         */
        public void onSelectionChanged(List<ListItem> list) {
        }
    }
}
