/*
 * Wires a TypicalViewHolder to its item layout. The constructor looks up the title, score and
 * spinner views, stores them in the holder's fields, and sends clicks on the details button to
 * onDetailsClick. unbind reverses all of this and may run only once.
 */
package me.syrovio.bowlingscorekeeper.controllers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.syrovio.bowlingscorekeeper.R;

public class ItemController$TypicalViewHolder_ViewBinding implements Unbinder {
  private ItemController.TypicalViewHolder target;

  private View detailsBtnView;

  @UiThread
  public ItemController$TypicalViewHolder_ViewBinding(final ItemController.TypicalViewHolder target,
      View source) {
    this.target = target;

    target.nameTxt = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'nameTxt'", TextView.class);
    target.scoreAverageTxt = Utils.findRequiredViewAsType(source, R.id.txt_score, "field 'scoreAverageTxt'", TextView.class);
    target.loadingProgress = Utils.findRequiredViewAsType(source, R.id.loading_indicator, "field 'loadingProgress'", ProgressBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.details_btn, "method 'onDetailsClick'");
    detailsBtnView = view;
    // The debouncing listener ignores repeated clicks fired in quick succession, so rapid taps
    // reach onDetailsClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDetailsClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemController.TypicalViewHolder target = this.target;
    // A second unbind throws because target is nulled on the first; clearing the listener also
    // stops the button from reaching the released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameTxt = null;
    target.scoreAverageTxt = null;
    target.loadingProgress = null;

    detailsBtnView.setOnClickListener(null);
    detailsBtnView = null;
  }
}
