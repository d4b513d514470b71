/*
 * Shows a person's detail page. The name and initials from the intent appear at once, then
 * StaffDetailPresenter loads the detail by staffId and calls back showStaffDetail or onFailure.
 * showStaffDetail swaps the initials for a circular poster once Glide loads it, and lists the
 * person's items in a three-column grid. Tapping an item selects it and starts playback, a second
 * tap on the same item calls playSectionItem, and without a connection the device change screen
 * opens instead. A failure shows an error whose retry repeats the load.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.RequestOptions;
import com.ixlalor.lib.widget.ArrayUtils;
import com.ixlalor.lib.widget.OPProgressBar;
import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.base.BaseBarActivity;
import com.ixlalor.optvassistant.manager.EmptyViewManager;
import com.ixlalor.optvassistant.presenter.StaffDetailPresenter;
import com.ixlalor.optvassistant.presenter.StaffDetailView;
import com.ixlalor.optvassistant.vod.model.bean.response.Search;
import com.ixlalor.optvassistant.vod.model.bean.response.StaffDetail;
import com.ixlalor.optvassistant.widget.GridSpacingItemDecoration;
import com.ixlalor.optvassistant.widget.OPCommonAlbumView;

import java.util.List;
import java.util.regex.Pattern;

public class OPStaffDetailActivity extends BaseBarActivity implements StaffDetailView, View.OnClickListener {

    private StaffDetailPresenter presenter;

    private String staffId;

    private OPProgressBar progressBar;
    private EmptyViewManager statusView;
    private TextView initialsView;
    private TextView nameView;
    private TextView  sectionTitleView;
    private RecyclerView itemsView;

    /**
     * These grid values are set in showStaffDetail before the adapter is created, because
     * onCreateViewHolder reads them to size the cells.
     */
    private int spanCount;
    private int itemSpacing;
    private int bottomMargin;

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Splits the trimmed name on runs of spaces, commas and dots. It takes the uppercased first
     * letter of the first part, plus that of the second part unless it starts with a bracket or
     * hyphen. E.g. "john smith" gives "JS" and "Li (Lee)" gives "L". An empty first or second
     * part, as from "" or ",a", makes substring throw; the catch swallows it, so the initials stay
     * as they were while the name view is already updated. A null name changes neither view.
     */
    private void showInitials(String name) {
        if (name != null) {
            nameView.setText(name);
            try {
                String[] nameParts = name.trim().split("[\\s,\\.]+");
                StringBuilder sb = new StringBuilder();
                if (nameParts.length >= 1) {
                    sb.append(nameParts[0].substring(0, 1).toUpperCase());
                    if (nameParts.length >= 2) {
                        if (!Pattern.matches("[()（）-]", nameParts[1].substring(0, 1))) {
                            sb.append(nameParts[1].substring(0, 1).toUpperCase());
                        }
                    }
                }
                initialsView.setText(sb.toString());
            } catch (Exception ignore) {
            }
        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showStaffDetail(StaffDetail data) {
        hideProgress();
        showInitials(data.getStaffName());
        // The placeholder shows while loading and the same drawable on error; circleCrop makes the
        // portrait round.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.nomad_search_placeholder_headload)
                .error(R.drawable.nomad_search_placeholder_headload)
                .circleCrop();
        Glide.with(this)
                .asDrawable()
                .load(data.getStaffPoster())
                .apply(requestOptions)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        // Clears the letters so only the image shows; the image becomes the text
                        // view's background rather than going into a separate image view.
                        initialsView.setText("");
                        initialsView.setBackground(resource);
                    }
                });

        List<Search.DataSectionBean.DataSectionItemBean> items = data.getDataSection().getItemList();
        // An empty item list hides the section title and shows the empty message in the status
        // area instead of a grid.
        if (ArrayUtils.isEmpty(items)) {
            sectionTitleView.setVisibility(View.GONE);
            statusView.showTitleOnly(getString(R.string.vod_relative_empty));
        } else {
            spanCount = 3;
            itemSpacing = getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_padding_space2);
            bottomMargin = getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_margin_bottom4);

            // The decoration puts itemSpacing between the cells, and onCreateViewHolder subtracts
            // the same spacing when it sizes each cell.
            itemsView.addItemDecoration(new GridSpacingItemDecoration(spanCount, itemSpacing, bottomMargin, false));

            itemsView.setLayoutManager(new GridLayoutManager(this, spanCount));
            itemsView.setAdapter(new StaffAdapter(items));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_back_button) {
            // The back button opens the remote screen when the presenter reports a connection,
            // otherwise the device change screen.
            startActivity(new Intent(this, presenter.isConnected() ? OPRemoteActivity.class : OPChangeDeviceActivity.class));
        }
    }

    class StaffAdapter extends RecyclerView.Adapter<StaffAdapter.StaffViewHolder> {

        /**
         * selectedPosition is the tapped cell, or -1 for none. lastBoundPosition records which
         * selection has already played its expand animation, so a later rebind of that cell shows
         * it expanded without animating again.
         */
        private int selectedPosition = -1;
        private int lastBoundPosition = -1;
        private List<Search.DataSectionBean.DataSectionItemBean> items;

        public StaffAdapter(List<Search.DataSectionBean.DataSectionItemBean> itemList) {
            super();
            this.items = itemList;
        }

        private boolean isSelected(int position) {
            return selectedPosition == position;
        }

        private void setSelected(int position) {
            selectedPosition = position;
            // notifyDataSetChanged rebinds every cell, so the previous selection hides and the new
            // one expands.
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(StaffViewHolder holder, final int position) {
            final Search.DataSectionBean.DataSectionItemBean item = items.get(position);
            holder.titleView.setText(item.getTitle());
            holder.albumView.setPhotoURL(item.getSiteCode(), item.getPoster());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a connection nothing is selected and the device change screen opens.
                    if (presenter.isConnected()) {
                        // The first tap selects the cell and starts playback; a second tap on the
                        // already selected cell calls playSectionItem instead.
                        if (isSelected(position)) {
                            presenter.playSectionItem(item);
                        } else {
                            setSelected(position);
                            presenter.startPlay(item, 4);
                        }
                    } else {
                        Intent intent = new Intent(OPStaffDetailActivity.this, OPChangeDeviceActivity.class);
                        startActivity(intent);
                    }

                }
            });
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the title go to the cell's listener, so both run the same selection
                    // logic.
                    holder.itemView.performClick();
                }
            });
            // Trace for selecting cell 2: the first bind sees lastBoundPosition -1, which is not
            // 2, so it animates and records 2; later binds of cell 2 take the showExpanded branch.
            if (selectedPosition == position) {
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
        public StaffViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(OPStaffDetailActivity.this).inflate(R.layout.item_poster3, parent, false);
            StaffViewHolder holder = new StaffViewHolder(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Each cell gets an equal share of the parent width left after the gaps. With a 1080
            // px parent, 3 columns and 24 px spacing, (1080 - 2*24) / 3 = 344 px, and the album is
            // 344 * 3 / 2 = 516 px tall.
            int w = (parent.getWidth() - (spanCount - 1) * itemSpacing) / spanCount;
            params.width = w;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ViewGroup.LayoutParams albumParams = holder.albumView.getLayoutParams();
            albumParams.width = w;
            albumParams.height = w * 3 / 2;
            return holder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class StaffViewHolder extends RecyclerView.ViewHolder {
            public OPCommonAlbumView albumView;
            public TextView titleView;

            public StaffViewHolder(View itemView) {
                super(itemView);
                albumView = (OPCommonAlbumView) itemView.findViewById(R.id.id_common_album_view);
                titleView = (TextView) itemView.findViewById(R.id.id_info_title);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nomad_activity_staff_detail);
        setToolbar((Toolbar) findViewById(R.id.toolbar));
        Intent intent = getIntent();
        // staffId is kept in a field, so the retry in onFailure can repeat the same load.
        staffId = intent.getStringExtra("staffId");
        String staffName = intent.getStringExtra("staffName");
        setTitle(R.string.vod_info);
        progressBar = (OPProgressBar) findViewById(R.id.loading_progress);
        initialsView = (TextView) findViewById(R.id.id_portrait_initials);
        nameView = (TextView) findViewById(R.id.id_portrait_name);
        // Shows the name and initials from the intent before the detail response arrives.
        showInitials(staffName);
        sectionTitleView = (TextView) findViewById(R.id.id_section_title);
        findViewById(R.id.id_back_button).setOnClickListener(this);
        itemsView = (RecyclerView) findViewById(R.id.id_items_recycler);
        itemsView.setHasFixedSize(true);
        presenter = new StaffDetailPresenter();
        presenter.attachView(this);
        statusView = new EmptyViewManager(this, findViewById(R.id.id_status_layout));
        showProgress();
        presenter.loadStaffDetail(staffId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is detached and cleared once, even if onDestroy runs with it already null.
        if (null != presenter) {
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    public void onFailure(String errorType, String errorMsg) {
        hideProgress();
        sectionTitleView.setVisibility(View.GONE);
        // Retry hides the error, brings back the section title, shows progress and reloads with
        // the same staffId.
        statusView.showError(errorType, errorMsg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusView.hide();
                sectionTitleView.setVisibility(View.VISIBLE);
                showProgress();
                presenter.loadStaffDetail(staffId);
            }
        });
    }

}
