/*
 * Holds process-wide in-memory caches of games, series and leagues, each a SparseArray keyed by
 * row id, so repeated reads can skip the database. A null array means the cache was cleared or
 * never filled, and the matching getter then returns null. Getters also return null when nothing
 * matches, which tells the caller to read the database instead. Getters treat -1 as no filter and
 * return matches newest first by created time. All methods are static and synchronized on the
 * class, so io threads and other callers share one consistent view.
 */
package me.syrovio.bowlingscorekeeper.database;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.syrovio.bowlingscorekeeper.items.Game;
import me.syrovio.bowlingscorekeeper.items.League;
import me.syrovio.bowlingscorekeeper.items.Series;
import me.syrovio.jklib.date.DateHolder;

public class BowlingDatabasePersist {
    /**
     * Set to null by invalidation rather than emptied, so a cleared cache and one never loaded
     * look the same.
     */
    private static SparseArray<Game> gamesPersist = null;
    private static SparseArray<Series> seriesPersist = null;
    private static SparseArray<League> leaguesPersist = null;

    private static boolean gamesFullyLoaded = false;

    /**
     * Builds a new list on each call, so callers can reorder it without disturbing the cache, but
     * the Game objects in it are the cached ones.
     */
    public static synchronized List<Game> getPersistentGames(int league_id, int series_id, int game_id) {
        if (gamesPersist == null) return null;
        // An unfiltered or league-only request is answered only after a full load; otherwise a
        // cache filled by narrower loads (one series' games) would look like all of them.
        if (series_id == -1 && game_id == -1 && !gamesFullyLoaded) return null;

        ArrayList<Game> games = new ArrayList<>();

        for (int i = 0; i < gamesPersist.size(); i++) {
            Game g = gamesPersist.valueAt(i);
            if (league_id != -1 && g.league_id != league_id) continue;
            if (series_id != -1 && g.series_id != series_id) continue;
            if (game_id != -1 && g.id != game_id) continue;
            games.add(g);
            Log.i("Persist", g.getDateCreated());
        }
        // An empty match is reported as null rather than an empty list, so a series with no games
        // yet, for instance, is read from the database each time.
        if (games.size() == 0) return null;

        // Parses each created time with the given pattern and compares in reverse order, so the
        // game created later sorts first.
        Collections.sort(games, new Comparator<Game>() {
            @Override
            public int compare(Game o1, Game o2) {
                DateHolder d1 = new DateHolder(o1.getDateCreated(), "yyyy-MM-dd HH:mm:ss");
                DateHolder d2 = new DateHolder(o2.getDateCreated(), "yyyy-MM-dd HH:mm:ss");
                return d2.getCalendar().compareTo(d1.getCalendar());
            }
        });
        return games;
    }

    /**
     * append puts a new, larger id at the end cheaply and otherwise falls back to put, so a game
     * already cached under the same id is replaced.
     */
    public static synchronized void insertGames(List<Game> game) {
        if (gamesPersist == null) gamesPersist = new SparseArray<>();
        for (Game g : game) {
            gamesPersist.append(g.getID(), g);
        }
    }

    public static synchronized void gamesFullyLoaded() {
        gamesFullyLoaded = true;
    }

    public static synchronized List<Series> getPersistentSeries(int league_id, int series_id) {
        if (seriesPersist == null) return null;

        ArrayList<Series> series = new ArrayList<>();

        for (int i = 0; i < seriesPersist.size(); i++) {
            Series s = seriesPersist.valueAt(i);
            if (league_id != -1 && s.league_id != league_id) continue;
            if (series_id != -1 && s.id != series_id) continue;
            series.add(s);
        }

        if (series.size() == 0) return null;

        Collections.sort(series, new Comparator<Series>() {
            @Override
            public int compare(Series o1, Series o2) {
                DateHolder d1 = new DateHolder(o1.getDateCreated(), "yyyy-MM-dd HH:mm:ss");
                DateHolder d2 = new DateHolder(o2.getDateCreated(), "yyyy-MM-dd HH:mm:ss");
                return d2.getCalendar().compareTo(d1.getCalendar());
            }
        });
        return series;
    }

    public static synchronized List<League> getPersistentLeagues(int league_id) {
        if (leaguesPersist == null) return null;

        ArrayList<League> leagues = new ArrayList<>();

        for (int i = 0; i < leaguesPersist.size(); i++) {
            League l = leaguesPersist.valueAt(i);
            if (league_id != -1 && l.id != league_id) continue;
            leagues.add(l);
        }

        if (leagues.size() == 0) return null;

        Collections.sort(leagues, new Comparator<League>() {
            @Override
            public int compare(League o1, League o2) {
                DateHolder d1 = new DateHolder(o1.getDateCreated(), "yyyy-MM-dd HH:mm:ss");
                DateHolder d2 = new DateHolder(o2.getDateCreated(), "yyyy-MM-dd HH:mm:ss");
                return d2.getCalendar().compareTo(d1.getCalendar());
            }
        });
        return leagues;
    }

    public static synchronized void invalidateGamesPersist() {
        gamesPersist = null;
        // Cleared along with the data so that a cache rebuilt by a filtered load is not taken as
        // complete.
        gamesFullyLoaded = false;
    }

    public static synchronized void invalidateSeriesPersist() {
        seriesPersist = null;
    }

    public static synchronized void invalidateLeaguesPersist() {
        leaguesPersist = null;
    }
}
