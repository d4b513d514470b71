package com.ixlalor.optvassistant.ui.presenter;

import android.app.Application;
import android.widget.Checkable;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlalor.accountbase.PrefUtils;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.account.KidsModeMqttManager;
import com.ixlalor.optvassistant.bean.EndpointModel;
import com.ixlalor.optvassistant.bean.EventModel1;
import com.ixlalor.optvassistant.bean.MqttDeneralEventModel;
import com.ixlalor.optvassistant.bean.PropertyModel;
import com.ixlalor.optvassistant.callback.EndpointListener;
import com.ixlalor.optvassistant.common.IotServerConfig;
import com.ixlalor.optvassistant.ui.activity.OPKidsModeControlActivity;
import com.ixlalor.optvassistant.utils.AccountUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.MqttBroker;
import standin.TestGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Kids mode through the presenter and the MQTT manager, against the broker, the gateway's smart-home
 * part and the stand-in TV at the settings' addresses, and one change made on its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class KidsModeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> connections = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private List<EndpointModel> endpoints;
    private TvDiscoveryPresenter presenter;
    /** the screen; the presenter holds it weakly */
    private final EndpointListener view = new EndpointListener() {
        public void showProgress() {}
        public void hideProgress() {}
        public void showNoDeviceFound() { endpoints = new ArrayList<>(); }
        public void onMqttConnectChange(boolean connected) { connections.add(String.valueOf(connected)); }
        public void onMqttMessage(String topic, String message) { messages.add(topic + " " + message); }
        public void onMqttDiscovery(List<EndpointModel> found) { endpoints = found; }
    };

    @Before
    public void setUp() throws Exception {
        TestGateway.startKidsMode();
        // a signed-in user (the discovery directive carries the account's token)
        PrefUtils.commitString(app, "account_token", TestGateway.SIGN_IN.signIn("Ann", "ann@example.com"));
        AccountUtils.getInstance().fetchAccountInfo(true);
        TestGateway.await(() -> AccountUtils.getInstance().getAccountInfo() != null && AccountUtils.getInstance().getAccountInfo().isLogin());
        // the app's code trusts the broker's key the way the platform does: the JVM's trust store
        System.setProperty("javax.net.ssl.trustStore", MqttBroker.TRUST_STORE);
        System.setProperty("javax.net.ssl.trustStorePassword", MqttBroker.STORE_PASSWORD);
        presenter = new TvDiscoveryPresenter();
        presenter.attachView(view);
    }

    @After
    public void tearDown() throws Exception {
        presenter.detachView();
        KidsModeMqttManager.getInstance().disconnect();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    @Test
    public void kidsModeTurnedOnIsReadBack() throws Exception {
        connect();
        presenter.setDiscoveryOption(true, 60);
        Map<String, Object> changed = properties(reply("KidsModeControllerResponse", "SetKidsMode.Response").getPayload().getChange().getProperties());
        assertEquals(true, changed.get("kidsMode"));
        assertEquals(60.0, changed.get("singleWatchTime"));

        presenter.queryKidsInfo();
        Map<String, Object> state = properties(reply("ReportStateResponse", "StateReport").getPayload().getProperties());
        assertEquals(true, state.get("kidsMode"));
        assertEquals(60.0, state.get("singleWatchTime"));
        assertEquals("OK", ((Map<?, ?>) state.get("connectivity")).get("value"));
    }

    @Test
    public void aChangeMadeOnTheScreenIsToldAsDone() throws Exception {
        ActivityController<OPKidsModeControlActivity> screen = Robolectric.buildActivity(OPKidsModeControlActivity.class).setup();
        TextView status = screen.get().findViewById(R.id.kids_mode_status_text);
        Checkable toggle = screen.get().findViewById(R.id.kids_mode_switch);
        List<String> states = List.of(app.getString(R.string.kids_mode_status_on), app.getString(R.string.kids_mode_status_off));
        TestGateway.await(() -> states.contains(status.getText().toString()));
        boolean wasOn = toggle.isChecked();
        screen.get().findViewById(R.id.kids_mode_toggle_layout).performClick();
        TestGateway.await(() -> toggle.isChecked() != wasOn);
        assertEquals(app.getString(R.string.kids_mode_setting_changed), ShadowToast.getTextOfLatestToast());
        screen.pause().stop().destroy();
    }

    @Test
    public void watchTimeSetThenExtended() throws Exception {
        connect();
        presenter.setDiscoveryLevel(2);
        assertEquals(120.0, properties(reply("KidsModeWatchingTimeControllerResponse", "SetSingleWatchTime.Response")
                .getPayload().getChange().getProperties()).get("singleWatchTime"));
        presenter.clearDiscovery();
        reply("KidsModeWatchingTimeControllerResponse", "WatchAWhile.Response");
        presenter.queryKidsInfo();
        assertEquals(120.0, properties(reply("ReportStateResponse", "StateReport").getPayload().getProperties()).get("singleWatchTime"));
    }

    @Test
    public void anUnreachableBrokerIsReportedDisconnectedAndQueriesSendNothing() throws Exception {
        String address = IotServerConfig.mqttServers[OPTVAssistApp.envLevel];
        try (ServerSocket closed = new ServerSocket(0)) {
            IotServerConfig.mqttServers[OPTVAssistApp.envLevel] = "ssl://127.0.0.1:" + closed.getLocalPort();
        }
        try {
            presenter.stopDiscovery();
            // the first failure, then five retries about 1 s apart, then no more
            TestGateway.await(() -> connections.size() == 6);
            presenter.queryKidsInfo();
            TestGateway.await(() -> connections.size() == 7);
            assertEquals(Collections.nCopies(7, "false"), connections);
            assertTrue(messages.isEmpty());
        } finally {
            IotServerConfig.mqttServers[OPTVAssistApp.envLevel] = address;
        }
    }

    /** The activity's path: discovery finds the TV, its id becomes the topics' device, then connect. */
    private void connect() throws Exception {
        presenter.startDiscovery();
        TestGateway.await(() -> endpoints != null);
        assertEquals(1, endpoints.size());
        assertEquals("Living room", endpoints.get(0).getFriendlyName());
        KidsModeMqttManager.getInstance().setDeviceId(endpoints.get(0).getSN());
        presenter.stopDiscovery();
        TestGateway.await(() -> connections.contains("true"));
    }

    private EventModel1 reply(String topic, String name) throws Exception {
        TestGateway.await(() -> !messages.isEmpty());
        String message = messages.remove(0);
        assertTrue(message, message.startsWith(topic + " "));
        MqttDeneralEventModel event = new Gson().fromJson(message.substring(topic.length() + 1), MqttDeneralEventModel.class);
        assertEquals(name, event.getEvent().getHeader().getName());
        return event.getEvent();
    }

    private static Map<String, Object> properties(List<PropertyModel> list) {
        Map<String, Object> map = new HashMap<>();
        for (PropertyModel property : list) {
            map.put(property.getName(), property.getValue());
        }
        return map;
    }
}
