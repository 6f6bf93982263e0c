/*
 * Binds a list of GalleryModel items to thumbnail rows and forwards taps to an
 * OnGalleryAdapterListener. When isCheckAll and isShowCameraItem are both true, the row at index 0
 * is drawn as a camera tile instead of its model's media. That model is still read from the list
 * and still passed to the listener when the tile is tapped. Other rows load the model's path
 * through Glide and, for videos, show a video marker and an mm:ss duration.
 */
package com.soltara.vintagecamera.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.GalleryModel;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Locale;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
    private List<GalleryModel> mGalleryModelList;
    private Context mContext;
    private OnGalleryAdapterListener onGalleryAdapterListener;
    private boolean isShowCameraItem = false;
    /**
     * Public and read on every bind, so a change takes effect only after the affected rows are
     * rebound.
     */
    public boolean isCheckAll = false;

    public GalleryAdapter(Context mContext, List<GalleryModel> mGalleryModelList, boolean isCheckAll, boolean isShowCameraItem) {
        this.mContext = mContext;
        this.mGalleryModelList = mGalleryModelList;
        this.isCheckAll = isCheckAll;
        this.isShowCameraItem = isShowCameraItem;
    }

    @NonNull
    @Override
    public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent,
                false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {
        // This read happens for the camera tile too, so the list must hold an entry at index 0 for
        // it.
        GalleryModel galleryModel = mGalleryModelList.get(position);

        // All three conditions must hold. With isShowCameraItem false, index 0 is an ordinary
        // media item.
        if (isCheckAll && position == 0 && isShowCameraItem) {
            holder.viewAlpha.setVisibility(View.VISIBLE);
            holder.ivCamera.setVisibility(View.VISIBLE);
            holder.ivThumbnail.setVisibility(View.GONE);
            holder.ivVideo.setVisibility(View.GONE);
            holder.tvDuration.setVisibility(View.GONE);
        } else {
            if (galleryModel.realmGet$isVideo()) {
                holder.ivVideo.setVisibility(View.VISIBLE);
                holder.tvDuration.setVisibility(View.VISIBLE);
                // The duration is read as milliseconds: 125000 gives 125 seconds, shown as 02:05.
                // Minutes are not capped at 59, so an hour-long clip shows 60:00.
                holder.tvDuration.setText(String.format(Locale.US, "%02d:%02d", galleryModel.realmGet$duration() / 1000 / 60, galleryModel.realmGet$duration() / 1000 % 60));
            } else {
                holder.ivVideo.setVisibility(View.INVISIBLE);
                holder.tvDuration.setVisibility(View.INVISIBLE);
            }

            // The image is decoded at 300 by 300 pixels. A loading drawable shows while it loads,
            // and an error drawable shows if the load fails.
            Glide.with(mContext).load(galleryModel.realmGet$path())
                    .override(300, 300)
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.iv_error)
                    .into(holder.ivThumbnail);

            // These views are reset explicitly because a recycled holder may last have shown the
            // camera tile.
            holder.viewAlpha.setVisibility(View.GONE);
            holder.ivCamera.setVisibility(View.GONE);
            holder.ivThumbnail.setVisibility(View.VISIBLE);
        }

        // position is captured at bind time, so the listener gets the index as of the last bind.
        holder.itemView.setOnClickListener(v -> {
            if (onGalleryAdapterListener != null) {
                onGalleryAdapterListener.itemGalleryClick(galleryModel, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mGalleryModelList.size();
    }

    static class GalleryViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivThumbnail;
        private FrameLayout flCamera;
        private View viewAlpha;
        private ImageView ivCamera;
        private ImageView ivVideo;
        private TextView tvDuration;

        GalleryViewHolder(@NonNull View itemView) {
            super(itemView);
            ivThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            flCamera = itemView.findViewById(R.id.fl_camera);
            viewAlpha = itemView.findViewById(R.id.view_alpha);
            ivCamera = itemView.findViewById(R.id.iv_camera);
            ivVideo = itemView.findViewById(R.id.iv_video);
            tvDuration = itemView.findViewById(R.id.tv_duration);
        }
    }

    public void setOnGalleryAdapterListener(OnGalleryAdapterListener onGalleryAdapterListener) {
        this.onGalleryAdapterListener = onGalleryAdapterListener;
    }

    /**
     * Receives the tapped model and its index. For the camera tile, that is the model at index 0.
     */
    public interface OnGalleryAdapterListener {
        void itemGalleryClick(GalleryModel galleryModel, int position);
    }
}
