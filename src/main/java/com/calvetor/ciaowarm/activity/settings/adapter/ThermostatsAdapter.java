/*
 * RecyclerView adapter with one row per thermostat, showing its room temperature, a mark icon and
 * a display name. Clicks and long clicks go to an optional ItemClickListener by position. It
 * extends the raw Adapter type, so binding casts each holder back to the private
 * ThermostatViewHolder that onCreateViewHolder creates.
 */
package com.calvetor.ciaowarm.activity.settings.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvetor.ciaowarm.R;
import com.calvetor.model.Thermostat;

import java.util.List;

import listener.ItemClickListener;

import y4.DisplayUtils;

public class ThermostatsAdapter extends RecyclerView.Adapter {
    private List<Thermostat> thermostats;
    private ItemClickListener listener;

    public ThermostatsAdapter(List<Thermostat> thermostats){
        this.thermostats = thermostats;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if(thermostats != null){
            return thermostats.size();
        }else{
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder returns only ThermostatViewHolder.
        ThermostatViewHolder holder = (ThermostatViewHolder) viewHolder;
        Thermostat thermostat = thermostats.get(i);
        // The calibrated value is divided by 10 as a float, so 215 shows as "21.5°C" and 200 as
        // "20.0°C".
        holder.roomTempView.setText(thermostat.getRoomTempCalibrated() / 10f + "°C");

        // The second argument is 0 for every row.
        holder.markIcon.setImageResource(DisplayUtils.getMarkIcon(thermostat.getMark(), 0));
        // Whether sub index equals SUB_INDEX_SELF is passed to getThermostatName as its flag.
        holder.markView.setText(DisplayUtils.getThermostatName(thermostat.getThermostat_id(), thermostat.getName(), thermostat.getSub_index() == Thermostat.SUB_INDEX_SELF));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // No parent is given, so the next line sets full width and content height explicitly.
        View view = inflater.inflate(R.layout.item_thermostat, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ThermostatViewHolder(view);
    }

    public void setOnRecyclerViewListener(ItemClickListener listener){
        this.listener = listener;
    }

    private class ThermostatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        public TextView roomTempView, markView;
        public ImageView markIcon;

        public ThermostatViewHolder(@NonNull View itemView) {
            super(itemView);

            markView = itemView.findViewById(R.id.tvThermostatMark);
            markIcon = itemView.findViewById(R.id.ivThermostatMark);
            roomTempView = itemView.findViewById(R.id.tvRoomTemp);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener != null){
                listener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // With no listener, false is returned and the long press is not consumed.
            if(listener != null){
                return listener.onItemLongClick(getAdapterPosition());
            }
            return false;
        }
    }
}
