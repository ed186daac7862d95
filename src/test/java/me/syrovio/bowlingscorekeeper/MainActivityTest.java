/*
 * Robolectric tests that drive MainActivity as a user would and then check both the screen and the
 * rows stored through BowlingDatabase2. Each test starts from a fresh database, and most seed two
 * leagues, three series and four games with known scores and counts before start builds the
 * activity. The helpers walk the view tree: row climbs from a text to its list row, and press,
 * type, pick and pad act on the dialog on top. Each action calls TestTools.settle before the next
 * assertion reads the screen or queries the database.
 */
package me.syrovio.bowlingscorekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.syrovio.bowlingscorekeeper.database.BowlingDatabase2;
import me.syrovio.bowlingscorekeeper.database.DisposeManager;
import me.syrovio.bowlingscorekeeper.items.Game;
import me.syrovio.bowlingscorekeeper.items.League;
import me.syrovio.bowlingscorekeeper.items.Series;
import me.syrovio.bowlingscorekeeper.ui_elements.HistoryGraph;

/** The app from its start, as a user drives it: taps, dialog items, the score pad's keys. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Seeded rows get this date_modified, so a save shows up as the stamp moving away from it.
     */
    private static final String OLD = "2000-01-01 00:00:00";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by start; a test that never calls start has no activity.
     */
    private MainActivity activity;
    /**
     * Kept from seed so the tests can look rows up by id after changing them.
     */
    private League tuesday, friday;
    private Series week1, week2, opening;
    private Game g150, g200;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so no rows carry over from one test to the next.
        TestTools.freshDatabase();
    }

    @Test
    public void newInstallShowsNoScores() {
        start();
        assertEquals("OVERVIEW", tab(0));
        assertEquals("ALL LEAGUES", tab(1));
        // A width above zero checks that the tab title was laid out, not only set.
        assertTrue(find(activity.findViewById(R.id.tabs), "ALL LEAGUES").getWidth() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_scores_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tot_games).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.stats_history_chart).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_indicator).getVisibility());
        // With no leagues stored, the list fragment's view has no children.
        assertEquals(0, ((ViewGroup) activity.getListFrag().getView()).getChildCount());
    }

    @Test
    public void browseDownAndBackWithTheTabTitlesThenBackTwiceLeaves() {
        seed();
        start();
        assertTrue(texts(list()).containsAll(Arrays.asList("Tuesday", "Friday")));

        click(row("Tuesday"));
        assertEquals("LEAGUE OVERVIEW", tab(0));
        assertEquals("Tuesday SERIES", tab(1));
        assertTrue(texts(list()).containsAll(Arrays.asList("Week 1", "Week 2")));

        click(row("Week 1"));
        assertEquals("SERIES OVERVIEW", tab(0));
        assertEquals("Week 1 GAMES", tab(1));
        // Only Week 1's games show; the 100 game belongs to Week 2.
        assertTrue(texts(list()).containsAll(Arrays.asList("150", "200")));
        assertFalse(texts(list()).contains("100"));

        // Each back climbs one list level, and the tab titles follow.
        back();
        assertEquals("Tuesday SERIES", tab(1));
        assertTrue(texts(list()).contains("Week 2"));
        back();
        assertEquals("OVERVIEW", tab(0));
        assertEquals("ALL LEAGUES", tab(1));

        // At the top the first back only warns; a second one leaves.
        back();
        assertFalse(activity.isFinishing());
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void overviewFollowsTheListLevelWithItsHistoryAndPinsDialogs() {
        seed();
        start();
        // All four seeded games count at the top, and the history shows their scores in the order
        // they were dated: 150, 200, 100, 250.
        assertEquals("4", text(R.id.tot_games));
        assertArrayEquals(new float[]{150, 200, 100, 250}, history());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stats_compare_chart).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.split_chart).getVisibility());

        click(row("Tuesday"));
        // Tuesday holds three of the games and Week 1 two, so the count narrows as the list goes
        // down.
        assertEquals("3", text(R.id.tot_games));
        assertArrayEquals(new float[]{150, 200, 100}, history());

        click(row("Week 1"));
        assertEquals("2", text(R.id.tot_games));
        assertArrayEquals(new float[]{150, 200}, history());

        click(activity.findViewById(R.id.stats_history_chart));
        assertTrue(texts(dialog()).contains("History"));
        // The dialog's graph holds the same values as the overview's at the Week 1 level.
        assertArrayEquals(new float[]{150, 200}, find(dialog(), HistoryGraph.class).getValues());
        press("close");

        click(activity.findViewById(R.id.pins_downed_chart));
        // 350 is 150 + 200, the sum of Week 1's two scores.
        assertTrue(texts(dialog()).contains("Pins Downed (350)"));
        press("Done");

        // Back while the overview is shown: it goes back up with the list.
        back();
        // 3 is Tuesday's count, so the level went from Week 1 back up to Tuesday.
        assertEquals("3", text(R.id.tot_games));
    }

    @Test
    public void addScoreThroughPickedAndNewlyCreatedLeagueAndSeries() {
        seed();
        start();
        // The fab leads through a league list, then a series list, then the score pad.
        click(activity.findViewById(R.id.fab));
        pick("FRIDAY");
        pick("OPENING");
        // "185>" enters the score, then five single-digit counts each end with '>'; the first
        // becomes strikes (5) and the last split_conversions (1).
        pad("185>5>3>2>1>1>");
        Game added = only(BowlingDatabase2.getAllSeriesGames(context, opening.id).blockingFirst(), 185);
        assertEquals(friday.id, added.league_id);
        assertEquals(5, added.strikes);
        assertEquals(1, added.split_conversions);
        // 5 is the four seeded games plus this one.
        assertEquals("5", text(R.id.tot_games));

        click(activity.findViewById(R.id.fab));
        // Create New with a typed name makes a new league, and then in the same way a new series
        // inside it.
        press("Create New");
        type("Sunday");
        press("Create");
        press("Create New");
        type("Week A");
        press("Create");
        // After the score, "0000" and one '>' end the entry without the counts filled in as above;
        // the saved game's strikes come back as -1.
        pad("120>0000>");

        // The new league's id is not known to the test, so it is found by name.
        League sunday = null;
        for (League l : BowlingDatabase2.getAllLeagues(context).blockingFirst()) {
            if (l.name.equals("Sunday")) sunday = l;
        }
        assertNotNull(sunday);
        List<Series> series = BowlingDatabase2.getAllSeries(context, sunday.id).blockingFirst();
        assertEquals(1, series.size());
        assertEquals("Week A", series.get(0).name);
        Game game = only(BowlingDatabase2.getAllSeriesGames(context, series.get(0).id).blockingFirst(), 120);
        assertEquals(sunday.id, game.league_id);
        assertEquals(-1, game.strikes);
        assertTrue(texts(list()).contains("Sunday"));
    }

    @Test
    public void detailsOfLeagueSeriesAndGameWithTheirEditButtons() {
        seed();
        start();
        // The row's details_btn opens the details dialog instead of going into the league.
        click(row("Tuesday").findViewById(R.id.details_btn));
        assertTrue(texts(dialog()).contains("Lanes 5-6"));
        press("edit");
        assertEquals("Tuesday", find(dialog(), EditText.class).getText().toString());
        type("Tue");
        press("save");
        League league = BowlingDatabase2.getALeague(context, tuesday.id).blockingFirst();
        assertEquals("Tue", league.name);
        // Saving gives a new date_modified, so the stamp is no longer OLD.
        assertNotEquals(OLD, league.date_modified);
        assertTrue(texts(list()).contains("Tue"));

        click(row("Tue"));
        // The details' games query is the dialog's own: the shared list of subscriptions does
        // not keep it, nor the dialog, once the dialog is gone.
        int kept = subscriptions().size();
        click(row("Week 1").findViewById(R.id.details_btn));
        assertEquals(kept, subscriptions().size());
        press("edit notes");
        type("oily lanes");
        press("save");
        assertEquals("oily lanes", BowlingDatabase2.getASeries(context, week1.id).blockingFirst().notes);

        click(row("Week 1"));
        click(row("200"));
        assertTrue(texts(dialog()).contains("Details"));
        press("edit");
        assertTrue(texts(dialog()).contains("200"));
        // Two '<' strip 200 down to "2", then 1 and 0 make 210; the six '>' pass over the five
        // counts unchanged and finish, so strikes stays 6.
        pad("<<10>>>>>>");
        Game edited = BowlingDatabase2.getAGame(context, g200.id).blockingFirst();
        assertEquals(210, edited.score);
        assertEquals(6, edited.strikes);
        assertNotEquals(OLD, edited.date_modified);
        // The edit changes the game in place; Week 1 still has two games.
        assertEquals(2, BowlingDatabase2.getAllSeriesGames(context, week1.id).blockingFirst().size());
    }

    @Test
    public void longPressEditsNameScoreNotesAndDeletesWithUndo() {
        seed();
        start();
        longClick(row("Friday"));
        pick("Delete");
        // Delete removes Friday from the database at once, before any undo.
        assertEquals(1, BowlingDatabase2.getAllLeagues(context).blockingFirst().size());
        assertFalse(texts(list()).contains("Friday"));
        // UNDO is found anywhere in the activity's window, outside the dialog.
        click(find(activity.getWindow().getDecorView(), "UNDO"));
        TestTools.settle();
        assertEquals(2, BowlingDatabase2.getAllLeagues(context).blockingFirst().size());
        // The undo brings back Friday's game as well, not only the league.
        assertEquals(1, BowlingDatabase2.getAllLeagueGames(context, friday.id).blockingFirst().size());
        assertTrue(texts(list()).contains("Friday"));

        click(row("Tuesday"));
        longClick(row("Week 2"));
        pick("Edit Name");
        assertEquals("Week 2", find(dialog(), EditText.class).getText().toString());
        type("Week 2b");
        press("save");
        Series renamed = BowlingDatabase2.getASeries(context, week2.id).blockingFirst();
        assertEquals("Week 2b", renamed.name);
        assertNotEquals(OLD, renamed.date_modified);
        // Renaming a series leaves its league's name untouched.
        assertEquals("Tuesday", BowlingDatabase2.getALeague(context, tuesday.id).blockingFirst().name);

        click(row("Week 1"));
        longClick(row("150"));
        pick("Edit Notes");
        type("spare trouble");
        press("save");
        assertEquals("spare trouble", BowlingDatabase2.getAGame(context, g150.id).blockingFirst().notes);

        longClick(row("150"));
        pick("Edit Score");
        // '<' removes the 0 of 150 and 2 makes 152; the six '>' pass over the counts unchanged and
        // finish.
        pad("<2>>>>>>");
        assertEquals(152, BowlingDatabase2.getAGame(context, g150.id).blockingFirst().score);
        assertTrue(texts(list()).contains("152"));
    }

    @Test
    public void settingsOpensFromTheMenuAndGoesUpToTheMain() {
        start();
        // Under Robolectric, clicking the menu item only records the started intent, so the
        // settings activity is built from it by hand.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        assertEquals("Settings", settings.getTitle().toString());
        // Its up and back at the top lead here.
        assertEquals(MainActivity.class.getName(),
                NavUtils.getParentActivityIntent(settings).getComponent().getClassName());
    }

    // --- data and driving helpers ---

    private static List<?> subscriptions() {
        try {
            // Reads DisposeManager's private disposables list by reflection, to count the
            // subscriptions it holds.
            Field list = DisposeManager.class.getDeclaredField("disposables");
            list.setAccessible(true);
            return (List<?>) list.get(DisposeManager.getInstance());
        } catch (ReflectiveOperationException e) {
            // The test fails if the field is not there or cannot be read.
            throw new AssertionError(e);
        }
    }

    private void seed() {
        tuesday = League.make("Tuesday", "Lanes 5-6");
        // Only Tuesday gets the OLD stamp, since it is the league whose edit is checked.
        tuesday.date_modified = OLD;
        friday = League.make("Friday", "");
        // blockingFirst waits for each insert, so the rows exist before the activity starts and
        // before the next row refers to this one.
        BowlingDatabase2.insertLeague(context, tuesday).blockingFirst();
        BowlingDatabase2.insertLeague(context, friday).blockingFirst();
        week1 = series("Week 1", tuesday);
        week2 = series("Week 2", tuesday);
        opening = series("Opening", friday);
        // The arrays are the five counts Game.make takes after the score, the first being strikes;
        // the dates rise by a day per game, in the order the history is expected in.
        g150 = game(week1, 150, new int[]{3, 4, 3, 1, 0}, "2024-01-01 10:00:00");
        g200 = game(week1, 200, new int[]{6, 3, 1, 2, 1}, "2024-01-02 10:00:00");
        game(week2, 100, new int[]{1, 3, 6, 2, 0}, "2024-01-03 10:00:00");
        game(opening, 250, new int[]{9, 2, 0, 0, 0}, "2024-01-04 10:00:00");
    }

    private Series series(String name, League league) {
        Series s = Series.make(name, league.id, "");
        s.date_modified = OLD;
        BowlingDatabase2.insertSeries(context, s).blockingFirst();
        return s;
    }

    private Game game(Series s, int score, int[] c, String created) {
        // The series carries its league's id, so the game is tied to both.
        Game g = Game.make("", s.id, s.league_id, score, c[0], c[1], c[2], c[3], c[4], "");
        g.date_created = created;
        g.date_modified = OLD;
        BowlingDatabase2.insertGame(context, g).blockingFirst();
        return g;
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestTools.settle();
    }

    private void back() {
        activity.onBackPressed();
        TestTools.settle();
    }

    private String tab(int pos) {
        return ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(pos).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private float[] history() {
        return ((HistoryGraph) activity.findViewById(R.id.stats_history_chart)).getValues();
    }

    private View list() {
        return activity.getListFrag().getView();
    }

    /** The list row that shows this text. */
    private View row(String text) {
        View v = find(list(), text);
        while (v.getParent() != list()) v = (View) v.getParent();
        return v;
    }

    private static void click(View v) {
        v.performClick();
        TestTools.settle();
    }

    private static void longClick(View v) {
        v.performLongClick();
        TestTools.settle();
    }

    private static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails when the latest dialog has closed, so a press never reaches a dialog that is gone.
        assertTrue(d.isShowing());
        return d.getWindow().getDecorView();
    }

    /** Presses the button with this label in the dialog on top. */
    private static void press(String label) {
        click(find(dialog(), label));
    }

    private static void type(String text) {
        find(dialog(), EditText.class).setText(text);
    }

    /** Picks the row with this label in the list of the dialog on top. */
    private static void pick(String label) {
        ListView lv = find(dialog(), ListView.class);
        ListAdapter adapter = lv.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(label)) {
                // A null view is enough for performItemClick to reach the list's item click
                // listener with position i.
                lv.performItemClick(null, i, i);
                TestTools.settle();
                return;
            }
        }
        // The message lists the dialog list's texts to show what was there instead.
        throw new AssertionError(label + " not in " + texts(lv));
    }

    private static final int[] KEYS = {R.id.btn_in_0, R.id.btn_in_1, R.id.btn_in_2, R.id.btn_in_3,
            R.id.btn_in_4, R.id.btn_in_5, R.id.btn_in_6, R.id.btn_in_7, R.id.btn_in_8, R.id.btn_in_9};

    /** Types on the score pad: digits, '>' for next / done, '<' for del / back. */
    private static void pad(String keys) {
        View pad = dialog();
        for (char k : keys.toCharArray()) {
            // '>' and '<' map to next and back, and a digit k picks KEYS[k - '0']; e.g. '7' gives
            // btn_in_7.
            View key = pad.findViewById(k == '>' ? R.id.btn_in_next : k == '<' ? R.id.btn_in_back : KEYS[k - '0']);
            // A disabled key fails the test rather than being clicked with no effect.
            assertTrue("key " + k, key.isEnabled());
            click(key);
        }
    }

    private static Game only(List<Game> games, int score) {
        // The first game with this score is returned; the seeded scores all differ.
        for (Game g : games) if (g.score == score) return g;
        throw new AssertionError("no game of " + score);
    }

    private static void assertArrayEquals(float[] expected, float[] actual) {
        // A delta of 0, so every value must match exactly.
        org.junit.Assert.assertArrayEquals(expected, actual, 0f);
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view is left out with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextViews, so their labels and contents are collected too.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static View find(View v, String text) {
        View found = search(v, text, null);
        assertNotNull(text + " not in " + texts(v), found);
        return found;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        T found = type.cast(search(v, null, type));
        assertNotNull(type.getSimpleName(), found);
        return found;
    }

    private static View search(View v, String text, Class<?> type) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // With a type, the first visible view of that class in depth-first order is returned;
        // otherwise a TextView whose text equals text exactly.
        if (type != null ? type.isInstance(v)
                : v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = search(((ViewGroup) v).getChildAt(i), text, type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
