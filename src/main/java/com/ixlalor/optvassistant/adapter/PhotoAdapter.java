/*
 * Shows picked photos as a grid with a trailing add tile, at most nine rows in all. getItemCount
 * and getItemViewType place the add tile, and onCreateViewHolder inflates a photo or an add layout
 * by type. onBindViewHolder loads each image with Glide and passes photo taps, removals and add
 * taps to the listener by position.
 */
package com.ixlalor.optvassistant.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.widget.OPShadowImageView;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    public interface PhotoActionListener {
        void onPhotoClick(int position);
        void onAddClick();
        void onPhotoRemove(int position);
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {

        public ImageView photoView;
        public OPShadowImageView deleteView;
        public View container;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.photo);
            deleteView = itemView.findViewById(R.id.delete);
            container = itemView;
        }
    }

    private Context context;
    private List<String> photoUrls;
    private PhotoActionListener listener;

    public PhotoAdapter(Context context, List<String> photoUrls, PhotoActionListener listener) {
        this.context = context;
        this.photoUrls = photoUrls;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PhotoAdapter.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Type 0 is a photo and type 1 is the add tile.
        if (viewType == 0) {
            v = LayoutInflater.from(context).inflate(2131493076, parent, false);
        } else {
            v = LayoutInflater.from(context).inflate(2131493075, parent, false);
        }
        return new PhotoViewHolder(v);
    }

    private void onPhotoClicked(final int pos, View v) {
        if (listener != null) {
            listener.onPhotoClick(pos);
        }
    }

    private void onRemoveClicked(final int pos, View v) {
        if (listener != null) {
            listener.onPhotoRemove(pos);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoAdapter.PhotoViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            Object model = photoUrls.get(position);
            // Strings starting with "content" are parsed into a Uri before loading, and other
            // strings go to Glide as they are.
            if (model != null && photoUrls.get(position).startsWith("content")) {
                model = Uri.parse(photoUrls.get(position));
            }
            // Shows a placeholder while loading and a separate error image on failure, and
            // centre-crops to fill the tile.
            RequestOptions options = new RequestOptions()
                    .placeholder(2131231177)
                    .error(2131231178)
                    .centerCrop();

            Glide.with(context)
                    .load(model)
                    .apply(options)
                    .into(holder.photoView);

            // Both listeners get the position fixed at this bind, which is the index into
            // photoUrls at that moment.
            holder.photoView.setOnClickListener((v) -> onPhotoClicked(position, v));
            holder.deleteView.setOnClickListener((v -> onRemoveClicked(position, v)));
        } else {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // With fewer than nine photos there is one extra row for the add tile, so 3 photos give 4
        // rows. At nine or more the count stops at 9 and no add tile shows.
        return (photoUrls.size()  < 9) ? photoUrls.size() + 1 : 9;
    }

    @Override
    public int getItemViewType(int position) {
        // The add tile is the row right after the last photo, and only while there is room. For
        // example, with 3 photos position 3 is type 1.
        return (photoUrls.size() < 9 && position == photoUrls.size()) ? 1 : 0;
    }

}
