/*
 * Shows FilterConfig previews in PhotoView thumbnails and keeps exactly one item selected, at
 * mPositionCurrent, which starts at the position passed to the constructor. Lifting a finger on an
 * unselected thumbnail moves the selection, rebinds the old and new items, and reports the filter
 * to FilterCamListener. itemFilterClick moves the selection the same way from code but reports
 * nothing. mPositionOld holds only the previous selection, so that both changed rows can be
 * refreshed.
 */
package com.soltara.vintagecamera.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.FilterConfig;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

public class FilterCamAdapter extends RecyclerView.Adapter<FilterCamAdapter.FilterCamViewHolder> {

    private Context mContext;
    private List<FilterConfig> mFilterConfigList;
    private FilterCamListener mFilterCamListener;
    private int mPositionCurrent = 0;
    /**
     * Previous selection, kept only so the item that must lose its marker can be rebound.
     */
    private int mPositionOld = 0;

    public FilterCamAdapter(Context context, List<FilterConfig> filterConfigList, int positionCurrent) {
        mContext = context;
        mFilterConfigList = filterConfigList;
        mPositionCurrent = positionCurrent;
        mPositionOld = mPositionCurrent;
    }

    @NonNull
    @Override
    public FilterCamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_filter, parent, false);
        return new FilterCamAdapter.FilterCamViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterCamViewHolder holder, @SuppressLint("RecyclerView") int position) {
        FilterConfig item = mFilterConfigList.get(position);
        Glide.with(mContext).asBitmap().load(item.preview)
                .override(200,200)
                .into(holder.ivThumbnail);

        if(position == mPositionCurrent){
            holder.ivSelected.setVisibility(View.VISIBLE);
            holder.viewOverlay.setVisibility(View.VISIBLE);
            // The selected item zooms to 1.4 using PhotoView's animated scale, except at position
            // 0, which keeps its normal size even when selected.
            if (position!=0)
                holder.ivThumbnail.setScale(1.4f,true);
        }else {
            holder.ivSelected.setVisibility(View.INVISIBLE);
            holder.viewOverlay.setVisibility(View.INVISIBLE);
            // Resetting to 1.0 undoes a zoom left on a recycled holder by another item.
            holder.ivThumbnail.setScale(1.0f,true);
        }

        holder.tvNameFilter.setText(item.nameFilter);

        // The listener returns true for every event, so PhotoView's own pinch and drag handling
        // never runs on these thumbnails, and touches on the selected item are swallowed outright.
        holder.ivThumbnail.setOnTouchListener((view, motionEvent) -> {
            if(mPositionCurrent == position){
                return true;
            }else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // save effect old
                mPositionOld = mPositionCurrent;

                // change effect
                mPositionCurrent = position;
                // Both rows are rebound, old first and then new, so the marker leaves the old item
                // and appears on the tapped one; for example, moving the selection from 2 to 5
                // refreshes items 2 and 5.
                notifyItemChanged(mPositionOld);
                notifyItemChanged(mPositionCurrent);
                if(mFilterCamListener != null){
                    mFilterCamListener.filterClick(position, item, holder.itemView);
                }
            }
            return true;
        });
    }

    public void itemFilterClick(int position) {
        // Selecting the current item again does nothing, which avoids a needless rebind.
        if(mPositionCurrent == position) return;
        mPositionOld =  mPositionCurrent;
        mPositionCurrent = position;

        notifyItemChanged(mPositionOld);
        notifyItemChanged(mPositionCurrent);
    }

    @Override
    public int getItemCount() {
        return mFilterConfigList.size();
    }

    public static class FilterCamViewHolder extends RecyclerView.ViewHolder {

        private PhotoView ivThumbnail;
        private ImageView ivSelected;
        private ImageView viewOverlay;
        private TextView tvNameFilter;

        FilterCamViewHolder(@NonNull View itemView) {
            super(itemView);
            ivThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            ivSelected = itemView.findViewById(R.id.iv_selected);
            viewOverlay = itemView.findViewById(R.id.view_overlay);
            tvNameFilter = itemView.findViewById(R.id.tv_name_filter);
        }
    }

    public interface FilterCamListener {
        void filterClick(int positionCurrent, FilterConfig filterConfig, View view);
    }

    public void setFilterCamListener(FilterCamListener filterCamListener){
        mFilterCamListener = filterCamListener;
    }
}
