// Stand-in for the Xposed framework's API (not served by any registry): called members only.
// It finds each hook's target as the framework does and records the callback; it rewrites no
// code: the recorded callbacks (hooks) show what a module hooked.
package de.robv.android.xposed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class XposedBridge {
    /** Every hooked method or constructor with its callbacks, in the order they were hooked. */
    public static final Map<Member, List<XC_MethodHook>> hooks = new LinkedHashMap<>();

    private XposedBridge() {
    }

    public static void log(String text) {
        System.out.println("Xposed: " + text);
    }

    public static void log(Throwable t) {
        System.out.println("Xposed: " + t);
    }

    public static synchronized void hookMethod(Member method, XC_MethodHook callback) {
        if (!(method instanceof Method) && !(method instanceof Constructor))
            throw new IllegalArgumentException("Only methods and constructors can be hooked: " + method);
        List<XC_MethodHook> callbacks = hooks.get(method);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            hooks.put(method, callbacks);
        }
        callbacks.add(callback);
    }

    public static void hookAllMethods(Class<?> clazz, String methodName, XC_MethodHook callback) {
        for (Method method : clazz.getDeclaredMethods())
            if (method.getName().equals(methodName))
                hookMethod(method, callback);
    }

    public static void hookAllConstructors(Class<?> clazz, XC_MethodHook callback) {
        for (Constructor<?> constructor : clazz.getDeclaredConstructors())
            hookMethod(constructor, callback);
    }

    /** Calls the method itself, past its hooks. */
    public static Object invokeOriginalMethod(Member method, Object thisObject, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        if (method instanceof Method) {
            ((Method) method).setAccessible(true);
            return ((Method) method).invoke(thisObject, args);
        }
        throw new IllegalArgumentException("Not a method: " + method);
    }
}
