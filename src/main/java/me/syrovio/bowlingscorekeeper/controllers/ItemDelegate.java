/*
 * Actions a list row reports, each with its item and position.
 */
package me.syrovio.bowlingscorekeeper.controllers;

public interface ItemDelegate<T> {

    void onDetails(T item, int index);

    void onClick(T item, int index);

    void onContextMenu(T item, int index);

}
