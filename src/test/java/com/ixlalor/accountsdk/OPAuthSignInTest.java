package com.ixlalor.accountsdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import app.auth.ModifyUserNameCallback;
import app.login.js.JsBridge;

import com.ixlalor.accountbase.PrefUtils;
import com.ixlalor.accountsdk.auth.OPAuthInfo;
import com.ixlalor.accountsdk.auth.OPAuthListener;
import com.ixlalor.accountsdk.entity.AuthUserInfo;
import com.ixlalor.accountsdk.entity.ModifyUserNameInfo;
import com.ixlalor.accountsdk.listener.ILoginListener;
import com.ixlalor.accountsdk.module.login.view.LoginCommonActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.TestGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, account info and sign-out against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OPAuthSignInTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<AuthUserInfo> results = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private OPAuthInfo authInfo;
    private final OPAuthListener<AuthUserInfo> collect = new OPAuthListener<AuthUserInfo>() {
        public void onReqStart() {}
        public void onReqLoading() {}
        public void onReqFinish(AuthUserInfo data) { results.add(data); }
        public void onReqComplete() {}
    };
    /** reacts like the app's listener: a login fetches the account info */
    private final ILoginListener loginListener = new ILoginListener() {
        public void onLogin(Context context) {
            events.add("login");
            OPAuth.getAccountInfo(context, authInfo, collect);
        }
        public void onChanged(Context context) { events.add("changed"); }
        public void onLogout(Context context) { events.add("logout"); }
    };

    @Before
    public void setUp() {
        TestGateway.initAccount(app);
        authInfo = new OPAuthInfo.Builder(app).appId("test-client").build();
        OPAuth.addILoginListener(loginListener);
    }

    @After
    public void tearDown() {
        OPAuth.removeILoginListener(loginListener);
    }

    @Test
    public void signInOnTheLoginPageThenTheAccountInfoComesSigned() throws Exception {
        OPAuth.reqAccountInfo(app, authInfo, collect);
        assertEquals("1001", results.get(0).resultCode);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TestGateway.URL + "account/sdk/login", intent.getStringExtra("extra_url"));

        LoginCommonActivity page = Robolectric.buildActivity(LoginCommonActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        assertEquals(TestGateway.URL + "account/sdk/login", shadowOf(webView).getLastLoadedUrl());
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("JSBridge");
        // the page's part: the user signs in on the stand-in and the page hands the reply to the bridge
        String reply = post(TestGateway.URL + "account/sdk/login", "userName=Ann&email=ann%40example.com");
        bridge.onSyncEvent(new JSONObject().put("method", "LOGIN_SUCCESS").put("params", reply).toString());
        bridge.onSyncEvent("{\"method\":\"FINISH_LOGIN_PAGE\"}");
        assertTrue(page.isFinishing());

        TestGateway.await(() -> results.size() == 2);
        AuthUserInfo info = results.get(1);
        assertTrue(info.isLogin);
        assertEquals(new JSONObject(reply).getString("token"), info.getAuthToken());
        JSONObject user = new JSONObject(info.getJsonString());
        assertEquals("Ann", user.getString("userName"));
        assertEquals("ann@example.com", user.getString("email"));
        assertTrue(events.contains("login"));

        Map<String, String> form = TestGateway.SIGN_IN.lastRouterForm();
        assertEquals("user.get.internal", form.get("method"));
        assertEquals("json", form.get("format"));
        assertEquals("UTF-8", form.get("charset"));
        assertEquals("RSA2", form.get("sign_type"));
        assertEquals("1.0", form.get("version"));
        assertEquals("test-client", form.get("client_id"));
        assertEquals("121312312", form.get("access_token"));
        assertTrue(form.get("timestamp").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        JSONObject biz = new JSONObject(form.get("biz_content"));
        assertEquals("3", biz.getString("client"));
        assertEquals("3", biz.getString("deviceType"));
        assertEquals("40", biz.getString("app"));
        assertEquals(app.getPackageName(), biz.getString("packageName"));
        assertEquals(info.getAuthToken(), biz.getString("token"));
        for (String key : new String[]{"deviceName", "deviceId", "lang", "version"}) {
            assertTrue(key, biz.has(key));
        }
        // SHA256withRSA over the sorted non-blank k=v pairs of all fields but the signature
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(form).entrySet()) {
            if (!field.getKey().equals("sign") && !field.getValue().trim().isEmpty()) {
                content.append(content.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
            }
        }
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(TestGateway.publicKey()))));
        verifier.update(content.toString().getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.getDecoder().decode(form.get("sign"))));
    }

    @Test
    public void aTokenTheServerDidNotIssueSignsOutAndOpensTheLoginPage() throws Exception {
        PrefUtils.commitString(app, "account_token", "not-issued");
        OPAuth.getAccountInfo(app, authInfo, collect);
        TestGateway.await(() -> results.size() == 1);

        assertFalse(results.get(0).isLogin);
        assertEquals("3040", results.get(0).resultCode);
        assertFalse(OPAuth.isLogin(app, authInfo));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginCommonActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(TestGateway.URL + "account/sdk/login", intent.getStringExtra("extra_url"));
        TestGateway.await(() -> events.contains("logout"));
    }

    @Test
    public void aRenameTheServerRefusesIsNoSuccess() {
        List<ModifyUserNameInfo> renames = new ArrayList<>();
        ModifyUserNameCallback callback = new ModifyUserNameCallback(null, new OPAuthListener<ModifyUserNameInfo>() {
            public void onReqStart() {}
            public void onReqLoading() {}
            public void onReqFinish(ModifyUserNameInfo data) { renames.add(data); }
            public void onReqComplete() {}
        });
        callback.onResponse(null, "{\"ret\":\"0\",\"errCode\":\"USER_NAME_INVALID\"}");
        callback.onResponse(null, "{\"ret\":\"1\"}");
        assertEquals("1002", renames.get(0).resultCode);
        assertEquals("1000", renames.get(1).resultCode);
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
