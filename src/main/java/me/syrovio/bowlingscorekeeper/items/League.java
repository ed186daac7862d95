/*
 * Describes a league row through the jklib SQL annotations, with the table supplying defaults for
 * the name, both dates and the deleted flag. It is passed between components as a Parcelable
 * holding its whole Gson JSON, and the BasicItem getters return the fields directly.
 */
package me.syrovio.bowlingscorekeeper.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import me.syrovio.jklib.database.annotations.SQLObj;
import me.syrovio.jklib.database.annotations.SQLTable;

/**
 * One row of the leagues table. Annotated fields map to columns.
 */
@SQLTable(name="leagues")
public class League extends BasicItem {
    /**
     * Stays -1 until a stored id is assigned.
     */
    @SQLObj(isAutoInc=true, isPrimary = true) public int id = -1;
    @SQLObj(defaultVal = "''") public String name;
    @SQLObj(defaultVal = "CURRENT_TIMESTAMP") public String date_created;
    @SQLObj(defaultVal = "CURRENT_TIMESTAMP", version = 5) public String date_modified;
    /**
     * Starts at 0 both in Java and as the column default.
     */
    @SQLObj(defaultVal = "0", version = 5) public int deleted = 0;
    @SQLObj(defaultVal = "''", version = 8) public String notes;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcelled as a single Gson JSON string. CREATOR must decode it the same way.
        dest.writeString(new Gson().toJson(this));
    }

    /**
     * Leaves id at -1 and both dates null.
     */
    public static League make(String name, String notes){
        // Notes is set here, so a league made through createName carries an empty string rather
        // than null.
        League league = new League();
        league.name = name;
        league.notes = notes;

        return league;
    }

    @Override
    public int getID() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNotes() {
        return notes;
    }

    @Override
    public String getDateModified() {
        return date_modified;
    }

    @Override
    public String getDateCreated() {
        return date_created;
    }

    @Override
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Rebuilds the league from the one string writeToParcel wrote; Gson fills the fields by name,
     * so id, deleted and the strings come back as they were written.
     */
    public static final Parcelable.Creator<League> CREATOR = new Parcelable.Creator<League>(){
        @Override
        public League createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), League.class);
        }

        @Override
        public League[] newArray(int size) {
            return new League[size];
        }
    };

}
