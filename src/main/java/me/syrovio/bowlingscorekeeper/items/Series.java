/*
 * Holds one series under a league and maps it to a series table through jklib SQL annotations.
 * make sets only name, league ID and notes, which leaves id at -1 and the dates unset. Parceling
 * works as in Game: the whole object, including the inherited item position, becomes one Gson JSON
 * string that CREATOR parses back.
 */
package me.syrovio.bowlingscorekeeper.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import me.syrovio.jklib.database.annotations.SQLObj;
import me.syrovio.jklib.database.annotations.SQLTable;

@SQLTable(name="series")
public class Series extends BasicItem {
    @SQLObj(isAutoInc=true, isPrimary = true) public int id = -1;
    @SQLObj(defaultVal = "''") public String name;
    @SQLObj public int league_id;
    @SQLObj(defaultVal = "CURRENT_TIMESTAMP") public String date_created;
    @SQLObj(defaultVal = "CURRENT_TIMESTAMP", version = 5) public String date_modified;
    @SQLObj(defaultVal = "0", version = 5) public int deleted = 0;
    @SQLObj(defaultVal = "''", version = 8) public String notes;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson skips static fields such as CREATOR, so only instance state goes into the string.
        dest.writeString(new Gson().toJson(this));
    }

    public static Series make(String name, int league_id, String notes){
        Series series = new Series();
        series.name = name;
        series.league_id = league_id;
        series.notes = notes;

        return series;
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

    public static final Parcelable.Creator<Series> CREATOR = new Parcelable.Creator<Series>(){
        @Override
        public Series createFromParcel(Parcel in) {
            // Parses the single JSON string that writeToParcel wrote.
            return new Gson().fromJson(in.readString(), Series.class);
        }

        @Override
        public Series[] newArray(int size) {
            return new Series[size];
        }
    };

}
