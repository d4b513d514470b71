/*
 * Base for activities that pair with a presenter. onCreate picks one of two themes by night mode
 * before super.onCreate, inflates a fixed layout and installs its toolbar as the action bar with
 * an up arrow. It then calls initView, and only afterwards creates the presenter and attaches this
 * activity to it as its view. onDestroy detaches and drops the presenter, and the home item
 * behaves like the back button.
 */
package com.ixlalor.optvassistant.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.utils.ToolbarUtils;
import com.ixlalor.optvassistant.utils.WifiApHelper;

/**
 * V is the view type the presenter expects; the unchecked cast (V) this in onCreate holds only if
 * the subclass implements V.
 */
public abstract class BaseActivity <V,P extends BasePresenter<V>> extends Activity {

    protected P presenter;
    protected Toolbar toolbar;
    private boolean statsReported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme depends on night mode
        if (WifiApHelper.isNightMode(this)) {
            // setTheme has to run before super.onCreate and setContentView so that the chosen
            // theme applies to the inflated views.
            setTheme(2131886322);
        } else {
            setTheme(2131886323);
        }
        super.onCreate(savedInstanceState);
        setContentView(2131493029);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // initView runs before the presenter exists, so it must not use presenter.
        initView();
        presenter = createPresenter();
        presenter.attachView((V) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    protected abstract P createPresenter();
    protected abstract void initView();
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The toolbar helper runs at most once per activity instance, and only once
        // ToolbarUtils.toolbarAdded is set; later onStart calls skip it.
        if (!statsReported && ToolbarUtils.toolbarAdded) {
            ToolbarUtils.addBelowToolbar(this);
            statsReported = true;
        }

    }
}
