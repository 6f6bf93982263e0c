/*
 * Shows a list of Album objects as rows, each with a rounded, cropped cover image, the album's
 * total and its title, and forwards row taps to an optional AlbumListener. The adapter keeps a
 * reference to the caller's list, so the caller owns it and must notify the adapter after changing
 * it; the listener can be set at any time after construction through setAlbumListener.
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
import com.soltara.vintagecamera.model.Album;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.List;

public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.AlbumsViewHolder> {

    private Context mContext;
    private List<Album> mAlbumList;
    private AlbumListener mAlbumListener;

    public AlbumsAdapter(Context context, List<Album> albumList) {
        mContext = context;
        mAlbumList = albumList;
    }

    @NonNull
    @Override
    public AlbumsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_albums, parent, false);
        return new AlbumsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumsViewHolder holder, int position) {
        // Glide decodes the cover at no more than 300 by 300 pixels and shows the loading drawable
        // until it is ready, or the error drawable if loading fails. It applies the center crop
        // before rounding the corners by 20 pixels, so the rounding follows the cropped image.
        Glide.with(mContext).load(mAlbumList.get(position).iconPath)
                .override(300, 300)
                .placeholder(R.drawable.loading)
                .error(R.drawable.iv_error)
                .transform(new CenterCrop(), new RoundedCorners(20))
                .into(holder.ivThumbnail);

        // Concatenating with an empty string makes the int total a String; passing the bare int
        // would select the setText overload that treats it as a string resource id.
        holder.tvAlbumsCount.setText(mAlbumList.get(position).total + "");
        // The same concatenation turns a null title into the text "null" rather than passing null.
        holder.tvNameThumbnail.setText(mAlbumList.get(position).getTitle() + "");

        // Taps that arrive before a listener is set are ignored.
        holder.itemView.setOnClickListener(v -> {
            if (mAlbumListener != null) {
                mAlbumListener.albumClick(mAlbumList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAlbumList.size();
    }

    static class AlbumsViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivThumbnail;
        private TextView tvAlbumsCount;
        private TextView tvNameThumbnail;

        AlbumsViewHolder(@NonNull View itemView) {
            super(itemView);
            ivThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            tvAlbumsCount = itemView.findViewById(R.id.tv_albums_count);
            tvNameThumbnail = itemView.findViewById(R.id.tv_name_thumbnail);
        }
    }

    public interface AlbumListener {
        void albumClick(Album album);
    }

    public void setAlbumListener(AlbumListener albumListener) {
        mAlbumListener = albumListener;
    }
}
