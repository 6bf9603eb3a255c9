/*
 * Shows a list of named entries, each with a check box, in a RecyclerView, and keeps each entry's
 * checked flag in step with what the user taps. The list comes in through setItems. Every bind
 * reads the label and checked state from that shared list. A tap on the check box or on the whole
 * row flips the entry's flag in the same list, so callers can read the choices back from the
 * objects they passed in. Taps and long presses can also be passed on to an optional
 * ItemClickListener.
 */
package com.calvetor.ciaowarm.activity.heating.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvetor.ciaowarm.R;

import java.util.List;

import s4.ItemClickListener;

import y4.DisplayUtils;

public class ThermostatChooseItemsAdapter extends RecyclerView.Adapter {
    // 数据容器
    private List<ChooseItem> items;

    // 单击事件监听器
    private ItemClickListener itemClickListener;

    public ThermostatChooseItemsAdapter(){

    }

    /**
     * Keeps the caller's list itself rather than a copy, and rebinds every row, so later flag
     * changes are visible to the caller.
     */
    public void setItems(List<ChooseItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // Reports an empty list until items have been set.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // 绑定ViewHolder，设置文本和其选中状态
        ChooseItemViewHolder holder = (ChooseItemViewHolder) viewHolder;
        ChooseItem item = items.get(position);
        // The third argument is true only when the entry's status is 99; status has no getter and
        // is read straight from the nested class.
        holder.label.setText(DisplayUtils.formatItemName(item.getType(), item.getName(), item.status == 99));
        holder.checkBox.setChecked(items.get(position).isChecked());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // 创建ViewHolder
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // The row is inflated with no parent, so its root layout params are dropped; they are set
        // here so the row fills the list's width and wraps its height.
        View v = inflater.inflate(R.layout.item_thermostat_choose, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ChooseItemViewHolder(v);
    }

    private class ChooseItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        private TextView label;             // 名称标签
        private CheckBox checkBox;          // 选中框
        private View rootView;              // 父容器

        private ChooseItemViewHolder(View v) {
            super(v);

            rootView = v;
            label = (TextView) v.findViewById(R.id.tvName);
            checkBox = (CheckBox) v.findViewById(R.id.cbCopy);
            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);

            // The check box redraws itself when clicked, so only the model flag is flipped here,
            // with no rebind.
            checkBox.setOnClickListener(v1 -> toggleItem(v1));
        }

        private void toggleItem(View v){
            items.get(getAdapterPosition()).setChecked(!items.get(getAdapterPosition()).isChecked());
        }

        /**
         * The listener hears about the tap before the flag is flipped; the row is then rebound so
         * the check box shows the new state.
         */
        @Override
        public void onClick(View v) {
            if (null != itemClickListener)
                itemClickListener.onItemClick(getAdapterPosition());
            // The size check skips the toggle when the position lies past the end of the list.
            if (items != null && items.size() > getAdapterPosition()) {
                items.get(getAdapterPosition()).setChecked(!items.get(getAdapterPosition()).isChecked());
                notifyDataSetChanged();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // The listener's return value decides whether the long press is consumed; with no
            // listener it returns false and leaves the press unconsumed.
            if (null != itemClickListener)
                return itemClickListener.onItemLongClick(getAdapterPosition());
            else
                return false;
        }
    }

    /**
     * 定义数据类型
     */
    public static class ChooseItem{
        private String name;    // 名称
        private int type;       // 类型
        private boolean checked; // 是否选中

        private int status;     // 状态
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getType() {
            return type;
        }
        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
