/*
 * Holds one game's score and frame counts and maps them to a games table through jklib SQL
 * annotations, with series and league IDs tying the game to its parents. make fills every value
 * field but leaves id at -1 and the dates unset. Parceling writes the whole object as one Gson
 * JSON string and CREATOR parses it back. Gson includes superclass fields, so the item position
 * from BasicItem survives too.
 */
package me.syrovio.bowlingscorekeeper.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import me.syrovio.jklib.database.annotations.SQLObj;
import me.syrovio.jklib.database.annotations.SQLTable;

@SQLTable(name="games")
public class Game extends BasicItem {
    /**
     * Stays -1 for objects built by make, and getID returns it as is.
     */
    @SQLObj(isAutoInc=true, isPrimary = true) public int id = -1;
    @SQLObj(defaultVal = "''") public String name;
    /**
     * The counters start at -1 in Java while their column defaults are 0; make overwrites all of
     * them.
     */
    @SQLObj(defaultVal = "0") public int score = -1;
    @SQLObj(defaultVal = "0") public int strikes = -1;
    @SQLObj(defaultVal = "0") public int spares = -1;
    @SQLObj(defaultVal = "0") public int open_frames = -1;
    @SQLObj(defaultVal = "0") public int splits = -1;
    @SQLObj(defaultVal = "0") public int split_conversions = -1;

    @SQLObj public int series_id;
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
        // Gson skips static fields such as CREATOR, so only instance state is written.
        dest.writeString(new Gson().toJson(this));
    }

    public static Game make(String name, int series_id, int league_id, int score, int strikes, int spares, int open_frames, int splits, int split_conversions, String notes){
        Game game = new Game();
        game.name = name;
        game.series_id = series_id;
        game.league_id = league_id;
        game.score = score;
        game.strikes = strikes;
        game.spares = spares;
        game.open_frames = open_frames;
        game.splits = splits;
        game.split_conversions = split_conversions;
        game.notes = notes;


        return game;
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

    public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>(){
        @Override
        public Game createFromParcel(Parcel in) {
            // Must read the single string that writeToParcel wrote.
            return new Gson().fromJson(in.readString(), Game.class);
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };

}
