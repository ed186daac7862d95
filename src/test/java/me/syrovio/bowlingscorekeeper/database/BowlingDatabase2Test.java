/*
 * Robolectric tests of BowlingDatabase2 against a real SQLite file in the test sandbox: inserts
 * fill in ids and column defaults, list reads come back newest first, deletes hide rows until a
 * second call with true brings them back, the games cache is cleared by every write, a JSON backup
 * restores with its own ids and the newer of each duplicate, and a version 4 schema is upgraded on
 * first open. Each test starts from freshDatabase, and the Rx results are read with blockingFirst
 * or blockingIterable. The at helper pins creation stamps so ordering asserts do not depend on the
 * clock.
 */
package me.syrovio.bowlingscorekeeper.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.syrovio.bowlingscorekeeper.TestTools;
import me.syrovio.bowlingscorekeeper.items.BasicItem;
import me.syrovio.bowlingscorekeeper.items.Game;
import me.syrovio.bowlingscorekeeper.items.League;
import me.syrovio.bowlingscorekeeper.items.Scorebook;
import me.syrovio.bowlingscorekeeper.items.Series;
import me.syrovio.bowlingscorekeeper.layout_helpers.ItemTools;

@RunWith(RobolectricTestRunner.class)
public class BowlingDatabase2Test {
    /**
     * Matches text shaped as four-digit year, two-digit month and day, then hours, minutes and
     * seconds: the form the database writes for created and modified stamps.
     */
    private static final String STAMP = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

    /**
     * The Robolectric application, fetched again before each test.
     */
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        TestTools.freshDatabase();
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the same item so it chains with make; callers pass only games, series and leagues,
     * since any other type fails the League cast.
     */
    private static <T extends BasicItem> T at(T item, String created) {
        if (item instanceof Game) ((Game) item).date_created = created;
        else if (item instanceof Series) ((Series) item).date_created = created;
        else ((League) item).date_created = created;
        return item;
    }

    /**
     * Builds a game in series s under s's league, named from its score, with 1 strike, 2 spares, 3
     * open frames and null notes; the series must already be stored so s.id is set.
     */
    private static Game game(Series s, int score, String created) {
        return at(Game.make("g" + score, s.id, s.league_id, score, 1, 2, 3, 0, 0, null), created);
    }

    /**
     * Keeps list order, so order asserts compare whole id sequences.
     */
    private static List<Integer> ids(List<? extends BasicItem> items) {
        List<Integer> out = new ArrayList<>();
        for (BasicItem i : items) out.add(i.getID());
        return out;
    }

    @Test
    public void storeRoundTrip() {
        // a has a fixed older creation stamp, while b keeps the column default of the current time
        // and so is the newer league.
        League a = at(League.make("Tuesday", "a"), "2024-01-01 09:00:00");
        League b = League.make("Friday", "b");
        assertTrue(BowlingDatabase2.insertLeague(ctx, a).blockingFirst());
        assertTrue(BowlingDatabase2.insertLeague(ctx, b).blockingFirst());
        // The insert writes the stored id back into the item, and each row gets its own.
        assertNotEquals(-1, a.id);
        assertNotEquals(a.id, b.id);

        Series s1 = at(Series.make("week 1", a.id, ""), "2024-01-02 10:00:00");
        Series s2 = at(Series.make("week 2", a.id, ""), "2024-01-09 10:00:00");
        // The series receive their ids here, which the games below take through s.id.
        BowlingDatabase2.insertSeries(ctx, new ArrayList<>(Arrays.asList(s1, s2))).blockingFirst();
        Game g1 = game(s1, 150, "2024-01-02 10:10:00");
        Game g2 = game(s1, 180, "2024-01-02 10:30:00");
        Game g3 = game(s2, 200, "2024-01-09 10:10:00");
        assertTrue(BowlingDatabase2.insertGames(ctx, new ArrayList<>(Arrays.asList(g1, g2, g3))).blockingFirst());

        // Newest first; made items get their stored id and the column defaults.
        List<League> leagues = BowlingDatabase2.getAllLeagues(ctx).blockingFirst();
        assertEquals(Arrays.asList(b.id, a.id), ids(leagues));
        assertTrue(leagues.get(0).date_created.matches(STAMP));
        assertTrue(leagues.get(0).date_modified.matches(STAMP));
        assertEquals(Arrays.asList(s2.id, s1.id), ids(BowlingDatabase2.getAllSeries(ctx, a.id).blockingFirst()));
        List<Game> s1Games = BowlingDatabase2.getAllSeriesGames(ctx, s1.id).blockingFirst();
        // g2 created at 10:30 comes before g1 at 10:10.
        assertEquals(Arrays.asList(g2.id, g1.id), ids(s1Games));
        Game read = s1Games.get(1);
        assertEquals(150, read.score);
        assertEquals(3, read.open_frames);
        assertEquals(a.id, read.league_id);
        // Null notes read back as "" and deleted as 0.
        assertEquals("", read.notes);
        assertEquals(0, read.deleted);

        read.score = 170;
        assertTrue(BowlingDatabase2.updateGame(ctx, read).blockingFirst());
        assertEquals(170, BowlingDatabase2.getAGame(ctx, g1.id).blockingFirst().score);
        s1.setNotes("lane 7");
        // updateNotes returns its result directly, not as a stream.
        assertTrue(BowlingDatabase2.updateNotes(ctx, s1));
        assertEquals("lane 7", BowlingDatabase2.getASeries(ctx, s1.id).blockingFirst().notes);

        // Without the flag, the league and its series and games drop out of the list reads, yet
        // getALeague still finds it with deleted set to 1.
        BowlingDatabase2.deleteLeague(ctx, a.id);
        assertEquals(Arrays.asList(b.id), ids(BowlingDatabase2.getAllLeagues(ctx).blockingFirst()));
        assertTrue(BowlingDatabase2.getAllSeries(ctx, a.id).blockingFirst().isEmpty());
        assertTrue(BowlingDatabase2.getAllLeagueGames(ctx, a.id).blockingFirst().isEmpty());
        assertEquals(1, BowlingDatabase2.getALeague(ctx, a.id).blockingFirst().deleted);
        // With true the league comes back, and its games are listed newest first across both
        // series.
        BowlingDatabase2.deleteLeague(ctx, a.id, true);
        assertEquals(Arrays.asList(b.id, a.id), ids(BowlingDatabase2.getAllLeagues(ctx).blockingFirst()));
        assertEquals(Arrays.asList(g3.id, g2.id, g1.id),
                ids(BowlingDatabase2.getAllLeagueGames(ctx, a.id).blockingFirst()));

        Scorebook all = BowlingDatabase2.getAll(ctx).blockingFirst();
        // 17 is also the VER written in the backup text below.
        assertEquals(17, all.version);
        assertEquals(3, all.games.size());
        assertEquals(2, all.series.size());

        // Empties all three tables, checked through getAll.
        BowlingDatabase2.resetAllTables(ctx);
        Scorebook empty = BowlingDatabase2.getAll(ctx).blockingFirst();
        assertTrue(empty.leagues.isEmpty() && empty.series.isEmpty() && empty.games.isEmpty());
    }

    @Test
    public void gamesCacheIsClearedByEveryWrite() {
        League l = League.make("L", "");
        BowlingDatabase2.insertLeague(ctx, l).blockingFirst();
        Series s1 = at(Series.make("s1", l.id, ""), "2024-02-01 10:00:00");
        Series s2 = at(Series.make("s2", l.id, ""), "2024-02-02 10:00:00");
        BowlingDatabase2.insertSeries(ctx, new ArrayList<>(Arrays.asList(s1, s2))).blockingFirst();
        // 11:59 and 12:01 on one day: 12 is noon, so 12:01 is the newer.
        Game a = game(s1, 100, "2024-02-01 11:59:00");
        Game b = game(s1, 110, "2024-02-01 12:01:00");
        Game c = game(s2, 120, "2024-02-02 10:00:00");
        BowlingDatabase2.insertGames(ctx, new ArrayList<>(Arrays.asList(a, b, c))).blockingFirst();

        // One series' games in the cache are not all of the league's.
        assertEquals(2, BowlingDatabase2.getAllSeriesGames(ctx, s1.id).blockingFirst().size());
        // The league read must not be served from a cache filled by one series; c in s2 is the
        // newest.
        assertEquals(Arrays.asList(c.id, b.id, a.id),
                ids(BowlingDatabase2.getAllLeagueGames(ctx, l.id).blockingFirst()));

        // After a full load the series read comes from the cache, still newest first.
        List<Game> all = BowlingDatabase2.getAllGames(ctx).blockingFirst();
        List<Game> cached = BowlingDatabase2.getAllSeriesGames(ctx, s1.id).blockingFirst();
        assertEquals(Arrays.asList(b.id, a.id), ids(cached));
        assertSame(all.get(1), cached.get(0));

        Game d = game(s1, 130, "2024-02-01 13:00:00");
        // The insert clears the cache, so the next read shows d first.
        BowlingDatabase2.insertGame(ctx, d).blockingFirst();
        assertEquals(Arrays.asList(d.id, b.id, a.id), ids(BowlingDatabase2.getAllSeriesGames(ctx, s1.id).blockingFirst()));

        Game changed = BowlingDatabase2.getAGame(ctx, a.id).blockingFirst();
        changed.score = 300;
        BowlingDatabase2.updateGame(ctx, changed).blockingFirst();
        // After the update, index 2 is a, the oldest, with its new score.
        assertEquals(300, BowlingDatabase2.getAllSeriesGames(ctx, s1.id).blockingFirst().get(2).score);

        changed.setNotes("new ball");
        BowlingDatabase2.updateNotes(ctx, changed);
        assertEquals("new ball", BowlingDatabase2.getAllSeriesGames(ctx, s1.id).blockingFirst().get(2).notes);

        // The delete hides d; deleteGame with true restores it, so the series has 3 games again.
        BowlingDatabase2.deleteGame(ctx, d.id);
        assertEquals(Arrays.asList(b.id, a.id), ids(BowlingDatabase2.getAllSeriesGames(ctx, s1.id).blockingFirst()));
        BowlingDatabase2.deleteGame(ctx, d.id, true);
        assertEquals(3, BowlingDatabase2.getAllSeriesGames(ctx, s1.id).blockingFirst().size());

        // Deleting s2 hides c, leaving a, b and d.
        BowlingDatabase2.deleteSeries(ctx, s2.id);
        assertEquals(3, BowlingDatabase2.getAllGames(ctx).blockingFirst().size());
    }

    /**
     * One league 7, series 12 twice with different modified stamps, and game 30 twice around game
     * 31; the key names are those Scorebook's Gson mapping reads.
     */
    private static final String BACKUP = "{\"VER\":17,"
            + "\"LEAGUES\":[{\"id\":7,\"name\":\"Mon\",\"date_created\":\"2024-06-01 10:00:00\","
            + "\"date_modified\":\"2024-06-01 10:00:00\",\"deleted\":0,\"notes\":\"\"}],"
            + "\"SERIES\":[{\"id\":12,\"name\":\"old\",\"league_id\":7,\"date_created\":\"2024-06-01 10:05:00\","
            + "\"date_modified\":\"2024-06-01 11:00:00\",\"deleted\":0,\"notes\":\"\"},"
            + "{\"id\":12,\"name\":\"renamed\",\"league_id\":7,\"date_created\":\"2024-06-01 10:05:00\","
            + "\"date_modified\":\"2024-06-01 12:30:00\",\"deleted\":0,\"notes\":\"\"}],"
            + "\"GAMES\":[{\"id\":30,\"name\":\"g\",\"score\":200,\"strikes\":5,\"spares\":3,\"open_frames\":2,"
            + "\"splits\":1,\"split_conversions\":0,\"series_id\":12,\"league_id\":7,"
            + "\"date_created\":\"2024-06-01 10:10:00\",\"date_modified\":\"2024-06-01 12:45:00\",\"deleted\":0,\"notes\":\"x\"},"
            + "{\"id\":31,\"name\":\"g\",\"score\":150,\"strikes\":2,\"spares\":4,\"open_frames\":4,"
            + "\"splits\":0,\"split_conversions\":0,\"series_id\":12,\"league_id\":7,"
            + "\"date_created\":\"2024-06-01 10:20:00\",\"date_modified\":\"2024-06-01 10:20:00\",\"deleted\":0,\"notes\":\"\"},"
            + "{\"id\":30,\"name\":\"g\",\"score\":100,\"strikes\":0,\"spares\":0,\"open_frames\":10,"
            + "\"splits\":0,\"split_conversions\":0,\"series_id\":12,\"league_id\":7,"
            + "\"date_created\":\"2024-06-01 10:10:00\",\"date_modified\":\"2024-06-01 11:45:00\",\"deleted\":0,\"notes\":\"\"}]}";

    /** The restore path of BowlingPreferences: Gson, removeDuplicates, reset, insertAll. */
    private void restore(String json) {
        // Duplicates are dropped per list before anything is written; the kept copy is the one
        // with the later date_modified, as the asserts below show.
        Scorebook sb = new GsonBuilder().setLenient().create().fromJson(json, Scorebook.class);
        ItemTools.removeDuplicates(sb.games);
        ItemTools.removeDuplicates(sb.series);
        ItemTools.removeDuplicates(sb.leagues);
        // The reset removes everything already stored, so only the backup's rows remain.
        BowlingDatabase2.resetAllTables(ctx);
        List<Boolean> parts = new ArrayList<>();
        // insertAll emits one Boolean per table; all three must be true.
        for (Boolean ok : BowlingDatabase2.insertAll(ctx, sb).blockingIterable()) parts.add(ok);
        assertEquals(Arrays.asList(true, true, true), parts);
    }

    @Test
    public void restoreKeepsIdsAndTheNewerDuplicate() {
        // This league must be gone after the restore.
        BowlingDatabase2.insertLeague(ctx, League.make("before", "")).blockingFirst();
        restore(BACKUP);

        // The restored league keeps its id 7 from the backup.
        assertEquals(Arrays.asList(7), ids(BowlingDatabase2.getAllLeagues(ctx).blockingFirst()));
        // Modified 12:30 (noon) beats 11:00 when the newer comes second, and 12:45 beats 11:45
        // when it comes first.
        List<Series> series = BowlingDatabase2.getAllSeries(ctx, 7).blockingFirst();
        assertEquals(1, series.size());
        assertEquals("renamed", series.get(0).name);
        List<Game> games = BowlingDatabase2.getAllSeriesGames(ctx, 12).blockingFirst();
        // Game 31 created at 10:20 comes before game 30 created at 10:10.
        assertEquals(Arrays.asList(31, 30), ids(games));
        // The kept game 30 is the copy with score 200 and notes "x", not the one with score 100.
        assertEquals(200, games.get(1).score);
        assertEquals("x", games.get(1).notes);

        // Backup and restore again: the file written from getAll reads back to the same store.
        Gson gson = new GsonBuilder().setLenient().create();
        // The check compares JSON text, so ids, stamps, field values and order must all survive
        // the second restore.
        String backup = gson.toJson(BowlingDatabase2.getAll(ctx).blockingFirst());
        restore(backup);
        assertEquals(backup, gson.toJson(BowlingDatabase2.getAll(ctx).blockingFirst()));

        // New rows still get fresh ids after a restore.
        League next = League.make("next", "");
        assertTrue(BowlingDatabase2.insertLeague(ctx, next).blockingFirst());
        // A new league gets an id above 7, the highest restored id, so restored rows move the
        // AUTOINCREMENT sequence forward.
        assertTrue(next.id > 7);
    }

    @Test
    public void upgradeFromVersion4AddsLaterColumns() {
        // Builds the version 4 schema by hand in the file the app opens, with no date_modified,
        // deleted or notes columns.
        SQLiteDatabase old = ctx.openOrCreateDatabase("bowling_score_keeper.db", 0, null);
        old.execSQL("CREATE TABLE games (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT DEFAULT '',"
                + " score INTEGER DEFAULT 0, strikes INTEGER DEFAULT 0, spares INTEGER DEFAULT 0,"
                + " open_frames INTEGER DEFAULT 0, splits INTEGER DEFAULT 0, split_conversions INTEGER DEFAULT 0,"
                + " series_id INTEGER, league_id INTEGER, date_created TEXT DEFAULT CURRENT_TIMESTAMP)");
        old.execSQL("CREATE TABLE series (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT DEFAULT '',"
                + " league_id INTEGER, date_created TEXT DEFAULT CURRENT_TIMESTAMP)");
        old.execSQL("CREATE TABLE leagues (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT DEFAULT '',"
                + " date_created TEXT DEFAULT CURRENT_TIMESTAMP)");
        old.execSQL("INSERT INTO games (id, name, score, series_id, league_id, date_created)"
                + " VALUES (5, 'old', 190, 2, 1, '2019-03-03 12:00:00')");
        // The version is stored in the file, so the next open through BowlingDatabase2 takes the
        // upgrade path; closing first releases the file.
        old.setVersion(4);
        old.close();

        // This first read opens and upgrades the file; the old row keeps its id, score and created
        // stamp and gains a modified stamp and empty notes.
        List<Game> games = BowlingDatabase2.getAllGames(ctx).blockingFirst();
        assertEquals(1, games.size());
        Game g = games.get(0);
        assertEquals(5, g.id);
        assertEquals(190, g.score);
        assertEquals("2019-03-03 12:00:00", g.date_created);
        assertNotNull(g.date_modified);
        assertEquals("", g.notes);

        Game next = Game.make("new", 2, 1, 100, 0, 0, 0, 0, 0, "");
        BowlingDatabase2.insertGame(ctx, next).blockingFirst();
        // The new game gets id 6, one past the highest kept id of 5.
        assertEquals(6, next.id);
        assertTrue(BowlingDatabase2.getAGame(ctx, 6).blockingFirst().date_modified.matches(STAMP));
    }
}
