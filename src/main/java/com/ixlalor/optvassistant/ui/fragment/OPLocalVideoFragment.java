/*
 * Lists local video folders in a two-column grid and opens a folder's video list when it is
 * tapped. When the view is created it sets up the grid, spacing and empty-view manager, then asks
 * for storage permission; once permission is granted, LocalVideoPresenter scans and reports back
 * through onDevicesLoaded. A scan runs in two passes, loadFolders(true) followed by
 * loadFolders(false), and the scanning and scanned flags track which pass is running. That lets
 * onHiddenChanged avoid starting a new scan while one is in flight. The host activity's toolbar
 * gains elevation whenever the list is scrolled away from the top.
 */
package com.ixlalor.optvassistant.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ixlalor.lib.widget.ArrayUtils;
import com.ixlalor.lib.widget.OPProgressBar;
import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.lib.widget.cardview.CardView;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.base.BaseFragment;
import com.ixlalor.optvassistant.manager.EmptyViewManager;
import com.ixlalor.optvassistant.presenter.DeviceListCallback;
import com.ixlalor.optvassistant.presenter.LocalVideoPresenter;
import com.ixlalor.optvassistant.localvideo.LocalVideoFolder;
import com.ixlalor.optvassistant.ui.activity.OPVideoListActivity;
import com.ixlalor.optvassistant.utils.DialogUtils;
import com.ixlalor.optvassistant.utils.UnitUtils;
import com.ixlalor.optvassistant.utils.thumbnail.ThumbnailKey;
import com.ixlalor.optvassistant.widget.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OPLocalVideoFragment extends BaseFragment<DeviceListCallback, LocalVideoPresenter>
        implements DeviceListCallback, View.OnScrollChangeListener {
    private RecyclerView recyclerView;
    private OPProgressBar progressBar;
    private FolderAdapter adapter;
    private Toolbar toolbar;

    private FolderClickListener folderClickListener;

    /**
     * Number of grid columns. It is set before the decoration, the layout manager and
     * onCreateViewHolder use it.
     */
    private int spanCount;
    private int itemSpacing;
    private int bottomSpacing;
    private EmptyViewManager mediaManager;
    /**
     * Becomes true after the first pass of a scan has delivered results; startScan resets it.
     */
    private boolean scanned;
    /**
     * True from startScan until the second pass finishes or either pass returns an empty list.
     */
    private boolean scanning;
    /**
     * True while the system permission prompt is open; onRequestPermissionsResult clears it.
     */
    private boolean awaitingPermission;

    /**
     * Shared by the adapter and the click listener. It is refilled in place rather than replaced,
     * so both always read the current list.
     */
    private List<LocalVideoFolder> videos = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_op_local_video;
    }

    /**
     * The position comes from the bind-time lambda. The folder goes into the intent under the key
     * "folder", which requires LocalVideoFolder to be Serializable or Parcelable.
     */
    class FolderClickListener {
        public void onItemClick(View view, int position) {
            LocalVideoFolder video = videos.get(position);
            Intent intent = new Intent(getActivity(), OPVideoListActivity.class);
            intent.putExtra("folder", video);
            startActivity(intent);
        }
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public ImageView thumbnail;
        public TextView title;
        public TextView count;

        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.local_video_folder_card);
            thumbnail = itemView.findViewById(R.id.local_video_thumbnail);
            title = itemView.findViewById(R.id.local_video_folder_title);
            count = itemView.findViewById(R.id.local_video_folder_count);
        }
    }

    class FolderAdapter extends RecyclerView.Adapter<FolderViewHolder> {

        private void notifyItemClicked(int position, View view) {
            folderClickListener.onItemClick(view, position);
        }

        @Override
        public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
            LocalVideoFolder video = videos.get(position);
            holder.title.setText(video.getName());
            holder.count.setText(getString(R.string.op_videos_count_text, video.getCount()));

            // Folders without a thumbnail path skip image loading entirely.
            if (video.getThumbPath() != null) {
                // Below Android Q the thumbnail file is loaded from its path, center-cropped and
                // given rounded corners, with a default drawable as placeholder and error image.
                // From Q on, a ThumbnailKey of 137×77 dp (about 16:9) is used as the model
                // instead, which Glide can load only through a loader registered for that key
                // type.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    int cornderRadius = getResources().getDimensionPixelOffset(R.dimen.oneplus_contorl_radius_r12);

                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.op_default_video_thumb)
                            .error(R.drawable.op_default_video_thumb)
                            .transform(new MultiTransformation<>(new CenterCrop(),
                                    new RoundedCorners(cornderRadius)));
                    Glide.with(holder.thumbnail).load(new File(video.getThumbPath())).apply(options).into(holder.thumbnail);
                } else {
                    int width = (int) UnitUtils.dpToPx(OPTVAssistApp.getAppContext(), 137);
                    int height = (int) UnitUtils.dpToPx(OPTVAssistApp.getAppContext(), 77);
                    Glide.with(holder.thumbnail)
                            .load(new ThumbnailKey(video.getThumbPath(), width, height))
                            .into(holder.thumbnail);

                }
            }
            // The lambda captures the position at bind time, so the click opens whatever folder
            // held that slot when the holder was last bound.
            holder.itemView.setOnClickListener(view -> notifyItemClicked(position, view));
            // Clicks on the title are forwarded to the item view, so they open the folder too.
            holder.title.setOnClickListener(view -> holder.itemView.performClick());
        }

        @NonNull
        @Override
        public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.local_video_folder_view, viewGroup, false);
            FolderViewHolder holder = new FolderViewHolder(view);
            holder.cardView.setBackgroundResource(R.drawable.op_file_folder_color_normal);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Splits the parent's width among the columns after subtracting the gaps, so the
            // RecyclerView must already be measured. Example: width 1000, itemSpacing 30,
            // spanCount 2 gives (1000 - 30) / 2 = 485 per item, and a cover height of 485 * 9 / 16
            // = 272 after integer division.
            int width_ = (viewGroup.getWidth() - (spanCount - 1) * itemSpacing) / spanCount;
            params.width = width_;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ViewGroup.LayoutParams coverParams = holder.cardView.getLayoutParams();
            coverParams.width = width_;
            coverParams.height = width_ * 9 / 16;
            return holder;
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }
    }

    @Override
    protected LocalVideoPresenter createPresenter() {
        return new LocalVideoPresenter();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Taken from the host activity, not from this fragment's view. onHiddenChanged and
        // onScrollChange both use it, so they need this call to have run first.
        this.toolbar = getActivity().findViewById(R.id.oplib_toolbar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        progressBar = view.findViewById(R.id.loading_view_root);
        recyclerView  = view.findViewById(R.id.recycler_view_video_files);
        adapter = new FolderAdapter();
        spanCount = 2;
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_padding_space2);
        bottomSpacing = getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_margin_bottom4);

        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, itemSpacing, bottomSpacing, false));

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);

        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setAdapter(adapter);
        // setHasFixedSize tells RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollChangeListener(this);

        folderClickListener = new FolderClickListener();

        mediaManager = new EmptyViewManager(getActivity(), recyclerView);

        // The permission check, and possibly a scan, starts as soon as the view exists.
        requestStoragePermission();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When hidden the toolbar is flattened. When shown again, its elevation is matched to the
        // current scroll position and a fresh scan is requested unless one is already running.
        if (hidden) {
            toolbar.setElevation(0);
        } else {
            if (recyclerView.canScrollVertically(-1)) {
                toolbar.setElevation(getResources().getDimension(R.dimen.oneplus_contorl_shadow_z5));
            } else {
                toolbar.setElevation(0);
            }

            if (!scanning) {
                requestStoragePermission();
            }
        }
    }

    private void requestStoragePermission() {
        // Clears any earlier error or denial message before the new attempt.
        if (mediaManager.isShown()) {
            mediaManager.hide();
        }

        // Only WRITE_EXTERNAL_STORAGE is checked. The dialog's listener then requests both storage
        // permissions under code 104, and onRequestPermissionsResult matches that same code.
        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            startScan();
        } else {
            DialogUtils.createResTitledMessageDialog(getContext(),
                    R.string.op_need_external_storage_access_permission_title,
                    R.string.op_need_external_storage_access_permission_msg,
                    (dialog, which) -> {
                        awaitingPermission = true;
                        requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 104);
                    }).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 104) {
            awaitingPermission = false;
            // Only the first result, the write permission, decides the outcome. When it is
            // granted, requestStoragePermission is called again, now passes the check and calls
            // startScan.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
            } else {
                mediaManager.showTitleOnly(getString(R.string.op_storage_permission_denied));
            }
        }
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
                               int oldScrollY) {
        // canScrollVertically(-1) is true when the list can still scroll up, which means it is not
        // at the top.
        if (v.canScrollVertically(-1)) {
            toolbar.setElevation(getResources().getDimension(R.dimen.oneplus_contorl_shadow_z5));
        } else {
            toolbar.setElevation(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!(scanning || awaitingPermission || isVisible())) {
        }
    }


    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Resetting scanned makes onDevicesLoaded treat the next result as the first pass.
     */
    private void startScan() {
        showProgress();
        scanning = true;
        scanned = false;
        presenter.loadFolders(true);
    }


    /**
     * Trace: first result with scanned false fills the list, calls loadFolders(false) and sets
     * scanned true while scanning stays true. The second result then clears scanning. The progress
     * bar is hidden on the first result, so the second pass runs without it. An empty list at
     * either pass shows the error view, ends the scan and leaves the old items in place.
     */
    @Override
    public void onDevicesLoaded(List<LocalVideoFolder> list) {
        hideProgress();

        if (ArrayUtils.isEmpty(list)) {
            mediaManager.showDefaultError();
            scanning = false;
            return;
        }

        videos.clear();
        videos.addAll(list);
        adapter.notifyDataSetChanged();

        if (!scanned) {
            presenter.loadFolders(false);
        } else {
            scanning = false;
        }
        scanned = true;
    }

}
