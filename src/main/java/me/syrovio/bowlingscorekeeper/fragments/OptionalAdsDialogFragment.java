/*
 * Builds a dialog titled "Advertisements" that shows the fragment_opt_ads layout and has an "okay"
 * button that only closes it. The branch on SDK level exists only because the layout-ID form of
 * setView is not available before API 21.
 */
package me.syrovio.bowlingscorekeeper.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import me.syrovio.bowlingscorekeeper.R;

public class OptionalAdsDialogFragment extends DialogFragment {


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // setView(int) is only available from API 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setTitle("Advertisements")
                    .setView(R.layout.fragment_opt_ads)
                    .setPositiveButton("okay", null);
        } else {
            // On older versions the layout is inflated by hand into a new FrameLayout that wraps
            // its content.
            LayoutInflater linf = LayoutInflater.from(getActivity());
            FrameLayout rootView = new FrameLayout(getActivity()); // Creating a new FrameLayout
            rootView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)); // Wrap the content in both directions
            // With a non-null root, inflate attaches the layout to rootView and returns rootView,
            // so setView receives the FrameLayout holding the layout.
            View v = linf.inflate(R.layout.fragment_opt_ads, rootView);

            builder.setTitle("Advertisements")
                    .setView(v)
                    .setPositiveButton("okay", null);
        }

        return builder.create();
    }

}
