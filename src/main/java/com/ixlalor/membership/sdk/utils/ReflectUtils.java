package com.ixlalor.membership.sdk.utils;

import java.lang.reflect.Method;

public final class ReflectUtils {
    /**
     * Calls className's method name on obj; null when it is missing, not allowed or throws.
     */
    public static Object invokeMethod(Object obj, String className, String name, Class<?>[] types, Object[] args) {
        try {
            Method method = Class.forName(className).getMethod(name, types);
            return method.invoke(obj, args);
        } catch (Exception e) {
            Logger2.logDebug("invoke %s.%s failed: %s", className, name, e);
            return null;
        }
    }
}
