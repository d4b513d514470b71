package standin;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.ixlalor.accountsdk.OPAuth;
import com.ixlalor.accountsdk.config.OPAuthEnvConfig;
import com.ixlalor.optvassistant.OPTVAssistApp;
import com.ixlalor.optvassistant.bean.OPTVDevice;
import com.ixlalor.optvassistant.callback.ControlModel;
import com.ixlalor.optvassistant.common.ServiceConstants;
import com.ixlalor.tv.call.api.WifiListener;
import com.ixlalor.tv.call.api.bean.WifiDeviceInfo;

import org.json.JSONObject;

import java.net.URI;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in, membership, report, message-board and smart-home stand-ins, started once per test
 * sandbox on the gateway address that the app took from its settings file at its start (the report
 * and message-board addresses share it), and the signing key that the app decrypted there; the MQTT broker and the TV's kids-mode side
 * that the smart-home part answers for start on the first startKidsMode().
 */
public final class TestGateway {
    public static final SignInServer SIGN_IN = new SignInServer();
    public static final MembershipServer MEMBERSHIP = new MembershipServer(SIGN_IN);
    public static final MqttBroker BROKER = new MqttBroker();
    public static final KidsModeTv KIDS_TV = new KidsModeTv("tv-1", "Living room");
    private static boolean kidsModeStarted;
    public static final ReportServer REPORT = new ReportServer();
    public static final InteractServer INTERACT = new InteractServer();
    public static final String URL = ServiceConstants.gatewayUrls[OPTVAssistApp.envLevel];
    public static final String PRIVATE_KEY = ServiceConstants.selectedUrl;

    static {
        try {
            LoopbackServer.start(new java.net.URL(URL).getPort(), SIGN_IN, MEMBERSHIP, REPORT, INTERACT,
                    new SmartHomeServer(BROKER, KIDS_TV));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String publicKey() {
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            RSAPrivateCrtKey key = (RSAPrivateCrtKey) factory.generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            return Base64.getEncoder().encodeToString(factory.generatePublic(
                    new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())).getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the broker at the settings' mqtt address and the TV joins it, once. */
    public static synchronized void startKidsMode() throws Exception {
        if (!kidsModeStarted) {
            URI mqtt = URI.create(ServiceConstants.server("mqtt"));
            BROKER.start(mqtt);
            KIDS_TV.start(mqtt, BROKER);
            kidsModeStarted = true;
        }
    }

    /** Configures the account SDK the way the app does at its start. */
    public static void initAccount(Context context) {
        OPAuth.initConfig(new OPAuthEnvConfig.Builder().serverUrl(URL).clientId("test-client")
                .clientSecret("test-secret").privateKey(PRIVATE_KEY).webUrl(URL).debug(true).context(context));
    }

    /** Runs the main looper until done holds (the stand-ins answer on other threads), 10 s at most. */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The reply fromMemberSDK(...) that the member page got for its callback. */
    public static JSONObject awaitPageReply(WebView page, String callback) throws Exception {
        String prefix = "javascript:fromMemberSDK(";
        await(() -> {
            String script = shadowOf(page).getLastEvaluatedJavascript();
            return script != null && script.startsWith(prefix) && script.contains("\"method\":\"" + callback + "\"");
        });
        String script = shadowOf(page).getLastEvaluatedJavascript();
        return new JSONObject(script.substring(prefix.length(), script.length() - 1));
    }

    /** Connects by the TV's address as the device screens do, through the running background service's session. */
    public static void connectByIp(String ip) throws Exception {
        await(() -> ControlModel.getInstance().hasTvSession());
        BlockingQueue<WifiDeviceInfo> found = new LinkedBlockingQueue<>();
        ControlModel.getInstance().fetchData(ip, new WifiListener() {
            @Override
            public void onDeviceInfo(WifiDeviceInfo device) {
                found.add(device);
            }
        });
        ControlModel.getInstance().connectDevice(new OPTVDevice(awaitNext(found), false), false, null);
        await(() -> ControlModel.getInstance().getCurrentDevice() != null
                && ControlModel.getInstance().getCurrentDevice().isConnected());
    }

    /** The next value put into the queue (by a stand-in or a listener), running the main looper meanwhile, 10 s at most. */
    public static <T> T awaitNext(BlockingQueue<T> queue) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = queue.poll(25, TimeUnit.MILLISECONDS);
            if (value != null) {
                return value;
            }
        }
        throw new AssertionError("no answer");
    }
}
