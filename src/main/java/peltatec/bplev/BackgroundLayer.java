/*
 * Draws a bordered background by passing a BorderDrawer, configured in setSkin with fixed factors
 * and the skin's palette, to BorderDrawer.drawBorder along with a rounded corner radius.
 */
package peltatec.bplev;

import android.graphics.Canvas;

class BackgroundLayer {
    private final BorderDrawer shape = new BorderDrawer();
    private int radius = 0;

    BackgroundLayer(PaintBuilder _skin, float _radius) {
        this.setSkin(_skin, _radius);
    }

    void setSkin(PaintBuilder _skin, float _radius) {
        this.shape.setFactors(1.15f, 1.3f, 0.85f, 0.7f);
        this.shape.setPalette(_skin);
        this.radius = MathUtils.roundToInt(_radius);
    }

    void drawAt(Canvas canvas, int posX, int posY, int width, int height) {
        BorderDrawer.drawBorder(canvas, this.shape, posX, posY, width, height, this.radius);
    }
}
