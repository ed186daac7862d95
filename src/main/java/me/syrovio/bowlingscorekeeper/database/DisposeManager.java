/*
 * Keeps one process-wide list of RxJava subscriptions so they can all be disposed together;
 * disposeAll skips those already disposed and leaves every entry in the list.
 */
package me.syrovio.bowlingscorekeeper.database;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class DisposeManager {

    private static DisposeManager instance = new DisposeManager();

    public static DisposeManager getInstance() {
        return instance;
    }

    private List<Disposable> disposables = new ArrayList<>();

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void disposeAll() {
        for (Disposable disposable : disposables) {
            if (!disposable.isDisposed()) disposable.dispose();
        }
    }
}
