/*
 * Binds a list of Image2 entries to grid cells and loads each thumbnail from disk with Glide. In
 * selection mode it shrinks selected cells and labels them with their order. Selection lives in
 * selectedItems, which restoreSelectedPaths fills and toggleSelection flips one item at a time.
 * focusedItem marks the item just toggled, so that its next bind animates instead of snapping.
 * Clicks go out as adapter positions through OnItemClickListener, which each holder captures when
 * it is created. Badge numbers come from the hosting MultiImageSelectorActivity, so the context
 * must be that activity.
 */
package com.ixlalor.optvassistant.imageselector.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.imageselector.MultiImageSelectorActivity;
import com.ixlalor.optvassistant.selector.model.Image2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder>{

    private Context context;
    private LayoutInflater inflater;
    private List<Image2> items;
    /**
     * Selected entries in the order they were added, matched against items by equals.
     */
    private List<Image2> selectedItems;
    private OnItemClickListener itemClickListener;
    private boolean singleSelectMode = true;
    /**
     * Scale of a selected thumbnail, about 63% of its cell.
     */
    private float scaleFactor = .627f;
    /**
     * The most recently toggled item. The first bind that animates it sets this back to null.
     */
    private Image2 focusedItem;

    public ImageGridAdapter(Context context){
        this.items = new ArrayList<>();
        this.selectedItems = new ArrayList<>();
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // item view
        View itemView = inflater.inflate(2131427444, parent, false);
        return new ImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder imageViewHolder, int position) {
        bindItemView(imageViewHolder, position);
    }

    /**
     * Deselecting notifies every remaining selected cell, because each badge is the item's index
     * in the activity's selected-path list plus one. With A, B and C shown as 1, 2 and 3, dropping
     * A lets B and C rebind against that list. Selecting refreshes only the tapped cell.
     */
    public void toggleSelection(Image2 imageItem){
        focusedItem = imageItem;
        if(selectedItems.contains(imageItem)){
            selectedItems.remove(imageItem);
            for(Image2 selected : selectedItems){
                notifyItemChanged(items.indexOf(selected));
            }
        }else{
            selectedItems.add(imageItem);
        }
        notifyItemChanged(items.indexOf(imageItem));
    }

    /**
     * Call after setItems, which clears the selection; this method adds to the selection rather
     * than replacing it. Paths match case-insensitively and the first matching item wins. Paths
     * with no item are skipped, and a full rebind happens only if at least one path matched.
     */
    public void restoreSelectedPaths(ArrayList<String> selectedPaths) {
        for(String path : selectedPaths){
            Image2 item = findItemByPath(path);
            if(item != null){
                selectedItems.add(item);
            }
        }
        if(selectedItems.size() > 0){
            notifyDataSetChanged();
        }
    }

    private Image2 findItemByPath(String path) {
        if(this.items != null && this.items.size() > 0){
            for(Image2 item : this.items){
                if(item.path.equalsIgnoreCase(path)){
                    return item;
                }
            }
        }
        return null;
    }

    public void setItems(List<Image2> items){
        // Selection is always dropped. A non-empty list is kept by reference, so the caller's
        // indices equal adapter positions. A null or empty list gives an empty list of the
        // adapter's own, so a list a caller passed earlier is left as it is.
        selectedItems.clear();
        if(items != null && items.size() > 0){
            this.items = items;
        }else{
            this.items = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    void bindItemView(ImageViewHolder viewHolder, int position){
        Image2 item = items.get(position);
        if(singleSelectMode){
            // 需要判断是否需要摁下
            if(selectedItems.contains(item)){
                // The just-toggled cell shrinks over 250 ms. Any other selected cell is set to the
                // small scale at once, for example when it scrolls back into view.
                if(item.equals(focusedItem)){
                    viewHolder.thumbnail.animate().scaleX(scaleFactor).scaleY(scaleFactor).setDuration(250).start();
                    focusedItem = null;
                }else{
                    viewHolder.thumbnail.setScaleX(scaleFactor);
                    viewHolder.thumbnail.setScaleY(scaleFactor);
                }
                // The first path chosen shows 1. A path missing from the activity's list would
                // show 0.
                viewHolder.indexBadge.setText(String.valueOf(((MultiImageSelectorActivity)context).getSelectedPaths().indexOf(item.path) + 1));
                viewHolder.indexBadge.setVisibility(View.VISIBLE);
            }else{
                // A just-deselected cell starts from the shrunken scale and grows back to full
                // size.
                if(item.equals(focusedItem)){
                    viewHolder.thumbnail.setScaleX(scaleFactor);
                    viewHolder.thumbnail.setScaleY(scaleFactor);
                    viewHolder.thumbnail.animate().scaleX(1).scaleY(1).setDuration(250).start();
                    focusedItem = null;
                }else{
                    viewHolder.thumbnail.setScaleX(1);
                    viewHolder.thumbnail.setScaleY(1);
                }
                viewHolder.indexBadge.setVisibility(View.GONE);
            }
        }
        File imageFile = new File(item.path);
        // Only existing files go to Glide. centerCrop fills the cell, and the placeholder and
        // error drawables cover loading and decode failure.
        if(imageFile.exists()){
            RequestOptions glideOptions = new RequestOptions()
                    .placeholder(2131165530)
                    .error(2131165531)
                    .centerCrop();
            RequestBuilder<Drawable> stringRequest = Glide.with(context).load(imageFile);
            stringRequest.apply(glideOptions);
            stringRequest.into(viewHolder.thumbnail);
        }else{
            // Clearing first cancels any load still pending for this recycled view, so an earlier
            // image cannot land over the error drawable.
            Glide.with(context).clear(viewHolder.thumbnail);
            viewHolder.thumbnail.setImageResource(2131165531);
        }
    }

    public void setSingleSelectMode(boolean singleSelectMode) {
        this.singleSelectMode = singleSelectMode;
    }

    /**
     * Inner class, so each holder can reach the adapter's listener.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView indexBadge;
        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            indexBadge = itemView.findViewById(R.id.index_Badge);
            // The click handler is attached only if a listener was set before this holder was
            // created. setOnItemClickListener must therefore be called before the first layout.
            if(itemClickListener != null){
                itemView.setOnClickListener(view -> {
                    itemClickListener.onItemClick(itemView, getAdapterPosition());
                });
            }
        }
    }
}
