package me.syrovio.bowlingscorekeeper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import me.syrovio.bowlingscorekeeper.database.BowlingDatabase2;
import me.syrovio.bowlingscorekeeper.database.BowlingDatabasePersist;

/** Shared by the tests: lets RxJava's io threads and the paused main looper finish their work. */
public class TestTools {

    /** Runs the main looper while io work lands, advancing its clock by stepMs each round. */
    public static void settle(int rounds, long stepMs) {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** About a second of main-looper time: enough for a load and the list's 150 ms refill. */
    public static void settle() {
        settle(20, 50);
    }

    /**
     * The app keeps one database for the process; tests start each on a new one in their own
     * sandbox, with empty caches.
     */
    public static void freshDatabase() throws Exception {
        Field self = BowlingDatabase2.class.getDeclaredField("selfRef");
        self.setAccessible(true);
        self.set(null, null);
        BowlingDatabasePersist.invalidateGamesPersist();
        BowlingDatabasePersist.invalidateSeriesPersist();
        BowlingDatabasePersist.invalidateLeaguesPersist();
    }
}
