/*
 * Declares an empty public class with no fields or methods.
 */
package me.syrovio.bowlingscorekeeper.layout_helpers;

public class Tools {
}
