/*
 * Robolectric tests of cloud sync: signing in and out from the settings screen, two devices
 * exchanging a league, series and game through a local CloudServer, the early exits and failure of
 * a sync, and the server's answer to an inventory. Each test starts with a fresh database and a
 * newly started server whose URL goes into the cloud.website system property, both undone in
 * tearDown. Two more tests open a legacy store file built by hand and check that its upgrade keeps
 * the rows and that a JSON backup round-trips. Helpers click preferences, open the account dialog,
 * read the list's names and swap database files to play a second device.
 */
package me.syrovio.bowlingscorekeeper.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloudstub.CloudServer;
import me.syrovio.bowlingscorekeeper.MainActivity;
import me.syrovio.bowlingscorekeeper.R;
import me.syrovio.bowlingscorekeeper.SettingsActivity;
import me.syrovio.bowlingscorekeeper.TestTools;
import me.syrovio.bowlingscorekeeper.fragments.CloudManageDialogFragment;
import me.syrovio.bowlingscorekeeper.items.BasicItem;
import me.syrovio.bowlingscorekeeper.items.Game;
import me.syrovio.bowlingscorekeeper.items.League;
import me.syrovio.bowlingscorekeeper.items.Series;
import me.syrovio.bowlingscorekeeper.layout_helpers.PObject;
import me.syrovio.jklib.components.recyclerview.RBRecyclerAdapter;
import me.syrovio.jklib.date.DateHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Implements WebVars so its constants (USER_ID, EMAIL, REQUEST, RECORDS, IS_NEW and others) are
 * used without a prefix, both as preference keys and as request fields.
 */
@RunWith(RobolectricTestRunner.class)
public class WebsyncTest implements WebVars {
    /**
     * Timestamp in the stored date format, given to rows made before the test's edits; an edit
     * stamped with DateHolder.getNowDate() then counts as newer, and the other dates in this file
     * sit a day before or after it.
     */
    private static final String OLD = "2020-01-02 10:00:00";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Default shared preferences, where the signed-in account's USER_ID and EMAIL are read back;
     * -1 from getInt means no account is stored.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        TestTools.freshDatabase();
        server = CloudServer.start(0);
        // Requests made by the app and by Websync.post in these tests are expected to reach this
        // server, and each test reads the request count through server.requests().
        System.setProperty("cloud.website", server.url());
    }

    @After
    public void tearDown() {
        // Cleared before the server stops, so no later test sees a URL that points at nothing.
        System.clearProperty("cloud.website");
        server.stop();
    }

    @Test
    public void signInAndOutFromSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickPreference(activity, "cloud_sync_screen");
        PreferenceFragment screen = (PreferenceFragment) activity.getSupportFragmentManager().findFragmentByTag("SETTING_FRAG");
        Preference syncNow = screen.findPreference("key_sync_now");
        // "Sync now" stays disabled until an account id is stored.
        assertFalse(syncNow.isEnabled());

        // An empty field is marked and sends nothing.
        View form = openAccountDialog(activity, screen).getView();
        EditText email = (EditText) form.findViewById(R.id.cloud_email);
        ((EditText) form.findViewById(R.id.cloud_username)).setText("ann");
        form.findViewById(R.id.cloud_sign_in).performClick();
        TestTools.settle();
        // The missing email gets an error mark and the click stops there: no request reaches the
        // server and no id is stored.
        assertNotNull(email.getError());
        assertEquals(0, server.requests());
        assertEquals(-1, prefs.getInt(USER_ID, -1));

        email.setText("ann@example.com");
        form.findViewById(R.id.cloud_sign_in).performClick();
        TestTools.settle();
        int userId = prefs.getInt(USER_ID, -1);
        // With the email filled in, the same click creates an account; its id is kept to compare
        // with the later sign-in.
        assertNotEquals(-1, userId);
        assertEquals("ann@example.com", prefs.getString(EMAIL, null));
        assertEquals("Cloud account created", ShadowToast.getTextOfLatestToast());
        assertTrue(syncNow.isEnabled());
        // After sign-in the dialog swaps its sign-in frame for the account panel.
        assertEquals(View.VISIBLE, form.findViewById(R.id.cloud_account).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.cloud_signin_frame).getVisibility());

        // Signing out forgets the id; closing the dialog leaves "Sync now" disabled.
        form.findViewById(R.id.cloud_sign_out).performClick();
        // The dialog can still be attached under its tag after sign-out, so openAccountDialog
        // reuses it rather than tapping the preference again.
        CloudManageDialogFragment dialog = openAccountDialog(activity, screen);
        assertEquals(-1, prefs.getInt(USER_ID, -1));
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.cloud_signin_frame).getVisibility());
        // The enabled state of "Sync now" is checked only after the dialog is cancelled and the
        // queue has settled.
        dialog.getDialog().cancel();
        TestTools.settle();
        assertFalse(syncNow.isEnabled());

        // The same pair again gets the same account.
        form = openAccountDialog(activity, screen).getView();
        ((EditText) form.findViewById(R.id.cloud_username)).setText("ann");
        ((EditText) form.findViewById(R.id.cloud_email)).setText("ann@example.com");
        form.findViewById(R.id.cloud_sign_in).performClick();
        TestTools.settle();
        // A second sign-in with the same username and email gets back the first id, with a
        // different toast than account creation.
        assertEquals(userId, prefs.getInt(USER_ID, -1));
        assertEquals("Signed in to your cloud account", ShadowToast.getTextOfLatestToast());
        assertTrue(syncNow.isEnabled());
    }

    @Test
    public void syncBetweenTwoDevices() throws Exception {
        // Creates the account by calling the server directly instead of through the dialog, then
        // stores its id as if signed in.
        prefs.edit().putInt(USER_ID, Websync.post(REQUEST, CLOUD_SETUP, USERNAME, "ann", EMAIL, "ann@example.com").getInt(USER_ID)).commit();

        // Device A: a league with a series and a game, made a while ago; opening the list syncs.
        League league = League.make("Tuesday", "");
        // Both dates are OLD so that B's rename, stamped with the current time, is the newer copy
        // when A syncs again.
        league.date_created = league.date_modified = OLD;
        BowlingDatabase2.insertLeague(context, league).blockingFirst();
        Series series = Series.make("Week 1", league.id, "");
        series.date_created = series.date_modified = OLD;
        BowlingDatabase2.insertSeries(context, series).blockingFirst();
        Game game = Game.make("Game 1", series.id, league.id, 180, 5, 3, 2, 0, 0, "");
        game.date_created = game.date_modified = OLD;
        BowlingDatabase2.insertGame(context, game).blockingFirst();
        // Opening the main list is what starts A's upload; settling before destroying lets it
        // reach the server.
        ActivityController<MainActivity> deviceA = Robolectric.buildActivity(MainActivity.class).setup();
        TestTools.settle(100, 50);
        deviceA.pause().stop().destroy();

        // Device B starts empty; its list shows A's league after its own sync.
        swapDevice();
        // B's store is empty after the swap, so anything its list shows came down from the server.
        ActivityController<MainActivity> deviceB = Robolectric.buildActivity(MainActivity.class).setup();
        TestTools.settle(100, 50);
        assertEquals(List.of("Tuesday"), listNames(deviceB.get()));
        // The game arrives under the same id A gave it, with its score of 180.
        assertEquals(180, BowlingDatabase2.getAGame(context, game.id).blockingFirst().score);

        // B renames the league and deletes the series (its game goes with it), as the app does.
        League renamed = BowlingDatabase2.getALeague(context, league.id).blockingFirst();
        renamed.name = "Wednesday";
        // Stamped with the current time so it is newer than A's OLD copy.
        renamed.date_modified = DateHolder.getNowDate();
        BowlingDatabase2.updateLeague(context, renamed).blockingFirst();
        BowlingDatabase2.deleteSeries(context, series.id);
        // This sync is started by the "Sync now" preference inside the cloud sync screen, not by
        // reopening the list.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickPreference(settings, "cloud_sync_screen");
        clickPreference(settings, "key_sync_now");
        TestTools.settle(100, 50);
        deviceB.pause().stop().destroy();

        // A follows after its next sync.
        swapDevice();
        // Swapping back brings A's own file, still holding "Tuesday" with its series and game
        // until this sync runs.
        ActivityController<MainActivity> deviceA2 = Robolectric.buildActivity(MainActivity.class).setup();
        TestTools.settle(100, 50);
        assertEquals(List.of("Wednesday"), listNames(deviceA2.get()));
        // The deletion made on B reaches A: neither the series nor its game is returned any more.
        assertTrue(BowlingDatabase2.getAllSeries(context).blockingFirst().isEmpty());
        assertTrue(BowlingDatabase2.getAllGames(context).blockingFirst().isEmpty());
    }

    @Test
    public void syncStopsEarlyOrFails() {
        // The list syncs each time it opens; signed out, that sends nothing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestTools.settle();
        assertEquals(0, server.requests());
        View view = activity.getListFrag().getView();
        // One-element array so the lambda can write to it; -1 means no callback yet and -2 means a
        // success, which no check here expects.
        final int[] reason = {-1};
        Websync.OnWebsyncResult result = (success, why) -> reason[0] = success ? -2 : why;
        // Signed out, the result comes back within the call itself, before any settle.
        Websync.now(activity, result, view);
        assertEquals(Websync.SIGNED_OUT, reason[0]);

        // An account the server doesn't know: the first call is refused.
        prefs.edit().putInt(USER_ID, 99).commit();
        Websync.now(activity, result, view);
        TestTools.settle();
        // FAILED arrives only after the request has run, and a snackbar reports it.
        assertEquals(Websync.FAILED, reason[0]);
        assertEquals("Cloud sync failed, try again later",
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // Exactly one request went out: the refused first call ended the sync.
        assertEquals(1, server.requests());

        // With no active network the call reports NO_NETWORK at once, and the count stays at 1, so
        // no request was attempted.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Websync.now(activity, result, view);
        assertEquals(Websync.NO_NETWORK, reason[0]);
        TestTools.settle();
        assertEquals(1, server.requests());
    }

    @Test
    public void serverComparesByDateModified() throws Exception {
        // Account made directly on the server; its id travels as a string field in the later
        // posts.
        String user = String.valueOf(Websync.post(REQUEST, CLOUD_SETUP, USERNAME, "bo", EMAIL, "bo@example.com").getInt(USER_ID));
        // The server holds 1, 3, 5 and 6 from the 2nd, and 2 deleted.
        JSONArray held = new JSONArray().put(record(1, 0)).put(record(2, 1)).put(record(3, 0)).put(record(5, 0)).put(record(6, 0));
        // The upload fills only the server's league table; series and games are sent as empty
        // arrays.
        Websync.post(REQUEST, "upload", USER_ID, user, RECORDS, tables(held).toString());

        // The device holds 1 older, 3 newer, 4 the server lacks, 6 as old; it lacks 2 and 5.
        JSONArray inventory = new JSONArray().put(entry(1, "2020-01-01 10:00:00")).put(entry(3, "2020-01-03 10:00:00"))
                .put(entry(4, "2020-01-01 10:00:00")).put(entry(6, OLD));
        // The device sends only ids and date_modified; the reply says what to upload and carries
        // the records to download.
        JSONObject reply = Websync.post(REQUEST, "inventory", USER_ID, user, RECORDS, tables(inventory).toString());

        // Rows the server wants from the device, as [id, is new]: 3 because the device copy is
        // newer, 4 because the server lacks it; 1 and 6 are absent, the server's copy being newer
        // or the same.
        assertEquals("[[3,false],[4,true]]", reply.getJSONArray("leagues").toString());
        Map<Integer, String> sent = new HashMap<>();
        // Rows sent back to the device, keyed by id, each with its IS_NEW flag and name.
        JSONArray records = reply.getJSONObject(RECORDS).getJSONArray("leagues");
        for (int i = 0; i < records.length(); i++) {
            sent.put(records.getJSONObject(i).getInt("id"), records.getJSONObject(i).getBoolean(IS_NEW) + " " + records.getJSONObject(i).getString("name"));
        }
        // 1 comes down as an update because the server's copy is newer, 5 as new because the
        // device lacks it; 2 is not sent since it is deleted and the device never had it, and 6 is
        // equal on both sides.
        assertEquals(Map.of(1, "false League 1", 5, "true League 5"), sent);
    }

    @Test
    public void legacyUpgradeKeepsRowsAndBackupRestores() throws Exception {
        // A version 7 store: date_modified and deleted, no notes yet.
        SQLiteDatabase old = oldLegacyFile();
        old.execSQL("INSERT INTO series (id, name, league_id, date_created, date_modified) VALUES (4, 'Week 1', 3, ?, ?)", new Object[]{OLD, OLD});
        // Game 6 has its deleted flag (the last column) set and is absent from the rows
        // assertLegacyRows expects.
        old.execSQL("INSERT INTO games VALUES (6, 'Gone', 90, 0, 0, 10, 0, 0, 3, 4, ?, ?, 1)", new Object[]{OLD, OLD});
        // A game with no league id can't be restored: the upgrade fails and leaves the file as
        // it was.
        old.execSQL("INSERT INTO games VALUES (7, 'Loose', 120, 0, 0, 10, 0, 0, 0, 4, ?, ?, 0)", new Object[]{OLD, OLD});
        // Set after the rows are written so the constructor sees a version 7 file to upgrade.
        old.setVersion(7);
        old.close();
        // The constructor runs the upgrade and must throw IllegalStateException; fail() is reached
        // only if it returns.
        try {
            new BowlingDatabase_legacy(context);
            fail();
        } catch (IllegalStateException expected) {
        }
        // Reopened directly to check that the failed upgrade kept version 7 and all three games;
        // flags 0 is SQLiteDatabase.OPEN_READWRITE.
        old = SQLiteDatabase.openDatabase(context.getDatabasePath("bowling_score_keeper.syrovio").getPath(), null, 0);
        assertEquals(7, old.getVersion());
        assertEquals(3, DatabaseUtils.queryNumEntries(old, "games"));
        // Removing the game with no league lets the next open upgrade succeed.
        old.execSQL("DELETE FROM games WHERE id = 7");
        old.close();

        BowlingDatabase_legacy store = new BowlingDatabase_legacy(context);
        assertLegacyRows(store);

        // Once pDeleteAll empties the store, this backup is the only copy; restoring it must bring
        // back ids, links and date_modified exactly, checked by the same assertLegacyRows.
        JSONObject backup = store.getJSONBackup(true);
        store.pDeleteAll();
        assertEquals(0, store.getAllGames(false).size());
        store.restoreJSONBackup(backup);
        assertLegacyRows(store);
    }

    @Test
    public void legacyGetOpensItsOwnFile() throws Exception {
        // A version 5 file, written before the store opens it: no notes column yet.
        SQLiteDatabase old = oldLegacyFile();
        // Version 5 also predates the notes column, so opening the store has to upgrade it.
        old.setVersion(5);
        old.close();

        // Clears the store's static instance so that get opens the file written above.
        BowlingDatabase_legacy.staticSelf = null;
        BowlingDatabase_legacy store = BowlingDatabase_legacy.get(context);
        assertEquals(List.of("Tuesday/3"), names(store.getAllLeagues(true), "id"));
        PObject kept = store.getAllSeriesGames(4, true).get(0);
        assertEquals(180, kept.getInt("score"));
        // The notes column added by the upgrade reads back as an empty string for the old game.
        assertEquals("", kept.get("notes"));

        // Each insert returns an object that takes the next insert. Friday gets the next free id,
        // 4, as checked below; Week 9 goes under league 4 with id 9, and both games go into series
        // 9.
        store.insertLeague("Friday", null, -1).insertSeries("Week 9", 4, null, 9);
        store.insertGame("G1", 200, 6, 2, 2, 0, 0, 4, 9, OLD, -1).insertGame("G2", 150, 2, 4, 4, 1, 1, 4, 9, "2021-01-02 10:00:00", -1);
        // A second get returns a store that sees the same rows.
        assertEquals(List.of("Friday/4", "Tuesday/3"), names(BowlingDatabase_legacy.get(context).getAllLeagues(true), "id"));
        assertEquals(List.of("G1/200", "G2/150"), names(store.getAllSeriesGames(9, true), "score"));
        // 175 is the mean of the two games' scores, (200 + 150) / 2.
        assertEquals(175, store.getAllSeries(4, true).get(0).getInt("score"));
    }

    /** A legacy store file without the notes column, holding league 3 and its game 5. */
    private SQLiteDatabase oldLegacyFile() {
        File file = context.getDatabasePath("bowling_score_keeper.syrovio");
        // Makes the databases folder, which may not exist before any store has opened.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE leagues (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date_created DATETIME, date_modified DATETIME, deleted INT DEFAULT 0)");
        old.execSQL("CREATE TABLE series (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, league_id INTEGER, date_created DATETIME, date_modified DATETIME, deleted INT DEFAULT 0)");
        // The INSERTs without a column list give values in this column order, ending with deleted.
        old.execSQL("CREATE TABLE games (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, score INTEGER, strikes INTEGER, spares INTEGER, open_frames INTEGER, splits INTEGER, split_conversions INTEGER, league_id INTEGER, series_id INTEGER, date_created DATETIME, date_modified DATETIME, deleted INT DEFAULT 0)");
        old.execSQL("INSERT INTO leagues (id, name, date_created, date_modified) VALUES (3, 'Tuesday', ?, ?)", new Object[]{OLD, OLD});
        old.execSQL("INSERT INTO games VALUES (5, 'Game 1', 180, 5, 3, 2, 1, 1, 3, 4, ?, ?, 0)", new Object[]{OLD, OLD});
        return old;
    }

    /**
     * Checks the rows that must survive an upgrade or a restore: league 3, "Week 1" under league
     * 3, and only game 5 in series 4, with its score, id and date_modified as written.
     */
    private static void assertLegacyRows(BowlingDatabase_legacy store) {
        assertEquals(List.of("Tuesday/3"), names(store.getAllLeagues(false), "id"));
        assertEquals(List.of("Week 1/3"), names(store.getAllSeries(false), "league_id"));
        ArrayList<PObject> games = store.getAllGames(false);
        assertEquals(List.of("Game 1/4"), names(games, "series_id"));
        assertEquals(180, games.get(0).getInt("score"));
        assertEquals(5, games.get(0).getInt("id"));
        assertEquals(OLD, games.get(0).get("date_modified"));
    }

    /**
     * Formats each row as "name/value" of the given integer column, keeping the list's order.
     */
    private static List<String> names(List<PObject> rows, String key) {
        List<String> out = new ArrayList<>();
        for (PObject row : rows) out.add(row.get("name") + "/" + row.getInt(key));
        return out;
    }

    /**
     * A server-side league row named "League " + id, with both dates OLD.
     */
    private static JSONObject record(int id, int deleted) throws Exception {
        return new JSONObject().put("id", id).put("name", "League " + id).put("date_created", OLD)
                .put("date_modified", OLD).put("deleted", deleted).put(IS_NEW, true);
    }

    /**
     * An inventory entry: just the id and the device's date_modified.
     */
    private static JSONObject entry(int id, String date) throws Exception {
        return new JSONObject().put("id", id).put("date_modified", date);
    }

    /**
     * Wraps league rows in the three-table shape the server takes, with no series or games.
     */
    private static JSONObject tables(JSONArray leagues) throws Exception {
        return new JSONObject().put("leagues", leagues).put("series", new JSONArray()).put("games", new JSONArray());
    }

    /** Taps the preference with this key in the settings screen on top, as a user would. */
    private static void clickPreference(SettingsActivity activity, String key) {
        // Settling first lets a screen opened by an earlier click be on top before its list is
        // read.
        TestTools.settle();
        PreferenceFragment screen = (PreferenceFragment) activity.getSupportFragmentManager().findFragmentByTag("SETTING_FRAG");
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // Clicks by position with no row view; the id passed is the position.
                list.performItemClick(null, i, i);
                TestTools.settle();
                return;
            }
        }
        // Reached only when no row carries the key.
        throw new AssertionError("no preference " + key);
    }

    private static CloudManageDialogFragment openAccountDialog(SettingsActivity activity, Fragment screen) {
        // Returns the dialog already attached under CLOUD_SIGN_IN; only when there is none does it
        // tap the account preference and look it up again.
        CloudManageDialogFragment dialog = (CloudManageDialogFragment) screen.getChildFragmentManager().findFragmentByTag("CLOUD_SIGN_IN");
        if (dialog != null) return dialog;
        clickPreference(activity, "key_cloud_sync");
        return (CloudManageDialogFragment) screen.getChildFragmentManager().findFragmentByTag("CLOUD_SIGN_IN");
    }

    @SuppressWarnings("unchecked")
    private static List<String> listNames(MainActivity activity) {
        // Names in the adapter's order, unsorted.
        RecyclerView list = (RecyclerView) activity.getListFrag().getView();
        List<String> out = new ArrayList<>();
        for (Object item : ((RBRecyclerAdapter<BasicItem, ?>) list.getAdapter()).getItemList()) {
            out.add(((BasicItem) item).getName());
        }
        return out;
    }

    /**
     * Plays the other device: this device's database file is put aside and the other's (none at
     * first, so an empty one) takes its place.
     */
    private void swapDevice() throws Exception {
        // Closed before renaming so no open handle holds the files being moved.
        BowlingDatabase2 current = BowlingDatabase2.getSelf(context);
        File db = context.getDatabasePath(current.getDatabaseName());
        current.close();
        // For the database file and each SQLite side file, a three-way rename swaps the live file
        // with the ".other" one. On the first call no ".other" file exists, so the live file goes
        // aside and then to ".other", leaving no live file; the second call puts it back and parks
        // the other device's file under ".other". A renameTo that fails for a missing file is
        // ignored.
        for (String suffix : new String[]{"", "-journal", "-wal", "-shm"}) {
            File here = new File(db.getPath() + suffix);
            File other = new File(db.getPath() + suffix + ".other");
            File aside = new File(db.getPath() + suffix + ".aside");
            here.renameTo(aside);
            other.renameTo(here);
            aside.renameTo(other);
        }
        TestTools.freshDatabase();
    }
}
