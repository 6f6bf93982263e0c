/*
 * Shows filter thumbnails in a RecyclerView and tracks one selected index. Binding marks the item
 * at mPositionCurrent with the selected icon, an overlay and a 1.4x zoom of its PhotoView
 * thumbnail, and leaves every other item unmarked at 1x. A touch released on an unselected item,
 * or a call to itemFilterClick, moves the index and rebinds the old and new rows through
 * notifyItemChanged. Only the touch path reports the choice to the listener set with
 * setFilterCamListener.
 */
package com.soltara.vintagecamera.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.FilterConfig;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

public class FilterVideoCamAdapter extends RecyclerView.Adapter<FilterVideoCamAdapter.FilterCamViewHolder> {

    public interface FilterCamListener {
        void filterVideoClick(int position, FilterConfig config);
    }

    private List<FilterConfig> mFilterConfigList;
    private Context mContext;
    /**
     * Index of the item drawn as selected. mPositionOld keeps the index it replaced so that row
     * can be repainted as unselected.
     */
    private int mPositionCurrent = 0;
    private int mPositionOld = 0;


    /**
     * Optional. When it is null, touches still move the selection, but nothing is reported.
     */
    private FilterCamListener mFilterCamListener;

    /**
     * positionCurrent seeds both the current and previous index, so the first change repaints the starting
     * item. An index outside the list leaves no item shown as selected.
     */
    public FilterVideoCamAdapter(Context context, List<FilterConfig> filterConfigList, int positionCurrent) {
        this.mContext = context;
        this.mFilterConfigList = filterConfigList;
        this.mPositionCurrent = positionCurrent;
        this.mPositionOld = positionCurrent;
    }


    @NonNull
    @Override
    public FilterCamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_filter_video, parent, false);
        return new FilterCamViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterCamViewHolder holder, int position) {
        // Thumbnails are decoded as bitmaps at 200 by 200 pixels, whatever the size of the preview
        // itself.
        FilterConfig filterConfig = mFilterConfigList.get(position);
        Glide.with(mContext)
                .asBitmap()
                .load(filterConfig.preview)
                .override(200, 200)
                .into(holder.ivThumbnail);

        if (position == mPositionCurrent) {
            holder.ivSelected.setVisibility(View.VISIBLE);
            holder.viewOverlay.setVisibility(View.VISIBLE);
            // The second argument animates the change, so a rebound row eases between 1x and 1.4x
            // instead of jumping.
            holder.ivThumbnail.setScale(1.4f, true);
        } else {
            holder.ivSelected.setVisibility(View.INVISIBLE);
            holder.viewOverlay.setVisibility(View.INVISIBLE);
            holder.ivThumbnail.setScale(1f, true);
        }

        // Returning true consumes each event, so the thumbnail view's own touch handling receives
        // none of them. Touches on the item that is already selected are consumed and otherwise
        // ignored.
        holder.ivThumbnail.setOnTouchListener((v, event) -> {
            if (mPositionCurrent == position) {
                return true;
            }
            // Only the release changes the selection; down and move events are consumed with no
            // effect. With the selection at 2 and a release on item 5, mPositionOld becomes 2 and
            // mPositionCurrent becomes 5, and rows 2 and 5 are rebound.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mPositionOld = mPositionCurrent;
                mPositionCurrent = position;
                notifyItemChanged(mPositionOld);
                notifyItemChanged(mPositionCurrent);

                if (mFilterCamListener != null) {
                    // position and filterConfig are the values captured when this row was last
                    // bound.
                    mFilterCamListener.filterVideoClick(position, filterConfig);
                }


            }
            return true;
        });
    }

    /**
     * Moves the selection from code and repaints the old and new rows as a touch does, but never
     * calls the listener. Passing the current index does nothing.
     */
    public void itemFilterClick(int position) {
        if (mPositionCurrent == position) {
            return;
        }
        mPositionOld = mPositionCurrent;
        mPositionCurrent = position;
        notifyItemChanged(mPositionOld);
        notifyItemChanged(mPositionCurrent);
    }

    @Override
    public int getItemCount() {
        return mFilterConfigList.size();
    }


    /**
     * Holds the thumbnail, the selected marker and the overlay, each looked up once per inflated
     * row.
     */
    public static class FilterCamViewHolder extends RecyclerView.ViewHolder {
        private PhotoView ivThumbnail;
        private ImageView ivSelected;
        private ImageView viewOverlay;

        FilterCamViewHolder(@NonNull View itemView) {
            super(itemView);
            ivThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            ivSelected = itemView.findViewById(R.id.iv_selected);
            viewOverlay = itemView.findViewById(R.id.view_overlay);
        }
    }

    public void setFilterCamListener(FilterCamListener filterCamListener) {
        this.mFilterCamListener = filterCamListener;
    }
}
