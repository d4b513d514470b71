/*
 * Shows a paged grid of search results for a keyword and category taken from the launching intent,
 * and lets the user play a result on a connected device. onCreate wires the views and attaches
 * this activity to a SearchResultPresenter, then loadData asks for the search. The view callbacks
 * respond to it: showFirstPage sets up the grid from the returned template and requests the paged
 * feed, and showError shows a retry view. Paged results arrive as an Observable in
 * showPagedResults and feed the adapter; the subscriptions are cleared in onDestroy. The first tap
 * on a tile selects it and starts it, and a second tap on the same tile plays it.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.paging.PagedList;

import com.ixlalor.lib.widget.OPProgressBar;
import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.base.BaseBarActivity;
import com.ixlalor.optvassistant.manager.EmptyViewManager;
import com.ixlalor.optvassistant.presenter.SearchResultPresenter;
import com.ixlalor.optvassistant.presenter.SearchView2;
import com.ixlalor.optvassistant.vod.model.bean.response.Search;
import com.ixlalor.optvassistant.widget.GridSpacingItemDecoration;
import com.ixlalor.optvassistant.widget.OPCommonAlbumView;

import java.util.Objects;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

public class OPVODSearchByCategoryActivity extends BaseBarActivity implements SearchView2, View.OnClickListener, View.OnScrollChangeListener {


    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private OPProgressBar progressBar;
    /**
     * Grid geometry is set in showFirstPage and read by onCreateViewHolder to size each tile, so
     * it stays zero until the first page has arrived.
     */
    private int spanCount;
    private int itemSpacing;
    private int itemMarginBottom;

    private String searchKeyword;
    private String searchCategories;
    private SearchResultPresenter presenter;
    private EmptyViewManager listManager;
    private SearchCategoryAdapter adapter;
    private GridSpacingItemDecoration itemDecoration;
    /**
     * Holds the paged-list subscriptions so onDestroy can dispose them all together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Stays at 4 until showFirstPage replaces it with the server's template; it is passed to
     * presenter.startPlay when a tile is selected.
     */
    private int template = 4;

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Hides the error view before reloading so it does not cover the spinner or the list.
     */
    private void onRetryClick(View view) {
        listManager.hide();
        loadData();
    }

    /**
     * The spinner shown here is hidden again by showFirstPage or showError, whichever callback
     * arrives.
     */
    private void loadData() {
        showLoading();
        presenter.search(searchKeyword, searchCategories);
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    @SuppressLint("CheckResult")
    public void showPagedResults(Observable<PagedList<Search.DataSectionBean.DataSectionItemBean>> pagedList) {
        // Each emitted PagedList replaces the adapter's list, and submitList diffs it against the
        // previous one using the item callback. This relies on adapter, which showFirstPage
        // creates before it requests the paged feed.
        disposables.add(pagedList.subscribe(new io.reactivex.functions.Consumer<PagedList<Search.DataSectionBean.DataSectionItemBean>>() {
            @Override
            public void accept(PagedList<Search.DataSectionBean.DataSectionItemBean> item) throws Exception {
                adapter.submitList(item);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab) {
            // The floating button opens the remote when a device is connected, and the device
            // picker otherwise.
            startActivity(new Intent(this, presenter.isConnected() ? OPRemoteActivity.class : OPChangeDeviceActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_list);

        toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
        setTitle(getIntent().getStringExtra("searchTitle"));

        findViewById(R.id.fab).setOnClickListener(this);

        progressBar = findViewById(R.id.progress);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollChangeListener(this);

        presenter = new SearchResultPresenter();
        presenter.attachView(this);

        listManager = new EmptyViewManager(this, recyclerView);

        // Both strings are passed unchanged to search and loadPagedSearch; they are null when the
        // extras are absent.
        searchKeyword = getIntent().getStringExtra("searchKeyword");
        searchCategories = getIntent().getStringExtra("searchCategorys");

        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the disposables stops further submitList calls after destroy; the presenter is
        // detached and nulled so its callbacks no longer reach this activity.
        disposables.clear();
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The toolbar casts a shadow only while the list is scrolled away from the top.
        if (recyclerView.canScrollVertically(-1)) {
            toolbar.setElevation(getResources().getDimension(R.dimen.oneplus_contorl_shadow_z5));
        } else {
            toolbar.setElevation(0);
        }
    }

    @Override
    public void showFirstPage(Search.DataSectionBean data) {
        hideLoading();
        template = data.getTemplate();
        // Template 12 uses landscape posters; everything else is portrait
        boolean isPortrait = template != 12;
        // Template 12 gives 2 columns, and any other template gives 3.
        spanCount = isPortrait ? 3 : 2;
        Resources res = getResources();
        itemSpacing = res.getDimensionPixelSize(R.dimen.oneplus_contorl_padding_space2);
        itemMarginBottom = res.getDimensionPixelSize(R.dimen.oneplus_contorl_margin_bottom4);
        // The previous decoration is removed first so that repeated first pages, for example after
        // a retry, do not stack their spacing.
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new GridSpacingItemDecoration(spanCount, itemSpacing, itemMarginBottom, false);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        // A new adapter is created on every first page, which drops any earlier list and
        // selection.
        adapter = new SearchCategoryAdapter(isPortrait);
        recyclerView.setAdapter(adapter);

        // The paged feed is requested only after the adapter exists, because showPagedResults
        // submits into it.
        presenter.loadPagedSearch(searchKeyword, searchCategories);
    }

    @Override
    public void showError(String title, String message) {
        hideLoading();
        listManager.showError(title, message, v -> onRetryClick(v));
    }

    class SearchCategoryAdapter extends androidx.paging.PagedListAdapter<Search.DataSectionBean.DataSectionItemBean, SearchCategoryAdapter.ItemViewHolder> {
        /**
         * -1 means no tile is selected. lastBoundPosition records the selected position that has
         * already played its expand animation, so later rebinds show it expanded without animating
         * again.
         */
        private int selectedPosition = -1;
        private int lastBoundPosition = -1;
        private boolean portrait;

        protected SearchCategoryAdapter() {
            super(new DiffUtil.ItemCallback<Search.DataSectionBean.DataSectionItemBean>() {
                @Override
                public boolean areItemsTheSame(Search.DataSectionBean.DataSectionItemBean oldItem, Search.DataSectionBean.DataSectionItemBean newItem) {
                    // Item identity depends entirely on the bean's equals.
                    return oldItem.equals(newItem);
                }

                @Override
                public boolean areContentsTheSame(Search.DataSectionBean.DataSectionItemBean oldItem, Search.DataSectionBean.DataSectionItemBean newItem) {
                    // Compares the same three fields that onBindViewHolder displays, so only
                    // visible changes cause a rebind.
                    return Objects.equals(oldItem.getTitle(), newItem.getTitle())
                            && Objects.equals(oldItem.getSiteCode(), newItem.getSiteCode())
                            && Objects.equals(oldItem.getPoster(), newItem.getPoster());
                }
            });
        }

        private boolean isSelected(int position) {
            return selectedPosition == position;
        }

        /**
         * With no connection the tap opens the device picker. Otherwise a tap on the selected tile
         * plays it, and a tap on any other tile selects it and starts it with the current
         * template.
         */
        private void onItemClick(int position, Search.DataSectionBean.DataSectionItemBean item, View view) {
            if (presenter.isConnected()) {
                if (isSelected(position)) {
                    presenter.playSectionItem(item);
                } else {
                    setSelectedPosition(position);
                    presenter.startPlay(item, template);

                }
            } else {
                Intent intent = new Intent(OPVODSearchByCategoryActivity.this, OPChangeDeviceActivity.class);
                startActivity(intent);
            }
        }

        private void setSelectedPosition(int position) {
            selectedPosition = position;
            // Rebinds every row, so the old selection hides and the new one runs its expand
            // animation.
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            Search.DataSectionBean.DataSectionItemBean item = getItem(position);
            holder.titleView.setText(item.getTitle());
            holder.albumView.setPhotoURL(item.getSiteCode(), item.getPoster());
            // The listener captures the position and item at bind time.
            holder.itemView.setOnClickListener(v -> onItemClick(position, item, v));
            // A tap on the title is forwarded to the tile's own click handling.
            holder.titleView.setOnClickListener(v -> holder.itemView.performClick());
            if (selectedPosition == position) {
                // The first bind of a newly selected position animates and records it, and later
                // binds of that position just show the expanded state.
                if (lastBoundPosition == selectedPosition) {
                    holder.albumView.showExpanded();
                } else {
                    holder.albumView.startExpandAnimation();
                    lastBoundPosition = selectedPosition;
                }
            } else {
                holder.albumView.hide();
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_search_category, parent, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            ViewGroup.LayoutParams imgLayoutParams;
            // Splits the parent width across the columns after subtracting the gaps. For example,
            // a 1080 px width with 24 px spacing and 3 columns gives (1080 - 48) / 3 = 344 px wide
            // and 344 * 3 / 2 = 516 px tall, and with 2 landscape columns gives 528 px wide and
            // 528 * 9 / 16 = 297 px tall.
            int width = (parent.getWidth() - (spanCount - 1) * itemSpacing) / spanCount;
            layoutParams.width = width;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imgLayoutParams = holder.albumView.getLayoutParams();
            imgLayoutParams.width = width;
            if (portrait) {
                imgLayoutParams.height = width * 3 / 2;
            } else {
                imgLayoutParams.height = width * 9 / 16;
            }
            return holder;
        }

        /**
         * The portrait flag picks the 2:3 poster height over 16:9. The no-argument constructor
         * leaves it false.
         */
        protected SearchCategoryAdapter(boolean portrait) {
            this();
            this.portrait = portrait;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            public OPCommonAlbumView albumView;
            public TextView titleView;

            public ItemViewHolder(View view) {
                super(view);
                albumView = (OPCommonAlbumView) view.findViewById(R.id.media_image_view);
                titleView = (TextView) view.findViewById(R.id.title);
            }
        }
    }
}
