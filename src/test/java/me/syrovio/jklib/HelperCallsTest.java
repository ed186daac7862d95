/*
 * Runs the helper library's navigation, menu, network, reflective Parcel and JSON mapping, colour
 * and database calls in one Robolectric test on a set-up Activity, and checks each result through
 * Robolectric shadows. The steps share that activity and its state. Toasts counted by ShadowToast
 * pile up across the navigation checks, and the press-twice counter carries over between calls.
 * Bowler holds fields of every primitive width, a String, a static constant and a Date, and
 * fields() compares only the mapped values.
 */
package me.syrovio.jklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.view.menu.MenuBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import me.syrovio.bowlingscorekeeper.R;
import me.syrovio.bowlingscorekeeper.database.LibraryDB;
import me.syrovio.bowlingscorekeeper.items.Book;
import me.syrovio.bowlingscorekeeper.layout_helpers.JSONObj;
import me.syrovio.bowlingscorekeeper.layout_helpers.PObject;
import me.syrovio.bowlingscorekeeper.ui_elements.ColorTools;
import me.syrovio.jklib.database.JLDataBase;
import me.syrovio.jklib.tools.MenuTools;
import me.syrovio.jklib.tools.NavigationTools;
import me.syrovio.jklib.tools.NetworkTools;
import me.syrovio.jklib.tools.ObjectTools;
import me.syrovio.jklib.tools.TypesTools;

/** The helper library's public calls, which the app offers but does not call yet. */
@RunWith(RobolectricTestRunner.class)
public class HelperCallsTest {

    /** Public fields of every mapped type; some carry @JSON, one under another key. */
    public static class Bowler {
        /**
         * Neither this constant nor joined appears in fields(), so the round trips only have to
         * get past them with the other fields intact.
         */
        public static final String KIND = "bowler";
        public Date joined = new Date();
        @JSONObj.JSON public boolean lefty;
        /**
         * An empty JSON object yields a Bowler that keeps this initial 3, which the extractArr
         * check relies on.
         */
        @JSONObj.JSON public int games = 3;
        @JSONObj.JSON public long pins;
        @JSONObj.JSON public float hdcp;
        @JSONObj.JSON public double average;
        @JSONObj.JSON("full_name") public String name;
        public byte hand;
        public short lane;
    }

    @Test
    public void helperCallsGiveTheirResults() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Navigation: a toast while nothing handles the intent, the intent once something does.
        NavigationTools.callNumber(activity, "5551234");
        NavigationTools.sendEmail(activity, "a@b.com");
        NavigationTools.toWeb(activity, "https://example.com");
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Unable to find compatible app", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5551234"));
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "a@b.com", null));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com"));
        // A handler is registered for each exact intent, so the package manager can now resolve
        // all three.
        for (Intent i : new Intent[]{dial, mail, web}) {
            ResolveInfo handler = new ResolveInfo();
            handler.activityInfo = new ActivityInfo();
            handler.activityInfo.packageName = "com.example.handler";
            handler.activityInfo.name = "Handler";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(i, handler);
        }
        NavigationTools.callNumber(activity, "5551234");
        assertTrue(dial.filterEquals(shadowOf(activity).getNextStartedActivity()));
        // The mail intent is wrapped in a chooser, so it is compared with the chooser's
        // EXTRA_INTENT rather than the started intent.
        NavigationTools.sendEmail(activity, "a@b.com");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(mail.filterEquals((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)));
        NavigationTools.toWeb(activity, "https://example.com");
        assertTrue(web.filterEquals(shadowOf(activity).getNextStartedActivity()));
        // Still 3, so a resolved intent shows no toast.
        assertEquals(3, ShadowToast.shownToastCount());

        // Press twice to leave: the counter is shared, so first bring it back to its start.
        while (!NavigationTools.backoutOfApp(activity, "Press again")) ;
        assertFalse(NavigationTools.backoutOfApp(activity, "Press again"));
        assertEquals("Press again", ShadowToast.getTextOfLatestToast());
        // A second press soon after the first returns true; the next call counts as a first press
        // again.
        assertTrue(NavigationTools.backoutOfApp(activity, "Press again"));
        assertFalse(NavigationTools.backoutOfApp(activity, "Press again"));
        // Waiting 2100 ms lets the pending first press lapse, so the next call is again a first
        // press (false) and not a leave.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(NavigationTools.backoutOfApp(activity, "Press again"));
        assertTrue(NavigationTools.backoutOfApp(activity, "Press again")); // leaves the shared counter at its start

        MenuBuilder menu = MenuTools.menuFromRes(activity, R.menu.menu_main);
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());

        // Robolectric reports an active network by default; clearing it must make the check fail.
        assertTrue(NetworkTools.isNetworkAvailable(activity));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetworkTools.isNetworkAvailable(activity));

        // Parcel round trip of every mapped field past a constant and a date, and JSON of the @JSON ones.
        Bowler bowler = new Bowler();
        bowler.lefty = true;
        bowler.games = 12;
        // This value is beyond int range, so it survives only if the long is written and read at
        // full width.
        bowler.pins = 5_000_000_000L;
        bowler.hdcp = 1.5f;
        bowler.average = 187.25;
        bowler.name = "Ann";
        bowler.hand = 2;
        bowler.lane = 17;
        Parcel parcel = Parcel.obtain();
        ObjectTools.writeToParcel(bowler, parcel);
        // The parcel has to be rewound before reading, or createFromParcel would start at the end
        // of the data.
        parcel.setDataPosition(0);
        assertEquals(fields(bowler), fields(ObjectTools.createFromParcel(Bowler.class, parcel)));
        assertEquals(TypesTools.JAVA_TYPES.INTEGER, TypesTools.getJavaType(Integer.class));
        // A type with no matching entry falls back to STRING.
        assertEquals(TypesTools.JAVA_TYPES.STRING, TypesTools.getJavaType(Object.class));

        JSONObject json = JSONObj.parseObj(bowler);
        // 6 is the six @JSON fields: lefty, games, pins, hdcp, average and name.
        assertEquals(6, json.length());
        assertEquals("Ann", json.getString("full_name"));
        assertEquals(5_000_000_000L, json.getLong("pins"));
        Bowler back = JSONObj.extractObj(json, Bowler.class);
        bowler.hand = 0;
        bowler.lane = 0;
        assertEquals(fields(bowler), fields(back));
        // Of three elements, the string is skipped (size 2), and the empty object becomes a Bowler
        // with default values.
        ArrayList<Bowler> list = JSONObj.extractArr(new JSONArray().put(json).put("not an object").put(new JSONObject()), Bowler.class);
        assertEquals(2, list.size());
        assertEquals(3, list.get(1).games);
        assertEquals(2, JSONObj.parseArr(list).length());

        Bundle values = new Bundle();
        values.putString("name", "Ann");
        PObject object = new PObject();
        object.addValues(values);
        object.set("games", 12);
        object.set("lefty", true);
        parcel = Parcel.obtain();
        object.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PObject copy = PObject.CREATOR.createFromParcel(parcel);
        assertEquals("Ann", copy.get("name"));
        assertEquals(12, copy.getInt("games"));
        assertTrue(copy.contains("lefty"));
        // A missing key reads as -2 through getInt but as null through get.
        assertEquals(-2, copy.getInt("lane"));
        assertNull(copy.get("lane"));

        // 0xFFFF8000 has R=255, G=128, B=0, so (255+128+0)/(3*255) gives 383/765.
        assertEquals(383 / 765f, ColorTools.getBrightness(0xFFFF8000), 1e-6);
        assertEquals(1f, ColorTools.getBrightness("#FFFFFF"), 1e-6);
        // Each channel loses 0x44: F9→B5 and A8→64, while 25 (37-68) is clamped to 00.
        assertEquals("B56400", ColorTools.darkenColor("F9A825", "44"));
        // Every channel floors at 00, and the trailing non-hex character passes through unchanged.
        assertEquals("000000x", ColorTools.darkenColor("101010x", "FF"));

        LibraryDB library = LibraryDB.getSelf(activity);
        Book book = new Book();
        book.name = "Rules";
        // Inserting sets book.id, which the selected row must match.
        assertTrue(library.insertObj(book));
        ArrayList<Book> books = library.selectObjs(Book.class, new JLDataBase.DBOptions(1, null));
        assertEquals(1, books.size());
        assertEquals(book.id, books.get(0).id);
        assertEquals("Rules", books.get(0).name);
    }

    /**
     * Lists the mapped fields in a fixed order so that two Bowlers compare by their toString,
     * leaving out joined and KIND.
     */
    private static String fields(Bowler b) {
        return Arrays.asList(b.lefty, b.games, b.pins, b.hdcp, b.average, b.name, b.hand, b.lane).toString();
    }
}
