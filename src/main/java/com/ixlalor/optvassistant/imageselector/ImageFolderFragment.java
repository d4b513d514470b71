/*
 * Shows the media folders passed in at creation as a list and hands the tapped folder to the
 * hosting selector activity. newInstance stores the folders as a Serializable argument.
 * onCreateView must run first so that onActivityCreated can fill listView with an adapter built
 * from those arguments. A tap marks the row as selected in the adapter and asks the activity to
 * show the media grid for that folder.
 */
package com.ixlalor.optvassistant.imageselector;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.bean.local.LocalMediaFolder;
import com.ixlalor.optvassistant.imageselector.adapter.FolderAdapter;

import java.io.Serializable;
import java.util.List;

public class ImageFolderFragment extends Fragment implements View.OnScrollChangeListener {
    private FolderAdapter folderAdapter;

    private Toolbar toolbar;

    private List<LocalMediaFolder> folders;

    private ListView listView;

    /**
     * The cast needs the runtime list to be Serializable, as an ArrayList is; otherwise it throws
     * ClassCastException before the bundle is built.
     */
    public static ImageFolderFragment newInstance(List<LocalMediaFolder> folders) {
        ImageFolderFragment fragment = new ImageFolderFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", (Serializable) folders);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        folders = (List<LocalMediaFolder>) getArguments().getSerializable("list");
        folderAdapter = new FolderAdapter(getContext());
        folderAdapter.setFolders(folders);
        listView.setAdapter(folderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list given to the adapter, so row n is
                // folders.get(n). Passing true makes the activity replace this fragment and push a
                // back-stack entry, which the back key later pops to return here.
                LocalMediaFolder folder = folders.get(position);
                folderAdapter.setSelectedPosition(position);

                ((MultiImageSelectorActivity) getContext()).showMediaFragment(folder, true);
            }
        });
        listView.setOnScrollChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_folder, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        return view;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        v.canScrollVertically(-1);
    }
}
