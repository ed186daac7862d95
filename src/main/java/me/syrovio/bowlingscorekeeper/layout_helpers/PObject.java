/*
 * Wraps a Bundle of key-value pairs so it can be parceled; writeToParcel writes the bundle and
 * CREATOR wraps the bundle it reads back.
 */
package me.syrovio.bowlingscorekeeper.layout_helpers;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class PObject implements Parcelable {

    private Bundle values;

    /**
     * Leaves values null, so contains, get, getInt and the setters fail until setValues or
     * addValues supplies a bundle.
     */
    public PObject(){

    }

    public PObject(Bundle vals){
        values = vals;
    }

    public void setValues(Bundle vals){
        values = vals;
    }

    /**
     * Creates the bundle on first use, then copies the entries in, overwriting equal keys.
     */
    public void addValues(Bundle vals){
        if(values == null){values = new Bundle();}
        values.putAll(vals);
    }

    public boolean contains(String key){
        return values.containsKey(key);
    }

    public String get(String key){
        return values.containsKey(key) ? values.getString(key) : null;
    }

    public int getInt(String key){
        // Returns -2 for a missing key, so a stored -2 cannot be told apart from a missing one.
        return values.containsKey(key) ? values.getInt(key) : -2;
    }

    public Bundle getValues(){
        return values;
    }

    public void set(String key, boolean val){
        values.putBoolean(key, val);
    }

    public void set(String key, String val){
        values.putString(key, val);
    }

    public void set(String key, int val){
        values.putInt(key, val);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }

    public static final Parcelable.Creator<PObject> CREATOR = new Parcelable.Creator<PObject>(){

        @Override
        public PObject createFromParcel(Parcel source) {
            return new PObject(source.readBundle());
        }

        @Override
        public PObject[] newArray(int size) {
            return new PObject[size];
        }
    };
}
