/*
 * RecyclerView adapter that shows one row per manifold, using the display name produced by
 * DisplayUtils. Row clicks and long clicks go to an optional ItemClickListener as the adapter
 * position. The list passed in is stored by reference, so the caller must notify the adapter after
 * changing it.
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
import com.calvetor.model.Manifold;

import java.util.List;

import listener.ItemClickListener;

import y4.DisplayUtils;

public class ManifoldsAdapter extends RecyclerView.Adapter<ManifoldsAdapter.ManifoldViewHolder> {
    /**
     * Optional; while it is null, taps and long presses do nothing.
     */
    private ItemClickListener listener;
    private List<Manifold> manifolds;

    public ManifoldsAdapter(List<Manifold> manifolds){
        this.manifolds = manifolds;
    }

    @Override
    public void onBindViewHolder(@NonNull ManifoldViewHolder manifoldViewHolder, int i) {
        Manifold manifold = manifolds.get(i);
        // Only the name is bound; iconView is looked up but left as inflated.
        manifoldViewHolder.nameView.setText(DisplayUtils.getManifoldName(manifold));
    }

    @NonNull
    @Override
    public ManifoldViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Inflated without a parent, so the XML root's layout params are not applied; the next
        // line sets full width and content height explicitly.
        View view = inflater.inflate(R.layout.item_manifold, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ManifoldViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of failing.
        if(manifolds != null)
            return manifolds.size();
        else
            return 0;
    }

    public void setOnRecyclerViewListener(ItemClickListener listener){
        this.listener = listener;
    }

    protected class ManifoldViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        protected TextView nameView;
        protected ImageView iconView;

        public ManifoldViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            nameView = itemView.findViewById(R.id.tvManifoldName);
            iconView = itemView.findViewById(R.id.ivManifoldIcon);
        }

        @Override
        public void onClick(View v) {
            if(listener != null){
                // getAdapterPosition can be NO_POSITION (-1) while the row is being removed or
                // before a pending layout; the value is passed on unchecked.
                listener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(listener != null){
                // The listener's return value decides whether the long press is consumed. With no
                // listener, false is returned and the press is not consumed.
                return listener.onItemLongClick(getAdapterPosition());
            }
            return false;
        }
    }
}
