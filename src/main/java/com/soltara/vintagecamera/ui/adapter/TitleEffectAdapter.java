/*
 * Shows a list of titles and marks one as current by drawing it black at 1.2 times scale, while
 * the others are drawn in the lighter color at normal scale. A click on another title moves the
 * mark through updatePositionCurrent and then calls TitleListener; a click on the current title
 * does nothing. updatePositionCurrent is public, so the selection can also be moved from outside
 * without firing the listener.
 */
package com.soltara.vintagecamera.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.vintagecamera.R;

import java.util.List;

public class TitleEffectAdapter extends RecyclerView.Adapter<TitleEffectAdapter.TitleEffectViewHolder> {
    private List<String> mTitleList;

    /**
     * These are public so callers can read the current and previous index directly; both start at
     * 0, which marks the first title.
     */
    public int mPositionCurrent = 0;
    public int mPositionCurrentOld = 0;
    private TitleListener mTitleListener;
    private Context mContext;

    public TitleEffectAdapter(Context context, List<String> mTitleList) {
        this.mContext = context;
        this.mTitleList = mTitleList;
    }

    @NonNull
    @Override
    public TitleEffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title_list_effect,
                parent, false);
        return new TitleEffectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TitleEffectViewHolder holder, int position) {
        holder.tvTitle.setText(mTitleList.get(position));
        if (position == mPositionCurrent) {
            holder.tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));

            holder.tvTitle.setScaleX(1.2f);
            holder.tvTitle.setScaleY(1.2f);
        } else {
            holder.tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack50));
            holder.tvTitle.setScaleX(1f);
            holder.tvTitle.setScaleY(1f);
        }
        holder.itemView.setOnClickListener(view -> {
            // The early return keeps a repeat click on the current title from reaching the
            // listener.
            if (position == mPositionCurrent){
                return;
            }
            updatePositionCurrent(position);
            if (mTitleListener != null) {
                mTitleListener.titleClick(position);
            }
        });
    }

    public void updatePositionCurrent(int position) {
        mPositionCurrentOld = mPositionCurrent;
        mPositionCurrent = position;
        // Rebinding the new row and the old row swaps their styling.
        notifyItemChanged(mPositionCurrent);
        notifyItemChanged(mPositionCurrentOld);
    }

    @Override
    public int getItemCount() {
        return mTitleList.size();
    }

    static class TitleEffectViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;

        TitleEffectViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }

    public void setTitleListener(TitleListener titleListener) {
        this.mTitleListener = titleListener;
    }

    public interface TitleListener {
        void titleClick(int position);
    }
}
