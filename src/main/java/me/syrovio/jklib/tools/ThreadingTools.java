package me.syrovio.jklib.tools;

import android.os.Handler;
import android.os.Looper;

public class ThreadingTools {

    private static final long WAIT_STEP_MS = 50;

    public interface WaitUntil<T> {
        T object();

        void action(T obj);
    }

    /**
     * Checks object() on the main thread, again every 50 ms while it is null, and runs action with
     * it there once it is not.
     */
    public static <T> void waitUntilNotNull(final WaitUntil<T> waitUntil) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                T obj = waitUntil.object();
                if (obj != null) {
                    waitUntil.action(obj);
                } else {
                    handler.postDelayed(this, WAIT_STEP_MS);
                }
            }
        });
    }
}
