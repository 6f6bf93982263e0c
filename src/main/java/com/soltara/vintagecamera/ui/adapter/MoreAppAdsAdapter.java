/*
 * Shows a looping strip of app promotions. getItemCount reports Integer.MAX_VALUE whenever the
 * list is non-empty, and each adapter position is mapped to an ad by taking it modulo the list
 * size. Each row shows a rounded icon and the title. A tap calls appClick with the mapped ad, and
 * every raw touch event is passed to appOnTouch without being consumed.
 */
package com.soltara.vintagecamera.ui.adapter;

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
import com.soltara.vintagecamera.model.AppAd;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.List;

public class MoreAppAdsAdapter extends RecyclerView.Adapter<MoreAppAdsAdapter.MoreAppViewHolder> {

    private Context mContext;

    private List<AppAd> mAppAdList;

    static class MoreAppViewHolder extends RecyclerView.ViewHolder{
        private ImageView ivIcon;
        private TextView tvNameApp;

        MoreAppViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvNameApp = itemView.findViewById(R.id.tv_name_app);
        }
    }

    private AppMoreListener mAppMoreListener;

    public MoreAppAdsAdapter(Context mContext, List<AppAd> mAppAdList) {
        this.mContext = mContext;
        this.mAppAdList = mAppAdList;
    }

    @NonNull
    @Override
    public MoreAppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store, parent, false);
        return new MoreAppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MoreAppViewHolder holder, int position) {
        // Guards the modulo below against a zero divisor.
        if(mAppAdList.size() == 0){
            return;
        }

        // With 3 ads, position 7 maps to ad 1 and position 9 maps to ad 0, so the ads repeat in
        // order along the strip.
        final int pos = position % mAppAdList.size();

        // CenterCrop runs before RoundedCorners, so the icon is first cropped to the view and then
        // given 20-pixel corners.
        Glide.with(mContext).asBitmap().load(mAppAdList.get(pos).getIconUrl())
                .transform(new CenterCrop(), new RoundedCorners(20))
                .into(holder.ivIcon);

        // Concatenating with an empty string turns a null title into the text "null" rather than
        // throwing.
        holder.tvNameApp.setText(""+mAppAdList.get(pos).getTitle());

        holder.itemView.setOnClickListener(v -> {
            if(mAppMoreListener!= null){
                mAppMoreListener.appClick(mAppAdList.get(pos));
            }
        });

        // Returning false leaves the event unconsumed, so the click listener above still fires.
        // The listener receives every touch action, not only taps.
        holder.itemView.setOnTouchListener((v, event) -> {
            if (mAppMoreListener != null) {
                mAppMoreListener.appOnTouch(event);
            }
            return false;
        });

    }

    @Override
    public int getItemCount() {
        // Effectively endless list that cycles through the ads
        if(mAppAdList.size() != 0){
            return Integer.MAX_VALUE;
        }else {
            return 0;
        }

    }

    public void setAppMoreListener(AppMoreListener appMoreListener) {
        this.mAppMoreListener = appMoreListener;
    }

    public interface AppMoreListener{
        void appClick(AppAd appAd);
        void appOnTouch(MotionEvent event);
    }
}
