/*
 * Feeds a list view with image folders, one row per ImageFolder showing its name, image count,
 * cover thumbnail and a check mark on the selected row. Callers hand in data through setFolders
 * and move the mark with setSelectedPosition, and both trigger notifyDataSetChanged. getView then
 * reuses recycled rows through a FolderViewHolder kept in each row's tag and binds the folder at
 * that position. Cover images are loaded by Glide, from the content uri on Android Q and later and
 * from the file path before that.
 */
package com.ixlalor.optvassistant.selector.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.selector.model.ImageFolder;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter  extends BaseAdapter {

    /**
     * Row that shows the check mark; it starts at 0, so the first folder is marked until another
     * position is set.
     */
    int selectedPosition = 0;


    private Context context;
    private LayoutInflater inflater;
    private List<ImageFolder> folders = new ArrayList<>();

    public FolderAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ImageFolder getItem(int i) {
        return folders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Keeps the caller's list by reference; null or empty input becomes a fresh empty list, so
     * getCount and getItem never see null.
     */
    public void setFolders(List<ImageFolder>folders) {
        if (folders != null && folders.size()>0) {
            this.folders = folders;
        } else {
            this.folders = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // Skipping an unchanged position avoids a needless redraw of every row.
        if (selectedPosition == position) {
            return;
        }

        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }


    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view;
        FolderViewHolder holder = null;

        if (convertView == null) {
            view = inflater.inflate(R.layout.item_image_folder, viewGroup, false);
            holder = new FolderViewHolder(view);
        } else {
            view = convertView;
            // A recycled row carries its holder in the tag, which the FolderViewHolder constructor
            // sets.
            holder = (FolderViewHolder) view.getTag();
        }

        if (holder != null) {
            holder.bind(getItem(i));
            // INVISIBLE rather than GONE keeps the check mark's space, so marked and unmarked rows
            // keep the same layout.
            holder.check.setVisibility(i == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        }



        return view;

    }


    class FolderViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
        ImageView check;

        FolderViewHolder(View convertView) {
            cover = convertView.findViewById(R.id.cover);
            name = convertView.findViewById(R.id.name);
            count = convertView.findViewById(R.id.image_count);
            check = convertView.findViewById(R.id.choose_btn);
            // Storing the holder as the tag is what lets getView reuse it for a recycled row.
            convertView.setTag(this);

        }

        void bind(ImageFolder folder) {

            if (folder == null) {
                return;
            }
            name.setText(folder.name);
            // A folder with no image list shows "*" in place of a number; a list of 12 images
            // fills the count string with "12".
            if (folder.images != null ) {
                count.setText(context.getResources().getString(R.string.folder_image_count, String.valueOf(folder.images.size())));
            } else {
                count.setText(context.getResources().getString(R.string.folder_image_count, "*"));
            }

            if (folder.cover != null) {
                Object o = null;
                // From Android Q on, the cover is loaded through its content uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (folder.cover.getUriPath() != null) {
                        o = Uri.parse(folder.cover.getUriPath());
                    }
                } else {
                    o = folder.cover.path;
                }
                RequestOptions options = new RequestOptions().placeholder(R.drawable.default_placeholder).error(R.drawable.default_error).centerCrop();
                Glide.with(context)
                        .load(o)
                        .apply(options)
                        .into(cover);
            } else {
                cover.setImageResource(R.drawable.default_error);
            }
        }
    }

}
