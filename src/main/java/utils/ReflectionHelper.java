package utils;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads fields and calls methods by name, so that members of newer APIs are reached only where
 * they exist.
 */
public class ReflectionHelper {
    private static final String TAG = "ReflectionHelper";

    public static Object getConstantValue(Class<?> clazz, String name) {
        try {
            return clazz.getField(name).get(null);
        } catch (Exception e) {
            Log.e(TAG, "no constant " + name, e);
            return null;
        }
    }

    public static Object invokeInstanceMethod(Object target, String name, Class<?>[] parameterTypes, Object[] args) {
        try {
            Method method = target.getClass().getMethod(name, parameterTypes);
            return method.invoke(target, args);
        } catch (Exception e) {
            Log.e(TAG, "cannot call " + name, e);
            return null;
        }
    }
}
