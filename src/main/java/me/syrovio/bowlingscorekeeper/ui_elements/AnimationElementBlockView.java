package me.syrovio.bowlingscorekeeper.ui_elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import me.syrovio.bowlingscorekeeper.R;

/**
 * View twin of AnimationElementBlock: three primary and three secondary paints, indexed by shade,
 * plus black and white. onDraw paints nothing here; subclasses do the drawing.
 */
public class AnimationElementBlockView extends View {

    protected RectF mBoundsF;
    protected Paint mPaint[] = new Paint[]{new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG)};
    protected Paint mPaintSec[] = new Paint[]{new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(Paint.ANTI_ALIAS_FLAG)};
    protected Paint mPaintBlack = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mPaintWhite = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float density;

    private boolean isInset = false;

    public AnimationElementBlockView(Context context) {
        this(context, null);
    }

    public AnimationElementBlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintBlack.setColor(getResources().getColor(R.color.black));
        mPaintWhite.setColor(getResources().getColor(R.color.white));
        density = getResources().getDisplayMetrics().density;
    }

    //Converts dp to pixels
    protected int getRealPix(float pix) {
        // Truncates toward zero, e.g. 3dp at density 1.5 is 4.5, which becomes 4px.
        return (int) (density * pix);
    }

    /**
     * The view's own area; with inset on, pulled in by half the primary stroke width so strokes
     * stay inside the view.
     */
    protected RectF getBounds() {
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());

        int strokeWidth_half = (int) (mPaint[0].getStrokeWidth() / 2 + 0.5f);

        if (isInset)
            bounds.inset(strokeWidth_half, strokeWidth_half);
        return bounds;
    }

    // Takes effect on the next getBounds
    protected void setInset(boolean insetVal) {
        this.isInset = insetVal;
    }

    /**
     * Stroke width in pixels for all eight paints.
     */
    protected void setLineThickness(float thickness) {
        for (int i = 0; i < 3; i++) {
            mPaint[i].setStrokeWidth(thickness);
            mPaintSec[i].setStrokeWidth(thickness);
        }
        mPaintBlack.setStrokeWidth(thickness);
        mPaintWhite.setStrokeWidth(thickness);
    }

    protected void printLabel(Canvas canvas, String text, float x, float y, Paint paint) {
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Title on the line at y, subtitle on the line below it.
     */
    protected void printLabel(Canvas canvas, String title, String subtitle, float x, float y, Paint paint) {
        canvas.drawText(title, x, y, paint);
        canvas.drawText(subtitle, x, y + paint.getTextSize(), paint);
    }
}
