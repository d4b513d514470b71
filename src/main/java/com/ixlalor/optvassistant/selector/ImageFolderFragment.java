/*
 * Shows the image folders passed in through the fragment arguments and hands a tapped folder to
 * the hosting activity. newInstance stores the list as a Serializable argument, and onCreateView
 * inflates the layout and keeps the ListView. onActivityCreated then reads the list back, binds it
 * to a FolderAdapter and wires the click and scroll listeners. The toolbar's elevation follows
 * whether the list has scrolled away from its top.
 */
package com.ixlalor.optvassistant.selector;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toolbar;

import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.selector.adapter.FolderAdapter;
import com.ixlalor.optvassistant.selector.model.ImageFolder;

import java.io.Serializable;
import java.util.List;

public class ImageFolderFragment extends Fragment implements View.OnScrollChangeListener {

    private List<ImageFolder> folders;
    private FolderAdapter folderAdapter;
    private ListView folderListView;
    private Toolbar toolbar;

    public static ImageFolderFragment newInstance(List<ImageFolder> imageFolders) {
        ImageFolderFragment imageFolderFragment = new ImageFolderFragment();
        Bundle args = new Bundle();
        // The cast throws ClassCastException unless the list object is Serializable at runtime, as
        // ArrayList is.
        args.putSerializable("list", (Serializable) imageFolders);
        imageFolderFragment.setArguments(args);
        return imageFolderFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        folders = (List<ImageFolder>) getArguments().getSerializable("list");
        folderAdapter = new FolderAdapter(getContext());
        folderAdapter.setFolders(folders);
        // folderListView was assigned in onCreateView, which runs before onActivityCreated.
        folderListView.setAdapter(folderAdapter);
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageFolder imageFolder = folders.get(position);
                folderAdapter.setSelectedPosition(position);
                ((MultiImageSelectorActivity) ImageFolderFragment.this.getContext()).showImageGrid(imageFolder);
            }
        });
        folderListView.setOnScrollChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_folders, container, false);
        folderListView = (ListView) view.findViewById(R.id.folder_list);
        return view;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // canScrollVertically(-1) is true while content lies above the visible part, so the
        // toolbar casts a shadow whenever the list is not at its top and is flat at the top.
        if (v.canScrollVertically(-1)) {
            toolbar.setElevation(getResources().getDimension(R.dimen.oneplus_contorl_shadow_z5));
        } else {
            toolbar.setElevation(0);
        }
    }
}
