/*
 * Reads a system property through a native helper and returns the default when the lookup fails.
 */
package com.ixlalor.optvassistant.utils;

import android.util.Log;

import device.framework.system.properties.SystemPropertiesNative;

public class SystemPropertiesUtils {
    public static String get(String key, String def) {
        String prop = def;
        try {
            prop = SystemPropertiesNative.get(key, def);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            Log.e("OptvSystemProperties", "SystemPropertiesNative.get Error!  NoSuchMethod!" + e);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OptvSystemProperties", "SystemPropertiesNative.get Error!" + e);
        }
        return prop;
    }
}
