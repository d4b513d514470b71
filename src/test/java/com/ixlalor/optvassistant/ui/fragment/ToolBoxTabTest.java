package com.ixlalor.optvassistant.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.network.api.ApiClient;
import com.ixlalor.optvassistant.ui.activity.OPChangeDeviceActivity;
import com.ixlalor.optvassistant.ui.activity.OPHomeActivity;
import com.ixlalor.optvassistant.ui.activity.OPWriteMessagePanelActivity;
import com.ixlalor.optvassistant.ui.activity.ScanMsgBoardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.TestGateway;
import standin.TestNetwork;

/** The home screen's toolbox tab: its TV tools with no TV connected, its message board entry after a binding. */
@RunWith(RobolectricTestRunner.class)
public class ToolBoxTabTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void onWifiWithTheStandIns() throws Exception {
        TestNetwork.showWifi(app);
        TestGateway.INTERACT.toString(); // the stand-in servers run
    }

    private static Intent opened(OPHomeActivity home, Class<?> screen) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theTvToolsOpenTheDeviceScreenWhileNoTvIsConnected() {
        OPHomeActivity home = HomeTab.open(R.id.menu_toolbox).get();
        for (int entry : new int[]{R.id.set_time, R.id.usage_stats, R.id.mulicast_screen}) {
            home.findViewById(entry).performClick();
            opened(home, OPChangeDeviceActivity.class);
        }
    }

    @Test
    public void theMessageBoardWritesToATvBoundSinceTheTabOpened() {
        ActivityController<OPHomeActivity> controller = HomeTab.open(R.id.menu_toolbox);
        OPHomeActivity home = controller.get();
        home.findViewById(R.id.message_board).performClick();
        opened(home, ScanMsgBoardActivity.class);

        // the scanner's device list binds the TV whose code it read, then the home screen is back
        String qr = TestGateway.INTERACT.addTv("tv-den", "Den TV").replaceAll(".*\"qr\":\"([^\"]+)\".*", "$1");
        ApiClient.getInstance(app).getApiService().bindDevice(qr, 1).blockingFirst();
        controller.pause().resume();
        HomeTab.settle();
        home.findViewById(R.id.message_board).performClick();
        assertEquals("tv-den", opened(home, OPWriteMessagePanelActivity.class).getStringExtra("deviceId"));
    }
}
