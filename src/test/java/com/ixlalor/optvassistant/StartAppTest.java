package com.ixlalor.optvassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.ixlalor.lib.design.widget.BottomNavigationView;
import com.ixlalor.optvassistant.service.OPTVBackgroundService;
import com.ixlalor.optvassistant.ui.activity.OPHomeActivity;
import com.ixlalor.optvassistant.utils.PreferenceUtils;
import com.ixlalor.optvassistant.ui.fragment.OPMineFragment;
import com.ixlalor.optvassistant.ui.fragment.OPToolBoxFragment;
import com.ixlalor.optvassistant.ui.fragment.OPWhateverFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);

        assertFalse(home.isFinishing());
        View navigation = home.findViewById(R.id.navigation);
        assertEquals(View.VISIBLE, navigation.getVisibility());
        assertTrue(home.getFragmentManager().findFragmentByTag("OPWhateverFragment").isVisible());
        // accepted once: later starts go straight to the home screen
        assertFalse(PreferenceUtils.isStatementEnabled(home));
        // the background service (phone calls, the TV's session) is bound
        assertTrue(shadowOf(home.getApplication()).getAllStartedServices().stream().anyMatch(
                started -> started.getComponent() != null
                        && OPTVBackgroundService.class.getName().equals(started.getComponent().getClassName())));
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
}
