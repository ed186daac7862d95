/*
 * Draws a scrollable bar graph of scores, with a line of running averages over the bars. Each
 * onDraw computes how far the bars overflow the width (scrollLoc), shifts them by the drag
 * position mposition that onTouchEvent keeps in range, skips bars well off-screen, and builds the
 * average path and dot list afresh. In preview mode touches go to the parent class and the drag
 * position is reset.
 */
package me.syrovio.bowlingscorekeeper.ui_elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

public class HistoryGraph extends AnimationElementBlockView {
    /**
     * Placeholder data; topScoreScale starts at 230, the largest default, and is recomputed only
     * by setValues.
     */
    private float[] scores = { 200, 230, 120, 150, 130, 125, 124, 210, 88, 120, 177, 199, 10, 20, 10};
    private int[] colors = {Color.parseColor("#F44336"), Color.parseColor("#2196F3")};

    /**
     * Zero or negative: how many pixels the full row of bars is wider than the view, negated.
     */
    private float scrollLoc = 0;
    private float topScoreScale = 230;
    private float offset = 0;
    /**
     * Drag shift, kept between 0 and -scrollLoc. At 0 the last bar sits at the right edge, and
     * larger values reveal earlier bars.
     */
    private float mposition = 0;
    private boolean preview = false;

    public HistoryGraph(Context context) {
        super(context);
    }
    public HistoryGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (preview) {
            return super.onTouchEvent(event);
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Stores the finger-to-position gap on touch-down so a move keeps the graph at the
                // same point under the finger.
                offset = event.getRawX() - mposition;
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mposition = event.getRawX() - offset;
            }
            // After clamping, offset is rebased to the bound, so reversing the drag moves the
            // graph at once instead of first undoing the overshoot. When nothing overflows, both
            // bounds are 0 and scrolling is disabled.
            if (mposition <= 0) {
                mposition = 0;
                offset = event.getRawX() - mposition;
            } else if (mposition >= -scrollLoc) {
                mposition = -scrollLoc;
                offset = event.getRawX() - mposition;
            }

            requestLayout();
            invalidate();
            return true;
        }
    }

    private Path average = new Path();
    private ArrayList<PointF> points = new ArrayList<>();

    @Override
    protected void onDraw(Canvas canvas) {
        setInset(true);
        mBoundsF = getBounds();

        mPaint[0].setColor(colors[0]);
        mPaint[0].setTextAlign(Paint.Align.CENTER);
        mPaint[0].setFakeBoldText(true);
        canvas.rotate(0, mBoundsF.centerX(), mBoundsF.centerY());
        mPaint[0].setStyle(Paint.Style.FILL);
        mPaintWhite.setStyle(Paint.Style.STROKE);

        int boxSize = getRealPix(40);
        int padding = getRealPix(5);
        int amountToAverage = 15;

        if ((boxSize + padding) * scores.length > getWidth()) {
            // E.g. bars 40 px wide with 5 px padding: 15 scores need 675 px. In a 500 px view
            // scrollLoc = -(675 - 500) - 5 = -180.
            scrollLoc = -(((boxSize + padding) * scores.length) - getWidth()) - padding;
        } else {
            scrollLoc = 0;
        }

        average.reset();
        points.clear();

        Paint paint = mPaintWhite;
        paint.setTextSize(boxSize / 2f);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);

        for (int i = 0; i < scores.length; i++) {
            int currentAmount = boxSize;
            // With the numbers above and mposition 0, bar 14 starts at 5 + 630 - 180 = 455 and
            // ends at 495, inside the view.
            float location = padding + (boxSize + padding) * i + scrollLoc;
            location += mposition;
            // Bars more than two widths to the left or one width to the right are skipped, and
            // they add no point to the average line either.
            if (location < -boxSize*2) continue;
            if (location > getWidth()+boxSize) continue;
            // Bar height as a fraction of the view, so the top score fills the full height.
            float mH = scores[i]/topScoreScale;

            canvas.drawRect(location, (1-mH)*getHeight(),
                    location + currentAmount, getHeight(),
                    mPaint[0]);

            canvas.drawText(""+(int)scores[i], location + (currentAmount/2), getHeight() * 9/10, paint);

            // Window of up to the previous 15 scores plus this one.
            int lower_bound = ((i - amountToAverage) < 0) ? 0 : i - amountToAverage;

            float total = (1 + i - lower_bound);
            float avg = 0;
            // The loop runs while j <= i, so score i is included. Each term is one bar's top as a
            // fraction from the view's top, so avg is the mean bar top. E.g. scores 200 and 230
            // with top 230 give (0.130 + 0) / 2 ≈ 0.065.
            for (int j = lower_bound; (j-1) < i; j++) {
                avg += (1-(scores[j] / topScoreScale))/total;
            }
            mPaintBlack.setStyle(Paint.Style.FILL);
            // The first score, or a point more than half a bar past the left edge, starts a new
            // subpath instead of joining the previous point.
            if (!(location < -currentAmount/2) && i != 0) {
                average.lineTo(location + currentAmount / 2, avg * getHeight());
            } else {
                average.moveTo(location + currentAmount / 2, avg * getHeight());
            }
            points.add(new PointF(location + currentAmount/2, avg * getHeight()));

        }
        mPaint[0].setColor(colors[1]);
        mPaint[0].setStyle(Paint.Style.STROKE);
        mPaint[0].setStrokeWidth(getRealPix(3));
        canvas.drawPath(average, mPaint[0]);

        // Dots go after the line so they sit on top of it.
        for (PointF p : points) {
            canvas.drawCircle(p.x, p.y, getRealPix(5), mPaintBlack);
        }
    }

    /**
     * Sets the scale to the largest score; if every score is zero or below, it stays 0.
     */
    private void calculateScale() {
        topScoreScale = 0;
        for (float score : scores) {
            if (topScoreScale < score) {
                topScoreScale = score;
            }
        }
    }

    public float[] getValues() { return scores; }

    /**
     * Resetting the drag position means a graph leaving preview starts at its rest position.
     */
    public void isPreview(boolean p) {
        preview = p;
        mposition = 0;
    }

    public void setValues(float[] values) {
        scores = values;
        calculateScale();
        requestLayout();
        invalidate();
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        requestLayout();
        invalidate();
    }
}
