/*
 * Declares an empty abstract class with no fields or methods.
 */
package me.syrovio.bowlingscorekeeper.items;

public abstract class AutoParcelClass {
}
