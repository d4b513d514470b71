/*
 * Shows a scrollable list of audio items handed in at creation, lets the user pick several of them
 * up to a combined size cap, reports each pick or unpick to the host activity, and lifts the
 * activity's toolbar when the list is scrolled away from the top. newInstance stores the list in
 * the arguments, onAttach casts the activity to Callback2, onCreateView finds the RecyclerView,
 * and onActivityCreated reads the list and wires the adapter, so the view must exist first. A tap
 * flows from the adapter through ItemClickHandler into toggleSelection, which updates the
 * selection state and asks the adapter for a partial "part" rebind.
 */
package com.ixlalor.optvassistant.selector;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.selector.model.MediaItem;
import com.ixlalor.optvassistant.utils.AppExecutors;
import com.ixlalor.optvassistant.utils.BitmapUtils;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.optvassistant.widget.OPCommonAlbumView;
import com.ixlalor.tv.util.TvLog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Main UI for audio selection.
 */
public class MultiAudioSelectorFragment extends Fragment implements View.OnScrollChangeListener {

    /**
     * Items shown by the adapter; adapter positions index into this list, and it is replaced by
     * the argument list in onActivityCreated.
     */
    private List<MediaItem> audioList = new ArrayList<>();
    /**
     * Selection order matters: an item's badge number is its index here plus one.
     */
    private ArrayList<MediaItem> selectedList = new ArrayList<MediaItem>();
    private RecyclerView recyclerView;
    private Callback2 callback;
    private ItemClickHandler clickHandler;
    private AudioAdapter adapter;
    private Toolbar toolbar;
    /**
     * Running sum in bytes of getSize over selectedList, kept in step by toggleSelection and reset
     * by clearSelection.
     */
    private long selectedTotalSize = 0;

    /**
     * Create a new instance of MultiAudioSelectorFragment
     *
     * @return A new instance of the fragment holding the given list.
     */
    public static MultiAudioSelectorFragment newInstance(List<MediaItem> list) {
        MultiAudioSelectorFragment f = new MultiAudioSelectorFragment();
        Bundle b = new Bundle();
        // The list must be Serializable (for example an ArrayList), otherwise this cast throws
        // ClassCastException.
        b.putSerializable("list", (Serializable) list);
        f.setArguments(b);
        return f;
    }

    /**
     * Update media item selection state
     *
     * @param mediaItem
     */
    private void toggleSelection(MediaItem mediaItem) {

        // contains and remove match by MediaItem equals, so an equal item counts as already
        // selected.
        if (selectedList.contains(mediaItem)) {
            selectedList.remove(mediaItem);
            selectedTotalSize -= mediaItem.getSize();
            if (callback != null) {
                callback.onItemDeselected(mediaItem);
            }
        } else {
            // 200 MB transfer limit
            if (selectedTotalSize + mediaItem.getSize() > 209715200L) {
                ToastUtils.showToastThrottled("File size exceeds the transfer limit");
                return;
            }

            selectedTotalSize += mediaItem.getSize();
            // Add
            selectedList.add(mediaItem);
            if (callback != null) {
                callback.onItemSelected(mediaItem);
            }
        }
        adapter.refreshSelectionState(mediaItem);
    }

    public void clearSelection() {
        // refreshSelectionState only posts its work, so by the time it runs the list below is
        // already cleared and each former item is rebound with its badge hidden.
        for (MediaItem item : selectedList) {
            adapter.refreshSelectionState(item);
        }
        selectedTotalSize = 0;
        selectedList.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getItemCount reads audioList when asked, so creating the adapter before the list is
        // assigned is harmless as long as both happen before the first layout.
        adapter = new AudioAdapter();
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        audioList = (List<MediaItem>) getArguments().getSerializable("list");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollChangeListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement Callback2 fails here at attach time with a
            // descriptive message rather than later on the first tap.
            callback = (Callback2) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("The Activity must implement MultiImageSelectorFragment.Callback interface...");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msl_fragment_multi_image, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.gridview_images);
        // The adapter's click paths use this handler, so it must exist before onActivityCreated
        // sets the adapter.
        clickHandler = new ItemClickHandler();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            // The toolbar belongs to the activity, so it is flattened while this fragment is
            // hidden and recomputed from the list's scroll position when shown again.
            toolbar.setElevation(0f);
        } else {
            // canScrollVertically(-1) is true when content lies above, meaning the list is not at
            // its top.
            if (recyclerView.canScrollVertically(-1)) {
                toolbar.setElevation(getResources().getDimension(R.dimen.oneplus_contorl_shadow_z5));
            } else {
                toolbar.setElevation(0f);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Caches the row's child views so binding does not repeat findViewById.
     */
    class AudioViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public OPCommonAlbumView thumbnail;
        public TextView dateText;
        public TextView badge;
        public TextView sizeText;

        public AudioViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            thumbnail = v.findViewById(R.id.thumbnail);
            dateText = v.findViewById(R.id.date);
            badge = v.findViewById(R.id.badge);
            sizeText = v.findViewById(R.id.size);
        }
    }

    class ItemClickHandler {
        public void onItemClick(View v, int pos) {
            // Maps the tapped adapter position back to its MediaItem before toggling.
            MediaItem item = audioList.get(pos);
            toggleSelection(item);
        }
    }

    class AudioAdapter extends RecyclerView.Adapter<AudioViewHolder> {

        private void onPartialItemClick(final int position, View v) {
            clickHandler.onItemClick(v, position);
        }

        private void onItemClick(final int position, View v) {
            clickHandler.onItemClick(v, position);
        }

        private void loadThumbnail(MediaItem item, AudioViewHolder holder) {
            // The thumbnail is decoded on a background executor and applied on the UI thread
            // through post on the image view.
            AppExecutors.getInstance().getCachedThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = (ImageView) holder.thumbnail.findViewById(R.id.common_audio_thumb);
                    Bitmap musicAudioThumbnail = BitmapUtils.getAudioThumbnail(item.getPath());
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The holder may have been recycled for another item while decoding;
                            // the tag set during full binding identifies the current item, so a
                            // stale bitmap is dropped.
                            if (holder.thumbnail.getTag(R.id.common_audio_thumb) != item) {
                                return;
                            }
                            if (musicAudioThumbnail != null) {
                                imageView.setImageBitmap(musicAudioThumbnail);
                            } else {
                                imageView.setImageResource(2131231071);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void onBindViewHolder(AudioViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list delegates to the full two-argument bind; a "part" payload only
            // refreshes title, badge and click listener, leaving date, size and thumbnail
            // untouched.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            final MediaItem item = audioList.get(position);
            TvLog.logDebug("MultiAudioSelectorFragment", "#########audio path i: " + item.getPath());
            holder.title.setText(item.getName());
            if (selectedList.contains(item)) {
                // An item selected third sits at index 2 and shows badge "3".
                holder.badge.setText(String.valueOf(selectedList.indexOf(item) + 1));
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                holder.badge.setVisibility(View.INVISIBLE);
            }
            // The listener captures the position at bind time, so it is replaced on each bind.
            holder.itemView.setOnClickListener((v) -> onPartialItemClick(position, v));
        }

        @Override
        public void onBindViewHolder(final AudioViewHolder holder, final int position) {
            final MediaItem item = audioList.get(position);
            TvLog.logDebug("MultiAudioSelectorFragment", "#########audio path i: " + item.getPath());
            holder.title.setText(item.getName());

            if (selectedList.contains(item)) {
                holder.badge.setText(String.valueOf(selectedList.indexOf(item) + 1));
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                holder.badge.setVisibility(View.INVISIBLE);
            }

            @SuppressLint("SimpleDateFormat") final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            // The item date is multiplied by 1000 to turn seconds into the milliseconds Date
            // expects.
            final String date = sdf.format(new Date(item.getDate() * 1000L));
            holder.dateText.setText(date);
            holder.thumbnail.setCornerEnable(false);
            holder.thumbnail.setTag(R.id.common_audio_thumb, item);
            // Without a thumbnail path the image is decoded from the audio file itself; otherwise
            // the album view loads it from the path.
            if (item.getThumbPath() == null) {
                loadThumbnail(item, holder);
            } else {
                holder.thumbnail.setThumbnailURL(null, item.getThumbPath(), 2131231182);
            }

            holder.itemView.setOnClickListener((v) -> onItemClick(position, v));
            // formatFileSize renders the byte count in readable units for the activity's locale.
            holder.sizeText.setText(Formatter.formatFileSize(getActivity(), item.getSize()));
        }

        @Override
        public int getItemCount() {
            return audioList.size();
        }

        @Override
        public AudioViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            View v = (getActivity().getLayoutInflater().inflate(R.layout.msl_audio_imageview_root, viewGroup, false));
            return new AudioViewHolder(v);
        }

        public void refreshSelectionState(final MediaItem item) {
            // Every selected item is rebound because removing one shifts later badge numbers: with
            // A, B, C badged 1, 2, 3, deselecting A makes B and C show 1 and 2, and the final call
            // hides A's badge.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < selectedList.size(); i++) {
                        notifyItemChanged(getFragment().audioList.indexOf(selectedList.get(i)), "part");
                    }
                    notifyItemChanged(getFragment().audioList.indexOf(item), "part");
                }
            });
        }

        /**
         * Gives the adapter an explicit reference to the enclosing fragment for reading its
         * audioList.
         */
        final MultiAudioSelectorFragment getFragment() {
            return MultiAudioSelectorFragment.this;
        }
    }

    /**
     * Open up communication to external clients.
     */
    public interface Callback2 {

        /**
         * Callback for when an item has been selected.
         *
         * @param path
         */
        void onItemSelected(MediaItem path);

        /**
         * Callback for when an item has been deselected.
         *
         * @param path
         */
        void onItemDeselected(MediaItem path);
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Scrolled away from the top gives the toolbar a shadow elevation; at the top it returns
        // to zero.
        if (v.canScrollVertically(-1)) {
            toolbar.setElevation(getResources().getDimension(R.dimen.oneplus_contorl_shadow_z5));
        } else {
            toolbar.setElevation(0f);
        }
    }
}
