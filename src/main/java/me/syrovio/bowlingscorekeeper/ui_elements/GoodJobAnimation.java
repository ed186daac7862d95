/*
 * Plays a celebratory pin animation. A centre pin grows from nothing to the view's smaller side,
 * then two side pins tilt outward and slide apart behind it. animateThis runs both phases as one
 * AnimationSet, and each phase only updates the fields onDraw reads. onSizeChanged must run before
 * the side pins have a usable size.
 */
package me.syrovio.bowlingscorekeeper.ui_elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

public class GoodJobAnimation extends View {
    /**
     * Zero until onSizeChanged runs, so the side pins are built with size 0 and resized there.
     */
    private int endScale;
    private int endRotation = 15;

    /**
     * Current pixel size of the centre pin, driven by the first animation phase.
     */
    private int scale = 1;
    private int sideRotation = 0;
    private ElementPin mainPin;
    private ElementPin leftPin;
    private ElementPin rightPin;

    public GoodJobAnimation(Context context) {
        this(context, null);
    }

    public GoodJobAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);

        scale = 1;

        // The centre pin has no shadow. The side pins shade their outer sides (LEFT and RIGHT) and
        // keep their full size for the whole animation.
        mainPin = new ElementPin(scale, Color.argb(255, 248, 248, 248), Color.parseColor("#FF9999"), Color.parseColor("#dddddd"), ElementPin.NONE);
        leftPin = new ElementPin(endScale, Color.parseColor("#EEEEEE"), Color.parseColor("#FF9999"), Color.parseColor("#dddddd"), ElementPin.LEFT);
        rightPin = new ElementPin(endScale, Color.parseColor("#EEEEEE"), Color.parseColor("#FF9999"), Color.parseColor("#dddddd"), ElementPin.RIGHT);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The pins grow to the view's smaller side.
        endScale = Math.min(w, h);
        leftPin.changeSize(endScale);
        rightPin.changeSize(endScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A scale of 0 at the animation's start becomes size 1 inside changeSize.
        mainPin.changeSize(scale);

        if (Math.abs(sideRotation) > 0) {
            // The offsets grow with sideRotation / endRotation. For a 400 px centre pin at full
            // rotation, each side pin shifts 100 px sideways and 16 px down.
            canvas.drawBitmap(leftPin.draw(-sideRotation),
                    ((getWidth() - mainPin.getSize()) / 2) - (mainPin.getSize()/(float)4) * sideRotation / endRotation,
                    (getHeight() - mainPin.getSize()) / 2 + (mainPin.getSize()/(float)25) * sideRotation / endRotation,
                    null);
            canvas.drawBitmap(rightPin.draw(sideRotation),
                    ((getWidth() - mainPin.getSize()) / 2) + (mainPin.getSize()/(float)4) * sideRotation / endRotation,
                    (getHeight() - mainPin.getSize()) / 2 + (mainPin.getSize()/(float)25) * sideRotation / endRotation,
                    null);
        }
        // Drawn last so the centre pin covers the inner parts of the side pins.
        canvas.drawBitmap(mainPin.draw(0),
                (getWidth() - mainPin.getSize()) / 2,
                (getHeight() - mainPin.getSize()) / 2,
                null);
    }

    public void animateThis() {
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Grows the pin from 0 to endScale over 1000 ms, e.g. interpolated time 0.5 with
                // endScale 400 gives 200, and forces a redraw.
                scale = (int)(endScale * interpolatedTime);
                requestLayout();
                invalidate();
            }

            @Override
            protected Animation clone() throws CloneNotSupportedException {
                return super.clone();
            }
        };
        a.setDuration(1000);
        a.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
        Animation b = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Tilts the side pins from 0 to 15 degrees; it does not invalidate, so its values
                // show through the redraws requested elsewhere.
                sideRotation = (int)(endRotation * interpolatedTime);

            }

            @Override
            protected Animation clone() throws CloneNotSupportedException {
                return super.clone();
            }
        };
        b.setDuration(400);
        // Starts right when the growth phase's 1000 ms ends, so the pins only fan out once the
        // centre pin is full size.
        b.setStartOffset(1000);
        b.setInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator);
        AnimationSet animationSet = new AnimationSet(getContext(), null);
        animationSet.addAnimation(a);
        animationSet.addAnimation(b);
        startAnimation(animationSet);

    }
}
