package com.ixlalor.optvassistant.ui.activity;

import android.os.Bundle;

import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.base.BaseBarActivity;
import com.ixlalor.optvassistant.ui.fragment.OPGameHandleFragment;

/**
 * The gamepad screen, opened from the remote's menu: hosts OPGameHandleFragment.
 */
public class OPGameHandleActivity extends BaseBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_handle);
        if (getFragmentManager().findFragmentByTag("OPGameHandleFragment") == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.content, new OPGameHandleFragment(), "OPGameHandleFragment")
                    .commitAllowingStateLoss();
        }
    }
}
