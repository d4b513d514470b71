/*
 * Hosts the app's main screen. On launch it may show a two-page guide pager and, when the
 * statement preference is on, a privacy dialog; everything in initAfterPrivacy waits for that
 * dialog's positive button. initAfterPrivacy starts network helpers, creates the three tab
 * fragments, attaches two presenters, registers on EventBus, sets window flags and transitions,
 * and binds the background service. The bottom navigation swaps fragments by hiding the current
 * one and showing or adding the target, and the title, search item and action bar background
 * follow the selected tab. Device connect and disconnect callbacks rebuild the options menu and
 * bind or unbind the UPnP browser service, whose binder is handed to the device presenter.
 */
package com.ixlalor.optvassistant.ui.activity;

import android.animation.Animator;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.transition.Fade;
import android.transition.Transition;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.MultiTransformation;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlalor.lib.design.widget.BottomNavigationView;
import com.ixlalor.lib.widget.actionbar.Toolbar;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.base.BaseBarActivity;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.DeviceConnectListener;
import com.ixlalor.optvassistant.common.ServiceConstants;
import com.ixlalor.optvassistant.manager.ForegroundTracker;
import com.ixlalor.optvassistant.manager.MirrorManager;
import com.ixlalor.optvassistant.manager.Placeholder;
import com.ixlalor.optvassistant.manager.AnalyticsHelper;
import com.ixlalor.optvassistant.manager.ConnectAnalytics;
import com.ixlalor.optvassistant.presenter.ControlPointTag;
import com.ixlalor.optvassistant.presenter.FindRenderPresenter;
import com.ixlalor.optvassistant.presenter.upnp.UpnpLogHandler;
import com.ixlalor.optvassistant.service.BrowserUpnpService;
import com.ixlalor.optvassistant.service.OPTVBackgroundService;
import com.ixlalor.optvassistant.ui.fragment.OPMineFragment;
import com.ixlalor.optvassistant.ui.fragment.OPToolBoxFragment;
import com.ixlalor.optvassistant.ui.fragment.OPWhateverFragment;
import com.ixlalor.optvassistant.ui.presenter.HomePresenter2;
import com.ixlalor.optvassistant.utils.AccountUtils;
import com.ixlalor.optvassistant.utils.DensityUtils;
import com.ixlalor.optvassistant.utils.DialogUtils;
import com.ixlalor.optvassistant.utils.NetworkUtil;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.optvassistant.utils.ToastUtils;
import com.ixlalor.optvassistant.utils.TransitionListenerAdapter;
import com.ixlalor.optvassistant.widget.OPSwitchFloatingActionButton;
import com.ixlalor.tv.util.TvLog;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As a DeviceConnectListener, connection changes drive the menu icon and the UPnP binding. The
 * click listener only reacts to the switch-device button.
 */
public class OPHomeActivity extends BaseBarActivity
        implements DeviceConnectListener, ControlPointTag, View.OnClickListener {

    private static final String TAG = "OPHomeActivityTag";

    private Toolbar toolbar;
    private ViewPager guidePager;
    private View splashView;
    private ViewGroup contentContainer;
    private ImageView backgroundImage;

    private BottomNavigationView bottomNavigation;

    /**
     * The three tab fragments are created once in setupFragments and reused afterwards, so each
     * tab keeps its state while hidden. They stay null until initAfterPrivacy has run.
     */
    private OPWhateverFragment whateverFragment;
    private OPToolBoxFragment toolBoxFragment;
    private OPMineFragment mineFragment;
    private OPSwitchFloatingActionButton switchFab;

    /**
     * Read by onCreateOptionsMenu to pick the device icon. Each callback that changes it calls
     * invalidateOptionsMenu so the icon is redrawn.
     */
    private boolean deviceConnected = false;
    /**
     * Both bound flags start from bindService's result and are cleared before unbindService, so
     * each successful bind is unbound at most once.
     */
    private boolean backgroundServiceBound = false;
    private boolean upnpServiceBound = false;
    /**
     * Set the first time loadHeaderImage runs. From then on showWhateverPage makes the action bar
     * transparent again.
     */
    private boolean headerLoaded;

    private HomePresenter2 homePresenter;
    private FindRenderPresenter devicePresenter;
    private org.fourthline.cling.android.AndroidUpnpService upnpBinder;
    /**
     * Null until onCreateOptionsMenu runs, which is why the tab handlers null-check it before
     * toggling visibility.
     */
    private MenuItem searchMenuItem;
    private MenuItem toolBoxMenuItem;
    private MenuItem whateverMenuItem;
    /**
     * Compared by identity in switchFragment, and checked by type in onCreateOptionsMenu and the
     * image callback.
     */
    private Fragment currentFragment;
    private Placeholder pendingTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window feature must be requested before super.onCreate and setContentView, or
        // Android throws. It enables the content transitions set up in setupTransitions.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, and applyActionBarBackground and
        // showActionBarBackground depend on getActionBar returning it.
        setActionBar(toolbar);
        setTitleRes(R.string.whatever_title);

        guidePager = (ViewPager) findViewById(R.id.guide);
        splashView = findViewById(R.id.splash);
        switchFab = (OPSwitchFloatingActionButton) findViewById(R.id.switch_device);
        switchFab.setOnClickListener(this);

        bottomNavigation = (BottomNavigationView) findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new NavigationItemListener());

        toolBoxMenuItem = bottomNavigation.getMenu().findItem(R.id.menu_toolbox);
        whateverMenuItem = bottomNavigation.getMenu().findItem(R.id.menu_whatever);

        contentContainer = (ViewGroup) findViewById(R.id.content_container);
        backgroundImage = (ImageView) findViewById(R.id.background_image);

        // With the guide enabled, the pager covers the screen, and content and splash only appear
        // once hideGuidePages starts its fade. Otherwise both are shown at once.
        if (PreferenceUtils.isUserGuideEnabled(this)) {
            showGuidePages();
        } else {
            if (savedInstanceState == null) {
                contentContainer.setVisibility(View.VISIBLE);
                splashView.setVisibility(View.VISIBLE);
            } else {
                contentContainer.setVisibility(View.VISIBLE);
                splashView.setVisibility(View.VISIBLE);
            }
        }
        // With the statement enabled, initAfterPrivacy runs only from the dialog's positive
        // button, and declining finishes the activity. Until then presenters are null, which is
        // why onStart and onDestroy null-check them.
        if (PreferenceUtils.isStatementEnabled(this)) {
            showPrivacyDialog();
        } else {
            initAfterPrivacy();
        }
    }

    private void initAfterPrivacy() {

        // NetworkUtil is initialised with this context before the other two calls use it.
        NetworkUtil.getInstance().init(this);
        NetworkUtil.getInstance().removeP2pGroup();
        NetworkUtil.getInstance().requestRegionalInfo();

        // Fragments must exist before any tab is selected. A later RegionQueriedEvent re-runs
        // setupFragments, which keeps these instances.
        setupFragments();

        homePresenter = new HomePresenter2();
        homePresenter.attachView(this);

        // The device presenter is attached here, before any UPnP bind, so upnpServiceConnection
        // has a presenter to hand the binder to.
        devicePresenter = new FindRenderPresenter();
        devicePresenter.attachView(this);

        EventBus.getDefault().register(this);

        setupWindowFlags();

        setupTransitions();

        bindBackgroundService();

        // Handles the launching intent. Later intents arrive through onNewIntent.
        handleViewIntent();

        AccountUtils.getInstance().fetchAccountInfo(false);

        if (!OPTVAssistApp.tradeSupportChina) {
            ToastUtils.showToastThrottled("已启用贸易机环境");
        }

        // A nonzero level indexes gatewayUrls, so it must stay below that array's length. For
        // example, level 2 toasts gatewayUrls[2], and level 0 shows nothing.
        if (OPTVAssistApp.envLevel > 0) {
            ToastUtils.showToastThrottled("current env is: " + ServiceConstants.gatewayUrls[OPTVAssistApp.envLevel]);
        }

        MirrorManager.getInstance().init(this);
    }

    /**
     * Delivered on the main thread because setupFragments touches menu items and views. Each event
     * also reselects the first tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountryCodeEvent(NetworkUtil.RegionQueriedEvent countryEvent) {
        TvLog.debug(TAG, "onCountryCodeEvent");
        setupFragments();
    }

    /**
     * Fragments are created only when null, so repeated calls reuse them. Making the menu items
     * and bar visible, then posting the tab selection, defers it to a later main-loop pass; the
     * selection fires NavigationItemListener, which runs showWhateverPage.
     */
    private void setupFragments() {
        if (whateverFragment == null) {
            whateverFragment = new OPWhateverFragment();
        }

        if (toolBoxFragment == null) {
            toolBoxFragment = new OPToolBoxFragment();
        }

        if (mineFragment == null) {
            mineFragment = new OPMineFragment();
        }

        TvLog.debug(TAG, "current in india or china, setvisible");
        whateverMenuItem.setVisible(true);
        toolBoxMenuItem.setVisible(true);
        bottomNavigation.setVisibility(View.VISIBLE);
        bottomNavigation.post(() -> selectWhateverTab());
    }

    /**
     * Acts only on ACTION_VIEW with a data URI. Missing string parameters go into the bundle as
     * null. ajax_url reads false when absent or "false"/"0" and true for other present values; for
     * example, "?utm_source=a&ajax_url=1" gives utm_source "a", the other strings null and true.
     * The URI always leads to OPChangeDeviceActivity in mode 1002 after the report.
     */
    private void handleViewIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                Log.d(TAG, "uri = " + uri.toString());
                String utmSource = uri.getQueryParameter("utm_source");
                String utmMedium = uri.getQueryParameter("utm_medium");
                String utmCampaign = uri.getQueryParameter("utm_campaign");
                String region = uri.getQueryParameter("region");
                boolean ajx = uri.getBooleanQueryParameter("ajax_url", false);
                Bundle params = new Bundle();
                params.putString("utm_source", utmSource);
                params.putString("utm_medium", utmMedium);
                params.putString("utm_campaign", utmCampaign);
                params.putString("region", region);
                params.putBoolean("ajx_url", ajx);

                AnalyticsHelper.reportEvent(this, "connect_h5_jump", params);
                TvLog.debug("ConnectAspect", "trace h5 jump: ");
                Log.d("ConnectAspect", "webview value: "
                + "utm_source= " + utmSource
                + ", utm_medium= " + utmMedium
                + ", utm_campaign= " + utmCampaign
                + ", region= " + region
                + ", ajx_url= " + ajx);

                startActivity(new Intent(this, OPChangeDeviceActivity.class)
                        .putExtra("extra_start_mode", 1002));
            }
        }
    }

    /**
     * Both pages inflate the same layout and differ only in their image. Either page's button
     * calls hideGuidePages.
     */
    private void showGuidePages() {
        guidePager.setVisibility(View.VISIBLE);

        LayoutInflater layoutInflater = getLayoutInflater();
        View page1 = layoutInflater.inflate(R.layout.guide_page, null);
        View page2 = layoutInflater.inflate(R.layout.guide_page, null);

        ImageView guideImage1 = (ImageView) page1.findViewById(R.id.guide_image);
        ImageView guideImage2 = (ImageView) page2.findViewById(R.id.guide_image);
        Button gotIt1 = (Button) page1.findViewById(R.id.got_it);
        Button gotIt2 = (Button) page2.findViewById(R.id.got_it);

        guideImage1.setImageResource(R.drawable.guide_1);
        guideImage2.setImageResource(R.drawable.guide_2);
        gotIt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGuidePages();
            }
        });

        gotIt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGuidePages();
            }
        });

        final List pages = new ArrayList();
        pages.add(page1);
        pages.add(page2);

        // The adapter hands out the same two View objects each time. instantiateItem adds the view
        // and returns it as its key, so isViewFromObject can compare by identity. destroyItem
        // removes it so it can be added again when paged back.
        guidePager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) pages.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView((View) pages.get(position));
                return pages.get(position);
            }
        });
    }

    // Fades the guide pages out and remembers that the guide was seen
    private void hideGuidePages() {
        // Over 300 ms the pager fades to transparent. When the fade starts, the content beneath is
        // revealed so it shows through. Only on end is the pager removed from layout and the guide
        // marked shown; a cancelled fade records nothing, so the guide would appear again on the
        // next launch.
        guidePager.animate().setDuration(300L).alpha(0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                guidePager.setVisibility(View.GONE);
                PreferenceUtils.markUserGuideShown(OPHomeActivity.this);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                contentContainer.setVisibility(View.VISIBLE);
                splashView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    /**
     * Mode 1 is the extra this screen passes to OPRemoteActivity. The change-device paths use 2
     * and 1002.
     */
    private void openRemoteActivity() {
        Intent intent = new Intent(OPHomeActivity.this, OPRemoteActivity.class);
        intent.putExtra("extra_start_mode", 1);
        startActivity(intent);
    }

    /**
     * Setting the selected id fires NavigationItemListener, which does the actual page switch.
     */
    private void selectWhateverTab() {
        bottomNavigation.setSelectedItemId(R.id.menu_whatever);
    }

    /**
     * backgroundServiceBound is set from the result of bindService.
     * unbindBackgroundService skips unbindService when the bind was not made.
     */
    private void bindBackgroundService() {
        Intent intent = new Intent(OPHomeActivity.this, OPTVBackgroundService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. bindService returns false
        // when it cannot bind, which leaves the flag false.
        backgroundServiceBound = bindService(intent, backgroundServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * The flag is cleared first, so a second call does nothing.
     */
    private void unbindBackgroundService() {
        if (backgroundServiceBound) {
            backgroundServiceBound = false;
            unbindService(backgroundServiceConnection);
        }
    }

    /**
     * The root logging handler is replaced and the cling log level set (FINEST in debuggable
     * builds, OFF otherwise) before binding, so the service's startup logging goes through
     * UpnpLogHandler. This runs on each device connection.
     */
    private void bindUpnpService() {
        org.seamless.util.logging.LoggingUtil.resetRootHandler(new UpnpLogHandler());
        Logger.getLogger("org.fourthline.cling").setLevel(TvLog.isDebuggable() ? Level.FINEST : Level.OFF);
        Intent upnpServiceIntent = new Intent(this, BrowserUpnpService.class);
        upnpServiceBound = bindService(upnpServiceIntent, upnpServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * The presenter gives up the binder first, while still attached; then the connection itself is
     * unbound if the bind succeeded.
     */
    private void unbindUpnpService() {
        if (devicePresenter != null && devicePresenter.isViewAttached()) {
            devicePresenter.unbindUpnpService();
        }

        if (upnpServiceBound) {
            upnpServiceBound = false;
            unbindService(upnpServiceConnection);
        }
    }

    /**
     * The background binder itself is never kept. The connection only confirms the bound flag.
     */
    private ServiceConnection backgroundServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            backgroundServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    /**
     * The binder must implement cling's AndroidUpnpService, or the cast throws. Connecting also
     * posts an AppVisibilityEvent(false), which onAppStatusMessageEvent passes to
     * ConnectAnalytics. The presenter may already be null if this arrives after onDestroy.
     */
    private ServiceConnection upnpServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            TvLog.debug(TAG, "UpnpService connected");
            upnpServiceBound = true;
            upnpBinder = (org.fourthline.cling.android.AndroidUpnpService) service;
            EventBus.getDefault().post(new ForegroundTracker.AppVisibilityEvent(false));
            if (devicePresenter != null) {
                devicePresenter.bindUpnpService(upnpBinder);
            }
        }

        // Only the binder is dropped; upnpServiceBound stays true. The binding stays registered
        // after an unexpected disconnect, and unbindUpnpService must still release it.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            TvLog.debug(TAG, "UpnpService disconnected");
            upnpBinder = null;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        searchMenuItem = menu.findItem(R.id.menu_search);
        if (deviceConnected) {
            menu.findItem(R.id.menu_change_device).setIcon(R.drawable.ic_device_connected);
        } else {
            menu.findItem(R.id.menu_change_device).setIcon(R.drawable.ic_device_disconnect);
        }
        if (currentFragment != null && currentFragment instanceof OPWhateverFragment) {
            searchMenuItem.setVisible(true);
        } else {
            searchMenuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Starting the service as well as binding it lets it keep running after this activity unbinds.
     */
    protected void startBackgroundService() {
        Intent backgroundService = new Intent(OPHomeActivity.this, OPTVBackgroundService.class);
        startService(backgroundService);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * The service is started only when a presenter exists, reports the service missing, and the
     * app is in the foreground. The exception is swallowed because startService can throw when the
     * system refuses a background start. animateEnter runs on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (homePresenter != null && !homePresenter.checkService()) {
            if (ForegroundTracker.isInForeground()) {
                try {
                    startBackgroundService();
                } catch (Exception e) {
                    // ignored
                }
            }
        }

        animateEnter();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nulling the saved fragment state stops the framework from restoring old fragments on
        // recreation. setupFragments then adds fresh instances instead of stacking duplicates in
        // the container.
        outState.putParcelable("android:fragments", null);
    }

    /**
     * ASYNC delivery runs this on an EventBus background thread, so it must not touch views.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onAppStatusMessageEvent(ForegroundTracker.AppVisibilityEvent appVisibleEvent) {

        ConnectAnalytics.getInstance().traceStart(appVisibleEvent);
        TvLog.info(TAG, "onAppStatusMessageEvent:" + appVisibleEvent);
    }

    /**
     * The device presenter is set to null before unbindUpnpService runs. So that method skips the
     * presenter step and only unbinds the connection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (homePresenter != null) {
            homePresenter.detachView();
            homePresenter = null;
        }
        if (pendingTask != null) {
            throw null;
        }

        EventBus.getDefault().unregister(this);
        unbindBackgroundService();

        if (devicePresenter != null) {
            devicePresenter.detachView();
            devicePresenter = null;
        }
        unbindUpnpService();
    }

    /**
     * Back moves the task to the background instead of finishing. The activity, its bindings and
     * its fragments survive.
     */
    @Override
    public void onBackPressed() {
        this.moveTaskToBack(true);
    }

    @Override
    public void onDeviceConnected(OPTVDevice device) {
        // Menu rebuild and UPnP bind follow the flag change. onDeviceDisconnected undoes the same
        // three steps in order.
        deviceConnected = true;
        invalidateOptionsMenu();
        bindUpnpService();
    }

    @Override
    public void onDeviceDisconnected() {
        deviceConnected = false;
        invalidateOptionsMenu();
        unbindUpnpService();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu actions open another screen and still fall through to super, which is what the
        // return value comes from.
        if (item.getItemId() == R.id.menu_search) {
            startActivity(new Intent(this, OPVODSearchActivity.class));
        } else if (item.getItemId() == R.id.menu_change_device) {
            Intent intent = new Intent(this, OPChangeDeviceActivity.class);
            intent.putExtra("extra_start_mode", 2);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent inside handleViewIntent would still return the original
        // launch intent.
        setIntent(intent);
        Log.d(TAG, "onNewIntent");
        handleViewIntent();
    }

    private void animateEnter() {
        // Runs only above API 28. It restores what the exit transition's start listener changed:
        // the bar slides back, the content becomes opaque, and the current page's click-handler
        // cover fades in. R.id.viewpager is found only while the whatever fragment's view is
        // attached, and its adapter is assumed to be an ItemPagerAdapter.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            bottomNavigation.animate().translationY(0);
            contentContainer.animate().alpha(1f);
            ViewPager viewPagerWva = (ViewPager) findViewById(R.id.viewpager);
            if (viewPagerWva != null && viewPagerWva.getAdapter() != null) {
                OPWhateverFragment.ItemPagerAdapter adapter = (OPWhateverFragment.ItemPagerAdapter) viewPagerWva.getAdapter();
                View view = adapter.getPrimaryView();
                if (view != null) {
                    View cover = view.findViewById(R.id.whatever_click_handler);
                    cover.animate().alpha(1f);
                }
            }
        }
    }

    /**
     * Clearing translucent status and adding layout-fullscreen lets content draw under the status
     * bar. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
     */
    private void setupWindowFlags() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int uiOption = getWindow().getDecorView().getSystemUiVisibility();

        uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOption);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Both fades exclude the system bars, the content container and the navigation bar, which the
     * listeners animate by hand instead. On exit, the bar slides down by its own height, the
     * content goes transparent at once and the cover fades out. On reenter, the bar returns at the
     * start while the content and cover come back at the end.
     */
    private void setupTransitions() {
        Transition tran = new Fade(Fade.MODE_OUT);
        tran.excludeTarget(android.R.id.navigationBarBackground, true);
        tran.excludeTarget(android.R.id.statusBarBackground, true);
        tran.excludeTarget(R.id.content_container, true);
        tran.excludeTarget(R.id.navigation, true);
        tran.addListener(new TransitionListenerAdapter() {

            @Override
            public void onTransitionStart(Transition transition) {
                TvLog.debug(TAG, "fadeExitTransition onTransitionStart");
                bottomNavigation.animate().translationY(bottomNavigation.getHeight());
                contentContainer.setAlpha(0);
                ViewPager viewPagerWva = (ViewPager) findViewById(R.id.viewpager);
                if (viewPagerWva == null || viewPagerWva.getAdapter() == null) {
                    return;
                }
                OPWhateverFragment.ItemPagerAdapter adapter = (OPWhateverFragment.ItemPagerAdapter) viewPagerWva.getAdapter();
                View view = adapter.getPrimaryView();
                if (view != null) {
                    View cover = view.findViewById(R.id.whatever_click_handler);
                    cover.animate().alpha(0);
                }
            }
        });
        getWindow().setExitTransition(tran);
        Transition tran2 = new Fade(Fade.MODE_IN);
        tran2.excludeTarget(android.R.id.navigationBarBackground, true);
        tran2.excludeTarget(android.R.id.statusBarBackground, true);
        tran2.excludeTarget(R.id.content_container, true);
        tran2.excludeTarget(R.id.navigation, true);
        tran2.addListener(new TransitionListenerAdapter() {

            @Override
            public void onTransitionStart(Transition transition) {
                TvLog.debug(TAG, "fadeReenterTransition onTransitionStart");
                bottomNavigation.animate().translationY(0);
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                TvLog.debug(TAG, "fadeReenterTransition onTransitionEnd");
                contentContainer.animate().alpha(1);
                ViewPager viewPagerWva = (ViewPager) findViewById(R.id.viewpager);
                if (viewPagerWva == null || viewPagerWva.getAdapter() == null) {
                    return;
                }

                OPWhateverFragment.ItemPagerAdapter adapter = (OPWhateverFragment.ItemPagerAdapter) viewPagerWva.getAdapter();
                View view = adapter.getPrimaryView();
                if (view != null) {
                    View cover = view.findViewById(R.id.whatever_click_handler);
                    cover.animate().alpha(1);
                }
            }
        });
        getWindow().setReenterTransition(tran2);
    }

    /**
     * Returning true marks the tapped item as selected. The three tab ids each switch page; any
     * other id changes nothing but is still selected.
     */
    public class NavigationItemListener implements BottomNavigationView.OnNavigationItemSelectedListener {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            if (item.getItemId() == R.id.menu_whatever) {
                showWhateverPage();
            } else if (item.getItemId() == R.id.menu_toolbox) {
                // The toolbox and mine tabs use the theme's opaque action bar, hide the content
                // container holding the header image, and hide search.
                setTitleRes(R.string.toolbox_title);
                applyActionBarBackground();
                if (searchMenuItem != null) {
                    searchMenuItem.setVisible(false);
                }
                switchFragment(toolBoxFragment);
            } else if (item.getItemId() == R.id.menu_mine) {
                setTitleRes(R.string.mine_title);
                applyActionBarBackground();
                if (searchMenuItem != null) {
                    searchMenuItem.setVisible(false);
                }
                switchFragment(mineFragment);
            }
            return true;
        }

    }

    /**
     * The action bar turns transparent again only after a header image has been loaded at least
     * once. Before that it keeps its current background.
     */
    private void showWhateverPage() {

        setTitleRes(R.string.whatever_title);
        if (headerLoaded) {
            showActionBarBackground();
        }
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(true);
        }
        switchFragment(whateverFragment);
    }

    /**
     * Nothing happens when the target is already current. Otherwise the current fragment is hidden
     * and the target shown if already added, or added under its simple class name. For example,
     * whatever then toolbox gives add, then hide+add; returning to whatever gives hide+show.
     * commitAllowingStateLoss avoids the exception after onSaveInstanceState, and currentFragment
     * updates at once even though the commit runs later.
     */
    private void switchFragment(Fragment target) {
        if (currentFragment != target) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (currentFragment != null) {
                if (target.isAdded()) {
                    transaction.hide(currentFragment).show(target).commitAllowingStateLoss();
                } else {
                    transaction.hide(currentFragment).add(R.id.container, target, target.getClass().getSimpleName())
                            .commitAllowingStateLoss();
                }
            } else {
                if (target.isAdded()) {
                    transaction.show(target).commitAllowingStateLoss();
                } else {
                    transaction.add(R.id.container, target, target.getClass().getSimpleName()).commitAllowingStateLoss();
                }
            }
            currentFragment = target;
        }
    }

    /**
     * The first call makes the action bar transparent and sets headerLoaded. The image is fetched
     * as a 216x312 dp bitmap, center-cropped, with corners rounded by 3 dp. The head_default color
     * shows while loading and on error.
     */
    public void loadHeaderImage(final ViewPager viewPager, final int position, String image) {
        if(!headerLoaded) {
            showActionBarBackground();
            headerLoaded = true;
        }
        int width = DensityUtils.dp2px(this, 216f);
        int height = DensityUtils.dp2px(this, 312f);
        int r = DensityUtils.dp2px(this, 3f);
        com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.bitmapTransform(new MultiTransformation<Bitmap>(
                new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.ixlalor.optvassistant.widget.RoundedCornersTransformation(r)))
                .override(width, height).placeholder(R.color.head_default).error(R.color.head_default);
        com.bumptech.glide.Glide
                .with(this)
                .asBitmap()
                .load(image)
                .apply(options)
                .transition(new com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions().crossFade(200))
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        // Results are dropped when the pager has moved on or another tab is
                        // showing. For example, a load for position 2 finishing after a swipe to 3
                        // is ignored.
                        if ((viewPager.getCurrentItem() == position) && (currentFragment instanceof OPWhateverFragment)) {
                            backgroundImage.setImageBitmap(resource);
                        }
                    }
                });
    }

    /**
     * Reads the drawable from a theme attribute; the TypedArray must be recycled after use. Hiding
     * the content container takes the header image area off screen.
     */
    public void applyActionBarBackground() {
        contentContainer.setVisibility(View.GONE);

        TypedArray a = getTheme().obtainStyledAttributes(
                new int[]{com.ixlalor.membership.sdk.R.attr.onePlusActionbarBackground});
        Drawable drawable = a.getDrawable(0);
        a.recycle();

        getActionBar().setBackgroundDrawable(drawable);
    }

    /**
     * Setting a null background makes the action bar transparent, so the content container behind
     * it shows through.
     */
    public void showActionBarBackground() {
        contentContainer.setVisibility(View.VISIBLE);
        getActionBar().setBackgroundDrawable(null);
    }

    /**
     * The statement text is assembled from resources as: intro, user-agreement link, "and",
     * privacy link, ending. Each span covers its whole link text. Clicking a link opens
     * OPCopyrightActivity with the id of the section to show.
     */
    private void showPrivacyDialog() {
        SpannableString userSpan = new SpannableString(getString(R.string.user_agreement));
        userSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                TvLog.debug(TAG, "userSpan onClick");
                final Intent intent = new Intent(OPHomeActivity.this, OPCopyrightActivity.class);
                intent.putExtra("click_about", R.id.about_user_agreement);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#3778E6"));
            }
        }, 0, userSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString privacySpan = new SpannableString(getString(R.string.privacy_agreement));
        privacySpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                TvLog.debug(TAG, "privacySpan onClick");
                final Intent intent = new Intent(OPHomeActivity.this, OPCopyrightActivity.class);
                intent.putExtra("click_about", R.id.about_privacy);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#3778E6"));
            }
        }, 0, privacySpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        View content = LayoutInflater.from(this).inflate(R.layout.layout_privacy_statement_dialog, null);
        TextView privacyStatement = content.findViewById(R.id.tv_privacy_statement);
        privacyStatement.setText(R.string.statement_with_entrance);
        privacyStatement.append(userSpan);
        privacyStatement.append(getString(R.string.and));
        privacyStatement.append(privacySpan);
        privacyStatement.append(getString(R.string.desc_end));
        // LinkMovementMethod is what routes touches on the text to the ClickableSpans.
        privacyStatement.setMovementMethod(LinkMovementMethod.getInstance());
        // Agreeing marks the statement shown so later launches skip the dialog, logs the consent
        // event, then runs the deferred setup. Refusing or cancelling finishes the activity, so
        // the deferred setup never runs.
        Dialog dialog = DialogUtils.createViewOkCancelDialog(this,
                content, (dialogInterface, i) -> {
                    PreferenceUtils.markStatementShown(OPHomeActivity.this);
                    TvLog.debug("AnalyticsSPHelper", "real event report: privacy_policy_agree_click");
                    FirebaseAnalytics.getInstance(OPHomeActivity.this).logEvent("privacy_policy_agree_click", null);

                    initAfterPrivacy();
                }, (dialogInterface, i) -> {
                    finish();
                });

        dialog.setOnCancelListener(dialogInterface -> finish());
        dialog.show();


    }

    @Override
    public void onClick(View v) {
        // Only the switch-device button is registered with this listener, so other ids are
        // ignored.
        if (v.getId() == R.id.switch_device) {
            openRemoteActivity();
        }
    }
}
