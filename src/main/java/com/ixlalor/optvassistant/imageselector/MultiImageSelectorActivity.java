/*
 * Hosts the media picker. It reads limits and modes from the launching intent, asks its presenter
 * to load local media folders, and shows them first as a folder list, then as a grid for the
 * chosen folder. The activity owns the list of selected paths and passes it to each grid it
 * creates. The grid reports adds, removes and single picks back through its Callback methods.
 * Selection ends with the complete action or, in count mode 0, with the first tap, and the paths
 * go back to the caller under KEY_SELECT_RESULT.
 */
package com.ixlalor.optvassistant.imageselector;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.base.BaseActivity;
import com.ixlalor.optvassistant.bean.local.LocalMedia;
import com.ixlalor.optvassistant.bean.local.LocalMediaFolder;
import com.ixlalor.optvassistant.callback.LocalFolderListener;
import com.ixlalor.optvassistant.common.MimeTypes;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.tv.util.TvLog;

import java.util.ArrayList;
import java.util.List;

public class MultiImageSelectorActivity extends BaseActivity<LocalFolderListener, MultiImageSelectorPresenter> implements LocalFolderListener, MultiMediaSelectorFragment.Callback {

    /**
     * These keys are shared by ImagePicker, this activity and the grid fragment as extras and
     * arguments; renaming one breaks the hand-off between them.
     */
    public static final String KEY_FILE_TYPE = "select_file_type";
    public static final String KEY_COUNT_MODE = "select_count_mode";
    public static final String KEY_LIMIT_COUNT = "max_select_count";
    public static final String KEY_SELECT_RESULT = "select_result";
    public static final String KEY_DEFAULT_LIST = "default_list";
    public static final String KEY_QUERY_TYPE = "query_type";

    private static final String TAG = "MultiImageSelectorActivity";

    private ImageFolderFragment folderFragment;
    private int maxSelectCount = 9;
    private int selectCountMode;
    private int selectFileType;
    private int queryType;
    private ArrayList<String> selectedPaths = new ArrayList<>(); // 选中的路径列表
    private LocalMedia currentMedia;
    /**
     * Set only in onCreateOptionsMenu; onBackPressed and setMenuVisible dereference it, so they
     * rely on the menu having been created.
     */
    private MenuItem menuItem;

    @Override
    protected void initView() {
    }

    /**
     * Called for both the first and the updated folder lists; each call adds a new folder fragment
     * to the content container without a back-stack entry.
     */
    private void showFolderFragment(List<LocalMediaFolder> folders) {
        TvLog.debug(TAG, "showFolderFragment");
        folderFragment = ImageFolderFragment.newInstance(folders);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(com.ixlalor.membership.sdk.R.id.content, folderFragment, ImageFolderFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Example: with 3 paths selected, the title is the selected-count string with 3 and the back
     * icon shows. At 0, the title falls back to the picture title for file type 0 or the video
     * title for any other type, and resource id 0 restores the theme's default up indicator.
     */
    private void updateTitle(int selectedCount) {
        if (selectedCount > 0) {
            this.toolbar.setTitle(getString(R.string.selected, selectedCount));
            setBackIndicator(R.drawable.ic_back);
        } else {
            this.toolbar.setTitle(this.selectFileType == 0 ? R.string.select_picture_title : R.string.select_video_title);
            setBackIndicator(0);
        }
    }

    @Override
    public void onMediaAdded(LocalMedia media) {
        if (selectFileType == 0) {
            currentMedia = media;
        }
        // A path that is already present is not added again, so re-adding the same media does not
        // raise the count shown in the title.
        if (!selectedPaths.contains(media.getRealPath())) {
            this.selectedPaths.add(media.getRealPath());
        }

        updateTitle(selectedPaths.size());
    }

    @Override
    protected MultiImageSelectorPresenter createPresenter() {
        return new MultiImageSelectorPresenter(this);
    }

    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    protected void setBackIndicator(int resId) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(resId);
        }
    }

    /**
     * With fromFolderChange true, the grid replaces the current fragment and a back-stack entry is
     * pushed, so back returns to the folder list. Otherwise the grid is added without a back-stack
     * entry, and back leaves the activity. The grid gets the limit, modes, file type and current
     * selected paths so it can restore earlier selections.
     */
    public void showMediaFragment(LocalMediaFolder folder, boolean fromFolderChange) {
        TvLog.debug(TAG, "showMediaSelectFragment replace:" + fromFolderChange);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LIMIT_COUNT, maxSelectCount);
        bundle.putInt(KEY_COUNT_MODE, selectCountMode);
        bundle.putStringArrayList(KEY_DEFAULT_LIST, selectedPaths);
        bundle.putInt(KEY_FILE_TYPE, selectFileType);
        bundle.putParcelable("mediaFolder", folder);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (fromFolderChange) {
            transaction.addToBackStack(null);
            transaction.replace(com.ixlalor.membership.sdk.R.id.content, Fragment.instantiate(this, MultiMediaSelectorFragment.class.getName(), bundle), MultiMediaSelectorFragment.class.getSimpleName());
        } else {
            transaction.add(com.ixlalor.membership.sdk.R.id.content, Fragment.instantiate(this, MultiMediaSelectorFragment.class.getName(), bundle), MultiMediaSelectorFragment.class.getSimpleName());
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onPathSelected(String path) {
        Intent intent = new Intent();
        // Count mode 0 starts with an empty list, because onCreate loads the default list only for
        // mode 1. The result therefore holds just this path.
        this.selectedPaths.add(path);
        intent.putStringArrayListExtra(KEY_SELECT_RESULT, this.selectedPaths);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFoldersReady(List<LocalMediaFolder> folderList) {
        showFolderFragment(folderList);
    }

    @Override
    public void onBackPressed() {
        // No back-stack entry means back cancels the picker. Otherwise back pops to the folder
        // list. With a limit of 1, the complete action stays hidden and the single choice is
        // dropped, so the next folder starts empty.
        if (getFragmentManager().getBackStackEntryCount() <= 0) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            getFragmentManager().popBackStack();
            menuItem.setVisible(maxSelectCount != 1);

            if (maxSelectCount == 1) {
                selectedPaths.clear();
                updateTitle(0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TvLog.debug(TAG, "onCreate");
        Intent intent = getIntent();

        // Defaults when extras are absent: limit 9, count mode 1, file type 1 and query type 1,
        // the same as ImagePicker's initial values.
        maxSelectCount = intent.getIntExtra(KEY_LIMIT_COUNT, 9);
        selectCountMode = intent.getIntExtra(KEY_COUNT_MODE, 1);
        selectFileType = intent.getIntExtra(KEY_FILE_TYPE, 1);
        queryType = intent.getIntExtra(KEY_QUERY_TYPE, 1);
        this.toolbar.setTitle(this.selectFileType == 0 ? R.string.select_picture_title : R.string.select_video_title);

        if (selectCountMode == 1 && intent.hasExtra(KEY_DEFAULT_LIST))
            selectedPaths = intent.getStringArrayListExtra(KEY_DEFAULT_LIST);

        // The presenter answers through onFoldersReady or onFoldersUpdated, and both show the
        // folder list.
        presenter.startLoad(selectFileType);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        TvLog.debug(TAG, "onCreateOptionsMenu: ");
        getMenuInflater().inflate(R.menu.menu_selector, menu);
        menuItem = menu.findItem(R.id.action_complete);

        // With a limit of 1 the complete action starts hidden; the grid later shows it through
        // setMenuVisible(true), and onBackPressed hides it again.
        if (maxSelectCount == 1) {
            menuItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_complete) {
            // For file type 0, completion requires currentMedia. The latest add sets it, and
            // removing that item clears it.
            if (selectFileType == 0 && currentMedia == null) {
                ToastUtils.showToastThrottled(getString(R.string.select_no_files));
            } else {
                Intent intent = new Intent();
                intent.putStringArrayListExtra(KEY_SELECT_RESULT, this.selectedPaths);

                // For file type 0, the result also says whether the last added media is a video,
                // judged by its MIME type, and gives its duration divided by 1000 and cut to an
                // int; for example, 14500 gives 14.
                if (selectFileType == 0) {
                    intent.putExtra("isVideo", MimeTypes.isVideo(currentMedia.getMimeType()));
                    intent.putExtra("duration", (int) (currentMedia.getDuration() / 1000));
                }

                setResult(RESULT_OK, intent);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        TvLog.debug(TAG, "onWindowFocusChanged");

        // Each time the window regains focus, the title is worked out again from the current
        // count.
        if (hasFocus) updateTitle(selectedPaths.size());
    }

    @Override
    public void onFoldersUpdated(List<LocalMediaFolder> list) {
        showFolderFragment(list);
    }

    @Override
    public void onMediaRemoved(LocalMedia media) {
        this.selectedPaths.remove(media.getRealPath());
        if (selectFileType == 0 && currentMedia != null
                && currentMedia.getRealPath().equals(media.getRealPath())) {
            currentMedia = null;
        }
        updateTitle(selectedPaths.size());
    }

    @Override
    public void setMenuVisible(boolean visible) {
        menuItem.setVisible(visible);
    }
}
