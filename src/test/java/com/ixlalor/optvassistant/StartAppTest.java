package com.ixlalor.optvassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlalor.lib.design.widget.BottomNavigationView;
import com.ixlalor.optvassistant.service.OPTVBackgroundService;
import com.ixlalor.optvassistant.ui.activity.OPChangeDeviceActivity;
import com.ixlalor.optvassistant.ui.activity.OPHomeActivity;
import com.ixlalor.optvassistant.ui.activity.OPRemoteActivity;
import com.ixlalor.optvassistant.ui.activity.OPVODSearchActivity;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.optvassistant.ui.fragment.OPMineFragment;
import com.ixlalor.optvassistant.ui.fragment.OPToolBoxFragment;
import com.ixlalor.optvassistant.ui.fragment.OPWhateverFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import standin.TestNetwork;

/** The start: the app from its manifest, then the launcher activity, the consent, the three tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    private static boolean serversStarted;

    /** The stand-in servers the home screen's tabs reach (films, account, membership, ...). */
    @Before
    public void startTheStandIns() throws Exception {
        if (!serversStarted) {
            standin.StandIns.main(new String[0]);
            serversStarted = true;
        }
        TestNetwork.showWifi(RuntimeEnvironment.getApplication());
    }

    private static ActivityController<OPHomeActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.ixlalor.optvassistant", OPHomeActivity.class.getName());
        ActivityController<OPHomeActivity> home = Robolectric.buildActivity(OPHomeActivity.class, launcher).setup();
        settle();
        return home;
    }

    private static void press(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        settle();
    }

    /** Lets the stand-ins answer and the main thread take their answers, for a second. */
    private static void settle() {
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
    }

    @Test
    public void startsToTheHomeScreenOnceTheConsentIsAccepted() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof OPTVAssistApp);
        OPHomeActivity home = launch().get();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // its buttons stand out from the dialog's background
        TypedArray surface = consent.getContext().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            int text = consent.getButton(which).getCurrentTextColor();
            assertTrue(ColorUtils.calculateContrast(ColorUtils.compositeColors(text, surface.getColor(0, 0)), surface.getColor(0, 0)) >= 3);
        }
        surface.recycle();
        press(DialogInterface.BUTTON_POSITIVE);

        assertFalse(home.isFinishing());
        View navigation = home.findViewById(R.id.navigation);
        assertEquals(View.VISIBLE, navigation.getVisibility());
        // the first-run guide seen, the tabs are drawn uncovered
        home.findViewById(R.id.got_it).performClick();
        settle();
        assertFalse(covered(home.findViewById(R.id.container)));
        assertTrue(home.getFragmentManager().findFragmentByTag("OPWhateverFragment").isVisible());
        // accepted once: later starts go straight to the home screen
        assertFalse(PreferenceUtils.isStatementEnabled(home));
    }

    /** Whether a view shown after this one (a later sibling of it or of its parents) lies over its middle. */
    private static boolean covered(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        int x = at[0] + view.getWidth() / 2;
        int y = at[1] + view.getHeight() / 2;
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                View above = parent.getChildAt(i);
                above.getLocationOnScreen(at);
                if (above.isShown() && x >= at[0] && x < at[0] + above.getWidth() && y >= at[1] && y < at[1] + above.getHeight()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void decliningTheConsentClosesTheApp() {
        OPHomeActivity home = launch().get();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void eachTabOpens() {
        OPHomeActivity home = launch().get();
        press(DialogInterface.BUTTON_POSITIVE);
        BottomNavigationView navigation = home.findViewById(R.id.navigation);
        int[] tabs = {R.id.menu_toolbox, R.id.menu_mine, R.id.menu_whatever};
        Class<?>[] shown = {OPToolBoxFragment.class, OPMineFragment.class, OPWhateverFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            navigation.setSelectedItemId(tabs[i]);
            settle();
            Fragment fragment = home.getFragmentManager().findFragmentByTag(shown[i].getSimpleName());
            assertTrue(shown[i].getSimpleName(), fragment != null && fragment.isVisible());
        }
    }

    private static Intent opened(OPHomeActivity home, Class<?> screen, int mode) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(mode, intent.getIntExtra("extra_start_mode", 0));
        return intent;
    }

    @Test
    public void theOptionsMenuAndTheSwitchButtonOpenTheirScreens() {
        OPHomeActivity home = launch().get();
        press(DialogInterface.BUTTON_POSITIVE);
        MenuItem search = shadowOf(home).getOptionsMenu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        shadowOf(home).clickMenuItem(R.id.menu_search);
        opened(home, OPVODSearchActivity.class, 0);
        shadowOf(home).clickMenuItem(R.id.menu_change_device);
        opened(home, OPChangeDeviceActivity.class, 2);
        home.findViewById(R.id.switch_device).performClick();
        opened(home, OPRemoteActivity.class, 1);
        // search is the films tab's alone
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.menu_toolbox);
        settle();
        assertFalse(shadowOf(home).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void aViewLinkOpensTheDeviceScreenAndIsReported() {
        PreferenceUtils.markStatementShown(RuntimeEnvironment.getApplication());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.invalid/connect?utm_source=web&region=IN"))
                .setClassName("com.ixlalor.optvassistant", OPHomeActivity.class.getName());
        OPHomeActivity home = Robolectric.buildActivity(OPHomeActivity.class, link).setup().get();
        settle();
        opened(home, OPChangeDeviceActivity.class, 1002);
        assertTrue(FirebaseAnalytics.getInstance(home).getLoggedEvents().contains("connect_h5_jump"));
    }

    /** The services asked for since the last call (Robolectric lists bound services among the started ones). */
    private static List<String> servicesAskedFor(ShadowApplication app) {
        List<String> services = new ArrayList<>();
        for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
            services.add(intent.getComponent().getClassName());
        }
        return services;
    }

    @Test
    public void theBackgroundServiceIsBoundOnceTheConsentIsAcceptedAndStartedOnTheNextStart() throws Exception {
        ActivityController<OPHomeActivity> controller = launch();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(servicesAskedFor(app).isEmpty());
        press(DialogInterface.BUTTON_POSITIVE);
        Field connection = OPHomeActivity.class.getDeclaredField("backgroundServiceConnection");
        connection.setAccessible(true);
        assertTrue(app.getBoundServiceConnections().contains(connection.get(controller.get())));
        assertTrue(servicesAskedFor(app).contains(OPTVBackgroundService.class.getName()));
        controller.stop().restart().start();
        settle();
        assertTrue(servicesAskedFor(app).contains(OPTVBackgroundService.class.getName()));
    }
}
