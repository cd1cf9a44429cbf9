/*
 * Paints a board background into a reusable RGB_565 bitmap: a bordered fill from BorderDrawer,
 * then for effect 1 or 2 a pixel texture driven by one static SeededRandom that all instances
 * share and render never reseeds. The bitmap is recycled and recreated only when width or height
 * change, and matches lets callers skip render when nothing differs. Both effects read pixels the
 * border drew, so they run after it.
 */
package peltatec.bplev;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class PatternRenderer
{
    private static final SeededRandom noise = new SeededRandom(2);
    private int boardWidth = 0;
    private int boardHeight = 0;
    private int padding = 0;
    private int effectMode = 0;
    Bitmap bitmap = null;
    final Canvas canvas = new Canvas();
    private final RgbColor colorTool = new RgbColor();

    /**
     * Takes two colors from the fill's corner pixel scaled by 1.2 and 0.85, then on every second
     * row and column stamps, unless the noise skips the cell, a four-pixel diamond: left and top
     * points in the first color, bottom and right in the second. The loop limits keep every
     * stamped pixel inside the padding ring.
     */
    private void drawSpeckles()
    {
        int colorA = shadedColor(padding, padding, 1.2f);
        int colorB = shadedColor(padding, padding, 0.85f);
        int yLimit = boardHeight - padding - 1;
        int xLimit = boardWidth - padding - 2;
        for (int y = padding + 1 ; y < yLimit ; y += 2)
        {
            for (int x = padding ; x < xLimit ; x += 2)
            {
                if (noise.nextFloat() > 0.5f)
                {
                    continue;
                }
                bitmap.setPixel(x, y, colorA);
                bitmap.setPixel(x + 1, y - 1, colorA);
                bitmap.setPixel(x + 1, y + 1, colorB);
                bitmap.setPixel(x + 2, y, colorB);
            }
        }
    }

    /**
     * Each step reads the current pixel, so a pixel can be scaled twice, once as a cell and once
     * as the lower-right partner of its neighbour.
     */
    private void applyShade()
    {
        int yLimit = boardHeight - padding - 1;
        int xLimit = boardWidth - padding - 1;
        for (int y = padding; y < yLimit; ++y)
        {
            for (int x = padding; x < xLimit; ++x)
            {
                if (noise.nextFloat() > 0.5f)
                {
                    continue;
                }
                shadePixel(x, y, 1.2f);
                shadePixel(x + 1, y + 1, 0.85f);
            }
        }
    }

    private void shadePixel(int x, int y, float amount)
    {
        int rgb = bitmap.getPixel(x, y);
        colorTool.setRgb(rgb);
        rgb = colorTool.scaleBrightness(amount, amount, amount);
        bitmap.setPixel(x, y, rgb);
    }

    int shadedColor(int x, int y, float amount)
    {
        int rgb = bitmap.getPixel(x, y);
        colorTool.setRgb(rgb);
        return colorTool.scaleBrightness(amount, amount, amount);
    }

    void render(BorderDrawer borderDrawer, int width, int height, int picturePadding, int effect)
    {
        if (this.bitmap != null)
        {
            if (width != this.boardWidth || height != this.boardHeight)
            {
                this.bitmap.recycle();
                this.bitmap = null;
            }
        }
        this.boardWidth = width;
        this.boardHeight = height;
        this.padding = picturePadding;
        this.effectMode = effect;
        if (this.bitmap == null)
        {
            this.bitmap = Bitmap.createBitmap(this.boardWidth, this.boardHeight, Bitmap.Config.RGB_565);
        }
        this.canvas.setBitmap(this.bitmap);
        BorderDrawer.drawBorder(this.canvas, borderDrawer, 0, 0, this.boardWidth, this.boardHeight, this.padding);
        if (this.effectMode == 1) {this.drawSpeckles();}
        if (this.effectMode == 2){this.applyShade();}
    }

    boolean matches(int width, int height, int picturePadding, int effect)
    {
        return (this.bitmap != null) && (width == this.boardWidth && height == this.boardHeight) &&
                (picturePadding == this.padding && effect == this.effectMode);
    }
}
