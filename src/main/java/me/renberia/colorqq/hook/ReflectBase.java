/*
 * Reflection helpers shared by the hook classes: the current application context, field reads by
 * exact type and name walking up superclasses, field reads by matching the generic type's text on
 * the runtime class only, and method lookup by name, return type and exact parameters walking up
 * superclasses. Lookups report failure by returning null instead of throwing.
 */
package me.renberia.colorqq.hook;

import android.app.AndroidAppHelper;
import android.content.Context;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectBase {

    /**
     * Needs the process to have a current Application; before one exists there is nothing to take
     * a context from.
     */
    public Context getContext() {
        return AndroidAppHelper.currentApplication().getApplicationContext();
    }

    @SuppressWarnings(value = "unchecked")
    protected <T> T readField(Class clazz, Class<?> fieldType, String fieldName, Object instance) {
        try {
            Field field = findField(clazz, fieldType, fieldName);
            if (field == null) {
                return null;
            } else {
                return (T) field.get(instance);
            }
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings(value = "unchecked")
    protected <T> T readFieldOf(Object instance, Class<?> fieldType, String fieldName) {
        // Starts the search from the runtime class, so fields declared in superclasses of the
        // actual object are found too.
        return readField(instance.getClass(), fieldType, fieldName, instance);
    }

    /**
     * Searches only fields declared on the runtime class, not inherited ones, and returns the
     * first whose type text contains the given substring, so "List" matches a field typed
     * java.util.List<java.lang.String>.
     */
    public Object getFieldByTypeName(Object instance, String fieldTypeName) {
        Field[] fields = instance.getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            // For non-generic fields the text has a prefix such as "class " or "interface ", so
            // substring matching is needed rather than equality.
            if (field.getGenericType().toString().contains(fieldTypeName)) {
                try {
                    return field.get(instance);
                } catch (Exception e) {
                    XposedBridge.log(e);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Like getFieldByTypeName, but the field name must also match exactly, which narrows the pick
     * when several fields share a type.
     */
    public Object getFieldByNameAndType(Object instance, String fieldName, String fieldTypeName) {
        Field[] fields = instance.getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            if (field.getName().equals(fieldName) && field.getGenericType().toString().contains(fieldTypeName)) {
                try {
                    return field.get(instance);
                } catch (Exception e) {
                    XposedBridge.log(e);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Compares the type with ==, so a field declared as a supertype, or as int when Integer is
     * given, does not match; an empty name returns null without searching.
     */
    protected Field findField(Class<?> clazz, Class<?> fieldType, String fieldName) {
        if (clazz == null || fieldType == null || fieldName.isEmpty()) {
            return null;
        }
        Class<?> currentClass = clazz;
        do {
            Field[] fields = currentClass.getDeclaredFields();
            for (Field field : fields) {
                if (field.getType() == fieldType && field.getName().equals(fieldName)) {
                    field.setAccessible(true);
                    return field;
                }
            }
            // Walks up to Object, so the nearest declaration wins when a subclass hides a field
            // with the same name and type.
            currentClass = currentClass.getSuperclass();
        } while (currentClass != null);
        return null;
    }

    public Method findMethod(Class<?> clazz, Class<?> returnType, String methodName, Class<?>... parameterTypes) {
        if (clazz == null || returnType == null || methodName.isEmpty()) {
            return null;
        }
        Class<?> currentClass = clazz;
        do {
            // Returns the methods of this class whose return type and parameter list match
            // exactly; the name is checked afterward, and the search moves up one superclass at a
            // time.
            Method[] methods = XposedHelpers.findMethodsByExactParameters(currentClass, returnType, parameterTypes);
            for (Method method : methods) {
                if (method.getName().equals(methodName)) {
                    return method;
                }
            }
            currentClass = currentClass.getSuperclass();
        } while (currentClass != null);
        return null;
    }

}
