/*
 * Draws shares as one horizontal strip of coloured segments laid left to right, each labelled with
 * its rounded percent. Two passes recompute the same segment widths, so all rectangles are painted
 * before any label and no segment covers a neighbour's text. Shares are not normalised, so a sum
 * above 1 runs past the right edge.
 */
package me.syrovio.bowlingscorekeeper.ui_elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import me.syrovio.bowlingscorekeeper.R;

public class MultiSectionBarChart extends AnimationElementBlockView {

    private float[] percentages = { 0.4f, 0.35f, 0.25f };
    private int[] colors = { Color.parseColor("#F44336"), Color.parseColor("#2196F3"), Color.parseColor("#FFEB3B") };
    private String[] titles = { "Strikes", "Spares", "Open Frames" };

    public MultiSectionBarChart(Context context) {
        super(context);
    }
    public MultiSectionBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setInset(true);
        mBoundsF = getBounds();

        mPaint[0].setColor(getResources().getColor(R.color.colorAccent));
        mPaint[0].setTextAlign(Paint.Align.CENTER);
        mPaint[0].setFakeBoldText(true);
        int totalAmount = 0;
        canvas.rotate(0, mBoundsF.centerX(), mBoundsF.centerY());
        mPaint[0].setStyle(Paint.Style.FILL);
        for (int i = 0; i < percentages.length; i++) {
            // Each width is rounded on its own, so the rounded widths can sum a pixel or so off
            // the full width.
            int currentAmount = Math.round(mBoundsF.width() * percentages[i]);
            mPaint[0].setColor(colors[i]);
            canvas.drawRect(totalAmount, 0, totalAmount + currentAmount, mBoundsF.height(), mPaint[0]);
            totalAmount += currentAmount;
        }

        totalAmount = 0;
        // Recomputes the same widths so each label centres on the segment the first pass drew.
        for (int i = 0; i < percentages.length; i++) {
            int currentAmount = Math.round(mBoundsF.width() * percentages[i]);

            mPaint[0].setColor(colors[i]);
            // The label paint depends on whether ColorTools.getBrightness of the segment colour
            // exceeds 0.5.
            Paint paint = (ColorTools.getBrightness(colors[i]) > 0.5f) ? mPaintWhite : mPaintBlack;
            paint.setTextSize(mBoundsF.width()/20);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            // The percent comes from the rounded pixel width, e.g. 0.4 of a 1000 px width gives
            // 400 px and "40%".
            printLabel(canvas,
                    (Math.round((currentAmount / mBoundsF.width()) * 100)) + "%",
                    (totalAmount + (currentAmount / 2)),
                    mBoundsF.centerY() + (paint.getTextSize() / 3),
                    paint);

            totalAmount += currentAmount;
        }
    }

    public void setValues(float[] values, String[] titles, int[] colors) {
        // Mismatched lengths leave the old data in place, but the view still redraws.
        if (values.length == colors.length && colors.length == titles.length) {
            this.percentages = values;
            this.colors = colors;
            this.titles = titles;
        }
        requestLayout();
        invalidate();
    }

}
