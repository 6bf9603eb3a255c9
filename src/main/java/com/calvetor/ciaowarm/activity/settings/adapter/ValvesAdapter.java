/*
 * RecyclerView adapter that lists a manifold's valves. Each row shows a channel name, an online
 * dot, the current step, and the name of the thermostat linked to the valve, or an undefined
 * label. When manual control is allowed, the row also shows a manual icon and a target step level.
 * isManualCtrlAllowed decides that case from the valve id range, the online state, and whether an
 * auto-controlled manifold has an active thermostat for the valve. Row taps and manual-icon taps
 * go to an optional OnValveItemListener by position.
 */
package com.calvetor.ciaowarm.activity.settings.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.model.Manifold;
import com.calvetor.model.Thermostat;
import com.calvetor.model.Valve;

import java.util.List;

import s4.OnValveItemListener;

import y4.DisplayUtils;
import y4.ValveStepUtils;

public class ValvesAdapter extends RecyclerView.Adapter<ValvesAdapter.ValveViewHolder> {
    private List<Valve> valves;
    /**
     * Optional; while it is null, both row taps and manual-icon taps are ignored.
     */
    private OnValveItemListener listener;
    private List<Thermostat> thermostats;
    private Manifold manifold;

    public ValvesAdapter(List<Valve> valves, List<Thermostat> thermostats, Manifold manifold){
        this.valves = valves;
        this.thermostats = thermostats;
        this.manifold = manifold;
    }

    /**
     * Refused for valve ids outside 1–10 and for offline valves. Otherwise allowed, unless the
     * manifold auto-controls valves and a thermostat with the valve's thId is online with
     * temperature control on. Example: online valve 3 on an auto manifold whose linked thermostat
     * is online and enabled gives false; if that thermostat is offline, true. A thId of 0 or less,
     * or a null thermostat list, leaves it allowed.
     */
    private boolean isManualCtrlAllowed(Valve valve){
        boolean ret = true;

        if(valve.getValve_id() <= 0 || valve.getValve_id() >= 11 || !valve.isOnline()) {
            ret = false;
        }else{
            // A null manifold counts as not auto-controlled.
            if(manifold != null && manifold.isAutoCtrlValves()){
                if(valve.getThId() > 0 && thermostats != null){
                    for(Thermostat th : thermostats){
                        if(th.getThermostat_id() == valve.getThId() &&
                            th.isOnline() && th.isTempCtrlEnable()) {
                            ret = false;
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }

    @Override
    public void onBindViewHolder(@NonNull ValveViewHolder valveViewHolder, int i) {
        boolean unDefined = true;
        Valve valve = valves.get(i);
        // The channel string is formatted with the valve id; for project id 71, the valve's net id
        // is appended in parentheses.
        String name = MainApplication.getInstance().getString(R.string.settings_manifold_channel, valve.getValve_id());
        if(valve.getProject_id() == 71){
            name += (" (" + valve.getValve_net_id() + ")");
        }
        valveViewHolder.nameView.setText(name);

        // Green dot when the valve is online, red when it is not.
        if(valve.isOnline()){
            valveViewHolder.onlineView.setBackground(ResourcesCompat.getDrawable(MainApplication.getInstance().getResources(), R.drawable.point_green, null));
        }else{
            valveViewHolder.onlineView.setBackground(ResourcesCompat.getDrawable(MainApplication.getInstance().getResources(), R.drawable.point_red, null));
        }

        if(isManualCtrlAllowed(valve)){
            valveViewHolder.manualIcon.setVisibility(View.VISIBLE);
            valveViewHolder.trgStepView.setVisibility(View.VISIBLE);

            // For project id 57, step text is replaced by on/off: a current step above 10 reads as
            // on with level "9", anything else as off with level "0". For example, step 11 gives
            // on/9 and step 10 gives off/0. Other projects get text and level from ValveStepUtils
            // using the current or target step and the max step.
            if(manifold.getProject_id() != 57) {
                valveViewHolder.currentStepView.setText(ValveStepUtils.getManualStepText(valve.getCrt_step(), valve.getMax_step()));
                valveViewHolder.trgStepView.setText("" + ValveStepUtils.getStepLevel(valve.getTrg_step(), valve.getMax_step()));
            }else{
                valveViewHolder.currentStepView.setText(valve.getCrt_step() > 10 ? MainApplication.getInstance().getString(R.string.public_turn_on) : MainApplication.getInstance().getString(R.string.public_turn_off));
                valveViewHolder.trgStepView.setText(valve.getCrt_step() > 10 ? "9" : "0");
            }
        }else{
            if(manifold.getProject_id() != 57) {
                // Only the current step is shown here; the target level applies to manual control
                // alone.
                valveViewHolder.currentStepView.setText(ValveStepUtils.getAutoStepText(valve.getCrt_step(), valve.getMax_step()));
            }else{
                valveViewHolder.currentStepView.setText(valve.getCrt_step() > 10 ? MainApplication.getInstance().getString(R.string.public_turn_on) : MainApplication.getInstance().getString(R.string.public_turn_off));
            }

            // Holders are reused, so each branch sets both views' visibility explicitly; otherwise
            // a recycled manual row would keep its icon.
            valveViewHolder.manualIcon.setVisibility(View.GONE);
            valveViewHolder.trgStepView.setVisibility(View.GONE);
        }

        // There is no break, so if several thermostats share the valve's thId, the last one's name
        // is shown. unDefined stays true when none match or the list is null.
        if(thermostats != null) {
            for (Thermostat thermostat : thermostats) {
                if(thermostat.getThermostat_id() == valve.getThId()) {
                    unDefined = false;
                    valveViewHolder.channelView.setText(DisplayUtils.getThermostatName(thermostat.getThermostat_id(), thermostat.getName(), thermostat.getSub_index() == Thermostat.SUB_INDEX_SELF));
                }
            }
        }
        if(unDefined){
            valveViewHolder.channelView.setText(MainApplication.getInstance().getString(R.string.settings_undefined));
        }
    }

    @NonNull
    @Override
    public ValveViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_valve, null);
        // No parent is given, so the next line sets full width and content height explicitly.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ValveViewHolder(view);
    }

    public void setOnRecyclerViewListener(OnValveItemListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if(valves != null){
            return valves.size();
        }else{
            return 0;
        }
    }

    protected class ValveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        protected TextView nameView, channelView, currentStepView;
        protected ImageView manualIcon;
        protected TextView trgStepView;
        protected View onlineView;

        public ValveViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            nameView = itemView.findViewById(R.id.tvValveName);
            channelView = itemView.findViewById(R.id.tvChannel);
            currentStepView = itemView.findViewById(R.id.tvCurrentStep);
            manualIcon = itemView.findViewById(R.id.ivManualValve);
            trgStepView = itemView.findViewById(R.id.tvTrgStepLv);
            onlineView = itemView.findViewById(R.id.vOnline);

            // Only the manual icon triggers onValveStepClick; a tap elsewhere on the row reaches
            // onClick as an item click.
            manualIcon.setOnClickListener(view -> onManualClick(view));
        }

        private void onManualClick(View view){
            if(listener != null){
                listener.onValveStepClick(getAdapterPosition());
            }
        }

        @Override
        public void onClick(View v) {
            if(listener != null){
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
