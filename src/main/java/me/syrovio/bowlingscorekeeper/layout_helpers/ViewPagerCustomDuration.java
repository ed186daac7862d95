/*
 * Both constructors swap the pager's own scroller for one that multiplies every requested scroll
 * duration by scrollFactor. A factor of 2 turns a 200 ms page scroll into 400 ms. If the
 * reflection fails, the error is printed and the pager keeps its own scroller, so
 * setScrollDurationFactor then changes nothing on screen.
 */
package me.syrovio.bowlingscorekeeper.layout_helpers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose page changes scroll setScrollDurationFactor times as long as usual. ViewPager
 * keeps its scroller private, so it is swapped in by reflection.
 */
public class ViewPagerCustomDuration extends ViewPager {

    private ScrollerCustomDuration mScroller;

    public ViewPagerCustomDuration(Context context) {
        super(context);
        postInitViewPager();
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    private void postInitViewPager() {
        mScroller = new ScrollerCustomDuration(getContext());
        try {
            // The name must match ViewPager's private field exactly, since it is looked up by
            // string.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScrollDurationFactor(double scrollFactor) {
        mScroller.scrollFactor = scrollFactor;
    }

    private static class ScrollerCustomDuration extends Scroller {

        // The same quintic ease-out ViewPager's own scroller uses.
        private static final Interpolator INTERPOLATOR = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                // Maps 0 to 0 and 1 to 1 with a fast start; for example, t = 0.5 gives 1 - 0.03125
                // = 0.96875.
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        };

        private double scrollFactor = 1;

        ScrollerCustomDuration(Context context) {
            super(context, INTERPOLATOR);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The cast truncates; for example, 250 ms at a factor of 1.5 gives 375 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
        }
    }
}
