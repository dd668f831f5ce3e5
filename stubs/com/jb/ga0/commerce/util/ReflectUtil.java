// Stand-in for the maker's commerce utility kit: reflection helpers.
package com.jb.ga0.commerce.util;

import java.lang.reflect.Field;

public class ReflectUtil {

    /** The field of the class or of one of its superclasses. */
    public static Field getField(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static Object getValue(Object target, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Field field = getField(target.getClass(), fieldName);
        field.setAccessible(true);
        return field.get(target);
    }
}
