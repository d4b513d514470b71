/*
 * Drives a RecyclerView grid of local images and videos with optional multi-selection. setMedias
 * replaces the list and empties the selection, restoreSelection re-marks items by path, and
 * toggleSelect flips one item, records it in lastToggled and requests redraws. bindMedia animates
 * the scale of just that toggled item and snaps every other cell to its final scale, while the
 * payload overload of onBindViewHolder refreshes only the number badges. The badge code casts the
 * Context to MultiImageSelectorActivity to read its selected paths, so selection works only when
 * the adapter is built with that activity.
 */
package com.ixlalor.optvassistant.imageselector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.bean.local.LocalMedia;
import com.ixlalor.optvassistant.common.MimeTypes;
import com.ixlalor.optvassistant.imageselector.MultiImageSelectorActivity;
import com.ixlalor.optvassistant.utils.TimeFormatUtils;
import com.ixlalor.tv.util.TvLog;

import java.util.ArrayList;
import java.util.List;

public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.MediaViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    /**
     * When false, bindMedia skips the scale and badge handling, and cells show only the image and
     * the duration.
     */
    private boolean selectable = true;

    private List<LocalMedia> medias = new ArrayList<>();
    private List<LocalMedia> selectedMedias = new ArrayList<>();
    /**
     * Scale of a selected cell. An unselected cell is at 1.
     */
    private float selectedScale = 0.8f;

    private int limit = 1;
    /**
     * Item from the latest toggleSelect. The next bind of that item animates instead of snapping
     * and then clears this field, so each toggle plays one transition.
     */
    private LocalMedia lastToggled;

    public MediaGridAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Linear search by real path, ignoring case, that returns the first match or null. Each call
     * is O(n), so restoreSelection costs paths times medias comparisons.
     */
    private LocalMedia findMedia(String path) {
        if (medias != null && medias.size() > 0) {
            for (LocalMedia media : medias) {
                if (media.getRealPath().equalsIgnoreCase(path)) {
                    return media;
                }
            }
        }
        return null;
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = inflater.inflate(R.layout.item_media_grid, parent, false);
        return new MediaViewHolder(item);
    }

    void bindMedia(MediaViewHolder holder, int position) {
        LocalMedia media = medias.get(position);
        if (selectable) {
            if (selectedMedias.contains(media)) {
                // A just-selected item shrinks from its current scale to selectedScale over 250
                // ms.
                if (media.equals(lastToggled)) {
                    holder.image.animate()
                            .scaleX(selectedScale)
                            .scaleY(selectedScale)
                            .setDuration(250)
                            .start();
                    lastToggled = null;
                } else {
                    // Selected items that were not just toggled snap to selectedScale, so a
                    // recycled view never keeps another item's size.
                    holder.image.setScaleX(selectedScale);
                    holder.image.setScaleY(selectedScale);
                }
                // The badge shows a 1-based rank: the path at index 0 of the activity's selected
                // paths shows "1", and the one at index 2 shows "3".
                holder.badge.setText(String.valueOf(((MultiImageSelectorActivity) context).getSelectedPaths().indexOf(media.getRealPath()) + 1));
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                if (media.equals(lastToggled)) {
                    // A just-deselected item starts from selectedScale, so the grow back to 1 is
                    // visible whatever scale the recycled view had before.
                    holder.image.setScaleX(selectedScale);
                    holder.image.setScaleY(selectedScale);

                    holder.image.animate()
                            .scaleX(1)
                            .scaleY(1)
                            .setDuration(250)
                            .start();

                    lastToggled = null;
                } else {
                    holder.image.setScaleX(1);
                    holder.image.setScaleY(1);
                }
                holder.badge.setVisibility(View.GONE);
            }
        }


        String imagePath = media.getRealPath();
        // Only video MIME types show a duration label, formatted as minutes and seconds.
        if (MimeTypes.isVideo(media.getMimeType())) {
            holder.duration.setVisibility(View.VISIBLE);
            holder.duration.setText(TimeFormatUtils.formatMinutesSeconds(media.getDuration()));
        } else {
            holder.duration.setVisibility(View.GONE);
        }
        TvLog.logDebug("MediaGridAdapter","==path: "+media.getRealPath()+"==duration: "+media.getDuration()+"==size: "+media.getSize());
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_loading)
                .error(R.drawable.no_picture)
                .centerCrop();
        // Thumbnails load at 200 by 200 pixels to keep each cell's memory small, and centerCrop
        // fills the square.
        com.bumptech.glide.Glide
                .with(context)
                .load(imagePath)
                .override(200,200)
                .apply(options)
                .into(holder.image);

    }


    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        bindMedia(holder, position);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind, which the base RecyclerView.Adapter routes to
        // the two-argument onBindViewHolder.
        if (payloads.isEmpty())
            super.onBindViewHolder(holder, position, payloads);
        else {//这里其实只会更新 选择状态，所以只处理了
            LocalMedia media = medias.get(position);
            if (selectedMedias.contains(media)) {
                holder.badge.setText(String.valueOf(((MultiImageSelectorActivity) context).getSelectedPaths().indexOf(media.getRealPath()) + 1));
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                holder.badge.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return medias.size();
    }

    /**
     * Paths that match no item in the current list are skipped. No membership check is made, so a
     * repeated path, or one already selected, is added again. This must run after setMedias,
     * because setMedias clears the selection.
     */
    public void restoreSelection(ArrayList<String> paths) {
        for (String path : paths) {
            LocalMedia f = findMedia(path);
            if (f != null) {
                selectedMedias.add(f);
            }
        }
        if (selectedMedias.size() > 0) notifyDataSetChanged();
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setMedias(List<LocalMedia> medias) {
        // The selection is cleared on every replacement, even when the same list is passed in
        // again.
        selectedMedias.clear();
        if (medias != null && medias.size() > 0) {
            this.medias = medias;
        } else {
            this.medias = new ArrayList<>();
        }

        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Adds or removes the item, then sends a "part" payload for every item still selected so their
     * badges are redrawn, and a full rebind for the toggled item so its scale animates. For
     * example, with A, B and C selected, toggling A off sends payloads to B and C and fully
     * rebinds A.
     */
    public void toggleSelect(LocalMedia media) {
        lastToggled = media;

        if (selectedMedias.contains(media)) {
            selectedMedias.remove(media);
        } else {
            selectedMedias.add(media);
        }
        for (int i = 0; i < selectedMedias.size(); i++) {
            notifyItemChanged(medias.indexOf(selectedMedias.get(i)), "part");
        }
        notifyItemChanged(medias.indexOf(media));
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView badge, duration;

        public MediaViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.image);
            badge = (TextView) itemView.findViewById(R.id.badge);
            duration = (TextView) itemView.findViewById(R.id.tv_duration);

            // The click handler is attached only if a listener was already set when this holder
            // was created. Holders created earlier never get one.
            if (listener != null)
                itemView.setOnClickListener((v) -> {
                    checkedStateChanged(itemView, v);
                });
        }


        private void checkedStateChanged(View itembyView, View view) {
            // getAdapterPosition gives the holder's current position, which can be NO_POSITION
            // while the layout is changing.
            listener.onItemClick(itembyView, getAdapterPosition());
        }
    }
}
