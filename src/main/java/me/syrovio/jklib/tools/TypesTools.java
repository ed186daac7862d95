/*
 * Maps a Java class or field to one of a small set of value kinds, which ObjectTools uses to
 * choose its Parcel calls.
 */
package me.syrovio.jklib.tools;

import java.lang.reflect.Field;
import java.util.Arrays;

public class TypesTools {

    public enum JAVA_TYPES {
        BOOLEAN,
        INTEGER,
        LONG,
        FLOAT,
        DOUBLE,
        STRING,
        BYTE,
        SHORT
    }

    /**
     * Primitive and wrapper classes sit in adjacent pairs, so both indices of a pair return the
     * same kind; Integer.class at index 3 falls through with int.class at index 2 to INTEGER.
     */
    public static <T> JAVA_TYPES getJavaType(Class<T> clazz) {
        Class[] classes = {
                boolean.class, Boolean.class,
                int.class, Integer.class,
                long.class, Long.class,
                float.class, Float.class,
                double.class, Double.class,
                byte.class, Byte.class,
                short.class, Short.class,
                String.class
        };

        // String.class at index 14 has no case, so it reaches the default along with any unlisted
        // class, for which indexOf returns -1.
        switch (Arrays.asList(classes).indexOf(clazz)) {
            case 0:
            case 1:
                return JAVA_TYPES.BOOLEAN;
            case 2:
            case 3:
                return JAVA_TYPES.INTEGER;
            case 4:
            case 5:
                return JAVA_TYPES.LONG;
            case 6:
            case 7:
                return JAVA_TYPES.FLOAT;
            case 8:
            case 9:
                return JAVA_TYPES.DOUBLE;
            case 10:
            case 11:
                return JAVA_TYPES.BYTE;
            case 12:
            case 13:
                return JAVA_TYPES.SHORT;
            default:
                // Any other type, including unknown ones, is treated as a string
                return JAVA_TYPES.STRING;
        }
    }

    /**
     * Classifies by the field's declared type, not by the runtime value it holds.
     */
    public static JAVA_TYPES getJavaType(Field field) {
        return getJavaType(field.getType());
    }
}
