/*
 * Binds search results the same way the album list does, using the item_album_search layout. Each
 * Album in the caller's list shows a cover, its total and its title, and a tap is passed to an
 * optional AlbumSearchListener set through setAlbumSearchListener.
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

public class AlbumsSearchAdapter extends RecyclerView.Adapter<AlbumsSearchAdapter.AlbumsViewHolder> {

    private Context mContext;
    private List<Album> mAlbumSearchList;
    private AlbumSearchListener mAlbumListener;

    public AlbumsSearchAdapter(Context context, List<Album> albumList) {
        mContext = context;
        mAlbumSearchList = albumList;
    }

    @NonNull
    @Override
    public AlbumsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_search, parent, false);
        return new AlbumsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumsViewHolder holder, int position) {
        // Unlike the main album list, the cover is loaded as a bitmap with no size limit,
        // placeholder or error image; only the center crop and 20-pixel rounded corners are
        // applied.
        Glide.with(mContext).asBitmap().load(mAlbumSearchList.get(position).iconPath)
                .transform(new CenterCrop(), new RoundedCorners(20))
                .into(holder.ivThumbnail);

        // The empty-string concatenation turns the int total into text, because setText with a
        // bare int would look it up as a resource id.
        holder.tvAlbumsCount.setText(mAlbumSearchList.get(position).total + "");
        holder.tvNameThumbnail.setText(mAlbumSearchList.get(position).getTitle() + "");

        // Taps are dropped while no listener is set. The album passed to the listener is looked up
        // at the position given when this row was bound.
        holder.itemView.setOnClickListener(v -> {
            if (mAlbumListener != null) {
                mAlbumListener.albumSearchClick(mAlbumSearchList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAlbumSearchList.size();
    }

    static class AlbumsViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivThumbnail;
        private TextView tvAlbumsCount;
        private TextView tvNameThumbnail;

        AlbumsViewHolder(@NonNull View itemView) {
            super(itemView);
            ivThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            tvAlbumsCount = itemView.findViewById(R.id.tv_albums_count);
            // In the search layout the title view has the id tv_name, not tv_name_thumbnail as in
            // the album list.
            tvNameThumbnail = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface AlbumSearchListener {
        void albumSearchClick(Album currentAlbum);
    }

    public void setAlbumSearchListener(AlbumSearchListener albumListener) {
        mAlbumListener = albumListener;
    }
}
