/*
 * Lists FilterConfig effects with a preview thumbnail and a name, and marks as selected any item
 * whose position appears among the values of the public mPositionCurrentConfig map. Callers fill
 * that map and then rebind; the adapter only reads it. A tap only reports the position, the config
 * and the row view to the EffectCamListener.
 */
package com.soltara.vintagecamera.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.FilterConfig;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

public class EffectCamAdapter extends RecyclerView.Adapter<EffectCamAdapter.EffectCamViewHolder> {

    private Context mContext;
    private List<FilterConfig> mFilterConfigList;
    private EffectCamAdapter.EffectCamListener mEffectCamListener;
    /**
     * onBindViewHolder reads this map as if its keys were the consecutive integers 0 to size()-1,
     * with each value a selected position. For example, {0→3, 1→7} marks items 3 and 7.
     */
    public HashMap<Integer, Integer> mPositionCurrentConfig = new HashMap<>();
    public HashMap<Integer, Integer> mPositionCurrentOldConfig = new HashMap<>();

    public EffectCamAdapter(Context context, List<FilterConfig> filterConfigList) {
        mContext = context;
        mFilterConfigList = filterConfigList;
    }

    @NonNull
    @Override
    public EffectCamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_effect, parent, false);
        return new EffectCamViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EffectCamViewHolder holder, int position) {
        Glide.with(mContext).load(mFilterConfigList.get(position).preview)
                .override(300,300)
                .into(holder.ivThumbnail);

        // Each row first resets to the unselected look (overlay and check icon hidden, normal
        // scale), because holders are recycled and may still carry another item's enlarged state.
        Glide.with(mContext).asBitmap().load(R.drawable.bg_black_overlay).into(holder.viewOverlay);
        holder.viewOverlay.setVisibility(View.INVISIBLE);
        holder.ivSelected.setVisibility(View.INVISIBLE);
        setScale(holder, 1f);
        // set state Filter
        for(int i=0;i < mPositionCurrentConfig.size(); i++) {
            if(position==mPositionCurrentConfig.get(i)){
                holder.viewOverlay.setVisibility(View.VISIBLE);
                holder.ivSelected.setVisibility(View.VISIBLE);
                // Selected items grow to 1.4 times their size, with the thumbnail and overlay
                // scaled together so the overlay keeps covering the image.
                setScale(holder, 1.4f);
            }
        }

        holder.itemView.setOnClickListener(v -> {
            // A tap does not change the selection here; the selected look only changes when the
            // listener updates the map and the rows are rebound.
            if(mEffectCamListener != null){
                mEffectCamListener.effectClick(position, mFilterConfigList.get(position), holder.itemView);
            }
        });

        holder.tvNameEffect.setText(mFilterConfigList.get(position).nameFilter);
    }

    /**
     * Scales only the thumbnail and the overlay, leaving the check icon and the name at their
     * normal size.
     */
    private void setScale(EffectCamViewHolder holder, float scale){
        holder.ivThumbnail.setScaleX(scale);
        holder.ivThumbnail.setScaleY(scale);
        holder.viewOverlay.setScaleX(scale);
        holder.viewOverlay.setScaleY(scale);
    }

    @Override
    public int getItemCount() {
        return mFilterConfigList.size();
    }

    static class EffectCamViewHolder extends RecyclerView.ViewHolder{

        private ImageView ivThumbnail;
        private ImageView ivSelected;
        private ImageView viewOverlay;
        private TextView tvNameEffect;

        EffectCamViewHolder(@NonNull View itemView) {
            super(itemView);
            ivThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            ivSelected = itemView.findViewById(R.id.iv_selected);
            viewOverlay = itemView.findViewById(R.id.view_overlay);
            tvNameEffect = itemView.findViewById(R.id.tv_name_effect);
        }
    }

    public interface EffectCamListener {
        void effectClick(int positionCurrentItem, FilterConfig filterConfig, View view);
    }

    public void setEffectListener(EffectCamListener effectCamListener){
        mEffectCamListener = effectCamListener;
    }
}
