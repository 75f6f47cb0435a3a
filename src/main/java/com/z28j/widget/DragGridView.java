package com.z28j.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.z28j.adapter.BaseListAdapter;

import java.util.List;

/**
 * GridView whose items can be dragged to a new place after startDrag (called from a long press).
 * While a drag runs, moving the finger over another cell moves the dragged item there in the
 * adapter's list; lifting the finger reports a drop.
 */
public class DragGridView extends GridView {

    public interface DragListener {
        void onDragStart(int pos);

        void onDragMove(int pos, int newPos);
    }

    public interface DropListener {
        void onDrop();
    }

    public interface EditModeListener {
        void onEditModeChanged(boolean editMode);
    }

    private DragListener dragListener;
    private DropListener dropListener;
    private EditModeListener editModeListener;
    private boolean dragging = false;
    private int dragPosition = INVALID_POSITION;

    public DragGridView(Context context) {
        super(context);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    public void setOnDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setOnEditModeChangeListener(EditModeListener listener) {
        this.editModeListener = listener;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void startDrag(int position) {
        dragging = true;
        dragPosition = position;
        // The home pager must not take the finger away while an item is dragged.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (editModeListener != null) {
            editModeListener.onEditModeChanged(true);
        }
        if (dragListener != null) {
            dragListener.onDragStart(position);
        }
    }

    public void endDrag() {
        dragging = false;
        dragPosition = INVALID_POSITION;
        if (editModeListener != null) {
            editModeListener.onEditModeChanged(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            int newPos = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (newPos != INVALID_POSITION && newPos != dragPosition) {
                moveItem(dragPosition, newPos);
            }
            return true;
        }
        // The list view handles the lift first (a tap that ends a drag still sees isDragging),
        // then the drop is reported.
        boolean handled = super.onTouchEvent(ev);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dropListener != null) {
            dropListener.onDrop();
        }
        return handled;
    }

    private void moveItem(int from, int to) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof BaseListAdapter)) {
            return;
        }
        List<Object> items = ((BaseListAdapter) adapter).getItems();
        if (from < 0 || from >= items.size() || to < 0 || to >= items.size()) {
            return;
        }
        items.add(to, items.remove(from));
        ((BaseListAdapter) adapter).notifyDataSetChanged();
        dragPosition = to;
        if (dragListener != null) {
            dragListener.onDragMove(from, to);
        }
    }
}
