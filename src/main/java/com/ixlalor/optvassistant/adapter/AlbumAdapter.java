/*
 * Shows a row of poster tiles for search results or display items. A "more" tile is added once the
 * list reaches a limit, and a single empty tile is shown when a display-item list is empty.
 * getItemCount and getItemViewType decide the tile kinds, inflateItemView picks a layout for each
 * kind, and onBindViewHolder fills the tile and sends clicks to the SelectionListener.
 * selectedPosition and highlightedPosition together make the selected tile play its expand
 * animation once and then stay expanded on later rebinds.
 */
package com.ixlalor.optvassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.vod.model.bean.response.Search;
import com.ixlalor.optvassistant.widget.OPCommonAlbumView;
import com.ixlalor.tv.call.api.bean.DisplayItem;

import java.util.List;

public class AlbumAdapter<T> extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    /**
     * Callbacks for tile taps and for selection changes made through setSelectedPosition. Every
     * call is skipped while no listener is set.
     */
    public interface SelectionListener<T> {
        void onItemClick(T data, View parent, int selectedPosition);
        void onMoreClick();
        void onEmptyClick();
        void onSelectionChanged(RecyclerView.Adapter adapter, int selectedPosition);
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {

        public OPCommonAlbumView albumView;
        public TextView titleView;
        public TextView subtitleView;

        public AlbumViewHolder(View v) {
            super(v);
            this.albumView = v.findViewById(R.id.image);
            this.titleView = v.findViewById(R.id.title);
            this.subtitleView = v.findViewById(R.id.subtitle);
        }
    }

    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * The position whose expand animation has already started. It is compared with
     * selectedPosition so rebinds don't replay the animation.
     */
    private int highlightedPosition = RecyclerView.NO_POSITION;
    private Context context;
    private List<T> items;
    private SelectionListener<T> listener;
    private int layoutType;
    private boolean compactLayout;
    private int limit;

    /**
     * The constructor is private, so layoutType is only ever 1 (search) or 2 (display items), as
     * the factories below set it.
     */
    private AlbumAdapter(Context context, List<T> items, int layoutType, boolean compactLayout, int limit) {
        this.context = context;
        this.items = items;
        this.layoutType = layoutType;
        this.compactLayout = compactLayout;
        this.limit = limit;
    }

    /**
     * True when the list holds at least limit items, for example 6 items with limit 6. With limit
     * 0 even an empty list counts as reached.
     */
    private boolean hasReachedLimit() {
        return items.size() >= limit;
    }

    private void onItemClicked(T chart, AlbumViewHolder holder,  int chartPosition, View v) {
        if (listener != null) {
            listener.onItemClick(chart, holder.itemView, chartPosition);
        }
    }

    private void onEmptyClicked(View v) {
        if (listener != null) {
            listener.onEmptyClick();
        }
    }

    /**
     * Clears the selection first, which notifies the adapter and reports NO_POSITION to
     * onSelectionChanged before onMoreClick runs.
     */
    private void onMoreClicked(View v) {
        this.setSelectedPosition(RecyclerView.NO_POSITION);
        if (listener != null) {
            listener.onMoreClick();
        }
    }

    public static AlbumAdapter<DisplayItem> createForDisplayItems(Context context, List<DisplayItem> items, int limit) {
        return new AlbumAdapter<>(context, items, 2, false, limit);
    }

    public static AlbumAdapter<Search.DataSectionBean.DataSectionItemBean> createForSearch(Context context, List<Search.DataSectionBean.DataSectionItemBean> items, boolean compactLayout, int limit) {
        return new AlbumAdapter<>(context, items, 1, compactLayout, limit);
    }

    private View inflateItemView(ViewGroup parent, int viewType, boolean compact) {
        View v;
        // Layout type 1 picks one of four layouts by compact mode and by whether the row is an
        // item (type 1) or the more tile. Layout type 2 uses one layout for items and the empty
        // tile and another for the more tile.
        if (layoutType == 1) {
            if (compact) {
                if (viewType == 1) {
                    v = LayoutInflater.from(context).inflate(2131493134, parent, false);
                } else {
                    v = LayoutInflater.from(context).inflate(2131493136, parent, false);
                }
            } else {
                if (viewType == 1) {
                    v = LayoutInflater.from(context).inflate(2131493132, parent, false);
                } else {
                    v = LayoutInflater.from(context).inflate(2131493133, parent, false);
                }
            }
        } else  if (layoutType == 2) {
            if (viewType == 1 || viewType == 3) {
                v = LayoutInflater.from(context).inflate(2131493127, parent, false);
            } else {
                v = LayoutInflater.from(context).inflate(2131493128, parent, false);
            }
        } else {
            throw new IllegalArgumentException("UnSupport layout type");
        }

        return v;
    }

    public boolean isSelected(int position) {
        return selectedPosition == position;
    }

    @Override
    public int getItemCount() {
        // When the limit is reached there is one extra row at the end for the more tile, so 6
        // items give 7 rows. Otherwise an empty display-item list still shows one empty row.
        if (hasReachedLimit()) {
            return items.size() + 1;
        } else {
            if (items.size() == 0 && layoutType == 2){
                //显示empty图标
                return 1;
            }
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is the trailing more tile, type 3 the lone empty tile, and type 1 a normal item.
        if (hasReachedLimit() && position == getItemCount() - 1) {
            return 2;
        } else {
            if (items.size() == 0 &&layoutType == 2) {
                return 3;
            }
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumAdapter.AlbumViewHolder holder, final int position) {
        if (getItemViewType(position) == 1) {
            // Only the two bean types fill these fields. Any other T is shown with an empty title
            // and poster.
            T item = items.get(position);
            String title = "";
            String poster = "";
            String siteCode ="";
            if (item instanceof Search.DataSectionBean.DataSectionItemBean) {
                title = ((Search.DataSectionBean.DataSectionItemBean)item).getTitle();
                poster = ((Search.DataSectionBean.DataSectionItemBean)item).getPoster();
                siteCode = ((Search.DataSectionBean.DataSectionItemBean)item).getSiteCode();
            } else if (item instanceof DisplayItem) {
                title = ((DisplayItem)item).getTitle();
                poster = ((DisplayItem)item).getPoster();
                siteCode = ((DisplayItem)item).getSiteCode();
            }
            holder.titleView.setText(title);
            holder.albumView.setPhotoURL(siteCode, poster);

            // A tap on either the tile or its title reports the item, the tile view and the
            // position bound here.
            View.OnClickListener clickListener = (v) -> {
                onItemClicked(item, holder, position, v);
            };
            holder.itemView.setOnClickListener(clickListener);

            holder.titleView.setOnClickListener(clickListener);


            // The first bind after a selection starts the animation and records it. Rebinds of the
            // same selection show the expanded state directly, and unselected tiles hide it.
            if (selectedPosition == position) {
                if (highlightedPosition == selectedPosition) {
                    //已经初始化过
                    holder.albumView.showExpanded();
                } else {
                    //没初始化过
                    holder.albumView.startExpandAnimation();
                    highlightedPosition = selectedPosition;
                }
            } else {
                holder.albumView.hide();
            }
        } else {
            // The empty tile gets a fixed image and text and reports onEmptyClick. Every other
            // non-item row is the more tile.
            if(layoutType == 2&&getItemViewType(position) == 3){

                holder.albumView.setPhotoURL(null,null,2131231124);
                holder.titleView.setText(2131820892);

                holder.itemView.setOnClickListener(v->onEmptyClicked(v));
            }else{
                holder.itemView.setOnClickListener(v -> onMoreClicked(v));
            }
        }
    }

    @Override
    public AlbumAdapter.AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(inflateItemView(parent, viewType, compactLayout));
    }

    public void setListener(SelectionListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Rebinds every row so both the old and the new selected tile update. Clearing to NO_POSITION
     * also forgets the highlight, so the next selection animates again.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        if (position == RecyclerView.NO_POSITION) {
            highlightedPosition = RecyclerView.NO_POSITION;
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(this, position);
        }
    }
}
