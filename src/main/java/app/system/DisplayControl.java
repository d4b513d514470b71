package app.system;

import android.annotation.SuppressLint;
import android.os.IBinder;

import app.media.buffer.Logger2;

/**
 * The built-in display's token and power mode, through the hidden SurfaceControl methods; both
 * answer null or false where the framework keeps them from this app.
 */
@SuppressLint("PrivateApi")
public final class DisplayControl {

    private static final String TAG = "ars";

    private DisplayControl() {
    }

    public static IBinder getBuiltInDisplay() {
        try {
            Class<?> sc = Class.forName("android.view.SurfaceControl");
            try {
                return (IBinder) sc.getMethod("getInternalDisplayToken").invoke(null);
            } catch (NoSuchMethodException e) {
                return (IBinder) sc.getMethod("getBuiltInDisplay", int.class).invoke(null, 0);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            Logger2.logErrorThrowable(TAG, "could not get built-in display", e);
            return null;
        }
    }

    public static boolean setPowerMode(IBinder displayToken, int mode) {
        try {
            Class.forName("android.view.SurfaceControl")
                    .getMethod("setDisplayPowerMode", IBinder.class, int.class)
                    .invoke(null, displayToken, mode);
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Logger2.logErrorThrowable(TAG, "could not set display power mode", e);
            return false;
        }
    }
}
