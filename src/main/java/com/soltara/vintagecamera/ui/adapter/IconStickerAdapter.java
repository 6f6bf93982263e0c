/*
 * Shows a grid of stickers from the caller's list of asset paths. onBindViewHolder loads each path
 * from the app's assets with Glide into its cell's image, and sets a click listener that passes
 * that same path on. The list is held by reference, so after changing it the caller must call the
 * adapter's notify methods, or getItemCount and the bound cells drift apart.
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
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Sticker grid of one category. The list is the caller's live list of asset paths; a tap hands
 * the sticker's asset path to the listener.
 */
public class IconStickerAdapter extends RecyclerView.Adapter<IconStickerAdapter.ViewHolder> {

    private Context mContext;
    private List<String> mListSticker;
    private OnIconListener mOnIconListener;

    public interface OnIconListener {
        void onItemIconClickListener(String assetPath);
    }

    public IconStickerAdapter(Context mContext, List<String> listStickerPath, OnIconListener listener) {
        this.mContext = mContext;
        this.mListSticker = listStickerPath;
        this.mOnIconListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_icon_sticker, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String path = mListSticker.get(position);
        Glide.with(mContext).asBitmap().load("file:///android_asset/" + path).into(holder.mImageSticker);
        // A new listener is set on each bind, so a recycled cell always reports the path of its
        // current position. With a null listener, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (mOnIconListener != null) {
                mOnIconListener.onItemIconClickListener(path);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListSticker.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageSticker;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageSticker = itemView.findViewById(R.id.iv_thumbnail);
        }
    }
}
