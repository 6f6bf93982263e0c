/*
 * Shows a row of color swatches from an int array and marks one as selected, the one matching the
 * current color. A tap reports the color to OnMenuBackgroundListener, stores it as current, and
 * rebinds the tapped item and the previously marked one so the marker moves. updateCurrentColor
 * sets the color from outside and rebinds every item. The marked position is recorded during
 * binding in positionOld, which the next tap uses to clear the old marker.
 */
package com.soltara.vintagecamera.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.listener.OnMenuBackgroundListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ColorBackgroundAdapter extends RecyclerView.Adapter<ColorBackgroundAdapter.ViewHolder> {

    private Context context = null;
    private int[] mList = null;
    private OnMenuBackgroundListener listener = null;
    /**
     * Position of the last item that was bound as selected; it is only as up to date as the most
     * recent bind.
     */
    private int positionOld = 0;
    private int mCurrentColor;

    public ColorBackgroundAdapter(Context context, int[] list, int currentColor) {
        this.context = context;
        this.mList = list;
        mCurrentColor = currentColor;
    }

    public ColorBackgroundAdapter setOnMenuBackgroundListener(OnMenuBackgroundListener l) {
        this.listener = l;
        return this;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.menu_item_color_bg, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Every swatch uses the same border drawable cropped to a circle, and the tint on the next
        // line gives it the item's color.
        Glide.with(context).asBitmap().load(R.drawable.color_border)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.btnColor);

        holder.btnColor.setColorFilter(mList[position]);

        holder.btnColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap changes nothing, not even the marker.
                if (listener != null) {
                    listener.onMenuColorBackgroundClickListener(mList[position]);
                    mCurrentColor = mList[position];
                    notifyItemChanged(position);
                    notifyItemChanged(positionOld);
                }
            }
        });

        if (mList[position] == mCurrentColor) {
            holder.bgItemColorSelect.setVisibility(View.VISIBLE);
            positionOld = position;
        } else if(mCurrentColor == 0){
            if(position == 0){
                holder.bgItemColorSelect.setVisibility(View.VISIBLE);
                positionOld = position;
            }else holder.bgItemColorSelect.setVisibility(View.INVISIBLE);
        } else {
            holder.bgItemColorSelect.setVisibility(View.INVISIBLE);
        }
    }

    public void updateCurrentColor(int color) {
        mCurrentColor = color;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView btnColor;
        private ImageView bgItemColorSelect;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            btnColor = itemView.findViewById(R.id.btn_color);
            bgItemColorSelect = itemView.findViewById(R.id.bg_item_color_select);
        }
    }
}
