/*
 * Gathers device identity and build details. It gets an ID from a system content provider, falling
 * back to the secure-settings ID, and RSA-encrypts the IMEI and serial. It reads a parameter flag
 * from a hidden system service through reflection, builds a build label from system properties and
 * the display build string, and reports the current language tag. Each encrypted identifier goes
 * through RsaCrypto.encryptWithKey with one embedded public key and comes back as Base64 text. The
 * build label is computed once and then served from a static field.
 */
package com.ixlalor.membership.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

public final class DeviceUtils {
    /**
     * Holds the result of getBuildVersion; an empty value counts as not yet computed.
     */
    private static String cachedVersion;

    /**
     * An empty provider result falls back to ANDROID_ID, and a null or listed ANDROID_ID becomes
     * "", so this never returns null.
     */
    public static String getDeviceUniqueId(Context context) {
        String deviceId = getSecurityUuid(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The listed constant is treated the same as a missing ID.
            if (deviceId == null || "9774d56d682e549c".equals(deviceId)) {
                deviceId = "";
            }
        }
        return deviceId;
    }

    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = (String) ReflectUtils.invokeMethod(
                manager, "android.telephony.TelephonyManager",
                "getImei",
                new Class[]{int.class}, new Object[]{0});
        if (TextUtils.isEmpty(imei)) {
            Logger2.logDebug("get device imei empty");
        } else {
            try {
                return RsaCrypto.encryptWithKey(imei, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDmX+bEIVJfGs9+Khz21zYlr4nFHCTj2JsHT1OgFAklhApmFAVkV9AzSx21RuXvO6Dn/6btsTtoVQUoe2qrkBUB5CELW6lIKaw25imRl6o6hd2mtprl+HM+zSS36bbugR8DEvFQFJxH4COd3WdhV7mB9t/csA0yhAl7h8he0G2FeQIDAQAB");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Uses ContentResolver.call on the named provider; any Throwable is swallowed and gives null,
     * as does a null Bundle.
     */
    private static String getSecurityUuid(Context context) {
        Uri uri = Uri.parse("content://com.ixlalor.security.database.SafeProvider");
        String key = "query_oneplus_security_uuid";
        try {
            Bundle bundle = context.getContentResolver().call(uri, key, null, null);
            return bundle != null ? bundle.getString("op_security_uuid") : null;
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * Fetches the ParamService binder from the hidden ServiceManager, wraps it with the matching
     * Stub, then reads integer parameter 24 synchronously. It is true only when that value is 3,
     * and any reflective failure prints a trace and gives false.
     */
    public static boolean isParamFlagSet() {
        boolean result = false;
        Object paramService = null;
        try {
            Method getService = Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class);
            Object iBinder = getService.invoke(null, "ParamService");
            Class<?> iParamService;
            // Up to API 28 the stub class lives in one package, later in another.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                iParamService = Class.forName("com.oem.os.IParamService$Stub");
            } else {
                iParamService = Class.forName("com.ixlalor.os.IParamService$Stub");
            }
            Method asInterface = iParamService.getMethod("asInterface", IBinder.class);
            paramService = asInterface.invoke(null, iBinder);
            Method getParamIntSYNC = paramService.getClass().getMethod("getParamIntSYNC", int.class);
            int flag = ((int) getParamIntSYNC.invoke(paramService, 24));
            if (flag == 3) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds "<type> <channel> <version>". Example: model check 1 matches, ro.build.beta=1, alpha
     * unset and DISPLAY "XYZ_11_A.12" give "O2 OBT A.12".
     */
    public static String getBuildVersion() {
        if (!TextUtils.isEmpty(cachedVersion)) {
            return cachedVersion;
        }

        StringBuilder builder = new StringBuilder();
        String buildType = SystemProperties.ModelChecker.matchesModel(0)
                ? "H2"
                : SystemProperties.ModelChecker.matchesModel(1) ? "O2" : "";
        // When neither model matches, the type is empty and the label starts with a space.
        builder.append(buildType).append(" ");

        boolean isAlpha;
        boolean isBeta;
        boolean isMea = false;
        boolean isDp;

        isAlpha = "1".equals(SystemProperties.get("ro.build.alpha", ""));
        isBeta = "1".equals(SystemProperties.get("ro.build.beta", ""));

        String romVersion = SystemProperties.get("ro.rom.version", "");
        // The second ROM property is read only when the first lacks "MEA".
        if (romVersion.toUpperCase().contains("MEA")) {
            isMea = true;
        } else {
            romVersion = SystemProperties.get("ro.oxygen.version", "");
            if (romVersion.toUpperCase().contains("MEA")) {
                isMea = true;
            }
        }

        isDp = "1".equals(SystemProperties.get("ro.build.dp", ""));

        // Alpha without beta matches no branch, so the channel is empty and two spaces end up
        // adjacent.
        if (isAlpha && isBeta) {
            builder.append("CBT");
        } else if (!isAlpha && isBeta) {
            builder.append("OBT");
        } else if (!isAlpha && !isBeta) {
            if (isMea) {
                builder.append("MEA");
            } else if (isDp) {
                builder.append("DP");
            } else {
                builder.append("Stable");
            }
        }

        builder.append(" ");
        String version = Build.DISPLAY;
        // Keeps the text after the last underscore; with none, lastIndexOf gives -1 and the whole
        // DISPLAY string is kept.
        version = version.substring(version.lastIndexOf("_") + 1);
        builder.append(version);
        cachedVersion = builder.toString();
        return cachedVersion;
    }

    /**
     * On API 24+ this takes the first entry of the user's locale list, otherwise the default
     * Locale; either yields a BCP 47 tag such as "en-US".
     */
    public static String getLanguageTag() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? LocaleList.getDefault().get(0) : Locale.getDefault())
                .toLanguageTag();
    }

    /**
     * Returns null on any failure instead of throwing.
     */
    public static String encryptRsa(String data) {
        try {
            return RsaCrypto.encryptWithKey(data, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDmX+bEIVJfGs9+Khz21zYlr4nFHCTj2JsHT1OgFAklhApmFAVkV9AzSx21RuXvO6Dn/6btsTtoVQUoe2qrkBUB5CELW6lIKaw25imRl6o6hd2mtprl+HM+zSS36bbugR8DEvFQFJxH4COd3WdhV7mB9t/csA0yhAl7h8he0G2FeQIDAQAB");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Encrypts gsm.serial, or "" when unset. If encryption throws, the plain property value is
     * returned instead.
     */
    public static String getSerialNumber() {
        String serialNumber = SystemProperties.get("gsm.serial", "");
        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = "";
        }
        try {
            return RsaCrypto.encryptWithKey(serialNumber, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDmX+bEIVJfGs9+Khz21zYlr4nFHCTj2JsHT1OgFAklhApmFAVkV9AzSx21RuXvO6Dn/6btsTtoVQUoe2qrkBUB5CELW6lIKaw25imRl6o6hd2mtprl+HM+zSS36bbugR8DEvFQFJxH4COd3WdhV7mB9t/csA0yhAl7h8he0G2FeQIDAQAB");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serialNumber;
    }
}
