// Stand-in for the Xposed framework's API (not served by any registry): called members only.
// The reflection helpers do the real reflection; the hook helpers find their target as the
// framework does (throwing when it is absent) and record the callback with XposedBridge.
package de.robv.android.xposed;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XposedHelpers {

    private XposedHelpers() {
    }

    public static final class ClassNotFoundError extends Error {
        public ClassNotFoundError(Throwable cause) {
            super(cause);
        }
    }

    public static final class InvocationTargetError extends Error {
        public InvocationTargetError(Throwable cause) {
            super(cause);
        }
    }

    public static Class<?> findClass(String className, ClassLoader classLoader) {
        try {
            return Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException e) {
            throw new ClassNotFoundError(e);
        }
    }

    /**
     * The library returns an XC_MethodHook.Unhook that can later remove the hook. This stub
     * returns nothing, so a hook made through it cannot be undone.
     */
    public static void findAndHookMethod(Class<?> clazz, String methodName, Object... parameterTypesAndCallback) {
        XC_MethodHook callback = callbackOf(parameterTypesAndCallback);
        Class<?>[] types = parameterTypes(clazz.getClassLoader(), parameterTypesAndCallback);
        try {
            XposedBridge.hookMethod(clazz.getDeclaredMethod(methodName, types), callback);
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(clazz.getName() + '#' + methodName + Arrays.toString(types));
        }
    }

    public static void findAndHookMethod(String className, ClassLoader classLoader, String methodName,
                                         Object... parameterTypesAndCallback) {
        findAndHookMethod(findClass(className, classLoader), methodName, parameterTypesAndCallback);
    }

    /**
     * Like findAndHookMethod in this stub, this returns no Unhook, unlike the library.
     */
    public static void findAndHookConstructor(String className, ClassLoader classLoader,
                                              Object... parameterTypesAndCallback) {
        Class<?> clazz = findClass(className, classLoader);
        XC_MethodHook callback = callbackOf(parameterTypesAndCallback);
        Class<?>[] types = parameterTypes(classLoader, parameterTypesAndCallback);
        try {
            XposedBridge.hookMethod(clazz.getDeclaredConstructor(types), callback);
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(className + "#<init>" + Arrays.toString(types));
        }
    }

    private static XC_MethodHook callbackOf(Object[] parameterTypesAndCallback) {
        Object last = parameterTypesAndCallback.length == 0 ? null
                : parameterTypesAndCallback[parameterTypesAndCallback.length - 1];
        if (!(last instanceof XC_MethodHook))
            throw new IllegalArgumentException("no callback defined");
        return (XC_MethodHook) last;
    }

    /** The parameter types before the callback: classes, or class names found with the loader. */
    private static Class<?>[] parameterTypes(ClassLoader classLoader, Object[] parameterTypesAndCallback) {
        Class<?>[] types = new Class<?>[parameterTypesAndCallback.length - 1];
        for (int i = 0; i < types.length; i++) {
            Object type = parameterTypesAndCallback[i];
            // Any entry before the callback that is neither a Class nor a String fails here with
            // ClassCastException. The library throws ClassNotFoundError for such an entry.
            types[i] = type instanceof Class ? (Class<?>) type : findClass((String) type, classLoader);
        }
        return types;
    }

    public static Object callMethod(Object obj, String methodName, Object... args) {
        return invoke(findMethodFor(obj.getClass(), methodName, args), obj, args);
    }

    public static Object callStaticMethod(Class<?> clazz, String methodName, Object... args) {
        return invoke(findMethodFor(clazz, methodName, args), null, args);
    }

    private static Object invoke(Method method, Object obj, Object[] args) {
        try {
            return method.invoke(obj, args);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        } catch (InvocationTargetException e) {
            throw new InvocationTargetError(e.getCause());
        }
    }

    /** The first method of that name, in the class or its superclasses, that takes these arguments. */
    private static Method findMethodFor(Class<?> clazz, String methodName, Object[] args) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // The first method with a matching name and matching arguments wins. There is no
                // search for the most specific overload and no widening, so an Integer argument
                // fits an int parameter but not a long one, which the library's best-match lookup
                // would accept.
                if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new NoSuchMethodError(clazz.getName() + '#' + methodName + " for " + Arrays.toString(args));
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length)
            return false;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i].isPrimitive() ? boxed(types[i]) : types[i];
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i]))
                return false;
        }
        return true;
    }

    private static Class<?> boxed(Class<?> primitive) {
        if (primitive == int.class) return Integer.class;
        if (primitive == boolean.class) return Boolean.class;
        if (primitive == long.class) return Long.class;
        if (primitive == float.class) return Float.class;
        if (primitive == double.class) return Double.class;
        if (primitive == short.class) return Short.class;
        if (primitive == byte.class) return Byte.class;
        return Character.class;
    }

    public static Method[] findMethodsByExactParameters(Class<?> clazz, Class<?> returnType, Class<?>... parameterTypes) {
        List<Method> found = new ArrayList<>();
        for (Method method : clazz.getDeclaredMethods()) {
            if ((returnType == null || returnType == method.getReturnType())
                    && Arrays.equals(method.getParameterTypes(), parameterTypes)) {
                method.setAccessible(true);
                found.add(method);
            }
        }
        return found.toArray(new Method[0]);
    }

    private static Field findField(Class<?> clazz, String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldError(clazz.getName() + '#' + fieldName);
    }

    public static Object getObjectField(Object obj, String fieldName) {
        try {
            return findField(obj.getClass(), fieldName).get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    public static boolean getStaticBooleanField(Class<?> clazz, String fieldName) {
        try {
            return findField(clazz, fieldName).getBoolean(null);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    public static void setStaticBooleanField(Class<?> clazz, String fieldName, boolean value) {
        try {
            findField(clazz, fieldName).setBoolean(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }
}
