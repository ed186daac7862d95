/*
 * Empty presenter class for the list screen; it declares no members.
 */
package me.syrovio.bowlingscorekeeper.screens.list;

public class ListFragmentPresenter {
}
