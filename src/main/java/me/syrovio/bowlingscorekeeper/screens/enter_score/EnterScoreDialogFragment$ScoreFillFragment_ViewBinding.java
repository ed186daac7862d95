/*
 * Binds and unbinds the score text view of a ScoreFillFragment: the constructor finds the required
 * view txt_in_score in the given root and stores it in the fragment's txtScore field, and unbind
 * clears that field again.
 */
package me.syrovio.bowlingscorekeeper.screens.enter_score;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.syrovio.bowlingscorekeeper.R;

public class EnterScoreDialogFragment$ScoreFillFragment_ViewBinding implements Unbinder {
  private EnterScoreDialogFragment.ScoreFillFragment target;

  @UiThread
  public EnterScoreDialogFragment$ScoreFillFragment_ViewBinding(
      EnterScoreDialogFragment.ScoreFillFragment target, View source) {
    this.target = target;

    target.txtScore = Utils.findRequiredViewAsType(source, R.id.txt_in_score, "field 'txtScore'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EnterScoreDialogFragment.ScoreFillFragment target = this.target;
    // Nulling the target below means a second unbind call fails here instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtScore = null;
  }
}
