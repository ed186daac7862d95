/*
 * Cloud-sync settings screen that opens the account dialog or starts a sync, depending on the
 * preference key. Sync now is enabled only while a user id is stored in the default shared
 * preferences. updateUI checks that id again on creation and whenever cancel or dismiss is called
 * on this fragment as a DialogInterface, so the button follows sign-in changes. Results passed to
 * done are ignored.
 */
package me.syrovio.bowlingscorekeeper.preferences;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Toast;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import me.syrovio.bowlingscorekeeper.R;
import me.syrovio.bowlingscorekeeper.database.WebVars;
import me.syrovio.bowlingscorekeeper.database.Websync;
import me.syrovio.bowlingscorekeeper.fragments.CloudManageDialogFragment;
import me.syrovio.bowlingscorekeeper.fragments.CloudSigninFragment;

public class WebSyncPreferences extends PreferenceFragment implements WebVars, DialogInterface, CloudSigninFragment.OnUpdateUI, Websync.OnWebsyncResult {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_websync);
        updateUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        View v = getView();
        if (v != null) {
            v.setBackgroundColor(Color.parseColor("#F5F5F5"));
        } else {
            Toast.makeText(getContext(), "Unable to find view", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
        if (preference.getKey().equals("key_cloud_sync")) {
            CloudManageDialogFragment dialogFragment = new CloudManageDialogFragment();
            dialogFragment.show(getChildFragmentManager(), "CLOUD_SIGN_IN");
        } else if (preference.getKey().equals("key_sync_now")) {
            // This fragment is passed as the result listener, along with its current view.
            Websync.now(getContext(), this, getView());
        }

        if (preference instanceof PreferenceScreen) {
            PreferenceScreen ps = (PreferenceScreen) preference;
            ps.getDialog();
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }


    @Override
    public void done(boolean success, int reason) {

    }

    @Override
    public void updateUI() {
        Preference syncNow = findPreference("key_sync_now");
        // A missing user_id reads as the default -1 and disables the button; any stored id, such
        // as 42, enables it.
        syncNow.setEnabled(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("user_id", -1) != -1);
    }

    @Override
    public void cancel() {
        updateUI();
    }

    @Override
    public void dismiss() {
        updateUI();
    }
}
