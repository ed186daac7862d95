/*
 * Displays the statistics overview page. When the view is created, it shows or hides a banner ad
 * based on a preference, and shows the optional-ads dialog once. On each start it hides the
 * charts, shows a progress bar and asks the host (OverviewDataCheck) for the games. Those games
 * fill the charts through StatTools.ScoreKeeper, or reveal a "no scores" text when the list is
 * empty. The refreshing flag makes a new request wait until the previous one has delivered.
 * Tapping the history graph opens HistoryGraphDialogFragment with its values, and tapping the pins
 * chart shows the total pins downed.
 */
package me.syrovio.bowlingscorekeeper.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Locale;

import me.syrovio.bowlingscorekeeper.R;
import me.syrovio.bowlingscorekeeper.items.Game;
import me.syrovio.bowlingscorekeeper.layout_helpers.StatTools;
import me.syrovio.bowlingscorekeeper.ui_elements.BannerView;
import me.syrovio.bowlingscorekeeper.ui_elements.HistoryGraph;
import me.syrovio.bowlingscorekeeper.ui_elements.MultiSectionBarChart;
import me.syrovio.bowlingscorekeeper.ui_elements.MultiSectionPieChart;
import me.syrovio.bowlingscorekeeper.ui_elements.MultiSectionThinPieChart;
import me.syrovio.bowlingscorekeeper.ui_elements.ThinPieChart;
import me.syrovio.jklib.tools.ThreadingTools;
import me.syrovio.jklib.tools.UITools;

public class OverviewFragment extends Fragment {

    /**
     * The annotated view fields are filled by ButterKnife.bind in onCreateView, so they are usable
     * only after that call.
     */
    @BindView(R.id.top_score_chart)
    ThinPieChart topScoreChart;
    @BindView(R.id.avg_score_num)
    BannerView avgScore;
    @BindView(R.id.stats_compare_chart)
    MultiSectionPieChart statsChart;
    @BindView(R.id.split_chart)
    MultiSectionBarChart splitChart;
    @BindView(R.id.pins_downed_chart)
    MultiSectionThinPieChart pinsDownChart;
    @BindView(R.id.tot_games)
    TextView totGames;
    @BindView(R.id.stats_history_chart)
    HistoryGraph historyGraph;
    @BindView(R.id.loading_indicator)
    ProgressBar loading_indicator;

    /**
     * Null until the first data arrives. pinsDownedDetails checks it so a tap before loading does
     * nothing.
     */
    private StatTools.ScoreKeeper scoreKeeper;

    /**
     * Set in onAttach and cleared in onDetach, so refreshPageData does nothing while the fragment
     * is detached.
     */
    private OverviewDataCheck mListener;

    /**
     * Set when a request starts and cleared by the data consumer. Calls to refreshPageData in
     * between are ignored.
     */
    private boolean refreshing = false;


    public OverviewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_overview, container, false);

        // Binding has to happen before anything below touches the annotated fields.
        ButterKnife.bind(this, rootView);

        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The preference defaults to true, so the banner is shown and loaded unless the user has
        // turned it off.
        if (sp.getBoolean(getResources().getString(R.string.show_advertisement), true)) {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        // Also defaults to true. The flag is written as false right after showing the dialog, so
        // it appears only on the first creation.
        if (sp.getBoolean(getResources().getString(R.string.opt_show_ad_dialog), true)) {
            new OptionalAdsDialogFragment().show(getChildFragmentManager(), "OPT-ADS-DIALOG");
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean(getResources().getString(R.string.opt_show_ad_dialog), false);
            spe.apply();
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Data is reloaded on every start, so changes made on other screens appear when the user
        // returns.
        refreshPageData();
    }

    public void refreshPageData() {
        if (mListener != null && !refreshing) {
            refreshing = true;
            // The hide-and-load step uses the fragment's view taken from getView(). That view is
            // null until onCreateView has returned, which is why it goes through
            // ThreadingTools.waitUntilNotNull.
            ThreadingTools.waitUntilNotNull(new ThreadingTools.WaitUntil<View>() {
                @Override
                public View object() {
                    return getView();
                }

                @Override
                public void action(View obj) {
                    hideAllAndLoad(obj);
                }
            });

            // refreshing is reset inside the consumer, so a new request can start only after the
            // host has delivered the games.
            mListener.getPageData(new Consumer<List<Game>>() {
                @Override
                public void accept(List<Game> games) throws Exception {
                    refreshPage(games);
                    refreshing = false;
                }
            });
        }
    }

    private void refreshPage(final List<Game> objects) {
        ThreadingTools.waitUntilNotNull(new ThreadingTools.WaitUntil<View>() {
            @Override
            public View object() {
                return getView();
            }

            @Override
            public void action(View obj) {
                setPageData(obj, objects);
            }
        });
    }

    public void setPageData(View view, List<Game> objects) {

        // Stored in the field so the pins-downed dialog can read the totals later.
        scoreKeeper = StatTools.organizeData(objects);

        // With reverse set, the list order is flipped in the array: games [a, b, c] give scores
        // [c, b, a].
        float[] scores = getScores(objects, true);

        // 30dp converted to pixels. Both sides of totGames are subtracted from its width when the
        // text size is computed below.
        int padding = (int) UITools.dp2px(getContext(), 30);

        // An empty list skips every chart update and only shows the "no scores" text.
        if (scores.length > 0) {
            view.findViewById(R.id.no_scores_text).setVisibility(View.GONE);

            historyGraph.setVisibility(View.VISIBLE);
            view.findViewById(R.id.stats_history_chart_label).setVisibility(View.VISIBLE);
            historyGraph.setValues(scores);
            historyGraph.isPreview(true);

            topScoreChart.setVisibility(View.VISIBLE);
            topScoreChart.setThis(scoreKeeper.bestScore());

            avgScore.setVisibility(View.VISIBLE);
            // The average goes to the banner as a string, together with a hex colour without a
            // leading '#'.
            avgScore.setValue(String.valueOf(scoreKeeper.aveScore()), "F9A825");

            totGames.setVisibility(View.VISIBLE);
            view.findViewById(R.id.tot_games_label).setVisibility(View.VISIBLE);
            // The measured width is 0 before the first layout pass; the layout's size stays until
            // then. Text size is (width - 2 * padding) / 8 in integer math: width 600, padding 90
            // gives 52.
            int tw = totGames.getMeasuredWidth();
            Log.e("BOWLING SCORES", "tw: " + tw);
            // TextView.setTextSize(float) reads the value as scaled pixels (sp), while tw is in
            // pixels.
            if (tw > padding * 2) totGames.setTextSize((tw - padding * 2) / 8);
            totGames.setText(String.valueOf(scoreKeeper.totalGames()));

            StatTools.setPieData(scoreKeeper, statsChart, view.findViewById(R.id.stats_compare_chart_label));
            StatTools.setBarData(scoreKeeper, splitChart, view.findViewById(R.id.split_chart_label));
            StatTools.setPinsDownedData(scoreKeeper, pinsDownChart);
        } else {
            // hideAllAndLoad also shows the progress bar. The hideProgress call below hides it
            // again, so only the "no scores" text remains.
            hideAllAndLoad(view);
            view.findViewById(R.id.no_scores_text).setVisibility(View.VISIBLE);
        }

        hideProgress();
    }

    /**
     * Shows the progress bar and hides every chart, label and the "no scores" text, so the page
     * looks blank while data loads.
     */
    private void hideAllAndLoad(View view) {

        showProgress();

        historyGraph.setVisibility(View.GONE);
        view.findViewById(R.id.stats_history_chart_label).setVisibility(View.GONE);

        statsChart.setVisibility(View.GONE);
        view.findViewById(R.id.stats_compare_chart_label).setVisibility(View.GONE);

        splitChart.setVisibility(View.GONE);
        view.findViewById(R.id.split_chart_label).setVisibility(View.GONE);

        avgScore.setVisibility(View.GONE);

        topScoreChart.setVisibility(View.GONE);

        totGames.setVisibility(View.GONE);
        pinsDownChart.setVisibility(View.GONE);
        view.findViewById(R.id.tot_games_label).setVisibility(View.GONE);

        view.findViewById(R.id.no_scores_text).setVisibility(View.GONE);

    }

    /**
     * Copies each game's score into a float array. With reverse, index i is written to length-1-i:
     * for 3 games, i=0 goes to slot 2 and i=2 goes to slot 0.
     */
    private float[] getScores(List<Game> objects, boolean reverse) {
        float[] scores = new float[objects.size()];
        for (int i = 0; i < scores.length; i++) {
            scores[reverse ? scores.length - 1 - i : i] = objects.get(i).score;
        }
        return scores;
    }

    /**
     * Called by the generated binding with the clicked view cast to HistoryGraph. The graph's
     * current values are passed under the "scores" key that HistoryGraphDialogFragment reads.
     */
    @OnClick(R.id.stats_history_chart)
    void openHistoryGraphDetails(HistoryGraph graph) {

        HistoryGraphDialogFragment dialogFragment = new HistoryGraphDialogFragment();
        Bundle args = new Bundle();
        args.putFloatArray("scores", graph.getValues());
        dialogFragment.setArguments(args);
        dialogFragment.show(getChildFragmentManager(), "dialog");
    }

    @OnClick(R.id.pins_downed_chart)
    void pinsDownedDetails(View v) {
        if (scoreKeeper != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            // A fixed Locale.ENGLISH keeps the number in the title formatted the same on every
            // device locale.
            alert.setTitle(String.format(Locale.ENGLISH, "Pins Downed (%d)", scoreKeeper.pinsDowned()))
                    .setMessage("\"Pins Downed\" is the overall sum of your game scores.");

            alert.setPositiveButton("Done", null);

            alert.create().show();
        }
    }

    @Override
    public void onAttach(Context context) {
        // The host context must implement OverviewDataCheck. Any other host throws a
        // ClassCastException during attach.
        mListener = ((OverviewDataCheck) context);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    private void showProgress() {
        loading_indicator.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        loading_indicator.setVisibility(View.GONE);
    }

    /**
     * Implemented by the host activity, which hands the games to the given consumer. Here that
     * consumer redraws the page and clears the refreshing flag.
     */
    public interface OverviewDataCheck {
        void getPageData(Consumer<List<Game>> consumer);
    }
}
