/*
 * Turns a JSON text into an instance of a given class by reflection. fromJson parses the object
 * and catches every failure. readBean creates the instance through its no-argument constructor and
 * fills its fields. convert shapes each JSON value to the field's declared type, calling readBean
 * again for nested objects and itself for list elements. A single value that cannot be converted
 * makes the whole result null.
 */
package com.dradenix.moweather.util;

import com.dradenix.moweather.util.log.MojiLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * JSON转换工具
 * <p>
 * Fills a plain bean from JSON: each non-static, non-final field takes the value of the key with
 * the field's name. Strings, numbers, booleans, nested beans and List fields are supported;
 * numbers may come as strings ("c":"0" fills an int). Keys without a field are ignored, fields
 * without a key keep their initial value.
 */
public class JsonUtils {

    private static final String TAG = JsonUtils.class.getSimpleName();

    private JsonUtils() {
    }

    /**
     * The bean of the given class filled from json, or null when json is null, not a JSON
     * object, or does not fit the class.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            // type.cast checks the bean against the requested class; any exception from parsing,
            // construction or conversion is logged and turned into null.
            return type.cast(readBean(new JSONObject(json), type));
        } catch (Exception e) {
            MojiLog.error(TAG, "cannot read " + type.getName() + " from json", e);
            return null;
        }
    }

    private static Object readBean(JSONObject json, Class<?> type) throws Exception {
        // A class without a no-argument constructor throws here, so it cannot be read at all;
        // setAccessible lets a private constructor be used.
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object bean = constructor.newInstance();
        // Walks up the superclasses so inherited fields are filled too, with the class's own
        // fields first.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Transient and synthetic fields, such as the outer-instance reference of an inner
                // class, are skipped as well.
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                        || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                String key = field.getName();
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // way the field keeps the value the constructor gave it.
                if (json.isNull(key)) {
                    continue;
                }
                field.setAccessible(true);
                // The generic type is passed, not just the class, so that a List field knows its
                // element type.
                field.set(bean, convert(json.get(key), field.getGenericType()));
            }
        }
        return bean;
    }

    private static Object convert(Object value, Type type) throws Exception {
        Class<?> raw = rawClass(type);
        if (raw == String.class) {
            // Any JSON value becomes text: the number 5 becomes "5", and a nested object becomes
            // its JSON text.
            return value.toString();
        }
        if (raw == int.class || raw == Integer.class) {
            // Numbers given as strings go through Double, so "0" gives 0 and "3.7" gives 3 because
            // intValue truncates; field.set unboxes the result for primitive fields.
            return toNumber(value).intValue();
        }
        if (raw == long.class || raw == Long.class) {
            return toNumber(value).longValue();
        }
        if (raw == double.class || raw == Double.class) {
            return toNumber(value).doubleValue();
        }
        if (raw == float.class || raw == Float.class) {
            return toNumber(value).floatValue();
        }
        if (raw == boolean.class || raw == Boolean.class) {
            // A string counts as true only when it reads "true" in any letter case; "1" and "yes"
            // give false.
            return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
        }
        // A collection field is filled only from a JSON array; an object or text given for it ends
        // in an exception further on.
        if (Collection.class.isAssignableFrom(raw) && value instanceof JSONArray) {
            Type elementType = Object.class;
            if (type instanceof ParameterizedType) {
                // For List<Item> the element type is Item, so each object in the array is read as
                // an Item bean; a raw List keeps the JSON values as they are.
                elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
            }
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // A null in the array stays null in the list and is never converted.
                list.add(array.isNull(i) ? null : convert(array.get(i), elementType));
            }
            return list;
        }
        if (value instanceof JSONObject && raw != Object.class) {
            return readBean((JSONObject) value, raw);
        }
        // Object fields, and fields whose class the parsed value already has (a JSONArray field,
        // for example), take the value unchanged.
        if (raw.isInstance(value)) {
            return value;
        }
        // Every other field type ends here, including char, short and byte, because isInstance is
        // always false for a primitive class.
        throw new JSONException("cannot put " + value + " into " + type);
    }

    private static Number toNumber(Object value) throws JSONException {
        if (value instanceof Number) {
            return (Number) value;
        }
        try {
            // trim lets " 12 " be read, and Double also accepts forms such as "1e3".
            return Double.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new JSONException("not a number: " + value);
        }
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        // Wildcards and type variables: take whatever the JSON holds.
        return Object.class;
    }
}
