/*
 * Copies an object's public fields to and from a Parcel by reflection, with TypesTools choosing
 * the read or write call for each field. writeToParcel walks the fields and writes each value.
 * createFromParcel builds a new instance, walks the fields again and reads each value back at the
 * same width. A Parcel stores no field names, so the two methods stay in step only by visiting the
 * same fields in the same order with matching types.
 */
package me.syrovio.jklib.tools;

import android.os.Parcel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ObjectTools {

    public static <T> T createFromParcel(Class<T> clazz, Parcel in) {
        T obj = null;

        try {
            // newInstance needs an accessible no-argument constructor; if it throws, the catch
            // below leaves obj null.
            obj = clazz.newInstance();
            Field fields[] = clazz.getFields();
            for (Field field : fields) {
                // Static fields and types outside the mapping are neither written nor read.
                if (Modifier.isStatic(field.getModifiers()) || (TypesTools.getJavaType(field) == TypesTools.JAVA_TYPES.STRING && field.getType() != String.class)) continue;
                switch (TypesTools.getJavaType(field)) {
                    case BOOLEAN:
                        // Booleans travel as one byte, 1 for true and 0 for false, so any nonzero
                        // byte reads back as true.
                        field.setBoolean(obj, in.readByte() != 0);
                        break;
                    case BYTE:
                        field.setByte(obj, in.readByte());
                        break;
                    case SHORT:
                        // A short is written as a four-byte int and narrowed back here; -5 goes
                        // out as int -5 and returns as short -5.
                        field.setShort(obj, (short) in.readInt());
                        break;
                    case INTEGER:
                        field.setInt(obj, in.readInt());
                        break;
                    case LONG:
                        field.setLong(obj, in.readLong());
                        break;
                    case FLOAT:
                        field.setFloat(obj, in.readFloat());
                        break;
                    case DOUBLE:
                        field.setDouble(obj, in.readDouble());
                        break;
                    case STRING:
                        field.set(obj, in.readString());
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns null if construction failed, or a partly filled object if a read threw midway.
        return obj;
    }

    public static <T> void writeToParcel(T obj, Parcel dest) {
        Field fields[] = obj.getClass().getFields();
        for (Field field : fields) {
            // Static fields and types outside the mapping are neither written nor read.
            if (Modifier.isStatic(field.getModifiers()) || (TypesTools.getJavaType(field) == TypesTools.JAVA_TYPES.STRING && field.getType() != String.class)) continue;
            // The try sits inside the loop, so a failing field is printed and the remaining fields
            // are still written.
            try {
                switch (TypesTools.getJavaType(field)) {
                    case BOOLEAN:
                        dest.writeByte((byte) (field.getBoolean(obj) ? 1 : 0));
                        break;
                    case BYTE:
                        dest.writeByte(field.getByte(obj));
                        break;
                    case SHORT:
                        dest.writeInt(field.getShort(obj));
                        break;
                    case INTEGER:
                        dest.writeInt(field.getInt(obj));
                        break;
                    case LONG:
                        dest.writeLong(field.getLong(obj));
                        break;
                    case FLOAT:
                        dest.writeFloat(field.getFloat(obj));
                        break;
                    case DOUBLE:
                        dest.writeDouble(field.getDouble(obj));
                        break;
                    case STRING:
                        dest.writeString((String) field.get(obj));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
