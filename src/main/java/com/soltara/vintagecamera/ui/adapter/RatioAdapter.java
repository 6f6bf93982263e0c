/*
 * Lists aspect-ratio choices, each with an image resource and a name, and highlights one. The item
 * at mPositionCurrent is drawn at full opacity and the rest at 30 percent. A tap records the new
 * index, reports the Ratio to the listener and rebinds the old and new rows. The selection starts
 * at index 0.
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
import com.soltara.vintagecamera.model.Ratio;

import java.util.List;

public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioViewHolder> {

    private List<Ratio> mRatio;
    private Context mContext;
    private RatioListener mRatioListener;
    /**
     * mPositionOld keeps the previous index only so that its row can be redrawn dimmed.
     */
    private int mPositionCurrent = 0;
    private int mPositionOld = 0;

    static class RatioViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivThumbnail;
        private TextView tvRatio;

        RatioViewHolder(@NonNull View itemView) {
            super(itemView);
            ivThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            tvRatio = itemView.findViewById(R.id.tv_ratio);
        }

    }

    public RatioAdapter(Context mContext, List<Ratio> mRatio) {
        this.mContext = mContext;
        this.mRatio = mRatio;
    }

    @NonNull
    @Override
    public RatioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ratio, parent,
                false);
        return new RatioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RatioViewHolder holder, int position) {
        holder.ivThumbnail.setImageResource(mRatio.get(position).getIdRatio());
        holder.itemView.setOnClickListener(v -> {
            // The selection moves only while a listener is set. With no listener, taps change
            // nothing.
            if (mRatioListener != null) {
                mPositionOld = mPositionCurrent;
                mPositionCurrent = position;
                mRatioListener.ratioClick(mRatio.get(position));
                // Moving from 0 to 3 rebinds rows 0 and 3, which puts row 0 back at 0.3 alpha.
                // Tapping the selected item rebinds that row twice and still reports it.
                notifyItemChanged(mPositionOld);
                notifyItemChanged(mPositionCurrent);
            }
        });

        holder.tvRatio.setText(mRatio.get(position).getNameRatio());

        // Both branches set alpha, because a recycled holder keeps the last value it was given.
        if (position == mPositionCurrent) {
            holder.ivThumbnail.setAlpha(1.0f);
        } else {
            holder.ivThumbnail.setAlpha(0.3f);
        }

    }

    @Override
    public int getItemCount() {
        return mRatio.size();
    }

    public interface RatioListener {
        void ratioClick(Ratio ratio);
    }

    public void setRatioListener(RatioListener ratioListener) {
        this.mRatioListener = ratioListener;
    }
}
