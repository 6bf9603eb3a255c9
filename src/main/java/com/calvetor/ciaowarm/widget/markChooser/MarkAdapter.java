package com.calvetor.ciaowarm.widget.markChooser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The room marks of a ThermostatMarks grid: the chosen one in colour, the others grey.
 */
public class MarkAdapter extends BaseAdapter {

    /** One room mark: the value stored and sent, its grey and its coloured icon. */
    public static class MarkItem {
        final int mark;
        final int greyIcon;
        final int icon;
        boolean chosen;

        public MarkItem(int mark, int greyIcon, int icon, boolean chosen) {
            this.mark = mark;
            this.greyIcon = greyIcon;
            this.icon = icon;
            this.chosen = chosen;
        }
    }

    final List<MarkItem> items = new ArrayList<>();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MarkItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).mark;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
        MarkItem item = items.get(position);
        view.setImageResource(item.chosen ? item.icon : item.greyIcon);
        view.setSelected(item.chosen);
        return view;
    }
}
