package com.ixlalor.optvassistant.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlalor.optvassistant.vod.model.bean.response.Search;
import com.ixlalor.optvassistant.widget.OPCommonAlbumView;
import com.ixlalor.tv.call.api.bean.DisplayItem;

import java.util.List;

/**
 * Poster grid used for search results (TYPE_ITEM mode) and display lists (TYPE_MORE mode). The
 * field type holds the mode for the whole adapter, while the view type varies per row.
 */
public class OPVODAlbumAdapter<T> extends RecyclerView.Adapter<OPVODAlbumAdapter<T>.AlbumViewHolder> {


    private static final int TYPE_ITEM = 1;

    private static final int TYPE_MORE = 2;

    private static final int TYPE_EMPTY = 3;

    private int type;

    private Context context;
    private List<T> items;
    private int selectedIndex = -1;
    private int lastSelectedIndex = -1;
    private AlbumListener<T> listener;
    private boolean showBadge;
    /**
     * Once the item count reaches this value, a trailing "more" row appears. A value of 0 makes
     * that row always visible, even for an empty list.
     */
    private int loadMoreThreshold;

    private OPVODAlbumAdapter(Context context,
                              List<T> items, int type,
                              boolean showBadge,
                              int loadMoreThreshold) {
        this.context = context;
        this.items = items;
        this.type = type;
        this.showBadge = showBadge;
        this.loadMoreThreshold = loadMoreThreshold;
    }

    public static OPVODAlbumAdapter<Search.DataSectionBean.DataSectionItemBean> createForSearch(
            Context context,
            List<Search.DataSectionBean.DataSectionItemBean> items,
            boolean showBadge,
            int loadMoreThreshold) {
        return new OPVODAlbumAdapter<>(context, items, TYPE_ITEM, showBadge, loadMoreThreshold);
    }

    public static OPVODAlbumAdapter<DisplayItem> createForDisplay(
            Context context,
            List<DisplayItem> items,
            int loadMoreThreshold) {
        return new OPVODAlbumAdapter<>(context, items, TYPE_MORE, false, loadMoreThreshold);
    }

    // Once the list reaches the threshold, an extra trailing "more" slot is shown.
    @Override
    public int getItemCount() {
        if (isLoadMoreVisible()) {
            return items.size() + 1;
        }

        // In display mode an empty list shows one placeholder row instead of nothing. The "more"
        // check above runs first, so with a threshold of 0 the row is "more", not empty.
        if (items.size() == 0 && type == TYPE_MORE) {
            return 1;
        }

        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The "more" row is always last. With 12 items and a threshold of 12, the count is 13 and
        // position 12 is TYPE_MORE.
        if (isLoadMoreVisible() && position == getItemCount() - 1) {
            return TYPE_MORE;
        }

        if (items.size() == 0 && type == TYPE_MORE) {
            return TYPE_EMPTY;
        }
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AlbumViewHolder(inflateItemView(parent, viewType, showBadge));
    }

    private View inflateItemView(@NonNull ViewGroup parent, int viewType, boolean showBadge) {
        View view;
        // Search mode chooses a layout by showBadge and by whether the row is an item or "more".
        // TYPE_EMPTY cannot occur here, because only display mode produces it.
        if (type == TYPE_ITEM) {
            view = showBadge
                    ?
                    viewType == TYPE_ITEM ?
                            LayoutInflater.from(context).inflate(2131427508, parent, false) :
                            LayoutInflater.from(context).inflate(2131427510, parent, false) :
                    viewType == TYPE_ITEM ?
                            LayoutInflater.from(context).inflate(2131427506, parent, false) :
                            LayoutInflater.from(context).inflate(2131427507, parent, false);

        } else if (type == TYPE_MORE) {
            view =
                    viewType == TYPE_ITEM || viewType == TYPE_EMPTY ?
                            LayoutInflater.from(context).inflate(2131427501, parent, false)
                            : LayoutInflater.from(context).inflate(2131427502, parent, false);
        } else {
            // Only reachable with a mode other than the two set by the factories.
            throw new IllegalArgumentException("UnSupport layout type");
        }
        return view;
    }

    /**
     * Passing -1 clears the selection and also resets lastSelectedIndex, so the next selection
     * animates again. The listener hears about every call, including -1.
     */
    public void select(int index) {
        selectedIndex = index;
        if (index == -1) {
            lastSelectedIndex = -1;
        }
        notifyDataSetChanged();

        if (listener != null) {
            listener.onSelectionChanged(this, index);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            // The item class is checked at runtime. A T of any other class binds with an empty
            // title and poster.
            T item = items.get(position);
            String title = "";
            String imageUrl = "";
            String siteCode = "";
            if (item instanceof Search.DataSectionBean.DataSectionItemBean) {
                Search.DataSectionBean.DataSectionItemBean itemBean = (Search.DataSectionBean.DataSectionItemBean) item;
                title = itemBean.getTitle();
                imageUrl = itemBean.getPoster();
                siteCode = itemBean.getSiteCode();
            } else if (item instanceof DisplayItem) {
                DisplayItem itemBean = (DisplayItem) item;
                title = itemBean.getTitle();
                imageUrl = itemBean.getPoster();
                siteCode = itemBean.getSiteCode();
            }
            holder.titleView.setText(title);
            holder.albumView.setPhotoURL(siteCode, imageUrl);
            View.OnClickListener clickListener = v -> {
                if (listener != null) {
                    listener.onItemClick(item, holder.itemView, position);
                }
            };

            holder.itemView.setOnClickListener(clickListener);
            holder.titleView.setOnClickListener(clickListener);
            // Animate only the first bind of a new selection.
            if (selectedIndex == position) {
                if (lastSelectedIndex == selectedIndex) {
                    holder.albumView.showExpanded();
                } else {
                    holder.albumView.startExpandAnimation();
                    // Recording the index here makes later rebinds of the same row, from scrolls
                    // or refreshes, show it as selected without replaying the animation.
                    lastSelectedIndex = selectedIndex;
                }
            } else {
                holder.albumView.hide();
            }
        } else {
            if (type == TYPE_MORE && getItemViewType(position) == TYPE_EMPTY) {
                holder.albumView.setPhotoURL(null, null, 2131165511);
                holder.titleView.setText(2131624117);
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onEmptyClick();
                    }
                });
            } else {
                holder.itemView.setOnClickListener(v -> {
                    // Tapping "more" clears any selection before the listener runs.
                    select(-1);
                    if (listener != null) {
                        listener.onMoreClick();
                    }
                });
            }
        }
    }

    private boolean isLoadMoreVisible() {
        return items.size() >= loadMoreThreshold;
    }

    public boolean isSelected(int position) {
        return selectedIndex == position;
    }

    /**
     * Takes a raw AlbumListener, so its item type is not checked against T.
     */
    public void setListener(AlbumListener listener) {
        this.listener = listener;
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {

        public OPCommonAlbumView albumView;
        public TextView titleView;

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            albumView = itemView.findViewById(2131230814);
            titleView = itemView.findViewById(2131231044);
            TextView subtitleView = itemView.findViewById(2131231041);
        }
    }

    public interface AlbumListener<T> {
        void onSelectionChanged(RecyclerView.Adapter adapter, int index);

        void onItemClick(T item, View view, int position);

        void onEmptyClick();

        void onMoreClick();
    }
}
