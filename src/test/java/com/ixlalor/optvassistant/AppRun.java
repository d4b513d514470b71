package com.ixlalor.optvassistant;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ixlalor.optvassistant.ui.activity.OPHomeActivity;
import com.ixlalor.stubs.tv.StandInTv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.time.Duration;

import standin.TestNetwork;
import java.util.List;

/**
 * Starts the app the way its host does (the Application from the manifest, then the launcher
 * activity) with the stand-ins running on this machine, and prints what the screen shows: first the
 * privacy consent, then, once it is accepted and the first-run guide seen, the home screen (pictures
 * in target/screen-*.png where Robolectric's native graphics runs). Not part of the test suite: run it with
 * mvn -B -q test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        standin.StandIns.main(new String[0]);
        Context app = RuntimeEnvironment.getApplication();
        InetAddress address = TestNetwork.showWifi(app);
        StandInTv tv = new StandInTv(address, 600);
        tv.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app.getPackageName(), OPHomeActivity.class.getName());
            OPHomeActivity home = Robolectric.buildActivity(OPHomeActivity.class, launcher).setup().get();
            settle();
            show("At start", home, "target/screen-start.png");
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            home.findViewById(R.id.got_it).performClick();
            // the guide's fade-out, on the main thread's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
            show("After the consent is accepted and the guide seen", home, "target/screen-home.png");
        } finally {
            tv.stop();
        }
    }

    /** Lets the stand-ins answer and the main thread handle what they answered, for two seconds. */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void show(String title, OPHomeActivity home, String picture) {
        List<String> texts = ScreenText.of(home);
        System.out.println("== " + title + ":");
        for (String text : texts) {
            System.out.println("   " + text);
        }
        try {
            ScreenText.savePicture(home, picture);
            System.out.println("   (picture: " + picture + ")");
        } catch (Throwable e) {
            System.out.println("   (no picture: " + e + ")");
        }
    }
}
