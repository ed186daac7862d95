/*
 * Robolectric tests that drive the app's screens with native graphics: the list adapter's row
 * binding and tap routing, pixel checks on charts, pins and animations drawn into bitmaps, the
 * score pad's entry flow down to a saved game, and the create dialog's hand-off to its host. Each
 * test starts on a fresh database, and waits on background work with TestTools.settle, which idles
 * the paused main looper while RxJava io threads finish. The private helpers at the end press
 * buttons with a short settle after each, lay a view out at an exact size and draw it into an ARGB
 * bitmap, and scan a bitmap for one exact color.
 */
package me.syrovio.bowlingscorekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.syrovio.bowlingscorekeeper.controllers.ItemController;
import me.syrovio.bowlingscorekeeper.controllers.ItemDelegate;
import me.syrovio.bowlingscorekeeper.database.BowlingDatabase2;
import me.syrovio.bowlingscorekeeper.fragments.CreateDialogFragment;
import me.syrovio.bowlingscorekeeper.fragments.UseDialogFragment;
import me.syrovio.bowlingscorekeeper.items.BasicItem;
import me.syrovio.bowlingscorekeeper.items.Game;
import me.syrovio.bowlingscorekeeper.items.League;
import me.syrovio.bowlingscorekeeper.layout_helpers.StatTools;
import me.syrovio.bowlingscorekeeper.screens.enter_score.EnterScoreDialogFragment;
import me.syrovio.bowlingscorekeeper.ui_elements.BannerView;
import me.syrovio.bowlingscorekeeper.ui_elements.ElementBarGraph;
import me.syrovio.bowlingscorekeeper.ui_elements.GoodJobAnimation;
import me.syrovio.bowlingscorekeeper.ui_elements.HistoryGraph;
import me.syrovio.bowlingscorekeeper.ui_elements.MultiSectionBarChart;
import me.syrovio.bowlingscorekeeper.ui_elements.MultiSectionPieChart;
import me.syrovio.bowlingscorekeeper.ui_elements.MultiSectionThinPieChart;
import me.syrovio.bowlingscorekeeper.ui_elements.Pin;
import me.syrovio.bowlingscorekeeper.ui_elements.ThinPieChart;
import me.syrovio.jklib.components.recyclerview.RBRecyclerAdapter;
import me.syrovio.jklib.components.recyclerview.RBRecyclerViewHolder;

/** The list rows, the charts and pins, the score pad and the create dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /**
     * Runs before each test so rows written by one test never show up in the next one's lists or
     * queries.
     */
    @Before
    public void setUp() throws Exception {
        TestTools.freshDatabase();
    }

    @Test
    public void listAdapterBindsRowsAndRoutesTapsToTheDelegate() {
        // A plain Activity is enough to host the RecyclerView; setup() drives it through create,
        // start and resume so views can be attached and laid out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each delegate callback is recorded as "kind name index", so the order and target of
        // every tap can be checked in one assert.
        final List<String> calls = new ArrayList<>();
        ItemDelegate<BasicItem> delegate = new ItemDelegate<BasicItem>() {
            @Override
            public void onDetails(BasicItem item, int index) {
                calls.add("details " + item.getName() + " " + index);
            }

            @Override
            public void onClick(BasicItem item, int index) {
                calls.add("click " + item.getName() + " " + index);
            }

            @Override
            public void onContextMenu(BasicItem item, int index) {
                calls.add("menu " + item.getName() + " " + index);
            }
        };
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        // The adapter's row views and their click wiring come from ItemController; the test only
        // supplies the delegate that receives the taps.
        RBRecyclerAdapter<BasicItem, ItemDelegate<BasicItem>> adapter = ItemController.createAdapter(activity, delegate);
        list.setAdapter(adapter);
        // A League and a Game in one list get different row layouts: the league shows its title
        // and an average, the game its score of 180 and its 4 strikes.
        adapter.addItems(Arrays.<BasicItem>asList(League.make("Tuesday", ""), Game.make("g", 1, 1, 180, 4, 3, 3, 0, 0, "")));
        // Gives the layout pass and any background load time to land before children are read.
        TestTools.settle();

        View league = list.getChildAt(0);
        View game = list.getChildAt(1);
        assertEquals("Tuesday", ((TextView) league.findViewById(R.id.txt_title)).getText().toString());
        TextView average = league.findViewById(R.id.txt_score);
        // The new league has no stored games, so its average reads 0, and the field is still shown
        // rather than hidden.
        assertEquals("Average Score: 0", average.getText().toString());
        assertEquals(View.VISIBLE, average.getVisibility());
        assertEquals("180", ((TextView) game.findViewById(R.id.txt_score)).getText().toString());
        assertEquals("4 strikes", ((TextView) game.findViewById(R.id.txt_strikes_quick)).getText().toString());

        // The order of these gestures fixes the order expected in calls: a click goes to onClick,
        // the details button to onDetails, a long click to onContextMenu, each with the row's
        // adapter position.
        league.performClick();
        league.findViewById(R.id.details_btn).performClick();
        league.performLongClick();
        game.performClick();
        game.performLongClick();
        TestTools.settle(1, 10);
        assertEquals(Arrays.asList("click Tuesday 0", "details Tuesday 0", "menu Tuesday 0", "click g 1", "menu g 1"), calls);

        // After removing everything, the settle lets the RecyclerView lay out again before its
        // children are counted.
        adapter.removeAllItems();
        TestTools.settle(1, 10);
        assertEquals(0, list.getChildCount());

        // A row recycled for another league while its first games query still runs: the late
        // result of that query does not overwrite the row.
        League busy = League.make("Busy", "");
        // Busy gets a stored game of 200, so its average query would give a non-zero text if its
        // result landed; blockingFirst waits until the rows exist.
        BowlingDatabase2.insertLeague(activity, busy).blockingFirst();
        BowlingDatabase2.insertGame(activity, Game.make("g", -1, busy.id, 200, 0, 0, 0, 0, 0, "")).blockingFirst();
        adapter.addItems(Arrays.<BasicItem>asList(busy, League.make("Empty", "")));
        // One holder bound twice by hand stands for a recycled row: first to Busy at position 0,
        // then to Empty at position 1.
        RBRecyclerViewHolder row = adapter.onCreateViewHolder(list, 0);
        final List<Runnable> queries = new ArrayList<>();
        // The io scheduler is swapped for an executor that only queues the Runnables, so the
        // binds' queries do not run yet and the test chooses their order; the queue is expected to
        // hold Busy's query first and Empty's second.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(queries::add));
        try {
            adapter.onBindViewHolder(row, 0);
            adapter.onBindViewHolder(row, 1);
        } finally {
            // Reset sits in finally so the default schedulers come back even if a bind throws;
            // otherwise later io work would pile up in the list unrun.
            RxJavaPlugins.reset();
        }
        // Empty's query finishes first and Busy's stale one last; the row must keep Empty's 0
        // rather than take Busy's 200.
        queries.get(1).run();
        queries.get(0).run();
        TestTools.settle(1, 10);
        assertEquals("Average Score: 0", ((TextView) row.itemView.findViewById(R.id.txt_score)).getText().toString());
    }

    @Test
    public void chartsAndPinsPaint() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Averages 4 strikes, 3 spares, 3 open frames; 5 splits with 2 converted; 350 pins of 600.
        StatTools.ScoreKeeper sk = StatTools.organizeData(
                Game.make("a", 0, 0, 150, 4, 3, 3, 3, 1, ""), Game.make("b", 0, 0, 200, 4, 3, 3, 2, 1, ""));
        // Pixel checks compare exact ARGB values with these colors, so probes sit well inside
        // filled areas.
        int[] theme = sk.themeColors();

        MultiSectionPieChart pie = new MultiSectionPieChart(activity, null);
        // setPieData returns true for this data, and the 300 by 300 pie must show each of the
        // first three theme colors somewhere.
        assertTrue(StatTools.setPieData(sk, pie));
        Bitmap b = draw(pie, 300, 300);
        assertTrue(has(b, theme[0]) && has(b, theme[1]) && has(b, theme[2]));

        // 2 of 5 converted: the first 40% of the bar in theme 0, the rest in theme 1.
        MultiSectionBarChart bar = new MultiSectionBarChart(activity, null);
        assertTrue(StatTools.setBarData(sk, bar));
        b = draw(bar, 300, 60);
        // On a 300 px bar, 40% is 120 px: x 60 lies in the converted section and x 240 in the
        // rest; y 3 is near the top edge.
        assertEquals(theme[0], b.getPixel(60, 3));
        assertEquals(theme[1], b.getPixel(240, 3));

        // 350 of 600 sweeps 210 degrees from the top: the ring's right side is filled, its left
        // side is the white track.
        MultiSectionThinPieChart ring = new MultiSectionThinPieChart(activity, null);
        assertTrue(StatTools.setPinsDownedData(sk, ring));
        b = draw(ring, 300, 300);
        // With the center at 150, 150, x 292 is the ring's right midpoint, 90 degrees from the top
        // and inside the sweep, and x 8 is its left midpoint at 270 degrees, past it.
        assertEquals(theme[2], b.getPixel(292, 150));
        assertEquals(Color.WHITE, b.getPixel(8, 150));

        ThinPieChart thin = new ThinPieChart(activity, null);
        // Only the accent color is checked here, not how far the arc reaches.
        thin.setThis(200);
        assertTrue(has(draw(thin, 300, 300), activity.getResources().getColor(R.color.colorAccent)));

        // Built in code and animated on screen: 250 of 300 fills the ring past its left side.
        ThinPieChart animated = new ThinPieChart(activity);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(animated, 300, 300);
        activity.setContentView(frame);
        // 250 of 300 is 300 degrees, beyond the left midpoint at 270; forty rounds of 50 ms give
        // two seconds of main-looper time for the animation to finish.
        animated.animateThis(250, 1000);
        TestTools.settle(40, 50);
        // Drawing the frame rather than the chart draws the chart at the 300 by 300 bounds the
        // frame gave it.
        assertEquals(activity.getResources().getColor(R.color.colorAccent), draw(frame, 300, 300).getPixel(8, 150));

        BannerView banner = new BannerView(activity, null);
        // The color is passed as hex digits without the leading '#', and that exact color must
        // appear in the drawn banner.
        banner.setValue("175", "42A5F5");
        assertTrue(has(draw(banner, 500, 100), Color.parseColor("#42A5F5")));

        HistoryGraph history = new HistoryGraph(activity, null);
        history.setValues(new float[]{150, 200});
        assertTrue(has(draw(history, 300, 200), Color.parseColor("#F44336")));

        // The pin takes its color from the pinColor attribute, here set through a Robolectric
        // attribute set.
        Pin pin = new Pin(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.pinColor, "#FF0000").build());
        assertTrue(has(draw(pin, 200, 200), Color.RED));

        // Run the grow-and-tilt animation to its end: the side pins are drawn at the view's size.
        GoodJobAnimation goodJob = new GoodJobAnimation(activity);
        // Drawing once first lays the view out at 300 by 300 so its animation has a size to work
        // with.
        draw(goodJob, 300, 300);
        goodJob.animateThis();
        Animation animation = goodJob.getAnimation();
        // The animation is stepped by hand: initialize gives it the view and parent sizes, the
        // first getTransformation fixes its start time at 1000 ms, and the second advances 1400 ms
        // past that.
        animation.initialize(300, 300, 300, 300);
        animation.getTransformation(1000, new Transformation());
        animation.getTransformation(2400, new Transformation());
        b = draw(goodJob, 300, 300);
        assertTrue(has(b, Color.parseColor("#EEEEEE")) && has(b, Color.argb(255, 248, 248, 248)));

        // The short constructor draws empty bars, the axis and the pin.
        int[] pri = {Color.RED, Color.RED, Color.RED};
        int[] sec = {Color.BLUE, Color.BLUE, Color.BLUE};
        // ElementBarGraph is drawn like a Drawable, with setBounds and draw on a Canvas, so it
        // gets its own bitmap instead of the draw helper.
        ElementBarGraph graph = new ElementBarGraph(pri, sec, 2, activity, 1, 0);
        graph.setBounds(0, 0, 300, 300);
        b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(b));
        assertTrue(has(b, Color.BLUE) && has(b, Color.parseColor("#EEEEEE")));
    }

    @Test
    public void scorePadCapsSkipsAndSavesToTheHost() throws Exception {
        // A real MainActivity hosts the pad because finishing the pad saves the game through its
        // host; the game is read back from the database at the end.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestTools.settle();
        EnterScoreDialogFragment pad = new EnterScoreDialogFragment();
        // The settle lets the show transaction commit so getView returns the pad's view.
        pad.show(activity.getSupportFragmentManager(), "ENTER SCORE");
        TestTools.settle();
        View root = pad.getView();

        // A reset clears the typed score, also for pages the pager has not built yet.
        press(root, R.id.btn_in_4);
        pad.resetInfo();
        // The typed score is read from the pager's first child page, which shows the reset reached
        // a page that was already built.
        TextView scoreShown = pad.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.txt_in_score);
        assertEquals("0", scoreShown.getText().toString());

        // 9 and 5 enter a score of 95, and next moves on to the strikes page.
        press(root, R.id.btn_in_9, R.id.btn_in_5, R.id.btn_in_next);
        // ViewPager settles one page in 200 ms; the pad's pager takes twice as long.
        Field scroller = ViewPager.class.getDeclaredField("mScroller");
        // The pager's scroller is private, so it is read by reflection to check the slower 400 ms
        // page change.
        scroller.setAccessible(true);
        assertEquals(400, ((Scroller) scroller.get(root.findViewById(R.id.score_pager))).getDuration());
        // A score of 95 caps strikes at 8 (130 is strikeMap[8]); 0 with nothing typed is skip.
        assertTrue(button(root, R.id.btn_in_8).isEnabled());
        assertFalse(button(root, R.id.btn_in_9).isEnabled());
        assertEquals("skip", button(root, R.id.btn_in_0).getText().toString());
        // Pressing 0 while it reads skip stores -1 as the strike count.
        press(root, R.id.btn_in_0);
        assertEquals(-1, pad.getGameData().strikes);

        // Back to the skipped page; next there stores 0 instead of the skip.
        press(root, R.id.btn_in_back, R.id.btn_in_next);
        assertEquals(0, pad.getGameData().strikes);

        // Spares 7 leave 5 open frames; 2 splits cap the conversions at 2.
        press(root, R.id.btn_in_7, R.id.btn_in_next);
        assertTrue(button(root, R.id.btn_in_5).isEnabled());
        assertFalse(button(root, R.id.btn_in_6).isEnabled());
        // This enters 5 open frames and 2 splits; on the conversions page 2 is the highest enabled
        // button, and next reads done because it is the last page.
        press(root, R.id.btn_in_5, R.id.btn_in_next, R.id.btn_in_2, R.id.btn_in_next);
        assertTrue(button(root, R.id.btn_in_2).isEnabled());
        assertFalse(button(root, R.id.btn_in_3).isEnabled());
        assertEquals("done", button(root, R.id.btn_in_next).getText().toString());
        // Done closes the pad and saves; the settle lets the insert finish before the database is
        // read.
        press(root, R.id.btn_in_1, R.id.btn_in_next);
        TestTools.settle();

        assertFalse(pad.isAdded());
        List<Game> games = BowlingDatabase2.getAllGames(activity).blockingFirst();
        assertEquals(1, games.size());
        Game saved = games.get(0);
        // The strikes entry is 0, not the earlier -1, because the revisited page stored 0.
        assertEquals(Arrays.asList(95, 0, 7, 5, 2, 1), Arrays.asList(saved.score, saved.strikes, saved.spares,
                saved.open_frames, saved.splits, saved.split_conversions));
    }

    @Test
    public void createDialogHandsTheNameToTheHost() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestTools.settle();

        // An empty name creates nothing; a name creates the league and goes on to its series.
        for (String name : new String[]{"  ", "Tuesday"}) {
            CreateDialogFragment create = CreateDialogFragment.create(0);
            create.show(activity.getSupportFragmentManager(), "CREATE");
            TestTools.settle(1, 10);
            AlertDialog dialog = (AlertDialog) create.getDialog();
            // The dialog's text field is found by walking its decor view, since the test looks it
            // up by type rather than by id.
            EditText field = findEditText(dialog.getWindow().getDecorView());
            field.setText(name);
            // The positive button submits the typed name; the settle lets the insert and the
            // follow-up dialog land before the next pass.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestTools.settle();
        }

        List<League> leagues = BowlingDatabase2.getAllLeagues(activity).blockingFirst();
        assertEquals(1, leagues.size());
        assertEquals("Tuesday", leagues.get(0).getName());
        // The stored league got a real id, not -1, before the host moved on.
        assertNotEquals(-1, leagues.get(0).getID());
        // After the valid name the host shows a UseDialogFragment under the tag "USE".
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("USE") instanceof UseDialogFragment);
    }

    /**
     * Each click is followed by a short settle so the pager moves and button states update before
     * the next press reads them.
     */
    private static void press(View root, int... ids) {
        for (int id : ids) {
            button(root, id).performClick();
            TestTools.settle(1, 10);
        }
    }

    private static Button button(View root, int id) {
        return (Button) root.findViewById(id);
    }

    /**
     * Depth-first search of the view tree; returns the first EditText found, or null if the tree
     * has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * EXACTLY measure specs force the view to the given size whatever its own sizing; the bitmap
     * takes the laid-out size, so a width or height of 0 would make createBitmap throw.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Whole ARGB values are compared, so a blended or partly transparent pixel of a similar color
     * does not count.
     */
    private static boolean has(Bitmap bitmap, int color) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) {
            if (pixel == color) return true;
        }
        return false;
    }
}
