/*
 * Drawable that animates a horizontal bar chart of five scores. A vertical axis strip grows with
 * progress, and each bar's length scales with its score over 12 and with progress. A bitmap from
 * ElementPin, fetched with 360 times progress as its argument, is placed at the tip of the second
 * bar. draw uses mBoundsF, so bounds must be set before the first draw.
 */
package me.syrovio.bowlingscorekeeper.ui_elements;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;

public class ElementBarGraph extends AnimationElementBlock {

    /**
     * Needs at least five entries, because draw reads indices 0 to 4.
     */
    private ArrayList<Integer> mScores;
    ElementPin pin;

    public ElementBarGraph(int[] priColor, int[] secColor, float widthDp, Activity con, float progress, float value, ArrayList<Integer> scores) {
        super(priColor, secColor, widthDp, con, progress, value);

        mScores = scores;
        pin = new ElementPin(getRealPix(200), Color.parseColor("#EEEEEE"), Color.parseColor("#FF9999"), Color.parseColor("#dddddd"), ElementPin.NONE);
    }

    public ElementBarGraph(int[] priColor, int[] secColor, float widthDp, Activity con, float progress, float value) {
        // With no scores given, every bar is empty.
        this(priColor, secColor, widthDp, con, progress, value, new ArrayList<Integer>(Arrays.asList(0, 0, 0, 0, 0)));
    }


    @Override
    public void draw(Canvas canvas) {

        // Bars are 20dp tall and shifted up by this 10dp, so each one is centered on its row line.
        int offset = getRealPix(10);

        // Axis strip spanning 5dp to 20dp across; its height grows from 0 to the full height as
        // progress goes to 1.
        Rect vert_rect = new Rect(getRealPix(5), 0, getRealPix(20), (int) (mBoundsF.height() * mProgress));

        Rect dark_rect1 = new Rect(getRealPix(20), ((int) mBoundsF.height() / 6) - offset, (int) (mBoundsF.width() * (mProgress)), ((int) mBoundsF.height() / 6) + getRealPix(20) - offset);
        Rect dark_rect2 = new Rect(getRealPix(20), ((int) mBoundsF.height() / 3) - offset, (int) (mBoundsF.width() * (mProgress)), ((int) mBoundsF.height() / 3) + getRealPix(20) - offset);
        Rect dark_rect3 = new Rect(getRealPix(20), ((int) mBoundsF.height() / 2) - offset, (int) (mBoundsF.width() * (mProgress)), ((int) mBoundsF.height() / 2) + getRealPix(20) - offset);
        Rect dark_rect4 = new Rect(getRealPix(20), ((int) mBoundsF.height() * 2 / 3) - offset, (int) (mBoundsF.width() * (mProgress)), ((int) mBoundsF.height() * 2 / 3) + getRealPix(20) - offset);
        Rect dark_rect5 = new Rect(getRealPix(20), ((int) mBoundsF.height() * 5 / 6) - offset, (int) (mBoundsF.width() * (mProgress)), ((int) mBoundsF.height() * 5 / 6) + getRealPix(20) - offset);

        // Rows sit at 1/6, 1/3, 1/2, 2/3 and 5/6 of the height, using integer division after the
        // height is truncated. The right edge is width × score/12 × progress: width 400px, score 6
        // and progress 0.5 give 100px, and a score above 12 runs past the width. Bars start at
        // 20dp, next to the axis.
        Rect prim_rect1 = new Rect(getRealPix(20), ((int) mBoundsF.height() / 6) - offset, (int) (mBoundsF.width() * (mScores.get(0) / 12.0) * (mProgress)), ((int) mBoundsF.height() / 6) + getRealPix(20) - offset);
        Rect prim_rect2 = new Rect(getRealPix(20), ((int) mBoundsF.height() / 3) - offset, (int) (mBoundsF.width() * (mScores.get(1) / 12.0) * (mProgress)), ((int) mBoundsF.height() / 3) + getRealPix(20) - offset);
        Rect prim_rect3 = new Rect(getRealPix(20), ((int) mBoundsF.height() / 2) - offset, (int) (mBoundsF.width() * (mScores.get(2) / 12.0) * (mProgress)), ((int) mBoundsF.height() / 2) + getRealPix(20) - offset);
        Rect prim_rect4 = new Rect(getRealPix(20), ((int) mBoundsF.height() * 2 / 3) - offset, (int) (mBoundsF.width() * (mScores.get(3) / 12.0) * (mProgress)), ((int) mBoundsF.height() * 2 / 3) + getRealPix(20) - offset);
        Rect prim_rect5 = new Rect(getRealPix(20), ((int) mBoundsF.height() * 5 / 6) - offset, (int) (mBoundsF.width() * (mScores.get(4) / 12.0) * (mProgress)), ((int) mBoundsF.height() * 5 / 6) + getRealPix(20) - offset);

        // Axis in the first secondary paint, then the bars on top in the first primary paint.
        canvas.drawRect(vert_rect, mPaintSec[0]);

        canvas.drawRect(prim_rect1, mPaint[0]);
        canvas.drawRect(prim_rect2, mPaint[0]);
        canvas.drawRect(prim_rect3, mPaint[0]);
        canvas.drawRect(prim_rect4, mPaint[0]);
        canvas.drawRect(prim_rect5, mPaint[0]);

        // The bitmap's left edge goes at the second bar's right end and its top at that bar's top.
        Bitmap draw = pin.draw(360 * mProgress);
        canvas.drawBitmap(draw, (int) (mBoundsF.width() * (mScores.get(1) / 12.0) * (mProgress)), ((int) mBoundsF.height() / 3) - offset, null);

    }

}
