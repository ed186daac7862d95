/*
 * Shows a three-level drill-down list in a RecyclerView: leagues at scope 0, one league's series
 * at scope 1, and one series' games at scope 2. Clicking an item below scope 2 pushes it onto
 * parentHistory, saves the old parent id, raises the scope and reloads. At scope 2 a click opens a
 * details dialog, and back moves up one level. Each load subscribes to a BowlingDatabase2
 * observable, stores the result in objects on the main thread, refills the adapter after a delay
 * and sets the host's two tab titles. A successful Websync run triggers a delayed reload, and the
 * hosting activity must implement ListDataCheck.
 */
package me.syrovio.bowlingscorekeeper.screens.list;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import me.syrovio.bowlingscorekeeper.R;
import me.syrovio.bowlingscorekeeper.controllers.ItemController;
import me.syrovio.bowlingscorekeeper.controllers.ItemDelegate;
import me.syrovio.bowlingscorekeeper.database.BowlingDatabase2;
import me.syrovio.bowlingscorekeeper.database.DisposeManager;
import me.syrovio.bowlingscorekeeper.database.Websync;
import me.syrovio.bowlingscorekeeper.fragments.DetailsDialogFragment;
import me.syrovio.bowlingscorekeeper.fragments.NotesEditDialogFragment;
import me.syrovio.bowlingscorekeeper.items.BasicItem;
import me.syrovio.bowlingscorekeeper.items.Game;
import me.syrovio.bowlingscorekeeper.items.League;
import me.syrovio.bowlingscorekeeper.items.Series;
import android.support.v7.widget.DividerItemDecoration;
import me.syrovio.jklib.components.recyclerview.RBRecyclerAdapter;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ListFragment.ListDataCheck} interface
 * to handle interaction events.
 */
public class ListFragment extends Fragment implements ItemDelegate<BasicItem>, Websync.OnWebsyncResult {

    /**
     * Set by casting the host in onAttach and cleared in onDetach, so displayTitles and the edit
     * calls need the fragment to be attached.
     */
    private ListDataCheck mListener;
    /**
     * Database id of the item whose children are listed; the league query at scope 0 does not use
     * it.
     */
    private int currentParent = 0;
    /**
     * Holds only one earlier level. From league 5 and then series 9 the state is prev=5,
     * current=9. Back gives current=5, and a second back gives current=5 again at scope 0, where
     * the parent id is not read.
     */
    private int prevParent = 0;
    /**
     * 0 = leagues, 1 = series, 2 = games; it also indexes the title arrays in displayTitles.
     */
    private int currentScope = 0;
    /**
     * Latest loaded list; adapter positions index into it for edit, notes and delete. It stays
     * null until the first result arrives.
     */
    private List<? extends BasicItem> objects;
    /**
     * Items the user has entered, newest at index 0; its first entry names tab 1. At scope 0 it
     * holds an "ALL LEAGUES" placeholder.
     */
    private List<BasicItem> parentHistory;
    private Observable<ArrayList<? extends BasicItem>> objectsObservable;
    private Observable<ArrayList<? extends BasicItem>> parentObjObservable;
    private RecyclerView recyclerView;
    private RBRecyclerAdapter<BasicItem, ItemDelegate<BasicItem>> listAdapter;

    private DetailsDialogFragment detailsDialogFragment;

    public ListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Restores the navigation state under the same keys that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            currentScope = savedInstanceState.getInt("scope");
            currentParent = savedInstanceState.getInt("parent");
            prevParent = savedInstanceState.getInt("prev_parent");
            parentHistory = savedInstanceState.getParcelableArrayList("parent_stack");
        } else {
            parentHistory = new ArrayList<BasicItem>();
        }

        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // The adapter reports clicks and long-presses back through this fragment as its
        // ItemDelegate.
        listAdapter = ItemController.createAdapter(getContext(), this);
        recyclerView.setAdapter(listAdapter);

        refreshData();

        // Sync results come back through done().
        Websync.now(getContext(), this, recyclerView);

        return recyclerView;
    }

    @SuppressWarnings("unchecked")
    public void refreshData() {
        getData(currentScope, null);
    }

    @SuppressWarnings("unchecked")
    public void refreshData(final Consumer<List<? extends BasicItem>> callback) {
        // The callback gets the new list after it is stored and its display is scheduled.
        getData(currentScope, callback);
    }

    /**
     * Picks the query by scope, with each subscription registered with DisposeManager. A scope
     * outside 0–2 loads nothing but still updates the titles.
     */
    @SuppressWarnings("unchecked")
    private void getData(int currentScope, final Consumer<List<? extends BasicItem>> callback) {
        if (currentScope == 0) {
            DisposeManager.getInstance().addDisposable(
                    BowlingDatabase2.getAllLeagues(getContext())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<ArrayList<League>>() {
                                @Override
                                public void accept(ArrayList<League> leagues) throws Exception {
                                    objects = leagues;

                                    displayData();
                                    if (callback != null) {
                                        callback.accept(objects);
                                    }
                                }
                            }));
            // Added only when the history is empty, so repeated refreshes at scope 0 do not stack
            // placeholders; it is added before displayTitles reads it.
            if (parentHistory.isEmpty()) {
                parentHistory.add(0, League.make("ALL LEAGUES", ""));
            }
        } else if (currentScope == 1) {
            DisposeManager.getInstance().addDisposable(
                    BowlingDatabase2.getAllSeries(getContext(), currentParent)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<ArrayList<Series>>() {
                                @Override
                                public void accept(ArrayList<Series> series) throws Exception {
                                    objects = series;

                                    displayData();
                                    if (callback != null) {
                                        callback.accept(objects);
                                    }
                                }
                            }));
        } else if (currentScope == 2) {
            // At this scope currentParent is the series id, so only that series' games load.
            DisposeManager.getInstance().addDisposable(
                    BowlingDatabase2.getAllSeriesGames(getContext(), currentParent)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<List<Game>>() {
                                @Override
                                public void accept(List<Game> games) throws Exception {
                                    objects = games;

                                    displayData();
                                    if (callback != null) {
                                        callback.accept(objects);
                                    }
                                }
                            }));
        }
        // Runs at once, before query results arrive, because it reads only history and scope.
        displayTitles();
    }

    private void displayTitles() {
        if (!parentHistory.isEmpty()) {
            // For example, with "Monday" on top at scope 1, tab 1 reads "Monday SERIES" and tab 0
            // reads "LEAGUE OVERVIEW". At scope 0 they read "ALL LEAGUES" and "OVERVIEW".
            String[] levelSuffixes = new String[]{"", " SERIES", " GAMES"};
            String[] overviewPrefixes = new String[]{"", "LEAGUE ", "SERIES "};
            mListener.setTabName(1, parentHistory.get(0).getName() + levelSuffixes[currentScope]);
            mListener.setTabName(0, overviewPrefixes[currentScope] + "OVERVIEW");
        }
    }

    private void displayData() {
        // A null list means nothing has loaded yet, so the current rows are left alone.
        if (objects != null) {
            listAdapter.removeAllItems();
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setAdapter(listAdapter);
                    // A second load within the 150 ms posts a second refill; each starts empty.
                    listAdapter.removeAllItems();
                    // Raw cast because objects is a wildcard list that addItems cannot take
                    // directly.
                    listAdapter.addItems((ArrayList) objects);
                }
            }, 150);
        }
    }

    public int getCurrentScope() {
        return currentScope;
    }

    public int getCurrentParent() {
        return currentParent;
    }

    public int getPrevParent() {
        return prevParent;
    }

    /**
     * Returns true only at scope 0 so the caller can leave the screen. Otherwise it restores
     * prevParent, drops one scope, pops the newest history entry and reloads.
     */
    public boolean onBackPressed() {
        boolean shouldExit = false;
        if (currentScope > 0) {
            currentParent = prevParent;
            currentScope--;
            parentHistory.remove(0);
            refreshData();
        } else {
            shouldExit = true;
        }
        return shouldExit;
    }

    /**
     * Valid only after the first load has set objects.
     */
    public int size() {
        return objects.size();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("scope", currentScope);
        outState.putInt("parent", currentParent);
        outState.putInt("prev_parent", prevParent);
        // The cast holds because parentHistory is always created as an ArrayList or restored
        // through getParcelableArrayList.
        outState.putParcelableArrayList("parent_stack", (ArrayList<BasicItem>) parentHistory);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        // A host that does not implement ListDataCheck fails here with a ClassCastException.
        mListener = (ListDataCheck) context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    /**
     * Moves to any scope directly but does not touch parentHistory, so the tab title still comes
     * from whatever item is on top.
     */
    public void setCurrentParent(int id, int scope) {
        prevParent = currentParent;
        currentParent = id;
        currentScope = scope;
        refreshData();
    }

    public void editItem(int pos) {
        // Leagues and series get their name edited; at scope 2 the Game object itself is passed so
        // its score can be edited.
        if (currentScope != 2) {
            mListener.editLabel(objects.get(pos).getID(), objects.get(pos).getName());
        } else {
            mListener.editGame(objects.get(pos).getID(), (Game) objects.get(pos));
        }
    }

    public void editItemNotes(int pos) {
        NotesEditDialogFragment.create(objects.get(pos)).show(getChildFragmentManager(), "NOTES EDIT");
    }

    private void deleteItem(int pos) {
        // The record is deleted at once. The snackbar's action listener is empty, and undo runs
        // from onDismissed only when the dismissal came from that action.
        final int[] restorePointer = tempDeleteItem(pos);

        Snackbar.make(getView(), "Item about to be deleted...", Snackbar.LENGTH_LONG)
                .setAction(R.string.undo_string, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        if (event == Snackbar.Callback.DISMISS_EVENT_ACTION) {
                            undoDelete(restorePointer);
                        }
                        super.onDismissed(snackbar, event);
                    }
                })
                .show();
    }

    /**
     * The {scope, id} pair was captured at delete time, so undo hits the right table even if the
     * user has moved to another level since. Any scope other than 0 or 1 is treated as a game.
     */
    private void undoDelete(int[] restorePointer) {
        if (restorePointer[0] == 0) {
            BowlingDatabase2.deleteLeague(getContext(), restorePointer[1], true);
        } else if (restorePointer[0] == 1) {
            BowlingDatabase2.deleteSeries(getContext(), restorePointer[1], true);
        } else {
            BowlingDatabase2.deleteGame(getContext(), restorePointer[1], true);
        }
        refreshData();
    }

    // Returns {scope, id} so the deletion can be undone later
    private int[] tempDeleteItem(int pos) {
        // The id is read before deletion because the reload below replaces objects.
        int id = objects.get(pos).getID();
        if (currentScope == 0) {
            BowlingDatabase2.deleteLeague(getContext(), id);
        } else if (currentScope == 1) {
            BowlingDatabase2.deleteSeries(getContext(), id);
        } else {
            BowlingDatabase2.deleteGame(getContext(), id);
        }
        // Reloads at once so the deleted row disappears while the snackbar is showing.
        refreshData();
        return new int[]{currentScope, id};
    }

    @Override
    public void done(boolean success, int reason) {
        if (success) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            }, 250);
        }
    }

    @Override
    public void onClick(final BasicItem item, final int pos) {
        // A null item falls back to the adapter's own list at pos.
        incrementScope(item == null ? listAdapter.getItemList().get(pos) : item, pos);
    }

    private void incrementScope(final BasicItem item, int pos) {
        // For example, clicking league 7 at scope 0 sets prev=0, current=7, scope=1 and pushes the
        // league so the tab reads "<name> SERIES". At scope 2 the click opens details instead.
        if (currentScope < 2) {
            prevParent = currentParent;
            currentParent = item.getID();
            currentScope++;
            parentHistory.add(0, item);
            getData(currentScope, null);
        } else if (currentScope == 2) {
            onDetails(item, pos);
        }
    }

    @Override
    public void onContextMenu(final BasicItem item, final int pos) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle("What would you like to do?")
                .setItems(new String[]{currentScope != 2 ? "Edit Name" : "Edit Score",
                                "Edit Notes",
                                "Delete"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                if (which == 0) {
                                    editItem(pos);
                                } else if (which == 1) {
                                    editItemNotes(pos);
                                } else {
                                    deleteItem(pos);
                                }
                            }
                        })
                .setNegativeButton("cancel", null);
        AlertDialog d = builder.create();
        d.show();
    }

    @Override
    public void onDetails(final BasicItem item, final int pos) {
        // Stores the list position on the item so the details dialog can carry it.
        item.setItemPos(pos);

        detailsDialogFragment = DetailsDialogFragment.create(item);
        detailsDialogFragment.show(getChildFragmentManager(), "DETAILS");
    }

    /**
     * Callbacks the host must provide: tab names by index (0 is the overview tab, 1 the list tab)
     * and the name or game editors.
     */
    public interface ListDataCheck {

        void setTabName(int pos, String labelName);

        void editLabel(int id, String name);

        void editGame(int id, Game game);
    }
}
