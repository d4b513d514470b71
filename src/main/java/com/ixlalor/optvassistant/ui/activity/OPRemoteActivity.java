package com.ixlalor.optvassistant.ui.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.base.BaseBarActivity;
import com.ixlalor.optvassistant.ui.fragment.OPRemoteFragment;

/**
 * The remote control screen: hosts OPRemoteFragment, hands it this intent's extras (a local video
 * to play: "playURI", "name", "mimeType", "metaData") and the hardware keys. "extra_start_mode"
 * tells how the screen was opened.
 */
public class OPRemoteActivity extends BaseBarActivity {
    private OPRemoteFragment remoteFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote);
        setToolbar((Toolbar) findViewById(R.id.toolbar));
        Fragment fragment = getFragmentManager().findFragmentByTag("OPRemoteFragment");
        if (fragment instanceof OPRemoteFragment) {
            remoteFragment = (OPRemoteFragment) fragment;
        } else {
            remoteFragment = new OPRemoteFragment();
            remoteFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(R.id.content, remoteFragment, "OPRemoteFragment")
                    .commitAllowingStateLoss();
        }
    }

    public void setTitleText2(String title) {
        setTitleText(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return remoteFragment.handleKeyDown(keyCode) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return remoteFragment.handleKeyUp(keyCode) || super.onKeyUp(keyCode, event);
    }
}
