/*
 * Adds a per-row button menu to a ListView, opened by a left swipe on the row. setAdapter wraps
 * the caller's adapter in MenuAdapter, and the single openPosition field decides which row, if
 * any, gets the menu laid over its right side. The touch methods and the menu buttons change that
 * field through setOpenPosition, which makes the list rebuild its rows, so only one row is open at
 * a time.
 */
package com.calvetor.ciaowarm.widget.sweepMenuListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import swipemenu.SwipeMenu;
import swipemenu.SwipeMenuCreator;
import swipemenu.SwipeMenuItem;

/**
 * A ListView whose rows show a menu of buttons (made by the SwipeMenuCreator) on their right when
 * swiped left; a swipe right, a tap elsewhere, or a button press closes it again.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** True keeps the menu open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private final int touchSlop;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private int openPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down point is stored here too because a child that takes the touch keeps ACTION_DOWN
        // from reaching onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            // A move counts as a swipe once it passes the slop and is more horizontal than
            // vertical; returning true takes the rest of the gesture from the row's children and
            // sends it to onTouchEvent.
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        } else if (action == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                // With a slop of 8 px, a lift 40 px left and 10 px down opens the row where the
                // finger went down (none if that point was on no row), while a lift to the right
                // closes any open menu; returning true keeps ListView from handling the lift.
                setOpenPosition(dx < 0 ? downPosition : INVALID_POSITION);
                return true;
            } else if (openPosition != INVALID_POSITION && downPosition != openPosition) {
                setOpenPosition(INVALID_POSITION);
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setOpenPosition(int position) {
        openPosition = position;
        ListAdapter adapter = getAdapter();
        // Rebuilding through the adapter makes getView add or drop the menu on each visible row.
        if (adapter instanceof MenuAdapter) {
            ((MenuAdapter) adapter).notifyChanged();
        }
    }

    /** Wraps each row with its menu, shown only for the open row. */
    private class MenuAdapter extends android.widget.BaseAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Positions can shift when the wrapped data changes, so the open menu is
                    // closed before the rows are rebuilt.
                    openPosition = INVALID_POSITION;
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        void notifyChanged() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only if this adapter made it, and its first child, the
            // content view, is offered back to the wrapped adapter for reuse.
            FrameLayout row = convertView instanceof FrameLayout && convertView.getTag() == MenuAdapter.this
                    ? (FrameLayout) convertView : null;
            View content = inner.getView(position, row == null ? null : row.getChildAt(0), parent);
            if (row == null) {
                row = new FrameLayout(getContext());
                row.setTag(MenuAdapter.this);
            }
            row.removeAllViews();
            // A View can have only one parent, and addView throws for a view still attached
            // elsewhere, so the content is detached first.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            row.addView(content);
            if (position == openPosition && menuCreator != null) {
                // The menu sits at the end of the FrameLayout over the row content, as tall as the
                // row and as wide as its buttons.
                row.addView(buildMenu(position), new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
            }
            return row;
        }

        private View buildMenu(int position) {
            SwipeMenu menu = new SwipeMenu();
            // A fresh SwipeMenu is filled by the creator each time the open row is drawn.
            menuCreator.create(menu);
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor());
                // A value of zero or less keeps the defaults: no text size change, no background,
                // and a width that wraps the text; a positive width is in pixels.
                if (item.getTitleSize() > 0) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                if (item.getBackground() != 0) {
                    button.setBackgroundResource(item.getBackground());
                }
                final int index = i;
                button.setOnClickListener(v -> {
                    // With no listener, or a listener returning false, the press closes the menu.
                    boolean keepOpen = onMenuItemClickListener != null
                            && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    if (!keepOpen) {
                        setOpenPosition(INVALID_POSITION);
                    }
                });
                layout.addView(button, new LinearLayout.LayoutParams(
                        item.getWidth() > 0 ? item.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return layout;
        }
    }
}
