/*
 * Base fragment activity that attaches itself, as an ActionListener, to its own
 * DeviceStatePresenter in onCreate and detaches in onDestroy. Outside OPRemoteActivity it applies
 * a night or day theme and a matching navigation bar colour. The resumed flag is set in onResume
 * and cleared in onPause, so status dialogs appear only while the activity is in the foreground.
 * Helper methods set the title, toolbar and up indicator through the platform action bar, and the
 * home item finishes the activity.
 */
package com.ixlalor.optvassistant.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.FragmentActivity;

import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.callback.ActionListener;
import com.ixlalor.optvassistant.ui.activity.OPRemoteActivity;
import com.ixlalor.optvassistant.ui.presenter.DeviceStatePresenter;
import com.ixlalor.optvassistant.utils.DialogUtils;
import com.ixlalor.optvassistant.utils.ToolbarUtils;
import com.ixlalor.optvassistant.utils.WifiApHelper;

public class BaseBarActivity extends FragmentActivity implements ActionListener{


    /**
     * True only between onResume and onPause; while it is false, onStatusChanged shows nothing, so
     * no dialog is raised on an activity in the background.
     */
    private boolean resumed = false;
    private DeviceStatePresenter presenter;
    private boolean statsReported;

    @Override
    public void onStatusChanged(int status) {
        if (resumed) {
            // Status 0 and status 1 each show a message dialog built with a null second argument;
            // every other status value is ignored.
            if (status == 0) {
                DialogUtils.createActivityMessageDialog(this, null).show();
            } else if (status == 1) {
                DialogUtils.createActivityMessageDialog(this, null).show();
            }
        }
    }

    @Override
    public void onDisconnected() {
        // no op
    }

    @Override
    public void onReconnected() {
        // no op
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // OPRemoteActivity keeps whatever theme and navigation bar colour it already has.
        if(!(this instanceof OPRemoteActivity)) {
            if (WifiApHelper.isNightMode(this)) {
                setTheme(2131886339);
                getWindow().setNavigationBarColor(getColor(R.color.oneplus_contorl_bg_color_dark));
            } else {
                setTheme(2131886340);
                getWindow().setNavigationBarColor(getColor(R.color.oneplus_contorl_bg_color_light));
            }
        }
        // A new presenter is created for each activity instance and detached again in onDestroy.
        presenter = new DeviceStatePresenter();
        presenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // BaseActivity routes home through onBackPressed, but here the up arrow closes the
            // activity directly with finish().
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    protected void setTitleRes(int resId) {
        setTitleText(getString(resId));
    }

    /**
     * Falls back to the window title when getActionBar returns null, for example before setToolbar
     * has installed a toolbar.
     */
    protected void setTitleText(String title) {
        if (getActionBar() != null) {
            getActionBar().setTitle(title);
        } else {
            setTitle(title);
        }
    }

    /**
     * The up arrow is enabled only if installing the toolbar produced an action bar.
     */
    protected void setToolbar(Toolbar toolbar) {
        setActionBar(toolbar);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void setHomeIndicator(@DrawableRes int drawable) {
        if (getActionBar() != null) {
            getActionBar().setHomeAsUpIndicator(drawable);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Same once-per-instance toolbar step as in BaseActivity, gated on
        // ToolbarUtils.toolbarAdded.
        if (!statsReported && ToolbarUtils.toolbarAdded) {
            ToolbarUtils.addBelowToolbar(this);
            statsReported = true;
        }

    }
}
