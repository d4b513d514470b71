/*
 * Stand-in for the device vendor's system-properties access (part of the phone's own framework, not
 * served by any registry), written from the app's one call: reads a system property through the
 * platform's android.os.SystemProperties.
 */
package device.framework.system.properties;

import java.lang.reflect.Method;

public final class SystemPropertiesNative {
    private SystemPropertiesNative() {
    }

    public static String get(String key, String def) throws Exception {
        Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
        return (String) get.invoke(null, key, def);
    }
}
