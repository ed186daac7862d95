/*
 * Draws a fixed three-pin graphic from ElementPin bitmaps that are rebuilt at the current height
 * on every draw.
 */
package me.syrovio.bowlingscorekeeper.ui_elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class StaticPin extends View {

    public StaticPin(Context context) {
        super(context);
    }

    public StaticPin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        ElementPin centerPin = new ElementPin(getHeight(), Color.parseColor("#0091ea"), Color.parseColor("#fafafa"), 0, ElementPin.NONE);
        ElementPin sidePin = new ElementPin(getHeight(), Color.parseColor("#007190"), Color.parseColor("#fafafa"), 0, ElementPin.NONE);

        // Side pins are drawn first so the lighter centre pin, drawn last, overlaps them; on a
        // 400-pixel-wide view they sit at x = -100 and x = 100.
        canvas.drawBitmap(sidePin.draw(-20), -getWidth() / 4, 0, null);
        canvas.drawBitmap(sidePin.draw(20), getWidth() / 4, 0, null);
        canvas.drawBitmap(centerPin.draw(0), 0, 0, null);
    }
}
