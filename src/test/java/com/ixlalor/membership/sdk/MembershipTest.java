package com.ixlalor.membership.sdk;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixlalor.membership.sdk.base.model.BaseModel;
import com.ixlalor.membership.sdk.listener.OptvassistantMemberCallBack;
import com.ixlalor.membership.sdk.module.member.bridge.MemberJsInterface;
import com.ixlalor.membership.sdk.module.member.view.MemberActivity;
import com.ixlalor.membership.sdk.notification.NotificationJobService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import standin.TestGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Member card, TV binding through the member page's bridge and the reminder, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String tvUuid = "tv-" + System.nanoTime();

    /** the TV the phone is connected to */
    private class ConnectedTv implements OptvassistantMemberCallBack {
        public String getDeviceName() { return "Living room"; }
        public String getModel() { return "TV-55"; }
        public boolean isConnected() { return true; }
        public void onMemberBindStatusChanged(boolean bindStatus) {}
        public void onMemberLevelChanged() {}
        public String getIMEI() { return "SERIAL-0001"; }
        public String getUUID() { return tvUuid; }
    }

    @Before
    public void setUp() {
        TestGateway.initAccount(app);
        OPMemberAgent.init(new OPMemberAgent.Builder().setAlitaGatewayURL(TestGateway.URL)
                .setWebURL(TestGateway.URL + "member/").setAlitaClientId("test-client")
                .setAlitaClientSecret("test-secret").setAlitaPrivateKey(TestGateway.PRIVATE_KEY)
                .setChannel(app.getPackageName()).setDebug(false).setCallback(new ConnectedTv()).build(app));
    }

    @Test
    public void theMemberCardIsUnpaidWithPrices() throws Exception {
        List<Object> cards = new ArrayList<>();
        OPMemberAgent.getInstance().getMemberCardAtTV(TestGateway.SIGN_IN.signIn("Ann", "ann@example.com"), "", "",
                new BaseModel.Result<Object>() {
                    public void onSuccess(Object data) { cards.add(data); }
                    public void onFailure(String errCode, String errMsg) { cards.add(errCode); }
                    public void onNetError(int code, String message) { cards.add(message); }
                });
        TestGateway.await(() -> !cards.isEmpty());
        JsonObject data = new Gson().toJsonTree(cards.get(0)).getAsJsonObject();
        JsonObject card = data.getAsJsonObject("memberTvCard");
        assertNotEquals(2, card.get("memberStatus").getAsInt());
        assertTrue(card.get("salePriceText").getAsString().length() > 0);
        assertTrue(card.get("oriPriceText").getAsString().length() > 0);
        assertEquals("member.tv.app.card.fetch", TestGateway.MEMBERSHIP.lastRouterForm().get("method"));
    }

    @Test
    public void theMemberPageBindsThenUnbindsTheTv() throws Exception {
        String token = TestGateway.SIGN_IN.signIn("Ann", "ann@example.com");
        WebView page = openMemberPage(token);
        MemberJsInterface bridge = (MemberJsInterface) shadowOf(page).getJavascriptInterface("JSBridge");

        bridge.onAsyncEvent("{\"method\":\"TV_BIND_DEVICE\",\"callback\":\"bound\"}");
        JSONObject reply = TestGateway.awaitPageReply(page, "bound");
        assertEquals(200, reply.getInt("code"));
        assertEquals(token, TestGateway.MEMBERSHIP.bindingOf(tvUuid));
        JSONObject biz = new JSONObject(TestGateway.MEMBERSHIP.lastRouterForm().get("biz_content"));
        assertEquals("TV-55", biz.getString("model"));
        assertEquals("Living room", biz.getString("deviceName"));

        bridge.onAsyncEvent("{\"method\":\"TV_UNBIND_DEVICE\",\"callback\":\"unbound\"}");
        assertEquals(200, TestGateway.awaitPageReply(page, "unbound").getInt("code"));
        assertNull(TestGateway.MEMBERSHIP.bindingOf(tvUuid));
    }

    @Test
    public void aFailedBindAnswersThePageWithTheError() throws Exception {
        WebView page = openMemberPage(TestGateway.SIGN_IN.signIn("Ann", "ann@example.com"));
        MemberJsInterface bridge = (MemberJsInterface) shadowOf(page).getJavascriptInterface("JSBridge");
        String other = TestGateway.SIGN_IN.signIn("Bob", "bob@example.com");
        bridge.onAsyncEvent("{\"method\":\"TV_BIND_DEVICE\",\"callback\":\"first\"}");
        TestGateway.awaitPageReply(page, "first");
        WebView otherPage = openMemberPage(other);
        MemberJsInterface otherBridge = (MemberJsInterface) shadowOf(otherPage).getJavascriptInterface("JSBridge");

        otherBridge.onAsyncEvent("{\"method\":\"TV_BIND_DEVICE\",\"callback\":\"second\"}");
        JSONObject reply = TestGateway.awaitPageReply(otherPage, "second");
        assertEquals(300, reply.getInt("code"));
        assertEquals("DEVICE_BOUND_BY_OTHER", reply.getString("errCode"));
        assertNotEquals(other, TestGateway.MEMBERSHIP.bindingOf(tvUuid));
    }

    @Test
    public void theReminderNotifiesWithTheCopywriting() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(NotificationJobService.class.getName(), jobs.getPendingJob(19).getService().getClassName());

        NotificationJobService service = Robolectric.buildService(NotificationJobService.class).create().get();
        service.onStartJob(null);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestGateway.await(() -> shadowOf(notifications).getNotification(8193) != null);
        Notification notification = shadowOf(notifications).getNotification(8193);
        assertEquals("Your TV membership is waiting", shadowOf(notification).getContentTitle().toString());
        assertEquals("Bind your TV to get the member benefits", shadowOf(notification).getContentText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MemberActivity.class.getName(), opens.getComponent().getClassName());
        // tapped: the member page opens
        MemberActivity page = Robolectric.buildActivity(MemberActivity.class, opens).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.web_container)).getChildAt(0);
        assertEquals(AgentConfig.getWebUrl(), shadowOf(web).getLastLoadedUrl());
    }

    private WebView openMemberPage(String token) {
        Intent intent = new Intent(app, MemberActivity.class).putExtra("account_token", token)
                .putExtra("packageName", app.getPackageName()).putExtra("baseUrl", TestGateway.URL + "member/");
        MemberActivity activity = Robolectric.buildActivity(MemberActivity.class, intent).setup().get();
        return (WebView) ((ViewGroup) activity.findViewById(R.id.web_container)).getChildAt(0);
    }

}
