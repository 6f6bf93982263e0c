/*
 * Shows FilterConfig previews and calls the SelectFilterFragment.OnFilterSelectedListener with the
 * tapped filter. The listener is fixed at construction and called without a null check, so it must
 * be supplied. setFilterConfigs swaps in a new list and rebinds every item.
 */
package com.soltara.vintagecamera.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.FilterConfig;
import com.soltara.vintagecamera.ui.fragment.SelectFilterFragment;
import com.bumptech.glide.Glide;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    private Context context;
    private List<FilterConfig> filterConfigs;
    private SelectFilterFragment.OnFilterSelectedListener listener;

    public FilterAdapter(Context context, List<FilterConfig> filterConfigs, SelectFilterFragment.OnFilterSelectedListener listener) {
        this.context = context;
        this.filterConfigs = filterConfigs;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterAdapter.FilterViewHolder holder, int position) {
        FilterConfig filterConfig = filterConfigs.get(position);
        // A filter with no preview falls back to the shared image drawable, so every bind loads
        // some picture into the view.
        if(filterConfig.preview!=null){
            Glide.with(context).asBitmap().load(filterConfig.preview).into(holder.imageView);
        }else {
            Glide.with(context).asBitmap().load(R.drawable.image).into(holder.imageView);
        }
        // The click captures the FilterConfig bound here rather than the position, so the callback
        // receives this row's filter object.
        holder.imageView.setOnClickListener(v -> listener.onFilterSelected(filterConfig));

    }

    @Override
    public int getItemCount() {
        return filterConfigs.size();
    }

    public void setFilterConfigs(List<FilterConfig> filterConfigs) {
        // The new list replaces the old reference outright, and notifyDataSetChanged then rebinds
        // all rows, since no per-item changes are known.
        this.filterConfigs = filterConfigs;
        notifyDataSetChanged();
    }

    static class FilterViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
        }
    }
}
