/*
 * Shows an array of scores as a HistoryGraph inside a dialog with a "close" button. On first
 * creation the scores come from the "scores" argument. After recreation they come from the saved
 * state, which onSaveInstanceState writes under the same key.
 */
package me.syrovio.bowlingscorekeeper.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;

import me.syrovio.bowlingscorekeeper.ui_elements.HistoryGraph;

public class HistoryGraphDialogFragment extends DialogFragment {
    private float[] scores;

    private HistoryGraph historyGraph;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        historyGraph = new HistoryGraph(getContext());
        // Passes every touch event to the graph's own onTouchEvent and returns true, so the graph
        // receives the whole gesture.
        historyGraph.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.onTouchEvent(event);
                return true;
            }
        });

        // The saved state takes priority over the arguments. If neither exists, scores stays null
        // and null is passed to setValues.
        if (savedInstanceState == null && getArguments() != null)
            scores = getArguments().getFloatArray("scores");
        else if (savedInstanceState != null)
            scores = savedInstanceState.getFloatArray("scores");
        historyGraph.setValues(scores);

        builder.setView(historyGraph)
                .setTitle("History")
                .setPositiveButton("close", null);


        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The array is saved under the key that onCreateDialog reads back.
        outState.putFloatArray("scores", scores);
        super.onSaveInstanceState(outState);
    }
}
