/*
 * Shows the video list in a RecyclerView and tracks the selection with its own ordered list and
 * byte total, capped at 200 MB. Each change is reported to the host activity through
 * SelectionCallback. onAttach takes the activity as callback, onCreateView finds the RecyclerView,
 * and onActivityCreated reads the list from the arguments and attaches the adapter. Selected rows
 * show a 1-based badge giving their order of selection and are rebound with a "part" payload. The
 * toolbar casts a shadow only while the list is scrolled away from its top.
 */
package com.ixlalor.optvassistant.selector;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.localvideo.LocalVideo;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.optvassistant.widget.OPCommonAlbumView;
import com.ixlalor.tv.util.TvLog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MultiVideoSelectorFragment extends Fragment implements View.OnScrollChangeListener {

    private List<LocalVideo> videos = new ArrayList<>();
    /**
     * Order matters: a video's index here plus one is the badge number on its row.
     */
    private ArrayList<LocalVideo> selectedVideos = new ArrayList<>();
    /**
     * Kept separately from the activity's own total and used only for the 200 MB check.
     */
    private long selectedSize = 0;

    private RecyclerView recyclerView;

    private ItemClickHandler clickHandler;

    private VideoAdapter adapter;

    private SelectionCallback callback;

    private Toolbar toolbar;

    /**
     * The list is cast to Serializable, so the passed list type must implement it.
     */
    public static MultiVideoSelectorFragment newInstance(List<LocalVideo> videoList) {
        MultiVideoSelectorFragment fragment = new MultiVideoSelectorFragment();
        Bundle param = new Bundle();
        param.putSerializable("list", (Serializable) videoList);
        fragment.setArguments(param);
        return fragment;
    }

    /**
     * Example: with 150 MB selected, adding a 60 MB video gives 210 MB, above 209,715,200 bytes.
     * It is refused with a toast, the callback is not called and no row is refreshed. Removal
     * always succeeds and reports through onVideoDeselected.
     */
    private void toggleSelection(LocalVideo item) {
        if (selectedVideos.contains(item)) {
            selectedVideos.remove(item);
            selectedSize -= item.getSize();
            if (callback != null) {
                callback.onVideoDeselected(item);
            }
        } else {
            long totalSize = selectedSize + item.getSize();
            // 200 MB transfer limit
            if (totalSize > 200 * 1024 * 1024) {
                ToastUtils.showToastThrottled("File size exceeds the transfer limit");
                return;
            }
            selectedSize += item.getSize();
            selectedVideos.add(item);
            if (callback != null) {
                callback.onVideoSelected(item);
            }
        }
        adapter.refreshItem(item);
    }

    /**
     * The rows are notified while the list still names them, and the rebinds happen later once the
     * list is empty, so the badges disappear. The callback is not called, so the caller resets its
     * own selection state.
     */
    public void clearSelection() {
        for (LocalVideo item : selectedVideos) {
            adapter.refreshItem(item);
        }
        selectedSize = 0;
        selectedVideos.clear();
    }

    /**
     * recyclerView comes from onCreateView, which runs earlier. The arguments must come from
     * newInstance.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new VideoAdapter();
        toolbar = getActivity().findViewById(R.id.toolbar);
        videos = (List<LocalVideo>) getArguments().getSerializable("list");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollChangeListener(this);
    }

    /**
     * A host that does not implement SelectionCallback fails here with a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (SelectionCallback) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(
                "The Activity must implement MultiImageSelectorFragment.Callback interface...");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multi_selector_view, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        clickHandler = new ItemClickHandler();
        return view;
    }

    /**
     * When the fragment is shown again, the shadow returns only if the list is not at its top.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            toolbar.setElevation(0);
        } else {
            if (recyclerView.canScrollVertically(-1) == true) {
                toolbar.setElevation(getResources().getDimension(R.dimen.oneplus_contorl_shadow_z5));
            } else {
                toolbar.setElevation(0);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * position indexes videos, the list the adapter binds.
     */
    class ItemClickHandler {
        public void onItemClick(View view, int position) {
            LocalVideo video = videos.get(position);
            toggleSelection(video);
        }
    }

    /**
     * canScrollVertically(-1) is true when the list can still move up, meaning it is not at the
     * top; only then does the toolbar get elevation.
     */
    @Override
    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        boolean canScroll = view.canScrollVertically(-1);
        if (canScroll == true) {
            toolbar.setElevation(getResources().getDimension(R.dimen.oneplus_contorl_shadow_z5));
        } else {
            toolbar.setElevation(0);
        }
    }

    class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view =
                getActivity().getLayoutInflater().inflate(R.layout.video_adapter_layout, parent, false);
            return new VideoViewHolder(view);
        }

        private void onItemClicked(int position, View view) {
            clickHandler.onItemClick(view, position);
        }

        private void onCheckClicked(int position, View view) {
            clickHandler.onItemClick(view, position);
        }

        /**
         * Full bind. For example, the third selected video shows badge "3". getDate is in seconds,
         * so it is multiplied by 1000L to build the Date.
         */
        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {
            LocalVideo video = videos.get(position);
            holder.titleView.setText(video.getName());

            if (selectedVideos.contains(video)) {
                int index = selectedVideos.indexOf(video);
                holder.badgeView.setText(String.valueOf(index + 1));
                holder.badgeView.setVisibility(View.VISIBLE);
            } else {
                holder.badgeView.setVisibility(View.INVISIBLE);
            }

            TvLog.logDebug("MultiVideoSelectorFragment", "#########video mimetype: " + video.getMimeType());

            String date = new SimpleDateFormat("yyyy.MM.dd").format(new Date(video.getDate() * 1000L));
            holder.dateView.setText(date);
            holder.thumbnailView.setCornerEnable(false);
            holder.thumbnailView.setThumbnailURL(null, video.getThumbPath(), R.drawable.video_holder_bg);
            holder.itemView.setOnClickListener(v -> onItemClicked(position, v));
            holder.sizeView.setText(android.text.format.Formatter.formatFileSize(getActivity(), video.getSize()));
        }

        /**
         * Partial bind for "part" payloads. It updates only the title, the badge and the click
         * listener and leaves the thumbnail, date and size as they are.
         */
        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                LocalVideo video = videos.get(position);
                holder.titleView.setText(video.getName());

                if (selectedVideos.contains(video)) {
                    int index = selectedVideos.indexOf(video);
                    holder.badgeView.setText(String.valueOf(index + 1));
                    holder.badgeView.setVisibility(View.VISIBLE);
                } else {
                    holder.badgeView.setVisibility(View.INVISIBLE);
                }
                holder.itemView.setOnClickListener(v -> onCheckClicked(position, v));
            }
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        /**
         * Rebinds every selected row, because removing one shifts the numbers of the rest. For
         * example, deselecting the first of three turns badges 2 and 3 into 1 and 2. The toggled
         * row itself is rebound too, since after a deselect it is no longer in the list.
         */
        public void refreshItem(LocalVideo video) {
            for (int i = 0; i < selectedVideos.size(); i++) {
                notifyItemChanged(videos.indexOf(selectedVideos.get(i)), "part");
            }
            notifyItemChanged(videos.indexOf(video), "part");
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public OPCommonAlbumView thumbnailView;
        public TextView badgeView;
        public TextView sizeView;
        public TextView dateView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text_title);
            thumbnailView = itemView.findViewById(R.id.image_thumbnail);
            dateView = itemView.findViewById(R.id.text_date);
            badgeView = itemView.findViewById(R.id.badge);
            sizeView = itemView.findViewById(R.id.text_size);
        }
    }

    /**
     * The fragment calls these only after its own selection has changed and only for accepted
     * changes.
     */
    public interface SelectionCallback {
        void onVideoSelected(LocalVideo video);

        void onVideoDeselected(LocalVideo video);
    }
}
