/*
 * Declares a refresh call and access to a ListFragment.
 */
package me.syrovio.bowlingscorekeeper.layout_helpers;

import me.syrovio.bowlingscorekeeper.screens.list.ListFragment;

public interface Refresh {
    public void refresh();

    public ListFragment getListFrag();
}
