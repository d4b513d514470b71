/*
 * Backs a BaseAdapter list of media folders. setFolders supplies the rows, and getView inflates a
 * row view or reuses one, then hands the row's folder to a FolderViewHolder whose bind fills in
 * the name, file count and cover. selectedPosition is state shared between the two paths:
 * setSelectedPosition changes it and redraws, and getView shows the indicator on that row alone.
 * Each holder is stored as its view's tag, so a recycled convertView brings its holder back with
 * it.
 */
package com.ixlalor.optvassistant.imageselector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.bean.local.LocalMediaFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;
    private List<LocalMediaFolder> folders = new ArrayList<>();

    /**
     * Row whose indicator is visible. It starts at 0, so the first row is marked before
     * setSelectedPosition is ever called. The field is package-private, so a write from elsewhere
     * in the package triggers no redraw.
     */
    int selectedPosition = 0;

    public FolderAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public LocalMediaFolder getItem(int i) {
        return folders.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay with a folder across setFolders
        // calls.
        return i;
    }

    public void setFolders(List<LocalMediaFolder> folders) {
        // A non-empty list replaces the held reference. Null or empty gives an empty list of the
        // adapter's own, so a list an earlier caller passed in is left as it is.
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // An unchanged position returns early, which avoids a full notifyDataSetChanged redraw of
        // every row.
        if (selectedPosition == position) {
            return;
        } else {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_list_folder_item, parent, false);
            holder = new FolderViewHolder(convertView);
        } else {
            // A recycled view carries the holder that the FolderViewHolder constructor attached
            // with setTag.
            holder = (FolderViewHolder) convertView.getTag();
        }
        if (holder != null) {
            holder.bind(getItem(position));
            // Visibility is set on every bind, not only for the selected row, because a recycled
            // row may still show the indicator from its previous position.
            holder.indicator.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    class FolderViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
        ImageView indicator;

        FolderViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.cover);
            name = (TextView) view.findViewById(R.id.name);
            count = (TextView) view.findViewById(R.id.photo_count);
            indicator = (ImageView) view.findViewById(R.id.indicator);

            view.setTag(this);
        }

        void bind(LocalMediaFolder folder) {
            if (folder == null) return;
            // Names equal to "screenshots" or "camera" in any letter case show string resources.
            // Every other name is shown as stored.
            if (folder.getFolderName().equalsIgnoreCase("screenshots")) {
                name.setText(R.string.screen_shot);
            } else if (folder.getFolderName().equalsIgnoreCase("camera")) {
                name.setText(R.string.camera);
            } else {
                name.setText(folder.getFolderName());
            }
            // The count is the size of the folder's data list, so a list of 12 fills file_total
            // with "12". Without a list, "*" is used instead.
            if (folder.getData() != null) {
                count.setText(context.getResources().getString(R.string.file_total, String.valueOf(folder.getData().size())));
            } else {
                count.setText(context.getResources().getString(R.string.file_total, "*"));
            }
            if (folder.getCover() != null) {
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.default_loading)
                        .error(R.drawable.no_picture)
                        .centerCrop();
                com.bumptech.glide.Glide
                        .with(context)
                        .load(new File(folder.getCover().getRealPath()))
                        .apply(options)
                        .into(cover);
            } else {
                // Clearing first cancels any Glide load still pending on this reused ImageView, so
                // an earlier folder's cover cannot arrive after the fallback image is set.
                com.bumptech.glide.Glide.with(context).clear(cover);
                cover.setImageResource(R.drawable.no_picture);
            }
        }
    }
}
