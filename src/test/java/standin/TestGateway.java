package standin;

import android.content.Context;
import android.os.Looper;

import com.ixlalor.accountsdk.OPAuth;
import com.ixlalor.accountsdk.config.OPAuthEnvConfig;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in and membership stand-ins on one loopback port, started once per test sandbox, and a
 * signing key made for the tests.
 */
public final class TestGateway {
    public static final SignInServer SIGN_IN = new SignInServer();
    public static final MembershipServer MEMBERSHIP = new MembershipServer();
    public static final String URL;
    public static final KeyPair KEYS;
    public static final String PRIVATE_KEY;

    static {
        try {
            URL = LoopbackServer.baseUrl(LoopbackServer.start(0, SIGN_IN, MEMBERSHIP));
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KEYS = generator.generateKeyPair();
            PRIVATE_KEY = Base64.getEncoder().encodeToString(KEYS.getPrivate().getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String publicKey() {
        return Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
    }

    /** Configures the account SDK the way the app does at its start. */
    public static void initAccount(Context context) {
        OPAuth.initConfig(new OPAuthEnvConfig.Builder().serverUrl(URL).clientId("test-client")
                .clientSecret("test-secret").privateKey(PRIVATE_KEY).webUrl(URL).debug(true).context(context));
    }

    /** Runs the main looper until done holds (the stand-ins answer on other threads), 10 s at most. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
