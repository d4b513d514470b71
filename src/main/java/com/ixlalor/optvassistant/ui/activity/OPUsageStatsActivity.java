/*
 * Shows usage statistics in two tabs, day and month. Each tab is a UsageStatsFragment whose
 * extra_key_usage_stats_type argument is 0 for day or 1 for month. onCreate picks a light or dark
 * theme before setting the layout, attaches a DeviceStatePresenter, fills the tab map and then the
 * pager that reads it, and logs each tab selection through ConnectAnalytics. A state change shows
 * a message dialog only while the activity is resumed. onStart calls ToolbarUtils.addBelowToolbar
 * at most once, and only when its toolbarAdded flag is set.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.membership.sdk.R;
import com.ixlalor.optvassistant.callback.ActionListener;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.ui.fragment.UsageStatsFragment;
import com.ixlalor.optvassistant.ui.presenter.DeviceStatePresenter;
import com.ixlalor.optvassistant.utils.DialogUtils;
import com.ixlalor.optvassistant.utils.ToolbarUtils;
import com.ixlalor.optvassistant.utils.WifiApHelper;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

public class OPUsageStatsActivity extends AppCompatActivity implements ActionListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Maps a tab position to its fragment and title. setupTabs fills positions 0 and 1 and must
     * run before setupPager, because the adapter reads this map.
     */
    private HashMap<Integer, Map.Entry<? extends Fragment, String>> tabEntries;
    private FragmentManager fragmentManager;
    private boolean resumed = false;
    private DeviceStatePresenter presenter;
    private boolean fragmentsLoaded;

    /**
     * setup tabs for view pager
     */
    private void setupTabs() {
        tabEntries = new HashMap<>(2);
        //configure fragments
        UsageStatsFragment day = new UsageStatsFragment();
        Bundle dayBundle = new Bundle();
        dayBundle.putInt("extra_key_usage_stats_type", 0);
        day.setArguments(dayBundle);

        UsageStatsFragment month = new UsageStatsFragment();
        Bundle montBundle = new Bundle();
        montBundle.putInt("extra_key_usage_stats_type", 1);
        month.setArguments(montBundle);

        // Each entry pairs a fragment with its tab title, read by getItem and getPageTitle as key
        // and value.
        AbstractMap.SimpleEntry<UsageStatsFragment, String> dayEntry = new AbstractMap.SimpleEntry<>(day, this.getString(R.string.oneplus_contorl_day));

        AbstractMap.SimpleEntry<UsageStatsFragment, String> monthEntry = new AbstractMap.SimpleEntry<>(month, this.getString(R.string.oneplus_contorl_month));

        tabEntries.put(0, dayEntry);
        tabEntries.put(1, monthEntry);
    }

    private void setupPager() {
        // getCount returns the number of entries, and getItem and getPageTitle return the fragment and title for a
        // position. A position without an entry makes get return null and getKey throw.
        viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager, 1) {

            @Override
            public int getCount() {
                return tabEntries.size();
            }

            @Override
            public Fragment getItem(int position) {
                return tabEntries.get(position).getKey();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabEntries.get(position).getValue();
            }
        });
    }

    private void onNavigateUp(View view) {
        finish();
    }

    protected void setTitleRes(int resId) {
        setTitleText(getString(resId));
    }

    protected void setTitleText(String titleText) {
        // Sets the title on the platform action bar when setupToolbar installed one, otherwise on
        // the activity itself.
        if (getActionBar() != null) {
            getActionBar().setTitle(titleText);
        } else {
            setTitle(titleText);
        }
    }

    protected void setupToolbar(Toolbar toolbar) {
        // Uses the platform setActionBar rather than the AppCompat support bar, so getActionBar is
        // the bar that the title methods update.
        setActionBar(toolbar);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The navigation icon closes the screen.
        toolbar.setNavigationOnClickListener(v -> onNavigateUp(v));
    }

    @Override
    public void onStatusChanged(int state) {
        // The dialog is shown only between onResume and onPause, so state changes that arrive
        // while the screen is not in front show nothing.
        if (resumed) {
            DialogUtils.createActivityMessageDialog(this, null).show();
        }
    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void onDisconnected() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is chosen before setContentView, so the inflated views use the light or dark
        // style.
        if (WifiApHelper.isNightMode(this)) {
            setTheme(R.style.NomadAppTheme_Control_Dark);
            getWindow().setNavigationBarColor(getColor(R.color.oneplus_contorl_bg_color_dark));
        } else {
            setTheme(R.style.NomadAppTheme_Control);
            getWindow().setNavigationBarColor(getColor(R.color.oneplus_contorl_bg_color_light));
        }
        presenter = new DeviceStatePresenter();
        presenter.attachView(this);
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_usage_stats);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The toolbar must be installed before setTitleRes, so the title goes to the action bar
        // rather than the activity.
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        setTitleRes(R.string.oneplus_setting_instruction);
        setupTabs();
        setupPager();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ConnectAnalytics.traceUsageStats(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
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

    @Override
    protected void onStart() {
        super.onStart();
        // fragmentsLoaded stays false until addBelowToolbar has run, so each onStart retries while
        // ToolbarUtils.toolbarAdded is false and stops after the first call.
        if (!fragmentsLoaded) {
            if (ToolbarUtils.toolbarAdded) {
                ToolbarUtils.addBelowToolbar(this);
                fragmentsLoaded = true;
            }
        }
    }
}
