/*
 * Shows saved photos and videos as a grid and runs a multi-select mode. isCheckSelect switches
 * every row's check icon on or off. Each StudioModel's selected flag, which is written inside a
 * Realm transaction, chooses the checked icon and a 1.5x zoom. A long press marks its item
 * selected, flips the mode and rebinds all rows, and a tap in select mode toggles that item. Both
 * gestures report to the OnStudioListener, and taps also pass the row view.
 */
package com.soltara.vintagecamera.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.realm_helper.RealmDAO;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;
import java.util.Locale;

public class StudioAdapter extends RecyclerView.Adapter<StudioAdapter.StudioViewHolder> {
    private List<StudioModel> mStudioModelList;
    private Context mContext;
    /**
     * Public and flipped by long presses. A change made from outside shows only after the rows are
     * rebound.
     */
    public boolean isCheckSelect = false;
    private OnStudioListener mOnStudioListener;

    public interface OnStudioListener {
        void itemClickStudio(int position, StudioModel studioModel, boolean isCheckSelect, View viewCard);

        void itemLongClick(boolean isCheckSelect);
    }

    public StudioAdapter(Context mContext, List<StudioModel> studioModelList, OnStudioListener onStudioListener) {
        this.mContext = mContext;
        this.mStudioModelList = studioModelList;
        this.mOnStudioListener = onStudioListener;
    }

    @NonNull
    @Override
    public StudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_studio, parent,
                false);
        return new StudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StudioViewHolder holder, int position) {
        StudioModel studioModel = mStudioModelList.get(position);

        // If the load fails, the error drawable is shown instead.
        Glide.with(mContext).asBitmap().load(studioModel.getPath())
                .apply(RequestOptions.errorOf(R.drawable.iv_error))
                .into(holder.ivThumbnail);

        if (studioModel.isVideo()) {
            holder.tvDuration.setVisibility(View.VISIBLE);
            holder.icVideo.setVisibility(View.VISIBLE);
            // The duration is read as seconds: 125 shows as 02:05.
            holder.tvDuration.setText(String.format(Locale.US, "%02d:%02d", studioModel.getDuration() / 60, studioModel.getDuration() % 60));
        } else {
            holder.tvDuration.setVisibility(View.INVISIBLE);
            holder.icVideo.setVisibility(View.INVISIBLE);
        }


        if (isCheckSelect) {
            holder.ivCheck.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheck.setVisibility(View.INVISIBLE);
        }

        // The selected flag is drawn even when select mode is off. Only the check icon's
        // visibility depends on the mode, so a selected item keeps its 1.5x zoom.
        if (studioModel.isSelected()) {
            holder.ivCheck.setImageResource(R.drawable.ic_check_white);
            holder.ivThumbnail.setScale(1.5f, true);
        } else {
            holder.ivCheck.setImageResource(R.drawable.ic_un_check_white);
            holder.ivThumbnail.setScale(1f, true);
        }

        holder.ivThumbnail.setOnLongClickListener(v -> {
            // Writes to the model are wrapped in a transaction on the studio Realm, which Realm
            // requires for changes to managed objects.
            RealmDAO.getRealmStudio(mContext).beginTransaction();
            studioModel.setSelected(true);
            RealmDAO.getRealmStudio(mContext).commitTransaction();
            // The mode is toggled rather than set. A long press while already selecting therefore
            // leaves select mode, but the pressed item stays marked selected.
            isCheckSelect = !isCheckSelect;
            // Every row is rebound because the visibility of the check icon changes on all of
            // them.
            notifyDataSetChanged();
            if (mOnStudioListener != null) {
                mOnStudioListener.itemLongClick(isCheckSelect);
            }
            // Returning false leaves the long press unconsumed; PhotoView follows a long press with
            // no click on release, so this item stays selected.
            return false;
        });


        holder.ivThumbnail.setOnClickListener(v -> {
            // Outside select mode, a tap changes nothing here and only reports to the listener
            // with isCheckSelect false.
            if (isCheckSelect) {
                RealmDAO.getRealmStudio(mContext).beginTransaction();
                studioModel.setSelected(!studioModel.isSelected());
                RealmDAO.getRealmStudio(mContext).commitTransaction();
                // Only this row's state changed, so only this row is rebound.
                notifyItemChanged(position);
            }

            if (mOnStudioListener != null) {
                mOnStudioListener.itemClickStudio(position, studioModel, isCheckSelect, holder.itemView);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mStudioModelList.size();
    }


    static class StudioViewHolder extends RecyclerView.ViewHolder {
        PhotoView ivThumbnail;
        CardView viewThumbnail;
        ImageView ivCheck;
        ImageView icVideo;
        TextView tvDuration;

        StudioViewHolder(@NonNull View itemView) {
            super(itemView);
            ivThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            viewThumbnail = itemView.findViewById(R.id.view_thumbnail);
            ivCheck = itemView.findViewById(R.id.iv_check);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            icVideo = itemView.findViewById(R.id.ic_video);
        }
    }
}
