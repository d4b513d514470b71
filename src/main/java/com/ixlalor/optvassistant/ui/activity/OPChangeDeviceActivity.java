/*
 * Hosts the device connection screen, swapping between a change-device fragment and a find-device
 * fragment in R.id.content as the ConnectionPresenter calls back through StateView. showLoading
 * shows the change-device fragment and hideLoading the find-device one; both look fragments up by
 * tag, add when none is present and replace otherwise, then execute the commit at once. The start
 * mode and callback read in onCreate decide whether showLoading shows anything or closes the
 * activity instead.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.ixlalor.membership.sdk.OPMemberAgent;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.base.BaseActivity;
import com.ixlalor.optvassistant.callback.StateView;
import com.ixlalor.optvassistant.manager.ForegroundTracker;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.ui.fragment.OPChangeDeviceFragment;
import com.ixlalor.optvassistant.ui.fragment.OPFindDeviceFragment;
import com.ixlalor.optvassistant.ui.presenter.ConnectionPresenter;
import com.ixlalor.tv.util.TvLog;

public class OPChangeDeviceActivity extends BaseActivity<StateView, ConnectionPresenter> implements StateView {
    private static final String TAG = "ChangeDeviceActivity";

    private OPChangeDeviceFragment changeDeviceFragment;
    private OPFindDeviceFragment findDeviceFragment;

    /**
     * Start mode from the intent extra: 2, the default, shows the change-device fragment; 1001
     * reports back through the callback and finishes; other values finish while the app is in the
     * foreground.
     */
    private int mStartFromMode = 2;
    private String mExtarCallback = null;
    /**
     * Set by the first fragment commit and never reset; isActive returns it.
     */
    private boolean fragmentCommitted = false;

    private Fragment findChangeDeviceFragment() {
        return getFragmentManager().findFragmentByTag("OPChangeDeviceFragment");
    }

    private Fragment findFindDeviceFragment() {
        return getFragmentManager().findFragmentByTag("OPFindDeviceFragment");
    }

    /**
     * True when either fragment is attached under its tag, which decides between add and replace.
     */
    private boolean isAnyFragmentShown() {
        return findChangeDeviceFragment() != null || findFindDeviceFragment() != null;
    }

    @Override
    public boolean isActive() {
        return fragmentCommitted;
    }

    @Override
    protected void initView() {
        changeDeviceFragment = new OPChangeDeviceFragment();
        findDeviceFragment = new OPFindDeviceFragment();
    }

    @Override
    protected ConnectionPresenter createPresenter() {
        return new ConnectionPresenter();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down the change-device fragment, when present, gets the first look through
        // onNameTouch; if it claims the event, normal dispatch to the views is skipped.
        Fragment fragment = findChangeDeviceFragment();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && fragment != null) {
            if (((OPChangeDeviceFragment) fragment).onNameTouch(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void showLoading() {
        Log.d(TAG, "showChangeDevUI " + mStartFromMode + " mExtarCallback = " + mExtarCallback);
        // Mode 1001: the external callback receives the fixed result JSON and the screen closes
        // without showing a fragment.
        if (mStartFromMode == 1001) {
            Log.d(TAG, "finish from rcc");
            OPMemberAgent.getInstance().startExpectActivityCallback(mExtarCallback, "{\"result\":true}");
            finish();
        } else {
            // A repeated call while the change-device fragment is already committed is ignored.
            if (findChangeDeviceFragment() != null) {
                TvLog.logError(TAG, "OPChangeDeviceFragment has commit");
                return;
            }
            // For modes other than 2, a foreground app closes this screen, with mode 1 opening the
            // remote first; only while the app is in the background does it go on to show the
            // fragment.
            if (mStartFromMode != 2) {
                if (!ForegroundTracker.isInBackground()) {
                    if (mStartFromMode == 1) {
                        startActivity(new Intent(this, OPRemoteActivity.class));
                    }
                    finish();
                    return;
                }
            }
            changeDeviceFragment.showActionBarTitle(getActionBar());
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (!isAnyFragmentShown()) {
                transaction.add(R.id.content, changeDeviceFragment, "OPChangeDeviceFragment");
            } else {
                transaction.replace(R.id.content, changeDeviceFragment, "OPChangeDeviceFragment");
            }
            // commitAllowingStateLoss avoids an exception when the call arrives after state was
            // saved; executing pending transactions right away lets the tag lookups on the next
            // call see the new fragment.
            transaction.commitAllowingStateLoss();
            getFragmentManager().executePendingTransactions();
            fragmentCommitted = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        try {
            // Missing extras leave the defaults of mode 2 and a null callback.
            mStartFromMode = intent.getIntExtra("extra_start_mode", 2);
            mExtarCallback = intent.getStringExtra("extra_callback");
            Log.d(TAG, "mStartFromMode = " + mStartFromMode);

        } catch (Exception ex) {
            ex.printStackTrace();
            TvLog.logError(TAG, "ERROR getting Extra: " + ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_options_menu, menu);
        MenuItem item = menu.findItem(R.id.help);
        // Tints the whole help title in the accent colour by spanning from 0 to its full length.
        SpannableString spannableString = new SpannableString(item.getTitle());
        spannableString.setSpan(
            new ForegroundColorSpan(getResources().getColor(com.ixlalor.membership.sdk.R.color.colorAccent)), 0,
            spannableString.length(), 0);
        item.setTitle(spannableString);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.help) {
            startActivity(new Intent(this, OPFindDeviceFAQActivity.class));
            ConnectAnalytics.traceHelpClick();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void hideLoading() {
        // Mirrors showLoading for the find-device fragment, without any start-mode checks.
        if (findFindDeviceFragment() != null) {
            TvLog.logError(TAG, "OPFindDeviceFragment has commit");
            return;
        }
        TvLog.logError(TAG, "showFindDeviceUI");
        findDeviceFragment.setupActionBar(getActionBar());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (!isAnyFragmentShown()) {
            transaction.add(R.id.content, findDeviceFragment, "OPFindDeviceFragment");
        } else {
            transaction.replace(R.id.content, findDeviceFragment, "OPFindDeviceFragment");
        }
        transaction.commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
        fragmentCommitted = true;
    }
}
