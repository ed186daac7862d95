/*
 * Links OverviewFragment's annotated fields to views found by ID in the given source view. It also
 * adds click listeners that forward taps on the pins chart and the history graph to the fragment's
 * handler methods. unbind undoes all of this by nulling the fields and removing both listeners,
 * and a second call throws.
 */
package me.syrovio.bowlingscorekeeper.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.syrovio.bowlingscorekeeper.R;
import me.syrovio.bowlingscorekeeper.ui_elements.BannerView;
import me.syrovio.bowlingscorekeeper.ui_elements.HistoryGraph;
import me.syrovio.bowlingscorekeeper.ui_elements.MultiSectionBarChart;
import me.syrovio.bowlingscorekeeper.ui_elements.MultiSectionPieChart;
import me.syrovio.bowlingscorekeeper.ui_elements.MultiSectionThinPieChart;
import me.syrovio.bowlingscorekeeper.ui_elements.ThinPieChart;

public class OverviewFragment_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind. A null value marks the bindings as already cleared.
   */
  private OverviewFragment target;

  /**
   * Kept only so unbind can remove the click listener from this view later.
   */
  private View pinsDownChartView;

  private View historyGraphView;

  @UiThread
  public OverviewFragment_ViewBinding(final OverviewFragment target, View source) {
    this.target = target;

    View view;
    // The required lookups fail with an exception naming the field when the ID is missing from the
    // layout or the view has a different type.
    target.topScoreChart = Utils.findRequiredViewAsType(source, R.id.top_score_chart, "field 'topScoreChart'", ThinPieChart.class);
    target.avgScore = Utils.findRequiredViewAsType(source, R.id.avg_score_num, "field 'avgScore'", BannerView.class);
    target.statsChart = Utils.findRequiredViewAsType(source, R.id.stats_compare_chart, "field 'statsChart'", MultiSectionPieChart.class);
    target.splitChart = Utils.findRequiredViewAsType(source, R.id.split_chart, "field 'splitChart'", MultiSectionBarChart.class);
    view = Utils.findRequiredView(source, R.id.pins_downed_chart, "field 'pinsDownChart' and method 'pinsDownedDetails'");
    target.pinsDownChart = Utils.castView(view, R.id.pins_downed_chart, "field 'pinsDownChart'", MultiSectionThinPieChart.class);
    pinsDownChartView = view;
    // The debouncing listener filters out repeated clicks that arrive in quick succession before
    // calling pinsDownedDetails.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pinsDownedDetails(v);
      }
    });
    target.totGames = Utils.findRequiredViewAsType(source, R.id.tot_games, "field 'totGames'", TextView.class);
    view = Utils.findRequiredView(source, R.id.stats_history_chart, "field 'historyGraph' and method 'openHistoryGraphDetails'");
    target.historyGraph = Utils.castView(view, R.id.stats_history_chart, "field 'historyGraph'", HistoryGraph.class);
    historyGraphView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is cast to HistoryGraph because openHistoryGraphDetails declares that
        // parameter type.
        target.openHistoryGraphDetails(Utils.castParam(v, "doClick", 0, "openHistoryGraphDetails", 0, HistoryGraph.class));
      }
    });
    target.loading_indicator = Utils.findRequiredViewAsType(source, R.id.loading_indicator, "field 'loading_indicator'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OverviewFragment target = this.target;
    // Calling unbind twice is an error. The target is read into a local before the field is
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topScoreChart = null;
    target.avgScore = null;
    target.statsChart = null;
    target.splitChart = null;
    target.pinsDownChart = null;
    target.totGames = null;
    target.historyGraph = null;
    target.loading_indicator = null;

    // Removing the listeners means the views no longer keep the fragment reachable through the
    // anonymous listener classes.
    pinsDownChartView.setOnClickListener(null);
    pinsDownChartView = null;
    historyGraphView.setOnClickListener(null);
    historyGraphView = null;
  }
}
