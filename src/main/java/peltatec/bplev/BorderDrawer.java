/*
 * Draws a bevelled rectangle: an inner area filled with the palette paint, surrounded by thickness
 * rings of one-pixel lines in four shades derived from the palette by per-side factors. Shades are
 * computed only in setPalette, so setFactors takes effect at the next setPalette call, and drawing
 * needs setPalette to have run.
 */
package peltatec.bplev;

import android.graphics.Canvas;
import android.graphics.Paint;

class BorderDrawer
{
    private final PaintBuilder leftShade = new PaintBuilder();
    private final PaintBuilder rightShade = new PaintBuilder();
    private final PaintBuilder topShade = new PaintBuilder();
    private final PaintBuilder bottomShade = new PaintBuilder();
    private float leftFactor = 1.4f;
    private float topFactor = 1.4f;
    private float rightFactor = 0.7f;
    private float bottomFactor = 0.7f;
    private PaintBuilder colorSet;

    static void drawBorder(Canvas canvas, BorderDrawer borderDrawer, int x, int y, int width, int height, int thickness)
    {
        drawBorderAlpha(canvas,borderDrawer, x, y, width, height, thickness, 0xFF);
    }

    /**
     * Alpha is set only on the fill paint; the edge lines use the shade paints unchanged. Example:
     * a 10 by 6 box at 0,0 with thickness 2 fills from (2,2) to (8,4), then draws rings at offsets
     * 0 and 1, whose top and bottom lines span the ring's width while the side lines start one
     * pixel below the top line.
     */
    static void drawBorderAlpha(Canvas canvas, BorderDrawer borderDrawer, int x, int y, int width, int height, int thickness, int alpha)
    {
        int leftX = x + thickness;
        int topY = y + thickness;
        Paint paint = borderDrawer.colorSet.getPaint();
        paint.setAlpha(alpha);
        canvas.drawRect(leftX, topY, leftX + width - 2 * thickness, topY + height - 2 * thickness, paint);
        int rightX = x + width - 1;
        int bottomY = y + height - 1;
        for (int hi = 0; hi < thickness; ++hi)
        {
            leftX = x + hi;
            rightX = x + width - 1 - hi;
            topY = y + hi;
            canvas.drawLine(leftX, topY, rightX + 1, topY, borderDrawer.topShade.getPaint());
            bottomY = y + height - 1 - hi;
            canvas.drawLine(leftX, bottomY, rightX + 1, bottomY, borderDrawer.bottomShade.getPaint());
            leftX = x + hi;
            topY = y + hi + 1;
            bottomY = y + height - 1 - hi - 1;
            canvas.drawLine(leftX, topY, leftX, bottomY + 1, borderDrawer.leftShade.getPaint());
            rightX = x + width - 1 - hi;
            canvas.drawLine(rightX, topY, rightX, bottomY + 1, borderDrawer.rightShade.getPaint());
        }
    }

    void setFactors(float leftFactor, float topFactor, float rightFactor, float bottomFactor)
    {
        this.leftFactor = leftFactor;
        this.rightFactor = rightFactor;
        this.topFactor = topFactor;
        this.bottomFactor = bottomFactor;
    }

    void setPalette(PaintBuilder colors)
    {
        this.colorSet = colors;
        PaintBuilder.deriveShade(this.leftShade, this.colorSet, this.leftFactor);
        PaintBuilder.deriveShade(this.rightShade, this.colorSet, this.rightFactor);
        PaintBuilder.deriveShade(this.topShade, this.colorSet, this.topFactor);
        PaintBuilder.deriveShade(this.bottomShade, this.colorSet, this.bottomFactor);
    }
}
