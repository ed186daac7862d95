/*
 * Custom view that draws a ribbon banner: a center band holding a message, two notched ribbon ends
 * with darker fold triangles, and a fixed "AVERAGE SCORE" label at the bottom. setValue sets the
 * fill color, derives the darker fold color through ColorTools, stores the message and asks for
 * layout and redraw. onMeasure forces the height to a fifth of the width, and onDraw rebuilds
 * every path from the current bounds on each pass.
 */
package me.syrovio.bowlingscorekeeper.ui_elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import me.syrovio.bowlingscorekeeper.R;

public class BannerView extends AnimationElementBlockView {

    private String message = "";

    public BannerView(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets the default message "0" and fill F9A825.
     */
    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setValue("0", "F9A825");
    }

    // Left ribbon end
    private Path left_r = new Path();

    // Left ribbon fold shadow
    private Path left_s = new Path();

    // Right ribbon end
    private Path right_r = new Path();

    // Right ribbon fold shadow
    private Path right_s = new Path();

    private Rect middle = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        setInset(true);
        // Bounds are read again on every draw, so the shapes follow size changes.
        mBoundsF = getBounds();


        Paint textPaint;
        // Chooses the text paint by fill brightness: F9A825 gives (249+168+37)/765 ≈ 0.59, above
        // 0.5, so the white paint is used.
        if (ColorTools.getBrightness(mPaint[0].getColor()) > 0.5f)
            textPaint = mPaintWhite;
        else
            textPaint = mPaintBlack;

        // Text is half the banner height, and its baseline sits height/12 below the center: a
        // 200px banner gives 100px text with its baseline 16.7px below center.
        textPaint.setTextSize(mBoundsF.height() / 2.0f);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);


        // Each path is a reused field, so reset clears the previous frame's shape. The left end
        // runs from a quarter of the height down to the bottom, with its notch reaching 20dp in at
        // five eighths of the height and its inner edge at 60dp.
        left_r.reset();
        left_r.moveTo(0, (mBoundsF.height() * 1.0f / 4.0f));
        left_r.lineTo(getRealPix(20), (mBoundsF.height() * 5.0f / 8.0f));
        left_r.lineTo(0, (mBoundsF.height()));
        left_r.lineTo(getRealPix(60), (mBoundsF.height()));
        left_r.lineTo(getRealPix(60), (mBoundsF.height() * 1.0f / 4.0f));
        left_r.close();

        // Fold shadow: a triangle between 40dp and 60dp across the bottom quarter, filled with the
        // darker paint.
        left_s.reset();
        left_s.moveTo(getRealPix(40), (mBoundsF.height() * 3.0f / 4.0f));
        left_s.lineTo(getRealPix(60), (mBoundsF.height() * 3.0f / 4.0f));
        left_s.lineTo(getRealPix(60), (mBoundsF.height()));
        left_s.close();

        // Mirror of the left end, measured in from the right edge.
        right_r.reset();
        right_r.moveTo(mBoundsF.width(), (mBoundsF.height() * 1.0f / 4.0f));
        right_r.lineTo(mBoundsF.width() - getRealPix(20.0f), (mBoundsF.height() * 5.0f / 8.0f));
        right_r.lineTo(mBoundsF.width(), (mBoundsF.height()));
        right_r.lineTo(mBoundsF.width() - getRealPix(60.0f), (mBoundsF.height()));
        right_r.lineTo(mBoundsF.width() - getRealPix(60.0f), (mBoundsF.height() * 1.0f / 4.0f));
        right_r.close();

        right_s.reset();
        right_s.moveTo(mBoundsF.width() - getRealPix(40), (mBoundsF.height() * 3.0f / 4.0f));
        right_s.lineTo(mBoundsF.width() - getRealPix(60), (mBoundsF.height() * 3.0f / 4.0f));
        right_s.lineTo(mBoundsF.width() - getRealPix(60), (mBoundsF.height()));
        right_s.close();

        // The band runs from 40dp in on each side, down to three quarters of the height, so it
        // overlaps the inner 20dp of each end.
        middle.set(getRealPix(40), 0, (int) (mBoundsF.width() - getRealPix(40)), (int) (mBoundsF.height() * 3.0f / 4.0f));

        // Order matters: ends and shadows first, then the band covers their overlap, then the text
        // lands on top.
        canvas.drawPath(right_r, mPaint[0]);
        canvas.drawPath(right_s, mPaint[1]);
        canvas.drawPath(left_r, mPaint[0]);
        canvas.drawPath(left_s, mPaint[1]);
        canvas.drawRect(middle, mPaint[0]);
        canvas.drawText(message, mBoundsF.centerX(),
                mBoundsF.centerY() + (mBoundsF.height() * 1.0f / 12.0f), textPaint);


        Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setFakeBoldText(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PT, 6, getResources().getDisplayMetrics()));
        labelPaint.setColor(getResources().getColor(R.color.primaryFocused));
        // The label's baseline sits on the bottom edge, below the band.
        canvas.drawText("AVERAGE SCORE", mBoundsF.centerX(), mBoundsF.height(), labelPaint);


    }

    /* Overriding measure to make the aspect ratio
     * 5 to 1
     *
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A width of 1000px yields an exact height of 200px, keeping the 5:1 shape.
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(
                        View.MeasureSpec.getSize(widthMeasureSpec)/5,
                        View.MeasureSpec.EXACTLY));
    }

    /**
     * color is six hex digits with no '#'; the fold color is darkened by 0x44 on each channel.
     */
    public void setValue(String message, String color) {
        mPaint[0].setColor(Color.parseColor("#" + color));
        mPaint[1].setColor(Color.parseColor("#" + ColorTools.darkenColor(color, "44")));
        this.message = message;
        requestLayout();
        invalidate();
    }

}
