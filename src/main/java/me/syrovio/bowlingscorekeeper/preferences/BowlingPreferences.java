/*
 * Backs up the whole score database to a JSON file on external storage, restores it from a file
 * the user picks, and clears it after confirmation, all from the general settings screen. Clicks
 * are routed by preference key. A backup loads a Scorebook from BowlingDatabase2, keeps it in the
 * scorebook field, then writes it to a fresh file from getFile. A restore lists files from two
 * storage folders; on a pick, it parses one on an I/O thread, clears all tables and inserts the
 * contents. The static whisper_backup writes an already serialized JSON string using the same
 * naming scheme.
 */
package me.syrovio.bowlingscorekeeper.preferences;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;

import me.syrovio.bowlingscorekeeper.R;
import me.syrovio.bowlingscorekeeper.SettingsActivity;
import me.syrovio.bowlingscorekeeper.database.BowlingDatabase2;
import me.syrovio.bowlingscorekeeper.database.DisposeManager;
import me.syrovio.bowlingscorekeeper.database.WebVars;
import me.syrovio.bowlingscorekeeper.fragments.CloudSigninFragment;
import me.syrovio.bowlingscorekeeper.items.Scorebook;
import me.syrovio.bowlingscorekeeper.layout_helpers.ItemTools;
import me.syrovio.bowlingscorekeeper.loading.LoadingTools;
import me.syrovio.jklib.tools.ArrayTools;

import org.json.JSONException;

public class BowlingPreferences extends PreferenceFragment implements WebVars, CloudSigninFragment.OnUpdateUI {
    /**
     * Folder under external storage where backups are written and the first place searched on
     * restore.
     */
    private static String DIRECTORY = "SimpleBowlingBackup";
    /**
     * Searched on restore only; nothing in this class writes here.
     */
    private static String ALT_DIRECTORY = "Simple Bowling Score Keeper";
    /**
     * Files offered in the restore dialog; the item index the user taps is used directly as an
     * index into this array, so it must stay in the same order as the displayed names.
     */
    private File[] restoreFiles = new File[0];
    private File[] altRestoreFiles = new File[0];

    /**
     * Unlabelled form of getFile(String), used for backups the user starts from the settings
     * screen.
     */
    private static File getFile() {
        return getFile("");
    }

    /**
     * Makes sure the backup folder exists and returns a file in it whose name is not yet taken;
     * the file itself is not created here. A failed mkdir is only logged, so the caller's later
     * write is what fails.
     */
    private static File getFile(String label) {
        Log.e("GET FILE", "Environment state: " + Environment.getExternalStorageState());
        File file = new File(Environment.getExternalStorageDirectory(), DIRECTORY);

        Log.e("GET FILE", "Here");
        if (!file.exists()) {
            boolean created = file.mkdir();

            if (!created) {
                Log.e("GET FILE", "Unable to make directory.");
            }
        } else {
            // The existing files are listed only for the log.
            File[] files = file.listFiles();
            for (File entry : files) {
                Log.w("FILES", entry.getName());
            }
        }

        File backup;
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1; the parts are joined as day_month_year.
        String date = cal.get(Calendar.DAY_OF_MONTH) + "_" + (cal.get(Calendar.MONTH) + 1) + "_" + cal.get(Calendar.YEAR);
        // wait between attempts so the millisecond suffix yields an unused name
        do {
            try {
                Thread.sleep(11);
            } catch (InterruptedException e) {
                // An interrupt only shortens the wait; the loop still checks that the name is
                // free.
                e.printStackTrace();
            }
            // The suffix is the clock in milliseconds mod 100000, e.g. 1234567 gives 34567, so
            // suffixes repeat every 100 seconds; a non-empty label is added in parentheses, giving
            // names ending in _34567(AUTO_BACKUP).json.
            backup = new File(file, "bowling_backup_" + date + "_" + System.currentTimeMillis() % 100000 + (label.equals("") ? "" : "(" + label + ")") + ".json");
        } while (backup.exists());

        return backup;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runtime permission checks only exist from API 23 (M); if either storage permission is
        // missing, both are requested together, and the screen loads whatever the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    ) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
            }
        }

        addPreferencesFromResource(R.xml.pref_general);

    }

    @Override
    public void onStart() {
        super.onStart();
        // getView is null when no view was created, which is reported with a toast instead of
        // setting the background.
        View v = getView();
        if (v != null) {
            v.setBackgroundColor(Color.parseColor("#F5F5F5"));
        } else {
            Toast.makeText(getContext(), "Unable to find view", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {

        // Each branch handles one key; every click, handled or not, still goes to the superclass
        // at the end.
        if (preference.getKey().equals("key_backup")) {
            Log.w("PREFERENCE CLICK", "BACKUP");
            try {
                // Without write permission this click only asks for it; a backup runs only on a
                // click made while the permission is held.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                } else {
                    backupScores();
                }
            } catch (Exception e) {
                // The JSONException declared by backupScores and any other failure are logged and
                // swallowed, so nothing is shown to the user.
                e.printStackTrace();
            }

        } else if (preference.getKey().equals("key_restore")) {
            Log.w("PREFERENCE CLICK", "RESTORE");

            // Same rule as backup, but only read permission is needed to list and open files.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
            } else {
                restoreScores();
            }

        } else if (preference.getKey().equals("key_delete_all")) {
            Log.w("PREFERENCE CLICK", "DELETE");

            AlertDialog.Builder confirmationBuilder = new AlertDialog.Builder(getContext());
            confirmationBuilder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Runs only for the positive button; Cancel has no listener and just closes
                    // the dialog.
                    BowlingDatabase2.resetAllTables(getContext());
                }
            })
                    .setNegativeButton("Cancel", null)
                    .setTitle("Are you sure you want to delete all scores?");

            AlertDialog d = confirmationBuilder.create();
            // Dialog buttons exist only once the dialog is shown, so the positive button's text
            // color is set from the show listener rather than right after create.
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setTextColor(Color.parseColor("#f9152f"));
                }
            });
            d.show();
        } else if (preference.getKey().equals("cloud_sync_screen")) {

            ((SettingsActivity) getActivity()).addPrefScreen(new WebSyncPreferences(), "Cloud Sync Settings");

        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        // Only the nested cloud-sync screen is retitled; other screens, including those without a
        // key, pass through unchanged.
        if (preferenceScreen.getKey() != null && preferenceScreen.getKey().equals("cloud_sync_screen"))
            preferenceScreen.setTitle("Cloud Sync");
        super.setPreferenceScreen(preferenceScreen);
    }

    private void backupScores() throws JSONException {
        // getAll is a stream; each Scorebook it emits is delivered on the main thread, replaces
        // the field and writes a new backup file. The subscription is handed to DisposeManager
        // instead of being held here.
        DisposeManager.getInstance().addDisposable(BowlingDatabase2.getAll(getContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Scorebook>() {
                    @Override
                    public void accept(Scorebook scorebook) throws Exception {
                        // The field is set before backupNow because backupNow reads it instead of
                        // taking a parameter.
                        BowlingPreferences.this.scorebook = scorebook;
                        backupNow();
                    }
                }));

    }

    /**
     * Last Scorebook loaded for backup; while it is null, backupNow writes nothing.
     */
    private Scorebook scorebook = null;

    private void backupNow() {
        if (scorebook != null) {

            // Lenient Gson turns the whole Scorebook into one JSON string, the same shape the
            // restore path parses back into a Scorebook.
            Gson gson = new GsonBuilder().setLenient().create();
            String backup = gson.toJson(scorebook);

            File file = getFile();

            try (FileOutputStream outputStreamWriter = new FileOutputStream(file)) {

                // Bytes use the platform default charset; the try-with-resources closes the stream
                // again after the explicit close.
                outputStreamWriter.write(backup.getBytes());
                outputStreamWriter.flush();
                outputStreamWriter.close();

                if (getView() != null) {
                    // The snackbar shows the full path so the user can find the file, and stays
                    // until its dismiss action is tapped.
                    final Snackbar sn = Snackbar.make(getView(), "Backup Completed! " + file.getPath(), Snackbar.LENGTH_INDEFINITE);
                    sn.setAction("dismiss", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sn.dismiss();
                        }
                    });
                    sn.show();
                }
            } catch (Exception e) {
                // Any failure, including one while opening the file, ends in a short failure
                // snackbar if a view is attached.
                e.printStackTrace();
                if (getView() != null) {
                    Snackbar.make(getView(), "Backup Failed... Sorry, try again.", Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Writes a JSON string made elsewhere to a new file labelled AUTO_BACKUP, without touching any
     * UI, so it needs no fragment instance. Returns true only if the write finished without an
     * IOException.
     */
    public static boolean whisper_backup(String json_string_backup) {

        boolean completed = false;
        File file = getFile("AUTO_BACKUP");
        try (FileOutputStream outputStreamWriter = new FileOutputStream(file)) {

            outputStreamWriter.write(json_string_backup.getBytes());
            outputStreamWriter.flush();
            outputStreamWriter.close();

            Log.w("SIMPLE BOWLING", "AUTOBACKUP COMPLETE");
            completed = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return completed;
    }


    private void restoreScores() {

        // A missing primary folder is created; it then has no files to offer, and restoreFiles is
        // not reassigned.
        File file = new File(Environment.getExternalStorageDirectory(), DIRECTORY);
        CharSequence[] fileNames = new CharSequence[0];

        if (!file.exists()) {
            file.mkdir();
        } else {
            restoreFiles = file.listFiles();
            fileNames = new CharSequence[restoreFiles.length];
            for (int i = 0; i < restoreFiles.length; i++) {
                Log.w("BOWLING_SCORES_FILES", restoreFiles[i].getName());
                // Display names drop .json; the name at index i describes restoreFiles[i].
                fileNames[i] = restoreFiles[i].getName().replace(".json", "");
            }
        }

        File altDirectory = new File(Environment.getExternalStorageDirectory(), ALT_DIRECTORY);

        if (altDirectory.exists()) {
            altRestoreFiles = altDirectory.listFiles();
            CharSequence[] altFileNames = new CharSequence[altRestoreFiles.length];
            for (int i = 0; i < altRestoreFiles.length; i++) {
                Log.w("BOWLING_SCORES_FILES2", altRestoreFiles[i].getName());
                altFileNames[i] = altRestoreFiles[i].getName().replace(".json", "");
            }

            // Files and names are joined in the same order, keeping dialog indices aligned with
            // restoreFiles; e.g. 3 primary and 2 alternate files give indices 0 to 2 for the
            // primary folder and 3 to 4 for the other.
            restoreFiles = ArrayTools.concat(restoreFiles, altRestoreFiles);
            fileNames = ArrayTools.concat(fileNames, altFileNames);
        }


        // With no files in either folder, only a snackbar appears and no dialog opens.
        if (restoreFiles.length == 0) {
            if (getView() != null) {
                Snackbar.make(getView(), "No Backups to restore from.", Snackbar.LENGTH_LONG).show();
            }
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Pick a Backup to Restore").
                    setItems(fileNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {

                            // Reading and parsing run on an I/O scheduler; Observable.create
                            // routes any exception thrown here, not just IOException, to
                            // restoreFailed, so a malformed file also ends the loading.
                            DisposeManager.getInstance().addDisposable(Observable.create(new ObservableOnSubscribe<String>() {
                                @Override
                                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                    try (FileInputStream inStream = new FileInputStream(restoreFiles[which])) {

                                        StringBuilder stringBuilder = new StringBuilder();
                                        InputStreamReader inputStreamReader = new InputStreamReader(inStream);
                                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                                        String receiveString = "";
                                        // Lines are joined without separators, which JSON parsing
                                        // tolerates because line breaks between tokens are
                                        // whitespace.
                                        while ((receiveString = bufferedReader.readLine()) != null) {
                                            stringBuilder.append(receiveString);
                                        }
                                        inStream.close();
                                        Gson gson = new GsonBuilder().setLenient().create();
                                        Scorebook scorebook = gson.fromJson(stringBuilder.toString(), Scorebook.class);

                                        ItemTools.removeDuplicates(scorebook.games);
                                        ItemTools.removeDuplicates(scorebook.series);
                                        ItemTools.removeDuplicates(scorebook.leagues);

                                        // All tables are cleared before the insert, so a restore
                                        // replaces the existing scores rather than merging with
                                        // them.
                                        BowlingDatabase2.resetAllTables(getContext());
                                        // The insert is its own stream: its completion hides the
                                        // loading indicator and reports success, and its errors go
                                        // to restoreFailed.
                                        DisposeManager.getInstance().addDisposable(BowlingDatabase2.insertAll(getContext(), scorebook)
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Consumer<Boolean>() {
                                                               @Override
                                                               public void accept(Boolean isCompleted) throws Exception {
                                                                   Log.i("RESTORE", "part restored okay? " + isCompleted);
                                                               }
                                                           },
                                                        restoreFailed, new Action() {
                                                            @Override
                                                            public void run() throws Exception {
                                                                // done!
                                                                if (getView() != null) {
                                                                    Snackbar.make(getView(), "Restore Completed!", Snackbar.LENGTH_LONG).show();
                                                                }
                                                                LoadingTools.hideLoading();
                                                            }
                                                        }
                                                        ));

                                        // Completes as soon as the insert has been started,
                                        // without waiting for it to finish.
                                        emitter.onComplete();
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                        emitter.onError(ex);
                                    }
                                }
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(Functions.emptyConsumer(), restoreFailed));
                            // Shown on the main thread once the read has started; both the
                            // completion and the failure path hide it.
                            LoadingTools.showLoading(getChildFragmentManager());
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * A restore file that can't be read or parsed, or an insert that fails, ends the loading and
     * says so.
     */
    private Consumer<Throwable> restoreFailed = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            // The loading indicator is hidden first, so it goes away even when no view is attached
            // for the snackbar.
            LoadingTools.hideLoading();
            if (getView() != null) {
                Snackbar.make(getView(), "Restore Failed... Sorry, try again.", Snackbar.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Sign-in changes need no refresh on this screen, so the callback does nothing.
     */
    @Override
    public void updateUI() {
    }
}
