/*
 * Robolectric tests of the settings screen, run as a user would: open the main screen, pick
 * Settings from its menu, tap preferences by key and answer the dialogs that follow. They cover
 * backup and restore on external storage with the storage permission, how a restore treats a
 * truncated file and duplicate ids, rotation on a sub-screen and during a restore, deleting
 * everything, and the advert setting and notice. Data comes from seed() or from backup files
 * written by hand, and results are read back through BowlingDatabase2.getAll, the list's names,
 * dialogs and snackbar texts.
 */
package me.syrovio.bowlingscorekeeper.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import me.syrovio.bowlingscorekeeper.MainActivity;
import me.syrovio.bowlingscorekeeper.R;
import me.syrovio.bowlingscorekeeper.SettingsActivity;
import me.syrovio.bowlingscorekeeper.TestTools;
import me.syrovio.bowlingscorekeeper.database.BowlingDatabase2;
import me.syrovio.bowlingscorekeeper.fragments.OverviewFragment;
import me.syrovio.bowlingscorekeeper.items.BasicItem;
import me.syrovio.bowlingscorekeeper.items.Game;
import me.syrovio.bowlingscorekeeper.items.League;
import me.syrovio.bowlingscorekeeper.items.Scorebook;
import me.syrovio.bowlingscorekeeper.items.Series;
import me.syrovio.bowlingscorekeeper.loading.LoadingDialogFragment;
import me.syrovio.bowlingscorekeeper.loading.LoadingTools;

/** The settings jobs, driven from the main screen's menu as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Granted together before any backup or restore is expected to touch the files.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestTools.freshDatabase();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void backupThenRestoreBringsBackEveryScoreWithItsId() {
        seed();
        // Snapshot of the whole store as JSON, compared with the store after the restore.
        String before = new Gson().toJson(BowlingDatabase2.getAll(app).blockingFirst());
        SettingsActivity settings = openSettings(main());
        // Folder the backup is expected to write into.
        File dir = new File(Environment.getExternalStorageDirectory(), "SimpleBowlingBackup");

        // Without the storage permission a tap only asks for it.
        tap(settings, "key_backup");
        // The permission prompt was raised and no backup file appeared.
        assertTrue(Arrays.asList(shadowOf(settings).getLastRequestedPermission().requestedPermissions).contains(STORAGE[0]));
        assertFalse(dir.exists() && dir.list().length > 0);
        shadowOf(app).grantPermissions(STORAGE);
        // The same tap after granting writes exactly one file and names its full path in a
        // snackbar.
        tap(settings, "key_backup");
        String[] files = dir.list();
        assertEquals(1, files.length);
        assertTrue(snackbars(settings).contains("Backup Completed! " + new File(dir, files[0]).getPath()));

        tap(settings, "key_delete_all");
        // Positive button of the confirm dialog that "key_delete_all" opens.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestTools.settle();
        assertEquals("[]", dump(BowlingDatabase2.getAll(app).blockingFirst()));

        tap(settings, "key_restore");
        AlertDialog picker = latestAlert();
        // The picker lists backups by file name without ".json".
        assertEquals(files[0].replace(".json", ""), picker.getListView().getAdapter().getItem(0).toString());
        pick(picker, 0);
        // The loading dialog is up while the restore runs.
        prefs(settings).getChildFragmentManager().executePendingTransactions();
        Fragment loading = prefs(settings).getChildFragmentManager().findFragmentByTag("loadingDialogFragment_tag");
        assertTrue(loading instanceof LoadingDialogFragment && ((DialogFragment) loading).getDialog().isShowing());
        // A second show while it is up leaves the one dialog.
        LoadingTools.showLoading(prefs(settings).getChildFragmentManager());
        prefs(settings).getChildFragmentManager().executePendingTransactions();
        TestTools.settle();
        // Once the restore ends, the loading dialog is removed.
        assertNull(prefs(settings).getChildFragmentManager().findFragmentByTag("loadingDialogFragment_tag"));
        assertTrue(snackbars(settings).contains("Restore Completed!"));

        // Every column of every row, ids included, as it was backed up.
        assertEquals(before, new Gson().toJson(BowlingDatabase2.getAll(app).blockingFirst()));
        // A fresh main screen lists both leagues again, sorted.
        assertEquals(Arrays.asList("Friday", "Tuesday"), listNames(main()));
    }

    @Test
    public void restoreKeepsTheNewerOfTwoRowsSharingAnId() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        File root = Environment.getExternalStorageDirectory();
        // a_backup holds league 1, which must not appear after another file is restored.
        write(new File(root, "SimpleBowlingBackup/a_backup.json"), "{\"VER\":17,\"LEAGUES\":[" + league(1, "Wrong file", "") + "],\"SERIES\":[],\"GAMES\":[]}");
        // cut_backup ends in the middle of an object, so it cannot be parsed.
        write(new File(root, "SimpleBowlingBackup/cut_backup.json"), "{\"VER\":17,\"LEAGUES\":[{\"id\":");
        // The second file sits in the older folder, after the first one in the picker.
        write(new File(root, "Simple Bowling Score Keeper/dup_backup.json"), "{\"VER\":17,\"LEAGUES\":["
                + league(4, "Old name", "2020-01-02 09:00:00") + "," + league(4, "New name", "2020-01-02 13:00:00") + ","
                + league(5, "Other", "") + "],\"SERIES\":[],\"GAMES\":["
                + game(9, 250, "2020-02-01 12:30:00") + "," + game(9, 100, "2020-02-01 11:00:00") + "]}");
        SettingsActivity settings = openSettings(main());

        // A file cut short restores nothing, and the loading ends with a message.
        tap(settings, "key_restore");
        AlertDialog picker = latestAlert();
        // The two files in SimpleBowlingBackup can be listed in either order, so the index of
        // cut_backup is read from the picker.
        pick(picker, picker.getListView().getAdapter().getItem(0).toString().equals("cut_backup") ? 0 : 1);
        TestTools.settle();
        assertNull(prefs(settings).getChildFragmentManager().findFragmentByTag("loadingDialogFragment_tag"));
        // A failed restore still removes the loading dialog and reports it.
        assertTrue(snackbars(settings).contains("Restore Failed... Sorry, try again."));

        tap(settings, "key_restore");
        picker = latestAlert();
        // Row 2, after the two files of the newer folder.
        assertEquals("dup_backup", picker.getListView().getAdapter().getItem(2).toString());
        pick(picker, 2);
        TestTools.settle();

        Scorebook after = BowlingDatabase2.getAll(app).blockingFirst();
        // Of league 4, only the copy with the later date_modified (13:00) is kept; of game 9, only
        // the 12:30 copy with score 250. League 5, with an empty date, survives, and nothing from
        // the other two files is present.
        assertEquals("[G9 s0 l4 250 G/, L4 New name/, L5 Other/]", dump(after));
    }

    @Test
    public void rotationKeepsTheSubScreenAndTheLoadingStillHides() {
        seed();
        // Reference dump; the restore at the end of this test must bring back exactly this.
        String before = dump(BowlingDatabase2.getAll(app).blockingFirst());
        shadowOf(app).grantPermissions(STORAGE);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Makes the backup that the restore at the end of the test picks.
        tap(controller.get(), "key_backup");
        // Opens the cloud sync sub-screen, which replaces the fragment under SETTING_FRAG and the
        // title.
        tap(controller.get(), "cloud_sync_screen");
        assertEquals("Cloud Sync Settings", controller.get().getTitle().toString());

        // Recreating the activity is how the rotation is played here; the sub-screen and its title
        // must survive it.
        controller.recreate();
        TestTools.settle();
        SettingsActivity settings = controller.get();
        assertEquals("Cloud Sync Settings", settings.getTitle().toString());
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag("SETTING_FRAG") instanceof WebSyncPreferences);
        // Back from the sub-screen returns to the main settings list.
        settings.onBackPressed();
        TestTools.settle();
        assertEquals("Settings", settings.getTitle().toString());

        // Rotated while the restore's loading is up: the restored dialog goes when it ends.
        tap(settings, "key_restore");
        pick(latestAlert(), 0);
        // Recreated while the loading dialog is up; the restored dialog must still be removed when
        // the restore finishes.
        controller.recreate();
        TestTools.settle();
        assertNull(prefs(controller.get()).getChildFragmentManager().findFragmentByTag("loadingDialogFragment_tag"));
        assertEquals(before, dump(BowlingDatabase2.getAll(app).blockingFirst()));
    }

    @Test
    public void restoreWithNoBackupsSaysSo() {
        shadowOf(app).grantPermissions(STORAGE);
        SettingsActivity settings = openSettings(main());
        // Whatever dialog was latest before the tap.
        Dialog shown = ShadowDialog.getLatestDialog();

        tap(settings, "key_restore");

        // No picker was shown: the latest dialog is unchanged, and a snackbar says why.
        assertEquals(shown, ShadowDialog.getLatestDialog());
        assertTrue(snackbars(settings).contains("No Backups to restore from."));
    }

    @Test
    public void deleteAllEmptiesTheListOnlyAfterDelete() {
        seed();
        MainActivity main = main();
        assertEquals(Arrays.asList("Friday", "Tuesday"), listNames(main));
        SettingsActivity settings = openSettings(main);

        tap(settings, "key_delete_all");
        AlertDialog confirm = latestAlert();
        assertEquals("Cancel", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Cancel closes the dialog without deleting; a fresh main screen still lists both leagues.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestTools.settle();
        assertEquals(Arrays.asList("Friday", "Tuesday"), listNames(main()));

        tap(settings, "key_delete_all");
        confirm = latestAlert();
        assertEquals("DELETE", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestTools.settle();
        // After DELETE, a fresh main screen shows an empty list.
        assertEquals(Collections.<String>emptyList(), listNames(main()));
    }

    @Test
    public void adBannerShowsByDefaultAndGoesWithTheSettingOff() {
        MainActivity main = main();
        // The banner is visible when the setting has never been set.
        assertEquals(View.VISIBLE, overview(main).getView().findViewById(R.id.adView).getVisibility());

        SettingsActivity settings = openSettings(main);
        // The advert preference's key is its string resource; tapping the row turns it off.
        tap(settings, app.getString(R.string.show_advertisement));
        // Read with a default of true, so false here means the tap stored false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.show_advertisement), true));

        // A new main screen reads the setting and hides the banner.
        assertEquals(View.GONE, overview(main()).getView().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void adsNoticeShowsOnTheFirstOverviewOnly() {
        // The notice is a dialog fragment attached to the first overview under OPT-ADS-DIALOG.
        DialogFragment notice = (DialogFragment) overview(main()).getChildFragmentManager().findFragmentByTag("OPT-ADS-DIALOG");
        assertNotNull(notice);
        assertTrue(notice.getDialog().isShowing());

        // A second main screen in the same test has no notice.
        assertNull(overview(main()).getChildFragmentManager().findFragmentByTag("OPT-ADS-DIALOG"));
    }

    // --- the user's steps ---

    private MainActivity main() {
        // Each call builds a new MainActivity, so its list and overview load the store as it is
        // now.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestTools.settle();
        return main;
    }

    /** Settings from the main screen's options menu. */
    private SettingsActivity openSettings(MainActivity main) {
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        // The menu click only records the intent; the settings activity is built from that intent,
        // as the app would start it.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        TestTools.settle();
        return settings;
    }

    private static BowlingPreferences prefs(SettingsActivity settings) {
        // The settings fragment sits under SETTING_FRAG.
        return (BowlingPreferences) settings.getSupportFragmentManager().findFragmentByTag("SETTING_FRAG");
    }

    /** Clicks the row of the preference with this key. */
    private static void tap(SettingsActivity settings, String key) {
        ListView list = prefs(settings).getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // Passes a real row view from the adapter and the adapter's own item id, unlike a
                // bare position click.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                TestTools.settle();
                return;
            }
        }
        // Reached when no row carries the key.
        fail("no preference " + key);
    }

    private static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the newest dialog is a showing AlertDialog, such as the picker or a confirm
        // dialog.
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static void pick(AlertDialog dialog, int row) {
        ListView list = dialog.getListView();
        // Clicks a row of the dialog's list, passing the row number as its id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static OverviewFragment overview(MainActivity main) {
        // Returns the first OverviewFragment attached to the main screen.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OverviewFragment) return (OverviewFragment) f;
        }
        throw new AssertionError("no overview");
    }

    /** The names the list shows, sorted. */
    @SuppressWarnings("unchecked")
    private static List<String> listNames(MainActivity main) {
        RecyclerView list = (RecyclerView) main.getListFrag().getView();
        List<String> names = new ArrayList<>();
        for (Object item : ((me.syrovio.jklib.components.recyclerview.RBRecyclerAdapter<BasicItem, ?>) list.getAdapter()).getItemList()) {
            names.add(((BasicItem) item).getName());
        }
        // Sorted so the order the list uses does not matter.
        Collections.sort(names);
        return names;
    }

    private static List<String> snackbars(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Collects every snackbar text in the window, not only the latest, which is why the tests
        // check with contains.
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // Depth-first over the view tree.
        if (v.getId() == android.support.design.R.id.snackbar_text) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    // --- data ---

    private void seed() {
        // Tuesday has notes and Friday none, so dump shows both forms.
        League tuesday = League.make("Tuesday", "lanes 3-4");
        League friday = League.make("Friday", "");
        BowlingDatabase2.insertLeague(app, tuesday).blockingSubscribe();
        BowlingDatabase2.insertLeague(app, friday).blockingSubscribe();
        // Made after Tuesday is inserted and uses tuesday.id as its league.
        Series week = Series.make("Week 1", tuesday.id, "");
        BowlingDatabase2.insertSeries(app, week).blockingSubscribe();
        // Both games go into Week 1 under Tuesday; only the second has notes ("good").
        BowlingDatabase2.insertGame(app, Game.make("Game 1", week.id, tuesday.id, 187, 5, 3, 2, 1, 1, "")).blockingSubscribe();
        BowlingDatabase2.insertGame(app, Game.make("Game 2", week.id, tuesday.id, 212, 7, 2, 1, 0, 0, "good")).blockingSubscribe();
    }

    /** Every row with its id, parents and values, in a fixed order. */
    private static String dump(Scorebook book) {
        // Each row starts with L, S or G and its id, then parent ids, score, and name/notes;
        // sorting makes the output independent of row order.
        List<String> rows = new ArrayList<>();
        for (League l : book.leagues) rows.add("L" + l.id + " " + l.name + "/" + l.notes);
        for (Series s : book.series) rows.add("S" + s.id + " l" + s.league_id + " " + s.name + "/" + s.notes);
        for (Game g : book.games) rows.add("G" + g.id + " s" + g.series_id + " l" + g.league_id + " " + g.score + " " + g.name + "/" + g.notes);
        Collections.sort(rows);
        return rows.toString();
    }

    private static String league(int id, String name, String modified) {
        // A league row as it appears in a backup file, with a fixed date_created and the given
        // date_modified, which may be empty.
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"date_created\":\"2020-01-01 08:00:00\",\"date_modified\":\"" + modified + "\",\"deleted\":0,\"notes\":\"\"}";
    }

    private static String game(int id, int score, String modified) {
        // A game row in league 4 with series_id 0 and name "G".
        return "{\"id\":" + id + ",\"name\":\"G\",\"score\":" + score + ",\"series_id\":0,\"league_id\":4,\"date_created\":\"2020-01-01 08:00:00\",\"date_modified\":\"" + modified + "\",\"deleted\":0,\"notes\":\"\"}";
    }

    private static void write(File file, String text) throws Exception {
        // Parent folders are made first, since the backup folders may not exist yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
