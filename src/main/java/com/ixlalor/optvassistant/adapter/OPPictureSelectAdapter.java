package com.ixlalor.optvassistant.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.ixlalor.optvassistant.widget.OPShadowImageView;

import java.io.File;
import java.util.List;

/**
 * Picture picker that holds up to 9 chosen file paths, plus an add tile while there is room.
 */
public class OPPictureSelectAdapter extends RecyclerView.Adapter<OPPictureSelectAdapter.PictureViewHolder> {

    private Context context;
    private List<String> paths;
    private PictureSelectListener listener;

    public OPPictureSelectAdapter(Context context, List<String> paths, PictureSelectListener listener) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
    }

    // At most 9 pictures; while fewer, one extra slot holds the add button.
    @Override
    public int getItemCount() {
        return paths.size() < 9 ? paths.size() + 1 : 9;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the add tile, always in the slot right after the last picture. With 3 paths,
        // positions 0–2 are pictures and 3 is the tile. With 9 paths there is no tile.
        if (paths.size() < 9 && position == paths.size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull PictureViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            RequestOptions options = new RequestOptions()
                    .placeholder(2131165530)
                    .error(2131165531)
                    .centerCrop();
            // Each picture is loaded from the local file at its path into the row's image view.
            RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide.with(context).load(
                    new File(paths.get(position)));
            requestBuilder.apply(options);
            requestBuilder.into(holder.image);
            // The position is captured at bind time. After a delete, the caller must notify the
            // adapter so that rows rebind with their current positions.
            holder.image.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPictureClick(position);
                }
            });
            // The shadow overlay is the delete target, separate from a tap on the image itself.
            holder.shadowImage.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPictureDelete(position);
                }
            });
        } else {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional. With null, taps on any tile do nothing.
                    if (listener != null) {
                        listener.onAddPictureClick();
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public PictureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(2131427456, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(2131427455, parent, false);
        }
        return new PictureViewHolder(view);
    }

    class PictureViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public OPShadowImageView shadowImage;

        public View container;

        public PictureViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(2131230978);
            shadowImage = itemView.findViewById(2131230873);
            // container is the whole row view. Only the add tile uses it for clicks.
            container = itemView;
        }
    }

    public interface PictureSelectListener {

        void onAddPictureClick();

        void onPictureClick(int position);

        void onPictureDelete(int position);

    }
}
