/*
 * Lays out room marks four per row. A tap on a cell chooses that cell's mark through
 * setChosenMark, which callers can use too, and getChosenMark reads the choice back.
 */
package com.calvetor.ciaowarm.widget.markChooser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.List;

/**
 * A grid of room marks of which one is chosen by a tap.
 */
public class ThermostatMarks extends GridView {

    private final MarkAdapter adapter = new MarkAdapter();

    public ThermostatMarks(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(4);
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> setChosenMark(adapter.getItem(position).mark));
    }

    public void setNameItemList(List<MarkAdapter.MarkItem> items) {
        adapter.items.clear();
        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    public void setChosenMark(int mark) {
        for (MarkAdapter.MarkItem item : adapter.items) {
            // Every item whose mark matches becomes chosen and all others are cleared, so an
            // unknown mark leaves none chosen and getChosenMark then gives -1.
            item.chosen = item.mark == mark;
        }
        adapter.notifyDataSetChanged();
    }

    /** The chosen mark, or -1 when none is. */
    public int getChosenMark() {
        for (MarkAdapter.MarkItem item : adapter.items) {
            if (item.chosen) {
                return item.mark;
            }
        }
        return -1;
    }
}
