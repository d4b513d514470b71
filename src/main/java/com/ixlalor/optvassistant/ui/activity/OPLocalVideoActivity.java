/*
 * Shows OPLocalVideoFragment inside the container under the shared toolbar and closes the screen
 * when the toolbar's home button is pressed.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.ixlalor.optvassistant.R;
import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.optvassistant.base.BaseBarActivity;
import com.ixlalor.optvassistant.ui.fragment.OPLocalVideoFragment;
import com.ixlalor.tv.util.TvLog;

public class OPLocalVideoActivity extends BaseBarActivity {
    private final static String TAG = OPLocalVideoActivity.class.getSimpleName();
    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493069);
        toolbar = (Toolbar) findViewById(2131297118);
        setToolbar(toolbar);
        setTitleRes(2131821129);
        // replace rather than add, so any fragment already in the container is swapped out instead
        // of being stacked under the new one.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, new OPLocalVideoFragment())
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The home item finishes the activity and is reported as handled; other items go to the base
     * class.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            TvLog.logDebug(TAG, "onOptionsItemSelected: " + item.getItemId());
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
