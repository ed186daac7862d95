/*
 * Validates the two fields, then sends a setup request with the username and email through
 * Websync.post on the io scheduler. Back on the main thread, the returned user_id is stored with
 * the entered name and mail in the default preferences. That stored id is what Websync.now and
 * CloudManageDialogFragment treat as signed in. Any failure shows a toast and stores nothing.
 */
package me.syrovio.bowlingscorekeeper.fragments;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import me.syrovio.bowlingscorekeeper.R;
import me.syrovio.bowlingscorekeeper.database.DisposeManager;
import me.syrovio.bowlingscorekeeper.database.WebVars;
import me.syrovio.bowlingscorekeeper.database.Websync;

import org.json.JSONObject;

/**
 * Username and email form for the cloud account. The server makes the account the first time a
 * pair is sent and returns the same user_id for it after that. The host activity must implement
 * OnUpdateUI; a parent fragment that implements it hears as well.
 */
public class CloudSigninFragment extends Fragment implements WebVars {

    public interface OnUpdateUI {
        void updateUI();
    }

    private EditText username;
    private EditText email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cloud_signin, container, false);
        username = (EditText) view.findViewById(R.id.cloud_username);
        email = (EditText) view.findViewById(R.id.cloud_email);
        view.findViewById(R.id.cloud_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        return view;
    }

    private void signIn() {
        final String name = username.getText().toString();
        final String mail = email.getText().toString();
        // Both fields are checked before returning, so each empty field shows its own error at
        // once.
        if (name.isEmpty()) username.setError("Enter a username");
        if (mail.isEmpty()) email.setError("Enter an email");
        if (name.isEmpty() || mail.isEmpty()) return;

        // The context is taken before the request starts because the reply arrives later and the
        // consumers use it for the preferences and the toasts.
        final Context context = getContext();
        DisposeManager.getInstance().addDisposable(Observable.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return Websync.post(REQUEST, CLOUD_SETUP, USERNAME, name, EMAIL, mail);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject reply) throws Exception {
                        // If the reply has no user_id, getInt throws before apply, so nothing is
                        // stored and the error consumer shows the failure toast.
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putInt(USER_ID, reply.getInt(USER_ID))
                                .putString(USERNAME, name)
                                .putString(EMAIL, mail)
                                .apply();
                        // optBoolean gives false when IS_NEW is missing, so such a reply reads as
                        // signing in to an existing account.
                        Toast.makeText(context, reply.optBoolean(IS_NEW) ? "Cloud account created" : "Signed in to your cloud account", Toast.LENGTH_SHORT).show();
                        ((OnUpdateUI) getActivity()).updateUI();
                        // The host activity is always told, by a cast. The parent is told only
                        // when it implements the interface, which is how CloudManageDialogFragment
                        // swaps its panes.
                        if (getParentFragment() instanceof OnUpdateUI) {
                            ((OnUpdateUI) getParentFragment()).updateUI();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        Toast.makeText(context, "Unable to reach the cloud, try again later", Toast.LENGTH_LONG).show();
                    }
                }));
    }
}
