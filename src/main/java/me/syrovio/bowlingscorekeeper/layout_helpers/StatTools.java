/*
 * Reduces a list of games to one set of summary numbers and feeds them into three chart views.
 * organizeData walks the games once. It keeps the best score, a truncated mean score, rounded
 * per-game means of strikes, spares and open frames, summed split and conversion counts, and the
 * score total over games that scored. It packs these with a colour array into a ScoreKeeper. Each
 * set*Data method reads only that ScoreKeeper, shows its chart and optional label when its numbers
 * are positive, hides them otherwise, and returns whether it showed data.
 */
package me.syrovio.bowlingscorekeeper.layout_helpers;

import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.syrovio.bowlingscorekeeper.items.Game;
import me.syrovio.bowlingscorekeeper.ui_elements.MultiSectionBarChart;
import me.syrovio.bowlingscorekeeper.ui_elements.MultiSectionPieChart;
import me.syrovio.bowlingscorekeeper.ui_elements.MultiSectionThinPieChart;
import me.syrovio.jklib.tools.ArrayTools;

/**
 * Stores tools for formulating and organizing stats.
 */

public class StatTools {
    /**
     * Default palette, read by index: 0 strikes, 1 spares or second sections, 2 open frames and
     * the pins section.
     */
    private static final int[] STANDARD_THEME_COLORS = new int[]{
            Color.parseColor("#5C6BC0"),
            Color.parseColor("#42A5F5"),
            Color.parseColor("#F9A825")
    };


    /**
     * Immutable stat snapshot apart from showLabels, which the chart setters read to blank out
     * section names.
     */
    public static class ScoreKeeper {
        int[] data;
        int[] themeColors;
        boolean showLabels = true;

        private ScoreKeeper(int bestScore, int aveScore, int avgStrikes, int avgSpares, int avgOpenFrames, int totalGames, int avgSplits, int avgSplitConv, int pinsDowned, int pinsDownedGameCount, int[] themeColors) {
            // The argument order fixes each accessor's index, so a new stat must be appended and
            // given its own accessor.
            this.data = new int[]{bestScore, aveScore, avgStrikes, avgSpares, avgOpenFrames, totalGames, avgSplits, avgSplitConv, pinsDowned, pinsDownedGameCount};
            this.themeColors = themeColors;
        }

        public int bestScore() {
            return data[0];
        }

        public int aveScore() {
            return data[1];
        }

        public int avgStrikes() {
            return data[2];
        }

        public int avgSpares() {
            return data[3];
        }

        public int avgOpenFrames() {
            return data[4];
        }

        public int totalGames() {
            return data[5];
        }

        public int avgSplits() {
            return data[6];
        }

        public int avgSplitConv() {
            return data[7];
        }

        public int pinsDowned() {
            return data[8];
        }

        public int pinsDownedGameCount() {
            return data[9];
        }

        public int[] themeColors() {
            return themeColors;
        }

        public boolean showLabels() {
            return showLabels;
        }

        public void setShowLabels(boolean show) {
            showLabels = show;
        }
    }

    public static ScoreKeeper organizeData(Game... objects) {
        return organizeData(Arrays.asList(objects));
    }

    public static ScoreKeeper organizeData(int[] themeColors, Game... objects) {
        return organizeData(themeColors, Arrays.asList(objects));
    }

    public static ScoreKeeper organizeData(List<Game> objects) {
        return organizeData(STANDARD_THEME_COLORS, objects);
    }

    /**
     * A list with no games yields all zeros rather than failing, because every divisor is guarded.
     */
    public static ScoreKeeper organizeData(int[] themeColors, List<Game> objects) {
        int bestScore = 0, aveScore = 0, realAvgStrikes, realAvgSpares, realAvgOpenFrames, realAvgSplits, realAvgSplitConv;
        int[] avgStrikes = new int[]{0, 0}, avgSpares = new int[]{0, 0}, avgOpenFrames = new int[]{0, 0};
        int[] avgSplits = new int[]{0, 0}, avgSplitConv = new int[]{0, 0};
        int[] pinsDowned = new int[]{0, 0};

        for (Game obj : objects) {
            if (bestScore < obj.score) {
                bestScore = obj.score;
            }
            aveScore += obj.score;

            // A value of -1 means the stat was not recorded, so such a game is left out of both
            // the sum and the count. The average then covers only the games that recorded it.
            if (obj.strikes != -1) {
                avgStrikes[0] += obj.strikes;
                avgStrikes[1]++;
            }

            if (obj.spares != -1) {
                avgSpares[0] += obj.spares;
                avgSpares[1]++;
            }

            if (obj.open_frames != -1) {
                avgOpenFrames[0] += obj.open_frames;
                avgOpenFrames[1]++;
            }

            // Splits and conversions are only summed and never counted, so what the ScoreKeeper
            // receives is a total across games.
            if (obj.splits != -1) {
                avgSplits[0] += obj.splits;
            }

            if (obj.split_conversions != -1) {
                avgSplitConv[0] += obj.split_conversions;
            }

            // Sum pins downed across the performance
            if (obj.score > 0) {
                // Games with a score of 0 add nothing here and are not counted, so they do not
                // raise the 300-per-game maximum used by setPinsDownedData.
                pinsDowned[0] += obj.score;
                pinsDowned[1]++;
            }
        }

        // Integer division truncates: scores 150 and 201 give 351 / 2 = 175.
        aveScore /= objects.size() > 0 ? objects.size() : 1;

        if (avgStrikes[1] > 0) {
            // The division is done in float and then rounded, so strikes of 3 and 4 give 3.5,
            // which rounds to 4.
            realAvgStrikes = Math.round((float) avgStrikes[0] / (float) (avgStrikes[1]));
        } else {
            realAvgStrikes = 0;
        }

        if (avgSpares[1] > 0) {
            realAvgSpares = Math.round((float) avgSpares[0] / (float) (avgSpares[1]));
        } else {
            realAvgSpares = 0;
        }

        if (avgOpenFrames[1] > 0) {
            realAvgOpenFrames = Math.round((float) avgOpenFrames[0] / (float) (avgOpenFrames[1]));
        } else {
            realAvgOpenFrames = 0;
        }

        realAvgSplits = avgSplits[0];
        realAvgSplitConv = avgSplitConv[0];

        return new ScoreKeeper(bestScore, aveScore, realAvgStrikes, realAvgSpares, realAvgOpenFrames, objects.size(), realAvgSplits, realAvgSplitConv, pinsDowned[0], pinsDowned[1], themeColors);
    }

    /**
     * Sets data for a pie chart from a ScoreKeeper
     *
     * @param scoreKeeper
     * @param pieChart
     * @return true if there is data in this category, false if not
     */
    public static boolean setPieData(ScoreKeeper scoreKeeper, MultiSectionPieChart pieChart) {
        return setPieData(scoreKeeper, pieChart, null);
    }

    /**
     * pieLabel may be null, in which case only the chart's visibility changes.
     */
    public static boolean setPieData(ScoreKeeper scoreKeeper, MultiSectionPieChart pieChart, View pieLabel) {
        ArrayList<Float> pData;
        ArrayList<String> names;
        ArrayList<Integer> colors;

        // The three rounded means become shares of their sum. For example, 4, 3 and 3 give 0.4,
        // 0.3 and 0.3.
        float total = scoreKeeper.avgStrikes() + scoreKeeper.avgSpares() + scoreKeeper.avgOpenFrames();
        if (total > 0) {
            pData = new ArrayList<>();
            names = new ArrayList<>();
            colors = new ArrayList<>();

            // A zero category is skipped in all three lists together, so values, names and colours
            // stay aligned by position.
            if (scoreKeeper.avgStrikes() > 0) {
                pData.add((float) scoreKeeper.avgStrikes() / total);
                names.add(scoreKeeper.showLabels() ? "STRIKES" : "");
                colors.add(scoreKeeper.themeColors[0]);
            }

            if (scoreKeeper.avgSpares() > 0) {
                pData.add((float) scoreKeeper.avgSpares() / total);
                names.add(scoreKeeper.showLabels() ? "SPARES" : "");
                colors.add(scoreKeeper.themeColors[1]);
            }

            if (scoreKeeper.avgOpenFrames() > 0) {
                pData.add((float) scoreKeeper.avgOpenFrames() / total);
                names.add(scoreKeeper.showLabels() ? "OPEN FRAMES" : "");
                colors.add(scoreKeeper.themeColors[2]);
            }

            pieChart.setVisibility(View.VISIBLE);
            if (pieLabel != null) pieLabel.setVisibility(View.VISIBLE);
            // ArrayTools converts each list into an array of the given element type, which is the
            // form setValues takes.
            pieChart.setValues(ArrayTools.convertToArray(Float.class, pData), ArrayTools.convertToArray(String.class, names), ArrayTools.convertToArray(Integer.class, colors));
        } else {
            pieChart.setVisibility(View.GONE);
            if (pieLabel != null) pieLabel.setVisibility(View.GONE);
        }

        return total > 0;
    }

    public static boolean setBarData(ScoreKeeper scoreKeeper, MultiSectionBarChart barChart) {
        return setBarData(scoreKeeper, barChart, null);
    }

    public static boolean setBarData(ScoreKeeper scoreKeeper, MultiSectionBarChart barChart, View barLabel) {
        float relation, relation_inv;
        // Both counts must be positive, so a player with splits but no conversions sees the chart
        // hidden.
        if (scoreKeeper.avgSplits() > 0 && scoreKeeper.avgSplitConv() > 0) {
            // A player with 2 conversions out of 5 splits gets 0.4 converted and 0.6 unconverted.
            relation = (float) scoreKeeper.avgSplitConv() / (float) scoreKeeper.avgSplits();
            relation_inv = 1 - relation;
            barChart.setVisibility(View.VISIBLE);
            if (barLabel != null) barLabel.setVisibility(View.VISIBLE);
            barChart.setValues(new float[]{relation, relation_inv}, (scoreKeeper.showLabels() ? new String[]{"Con", "Unconv"} : new String[]{"", ""}), new int[]{scoreKeeper.themeColors()[0], scoreKeeper.themeColors()[1]});
        } else {
            barChart.setVisibility(View.GONE);
            if (barLabel != null) barLabel.setVisibility(View.GONE);
        }

        // The same test as the branch above, so the return value always matches whether the chart
        // was made visible.
        return scoreKeeper.avgSplits() > 0 && scoreKeeper.avgSplitConv() > 0;
    }

    public static boolean setPinsDownedData(ScoreKeeper scoreKeeper, MultiSectionThinPieChart pieChart) {
        if (scoreKeeper.pinsDowned() > 0 && scoreKeeper.pinsDownedGameCount() > 0) {
            pieChart.setVisibility(View.VISIBLE);
            // The full circle is 300 per counted game, a perfect score each. Two games totalling
            // 450 fill 450 of 600, with an empty second section.
            pieChart.setThis(scoreKeeper.pinsDownedGameCount() * 300, new int[]{scoreKeeper.pinsDowned(), 0}, new int[]{scoreKeeper.themeColors[2], scoreKeeper.themeColors[1]});
        } else {
            pieChart.setVisibility(View.GONE);
        }

        return scoreKeeper.pinsDowned() > 0 && scoreKeeper.pinsDownedGameCount() > 0;
    }
}
