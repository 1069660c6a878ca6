package kd.ebg.egf.common.utils.file;

import java.lang.reflect.Field;

/** Stand-in for EBG's reflective field read: the text of the named field of the object or its superclasses, or null. */
public class FieldUtils {
    public static String getFieldValue(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                Object value = field.get(object);
                return value == null ? null : value.toString();
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
