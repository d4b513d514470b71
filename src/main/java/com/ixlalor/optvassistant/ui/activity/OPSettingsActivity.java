/*
 * Shows one settings fragment, chosen by the start_mode intent extra. Mode 1 or a missing extra
 * gives the main settings fragment with the app name as title. Mode 2 gives the quick gestures
 * fragment, and mode 3 the account unregister fragment, both titled with the quick actions title.
 * Each fragment is first looked up by its tag; a new instance is added if none exists, or replaces
 * the one found, such as one restored with the activity.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.base.BaseBarActivity;
import com.ixlalor.optvassistant.ui.fragment.OPAccountUnregisterFragment;
import com.ixlalor.optvassistant.ui.fragment.OPQuickGesturesFragment;
import com.ixlalor.optvassistant.ui.fragment.OPSettingsFragment;

public class OPSettingsActivity extends BaseBarActivity {

    protected Toolbar toolbar;


    private Fragment findQuickGesturesFragment() {
        return getFragmentManager().findFragmentByTag(OPQuickGesturesFragment.TAG);
    }

    private Fragment findSettingsFragment() {
        return getFragmentManager().findFragmentByTag("OPSettingsFragment");
    }

    private Fragment findAccountUnregisterFragment() {
        return getFragmentManager().findFragmentByTag(OPAccountUnregisterFragment.TAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
        Intent intent = getIntent();
        // Defaults to 1, so an intent without the extra opens the main settings.
        int start_mode  = intent.getIntExtra("start_mode", 1);
        if (start_mode == 1) {
            setTitleRes(R.string.app_name);
        } else {
            setTitleRes(R.string.oneplus_setting_display_quick_actions_category_title);
        }


        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (start_mode == 1){
            if (findSettingsFragment() == null) {
                // This tag must match the literal in findSettingsFragment, otherwise the lookup
                // never finds the existing fragment.
                transaction.add(R.id.content, new OPSettingsFragment(), "OPSettingsFragment");
            } else {
                transaction.replace(R.id.content, new OPSettingsFragment(), "OPSettingsFragment");
            }
        }

        if (start_mode == 2){
            if (findQuickGesturesFragment() == null) {

                transaction.add(R.id.content, new OPQuickGesturesFragment(),OPQuickGesturesFragment.TAG);
            } else {
                transaction.replace(R.id.content, new OPQuickGesturesFragment(),OPQuickGesturesFragment.TAG);
            }
        }

        if (start_mode == 3){
            if (findAccountUnregisterFragment() == null) {

                transaction.add(R.id.content, new OPAccountUnregisterFragment(),OPAccountUnregisterFragment.TAG);
            } else {
                transaction.replace(R.id.content, new OPAccountUnregisterFragment(), OPAccountUnregisterFragment.TAG);
            }
        }
        // commitAllowingStateLoss lets the commit go through even after state was saved, but the
        // change is then not kept if the state is restored.
        transaction.commitAllowingStateLoss();
    }
}
