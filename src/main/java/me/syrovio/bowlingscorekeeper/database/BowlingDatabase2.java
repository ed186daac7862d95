/*
 * Offers the app's read, write and soft-delete calls for games, series and leagues over one shared
 * JLDataBase instance. makeObservable wraps reads, inserts and updates into RxJava Observables
 * that run on the io scheduler when subscribed. updateNotes, the deletes and the reset run at once
 * on the calling thread. Each write first clears the matching BowlingDatabasePersist cache, and
 * getGames checks that cache before querying and refills it from the rows it reads. Deletions are
 * soft: rows get a deleted flag that each list query filters out.
 */
package me.syrovio.bowlingscorekeeper.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.syrovio.bowlingscorekeeper.items.BasicItem;
import me.syrovio.bowlingscorekeeper.items.Game;
import me.syrovio.bowlingscorekeeper.items.League;
import me.syrovio.bowlingscorekeeper.items.Scorebook;
import me.syrovio.bowlingscorekeeper.items.Series;
import me.syrovio.jklib.database.JLDataBase;
import me.syrovio.jklib.date.DateHolder;

/**
 * Implements WebVars so its cloud constants can be used here without qualification.
 */
public class BowlingDatabase2 extends JLDataBase implements WebVars {
    private static final String TAG = "BowlingDatabase2";

    /**
     * Passed to the superclass when opening the database, to every DBOptions, and into the
     * Scorebook that getAll returns.
     */
    private static final int DATABASE_VERSION = 17;
    private static final String DATABASE_NAME = "bowling_score_keeper.db";

    private static final String KEY_ID = "id";
    private static final String KEY_SERIES_ID = "series_id";
    private static final String KEY_LEAGUE_ID = "league_id";

    /**
     * Created by the first getSelf call with that caller's Context and reused for all later calls.
     */
    private static BowlingDatabase2 selfRef = null;

    public BowlingDatabase2(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION,
                setTables(
                        Game.class,
                        Series.class,
                        League.class));
    }

    /**
     * Synchronized so that two threads, such as io workers started together, cannot each build
     * their own instance.
     */
    static synchronized BowlingDatabase2 getSelf(Context context) {
        if (selfRef == null) selfRef = new BowlingDatabase2(context);
        return selfRef;
    }

    /**
     * Maps an item to its table class; anything that is neither a Game nor a Series, including
     * null, falls through to League.
     */
    public static Class getBasicClass(BasicItem item) {
        return (item instanceof Game) ?
                Game.class :
                (item instanceof Series) ?
                        Series.class :
                        League.class;
    }

    /**
     * The cache is cleared here, while the Observable is built; the insert itself runs only when
     * the Observable is subscribed.
     */
    public static Observable<Boolean> insertGame(final Context context, Game game) {
        BowlingDatabasePersist.invalidateGamesPersist();
        return insert(context, game);
    }

    public static Observable<Boolean> insertGames(final Context context, ArrayList<Game> games) {
        BowlingDatabasePersist.invalidateGamesPersist();
        return insertMany(context, games);
    }

    public static Observable<Boolean> insertSeries(final Context context, Series series) {
        BowlingDatabasePersist.invalidateSeriesPersist();
        return insert(context, series);
    }

    public static Observable<Boolean> insertSeries(final Context context, ArrayList<Series> seriesArrayList) {
        BowlingDatabasePersist.invalidateSeriesPersist();
        return insertMany(context, seriesArrayList);
    }

    public static Observable<Boolean> insertLeague(final Context context, League league) {
        BowlingDatabasePersist.invalidateLeaguesPersist();
        return insert(context, league);
    }

    public static Observable<Boolean> insertLeagues(final Context context, ArrayList<League> leagueArrayList) {
        BowlingDatabasePersist.invalidateLeaguesPersist();
        return insertMany(context, leagueArrayList);
    }

    /**
     * Builds three separate insert Observables. concatWith subscribes them one after another, so
     * games are written before series and series before leagues, and the result emits up to three
     * Booleans.
     */
    public static Observable<Boolean> insertAll(final Context context, final Scorebook scorebook) {
        BowlingDatabasePersist.invalidateLeaguesPersist();
        BowlingDatabasePersist.invalidateSeriesPersist();
        BowlingDatabasePersist.invalidateGamesPersist();
        Observable<Boolean> g = insertMany(context, scorebook.games);
        Observable<Boolean> s = insertMany(context, scorebook.series);
        Observable<Boolean> l = insertMany(context, scorebook.leagues);
        return g.concatWith(s).concatWith(l);
    }

    public static Observable<Boolean> updateGame(final Context context, Game game) {
        BowlingDatabasePersist.invalidateGamesPersist();
        return update(context, game);
    }

    public static Observable<Boolean> updateSeries(final Context context, Series series) {
        BowlingDatabasePersist.invalidateSeriesPersist();
        return update(context, series);
    }

    public static Observable<Boolean> updateLeague(final Context context, League league) {
        BowlingDatabasePersist.invalidateLeaguesPersist();
        return update(context, league);
    }

    /**
     * Runs synchronously on the caller's thread and writes only the notes column of the row whose
     * id matches the item. For example, a Series with id 5 gives the clause id=5 on the Series
     * table; the result is whatever updateRaw reports.
     */
    public static Boolean updateNotes(final Context context, BasicItem item) {
        if (item instanceof Game) BowlingDatabasePersist.invalidateGamesPersist();
        else if (item instanceof Series) BowlingDatabasePersist.invalidateSeriesPersist();
        else BowlingDatabasePersist.invalidateLeaguesPersist();
        ContentValues cv = new ContentValues();
        cv.put("notes", item.getNotes());
        return getSelf(context).updateRaw(getBasicClass(item), cv, KEY_ID + "=" + item.getID());
    }


    /**
     * parent names the foreign-key column to filter on and parent_id its value; a null parent with
     * -1 selects every game that is not deleted.
     */
    private static Observable<List<Game>> getAllGames(final Context context, final String parent, final int parent_id) {
        return makeObservable(new Callable<List<Game>>() {
            @Override
            public List<Game> call() throws Exception {
                return getGames(parent, parent_id, context);
            }
        }).subscribeOn(Schedulers.io());
    }

    public static Observable<List<Game>> getAllGames(final Context context) {
        return getAllGames(context, null, -1);
    }

    public static Observable<List<Game>> getAllLeagueGames(final Context context, final int league_id) {
        return getAllGames(context, KEY_LEAGUE_ID, league_id);
    }

    public static Observable<List<Game>> getAllSeriesGames(final Context context, final int series_id) {
        return getAllGames(context, KEY_SERIES_ID, series_id);
    }

    public static Observable<ArrayList<Series>> getAllSeries(final Context context, final int parent_id) {
        return makeObservable(new Callable<ArrayList<Series>>() {
            @Override
            public ArrayList<Series> call() throws Exception {
                return getSeries(context, parent_id);
            }
        }).subscribeOn(Schedulers.io());
    }

    public static Observable<ArrayList<Series>> getAllSeries(final Context context) {
        return getAllSeries(context, -1);
    }

    public static Observable<ArrayList<League>> getAllLeagues(final Context context) {
        return makeObservable(new Callable<ArrayList<League>>() {
            @Override
            public ArrayList<League> call() throws Exception {
                return getLeagues(context);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Emits the Game with this id whether or not it is soft-deleted; getItem decides the not-found
     * case.
     */
    public static Observable<Game> getAGame(final Context context, final int id) {
        return makeObservable(new Callable<Game>() {
            @Override
            public Game call() throws Exception {
                return getItem(context, id, Game.class);
            }
        }).subscribeOn(Schedulers.io());
    }

    public static Observable<Series> getASeries(final Context context, final int id) {
        return makeObservable(new Callable<Series>() {
            @Override
            public Series call() throws Exception {
                return getItem(context, id, Series.class);
            }
        }).subscribeOn(Schedulers.io());
    }

    public static Observable<League> getALeague(final Context context, final int id) {
        return makeObservable(new Callable<League>() {
            @Override
            public League call() throws Exception {
                return getItem(context, id, League.class);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Reads all three tables in turn inside one io task and packs them with the schema version;
     * the unfiltered games read also marks the games cache as fully loaded.
     */
    public static Observable<Scorebook> getAll(final Context context) {
        return makeObservable(new Callable<Scorebook>() {
            @Override
            public Scorebook call() throws Exception {
                List<Game> games = getGames(null, -1, context);
                ArrayList<Series> seriesList = getSeries(context, -1);
                ArrayList<League> leagues = getLeagues(context);
                return new Scorebook(games, seriesList, leagues, DATABASE_VERSION);
            }
        }).subscribeOn(Schedulers.io());
    }


    /**
     * Soft-deletes or restores each row of table where key equals id and stamps date_modified with
     * the current date, so rows are kept and only hidden by the deleted=0 filter of the list
     * queries.
     */
    private static void deleteRecord(final Context context, Class table, String key, int id, boolean undo) {
        if (table == Game.class) BowlingDatabasePersist.invalidateGamesPersist();
        else if (table == Series.class) BowlingDatabasePersist.invalidateSeriesPersist();
        else if (table == League.class) BowlingDatabasePersist.invalidateLeaguesPersist();
        ContentValues cv = new ContentValues();
        // An undo of true writes 0, which brings the rows back into queries; false writes 1.
        cv.put("deleted", undo ? 0 : 1);
        cv.put("date_modified", DateHolder.getNowDate());
        getSelf(context).updateRaw(table, cv, key + "=" + id);
    }

    public static void deleteLeague(final Context context, int league_id) {
        deleteLeague(context, league_id, false);
    }

    /**
     * Cascades by foreign key: for league_id 4 it flags games with league_id=4, then series with
     * league_id=4, then the league whose id is 4; undo reverses the same three updates.
     */
    public static void deleteLeague(final Context context, int league_id, boolean undo) {
        deleteRecord(context, Game.class, KEY_LEAGUE_ID, league_id, undo);
        deleteRecord(context, Series.class, KEY_LEAGUE_ID, league_id, undo);
        deleteRecord(context, League.class, KEY_ID, league_id, undo);
    }

    public static void deleteSeries(final Context context, int series_id) {
        deleteSeries(context, series_id, false);
    }

    public static void deleteSeries(final Context context, int series_id, boolean undo) {
        deleteRecord(context, Game.class, KEY_SERIES_ID, series_id, undo);
        deleteRecord(context, Series.class, KEY_ID, series_id, undo);
    }

    public static void deleteGame(final Context context, int game_id) {
        deleteGame(context, game_id, false);
    }

    public static void deleteGame(final Context context, int game_id, boolean undo) {
        deleteRecord(context, Game.class, KEY_ID, game_id, undo);
    }



    /**
     * Unlike the delete methods, this removes rows outright: after clearing every cache it passes
     * no where clause to deleteRaw for each of the three tables.
     */
    public static void resetAllTables(Context context) {
        BowlingDatabasePersist.invalidateGamesPersist();
        BowlingDatabasePersist.invalidateSeriesPersist();
        BowlingDatabasePersist.invalidateLeaguesPersist();
        getSelf(context).deleteRaw(Game.class, null);
        getSelf(context).deleteRaw(Series.class, null);
        getSelf(context).deleteRaw(League.class, null);
    }

    /**
     * Wraps a blocking call so it runs on subscribe and emits its single result. An exception is
     * logged and swallowed instead of reaching onError, so subscribers see a failing read or write
     * as completion with no value.
     */
    private static <T> Observable<T> makeObservable(final Callable<T> func) {
        return Observable.create(
                new ObservableOnSubscribe<T>() {
                    @Override
                    public void subscribe(ObservableEmitter<T> e) throws Exception {
                        try {
                            e.onNext(func.call());
                        } catch (Exception ex) {
                            Log.e(TAG, "Error reading from the database", ex);
                        }
                        // Reached after success and after a logged failure alike, so each
                        // subscription ends.
                        e.onComplete();
                    }
                });
    }

    private static List<Game> getGames(String parent, int parent_id, Context context) {
        // Turns the column name into the cache's filter arguments: parent league_id with 3 gives
        // league_id 3 and series_id -1, where -1 means no filter on that key.
        int league_id = parent != null && parent.equals(KEY_LEAGUE_ID) ? parent_id : -1;
        int series_id = parent != null && parent.equals(KEY_SERIES_ID) ? parent_id : -1;

        // Try to load from persist
        List<Game> out = BowlingDatabasePersist.getPersistentGames(league_id, series_id, -1);

        if (out == null) {

            // Builds the clause by plain concatenation: league_id and 3 become league_id=3 AND
            // deleted=0, while no parent leaves just deleted=0.
            String where = parent == null ? null : parent + "=" + parent_id;
            where = where == null ? "deleted=0" : where + " AND deleted=0";
            DBOptions options = new DBOptions(
                    DATABASE_VERSION,
                    where, new DBOrder("date_created", true));
            out = getSelf(context).selectObjs(Game.class, options);

            // The rows read are added to the cache even for a filtered load, but only an
            // unfiltered load sets the fully-loaded flag that whole-list and league lookups need.
            BowlingDatabasePersist.insertGames(out);
            if (parent == null) BowlingDatabasePersist.gamesFullyLoaded();
        }
        return out;
    }

    /**
     * A league_id of -1 selects all series that are not deleted, and any other value adds
     * league_id=<value> to the clause. Unlike games, series are always read from the database here
     * and are never put in the cache.
     */
    private static ArrayList<Series> getSeries(Context context, int league_id) {
        String where = league_id == -1 ? null : KEY_LEAGUE_ID + "=" + league_id;
        where = where == null ? "deleted=0" : where + " AND deleted=0";
        DBOptions options = new DBOptions(
                DATABASE_VERSION,
                where,
                new DBOrder("date_created", true)
        );
        return getSelf(context).selectObjs(Series.class, options);
    }

    private static ArrayList<League> getLeagues(Context context) {
        DBOptions options = new DBOptions(
                DATABASE_VERSION,
                "deleted=0",
                new DBOrder("date_created", true)
        );
        return getSelf(context).selectObjs(League.class, options);
    }

    /**
     * Looks up by id alone with no deleted filter, so soft-deleted rows are still found; an empty
     * result gives null, otherwise the first row is returned.
     */
    private static <T> T getItem(Context context, int id, Class<T> c) {
        DBOptions options = new DBOptions(
                DATABASE_VERSION,
                KEY_ID + "=" + id
        );
        ArrayList<T> list = getSelf(context).selectObjs(c, options);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The Boolean from updateObj is emitted as the result; as with insert and insertMany, nothing
     * touches the database until the Observable is subscribed.
     */
    private static <T> Observable<Boolean> update(final Context context, final T item) {
        return makeObservable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return getSelf(context).updateObj(item);
            }
        }).subscribeOn(Schedulers.io());
    }

    private static <T> Observable<Boolean> insert(final Context context, final T item) {
        return makeObservable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return getSelf(context).insertObj(item);
            }
        }).subscribeOn(Schedulers.io());
    }

    private static <T> Observable<Boolean> insertMany(final Context context, final List<T> item) {
        return makeObservable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return getSelf(context).insertObjs(item, -1);
            }
        }).subscribeOn(Schedulers.io());

    }
}
