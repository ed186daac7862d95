/*
 * Draws shares as pie slices clockwise from 12 o'clock, with a title and percent inside each
 * non-empty slice. Each share becomes whole degrees rounded up, and the running total is capped at
 * 360. A second pass recomputes the same angles to place labels after every slice is painted.
 * onMeasure makes the view square so the pie is a circle.
 */
package me.syrovio.bowlingscorekeeper.ui_elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import me.syrovio.bowlingscorekeeper.R;

public class MultiSectionPieChart extends AnimationElementBlockView {

    private Float[] percentages = { 0.4f, 0.35f, 0.25f };
    private Integer[] colors = { Color.parseColor("#F44336"), Color.parseColor("#2196F3"), Color.parseColor("#FFEB3B") };
    private String[] titles = { "Strikes", "Spares", "Open Frames" };

    public MultiSectionPieChart(Context context) {
        super(context);
    }
    public MultiSectionPieChart(Context context, AttributeSet attrs) {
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
        mPaintWhite.setStyle(Paint.Style.STROKE);
        canvas.drawOval(mBoundsF, mPaintWhite);
        for (int i = 0; i < percentages.length; i++) {
            // Rounding up can push the sum past 360; the last slices are trimmed. E.g. 0.5, 0.25,
            // 0.375 give 180, 90 and 135, and the third is cut to 90.
            int currentAmount = (int) Math.ceil(360 * percentages[i]);
            if (totalAmount + currentAmount > 360) currentAmount = 360 - totalAmount;
            mPaint[0].setColor(colors[i]);
            // Subtracting 90 moves the start from 3 o'clock to 12 o'clock.
            canvas.drawArc(mBoundsF, totalAmount-90, currentAmount, true, mPaint[0]);
            totalAmount += currentAmount;
        }

        totalAmount = 0;
        // Recomputes the capped angles so labels line up with the slices drawn above.
        for (int i = 0; i < percentages.length; i++) {
            int currentAmount = (int) Math.ceil(360 * percentages[i]);
            if (totalAmount + currentAmount > 360) currentAmount = 360 - totalAmount;

            Paint paint = (ColorTools.getBrightness(colors[i]) > 0.5f) ? mPaintWhite : mPaintBlack;
            paint.setTextSize(mBoundsF.width()/20);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);

            // Labels sit a quarter of the width from the centre along the slice's middle angle. A
            // 180° first slice has middle 0°, so its label lies directly right of centre.
            float mx = (float) Math.cos((totalAmount-90 + (currentAmount/2)) / 180.0 * Math.PI) * (mBoundsF.width() / 4);
            float my = (float) Math.sin((totalAmount-90 + (currentAmount/2)) / 180.0 * Math.PI) * (mBoundsF.width() / 4);


            // Zero shares and null or empty titles get no label.
            if (percentages[i] != 0 && titles[i] != null && titles[i].length() > 0) {
                Log.w("BOWLING", percentages[i]+" "+titles[i]);
                // The percent comes from the capped degrees, so the trimmed 90° slice above reads
                // "25%".
                String perc = (Math.round((currentAmount / 360.0) * 100.0)) + "%";

                float tx = mBoundsF.centerX() + mx;
                float ty = mBoundsF.centerY() + my;

                printLabel(canvas, titles[i], perc, tx, ty, paint);
            }

            totalAmount += currentAmount;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to the measured width, making the view square.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY));
    }

    public void setValues(Float[] values, String[] titles, Integer[] colors) {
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
