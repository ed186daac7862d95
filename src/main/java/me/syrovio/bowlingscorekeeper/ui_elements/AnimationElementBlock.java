/*
 * Base Drawable that holds the paints, progress and value shared by the animated chart pieces; it
 * draws nothing itself, so subclasses override draw and use the bounds kept in mBoundsF. The
 * constructor fills three primary and three secondary paints from the given colors and gives each
 * the same border width in pixels. setAlpha and setColorFilter pass their values on to those
 * paints. Bounds arrive through onBoundsChange, which copies them into a float rectangle and can
 * shrink it by half a stroke.
 */
package me.syrovio.bowlingscorekeeper.ui_elements;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import me.syrovio.bowlingscorekeeper.R;

public class AnimationElementBlock extends Drawable {

    protected RectF mBoundsF;
    protected Paint mPaint[] = new Paint[]{new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG)};
    protected Paint mPaintSec[] = new Paint[]{new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG)};
    protected Paint mPaintBlack = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mPaintWhite = new Paint(Paint.ANTI_ALIAS_FLAG);


    protected float mValue;

    //Goes from 0 to 1
    protected float mProgress;

    private float density;

    private boolean isInset = false;


    /**
     * Both color arrays must hold at least three entries, since indices 0 to 2 are read. The
     * display density is read once here and kept for getRealPix.
     */
    public AnimationElementBlock(int[] priColor, int[] secColor, float widthDp, Activity con, float progress, float value) {
        for (int i = 0; i < 3; i++) {
            mPaint[i].setColor(priColor[i]);
            mPaintSec[i].setColor(secColor[i]);
        }
        mPaintBlack.setColor(con.getResources().getColor(R.color.black));
        mPaintWhite.setColor(con.getResources().getColor(R.color.white));

        DisplayMetrics metrics = new DisplayMetrics();
        con.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // For example, widthDp 2 at density 3 gives a 6px stroke on all six colored paints.
        float borderWidth = widthDp * metrics.density;
        for (int i = 0; i < 3; i++) {
            mPaint[i].setStrokeWidth(borderWidth);
            mPaintSec[i].setStrokeWidth(borderWidth);
        }

        mValue = value;
        mProgress = progress;

        density = metrics.density;
    }

    //Converts dp to pixels
    protected int getRealPix(float pix) {
        // Truncates toward zero: 10dp at density 2.625 is 26.25, returned as 26.
        return (int) (density * pix);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mBoundsF = new RectF(bounds);

        // Adjust the bounds for half stroke width
        int strokeWidth_half = (int) (mPaint[0].getStrokeWidth() / 2 + 0.5f);

        // Insets only if setInset(true) ran before this bounds change; otherwise mBoundsF matches
        // the full bounds.
        if (isInset)
            mBoundsF.inset(strokeWidth_half, strokeWidth_half);
    }

    // Takes effect on the next bounds change
    protected void setInset(boolean insetVal) {
        this.isInset = insetVal;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
        for (int j = 0; j < 3; j++) {
            mPaint[j].setAlpha(alpha);
            mPaintSec[j].setAlpha(alpha);
        }
        mPaintBlack.setAlpha(alpha);
        mPaintWhite.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The black and white paints get no filter here, though setAlpha above does reach them.
        for (int i = 0; i < 3; i++) {
            mPaint[i].setColorFilter(colorFilter);
            mPaintSec[i].setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
