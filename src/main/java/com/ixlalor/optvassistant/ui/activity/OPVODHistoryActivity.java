/*
 * Shows the user's play history as a vertical list and lets a tapped entry be played on a
 * connected TV. onCreate wires up the list, its HistoryAdapter, the floating button and a
 * VodHistoryPresenter, then shows a loading dialog and asks the presenter for history. The
 * presenter answers through showItems, which refills the shared historyItems list that the adapter
 * reads by position. Row taps pass from the adapter to ItemClickHandler, which selects, starts or
 * plays the item through the presenter, or opens the device-change screen when no device is
 * connected.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.lib.app.OPAlertDialog;
import com.ixlalor.lib.widget.ArrayUtils;
import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.lib.widget.button.OPFloatingActionButton;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.base.BaseBarActivity;
import com.ixlalor.optvassistant.media.util.DurationFormat;
import com.ixlalor.optvassistant.presenter.DisplayItemsView;
import com.ixlalor.optvassistant.ui.presenter.VodHistoryPresenter;
import com.ixlalor.optvassistant.utils.DialogUtils;
import com.ixlalor.optvassistant.widget.OPCommonAlbumView;
import com.ixlalor.tv.call.api.bean.DisplayItem;

import java.util.ArrayList;
import java.util.List;

public class OPVODHistoryActivity extends BaseBarActivity implements DisplayItemsView,
        View.OnClickListener, View.OnScrollChangeListener {

    private Toolbar toolbar;
    private RecyclerView historyList;
    private OPFloatingActionButton fab;

    private OPAlertDialog loadingDialog;
    private VodHistoryPresenter presenter;

    private HistoryAdapter historyAdapter;
    private ItemClickHandler clickHandler;

    /**
     * Adapter positions index straight into this list, so it is cleared and refilled in place and
     * the reference is never swapped.
     */
    private List<DisplayItem> historyItems = new ArrayList<>();

    private void loadHistory() {
        // The dialog is shown before the request so it covers the wait; showItems dismisses it
        // when the result arrives.
        loadingDialog.show();
        presenter.loadHistory();
    }

    @Override
    public void showLoading() {
        loadingDialog.dismiss();
        historyItems.clear();
    }

    @Override
    public void showItems(List<DisplayItem> items) {
        loadingDialog.dismiss();

        // Incoming items replace the current ones rather than being appended, so repeated loads do
        // not duplicate rows.
        historyItems.clear();
        if (ArrayUtils.isEmpty(items)) {
            return;
        }

        this.historyItems.addAll(items);
        this.historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab) {
            // The floating button goes to the remote control when a device is connected, otherwise
            // to device selection.
            Intent intent = new Intent(this,
                    presenter.isConnected() ? OPRemoteActivity.class : OPChangeDeviceActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_history);
        toolbar = findViewById(R.id.opToolbar);
        setToolbar(toolbar);
        setTitleRes(R.string.tv_library_plays);

        historyList = findViewById(R.id.history_list);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyList.setHasFixedSize(true);
        // Scroll changes drive the toolbar shadow in onScrollChange.
        historyList.setOnScrollChangeListener(this);
        historyAdapter = new HistoryAdapter();
        historyList.setAdapter(historyAdapter);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);

        clickHandler = new ItemClickHandler();
        loadingDialog = DialogUtils.createLoadingDialog(this);

        presenter = new VodHistoryPresenter();
        // The view is attached before loadHistory runs, so the presenter has somewhere to deliver
        // showItems.
        presenter.attachView(this);

        loadHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A dialog still showing at teardown is dismissed so it does not outlive the activity's
        // window.
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (presenter != null) {
            // Detaching and nulling the presenter stops it from calling back into this destroyed
            // activity.
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int olaScrollX, int oldScrollY) {
        // canScrollVertically(-1) is true once the list has moved away from its top, so the shadow
        // appears only while content sits under the toolbar.
        if (historyList.canScrollVertically(-1)) {
            toolbar.setElevation(getResources().getDimension(R.dimen.oneplus_contorl_shadow_z5));
        } else {
            toolbar.setElevation(0);
        }
    }

    class HistoryAdapter extends RecyclerView.Adapter<AlbumViewHolder> {

        /**
         * Both positions use -1 for "none"; lastSelectedPosition records which selection has
         * already played its expand animation.
         */
        private int selectedPosition = -1;
        private int lastSelectedPosition = -1;

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.vod_history_item, parent, false);
            return new AlbumViewHolder(itemView);
        }

        private void dispatchItemClick(int position, View view) {
            clickHandler.onItemClick(view, position);
        }

        public boolean isSelected(int postion) {
            return selectedPosition == postion;
        }

        @Override
        public void onBindViewHolder(AlbumViewHolder holder, int position) {
            DisplayItem vodItem = historyItems.get(position);
            holder.titleView.setText(vodItem.getTitle());

            // The duration is divided by 1000 before formatting, e.g. 95000 becomes 95; zero or
            // negative values clear the text so a recycled row keeps no stale duration.
            if (vodItem.getDuration() > 0) {
                holder.durationView.setText(DurationFormat.formatTime(vodItem.getDuration() / 1000, false));
            } else {
                holder.durationView.setText("");
            }

            holder.albumView.setPhotoURL(vodItem.getSiteCode(), vodItem.getPoster(), R.drawable.ic_loading);

            holder.itemView.setOnClickListener(view -> dispatchItemClick(position, view));

            // Trace: after setSelectedPosition(2), the first bind of row 2 animates and sets
            // lastSelectedPosition to 2, and later rebinds of row 2 only call showExpanded; every
            // other row is hidden.
            if (selectedPosition == position) {
                if (lastSelectedPosition == selectedPosition) {
                    holder.albumView.showExpanded();
                } else {
                    holder.albumView.startExpandAnimation();
                    lastSelectedPosition = selectedPosition;
                }
            } else {
                holder.albumView.hide();
            }
        }

        /**
         * Notifying the whole set rebinds the old selected row (now hidden) as well as the new one
         * (now expanding).
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return historyItems.size();
        }
    }

    static class AlbumViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView durationView;
        public OPCommonAlbumView albumView;

        public AlbumViewHolder(View view) {
            super(view);
            albumView = view.findViewById(R.id.album_view);
            titleView = view.findViewById(R.id.title);
            durationView = view.findViewById(R.id.duration);
        }
    }

    class ItemClickHandler {

        public void onItemClick(View view, int position) {
            // Tapping the already selected row plays it directly, a first tap selects it and
            // starts playback, and with no connection the user is sent to pick a device.
            final DisplayItem item = historyItems.get(position);
            if (presenter.isConnected()) {
                if (historyAdapter.isSelected(position)) {
                    // 用当前选中项播放，无需重新选择视频
                    presenter.playDisplayItem(item);
                } else {
                    historyAdapter.setSelectedPosition(position);
                    presenter.startPlayDisplayItem(item);
                }

            } else {
                Intent intent = new Intent(OPVODHistoryActivity.this, OPChangeDeviceActivity.class);
                startActivity(intent);
            }
        }

    }
}
