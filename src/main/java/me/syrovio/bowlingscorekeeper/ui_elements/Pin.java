package me.syrovio.bowlingscorekeeper.ui_elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import me.syrovio.bowlingscorekeeper.R;

public class Pin extends View {

    ElementPin pin;
    int color;
    Paint baseColor;

    public Pin(Context context) {
        this(context, null);
    }

    public Pin(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.Pin,
                0, 0);

        try {
            // 0xffffff is used when the pin colour is unset.
            color = a.getColor(R.styleable.Pin_pinColor, 0xffffff);
        } finally {
            // Recycle in finally so the TypedArray is released even if reading the color throws.
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw from the current height, like StaticPin, in the styled colour.
        pin = new ElementPin(getHeight(), color, Color.parseColor("#fafafa"), 0, ElementPin.NONE);
        canvas.drawBitmap(pin.draw(0), 0, 0, null);
    }

}
