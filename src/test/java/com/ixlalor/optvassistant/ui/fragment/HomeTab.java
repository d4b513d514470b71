package com.ixlalor.optvassistant.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.app.AlertDialog;

import com.ixlalor.lib.design.widget.BottomNavigationView;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.ui.activity.OPHomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The home screen started the way its launcher does, the consent accepted, one tab selected. */
final class HomeTab {
    private HomeTab() {
    }

    static ActivityController<OPHomeActivity> open(int tab) {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app.getPackageName(), OPHomeActivity.class.getName());
        ActivityController<OPHomeActivity> home = Robolectric.buildActivity(OPHomeActivity.class, launcher).setup();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ((BottomNavigationView) home.get().findViewById(R.id.navigation)).setSelectedItemId(tab);
        settle();
        return home;
    }

    /** Lets the stand-ins answer and the main thread take their answers, for a second. */
    static void settle() {
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
    }
}
