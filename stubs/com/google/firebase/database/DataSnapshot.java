// Stand-in for the Firebase Realtime Database SDK: the value at a location, as read for a query.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** String, Long, Double, Boolean, Map<String, Object>, or null when there is no data. */
    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return value == null ? null : (T) convert(value, type);
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    /** Converts a value to the type, filling the public fields of a class from an object's children. */
    private static Object convert(Object value, Class<?> type) {
        if (type.isInstance(value) || type == boolean.class && value instanceof Boolean) return value;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
        }
        // A number or boolean asked for as String becomes its text here, unlike Firebase, whose
        // mapper throws for a non-string value read as String.
        if (type == String.class && !(value instanceof Map)) return String.valueOf(value);
        if (!(value instanceof Map)) throw new IllegalArgumentException("Can't convert " + value + " to " + type.getName());
        try {
            Object object = type.getDeclaredConstructor().newInstance();
            // Only public fields are filled, unlike Firebase, which also fills objects through
            // public setters.
            for (Field field : type.getFields()) {
                Object child = ((Map<?, ?>) value).get(field.getName());
                if (child != null && !Modifier.isStatic(field.getModifiers())) field.set(object, convert(child, field.getType()));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't convert to " + type.getName(), e);
        }
    }
}
