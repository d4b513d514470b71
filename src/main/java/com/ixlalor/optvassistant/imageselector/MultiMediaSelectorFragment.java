/*
 * Shows one folder's media as a four-column grid and turns taps into selection events for the host
 * activity. The arguments carry the limit, count mode, file type, preselected paths and the
 * folder; onViewCreated reads them, builds the adapter and restores earlier selections. In count
 * mode 1, a tap toggles a path in the local list after limit, duration and size checks. In count
 * mode 0, a tap reports the path at once. The host must implement Callback, which onAttach
 * enforces.
 */
package com.ixlalor.optvassistant.imageselector;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.bean.local.LocalMedia;
import com.ixlalor.optvassistant.bean.local.LocalMediaFolder;
import com.ixlalor.optvassistant.imageselector.adapter.MediaGridAdapter;
import com.ixlalor.optvassistant.utils.DensityUtils;
import com.ixlalor.optvassistant.utils.FullyGridLayoutManager;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.optvassistant.widget.GridSpacingItemDecoration;

import java.util.ArrayList;

public class MultiMediaSelectorFragment extends Fragment implements View.OnScrollChangeListener {
    private RecyclerView recyclerView;
    private MediaGridAdapter imageAdapter;
    /**
     * Starts empty and is swapped for the argument list when count mode 1 passes a non-empty
     * default list.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private Callback callback;
    private int fileType = 1;

    /**
     * Without arguments the limit is 9; with arguments but no limit key, Bundle.getInt returns 0.
     */
    private int getMaxCount() {
        return getArguments() == null ? 9 : getArguments().getInt(MultiImageSelectorActivity.KEY_LIMIT_COUNT);
    }

    private void handleSelection(LocalMedia media, int selectMode) {
        if (media != null) {
            if (selectMode == 1) {
                // A selected path is always removed without checks. Unselected media must pass
                // every check below, and a failing check returns before the adapter toggle, so the
                // item stays unselected.
                if (selectedPaths.contains(media.getRealPath())) {
                    selectedPaths.remove(media.getRealPath());
                    if (callback != null) {
                        callback.onMediaRemoved(media);
                    }
                } else {
                    // Checks run in this order: the video-count limit for file type 0, the
                    // duration divided by 1000 above 15, the size above 50 MiB (52,428,800 bytes),
                    // then the general limit. So file type 0 at the limit shows the video-count
                    // message instead of the general one; for example, a limit of 9 with 9 paths
                    // held rejects the tenth tap.
                    if (this.fileType == 0 && getMaxCount() == this.selectedPaths.size()) {
                        ToastUtils.showToastThrottled(getString(R.string.max_video_count_limit, getMaxCount()));
                        return;
                    }
                    if ((media.getDuration() / 1000) > 15) {
                        ToastUtils.showToastThrottled(getString(R.string.video_over_15s));
                        return;
                    }

                    if (media.getSize() > 50 * 1024 * 1024) {
                        ToastUtils.showToastThrottled(getString(R.string.video_over_50m));
                        return;
                    }

                    if (getMaxCount() == selectedPaths.size()) {
                        ToastUtils.showToastThrottled(getString(R.string.msg_amount_limit, getMaxCount()));
                        return;
                    }

                    selectedPaths.add(media.getRealPath());
                    if (callback != null) {
                        callback.onMediaAdded(media);
                    }
                }

                imageAdapter.toggleSelect(media);

            } else if (selectMode == 0) {
                // Count mode 0 never touches selectedPaths or the adapter; the activity adds the
                // path and finishes.
                if (callback != null) {
                    callback.onPathSelected(media.getRealPath());
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Without arguments the mode is 1; a bundle that lacks the key yields 0, the immediate-pick
     * mode.
     */
    private int getSelectMode() {
        return getArguments() == null ? 1 : getArguments().getInt(MultiImageSelectorActivity.KEY_COUNT_MODE);
    }

    /**
     * Implemented by the host activity: onPathSelected ends a mode-0 pick, onMediaAdded and
     * onMediaRemoved mirror mode-1 toggles, and setMenuVisible controls the complete action.
     */
    public interface Callback {
        void onPathSelected(String path);

        void onMediaAdded(LocalMedia media);

        void onMediaRemoved(LocalMedia media);

        void setMenuVisible(boolean visible);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failing cast is thrown again with a message naming the required interface, so a
            // wrong host fails at attach time and not on the first tap.
            this.callback = (Callback) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("The Activity must implement MultiMediaSelectorFragment.Callback interface...");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_grid, container, false);
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        v.canScrollVertically(-1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final int selectMode = getSelectMode();
        // getArguments() is used directly from here on, so the fragment must be created with
        // arguments, as showMediaFragment does.
        this.fileType = getArguments().getInt(MultiImageSelectorActivity.KEY_FILE_TYPE);
        if (selectMode == 1) {
            ArrayList<String> defaultList = getArguments().getStringArrayList(MultiImageSelectorActivity.KEY_DEFAULT_LIST);
            if (defaultList != null && defaultList.size() > 0) {
                this.selectedPaths = defaultList;
            }
        }

        imageAdapter = new MediaGridAdapter(getActivity());
        imageAdapter.setSelectable(selectMode == 1);
        imageAdapter.setLimit(this.fileType);

        LocalMediaFolder folder = getArguments().getParcelable("mediaFolder");
        imageAdapter.setMedias(folder.getData());

        if (selectedPaths != null && selectedPaths.size() > 0) {
            imageAdapter.restoreSelection(selectedPaths);
        }

        imageAdapter.setOnItemClickListener(new MediaGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes folder.getData(), the same list given to setMedias.
                LocalMedia media = folder.getData().get(position);
                handleSelection(media, selectMode);
            }
        });

        recyclerView = view.findViewById(R.id.grid);
        recyclerView.setLayoutManager(new FullyGridLayoutManager(getContext(), 4));
        recyclerView.setHasFixedSize(true);
        // Four columns, matching the layout manager's span count, with both spacing values of 1.5
        // dp converted to pixels.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, DensityUtils.dpToPx(getContext(), 1.5F), DensityUtils.dpToPx(getContext(), 1.5F), false));
        recyclerView.setAdapter(imageAdapter);
        recyclerView.setOnScrollChangeListener(this);
        // Shows the complete action each time a grid is created; the activity's back handling
        // hides it again when the limit is 1.
        this.callback.setMenuVisible(true);
    }
}
