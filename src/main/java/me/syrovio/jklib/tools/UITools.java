/*
 * Android helpers: dp2px scales density-independent pixels by the display density, and
 * getScreenDimens reads the default display's size in pixels.
 */
package me.syrovio.jklib.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;

public class UITools {

    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static Point getScreenDimens(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }
}
