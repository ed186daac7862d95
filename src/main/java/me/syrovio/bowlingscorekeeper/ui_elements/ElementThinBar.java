/*
 * Draws a horizontal progress bar as a Drawable. A full-width band in the secondary colour is
 * filled first, then the leading fraction of it is filled in the primary colour. Bounds arrive
 * through onBoundsChange and must be set before draw runs; progress is fixed when the bar is
 * built.
 */
package me.syrovio.bowlingscorekeeper.ui_elements;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

public class ElementThinBar extends Drawable {

    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint mPaintSec = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint mPaintBlack = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF mBoundsF;
    /**
     * Fraction of the width filled in the primary colour, expected to be 0..1.
     */
    float mProgress;

    /**
     * Creates a new thin progress bar drawable.
     *
     * @param widthDp   Width of the stroke in DP
     * @param dm        Device display metrics, used for determining real pixels from DP
     */
    public ElementThinBar(int priColor, int secColor, float widthDp, DisplayMetrics dm, float progress) {
        mPaint.setColor(priColor);
        mPaintSec.setColor(secColor);
        // Converts dp to pixels, e.g. 4 dp at density 2 gives 8 px.
        float borderWidth = widthDp * dm.density;
        mPaint.setStrokeWidth(borderWidth);
        mPaintSec.setStrokeWidth(borderWidth);
        mProgress = progress;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // draw reads this field, so a draw before any bounds are set would hit a null here.
        mBoundsF = new RectF(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        mPaintSec.setAlpha(alpha);
        mPaintBlack.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
        mPaintSec.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        Log.i("ANIMATION NOTES", "DRAWING");
        Rect fulloutline = new Rect(0, (int) mBoundsF.centerY() - 100, (int) mBoundsF.width(), (int) mBoundsF.centerY() + 100);
        // Both bands are 200 px tall around the vertical centre. With a width of 400 and progress
        // 0.25, the primary band spans x 0..100.
        Rect progress = new Rect(0, (int) mBoundsF.centerY() - 100, (int) (mBoundsF.width()*mProgress), (int) mBoundsF.centerY() + 100);
        canvas.drawRect(fulloutline, mPaintSec);
        canvas.drawRect(progress, mPaint);
    }
}
