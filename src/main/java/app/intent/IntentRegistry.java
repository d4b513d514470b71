package app.intent;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

import app.message.SessionConfig;

/**
 * Turns the session config that comes with a start request into the intent that opens the app to be
 * mirrored: the package's entry activity, with the "specified" entries as string extras.
 */
public final class IntentRegistry {

    private static final IntentHandler LAUNCHER = (context, config) -> {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(config.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(config.getPackageName());
        }
        if (config.getSpecified() != null) {
            for (Map.Entry<String, String> e : config.getSpecified().entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
        }
        return intent;
    };

    private IntentRegistry() {
    }

    public static IntentHandler getHandler(SessionConfig config) {
        return LAUNCHER;
    }

    public interface IntentHandler {
        Intent buildIntent(Context context, SessionConfig config);
    }
}
