/*
 * Draws a square ring gauge for a score out of 300: a white circle, an accent arc sweeping the
 * score's share of 300, then the score, "OUT OF", "300" and a title. setThis shows the score at
 * once, while animateThis moves percentComplete from 0 to 1 over a given time and redraws each
 * frame, so the arc and the number grow together.
 */
package me.syrovio.bowlingscorekeeper.ui_elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import me.syrovio.bowlingscorekeeper.R;

public class ThinPieChart extends AnimationElementBlockView {

    private String title;
    /**
     * Score on a 0 to 300 scale; it is read only at draw time, so changing it needs a redraw.
     */
    private int totalAmount = 200;
    /**
     * Fraction of totalAmount currently drawn: 1 when static, driven from 0 to 1 by animateThis.
     */
    private float percentComplete = 1f;

    public ThinPieChart(Context context) {
        this(context, null);
    }

    public ThinPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ThinPieChart,
                0, 0);

        try {
            title = a.getString(R.styleable.ThinPieChart_pieTitle);
            // An unset pieTitle attribute gives null, which is replaced so the later drawText call
            // always gets a string.
            if (title == null) title = "";
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setInset(true);
        setLineThickness(getRealPix(15));

        mBoundsF = getBounds();

        mPaint[0].setColor(getResources().getColor(R.color.colorAccent));
        mPaint[0].setTextAlign(Paint.Align.CENTER);
        mPaint[0].setTextSize(mBoundsF.width() / 5);
        mPaint[0].setFakeBoldText(true);

        // Sweep in degrees: for totalAmount 150 and percentComplete 1 it is 360 * 1 * 0.5 = 180,
        // half the ring, and the default 200 gives 240.
        float drawTo = (360f * percentComplete * (totalAmount / 300f));

        // Arc angle 0 points right, so turning the canvas -90 degrees starts the arc at the top;
        // the turn is undone below, before any text is drawn, so the text stays upright.
        canvas.rotate(-90, mBoundsF.centerX(), mBoundsF.centerY());
        mPaint[0].setStyle(Paint.Style.STROKE);
        mPaintWhite.setStyle(Paint.Style.STROKE);

        canvas.drawOval(mBoundsF, mPaintWhite);

//      This is the arc that changes amount of score completed
        canvas.drawArc(mBoundsF, 0, drawTo, false, mPaint[0]);

        mPaint[0].setStyle(Paint.Style.FILL);
        canvas.rotate(90, mBoundsF.centerX(), mBoundsF.centerY());

        // The shown value is round(percentComplete * totalAmount), for example 100 when an
        // animation toward 200 reaches an interpolated fraction of 0.5.
        canvas.drawText("" + Math.round(percentComplete * 300 * (totalAmount / 300f)), mBoundsF.centerX(), (mBoundsF.centerY() * 3 / 5) + (mBoundsF.width() / 8), mPaint[0]);

        mPaint[0].setColor(getResources().getColor(R.color.sudo_black));
        canvas.drawText("300", mBoundsF.centerX(), (mBoundsF.centerY() * 8 / 5) - (mBoundsF.width() / 16), mPaint[0]);
        mPaint[0].setTextSize(mBoundsF.width() / 10);
        canvas.drawText("OUT OF", mBoundsF.centerX(), mBoundsF.centerY() + (mBoundsF.width() / 20), mPaint[0]);

        mPaint[0].setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 6, getResources().getDisplayMetrics()));
        mPaint[0].setColor(getResources().getColor(R.color.primaryFocused));
        canvas.drawText(title, mBoundsF.centerX(), mBoundsF.height() - mBoundsF.width() / 20, mPaint[0]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is replaced by an exact copy of the width, which makes the view square.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY));
    }

    public void setThis(int totalAmount) {
        this.totalAmount = totalAmount;
        percentComplete = 1;
        this.requestLayout();
        this.invalidate();
    }

    public void animateThis(int totAmount, final int time) {
        totalAmount = totAmount;
        post(new Runnable() {
            public void run() {
                Animation animation = new Animation() {
                    @Override
                    protected Animation clone() throws CloneNotSupportedException {
                        return super.clone();
                    }

                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // percentComplete takes the eased fraction, and requestLayout plus
                        // invalidate redraw the chart at that fraction on each frame.
                        percentComplete = interpolatedTime;
                        ThinPieChart.this.requestLayout();
                        ThinPieChart.this.invalidate();
                    }
                };
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setDuration(time);
                animation.setStartOffset(500);
                try {
                    ThinPieChart.this.startAnimation(animation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
