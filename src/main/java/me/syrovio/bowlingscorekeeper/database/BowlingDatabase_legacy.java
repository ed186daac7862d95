/*
 * Stores bowling games, series and leagues in three SQLite tables and moves them in and out as
 * JSON for backup, restore and sync. Games point to a series and a league, and series to a league,
 * through plain id columns. Deletion is soft: it sets a deleted flag, stamps date_modified, and
 * cascades downward in code. Readers turn cursor rows into PObjects built from Bundles, choosing
 * columns by the open schema version so the same queries work on an older file during upgrade. A
 * version change dumps every record to JSON, drops and recreates the tables, then reinserts the
 * records with their original ids. Sync lists ids with modification dates, builds uploads from a
 * log of ids, and applies downloads as inserts or updates.
 */
package me.syrovio.bowlingscorekeeper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.syrovio.bowlingscorekeeper.layout_helpers.PObject;
import me.syrovio.bowlingscorekeeper.preferences.BowlingPreferences;
import me.syrovio.jklib.date.DateHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance wraps one SQLiteDatabase handle; methods either return this for chaining or build
 * fresh PObject lists, and nothing is cached between calls, so every read reflects the tables at
 * that moment.
 */
public class BowlingDatabase_legacy implements WebVars{
    /**
     * These names double as column names and as keys in Bundles, PObjects and backup JSON, so
     * renaming one changes the schema, the in-memory records and the backup format together.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_SCORE = "score";
    private static final String KEY_STRIKES = "strikes";
    private static final String KEY_SPARES = "spares";
    private static final String KEY_OPEN_FR = "open_frames";
    private static final String KEY_SPLITS = "splits";
    private static final String KEY_SPLIT_C = "split_conversions";
    private static final String KEY_LEAGUE_ID = "league_id";
    private static final String KEY_SERIES_ID = "series_id";
    private static final String KEY_DATE = "date_created";
    private static final String KEY_DATE_MOD = "date_modified";
    /**
     * Read only by the restore path, as a fallback when a backup record lacks date_created; the
     * two id_league and id_series keys below play the same role for league_id and series_id.
     */
    private static final String KEY_DATE_OLD = "date";
    private static final String KEY_DELETED = "deleted";
    private static final String KEY_LEAGUE_ID_OLD = "id_league";
    private static final String KEY_SERIES_ID_OLD = "id_series";
    private static final String KEY_NOTES = "notes";
    private static final String DATABASE_NAME = "bowling_score_keeper.syrovio";
    private static final String GAMES_TABLE_NAME = "games";
    private static final String SERIES_TABLE_NAME = "series";
    private static final String LEAGUE_TABLE_NAME = "leagues";
    /**
     * Raising this makes the helper call onUpgrade on existing files, which rebuilds all three
     * tables from a JSON dump; the readers branch on versions below 5 and below 8, so a new column
     * also needs a new branch there.
     */
    private static final int DATABASE_VERSION = 8;
    /**
     * No foreign key ties league_id or series_id to the other tables; the cascade in deleteLeague
     * and deleteSeries is the only link kept between them. Both dates default to SQLite's
     * CURRENT_TIMESTAMP text when an insert omits them, and deleted is a 0/1 soft-delete flag.
     */
    private static final String GAMES_TABLE_CREATE
            = "CREATE TABLE " + GAMES_TABLE_NAME + " ("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_NAME + " TEXT,"
            + KEY_SCORE + " INTEGER DEFAULT 0,"
            + KEY_STRIKES + " INTEGER DEFAULT 0,"
            + KEY_SPARES + " INTEGER DEFAULT 0,"
            + KEY_OPEN_FR + " INTEGER DEFAULT 0,"
            + KEY_SPLITS + " INTEGER DEFAULT 0,"
            + KEY_SPLIT_C + " INTEGER DEFAULT 0,"
            + KEY_NOTES + " TEXT DEFAULT '',"
            + KEY_LEAGUE_ID + " INTEGER,"
            + KEY_SERIES_ID + " INTEGER,"
            + KEY_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
            + KEY_DATE_MOD + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
            + KEY_DELETED + " INT DEFAULT 0"
            + ");";
    /**
     * Same layout as games without the scoring columns and series_id; a series refers to its
     * league only through league_id.
     */
    private static final String SERIES_TABLE_CREATE
            = "CREATE TABLE " + SERIES_TABLE_NAME + " ("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_NAME + " TEXT,"
            + KEY_NOTES + " TEXT DEFAULT '',"
            + KEY_LEAGUE_ID + " INTEGER,"
            + KEY_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
            + KEY_DATE_MOD + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
            + KEY_DELETED + " INT DEFAULT 0"
            + ");";
    /**
     * Top level of the hierarchy, so it has no parent id column.
     */
    private static final String LEAGUE_TABLE_CREATE
            = "CREATE TABLE " + LEAGUE_TABLE_NAME + " ("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_NAME + " TEXT,"
            + KEY_NOTES + " TEXT DEFAULT '',"
            + KEY_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
            + KEY_DATE_MOD + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
            + KEY_DELETED + " INT DEFAULT 0"
            + ");";
    /**
     * Shared instance handed out by get; created lazily on the first call and kept for the life of
     * the process.
     */
    static BowlingDatabase_legacy staticSelf = null;

    //Instance fields
    private SQLiteDatabase db;
    /**
     * Read only in the constructor that creates it, and left null when this object wraps a handle
     * passed in directly, as during onUpgrade.
     */
    private BowlingDatabaseHelper dbHelper;

    /**
     * The first caller's context builds the instance; later calls ignore their context and return
     * the same object, so every caller shares one open database handle.
     */
    public static BowlingDatabase_legacy get(Context context) {
        if (staticSelf == null) {
            staticSelf = new BowlingDatabase_legacy(context);
        }
        return staticSelf;
    }

    /**
     * getWritableDatabase opens or creates the file and may run onCreate or onUpgrade before it
     * returns, so construction can take as long as a full rebuild.
     */
    public BowlingDatabase_legacy(Context context) {
        dbHelper = new BowlingDatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * onUpgrade uses this to read and write the handle it is given, since the helper's own
     * getWritableDatabase cannot be called while an upgrade is in progress.
     */
    public BowlingDatabase_legacy(SQLiteDatabase oldDatabase) {
        db = oldDatabase;
    }

    /**
     * Creates the three tables on first open and, on a version change, rebuilds them while
     * carrying the data across through a JSON round trip.
     */
    private static class BowlingDatabaseHelper extends SQLiteOpenHelper {

        public BowlingDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs when the file is new and again from onUpgrade after the drops; all three tables
         * start empty.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(GAMES_TABLE_CREATE);
            db.execSQL(SERIES_TABLE_CREATE);
            db.execSQL(LEAGUE_TABLE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper records the new version only after this method returns, so
            // db.getVersion() still reports oldVersion here and the readers pick the old column
            // set. Example: upgrading from 4, getAllGames asks for neither date_modified nor
            // notes, which did not exist yet.
            try {
                BowlingDatabase_legacy tempNewDatabase = new BowlingDatabase_legacy(db);
                // Soft-delete filtering is turned on only from version 5. Older files get no
                // deleted=0 condition; in newer ones rows flagged deleted are left out of the dump
                // and so do not come back after the rebuild.
                JSONObject tempbackup = tempNewDatabase.getJSONBackup(BACKUP_TYPE.ALL, 0, oldVersion >= 5);
                // Before Android M the dump is also handed to BowlingPreferences.whisper_backup,
                // besides being logged below.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    BowlingPreferences.whisper_backup(tempbackup.toString());
                Log.w("BACKUP", tempbackup.toString());
                // The drops run only after the dump succeeded; if getJSONBackup threw, control has
                // already gone to the catch and the tables are untouched.
                db.execSQL("DROP TABLE IF EXISTS " + GAMES_TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + SERIES_TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + LEAGUE_TABLE_NAME);
                onCreate(db);
                // Reinserts each record with its original id, so references between games, series
                // and leagues still match; the pDeleteAll inside finds the fresh tables already
                // empty, and the insert paths do not branch on version.
                tempNewDatabase.restoreJSONBackup(tempbackup);
                Log.w("SIMPLE BOWLING", "DB UPGRADE COMPLETE");
            } catch (JSONException e) {
                // Thrown on, so the helper rolls the upgrade back and the old tables stay.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A null date leaves both date columns to their CURRENT_TIMESTAMP defaults and ignores
     * date_modified; a non-null date with a null date_modified uses date for both. id -1 lets
     * AUTOINCREMENT pick the key, any other value is written as the key, so an id already present
     * makes insertOrThrow throw SQLException.
     */
    public BowlingDatabase_legacy insertGame(String name, int score, int strikes, int spares, int open_frames, int splits, int split_conversions, int league_id, int series_id, String date, String date_modified, String notes, int id) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_NAME, name);
        contentValues.put(KEY_SCORE, score);
        contentValues.put(KEY_STRIKES, strikes);
        contentValues.put(KEY_SPARES, spares);
        contentValues.put(KEY_OPEN_FR, open_frames);
        contentValues.put(KEY_SPLITS, splits);
        contentValues.put(KEY_SPLIT_C, split_conversions);
        contentValues.put(KEY_NOTES, notes);
        contentValues.put(KEY_LEAGUE_ID, league_id);
        contentValues.put(KEY_SERIES_ID, series_id);
        if (date != null) {
            contentValues.put(KEY_DATE, date);
            contentValues.put(KEY_DATE_MOD, date_modified == null ? date : date_modified);
        }
        if (id != -1) {
            contentValues.put(KEY_ID, id);
        }
        db.insertOrThrow(GAMES_TABLE_NAME, null, contentValues);

        return this;
    }

    /**
     * Same insert with empty notes.
     */
    public BowlingDatabase_legacy insertGame(String name, int score, int strikes, int spares, int open_frames, int splits, int split_conversions, int league_id, int series_id, String date, String date_modified, int id) {
        return insertGame(name, score, strikes, spares, open_frames, splits, split_conversions, league_id, series_id, date, date_modified, "", id);
    }

    /**
     * Passes date as both created and modified date; with a null date both fall back to the column
     * defaults.
     */
    public BowlingDatabase_legacy insertGame(String name, int score, int strikes, int spares, int open_frames, int splits, int split_conversions, int league_id, int series_id, String date, int id) {
        return insertGame(name, score, strikes, spares, open_frames, splits, split_conversions, league_id, series_id, date, date, id);
    }

    /**
     * Follows the same date and id rules as insertGame: null date means column defaults, id -1
     * means an automatic key, and an existing id makes insertOrThrow throw.
     */
    public BowlingDatabase_legacy insertSeries(String name, int league_id, String date, String date_modified, String notes, int id) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_NAME, name);
        contentValues.put(KEY_NOTES, notes);
        contentValues.put(KEY_LEAGUE_ID, league_id);
        if (date != null) {
            contentValues.put(KEY_DATE, date);
            contentValues.put(KEY_DATE_MOD, date_modified == null ? date : date_modified);
        }
        if (id != -1) {
            contentValues.put(KEY_ID, id);
        }
        db.insertOrThrow(SERIES_TABLE_NAME, null, contentValues);
        return this;
    }

    public BowlingDatabase_legacy insertSeries(String name, int league_id, String date, String date_modified, int id) {
        return insertSeries(name, league_id, date, date_modified, "", id);
    }

    /**
     * Uses date for both dates and empty notes.
     */
    public BowlingDatabase_legacy insertSeries(String name, int league_id, String date, int id) {
        return insertSeries(name, league_id, date, date, id);
    }

    /**
     * Same date and id rules as insertGame; insertOrThrow returns the new rowid, which equals id
     * when one was given, and only the log reads it.
     */
    public BowlingDatabase_legacy insertLeague(String name, String date, String date_modified, String notes, int id) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_NAME, name);
        contentValues.put(KEY_NOTES, notes);
        if (date != null) {
            contentValues.put(KEY_DATE, date);
            contentValues.put(KEY_DATE_MOD, date_modified == null ? date : date_modified);
        }
        if (id != -1) {
            contentValues.put(KEY_ID, id);
        }
        long ls_id = db.insertOrThrow(LEAGUE_TABLE_NAME, null, contentValues);
        Log.w("INSERT LEAGUE", ls_id + "");
        return this;
    }

    public BowlingDatabase_legacy insertLeague(String name, String date, String date_modified, int id) {
        return insertLeague(name, date, date_modified, "", id);
    }

    /**
     * Uses date for both dates and empty notes.
     */
    public BowlingDatabase_legacy insertLeague(String name, String date, int id) {
        return insertLeague(name, date, date, id);
    }

    /**
     * Overwrites name, scoring fields and the deleted flag of the game whose id is g_id; -1 for
     * league_id or series_id keeps the stored parent. notes and date_created are never touched
     * here, and date_modified is written as given, so a null clears it. An id with no row updates
     * nothing and raises no error.
     */
    public BowlingDatabase_legacy updateGame(String name, int score, int strikes, int spares, int open_frames, int splits, int split_conversions, int league_id, int series_id, String date_modified, int deleted, int g_id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_NAME, name);
        contentValues.put(KEY_SCORE, score);
        contentValues.put(KEY_STRIKES, strikes);
        contentValues.put(KEY_SPARES, spares);
        contentValues.put(KEY_OPEN_FR, open_frames);
        contentValues.put(KEY_SPLITS, splits);
        contentValues.put(KEY_SPLIT_C, split_conversions);
        contentValues.put(KEY_DELETED, deleted);


        if (league_id != -1) {
            contentValues.put(KEY_LEAGUE_ID, league_id);
        }
        if (series_id != -1) {
            contentValues.put(KEY_SERIES_ID, series_id);
        }
        contentValues.put(KEY_DATE_MOD, date_modified);

        db.update(GAMES_TABLE_NAME, contentValues, KEY_ID + "=" + g_id, null);

        return this;
    }

    /**
     * Picks the table by which parent keys the PObject carries: series_id marks a game, league_id
     * alone a series, neither a league. Records from getAllGames carry both keys, from
     * getAllSeries only league_id, from getAllLeagues neither. Example: {id 7, notes "x",
     * league_id 2} updates series row 7; the modification date is set to now.
     */
    public BowlingDatabase_legacy updateNotes(PObject note_obj){
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_NOTES, note_obj.get("notes"));
        contentValues.put(KEY_DATE_MOD,DateHolder.getNowDate());
        String tmp_table;
        if (note_obj.contains("series_id")){
            tmp_table = GAMES_TABLE_NAME;
        }else{
            if (note_obj.contains("league_id")){
                tmp_table = SERIES_TABLE_NAME;
            }else{
                tmp_table = LEAGUE_TABLE_NAME;
            }
        }
        db.update(tmp_table, contentValues, KEY_ID + "=" + note_obj.getInt(KEY_ID), null);

        return this;
    }

    /**
     * -1 keeps the stored league; notes and date_created are untouched, and date_modified is
     * written as given.
     */
    public BowlingDatabase_legacy updateSeries(String name, int league_id, String date_modified, int deleted, int s_id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_NAME, name);
        contentValues.put(KEY_DELETED, deleted);

        if (league_id != -1) {
            contentValues.put(KEY_LEAGUE_ID, league_id);
        }
        contentValues.put(KEY_DATE_MOD, date_modified);
        db.update(SERIES_TABLE_NAME, contentValues, KEY_ID + "=" + s_id, null);

        return this;
    }

    /**
     * Rewrites name, date_modified and deleted of the league whose id is l_id; notes are
     * untouched.
     */
    public BowlingDatabase_legacy updateLeague(String name, String date_modified, int deleted, int l_id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_NAME, name);
        contentValues.put(KEY_DATE_MOD, date_modified);
        contentValues.put(KEY_DELETED, deleted);
        db.update(LEAGUE_TABLE_NAME, contentValues, KEY_ID + "=" + l_id, null);
        return this;
    }

    /**
     * Builds the WHERE clause from an optional parent filter and the soft-delete switch:
     * (league_id, 3, true) gives "league_id=3 AND deleted=0", while (null, -1, false) gives no
     * clause and returns every row. parent_field is read only when parent_id is not -1, and order
     * follows date_created, with callers passing ASC or DESC.
     */
    private ArrayList<PObject> getAllGames(String parent_field, int parent_id, String order, boolean IGNORE_DELETED) {
        ArrayList<PObject> objs;
        Cursor data;
        String cond = parent_id == -1 ? null : parent_field + "=" + parent_id;
        cond = cond == null ?  (IGNORE_DELETED?"deleted=0":null) : (cond+(IGNORE_DELETED?" AND deleted=0":""));
        String[] columns;
        // Column sets follow the schema version of the open file: below 5 there is no
        // date_modified, below 8 no notes, and asking SQLite for a column that does not exist
        // makes the query fail.
        if (db.getVersion() < 5) {
            columns = new String[]{KEY_ID, KEY_NAME, KEY_SCORE, KEY_STRIKES, KEY_SPARES, KEY_OPEN_FR, KEY_SPLITS, KEY_SPLIT_C, KEY_LEAGUE_ID, KEY_SERIES_ID, KEY_DATE};
        } else if (db.getVersion() < 8){
            columns = new String[]{KEY_ID, KEY_NAME, KEY_SCORE, KEY_STRIKES, KEY_SPARES, KEY_OPEN_FR, KEY_SPLITS, KEY_SPLIT_C, KEY_LEAGUE_ID, KEY_SERIES_ID, KEY_DATE, KEY_DATE_MOD};
        }else{
            columns = new String[]{KEY_ID, KEY_NAME, KEY_SCORE, KEY_STRIKES, KEY_SPARES, KEY_OPEN_FR, KEY_SPLITS, KEY_SPLIT_C, KEY_LEAGUE_ID, KEY_SERIES_ID, KEY_DATE, KEY_DATE_MOD,KEY_NOTES};
        }
        data = db.query(GAMES_TABLE_NAME, columns , cond, null, null, null, KEY_DATE+" "+order);
        objs = new ArrayList<>();
        // moveToFirst is false on an empty result, so the do-while reads no row and an empty list
        // is returned.
        if (data.moveToFirst()) {
            do {
                Bundle bundle = new Bundle();
                // The deleted flag is not copied into these records, so with IGNORE_DELETED false
                // callers cannot tell live rows from deleted ones; getGame does include it.
                bundle.putInt(KEY_ID, data.getInt(data.getColumnIndex(KEY_ID)));
                bundle.putInt(KEY_LEAGUE_ID, data.getInt(data.getColumnIndex(KEY_LEAGUE_ID)));
                bundle.putInt(KEY_SERIES_ID, data.getInt(data.getColumnIndex(KEY_SERIES_ID)));
                bundle.putString(KEY_DATE, data.getString(data.getColumnIndex(KEY_DATE)));
                // The version is re-read for each row; these branches mirror the column choice
                // above, so every getColumnIndex here names a column that was selected.
                if (db.getVersion() >= 5){
                    bundle.putString(KEY_DATE_MOD, data.getString(data.getColumnIndex(KEY_DATE_MOD)));
                }
                if (db.getVersion() >= 8){
                    bundle.putString(KEY_NOTES, data.getString(data.getColumnIndex(KEY_NOTES)));
                }
                bundle.putString(KEY_NAME, data.getString(data.getColumnIndex(KEY_NAME)));
                bundle.putInt(KEY_SCORE, data.getInt(data.getColumnIndex(KEY_SCORE)));
                bundle.putInt(KEY_STRIKES, data.getInt(data.getColumnIndex(KEY_STRIKES)));
                bundle.putInt(KEY_SPARES, data.getInt(data.getColumnIndex(KEY_SPARES)));
                bundle.putInt(KEY_OPEN_FR, data.getInt(data.getColumnIndex(KEY_OPEN_FR)));
                bundle.putInt(KEY_SPLITS, data.getInt(data.getColumnIndex(KEY_SPLITS)));
                bundle.putInt(KEY_SPLIT_C, data.getInt(data.getColumnIndex(KEY_SPLIT_C)));
                objs.add(new PObject(bundle));
            } while (data.moveToNext());
        }
        data.close();
        Log.e("LEGACY ID", "CLOSE");
        return objs;
    }

    /**
     * Oldest game first, by date_created.
     */
    private ArrayList<PObject> getAllGames(String parent_field, int parent_id, boolean IGNORE_DELETED) {
        return getAllGames(parent_field, parent_id, "ASC", IGNORE_DELETED);
    }

    public ArrayList<PObject> getAllGames(boolean IGNORE_DELETED) {
        return getAllGames(null, -1, IGNORE_DELETED);
    }

    public ArrayList<PObject> getAllLeagueGames(int league_id, boolean IGNORE_DELETED) {
        return getAllGames(KEY_LEAGUE_ID, league_id, IGNORE_DELETED);
    }

    public ArrayList<PObject> getAllSeriesGames(int series_id, boolean IGNORE_DELETED) {
        return getAllGames(KEY_SERIES_ID, series_id, IGNORE_DELETED);
    }

    /**
     * reverse gives newest first; otherwise it defers to the ascending overload.
     */
    public ArrayList<PObject> getAllSeriesGames(int series_id, boolean reverse, boolean IGNORE_DELETED){
        return reverse ? getAllGames(KEY_SERIES_ID, series_id, "DESC", IGNORE_DELETED) : getAllSeriesGames(series_id, IGNORE_DELETED);
    }

    public ArrayList<PObject> getAllSeries(boolean IGNORE_DELETED) {
        return getAllSeries(-1, IGNORE_DELETED);
    }

    /**
     * league_id -1 means every series. Each series gets a derived score, the integer mean of its
     * games' scores, where deleted games count only when IGNORE_DELETED is false. Series come
     * newest first by date_created.
     */
    public ArrayList<PObject> getAllSeries(int league_id, boolean IGNORE_DELETED) {
        String cond = league_id == -1 ? null : KEY_LEAGUE_ID + "=" + league_id;
        cond = cond == null ? (IGNORE_DELETED?"deleted=0":null) : (cond+(IGNORE_DELETED?" AND deleted=0":""));
        String[] columns;
        if (db.getVersion() < 5) {
            columns = new String[]{KEY_ID, KEY_LEAGUE_ID, KEY_NAME, KEY_DATE};
        } else if (db.getVersion() < 8){
            columns = new String[]{KEY_ID, KEY_LEAGUE_ID, KEY_NAME, KEY_DATE, KEY_DATE_MOD};
        }else{
            columns = new String[]{KEY_ID, KEY_LEAGUE_ID, KEY_NAME, KEY_DATE, KEY_DATE_MOD, KEY_NOTES};
        }
        Cursor data = db.query(SERIES_TABLE_NAME, columns, cond, null, null, null, KEY_DATE + " DESC");
        ArrayList<PObject> objs = new ArrayList<>();
        if (data.moveToFirst()) {
            do {
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_ID, data.getInt(data.getColumnIndex(KEY_ID)));
                bundle.putInt(KEY_LEAGUE_ID, data.getInt(data.getColumnIndex(KEY_LEAGUE_ID)));
                bundle.putString(KEY_NAME, data.getString(data.getColumnIndex(KEY_NAME)));
                bundle.putString(KEY_DATE, data.getString(data.getColumnIndex(KEY_DATE)));
                if (db.getVersion() >= 5){
                    bundle.putString(KEY_DATE_MOD, data.getString(data.getColumnIndex(KEY_DATE_MOD)));
                }
                if (db.getVersion() >= 8){
                    bundle.putString(KEY_NOTES, data.getString(data.getColumnIndex(KEY_NOTES)));
                }
                // One extra games query runs for every series row, using this series' id as the
                // filter.
                ArrayList<PObject> series_games = getAllSeriesGames(bundle.getInt(KEY_ID), IGNORE_DELETED);
                int tmp_score = 0;
                if (series_games.size() > 0) {
                    for (PObject o : series_games) {
                        tmp_score += o.getInt(KEY_SCORE);
                    }
                    // Integer division truncates: scores 180, 200 and 215 sum to 595 and give 198.
                    // A series without games keeps 0, and the size check keeps the division away
                    // from zero.
                    tmp_score /= series_games.size();
                }
                bundle.putInt(KEY_SCORE, tmp_score);
                objs.add(new PObject(bundle));
            } while (data.moveToNext());
        }
        data.close();
        return objs;
    }

    /**
     * Newest league first; each gets the same truncated mean as getAllSeries, taken over every
     * game whose league_id matches, whichever series it is in.
     */
    public ArrayList<PObject> getAllLeagues(boolean IGNORE_DELETED) {
        String[] columns;
        if (db.getVersion() < 5) {
            columns = new String[]{KEY_ID, KEY_NAME, KEY_DATE};
        } else if (db.getVersion() < 8){
            columns = new String[]{KEY_ID, KEY_NAME, KEY_DATE, KEY_DATE_MOD};
        }else{
            columns = new String[]{KEY_ID, KEY_NAME, KEY_DATE, KEY_DATE_MOD, KEY_NOTES};
        }
        Cursor data = db.query(LEAGUE_TABLE_NAME, columns, IGNORE_DELETED?"deleted=0":null, null, null, null, KEY_DATE + " DESC");
        ArrayList<PObject> objs = new ArrayList<>();
        if (data.moveToFirst()) {
            do {
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_ID, data.getInt(data.getColumnIndex(KEY_ID)));
                bundle.putString(KEY_NAME, data.getString(data.getColumnIndex(KEY_NAME)));
                bundle.putString(KEY_DATE, data.getString(data.getColumnIndex(KEY_DATE)));
                if (db.getVersion() >= 5){
                    bundle.putString(KEY_DATE_MOD, data.getString(data.getColumnIndex(KEY_DATE_MOD)));
                }
                if (db.getVersion() >= 8){
                    bundle.putString(KEY_NOTES, data.getString(data.getColumnIndex(KEY_NOTES)));
                }
                ArrayList<PObject> league_games = getAllLeagueGames(bundle.getInt(KEY_ID), IGNORE_DELETED);
                int tmp_score = 0;
                if (league_games.size() > 0) {
                    for (PObject o : league_games) {
                        tmp_score += o.getInt(KEY_SCORE);
                    }
                    tmp_score /= league_games.size();
                }
                bundle.putInt(KEY_SCORE, tmp_score);
                objs.add(new PObject(bundle));
            } while (data.moveToNext());
        }
        data.close();
        return objs;
    }

    /**
     * Only id and date_modified, newest change first, with no deleted filter, so soft-deleted rows
     * are listed too; the dates are sorted as the text values stored.
     */
    public ArrayList<PObject> getAllGamesInventory() {
        Cursor data = db.query(GAMES_TABLE_NAME, new String[]{KEY_ID, KEY_DATE_MOD}, null, null, null, null, KEY_DATE_MOD + " DESC");
        ArrayList<PObject> objs = new ArrayList<>();
        if (data.moveToFirst()) {
            do {
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_ID, data.getInt(data.getColumnIndex(KEY_ID)));
                bundle.putString(KEY_DATE_MOD, data.getString(data.getColumnIndex(KEY_DATE_MOD)));
                objs.add(new PObject(bundle));
            } while (data.moveToNext());
        }
        data.close();
        return objs;
    }

    /**
     * Same shape and order as the games inventory, for the series table.
     */
    public ArrayList<PObject> getAllSeriesInventory() {
        Cursor data = db.query(SERIES_TABLE_NAME, new String[]{KEY_ID, KEY_DATE_MOD}, null, null, null, null, KEY_DATE_MOD + " DESC");
        ArrayList<PObject> objs = new ArrayList<>();
        if (data.moveToFirst()) {
            do {
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_ID, data.getInt(data.getColumnIndex(KEY_ID)));
                bundle.putString(KEY_DATE_MOD, data.getString(data.getColumnIndex(KEY_DATE_MOD)));
                objs.add(new PObject(bundle));
            } while (data.moveToNext());
        }
        data.close();
        return objs;
    }

    /**
     * Same shape and order as the games inventory, for the leagues table.
     */
    public ArrayList<PObject> getAllLeaguesInventory() {
        Cursor data = db.query(LEAGUE_TABLE_NAME, new String[]{KEY_ID, KEY_DATE_MOD}, null, null, null, null, KEY_DATE_MOD + " DESC");
        ArrayList<PObject> objs = new ArrayList<>();
        if (data.moveToFirst()) {
            do {
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_ID, data.getInt(data.getColumnIndex(KEY_ID)));
                bundle.putString(KEY_DATE_MOD, data.getString(data.getColumnIndex(KEY_DATE_MOD)));
                objs.add(new PObject(bundle));
            } while (data.moveToNext());
        }
        data.close();
        return objs;
    }

    /**
     * Unlike the list readers, the column list is fixed to the version 8 schema and includes
     * deleted. With no matching row the bundle stays empty, so a PObject without keys comes back
     * rather than null.
     */
    public PObject getGame(int game_id) {
        Cursor data = db.query(GAMES_TABLE_NAME, new String[]{KEY_ID, KEY_NAME, KEY_SCORE, KEY_STRIKES, KEY_SPARES, KEY_OPEN_FR, KEY_SPLITS, KEY_SPLIT_C, KEY_LEAGUE_ID, KEY_SERIES_ID, KEY_DATE, KEY_DATE_MOD, KEY_NOTES, KEY_DELETED}, KEY_ID + "=" + game_id, null, null, null, null);
        Bundle bundle = new Bundle();
        if (data.moveToFirst()) {
            bundle.putInt(KEY_ID, data.getInt(data.getColumnIndex(KEY_ID)));
            bundle.putInt(KEY_LEAGUE_ID, data.getInt(data.getColumnIndex(KEY_LEAGUE_ID)));
            bundle.putInt(KEY_SERIES_ID, data.getInt(data.getColumnIndex(KEY_SERIES_ID)));
            bundle.putString(KEY_DATE, data.getString(data.getColumnIndex(KEY_DATE)));
            bundle.putString(KEY_DATE_MOD, data.getString(data.getColumnIndex(KEY_DATE_MOD)));
            bundle.putString(KEY_NAME, data.getString(data.getColumnIndex(KEY_NAME)));
            bundle.putInt(KEY_SCORE, data.getInt(data.getColumnIndex(KEY_SCORE)));
            bundle.putInt(KEY_STRIKES, data.getInt(data.getColumnIndex(KEY_STRIKES)));
            bundle.putInt(KEY_SPARES, data.getInt(data.getColumnIndex(KEY_SPARES)));
            bundle.putInt(KEY_OPEN_FR, data.getInt(data.getColumnIndex(KEY_OPEN_FR)));
            bundle.putInt(KEY_SPLITS, data.getInt(data.getColumnIndex(KEY_SPLITS)));
            bundle.putInt(KEY_SPLIT_C, data.getInt(data.getColumnIndex(KEY_SPLIT_C)));
            bundle.putString(KEY_NOTES, data.getString(data.getColumnIndex(KEY_NOTES)));
            bundle.putInt(KEY_DELETED, data.getInt(data.getColumnIndex(KEY_DELETED)));
        }
        data.close();
        return new PObject(bundle);
    }

    /**
     * Same fixed version 8 column list and empty-record result as getGame, for one series.
     */
    public PObject getSeries(int series_id) {
        Cursor data = db.query(SERIES_TABLE_NAME, new String[]{KEY_ID, KEY_LEAGUE_ID, KEY_NAME, KEY_DATE, KEY_DATE_MOD, KEY_NOTES, KEY_DELETED}, KEY_ID + "=" + series_id, null, null, null, null);
        Bundle bundle = new Bundle();
        if (data.moveToFirst()) {
            bundle.putInt(KEY_ID, data.getInt(data.getColumnIndex(KEY_ID)));
            bundle.putInt(KEY_LEAGUE_ID, data.getInt(data.getColumnIndex(KEY_LEAGUE_ID)));
            bundle.putString(KEY_NAME, data.getString(data.getColumnIndex(KEY_NAME)));
            bundle.putString(KEY_DATE, data.getString(data.getColumnIndex(KEY_DATE)));
            bundle.putString(KEY_DATE_MOD, data.getString(data.getColumnIndex(KEY_DATE_MOD)));
            bundle.putString(KEY_NOTES, data.getString(data.getColumnIndex(KEY_NOTES)));
            bundle.putInt(KEY_DELETED, data.getInt(data.getColumnIndex(KEY_DELETED)));
        }
        data.close();
        return new PObject(bundle);
    }

    /**
     * Same fixed version 8 column list and empty-record result as getGame, for one league.
     */
    public PObject getLeague(int league_id) {
        Cursor data = db.query(LEAGUE_TABLE_NAME, new String[]{KEY_ID, KEY_NAME, KEY_DATE, KEY_DATE_MOD, KEY_NOTES, KEY_DELETED}, KEY_ID + "=" + league_id, null, null, null, null);
        Bundle bundle = new Bundle();
        if (data.moveToFirst()) {
            bundle.putInt(KEY_ID, data.getInt(data.getColumnIndex(KEY_ID)));
            bundle.putString(KEY_NAME, data.getString(data.getColumnIndex(KEY_NAME)));
            bundle.putString(KEY_DATE, data.getString(data.getColumnIndex(KEY_DATE)));
            bundle.putString(KEY_DATE_MOD, data.getString(data.getColumnIndex(KEY_DATE_MOD)));
            bundle.putString(KEY_NOTES, data.getString(data.getColumnIndex(KEY_NOTES)));
            bundle.putInt(KEY_DELETED, data.getInt(data.getColumnIndex(KEY_DELETED)));
        }
        data.close();
        return new PObject(bundle);
    }

    /**
     * Produces {"games": [...], "series": [...], "leagues": [...]}, each entry holding id and
     * date_modified, in the newest-first order of the inventory readers; deleted rows are
     * included.
     */
    public JSONObject getJSONInventory() throws JSONException {
        JSONObject inventory = new JSONObject();
        JSONArray games_inventory = new JSONArray();
        JSONArray series_inventory = new JSONArray();
        JSONArray league_inventory = new JSONArray();
        for (PObject o : getAllGamesInventory()) {
            JSONObject temp_obj = new JSONObject();
            temp_obj.put(KEY_ID, o.getInt(KEY_ID));
            temp_obj.put(KEY_DATE_MOD, o.get(KEY_DATE_MOD));
            games_inventory.put(temp_obj);
        }
        for (PObject o : getAllSeriesInventory()) {
            JSONObject temp_obj = new JSONObject();
            temp_obj.put(KEY_ID, o.getInt(KEY_ID));
            temp_obj.put(KEY_DATE_MOD, o.get(KEY_DATE_MOD));
            series_inventory.put(temp_obj);
        }
        for (PObject o : getAllLeaguesInventory()) {
            JSONObject temp_obj = new JSONObject();
            temp_obj.put(KEY_ID, o.getInt(KEY_ID));
            temp_obj.put(KEY_DATE_MOD, o.get(KEY_DATE_MOD));
            league_inventory.put(temp_obj);
        }

        inventory
                .put("games", games_inventory)
                .put("series", series_inventory)
                .put("leagues", league_inventory);
        return inventory;
    }

    /**
     * sync_log holds one array of [id, flag] pairs per table, and all three arrays must be
     * present, since optJSONArray gives null for a missing key. Each listed record is read back in
     * full and sent with its flag copied to "isnew"; with flag true it is sent only while not
     * soft-deleted, with flag false whatever its deleted value. Example: [[5, true]] for a league
     * deleted here yields no entry, [[5, false]] yields it with isnew false and deleted 1.
     */
    public JSONObject getJSONUploadFromLog(JSONObject sync_log) {
        JSONArray leagues_log = sync_log.optJSONArray("leagues");
        JSONArray series_log = sync_log.optJSONArray("series");
        JSONArray games_log = sync_log.optJSONArray("games");
        JSONArray leagues_upload = new JSONArray();
        JSONArray series_upload = new JSONArray();
        JSONArray games_upload = new JSONArray();
        for (int i = 0; i < leagues_log.length(); i++) {
            // A short pair falls back to id 0 and flag false through optInt and optBoolean.
            JSONArray temp_log = leagues_log.optJSONArray(i);
            int temp_id = temp_log.optInt(0);
            boolean to_update = temp_log.optBoolean(1);
            PObject temp_league = getLeague(temp_id);
            if (!to_update || temp_league.getInt(KEY_DELETED) == 0) {
                temp_league.set("isnew", to_update);
                leagues_upload.put(toJSON(temp_league));
            }
        }
        for (int i = 0; i < series_log.length(); i++) {
            JSONArray temp_log = series_log.optJSONArray(i);
            int temp_id = temp_log.optInt(0);
            boolean to_update = temp_log.optBoolean(1);
            PObject temp_series = getSeries(temp_id);
            if (!to_update || temp_series.getInt(KEY_DELETED) == 0) {
                temp_series.set("isnew", to_update);
                series_upload.put(toJSON(temp_series));
            }
        }
        for (int i = 0; i < games_log.length(); i++) {
            JSONArray temp_log = games_log.optJSONArray(i);
            int temp_id = temp_log.optInt(0);
            boolean to_update = temp_log.optBoolean(1);
            PObject temp_game = getGame(temp_id);
            if (!to_update || temp_game.getInt(KEY_DELETED) == 0) {
                temp_game.set("isnew", to_update);
                games_upload.put(toJSON(temp_game));
            }
        }
        // A failing put is caught and printed, so a partly filled object comes back instead of an
        // exception.
        JSONObject synced = new JSONObject();
        try {
            synced
                    .put("leagues", leagues_upload)
                    .put("series", series_upload)
                    .put("games", games_upload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return synced;
    }

    /**
     * Applies a downloaded batch as leagues, then series, then games. A record is inserted when
     * "isnew" is absent or true and updated otherwise, keyed on its own id.
     */
    public boolean storeJSON(JSONObject sync_download) {
        JSONArray leagues_storage = sync_download.optJSONArray("leagues");
        JSONArray series_storage = sync_download.optJSONArray("series");
        JSONArray games_storage = sync_download.optJSONArray("games");
        for (int i = 0; i < leagues_storage.length(); i++) {
            JSONObject temp_league = leagues_storage.optJSONObject(i);
            // Missing strings arrive as "" rather than null, so the insert's null-date branch is
            // skipped and empty text is stored instead of the CURRENT_TIMESTAMP defaults. A
            // missing id becomes 0, which is not -1 and is therefore written as the key.
            if (temp_league.optBoolean("isnew", true)) {
                insertLeague(temp_league.optString(KEY_NAME, ""), temp_league.optString(KEY_DATE, ""), temp_league.optString(KEY_DATE_MOD, ""), temp_league.optInt(KEY_ID, 0));
            } else {
                updateLeague(temp_league.optString(KEY_NAME, ""), temp_league.optString(KEY_DATE_MOD, ""), temp_league.optInt(KEY_DELETED), temp_league.optInt(KEY_ID, 0));
            }
        }
        for (int i = 0; i < series_storage.length(); i++) {

            JSONObject temp_series = series_storage.optJSONObject(i);
            if (temp_series.optBoolean("isnew", true)) {
                insertSeries(temp_series.optString(KEY_NAME, ""), temp_series.optInt(KEY_LEAGUE_ID, 0), temp_series.optString(KEY_DATE, ""), temp_series.optString(KEY_DATE_MOD, ""), temp_series.optInt(KEY_ID, 0));
            } else {
                // A missing league_id reads as 0, not the -1 keep-value, so the stored league
                // becomes 0.
                updateSeries(temp_series.optString(KEY_NAME, ""), temp_series.optInt(KEY_LEAGUE_ID, 0), temp_series.optString(KEY_DATE_MOD, ""), temp_series.optInt(KEY_DELETED), temp_series.optInt(KEY_ID, 0));
            }
        }
        for (int i = 0; i < games_storage.length(); i++) {
            JSONObject temp_game = games_storage.optJSONObject(i);
            if (temp_game.optBoolean("isnew", true)) {
                insertGame(temp_game.optString(KEY_NAME, ""), temp_game.optInt(KEY_SCORE, 0), temp_game.optInt(KEY_STRIKES, 0), temp_game.optInt(KEY_SPARES, 0), temp_game.optInt(KEY_OPEN_FR, 0), temp_game.optInt(KEY_SPLITS, 0), temp_game.optInt(KEY_SPLIT_C, 0), temp_game.optInt(KEY_LEAGUE_ID, 0), temp_game.optInt(KEY_SERIES_ID, 0), temp_game.optString(KEY_DATE, ""), temp_game.optString(KEY_DATE_MOD, ""), temp_game.optInt(KEY_ID, 0));
            } else {
                // As for series, absent league_id or series_id read as 0 and overwrite the stored
                // parents; notes are not part of this update.
                updateGame(temp_game.optString(KEY_NAME, ""), temp_game.optInt(KEY_SCORE, 0), temp_game.optInt(KEY_STRIKES, 0), temp_game.optInt(KEY_SPARES, 0), temp_game.optInt(KEY_OPEN_FR, 0), temp_game.optInt(KEY_SPLITS, 0), temp_game.optInt(KEY_SPLIT_C, 0), temp_game.optInt(KEY_LEAGUE_ID, 0), temp_game.optInt(KEY_SERIES_ID, 0), temp_game.optString(KEY_DATE_MOD, ""), temp_game.optInt(KEY_DELETED), temp_game.optInt(KEY_ID, 0));
            }
        }
        // Returned whenever the loops finish; a failing insertOrThrow throws out of the method
        // instead of producing false.
        return true;
    }

    /**
     * Full dump of every table, with the same soft-delete filter for all three.
     */
    public JSONObject getJSONBackup(boolean IGNORE_DELETED) throws JSONException {
        return getJSONBackup(BACKUP_TYPE.ALL, 0, IGNORE_DELETED);
    }

    /**
     * Selects records by scope: ALL takes every game, series and league and ignores id; LEAGUE
     * takes that league's games and series plus the league row; SERIES takes its games plus the
     * series row; GAME takes only the game row. The single-record fetches below bypass
     * ignore_deleted and carry the deleted flag, while list entries do not.
     */
    private JSONObject getJSONBackup(BACKUP_TYPE backup_type, int id, boolean ignore_deleted) throws JSONException {
        ArrayList<PObject> games;
        if (backup_type == BACKUP_TYPE.ALL) {
            games = getAllGames(ignore_deleted);
        } else if (backup_type == BACKUP_TYPE.LEAGUE) {
            games = getAllLeagueGames(id, ignore_deleted);
        } else if (backup_type == BACKUP_TYPE.SERIES) {
            games = getAllSeriesGames(id, ignore_deleted);
        } else {
            games = new ArrayList<>();
        }
        ArrayList<PObject> series_list;
        if (backup_type == BACKUP_TYPE.ALL) {
            series_list = getAllSeries(ignore_deleted);
        } else if (backup_type == BACKUP_TYPE.LEAGUE) {
            series_list = getAllSeries(id, ignore_deleted);
        } else {
            series_list = new ArrayList<>();
        }
        ArrayList<PObject> league_list;
        if (backup_type == BACKUP_TYPE.ALL) {
            league_list = getAllLeagues(ignore_deleted);
        } else {
            league_list = new ArrayList<>();
        }

        // The scope's own record is appended after the list entries, so it comes last in its
        // array.
        if (backup_type == BACKUP_TYPE.GAME) {
            games.add(getGame(id));
        } else if (backup_type == BACKUP_TYPE.SERIES) {
            series_list.add(getSeries(id));
        } else if (backup_type == BACKUP_TYPE.LEAGUE) {
            league_list.add(getLeague(id));
        }

        JSONObject tmp_obj = new JSONObject();

        JSONArray jgames = new JSONArray();
        JSONArray jseries = new JSONArray();
        JSONArray jleague = new JSONArray();
        // Each record becomes a JSON object keyed by its column names, the same names
        // restoreJSONBackup reads back.
        for (PObject o : games) jgames.put(toJSON(o));
        for (PObject o : series_list) jseries.put(toJSON(o));
        for (PObject o : league_list) jleague.put(toJSON(o));
        tmp_obj.put("games", jgames)
                .put("series", jseries)
                .put("leagues", jleague);

        return tmp_obj;
    }

    /**
     * A record as JSON: each of its PObject's values under its own key.
     */
    private static JSONObject toJSON(PObject record) {
        // Copies the entries into a plain map for JSONObject's map constructor; the loop only
        // reads the record's values.
        Map<String, Object> values = new HashMap<>();
        for (String key : record.getValues().keySet()) {
            values.put(key, record.getValues().get(key));
        }
        return new JSONObject(values);
    }

    /**
     * Replaces the stored data with the backup: every table is emptied before any insert.
     */
    public void restoreJSONBackup(JSONObject json) throws JSONException {
        restoreJSONBackup(json, true);
    }

    /**
     * Arrays may be under upper- or lower-case keys. If one is missing under both spellings,
     * getJSONArray throws before any insert, after the tables were already emptied when
     * delete_table is true.
     */
    private void restoreJSONBackup(JSONObject json, boolean delete_table) throws JSONException {
        if (delete_table) {
            pDeleteAll();
        }
        JSONArray games;
        if (json.has("GAMES")) {
            games = json.getJSONArray("GAMES");
        } else {
            games = json.getJSONArray("games");
        }
        JSONArray series;
        if (json.has("SERIES")) {
            series = json.getJSONArray("SERIES");
        } else {
            series = json.getJSONArray("series");
        }
        JSONArray league;
        if (json.has("LEAGUES")) {
            league = json.getJSONArray("LEAGUES");
        } else {
            league = json.getJSONArray("leagues");
        }
        // A league_id or series_id that is absent or 0 falls back to id_league or id_series, and
        // if that key is missing too getInt throws and the restore stops. Dates fall back as
        // date_created, else date, and date_modified, else date_created, else date. Example:
        // {"id_league": 2, "date": "t"} restores league_id 2 with both dates t; notes default to
        // empty and the stored id is kept.
        for (int i = 0; i < games.length(); i++) {
            JSONObject temp_obj = games.getJSONObject(i);
            insertGame(temp_obj.getString(KEY_NAME),
                    temp_obj.getInt(KEY_SCORE),
                    temp_obj.getInt(KEY_STRIKES),
                    temp_obj.getInt(KEY_SPARES),
                    temp_obj.getInt(KEY_OPEN_FR),
                    temp_obj.getInt(KEY_SPLITS),
                    temp_obj.getInt(KEY_SPLIT_C),
                    temp_obj.optInt(KEY_LEAGUE_ID) != 0 ? temp_obj.getInt(KEY_LEAGUE_ID) : temp_obj.getInt(KEY_LEAGUE_ID_OLD),
                    temp_obj.optInt(KEY_SERIES_ID) != 0 ? temp_obj.getInt(KEY_SERIES_ID) : temp_obj.getInt(KEY_SERIES_ID_OLD),
                    !temp_obj.optString(KEY_DATE).equals("") ? temp_obj.getString(KEY_DATE) : temp_obj.getString(KEY_DATE_OLD),
                    !temp_obj.optString(KEY_DATE_MOD).equals("") ? temp_obj.getString(KEY_DATE_MOD) : !temp_obj.optString(KEY_DATE).equals("") ? temp_obj.getString(KEY_DATE) : temp_obj.getString(KEY_DATE_OLD),
                    !temp_obj.optString(KEY_NOTES).equals("") ? temp_obj.getString(KEY_NOTES) : "",
                    temp_obj.getInt(KEY_ID));
        }
        Log.w("RESTORE", "P1");
        // Series and leagues follow games; the schema has no foreign keys, so insertion order does
        // not affect the references.
        for (int i = 0; i < series.length(); i++) {
            JSONObject temp_obj = series.getJSONObject(i);
            insertSeries(temp_obj.getString(KEY_NAME),
                    temp_obj.optInt(KEY_LEAGUE_ID) != 0 ? temp_obj.getInt(KEY_LEAGUE_ID) : temp_obj.getInt(KEY_LEAGUE_ID_OLD),
                    !temp_obj.optString(KEY_DATE).equals("") ? temp_obj.getString(KEY_DATE) : temp_obj.getString(KEY_DATE_OLD),
                    !temp_obj.optString(KEY_DATE_MOD).equals("") ? temp_obj.getString(KEY_DATE_MOD) : !temp_obj.optString(KEY_DATE).equals("") ? temp_obj.getString(KEY_DATE) : temp_obj.getString(KEY_DATE_OLD),
                    !temp_obj.optString(KEY_NOTES).equals("") ? temp_obj.getString(KEY_NOTES) : "",
                    temp_obj.getInt(KEY_ID));
        }
        Log.w("RESTORE", "P2");
        // Same fallbacks as series, without a parent id.
        for (int i = 0; i < league.length(); i++) {
            JSONObject temp_obj = league.getJSONObject(i);
            insertLeague(temp_obj.getString(KEY_NAME),
                    !temp_obj.optString(KEY_DATE).equals("") ? temp_obj.getString(KEY_DATE) : temp_obj.getString(KEY_DATE_OLD),
                    !temp_obj.optString(KEY_DATE_MOD).equals("") ? temp_obj.getString(KEY_DATE_MOD) : !temp_obj.optString(KEY_DATE).equals("") ? temp_obj.getString(KEY_DATE) : temp_obj.getString(KEY_DATE_OLD),
                    !temp_obj.optString(KEY_NOTES).equals("") ? temp_obj.getString(KEY_NOTES) : "",
                    temp_obj.getInt(KEY_ID));
        }
        Log.w("RESTORE", "P3");
    }

    /**
     * Hard delete of every row in all three tables. The tables stay, and AUTOINCREMENT keeps
     * counting above the largest id ever used, so later automatic ids do not reuse old ones.
     */
    public void pDeleteAll() {
        deleteTable(LEAGUE_TABLE_NAME);
        deleteTable(SERIES_TABLE_NAME);
        deleteTable(GAMES_TABLE_NAME);
    }

    /**
     * Soft-deletes every live league through deleteLeague, which also flags its series and games;
     * series or games whose league_id matches no live league are not flagged.
     */
    private void tDeleteAll() {
        ArrayList<PObject> all_leagues = getAllLeagues(true);
        for (PObject league : all_leagues) {
            deleteLeague(league.getInt(KEY_ID));
        }
    }

    /**
     * type is a table name; a null where clause removes every row.
     */
    private BowlingDatabase_legacy deleteTable(String type) {
        db.delete(type, null, null);
        return this;
    }

    private BowlingDatabase_legacy deleteRecord(String type, String parent_id_field, int parent_id) {
        return deleteRecord(type, parent_id_field, parent_id, false);
    }

    /**
     * Flags every row whose parent_id_field equals parent_id, which can be many rows, and stamps
     * date_modified with the current time so the inventory shows the change as recent; undo writes
     * 0 instead of 1.
     */
    private BowlingDatabase_legacy deleteRecord(String type, String parent_id_field, int parent_id, boolean undo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_DELETED, undo?0:1);
        contentValues.put(KEY_DATE_MOD, DateHolder.getNowDate());
        db.update(type, contentValues, parent_id_field + "=" + parent_id, null);
        return this;
    }

    public BowlingDatabase_legacy deleteLeague(int league_id) {
        return deleteLeague(league_id, false);
    }

    /**
     * Flags games, then series, then the league itself, matched by league_id or id. An undo clears
     * the flag on every game and series of that league, including ones deleted separately before
     * the league was.
     */
    public BowlingDatabase_legacy deleteLeague(int league_id, boolean undo) {
        deleteRecord(GAMES_TABLE_NAME, KEY_LEAGUE_ID, league_id, undo);
        deleteRecord(SERIES_TABLE_NAME, KEY_LEAGUE_ID, league_id, undo);
        deleteRecord(LEAGUE_TABLE_NAME, KEY_ID, league_id, undo);
        return this;
    }

    public BowlingDatabase_legacy deleteSeries(int series_id) {
        return deleteSeries(series_id, false);
    }

    /**
     * Flags the series' games and then the series; the league is untouched, and an undo likewise
     * clears every game of the series.
     */
    public BowlingDatabase_legacy deleteSeries(int series_id, boolean undo) {
        deleteRecord(GAMES_TABLE_NAME, KEY_SERIES_ID, series_id, undo);
        deleteRecord(SERIES_TABLE_NAME, KEY_ID, series_id, undo);
        return this;
    }

    public BowlingDatabase_legacy deleteGame(int game_id) {
        return deleteGame(game_id, false);
    }

    /**
     * Flags or, with undo, unflags the single game whose id is game_id.
     */
    public BowlingDatabase_legacy deleteGame(int game_id, boolean undo) {
        deleteRecord(GAMES_TABLE_NAME, KEY_ID, game_id, undo);
        return this;
    }

    /**
     * Scopes read by getJSONBackup; the id argument matters for every scope but ALL.
     */
    private enum BACKUP_TYPE {ALL, LEAGUE, SERIES, GAME}
}
