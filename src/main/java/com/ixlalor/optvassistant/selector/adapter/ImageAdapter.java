/*
 * Drives a RecyclerView grid of Image2 thumbnails with multi-selection, where a selected cell
 * shrinks its thumbnail and shows a numbered badge. The hosting MultiImageSelectorActivity, which
 * must be the context, supplies the ordered list of selected paths that numbers the badges. The
 * adapter keeps its own selectedImages list to decide which cells are selected. toggleSelected
 * flips one image, records it as lastTouched and posts partial "part" updates, so the payload bind
 * refreshes only scale and badge and animates the touched cell. setImages resets both the data and
 * the selection, and restoreSelected then marks the images whose paths match saved strings.
 */
package com.ixlalor.optvassistant.selector.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.selector.MultiImageSelectorActivity;
import com.ixlalor.optvassistant.selector.model.Image2;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    /**
     * When false, binding skips scale and badge handling and only loads the thumbnail.
     */
    private boolean selectable = true;
    private Context context;
    private LayoutInflater inflater;
    private List<Image2> images = new ArrayList<>();
    private List<Image2> selectedImages = new ArrayList<>();

    /**
     * Image last flipped by toggleSelected; the next bind of that image animates its scale change
     * and then clears this, so later rebinds set the scale directly.
     */
    private Image2 lastTouched;
    /**
     * Scale of a selected thumbnail; unselected ones use 1.
     */
    private float selectedScale = 0.627f;


    private OnItemClickListener listener;



    public ImageAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Returns the first image whose uri path (Android Q and later) or file path (earlier) equals
     * the given string, ignoring case, or null when none does; an image whose key is null never
     * matches.
     */
    private Image2 findByPath(String path) {
        Image2 target = null;
        if (images != null && images.size() > 0) {
            for (Image2 image: images) {
                if (path.equalsIgnoreCase(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? image.getUriPath() : image.path)) {
                    target = image;
                    break;
                }
            }
        }

        return target;
    }


    void bindImage(ImageViewHolder holder, int position) {
        Image2 curImage = images.get(position);

        if (selectable) {
            boolean isSelected = selectedImages.contains(curImage);
            if (isSelected) {
                if (curImage.equals(lastTouched)) {
                    holder.thumbnail.animate().scaleX(selectedScale).scaleY(selectedScale).setDuration(250).start();
                    lastTouched = null;
                } else {
                    holder.thumbnail.setScaleX(selectedScale); holder.thumbnail.setScaleY(selectedScale);
                }
                // The badge number is the image's position in the activity's selected path list
                // plus one, so the third saved path shows 3, and a path missing from that list
                // gives -1 + 1, shown as 0. The cast requires the context to be
                // MultiImageSelectorActivity.
                String badgeText = String.valueOf(((MultiImageSelectorActivity) context).getSelectedPaths().indexOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? curImage.getUriPath() : curImage.path) + 1);
                holder.badge.setText(badgeText);
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                if (curImage.equals(lastTouched)) {
                    // Starting from the shrunken scale makes the deselected cell visibly grow back
                    // to full size.
                    holder.thumbnail.setScaleX(selectedScale); holder.thumbnail.setScaleY(selectedScale);
                    holder.thumbnail.animate().scaleX(1).scaleY(1).setDuration(250).start();
                    lastTouched = null;
                } else {
                    holder.thumbnail.setScaleX(1); holder.thumbnail.setScaleY(1);
                }
                holder.badge.setVisibility(View.GONE);
            }
        }

        Object o = null;

        // From Android Q on, the image is loaded through its content uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (curImage.getUriPath() != null) {
                o = Uri.parse(curImage.getUriPath());
            }
        } else {
            o = curImage.path;
        }

        RequestOptions options = new RequestOptions().placeholder(R.drawable.default_placeholder).error(R.drawable.default_error).centerCrop();
        Glide.with(context)
                .load(o)
                .apply(options)
                .into(holder.thumbnail);
    }


    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        bindImage(holder, position);
    }

    // Partial rebind: only the selection state is refreshed, the image is not reloaded
    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position, List<Object> payloads) {
        // With no payload, the superclass routes to the two-argument bind, which also reloads the
        // image.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        // The selection logic here mirrors bindImage, and a change to one must be made in the
        // other to keep full and partial binds consistent.
        Image2 curImage = images.get(position);
        if (selectable) {
            boolean isSelected = selectedImages.contains(curImage);
            if (isSelected) {
                if (curImage.equals(lastTouched)) {
                    holder.thumbnail.animate().scaleX(selectedScale).scaleY(selectedScale).setDuration(250).start();
                    lastTouched = null;
                } else {
                    holder.thumbnail.setScaleX(selectedScale); holder.thumbnail.setScaleY(selectedScale);
                }
                String badgeText = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    badgeText = String.valueOf(((MultiImageSelectorActivity) context).getSelectedPaths().indexOf(curImage.getUriPath()) + 1);
                } else {
                    badgeText = String.valueOf(((MultiImageSelectorActivity) context).getSelectedPaths().indexOf(curImage.path) + 1);
                }
                holder.badge.setText(badgeText);
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                if (curImage.equals(lastTouched)) {
                    holder.thumbnail.setScaleX(selectedScale); holder.thumbnail.setScaleY(selectedScale);
                    holder.thumbnail.animate().scaleX(1).scaleY(1).setDuration(250).start();
                    lastTouched = null;
                } else {
                    holder.thumbnail.setScaleX(1); holder.thumbnail.setScaleY(1);
                }
                holder.badge.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.layout_image_item, parent, false);
        return new ImageViewHolder(itemView);
    }


    public void toggleSelected(Image2 image) {
        // Recorded before notifying, so the bind triggered below knows which cell to animate.
        lastTouched = image;
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        } else {
            selectedImages.add(image);
        }

        // Every selected cell is refreshed so its badge is re-read from the activity's selected
        // path list; equality is by path, so indexOf finds the matching grid position.
        for (int i = 0; i < selectedImages.size(); i++) {
            notifyItemChanged(images.indexOf(selectedImages.get(i)), "part");
        }

        // The toggled image is notified separately because after a removal it is no longer in
        // selectedImages.
        notifyItemChanged(images.indexOf(image), "part");
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void setImages(List<Image2> images) {
        // Any previous selection is dropped, so restoreSelected must come after setImages.
        selectedImages.clear();
        if (images!=null && images.size()>0) {
            this.images = images;
        } else {
            this.images = new ArrayList<>();
        }

        notifyDataSetChanged();
    }


    /**
     * Paths with no matching image are ignored, and the grid is redrawn only when the selection
     * ends up non-empty.
     */
    public void restoreSelected(ArrayList<String> paths) {
        Image2 target;
        for (String path : paths) {
            target = findByPath(path);
            if (target != null) {
                selectedImages.add(target);
            }
        }

        if (selectedImages.size()>0) {
            notifyDataSetChanged();
        }
    }


    /**
     * Must be set before view holders are created, because each holder attaches its click handler
     * only if a listener exists when the holder is constructed.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class ImageViewHolder  extends  RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView badge;


        public ImageViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.image);
            badge = itemView.findViewById(R.id.badge);
            if (listener != null) {
                itemView.setOnClickListener((v) -> {
                    dispatchClick(itemView, v);
                });
            }
        }

        private void dispatchClick(View itemView, View v) {
            // Reports the holder's current adapter position, which reflects moves made since
            // binding.
            listener.onItemClick(itemView, getAdapterPosition());
        }
    }

}
