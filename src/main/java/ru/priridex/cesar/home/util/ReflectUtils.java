/*
 * Reads a named field through reflection, looking only at fields declared on the object's own
 * runtime class and not inherited ones; any lookup or access failure returns null.
 */
package ru.priridex.cesar.home.util;

import java.lang.reflect.Field;

public class ReflectUtils {
    public static <T> T getFieldFromParent(Object object, Class<T> tClass, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return (T) field.get(object);
        } catch (Exception e) {
            return null;
        }
    }
}
