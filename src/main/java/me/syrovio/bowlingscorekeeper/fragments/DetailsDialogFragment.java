/*
 * Shows a details dialog for one item, which arrives as a parcelable under the "GAME" argument
 * key. onCreateDialog reads the item, inflates the layout and finds the chart views. onStart then
 * caps the dialog width and fills the charts through applyDetails. A game is shown at once. For
 * any other type, the games are first loaded from BowlingDatabase2 and delivered on the main
 * thread, and onStop cancels that load. The "edit" and "edit notes" buttons pass the item's list
 * position to the host activity's list fragment, so the host must implement Refresh.
 */
package me.syrovio.bowlingscorekeeper.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import me.syrovio.bowlingscorekeeper.R;
import me.syrovio.bowlingscorekeeper.database.BowlingDatabase2;
import me.syrovio.bowlingscorekeeper.items.BasicItem;
import me.syrovio.bowlingscorekeeper.items.Game;
import me.syrovio.bowlingscorekeeper.items.Series;
import me.syrovio.bowlingscorekeeper.layout_helpers.Refresh;
import me.syrovio.bowlingscorekeeper.layout_helpers.StatTools;
import me.syrovio.bowlingscorekeeper.ui_elements.MultiSectionBarChart;
import me.syrovio.bowlingscorekeeper.ui_elements.MultiSectionPieChart;
import me.syrovio.bowlingscorekeeper.ui_elements.ThinPieChart;
import me.syrovio.jklib.tools.UITools;

public class DetailsDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private BasicItem item;


    private View root;
    private TextView notes;
    private ThinPieChart thinPieChart;
    private MultiSectionPieChart statsCompare;
    private MultiSectionBarChart splitConvers;

    /**
     * Stores the item in the arguments bundle instead of a field, so onCreateDialog can read it
     * again after the fragment is recreated.
     */
    public static DetailsDialogFragment create(BasicItem game) {
        Bundle bun = new Bundle();
        bun.putParcelable("GAME", game);

        DetailsDialogFragment ddf = new DetailsDialogFragment();
        ddf.setArguments(bun);

        return ddf;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The item is read here on every creation, so onStart and onClick can rely on the field
        // afterwards.
        item = getArguments().getParcelable("GAME");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with a null parent because the AlertDialog supplies the container once setView
        // is applied.
        root = getActivity().getLayoutInflater().inflate(R.layout.fragment_game_details, null);


        // The "close" button has a null listener, so it only dismisses. The "edit notes" and
        // "edit" buttons both go to onClick, which tells them apart by the button constant.
        builder.setView(root)
                .setTitle("Details")
                .setNegativeButton("close", null)
                .setNeutralButton("edit notes", this)
                .setPositiveButton("edit", this);


        Dialog dialog = builder.create();

        // The views are looked up on root, which is already inflated, so building the dialog first
        // does not affect these lookups.
        thinPieChart = (ThinPieChart) root.findViewById(R.id.score_chart);
        statsCompare = (MultiSectionPieChart) root.findViewById(R.id.stats_compare_chart);
        splitConvers = (MultiSectionBarChart) root.findViewById(R.id.split_chart);
        notes = (TextView) root.findViewById(R.id.notes);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Point dims = UITools.getScreenDimens(getActivity());

        // The width is limited only when the screen is wider than popup_width. On narrower screens
        // the dialog keeps its default layout, and the height always wraps its content.
        if (dims.x > getResources().getDimensionPixelSize(R.dimen.popup_width)) {
            int width = getResources().getDimensionPixelSize(R.dimen.popup_width);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;

            getDialog().getWindow().setLayout(width, height);
        }

        // root is set only in onCreateDialog, and item is null only if the argument was missing.
        // In those cases nothing is drawn and an error is logged.
        if (item != null && root != null) {
            // Game and Series are tested explicitly. Every other type falls through to the league
            // query in the last branch.
            Class type = BowlingDatabase2.getBasicClass(item);

            if (type == Game.class) {
                // A single game is wrapped in a one-element list so it follows the same statistics
                // path as a loaded series or league.
                ArrayList<Game> objs = new ArrayList<>();
                objs.add((Game) item);
                applyDetails(objs);
            } else if (type == Series.class) {
                // Kept by this fragment and disposed in onStop, which also lets the fragment go.
                gamesLoad = BowlingDatabase2.getAllSeriesGames(getContext(), item.getID())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(gameConsumer);
            } else {
                // Same subscription as the series branch, but it queries all games of the league
                // with this item's ID.
                gamesLoad = BowlingDatabase2.getAllLeagueGames(getContext(), item.getID())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(gameConsumer);
            }
        } else {
            Log.e("DIALOG", "The item data is null");
        }
    }

    /**
     * Stays null when the item is a single game, which is why onStop checks it before disposing.
     */
    private Disposable gamesLoad;

    @Override
    public void onStop() {
        // Disposing means a load that finishes after the dialog stops never calls applyDetails on
        // its views. Because onStart subscribes again, a dialog that is restarted reloads its
        // data.
        if (gamesLoad != null) gamesLoad.dispose();
        super.onStop();
    }

    /**
     * Runs on the main thread because both subscriptions call observeOn(mainThread) before
     * subscribing, and applyDetails changes views.
     */
    private Consumer<List<Game>> gameConsumer = new Consumer<List<Game>>() {
        @Override
        public void accept(List<Game> games) throws Exception {
            applyDetails(games);
        }
    };

    /**
     * Builds a ScoreKeeper from the games and draws its best score, pie and bar data into the
     * dialog's charts and their labels. A null note is shown as an empty string.
     */
    private void applyDetails(List<Game> objs) {
        StatTools.ScoreKeeper scoreKeeper = StatTools.organizeData(objs);

        thinPieChart.setThis(scoreKeeper.bestScore());

        StatTools.setPieData(scoreKeeper, statsCompare, root.findViewById(R.id.stats_compare_chart_label));
        StatTools.setBarData(scoreKeeper, splitConvers, root.findViewById(R.id.split_chart_label));

        notes.setText(item.getNotes() == null ? "" : item.getNotes());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Casts the host activity, so a host that does not implement Refresh fails here with a
        // ClassCastException.
        Refresh refresh = (Refresh) getActivity();

        // The position comes from the item itself, so the list fragment edits the row that opened
        // this dialog.
        if (which == AlertDialog.BUTTON_POSITIVE) {
            // Edit
            refresh.getListFrag().editItem(item.getItemPos());
        } else if (which == AlertDialog.BUTTON_NEUTRAL) {
            refresh.getListFrag().editItemNotes(item.getItemPos());
        }
    }
}
