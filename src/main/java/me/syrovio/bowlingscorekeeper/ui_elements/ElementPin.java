/*
 * Renders a stylised bowling pin into a square bitmap, optionally with a shaded crescent on its
 * left or right side. The constructor builds every outline once, as arcs in a fixed 1000×1000
 * space, from ovals sized as proportions of that space. draw then scales that space down to mSize
 * pixels and rotates it, so changeSize and changeShadowType only affect the next draw call.
 */
package me.syrovio.bowlingscorekeeper.ui_elements;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

public class ElementPin {
    public static String LEFT = "left";
    public static String RIGHT = "right";
    public static String NONE = "none";

    /**
     * Edge length in pixels of the bitmap draw returns. Paths never depend on it, because draw
     * scales by mSize/1000.
     */
    private int mSize;

    private Paint basePaint;
    private Paint stripPaint;
    private Paint shadowPaint;
    private Path bodyPath;
    private Path leftStripPath;
    private Path rightStripPath;
    private Path shadowLeftPath;
    private Path shadowRightPath;

    /**
     * Compared against LEFT and RIGHT in draw to pick a shadow path; any other value draws no
     * shadow.
     */
    private String sType;

    public ElementPin(int s, int primaryColor, int secondaryColor, int shadowColor, String shadowType) {
        mSize = s;
        sType = shadowType;

        // Paints
        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        basePaint.setColor(primaryColor);
        basePaint.setStyle(Paint.Style.FILL);
        stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        stripPaint.setColor(secondaryColor);
        stripPaint.setStyle(Paint.Style.FILL);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(shadowColor);
        shadowPaint.setStyle(Paint.Style.FILL);

        // Paths
        Point pBase = new Point((int)(getWidth() * 0.294), (int)(getWidth() * 0.624));
        // Each point packs a width (x) and height (y) as fractions of the 1000-unit space, e.g.
        // pBase is 294 wide and 624 tall.
        Point pSide = new Point((int)(getWidth() * 0.206), (int)(getWidth() * 0.374));
        Point pTopUnder = new Point((int)(getWidth() * 0.147), (int)(getWidth() * 0.330));
        Point pTopTop = new Point((int)(getWidth() * 0.147), (int)(getWidth() * 0.136));
        Point pShadow = new Point((int)(getWidth() * 0.150), (int)(getWidth() * 0.917));

        // With pBase (294, 624) this spans x 353..647 and y 373..1031, so the base oval pokes past
        // the bottom edge and only its upper part shows.
        RectF baseOval = new RectF((getWidth() - pBase.x) / 2,
                getHeight() - pBase.y - (int)(pBase.y * 0.005),
                (getWidth() + pBase.x) / 2,
                getHeight() + (int)(pBase.y * 0.05));
        // Head cap: x 426..573 (853/2 truncates to 426), y 0..136.
        RectF topOval = new RectF((getWidth() - pTopTop.x) / 2,
                                     0,
                                     (getWidth() - pTopTop.x) / 2 + pTopTop.x,
                                     pTopTop.y);
        RectF topUnderOval = new RectF((getWidth() - pTopUnder.x) / 2,
                0 + pTopTop.y / 2 - pTopUnder.y / 2,
                (getWidth() + pTopUnder.x) / 2,
                0 + pTopTop.y / 2 + pTopUnder.y / 2);
        // The side ovals are centred on the left and right edges of baseOval, e.g. the left one
        // spans x 250..456 and y 80..474.
        RectF leftOval = new RectF((getWidth() - pBase.x) / 2 - pSide.x / 2,
                (int)(0.080 * getHeight()),
                (getWidth() - pBase.x) / 2 + pSide.x / 2,
                (int)(0.100 * getHeight()) + pSide.y);
        RectF rightOval = new RectF((getWidth() + pBase.x) / 2 - pSide.x / 2,
                (int)(0.080 * getHeight()),
                (getWidth() + pBase.x) / 2 + pSide.x / 2,
                (int)(0.100 * getHeight()) + pSide.y);

        /// BASE BASE
        RectF baseBase = new RectF((getWidth() - pTopTop.x) / 2,
                getHeight() - (int)(pBase.y * 0.05),
                (getWidth() + pTopTop.x) / 2,
                getHeight());
        /// BASE BASE


        /// Shadow Paths ////
        RectF shadowL = new RectF((getWidth() - pTopTop.x) / 2 - (pShadow.x * 3 / 5),
                getHeight() - pShadow.y,
                (getWidth() - pTopTop.x) / 2 + (pShadow.x * 2 / 5),
                getHeight() - (int)(pBase.y * 0.05) / 2);
        // The two shadow ovals sit at the base, mirrored about the centre line; each reaches 3/5
        // of pShadow.x outward and 2/5 inward from the head's edge.
        RectF shadowR = new RectF((getWidth() + pTopTop.x) / 2 - (pShadow.x * 2 / 5),
                getHeight() - pShadow.y,
                (getWidth() + pTopTop.x) / 2 + (pShadow.x * 3 / 5),
                getHeight() - (int)(pBase.y * 0.05) / 2);
        /// Shadow Paths ////

        // ARCS!!
        bodyPath = new Path();
        // Angles are degrees clockwise from 3 o'clock, and negative sweeps run anticlockwise.
        // addArc opens the contour and each arcTo joins from the previous end with a straight
        // line, so the chain goes round the base, up the left side, over the head and down the
        // right side to close near its start.
        bodyPath.addArc(baseOval, -55, 115);           // Base bottom
        bodyPath.arcTo(baseBase, 0, 180);               // Base
        bodyPath.arcTo(baseOval, 120, 115);            // Base bottom
        bodyPath.arcTo(leftOval, 50, -70);              // Left side
        bodyPath.arcTo(topUnderOval, 180 - 30, 30);     // Top Bottom
        bodyPath.arcTo(topOval, 180, 180);              // Top Top
        bodyPath.arcTo(topUnderOval, 0, 30);            // Top Bottom (Mirror of 3 units above)
        bodyPath.arcTo(rightOval, 180 + 20, -70);       // Right Side (Back at starting loc)
        bodyPath.arcTo(baseOval, -55, 5);               // Base
        // ARCS!!

        leftStripPath = new Path();
        // Each stripe joins a short arc on leftOval to a short arc on rightOval, so the filled
        // band spans the whole body width. The top stripe uses angles 0..-15, the bottom one
        // 30..15.
        leftStripPath.addArc(leftOval, 0, -15);         // Left first stripe (top)
        leftStripPath.arcTo(rightOval, 180 + 15, -15);         // Right first stripe (top)
        leftStripPath.arcTo(leftOval, 0, -5);           // Left to join them

        rightStripPath = new Path();
        rightStripPath.addArc(leftOval, 30, -15);       // Left second stripe (bottom)
        rightStripPath.arcTo(rightOval, 180 - 15, -15);       // Right second stripe (bottom)
        rightStripPath.arcTo(leftOval, 30, -5);         // Left to join them

        // Each shadow path retraces one half of the body outline and closes it through its shadow
        // oval, leaving a crescent along that side.
        shadowLeftPath = new Path();
        shadowLeftPath.addArc(baseOval, 180 - 60, 115);           // Base bottom
        shadowLeftPath.arcTo(leftOval, 50, -70);             // Left side
        shadowLeftPath.arcTo(topUnderOval, 180 - 30, 30);   // Top Bottom
        shadowLeftPath.arcTo(shadowL, 180 - 240, 130);
        shadowLeftPath.arcTo(baseOval, 180 - 60, 5);              // Base

        shadowRightPath = new Path();
        shadowRightPath.addArc(baseOval, -55, 115);           // Base bottom
        shadowRightPath.arcTo(shadowR, 180 - 70, 130);
        shadowRightPath.arcTo(topUnderOval, 0, 30);    // Top Bottom
        shadowRightPath.arcTo(rightOval, 180 + 20, -70);     // Right side
        shadowRightPath.arcTo(baseOval, -55, 5);              // Base
    }

    public Bitmap draw(float rotation) {
        // Bitmap.createBitmap rejects a zero or negative size, which is why changeSize never
        // stores 0.
        Bitmap b = Bitmap.createBitmap(getSize(), getSize(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);

        canvas.scale(((float)mSize) / 1000, ((float)mSize) / 1000);
        // The rotation comes after the scale, so the pivot (500, 500) is in the 1000-unit space,
        // which is the bitmap's centre.
        canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);

        canvas.drawPath(bodyPath, basePaint);         // body
        // The shadow is drawn over the body, and the stripes go last so they stay visible across
        // the shadow.
        if (sType == ElementPin.LEFT)
            canvas.drawPath(shadowLeftPath, shadowPaint);
        else if (sType == ElementPin.RIGHT)
            canvas.drawPath(shadowRightPath, shadowPaint);

        canvas.drawPath(leftStripPath, stripPaint);   // First stripe
        canvas.drawPath(rightStripPath, stripPaint);  // Second stripe

        return b;
    }

    private int getWidth() {
        return 1000;
    }
    private int getHeight() {
        return 1000;
    }

    public int getSize() {
        return mSize;
    }
    public void changeSize(int tsize) {
        // Zero becomes 1 so that draw can still create a bitmap; other values, negative ones
        // included, are stored as given.
        if (tsize == 0) {
            mSize = 1;
        } else {
            mSize = tsize;
        }
    }

    /**
     * Takes effect on the next draw; the shadow paths for both sides already exist.
     */
    public void changeShadowType(String shadowType) {
        sType = shadowType;
    }
}
