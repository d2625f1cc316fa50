/*
 * Part of the stand-in for the Firebase Realtime Database (no registry serves the Firebase
 * client, and its server cannot be had here): maps the app's record classes to and from the
 * local store's nodes (see LocalStore).
 */
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A record class is read and written through its public fields and its public getters and
 * setters (getX/isX, setX); members marked {@link Exclude} are left out. Numbers come back as
 * Long (whole) or Double, objects as maps.
 */
final class PojoMapper {
    private static final String TAG = "FirebaseDatabase";

    private PojoMapper() {
    }

    /** The properties of a record object, by name. */
    static Map<String, Object> properties(Object pojo) {
        Map<String, Object> result = new LinkedHashMap<>();
        try {
            for (Field field : pojo.getClass().getFields()) {
                if (isProperty(field.getModifiers()) && !field.isAnnotationPresent(Exclude.class)) {
                    // Property names come only from field and getter names; this stub reads no
                    // @PropertyName annotation, which the Firebase client uses to rename a
                    // property.
                    result.put(field.getName(), field.get(pojo));
                }
            }
            for (Method method : pojo.getClass().getMethods()) {
                String name = getterName(method);
                if (name != null) {
                    result.put(name, method.invoke(pojo));
                }
            }
        } catch (ReflectiveOperationException e) {
            // Read failures surface here, and in fill and mismatch, as IllegalArgumentException in
            // this stub, whereas the Firebase client throws DatabaseException.
            throw new IllegalArgumentException("Cannot read " + pojo.getClass().getName(), e);
        }
        return result;
    }

    /** The node as an instance of the type; null stays null. */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object node, Class<T> type) {
        if (node == null) {
            return null;
        }
        if (type.isPrimitive()) {
            type = (Class<T>) boxed(type);
        }
        if (type == Object.class) {
            return (T) copy(node);
        }
        if (Number.class.isAssignableFrom(type)) {
            if (!(node instanceof Number)) {
                throw mismatch(node, type);
            }
            Number n = (Number) node;
            if (type == Long.class) {
                return (T) Long.valueOf(n.longValue());
            } else if (type == Integer.class) {
                // A whole number outside the int range wraps silently through intValue in this
                // stub; the Firebase client throws a DatabaseException for such a value instead.
                return (T) Integer.valueOf(n.intValue());
            } else if (type == Double.class) {
                return (T) Double.valueOf(n.doubleValue());
            } else if (type == Float.class) {
                return (T) Float.valueOf(n.floatValue());
            } else if (type == Short.class) {
                return (T) Short.valueOf(n.shortValue());
            } else if (type == Byte.class) {
                return (T) Byte.valueOf(n.byteValue());
            }
            return (T) n;
        }
        if (type == String.class || type == Boolean.class) {
            if (!type.isInstance(node)) {
                throw mismatch(node, type);
            }
            return (T) node;
        }
        if (type.isEnum()) {
            if (!(node instanceof String)) {
                throw mismatch(node, type);
            }
            return (T) Enum.valueOf((Class<Enum>) type, (String) node);
        }
        if (!(node instanceof Map)) {
            throw mismatch(node, type);
        }
        Map<String, Object> map = (Map<String, Object>) node;
        if (Map.class.isAssignableFrom(type)) {
            return (T) copy(map);
        }
        if (List.class.isAssignableFrom(type)) {
            return (T) new ArrayList<>(((Map<String, Object>) copy(LocalStore.sortedByKey(map)))
                    .values());
        }
        return fill(map, type);
    }

    private static <T> T fill(Map<String, Object> map, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T pojo = constructor.newInstance();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (!set(pojo, entry.getKey(), entry.getValue())
                        && !type.isAnnotationPresent(IgnoreExtraProperties.class)) {
                    Log.w(TAG, "No setter/field for " + entry.getKey() + " found on class "
                            + type.getName());
                }
            }
            return pojo;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot make a " + type.getName()
                    + " (it needs a constructor without arguments)", e);
        }
    }

    /** Sets one property through its setter or public field; false if the class has neither. */
    private static boolean set(Object pojo, String name, Object node)
            throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : pojo.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())
                    && !method.isAnnotationPresent(Exclude.class)) {
                Object value = convert(node, method.getParameterTypes()[0]);
                if (value != null || !method.getParameterTypes()[0].isPrimitive()) {
                    method.invoke(pojo, value);
                }
                return true;
            }
        }
        try {
            Field field = pojo.getClass().getField(name);
            if (isProperty(field.getModifiers()) && !field.isAnnotationPresent(Exclude.class)) {
                Object value = convert(node, field.getType());
                if (value != null || !field.getType().isPrimitive()) {
                    field.set(pojo, value);
                }
                return true;
            }
        } catch (NoSuchFieldException e) {
            // no such field: reported by the caller
        }
        return false;
    }

    private static String getterName(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getDeclaringClass() == Object.class
                || method.isAnnotationPresent(Exclude.class)) {
            return null;
        }
        String name = method.getName();
        String property = null;
        if (name.startsWith("get") && name.length() > 3) {
            property = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            property = name.substring(2);
        }
        if (property == null) {
            return null;
        }
        return Character.toLowerCase(property.charAt(0)) + property.substring(1);
    }

    private static boolean isProperty(int modifiers) {
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers);
    }

    /** A deep copy of a node, objects as (Linked)HashMap. */
    static Object copy(Object node) {
        if (node instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                result.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return result;
        }
        return node;
    }

    private static Class<?> boxed(Class<?> type) {
        if (type == long.class) {
            return Long.class;
        } else if (type == int.class) {
            return Integer.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }

    private static IllegalArgumentException mismatch(Object node, Class<?> type) {
        return new IllegalArgumentException("Failed to convert value of type "
                + node.getClass().getName() + " to " + type.getName());
    }
}
