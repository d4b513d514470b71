/*
 * Shows one folder's images in a four-column grid and, depending on a mode read from the fragment
 * arguments, either toggles them into a capped selection list or asks the host activity to preview
 * them. The host activity is cast to Callback on attach and is told of each preview, selection and
 * deselection. onViewCreated builds the ImageGridAdapter, seeds it with the folder's images and
 * any preselected paths, then routes each cell click through handleImageClick. handleImageClick
 * updates selectedPaths and notifies the callback before it touches the adapter. The grid's scroll
 * position also sets the activity toolbar's elevation.
 */
package com.ixlalor.optvassistant.imageselector;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.Toolbar;

import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.imageselector.adapter.ImageGridAdapter;
import com.ixlalor.optvassistant.selector.model.ImageFolder;
import com.ixlalor.optvassistant.selector.model.Image2;
import com.ixlalor.optvassistant.utils.DensityUtils;
import com.ixlalor.optvassistant.utils.FullyGridLayoutManager;
import com.ixlalor.optvassistant.widget.GridSpacingItemDecoration;

import java.util.ArrayList;

public class MultiImageSelectorFragment extends Fragment implements View.OnScrollChangeListener{

    private Callback callback;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private ImageGridAdapter adapter;
    /**
     * Paths chosen in mode 1, in tap order. onViewCreated may replace it with the list passed as
     * default_list, and that list is then edited directly.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    // 1：选择模式；0：直接预览
    private int getSelectCountMode(){
        // When arguments exist but lack select_count_mode, Bundle.getInt returns 0. So a missing
        // key means preview, while missing arguments mean selection.
        return getArguments() == null ? 1 : getArguments().getInt("select_count_mode");
    }

    private int getMaxSelectCount(){
        // Same fallback pattern: no arguments gives 9. Arguments without max_select_count give 0,
        // and then handleImageClick refuses the very first selection.
        return getArguments() == null ? 9 : getArguments().getInt("max_select_count");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar belongs to the activity's layout, so it can only be found once the activity
        // has created its views. onScrollChange depends on this field.
        toolbar = getActivity().findViewById(R.id.application_toolbar);
    }

    /** 回调接口，用于通知 Activity */
    public interface Callback {
        void onImagePreview(String imagePath);
        void onImageDeselected(String imagePath);
        void onImageSelected(String imagePath);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Casts the activity rather than the passed context. A host that is not a Callback
            // fails here with a descriptive message.
            callback = (Callback) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("The Activity must implement MultiImageSelectorFragment.Callback interface...");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131427445, container, false);
    }

    @Override
    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // canScrollVertically(-1) is true once the grid has scrolled away from its top. The
        // toolbar is raised only while content sits beneath it and lies flat at the top.
        if(view.canScrollVertically(-1)){
            toolbar.setElevation(getResources().getDimension(2131100096));
        }else{
            toolbar.setElevation(0);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final int selectCountMode = getSelectCountMode();

        if(selectCountMode == 1){
            ArrayList<String> selectedPathsParam = getArguments().getStringArrayList("default_list");
            // An absent or empty default list keeps the current selection, which starts empty.
            if(selectedPathsParam != null && selectedPathsParam.size() > 0){
                selectedPaths = selectedPathsParam;
            }
        }
        adapter = new ImageGridAdapter(getActivity());
        // The adapter's selection styling is tied to mode 1, so in preview mode cells show no
        // scale change or badge.
        adapter.setSingleSelectMode(selectCountMode == 1);

        final ImageFolder folder = (ImageFolder)getArguments().getSerializable("folder");
        // setItems clears the adapter's selection, so it must run before restoreSelectedPaths,
        // which also needs the items to match paths against.
        adapter.setItems(folder.images);
        if(selectedPaths != null && selectedPaths.size() > 0){
            adapter.restoreSelectedPaths(selectedPaths);
        }

        adapter.setOnItemClickListener(new ImageGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The position indexes folder.images directly. This works because setItems keeps a
                // non-empty list by reference, so adapter positions match this list.
                Image2 item = folder.images.get(position);

                handleImageClick(item, selectCountMode);

            }
        });

        recyclerView = view.findViewById(R.id.content_recycler_view);
        // Four columns with 1.5 dp gaps, converted to pixels for the screen's density.
        recyclerView.setLayoutManager(new FullyGridLayoutManager(getContext(), 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, DensityUtils.dpToPx(getContext(), 1.5f), DensityUtils.dpToPx(getContext(), 1.5f), false));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollChangeListener(this);
    }

    /**
     * 处理图片的点击事件<br/>
     * 选择模式下切换选中状态，否则直接预览
     *
     * @param image 图片的实体类
     * @param mode  选择的模式
     */
    private void handleImageClick(Image2 image, int mode) {
        // A null image, or a mode other than 0 or 1, leaves everything unchanged.
        if (image != null) {
            if (mode == 1) {
                // Tapping an already selected path always deselects it, even when the cap has been
                // reached.
                if(selectedPaths.contains(image.path)){
                    selectedPaths.remove(image.path);
                    if (callback != null) {
                        callback.onImageDeselected(image.path);
                    }
                }else{
                    // Cap check: with a max of 9 and 9 paths chosen, a tenth tap only shows the
                    // toast. It returns before the adapter is toggled, so the cell stays
                    // unselected.
                    if(getMaxSelectCount() == selectedPaths.size()){
                        Toast.makeText(getActivity(), getString(2131624184, getMaxSelectCount()), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectedPaths.add(image.path);
                    if (callback != null) {
                        callback.onImageSelected(image.path);
                    }
                }
                // Runs after the callback, because the adapter's rebinds read badge numbers from
                // the activity's selected paths.
                adapter.toggleSelection(image);
            } else if (mode == 0) {
                if (callback != null) {
                    callback.onImagePreview(image.path);
                }
            }
        }
    }

}
