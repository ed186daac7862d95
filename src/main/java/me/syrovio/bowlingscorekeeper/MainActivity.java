/*
 * Runs the main screen: a two-page pager (overview at position 0, list at position 1) with tabs
 * bound to it, and the add-score flow. The add button loads the leagues into a pick dialog with
 * code 0, and useName turns that pick into a series pick with code 1 and then an empty score
 * dialog. saveGame stores a new game under the leagueId and seriesId remembered on the way, and
 * createName inserts a new league or series and continues as if it had been picked. Each database
 * write in this file ends in refresh, which reloads both pages, and each subscription is handed to
 * DisposeManager for disposal.
 */
package me.syrovio.bowlingscorekeeper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import me.syrovio.bowlingscorekeeper.database.BowlingDatabase2;
import me.syrovio.bowlingscorekeeper.database.DisposeManager;
import me.syrovio.bowlingscorekeeper.fragments.CreateDialogFragment;
import me.syrovio.bowlingscorekeeper.fragments.OverviewFragment;
import me.syrovio.bowlingscorekeeper.fragments.UseDialogFragment;
import me.syrovio.bowlingscorekeeper.items.BasicItem;
import me.syrovio.bowlingscorekeeper.items.Game;
import me.syrovio.bowlingscorekeeper.items.League;
import me.syrovio.bowlingscorekeeper.items.Series;
import me.syrovio.bowlingscorekeeper.layout_helpers.Refresh;
import me.syrovio.bowlingscorekeeper.screens.enter_score.EnterScoreDialogFragment;
import me.syrovio.bowlingscorekeeper.screens.list.ListFragment;
import me.syrovio.jklib.date.DateHolder;
import me.syrovio.jklib.tools.NavigationTools;

/**
 * Launcher: the overview (tab 0) and the list (tab 1) over a ViewPager, the add button that walks
 * league → series → score pad, and the edits the list asks for.
 */
public class MainActivity extends AppCompatActivity implements ListFragment.ListDataCheck,
        OverviewFragment.OverviewDataCheck, Refresh, UseDialogFragment.UseReturn,
        EnterScoreDialogFragment.OnSaveGame, CreateDialogFragment.CreateReturn {

    /**
     * Created once with the activity and handed out by the adapter; setTabName, refresh,
     * getListFrag and back handling all call these same two instances.
     */
    private OverviewFragment overviewFragment = new OverviewFragment();
    private ListFragment listFragment = new ListFragment();
    private TabLayout tabs;

    /**
     * The league and series picked in the add-score flow; a new game is stored under them.
     */
    private int leagueId;
    /**
     * Both stay 0 until the add flow sets them; leagueId is also the parent given to a series made
     * through createName.
     */
    private int seriesId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Position 0 gets the overview and every other position gets the list, and getCount limits
        // the pager to those two pages.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? overviewFragment : listFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        tabs = (TabLayout) findViewById(R.id.tabs);
        // The adapter supplies no page titles, so the tabs start without text until setTabName
        // fills them in.
        tabs.setupWithViewPager(pager);

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The league list is delivered on the main thread so the dialog can be shown from
                // the consumer; code 0 tells useName that the pick is a league.
                DisposeManager.getInstance().addDisposable(BowlingDatabase2.getAllLeagues(MainActivity.this)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ArrayList<League>>() {
                            @Override
                            public void accept(ArrayList<League> leagues) throws Exception {
                                UseDialogFragment.create(0, leagues).show(getSupportFragmentManager(), "USE");
                            }
                        }));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; every other item goes to the default handling.
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The list climbs a level first; only at the top does a second press leave.
        if (listFragment.onBackPressed() && NavigationTools.backoutOfApp(this, "Press back again to exit")) {
            super.onBackPressed();
        }
    }

    @Override
    public void setTabName(final int pos, final String labelName) {
        // The list first names its level while the pager is still measuring it, which is too late
        // for the tabs to measure the text, so the text waits for that pass to end.
        tabs.post(new Runnable() {
            @Override
            public void run() {
                tabs.getTabAt(pos).setText(labelName);
            }
        });
        // The overview's title follows the list's level, and so do its games.
        if (pos == 0) overviewFragment.refreshPageData();
    }

    /**
     * The list's current level chooses the query: scope 0 reads all games, scope 1 the games of
     * league parent, and any other scope the games of series parent. For example, scope 2 with
     * parent 7 reads the games of series 7, and the consumer receives them on the main thread.
     */
    @Override
    public void getPageData(Consumer<List<Game>> consumer) {
        int parent = getListFrag().getCurrentParent();
        int scope = getListFrag().getCurrentScope();
        Observable<List<Game>> games = scope == 0 ? BowlingDatabase2.getAllGames(this)
                : scope == 1 ? BowlingDatabase2.getAllLeagueGames(this, parent)
                : BowlingDatabase2.getAllSeriesGames(this, parent);
        DisposeManager.getInstance().addDisposable(games.observeOn(AndroidSchedulers.mainThread()).subscribe(consumer));
    }

    /**
     * Called after every write so both pages show the stored data; the list reloads its level and
     * the overview reloads its games.
     */
    @Override
    public void refresh() {
        listFragment.refreshData();
        overviewFragment.refreshPageData();
    }

    @Override
    public ListFragment getListFrag() {
        return listFragment;
    }

    /**
     * Code 0 is the league pick: the id is remembered and that league's series are loaded into a
     * pick dialog with code 1. Any other code is the series pick, which remembers the series and
     * opens an empty score dialog.
     */
    @Override
    public void useName(BasicItem item, int typeCode) {
        if (typeCode == 0) {
            leagueId = item.getID();
            DisposeManager.getInstance().addDisposable(BowlingDatabase2.getAllSeries(this, leagueId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ArrayList<Series>>() {
                        @Override
                        public void accept(ArrayList<Series> series) throws Exception {
                            UseDialogFragment.create(1, series).show(getSupportFragmentManager(), "USE");
                        }
                    }));
        } else {
            seriesId = item.getID();
            new EnterScoreDialogFragment().show(getSupportFragmentManager(), "ENTER SCORE");
        }
    }

    @Override
    public void createName(String name, final int typeCode) {
        // The insert writes the new id back into the item, which is then used as if picked.
        final BasicItem item = typeCode == 0 ? League.make(name, "") : Series.make(name, leagueId, "");
        // The consumer runs refresh before useName so the new item is already listed when the next
        // step opens; the returned flag is not examined, so the flow continues either way.
        DisposeManager.getInstance().addDisposable((typeCode == 0
                ? BowlingDatabase2.insertLeague(this, (League) item)
                : BowlingDatabase2.insertSeries(this, (Series) item))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ok) throws Exception {
                        refresh();
                        useName(item, typeCode);
                    }
                }));
    }

    /**
     * An edited game keeps its own league and series ids and only gets a new date_modified. A new
     * game takes the ids remembered by useName, so both picks must have happened first; otherwise
     * it is stored under 0 and 0.
     */
    @Override
    public void saveGame(Game myGame, boolean is_edit) {
        if (is_edit) {
            myGame.date_modified = DateHolder.getNowDate();
            writeAndRefresh(BowlingDatabase2.updateGame(this, myGame));
        } else {
            myGame.series_id = seriesId;
            myGame.league_id = leagueId;
            writeAndRefresh(BowlingDatabase2.insertGame(this, myGame));
        }
    }

    @Override
    public void editGame(int id, Game game) {
        // The dialog opens already filled with the given game.
        EnterScoreDialogFragment dialog = new EnterScoreDialogFragment();
        dialog.setScore(game);
        dialog.show(getSupportFragmentManager(), "ENTER SCORE");
    }

    @Override
    public void editLabel(final int id, String name) {
        // Scope 0 lists leagues, so the id names a league; at any other scope it names a series.
        // The scope is captured when the dialog opens, not when save is pressed, so moving levels
        // in between does not change which table is written.
        final boolean isLeague = listFragment.getCurrentScope() == 0;
        final EditText input = new EditText(this);
        input.setText(name);
        new AlertDialog.Builder(this)
                .setTitle("Edit Name")
                .setView(input)
                .setPositiveButton("save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String newName = input.getText().toString();
                        if (isLeague) {
                            // The stored row is read first and only its name and date_modified are
                            // changed before writing it back, so every other column keeps its
                            // stored value.
                            writeAndRefresh(BowlingDatabase2.getALeague(MainActivity.this, id).flatMap(new Function<League, Observable<Boolean>>() {
                                @Override
                                public Observable<Boolean> apply(League league) throws Exception {
                                    league.name = newName;
                                    league.date_modified = DateHolder.getNowDate();
                                    return BowlingDatabase2.updateLeague(MainActivity.this, league);
                                }
                            }));
                        } else {
                            writeAndRefresh(BowlingDatabase2.getASeries(MainActivity.this, id).flatMap(new Function<Series, Observable<Boolean>>() {
                                @Override
                                public Observable<Boolean> apply(Series series) throws Exception {
                                    series.name = newName;
                                    series.date_modified = DateHolder.getNowDate();
                                    return BowlingDatabase2.updateSeries(MainActivity.this, series);
                                }
                            }));
                        }
                    }
                })
                .setNegativeButton("cancel", null)
                .show();
    }

    /**
     * Observes the write on the main thread and calls refresh once it reports, whatever the
     * Boolean says.
     */
    private void writeAndRefresh(Observable<Boolean> write) {
        DisposeManager.getInstance().addDisposable(write
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ok) throws Exception {
                        refresh();
                    }
                }));
    }
}
