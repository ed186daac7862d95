/*
 * Builds the list adapter that shows leagues, series and games in one list, choosing a holder type
 * for each row. Non-game rows show a name and start an asynchronous games query whose average
 * fills in when it arrives. Game rows draw a strike, spare and open-frame pie with quick counts.
 * Both holder types turn taps and long presses into calls on the shared ItemDelegate, so the
 * screen using the adapter decides what each action does.
 */
package me.syrovio.bowlingscorekeeper.controllers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Locale;

import me.syrovio.bowlingscorekeeper.R;
import me.syrovio.bowlingscorekeeper.database.BowlingDatabase2;
import me.syrovio.bowlingscorekeeper.items.BasicItem;
import me.syrovio.bowlingscorekeeper.items.Game;
import me.syrovio.bowlingscorekeeper.items.League;
import me.syrovio.bowlingscorekeeper.layout_helpers.StatTools;
import me.syrovio.bowlingscorekeeper.ui_elements.MultiSectionPieChart;
import me.syrovio.jklib.components.recyclerview.RBRecyclerAdapter;
import me.syrovio.jklib.components.recyclerview.RBRecyclerViewHolder;

@SuppressWarnings("WeakerAccess")
public class ItemController {


    /**
     * Callers get the adapter typed only by its base class, so the choice of holder stays inside
     * this class.
     */
    public static RBRecyclerAdapter<BasicItem, ItemDelegate<BasicItem>> createAdapter(Context context, ItemDelegate<BasicItem> callback) {
        return new LevelItemAdapter(context, callback);
    }

    private static class LevelItemAdapter extends RBRecyclerAdapter<BasicItem, ItemDelegate<BasicItem>> {

        public LevelItemAdapter(Context context, ItemDelegate<BasicItem> callback) {
            super(context, callback);
        }

        @Override
        public RBRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // View types 0 and 1 must agree with getItemViewType below, where 1 means the row's
            // item is a Game.
            return viewType == 0 ? new TypicalViewHolder(viewGroup) : new GameViewHolder(viewGroup);
        }

        @Override
        public int getItemViewType(int position) {
            // Any item that is not a Game, such as a League, gets the typical holder.
            return getItemList().get(position) instanceof Game ? 1 : 0;
        }
    }


    // VIEW HOLDERS

    public static class TypicalViewHolder extends RBRecyclerViewHolder<BasicItem, ItemDelegate<BasicItem>> {

        @BindView(R.id.txt_title)
        TextView nameTxt;
        @BindView(R.id.txt_score)
        TextView scoreAverageTxt;
        @BindView(R.id.loading_indicator)
        ProgressBar loadingProgress;

        /**
         * Constructor that sets up the item view
         *
         * @param viewGroup
         */
        public TypicalViewHolder(ViewGroup viewGroup) {
            super(viewGroup, R.layout.typical_list_item);
            // Fills the annotated view fields and hooks the details button to onDetailsClick.
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.details_btn)
        void onDetailsClick(View view){
            // Forwards to the base holder's click handling, with the details button as the view.
            onClick(view);
        }

        /**
         * The games query of the item this holder shows now; a rebind cancels the one before.
         */
        private Disposable gamesLoad;

        /**
         * Shows the spinner until this league's or series' games load, then shows their average.
         * Any item that is not a League has its ID queried as a series.
         */
        @Override
        protected void setUpView(View itemView, BasicItem item, int position, ItemDelegate<BasicItem> callback) {
            // Rows are recycled, so the previous item's query is cancelled first; otherwise a late
            // result could write another item's average into this row.
            if (gamesLoad != null) gamesLoad.dispose();
            nameTxt.setText(item.getName());
            loadingProgress.setVisibility(View.VISIBLE);
            scoreAverageTxt.setVisibility(View.GONE);
            if (item instanceof League) {
                // The result is delivered on the main thread because the consumer changes views.
                gamesLoad = BowlingDatabase2.getAllLeagueGames(itemView.getContext(), item.getID())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(loadedGames);
            } else {
                gamesLoad = BowlingDatabase2.getAllSeriesGames(itemView.getContext(), item.getID())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(loadedGames);
            }
        }

        /**
         * A single consumer per holder, shared by the league query and the series query.
         */
        private Consumer<List<Game>> loadedGames = new Consumer<List<Game>>() {
            @Override
            public void accept(List<Game> games) throws Exception {
                loadingProgress.setVisibility(View.GONE);
                scoreAverageTxt.setVisibility(View.VISIBLE);
                // Locale.ENGLISH keeps the digits the same on any device locale; aveScore must
                // give an integer type for %d, or format throws.
                scoreAverageTxt.setText(String.format(Locale.ENGLISH, "Average Score: %d", StatTools.organizeData(games).aveScore()));
            }
        };

        @Override
        protected void onClick(View view, BasicItem basicItem, int i, ItemDelegate<BasicItem> callback) {
            // The details button and the rest of the row share this handler, so the view id
            // decides between onDetails and onClick.
            if (view.getId() == R.id.details_btn) {
                callback.onDetails(basicItem, i);
            } else {
                callback.onClick(basicItem, i);
            }
        }

        @Override
        protected void onLongClick(View view, BasicItem basicItem, int i, ItemDelegate<BasicItem> callback) {
            // A long press anywhere in the row opens the context menu for this item.
            callback.onContextMenu(basicItem, i);
        }
    }

    /**
     * Holds rows for single games. Its item type is Game while the delegate takes BasicItem, which
     * a Game can be passed as.
     */
    private static class GameViewHolder extends RBRecyclerViewHolder<Game, ItemDelegate<BasicItem>> {

        private static final String STRIKE_TEXT = "strikes";
        private static final String SPARE_TEXT = "spares";
        private static final String OPEN_FRAME_TEXT = "open frames";

        private Typeface tf;

        /**
         * Constructor that sets up the item view
         *
         * @param viewGroup
         */
        public GameViewHolder(ViewGroup viewGroup) {
            super(viewGroup, R.layout.game_list_item);
        }

        @Override
        protected void setUpView(View view, Game game, int i, ItemDelegate<BasicItem> callback) {
            TextView desc = (TextView) view.findViewById(R.id.txt_score);
            MultiSectionPieChart chart = (MultiSectionPieChart) view.findViewById(R.id.stats_compare_chart);

            TextView strikesQuick = (TextView) view.findViewById(R.id.txt_strikes_quick);
            TextView sparesQuick = (TextView) view.findViewById(R.id.txt_spares_quick);
            TextView openFramesQuick = (TextView) view.findViewById(R.id.txt_open_frames_quick);

            setupChart(game, chart, strikesQuick, sparesQuick, openFramesQuick);

            // The score is shown as a bare number, formatted with Locale.ENGLISH for stable
            // digits.
            desc.setText(String.format(Locale.ENGLISH, "%d", game.score));

            // The notes marker shows only when the game's notes text is not empty; notes must be
            // non-null for equals to run.
            view.findViewById(R.id.notes_indicator).setVisibility(game.notes.equals("") ? View.GONE : View.VISIBLE);
        }

        private void setupChart(Game game, MultiSectionPieChart pie_strikeSpareOpen, TextView strikes, TextView spares, TextView open_frames) {
            StatTools.ScoreKeeper sk = StatTools.organizeData(game);

            // Labels are turned off on the pie because the three text views below carry the counts
            // instead.
            sk.setShowLabels(false);

            // If setPieData returns false, the else branch hides all three count views.
            if (StatTools.setPieData(sk, pie_strikeSpareOpen)) {

                // A negative count hides its line. Otherwise, for example, a count of 4 shows "4
                // strikes" in the first theme color. Indices 0, 1 and 2 of themeColors go to
                // strikes, spares and open frames.
                if (sk.avgStrikes() >= 0) {
                    strikes.setText(sk.avgStrikes() + " " + STRIKE_TEXT);
                    strikes.setTextColor(sk.themeColors()[0]);
                    strikes.setVisibility(View.VISIBLE);
                } else {
                    strikes.setVisibility(View.GONE);
                }

                if (sk.avgSpares() >= 0) {
                    spares.setText(sk.avgSpares() + " " + SPARE_TEXT);
                    spares.setTextColor(sk.themeColors()[1]);
                    spares.setVisibility(View.VISIBLE);
                } else {
                    spares.setVisibility(View.GONE);
                }

                if (sk.avgOpenFrames() >= 0) {
                    open_frames.setText(sk.avgOpenFrames() + " " + OPEN_FRAME_TEXT);
                    open_frames.setTextColor(sk.themeColors()[2]);
                    open_frames.setVisibility(View.VISIBLE);
                } else {
                    open_frames.setVisibility(View.GONE);
                }
            } else {
                strikes.setVisibility(View.GONE);
                spares.setVisibility(View.GONE);
                open_frames.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onClick(View view, Game game, int i, ItemDelegate<BasicItem> callback) {
            callback.onClick(game, i);
        }

        @Override
        protected void onLongClick(View view, Game game, int i, ItemDelegate<BasicItem> callback) {
            callback.onContextMenu(game, i);
        }
    }
}
