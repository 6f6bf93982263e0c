/*
 * Inflates a fixed layout for each of twelve rows and binds no data, so every row shows the same
 * static content.
 */
package com.soltara.vintagecamera.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.vintagecamera.R;

public class StudioDefaultAdapter extends RecyclerView.Adapter<StudioDefaultAdapter.StudioViewHolder> {
    private Context mContext;

    public StudioDefaultAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public StudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_studio, parent,
                false);
        return new StudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StudioViewHolder holder, int position) {

    }

    // Fixed number of placeholder items
    @Override
    public int getItemCount() {
        return 12;
    }


    /**
     * Keeps no view references, since binding never touches the row.
     */
    static class StudioViewHolder extends RecyclerView.ViewHolder {

        StudioViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }
}
