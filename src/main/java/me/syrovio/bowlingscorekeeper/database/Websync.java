package me.syrovio.bowlingscorekeeper.database;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import me.syrovio.jklib.tools.NetworkTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs the three tables with the cloud account whose user_id is stored in the default shared
 * preferences. The first call sends the device's inventory and gets back a log of the records the
 * server wants, with the records the device lacks or holds older under "records"; the second call
 * uploads the logged records, and then the downloaded ones are stored here.
 */
public class Websync implements WebVars {
    public static final int SYNCED = 0;
    public static final int SIGNED_OUT = 1;
    public static final int NO_NETWORK = 2;
    public static final int FAILED = 3;

    private static final String INVENTORY = "inventory";
    private static final String UPLOAD = "upload";

    public interface OnWebsyncResult {
        void done(boolean success, int reason);
    }

    /**
     * Signed out or offline, result hears at once and nothing is sent. Otherwise both calls and the
     * storing run on the io scheduler, and the Snackbar and result follow on the main thread.
     */
    public static void now(final Context context, final OnWebsyncResult result, final View view) {
        final int userId = PreferenceManager.getDefaultSharedPreferences(context).getInt(USER_ID, -1);
        if (userId == -1) {
            result.done(false, SIGNED_OUT);
            return;
        }
        if (!NetworkTools.isNetworkAvailable(context)) {
            result.done(false, NO_NETWORK);
            return;
        }
        DisposeManager.getInstance().addDisposable(Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The legacy class works on BowlingDatabase2's own open database; both keep the
                // same tables and columns.
                BowlingDatabase_legacy records = new BowlingDatabase_legacy(BowlingDatabase2.getSelf(context).getWritableDatabase());
                JSONObject log = post(REQUEST, INVENTORY, USER_ID, String.valueOf(userId), RECORDS, records.getJSONInventory().toString());
                post(REQUEST, UPLOAD, USER_ID, String.valueOf(userId), RECORDS, records.getJSONUploadFromLog(log).toString());
                records.storeJSON(log.getJSONObject(RECORDS));
                BowlingDatabasePersist.invalidateGamesPersist();
                BowlingDatabasePersist.invalidateSeriesPersist();
                BowlingDatabasePersist.invalidateLeaguesPersist();
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean synced) throws Exception {
                        say(view, "Scores synced with the cloud");
                        result.done(true, SYNCED);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        say(view, "Cloud sync failed, try again later");
                        result.done(false, FAILED);
                    }
                }));
    }

    private static void say(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * One form-encoded POST to the cloud address, given as key, value, key, value...; the system
     * property cloud.website overrides CLOUD_WEBSITE. Blocks, so call it off the main thread. An
     * error status throws an IOException.
     */
    public static JSONObject post(String... pairs) throws IOException, JSONException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (i > 0) form.append('&');
            form.append(URLEncoder.encode(pairs[i], "UTF-8")).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("cloud.website", CLOUD_WEBSITE)).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            Scanner reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return new JSONObject(reply.hasNext() ? reply.next() : "");
        } finally {
            connection.disconnect();
        }
    }
}
