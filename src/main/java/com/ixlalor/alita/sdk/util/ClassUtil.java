package com.ixlalor.alita.sdk.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ClassUtil {
    /**
     * The class given as type argument index of clazz's generic superclass, walking up until a
     * parameterized superclass is found; Object when there is none.
     */
    public static Class<?> getSuperClassGenricType(Class<?> clazz, int index) {
        Class<?> current = clazz;
        while (current != null && current != Object.class) {
            Type type = current.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                if (index >= 0 && index < args.length && args[index] instanceof Class) {
                    return (Class<?>) args[index];
                }
                return Object.class;
            }
            current = current.getSuperclass();
        }
        return Object.class;
    }
}
