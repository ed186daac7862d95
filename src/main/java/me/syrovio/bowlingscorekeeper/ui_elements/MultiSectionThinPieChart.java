package me.syrovio.bowlingscorekeeper.ui_elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import me.syrovio.bowlingscorekeeper.R;

/**
 * Thin ring like ThinPieChart, with one arc per value, measured against a total and laid end to end
 * clockwise from the top. The centre shows the sum of the values out of the total.
 */
public class MultiSectionThinPieChart extends AnimationElementBlockView {

    private int totalAmount = 1;
    private int[] values = {};
    private int[] colors = {};

    public MultiSectionThinPieChart(Context context) {
        super(context);
    }

    public MultiSectionThinPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setInset(true);
        setLineThickness(getRealPix(15));

        mBoundsF = getBounds();

        // Arc angle 0 points to three o'clock; this turn makes the arcs start at the top.
        canvas.rotate(-90, mBoundsF.centerX(), mBoundsF.centerY());
        mPaint[0].setStyle(Paint.Style.STROKE);
        mPaintWhite.setStyle(Paint.Style.STROKE);

        canvas.drawOval(mBoundsF, mPaintWhite);

        // The whole ring is the total; e.g. values 350 and 0 of 600 sweep 210 degrees, then none.
        float start = 0;
        int sum = 0;
        for (int i = 0; i < values.length; i++) {
            float sweep = 360f * values[i] / totalAmount;
            mPaint[0].setColor(colors[i]);
            canvas.drawArc(mBoundsF, start, sweep, false, mPaint[0]);
            start += sweep;
            sum += values[i];
        }

        mPaint[0].setStyle(Paint.Style.FILL);
        // Undo the turn so the text below is drawn upright.
        canvas.rotate(90, mBoundsF.centerX(), mBoundsF.centerY());

        mPaint[0].setTextAlign(Paint.Align.CENTER);
        mPaint[0].setFakeBoldText(true);
        mPaint[0].setTextSize(mBoundsF.width() / 5);
        mPaint[0].setColor(getResources().getColor(R.color.colorAccent));
        canvas.drawText("" + sum, mBoundsF.centerX(), (mBoundsF.centerY() * 3 / 5) + (mBoundsF.width() / 8), mPaint[0]);

        mPaint[0].setColor(getResources().getColor(R.color.sudo_black));
        canvas.drawText("" + totalAmount, mBoundsF.centerX(), (mBoundsF.centerY() * 8 / 5) - (mBoundsF.width() / 16), mPaint[0]);
        mPaint[0].setTextSize(mBoundsF.width() / 10);
        canvas.drawText("OUT OF", mBoundsF.centerX(), mBoundsF.centerY() + (mBoundsF.width() / 20), mPaint[0]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to the width so the ring stays round.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY));
    }

    /**
     * values and colors pair up by index; total is the amount a full ring stands for.
     */
    public void setThis(int total, int[] values, int[] colors) {
        this.totalAmount = total;
        this.values = values;
        this.colors = colors;
        requestLayout();
        invalidate();
    }
}
