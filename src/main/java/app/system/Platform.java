package app.system;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.input.InputManager;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.InputEvent;

import java.lang.reflect.Method;

import app.media.buffer.Logger2;
import app.message.DisplayInfo;
import app.message.Size2;

/**
 * The device services that remote input needs, reached from the process's application. Event
 * injection and display power go through hidden framework methods, which only a system-signed
 * build may call; elsewhere they report failure.
 */
public final class Platform {

    private static final String TAG = "ars";
    // InputManager.INJECT_INPUT_EVENT_MODE_ASYNC
    private static final int INJECT_MODE_ASYNC = 0;

    private DisplayRegistry displayRegistry;
    private Clipboard clipboard;
    private Injector injector;
    private Power power;

    @SuppressLint("PrivateApi")
    static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application context", e);
        }
    }

    public synchronized DisplayRegistry getDisplayRegistry() {
        if (displayRegistry == null) {
            displayRegistry = new DisplayRegistry();
        }
        return displayRegistry;
    }

    public synchronized Clipboard getClipboard() {
        if (clipboard == null) {
            clipboard = new Clipboard();
        }
        return clipboard;
    }

    public synchronized Injector getInjector() {
        if (injector == null) {
            injector = new Injector();
        }
        return injector;
    }

    public synchronized Power getPower() {
        if (power == null) {
            power = new Power();
        }
        return power;
    }

    public static final class DisplayRegistry {
        /**
         * Size of the default display in its current orientation, and that orientation.
         */
        public DisplayInfo getDisplayInfo() {
            DisplayManager dm = context().getSystemService(DisplayManager.class);
            Display display = dm.getDisplay(Display.DEFAULT_DISPLAY);
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            return new DisplayInfo(new Size2(metrics.widthPixels, metrics.heightPixels), display.getRotation());
        }
    }

    public static final class Clipboard {
        public CharSequence getText() {
            ClipboardManager cm = context().getSystemService(ClipboardManager.class);
            ClipData clip = cm.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) {
                return null;
            }
            return clip.getItemAt(0).coerceToText(context());
        }

        public boolean setText(String text) {
            ClipboardManager cm = context().getSystemService(ClipboardManager.class);
            cm.setPrimaryClip(ClipData.newPlainText("ars", text));
            return true;
        }
    }

    public static final class Injector {
        /**
         * Targets the event at displayId and hands it to the input manager without waiting.
         */
        public boolean inject(InputEvent event, int displayId) {
            try {
                Method setDisplayId = InputEvent.class.getMethod("setDisplayId", int.class);
                setDisplayId.invoke(event, displayId);
                InputManager im = context().getSystemService(InputManager.class);
                Method inject = InputManager.class.getMethod("injectInputEvent", InputEvent.class, int.class);
                return (Boolean) inject.invoke(im, event, INJECT_MODE_ASYNC);
            } catch (ReflectiveOperationException | RuntimeException e) {
                Logger2.logErrorThrowable(TAG, "could not inject input event", e);
                return false;
            }
        }
    }

    public static final class Power {
        public boolean isInteractive() {
            return context().getSystemService(PowerManager.class).isInteractive();
        }
    }
}
