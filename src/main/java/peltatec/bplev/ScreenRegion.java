/*
 * Keeps a rectangle with inclusive right and bottom edges, with width, height and a rounded center
 * kept in step whether it is set by edges or by size. It also holds a fill mode, skin and rounded
 * corner radius: draw paints nothing for TRANS, a BackgroundLayer for BG3D and a frame through
 * PaintBuilder.drawFrame otherwise. The BackgroundLayer is made on the first setFill with BG3D and
 * reused after that.
 */
package peltatec.bplev;

import android.graphics.Canvas;

class ScreenRegion {

    private PaintBuilder skin;
    private BackgroundLayer background;
    private FillMode fillMode = FillMode.TRANS;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int width;
    private int height;
    private int centerX;
    private int centerY;
    private int radius;

    /**
     * Midpoint of the inclusive edges, rounded to whole pixels; both setBounds and setSize
     * recompute it.
     */
    private void updateCenter() {
        this.centerX = MathUtils.roundToInt((this.left + this.right) * 0.5f);
        this.centerY = MathUtils.roundToInt((this.top + this.bottom) * 0.5f);
    }

    /**
     * right and bottom are inclusive edges. For example, 10..19 gives width 10.
     */
    void setBounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.width = this.right - this.left + 1;
        this.height = this.bottom - this.top + 1;
        updateCenter();
    }

    /**
     * BG3D drawing needs the BackgroundLayer that only setFill creates, so reach BG3D through
     * setFill first.
     */
    void setFillMode(FillMode mode) {
        this.fillMode = mode;
    }

    void setFill(FillMode mode, PaintBuilder _skin, float r) {
        this.fillMode = mode;
        this.skin = _skin;
        this.radius = MathUtils.roundToInt(r);
        if (this.fillMode == FillMode.BG3D) {
            if (this.background == null) {
                this.background = new BackgroundLayer(this.skin, this.radius);
            } else {
                this.background.setSkin(this.skin, this.radius);
            }
        }
    }

    boolean contains(int x, int y) {
        return MathUtils.inRange(this.left, x, this.right) && MathUtils.inRange(this.top, y, this.bottom);
    }

    void setSize(int x, int y, int w, int h) {
        this.left = x;
        this.top = y;
        this.width = w;
        this.height = h;
        // Inclusive edges: x=10 with w=10 gives right 19, the same rectangle that setBounds with
        // left 10 and right 19 stores.
        this.right = (this.left + this.width) - 1;
        this.bottom = (this.top + this.height) - 1;
        updateCenter();
    }

    void draw(Canvas g) {
        if (this.fillMode != FillMode.TRANS) {
            if (this.fillMode == FillMode.BG3D) {
                this.background.drawAt(g, this.left, this.top, this.width, this.height);
            } else {
                PaintBuilder.drawFrame(g, this.skin, this.radius, this.left, this.top, this.right, this.bottom, true);
            }
        }
    }

    /**
     * Same as setSize, with the arguments in x, w, y, h order.
     */
    void setSizeSwapped(int x, int w, int y, int h) {
        setSize(x, y, w, h);
    }

    int getLeft() {
        return this.left;
    }

    int getRight() {
        return this.right;
    }

    int getTop() {
        return this.top;
    }

    int getBottom() {
        return this.bottom;
    }

    int getWidth() {
        return this.width;
    }

    int getHeight() {
        return this.height;
    }

    int getCenterX() {
        return this.centerX;
    }

    int getCenterY() {
        return this.centerY;
    }

    int getRadius() {
        return this.radius;
    }
}
