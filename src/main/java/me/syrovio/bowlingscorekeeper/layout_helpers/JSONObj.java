/*
 * Converts between org.json objects and Java objects by reflection over public fields marked with
 * the JSON annotation. extractObj creates an object through the no-argument constructor and copies
 * in each marked field from the key given by the annotation value, or by the field name when that
 * value is empty; parseObj does the reverse. The array methods apply these to each element. Errors
 * are printed rather than thrown, so callers get partial results instead of exceptions.
 */
package me.syrovio.bowlingscorekeeper.layout_helpers;

import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.ArrayList;

import me.syrovio.jklib.tools.TypesTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObj {
    public static <T> ArrayList<T> extractArr(JSONArray jsonArray, Class<T> clazz){
        ArrayList<T> items = new ArrayList<>();

        // Skips elements that are not JSON objects; whatever extractObj returns, including null,
        // is added.
        for(int i = 0; i < jsonArray.length(); i++){
            try {
                items.add(extractObj(jsonArray.getJSONObject(i), clazz));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return items;
    }

    public static  <T> T extractObj(JSONObject jsonObject, Class<T> clazz){
        T item = null;

        try {
            // Needs an accessible no-argument constructor; if creation fails, the catch below
            // leaves item null.
            item = clazz.newInstance();
            // getFields lists only public fields, including inherited ones, so private fields are
            // never filled.
            for(Field field : clazz.getFields()){
                if(field.isAnnotationPresent(JSON.class)){
                    TypesTools.JAVA_TYPES type = TypesTools.getJavaType(field);
                    String name = field.getName();
                    if(!field.getAnnotation(JSON.class).value().equals("")){
                        name = field.getAnnotation(JSON.class).value();
                    }
                    // A missing key leaves the field at its constructed value.
                    if(!jsonObject.has(name)){
                        Log.e("JSON OBJ", "No Key: " + name);
                        continue;
                    }
                    // Types outside these cases are left untouched. Any exception stops the loop
                    // and returns the object with only the fields set so far.
                    switch (type){
                        case BOOLEAN:
                            field.setBoolean(item, jsonObject.getBoolean(name));
                            break;
                        case INTEGER:
                            field.setInt(item, jsonObject.getInt(name));
                            break;
                        case LONG:
                            field.setLong(item, jsonObject.getLong(name));
                            break;
                        case FLOAT:
                            // JSON numbers are read as double and narrowed to float here.
                            field.setFloat(item, (float) jsonObject.getDouble(name));
                            break;
                        case DOUBLE:
                            field.setDouble(item, jsonObject.getDouble(name));
                            break;
                        case STRING:
                            field.set(item, jsonObject.getString(name));
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    public static <T> JSONArray parseArr(ArrayList<T> objArray){
        JSONArray arr = new JSONArray();

        for(int i = 0; i < objArray.size(); i++){
            try {
                // An element whose conversion throws, such as a null entry, is left out of the
                // array.
                arr.put(parseObj(objArray.get(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return arr;
    }

    public static <T> JSONObject parseObj(T object){
        Class clazz = object.getClass();
        JSONObject jsonObj = new JSONObject();

        try{
            for(Field field : clazz.getFields()){
                if(field.isAnnotationPresent(JSON.class)){
                    TypesTools.JAVA_TYPES type = TypesTools.getJavaType(field);
                    String name = field.getName();
                    if(!field.getAnnotation(JSON.class).value().equals("")){
                        name = field.getAnnotation(JSON.class).value();
                    }
                    switch (type){
                        case BOOLEAN:
                            jsonObj.put(name, field.getBoolean(object));
                            break;
                        case INTEGER:
                            jsonObj.put(name, field.getInt(object));
                            break;
                        case LONG:
                            jsonObj.put(name, field.getLong(object));
                            break;
                        case FLOAT:
                            jsonObj.put(name, field.getFloat(object));
                            break;
                        case DOUBLE:
                            jsonObj.put(name, field.getDouble(object));
                            break;
                        case STRING:
                            // A null string puts null, which org.json treats as removing the key,
                            // so the key ends up absent.
                            jsonObj.put(name, field.get(object));
                            break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return jsonObj;
    }

    /**
     * Runtime retention is what lets isAnnotationPresent see the marker during reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface JSON{
        public String value() default "";
    }
}
