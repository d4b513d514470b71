/*
 * Shows one folder's items in a four-column grid and tracks which items are selected. Mode, type,
 * limit, preselected keys and the folder itself all come from the fragment arguments. In multi
 * mode each tap toggles an item, subject to the count limit and a 200 MB byte cap, and each change
 * is reported to the host activity through Callback2. In single mode a tap hands the item straight
 * back. The toolbar gains a shadow whenever the grid is scrolled away from the top.
 */
package com.ixlalor.optvassistant.selector;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.selector.adapter.ImageAdapter;
import com.ixlalor.optvassistant.selector.model.Image2;
import com.ixlalor.optvassistant.selector.model.ImageFolder;
import com.ixlalor.optvassistant.utils.DensityUtils;
import com.ixlalor.optvassistant.utils.FullyGridLayoutManager;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.optvassistant.widget.GridSpacingItemDecoration;
import com.ixlalor.tv.util.TvLog;

import java.util.ArrayList;

public class MultiImageSelectorFragment extends Fragment implements View.OnScrollChangeListener {
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_FILE = 1;

    private static final String TAG = "MultiImageSelectorFragment";
    // 200 MB
    private static final long MAX_TRANSFER_SIZE = 209715200L;

    private Callback2 callback;
    private ImageAdapter imageAdapter;
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Holds only items tapped in this fragment. Keys restored from "default_list" appear in
     * selectedPaths but not here.
     */
    private ArrayList<Image2> selectedItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    /**
     * Counts only the items in selectedItems; it feeds the byte-cap check in selectImage.
     */
    private long selectedSize = 0;

    private int getMaxSelectCount() {
        // Without arguments the limit is 9, matching the activity's default.
        return getArguments() == null ? 9 : getArguments().getInt("max_select_count");
    }

    private void selectImage(Image2 image, int selectCountMode, int selectType) {
        TvLog.logDebug(TAG, "SELECT IMAGE SIZE: " + image.size);
        String path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = image.getUriPath();
        } else {
            path = image.path;
        }
        if (selectCountMode == MODE_MULTI) {
            if (selectedPaths.contains(path)) {
                selectedPaths.remove(path);
                // Bytes are subtracted only when the Image2 itself was stored, so removing a
                // restored key leaves the total unchanged.
                if (selectedItems.remove(image)) {
                    selectedSize -= image.size;
                }
                if (callback != null) {
                    callback.onImageRemoved(image);
                }
            } else {
                // Equality check: with a limit of 9 and 9 keys selected, the tenth tap is refused.
                if (getMaxSelectCount() == selectedPaths.size()) {
                    Toast.makeText(getActivity(), getString(R.string.error_wrong_per_selection_limit, getMaxSelectCount()), Toast.LENGTH_SHORT).show();
                    return;
                }
                if ((selectedSize + image.size) > MAX_TRANSFER_SIZE) {
                    ToastUtils.showToastThrottled("File size exceeds the transfer limit");
                    return;
                }
                selectedSize += image.size;
                selectedPaths.add(path);
                selectedItems.add(image);
                if (callback != null) {
                    callback.onImageAdded(image);
                }
            }
            // Runs for both adds and removes, so the adapter's mark always follows the list change
            // just made.
            imageAdapter.toggleSelected(image);
        } else if (selectCountMode == MODE_SINGLE) {
            if (callback != null) {
                callback.onImageChosen(image);
            }
        }
    }

    private int getSelectCountMode() {
        return getArguments() == null ? MODE_MULTI : getArguments().getInt("select_count_mode");
    }

    private int getSelectType() {
        return getArguments() == null ? TYPE_IMAGE : getArguments().getInt("select_type");
    }

    public void clearSelection() {
        // toggleSelected flips the mark, so this relies on every stored item being currently
        // marked. Paths restored from "default_list" are marked but not stored; setImages drops
        // every mark.
        for (Image2 image : selectedItems) {
            imageAdapter.toggleSelected(image);
        }
        imageAdapter.setImages(((ImageFolder) getArguments().getSerializable("folder")).images);
        // Resets the byte total so the size cap starts from zero for the next selection.
        selectedSize = 0;
        selectedItems.clear();
        selectedPaths.clear();
    }

    public void notifyDataChanged() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toolbar = getActivity().findViewById(R.id.toolbar);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement Callback2; any other host fails here when the
            // fragment attaches.
            callback = (Callback2) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("The Activity must implement MultiImageSelectorFragment.Callback interface...");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_image,
                container, false);
    }

    @Override
    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // canScrollVertically(-1) is true when the grid is not at its top, so the toolbar shows a
        // shadow only while content is scrolled under it.
        if (view.canScrollVertically(-1)) {
            toolbar.setElevation(getResources().getDimension(R.dimen.oneplus_contorl_shadow_z5));
        } else {
            toolbar.setElevation(0.0f);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final int selectCountMode = getSelectCountMode();
        final int selectType = getSelectType();

        if (selectCountMode == MODE_MULTI) {
            // Preset keys are taken only in multi mode, and only when non-empty; otherwise the
            // fresh empty list stays.
            ArrayList<String> tmp = getArguments().getStringArrayList("default_list");
            if (tmp != null && tmp.size() > 0) {
                selectedPaths = tmp;
            }
        }

        imageAdapter = new ImageAdapter(getActivity());
        imageAdapter.setSelectable(selectCountMode == MODE_MULTI);
        final ImageFolder folder = (ImageFolder) getArguments().getSerializable("folder");
        imageAdapter.setImages(folder.images);
        if (selectedPaths != null && selectedPaths.size() > 0) {
            imageAdapter.restoreSelected(selectedPaths);
        }
        imageAdapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes folder.images, the same list handed to the adapter above.
                Image2 image = folder.images.get(position);
                selectImage(image, selectCountMode, selectType);
            }
        });

        recyclerView = view.findViewById(R.id.image_grid);
        FullyGridLayoutManager lm = new FullyGridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(lm);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4,
                DensityUtils.dip2px(getContext(), 1.5f), DensityUtils.dip2px(getContext(), 1.5f), false));
        recyclerView.setAdapter(imageAdapter);
        recyclerView.setOnScrollChangeListener(this);
    }

    /**
     * Host interface: onImageAdded and onImageRemoved are called in multi mode after the
     * fragment's own lists change, and onImageChosen is called in single mode.
     */
    public interface Callback2 {
        void onImageAdded(Image2 image);

        void onImageRemoved(Image2 image);

        void onImageChosen(Image2 image);
    }
}
