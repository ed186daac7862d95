/*
 * Declares callbacks to go to the next, previous or a given position, or to finish.
 */
package me.syrovio.bowlingscorekeeper.layout_helpers;

import android.os.Bundle;

public interface OnChangeView {
    public void moveNext(Bundle args);
    public void movePrev(Bundle args);
    public void moveTo(int position, Bundle args);
    public void finished();
}
