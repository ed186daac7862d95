/*
 * Decides between two panes each time updateUI runs, using only whether the default preferences
 * hold a user_id. The sign-in child calls updateUI on this fragment after a successful sign-in,
 * and the sign-out button removes the id and calls it directly, so both changes redraw from the
 * stored preferences rather than from fields kept here.
 */
package me.syrovio.bowlingscorekeeper.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.syrovio.bowlingscorekeeper.R;
import me.syrovio.bowlingscorekeeper.database.WebVars;

/**
 * The cloud account: signed out it holds CloudSigninFragment, signed in it shows the account and
 * a sign-out button. Cancelling or dismissing it is passed on to a parent fragment that implements
 * DialogInterface, as WebSyncPreferences does.
 */
public class CloudManageDialogFragment extends DialogFragment implements WebVars, CloudSigninFragment.OnUpdateUI {

    /**
     * Assigned in onCreateView; updateUI uses all three, so it can only run after the view is
     * built.
     */
    private View signin;
    private View account;
    private TextView accountText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cloud_manage, container, false);
        signin = view.findViewById(R.id.cloud_signin_frame);
        account = view.findViewById(R.id.cloud_account);
        accountText = (TextView) view.findViewById(R.id.cloud_account_text);
        view.findViewById(R.id.cloud_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only user_id is removed. The username and email stay stored, so the hidden
                // account text still reads them.
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().remove(USER_ID).apply();
                updateUI();
            }
        });
        // After a restore the child fragment manager brings the sign-in fragment back by itself,
        // so it is added only on a first creation and a second copy is not stacked in the frame.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.cloud_signin_frame, new CloudSigninFragment()).commit();
        }
        updateUI();
        return view;
    }

    @Override
    public void updateUI() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // -1 is the signed-out mark, the same value Websync.now checks before syncing.
        boolean signedIn = preferences.getInt(USER_ID, -1) != -1;
        signin.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        account.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        accountText.setText("Signed in as " + preferences.getString(USERNAME, "") + "\n" + preferences.getString(EMAIL, ""));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Forwarded only when the parent fragment implements DialogInterface; when the dialog is
        // shown from an activity, nothing is passed on.
        if (getParentFragment() instanceof DialogInterface) {
            ((DialogInterface) getParentFragment()).cancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getParentFragment() instanceof DialogInterface) {
            ((DialogInterface) getParentFragment()).dismiss();
        }
    }
}
