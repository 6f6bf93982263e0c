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

public class StickerParentAdapter extends RecyclerView.Adapter<StickerParentAdapter.ViewHolder> {

    private Context mContext;
    private List<String> mListSticker;
    /**
     * Index of the row that shows the underline. mCurrentPrev holds the index it left, kept so
     * that row can be repainted.
     */
    private int mCurrentPosition = 0;
    private int mCurrentPrev = 0;
    private OnStickerListener mStickerListener;

    public interface OnStickerListener {
        void onItemParentStickerClick(int position);
    }

    public StickerParentAdapter(Context mContext, List<String> listStickerPath, OnStickerListener listener) {
        this.mContext = mContext;
        this.mListSticker = listStickerPath;
        this.mStickerListener = listener;
    }

    @NonNull
    @Override
    public StickerParentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sticker_parent, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerParentAdapter.ViewHolder holder, int position) {
        String icPath = ("file:///android_asset/" + mListSticker.get(position));
        Glide.with(mContext).asBitmap().load(icPath).into(holder.mImageSticker);

        if (position == mCurrentPosition) {
            holder.viewLine.setVisibility(View.VISIBLE);
        } else {
            holder.viewLine.setVisibility(View.INVISIBLE);
        }

        // A tap on the current row is not ignored: it rebinds that row twice and still calls the
        // listener.
        holder.itemView.setOnClickListener(v -> {
            mCurrentPrev = mCurrentPosition;
            mCurrentPosition = position;
            notifyItemChanged(position);
            notifyItemChanged(mCurrentPrev);

            if (mStickerListener != null) {
                mStickerListener.onItemParentStickerClick(position);
            }

        });
    }

    @Override
    public int getItemCount() {
        return mListSticker.size();
    }

    /**
     * This is an inner, non-static class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageSticker;
        private View viewLine;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageSticker = itemView.findViewById(R.id.iv_thumbnail);
            viewLine = itemView.findViewById(R.id.view_line);
        }
    }
}
