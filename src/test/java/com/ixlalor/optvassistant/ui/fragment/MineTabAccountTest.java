package com.ixlalor.optvassistant.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.accountbase.PrefUtils;
import com.ixlalor.accountsdk.module.login.view.LoginCommonActivity;
import com.ixlalor.membership.sdk.module.member.bridge.MemberJsInterface;
import com.ixlalor.membership.sdk.module.member.view.MemberActivity;
import com.ixlalor.membership.sdk.module.privacy.PrivacyActivity;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.service.BrowserUpnpService;
import com.ixlalor.optvassistant.service.OPTVBackgroundService;
import com.ixlalor.optvassistant.ui.activity.OPChangeDeviceActivity;
import com.ixlalor.optvassistant.ui.activity.OPHomeActivity;
import com.ixlalor.optvassistant.utils.AccountUtils;
import com.ixlalor.optvassistant.widget.OPDeviceDataView;
import com.ixlalor.stubs.tv.StandInTv;
import com.ixlalor.tv.call.api.TvApiClient;

import app.login.js.JsBridge;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TestGateway;
import standin.TestNetwork;

/** The account and the membership as the Mine tab of the home screen reaches them, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MineTabAccountTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcessOnWifi() throws Exception {
        // as in a new process: no account helper nor device model of an earlier test's application
        for (Class<?> type : new Class<?>[]{AccountUtils.class, ControlModel.class,
                Class.forName("com.ixlalor.optvassistant.database.DatabaseHelper")}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field context = AccountUtils.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(null, app);
        TestNetwork.showWifi(app);
        TestGateway.SIGN_IN.toString(); // the stand-in servers run
    }

    /** The home screen started the way its launcher does, the consent accepted, the Mine tab selected. */
    private OPHomeActivity mineTab() {
        return HomeTab.open(R.id.menu_mine).get();
    }

    /** The next activity started of that class (earlier ones of other classes are passed over). */
    private Intent started(Class<? extends Activity> type) throws Exception {
        Intent[] found = new Intent[1];
        TestGateway.await(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Signs in through the Mine tab's sign-in entry and the login page; its token. */
    private String signIn(OPHomeActivity home, String name) throws Exception {
        TestGateway.await(() -> home.findViewById(R.id.account_settings).isShown());
        home.findViewById(R.id.account_settings).performClick();
        Intent login = started(LoginCommonActivity.class);
        assertEquals(TestGateway.URL + "account/sdk/login", login.getStringExtra("extra_url"));
        JsBridge bridge = bridge(Robolectric.buildActivity(LoginCommonActivity.class, login).setup().get());
        // the page's part: the user signs in on the stand-in's page, which hands its reply to the bridge
        String token = TestGateway.SIGN_IN.signIn(name, name.toLowerCase() + "@example.com");
        JSONObject reply = new JSONObject().put("token", token).put("info", "{}");
        bridge.onSyncEvent(new JSONObject().put("method", "LOGIN_SUCCESS").put("params", reply.toString()).toString());
        bridge.onSyncEvent("{\"method\":\"FINISH_LOGIN_PAGE\"}");
        TestGateway.await(() -> name.equals(text(home, R.id.user_name_text)));
        return token;
    }

    /** The JSBridge that the account page's script calls. */
    private static JsBridge bridge(Activity page) {
        return (JsBridge) shadowOf((WebView) page.findViewById(com.ixlalor.accountsdk.R.id.webview)).getJavascriptInterface("JSBridge");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signsInFromTheMineTabWhichShowsTheUserAndTheUnpaidCard() throws Exception {
        OPHomeActivity home = mineTab();
        assertEquals(home.getString(R.string.log_into_account), text(home, R.id.user_name_text));
        signIn(home, "Ann");
        assertEquals("ann@example.com", text(home, R.id.user_email_text));
        // the member card: unpaid, with the prices
        TestGateway.await(() -> home.findViewById(R.id.value_benefits_layout).isShown());
        assertEquals("4.99", text(home, R.id.sale_price_text));
        assertEquals("9.99", text(home, R.id.ori_price_text));
        assertEquals("USD/month", text(home, R.id.rc_normal_member_price_unit_text));
        assertEquals(View.VISIBLE, home.findViewById(R.id.normal_member_panel).getVisibility());

        // the same entry now opens the account settings page, where the user signs out
        home.findViewById(R.id.account_settings).performClick();
        Intent settings = started(LoginCommonActivity.class);
        assertEquals(TestGateway.URL + "account/sdk/setting", settings.getStringExtra("extra_url"));
        bridge(Robolectric.buildActivity(LoginCommonActivity.class, settings).setup().get())
                .onSyncEvent("{\"method\":\"FORCE_LOGOUT_ACCOUNT\"}");
        TestGateway.await(() -> home.getString(R.string.log_into_account).equals(text(home, R.id.user_name_text)));
        assertEquals("", PrefUtils.getString(app, "account_token", ""));
    }

    @Test
    public void aTokenTheServerDidNotIssueOpensTheLoginPageAndTheMineTabShowsNoUser() throws Exception {
        PrefUtils.commitString(app, "account_token", "not-issued");
        OPHomeActivity home = mineTab();
        Intent login = started(LoginCommonActivity.class);
        assertEquals(TestGateway.URL + "account/sdk/login", login.getStringExtra("extra_url"));
        assertEquals("", PrefUtils.getString(app, "account_token", ""));
        assertEquals(home.getString(R.string.log_into_account), text(home, R.id.user_name_text));
        // the points panel, tapped before any points loaded, opens nothing
        home.findViewById(R.id.rcc_coins_layout).performClick();
    }

    @Test
    public void theMemberPageFromTheMineTabConnectsBindsAndUnbindsTheTvUntilTheSessionEnds() throws Exception {
        StandInTv tv = new StandInTv(TestNetwork.showWifi(app), 600);
        tv.state.name = "Living room";
        tv.start();
        try {
            // the services that the home screen binds, as the system would hand them over
            for (Class<? extends Service> type : List.of(OPTVBackgroundService.class, BrowserUpnpService.class)) {
                Service service = Robolectric.setupService(type);
                Intent bind = new Intent(app, type);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, type), service.onBind(bind));
            }
            OPHomeActivity home = mineTab();
            String token = signIn(home, "Ann");
            // the card asks to try later until it has loaded for the signed-in user
            TestGateway.await(() -> {
                home.findViewById(R.id.value_benefits_layout).performClick();
                return shadowOf(app).peekNextStartedActivity() != null;
            });
            Intent member = started(MemberActivity.class);
            assertEquals(token, member.getStringExtra("account_token"));
            assertEquals(TestGateway.URL + "member/", member.getStringExtra("baseUrl"));
            MemberActivity activity = Robolectric.buildActivity(MemberActivity.class, member).setup().get();
            WebView page = (WebView) ((ViewGroup) activity.findViewById(com.ixlalor.membership.sdk.R.id.web_container)).getChildAt(0);
            MemberJsInterface bridge = (MemberJsInterface) shadowOf(page).getJavascriptInterface("JSBridge");

            // no TV yet: the page opens the device screen in mode 1001, which answers the page once a TV is connected
            JSONObject intent = new JSONObject().put("packageName", app.getPackageName())
                    .put("className", OPChangeDeviceActivity.class.getName())
                    .put("extras", new JSONObject()
                            .put("extra_start_mode", new JSONObject().put("type", "int").put("extra", "1001"))
                            .put("extra_callback", new JSONObject().put("type", "String").put("extra", "tvChosen")));
            bridge.onAsyncEvent(new JSONObject().put("method", "START_EXPECT_ACTIVITY")
                    .put("params", new JSONObject().put("data", new JSONArray().put(intent)).toString()).toString());
            Activity devices = Robolectric.buildActivity(OPChangeDeviceActivity.class, started(OPChangeDeviceActivity.class)).setup().get();
            TestGateway.await(() -> row(devices, "Living room") != null);
            row(devices, "Living room").performClick();
            assertTrue(new JSONObject(TestGateway.awaitPageReply(page, "tvChosen").getString("data")).getBoolean("result"));
            assertTrue(devices.isFinishing());

            // bind, then unbind the TV: the stand-in's binding of the TV's uuid changes
            String uuid = TvApiClient.getInstance().getUniqueId();
            bridge.onAsyncEvent("{\"method\":\"TV_BIND_DEVICE\",\"callback\":\"bound\"}");
            assertEquals(200, TestGateway.awaitPageReply(page, "bound").getInt("code"));
            assertEquals(token, TestGateway.MEMBERSHIP.bindingOf(uuid));
            JSONObject biz = new JSONObject(TestGateway.MEMBERSHIP.lastRouterForm().get("biz_content"));
            assertEquals("Living room", biz.getString("deviceName"));
            assertEquals(tv.state.model, biz.getString("model"));
            bridge.onAsyncEvent("{\"method\":\"TV_UNBIND_DEVICE\",\"callback\":\"unbound\"}");
            assertEquals(200, TestGateway.awaitPageReply(page, "unbound").getInt("code"));
            assertEquals(null, TestGateway.MEMBERSHIP.bindingOf(uuid));

            // the privacy page
            bridge.startPrivacyActivity(TestGateway.URL + "member/privacy");
            Activity privacy = Robolectric.buildActivity(PrivacyActivity.class, started(PrivacyActivity.class)).setup().get();
            WebView privacyPage = (WebView) ((ViewGroup) privacy.findViewById(com.ixlalor.membership.sdk.R.id.web_container)).getChildAt(0);
            assertEquals(TestGateway.URL + "member/privacy", shadowOf(privacyPage).getLastLoadedUrl());

            // the session ends at the server: the bind is refused, the app signs out, tells the page and opens the login page
            TestGateway.SIGN_IN.endSession(token);
            bridge.onAsyncEvent("{\"method\":\"TV_BIND_DEVICE\",\"callback\":\"refused\"}");
            assertEquals(TestGateway.URL + "account/sdk/login", started(LoginCommonActivity.class).getStringExtra("extra_url"));
            TestGateway.await(() -> "javascript:onAccountStatusChanged()".equals(shadowOf(page).getLastEvaluatedJavascript()));
            assertEquals("", PrefUtils.getString(app, "account_token", ""));
            TestGateway.await(() -> home.getString(R.string.log_into_account).equals(text(home, R.id.user_name_text)));
        } finally {
            tv.stop();
        }
    }

    private static OPDeviceDataView row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.fragment_casting_device_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            OPDeviceDataView row = (OPDeviceDataView) list.getChildAt(i);
            if (name.equals(row.getDeviceInfo().getName())) {
                return row;
            }
        }
        return null;
    }

}
