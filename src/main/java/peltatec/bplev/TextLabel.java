/*
 * A ScreenRegion showing either a StringTable entry, read from the current group when drawn, or
 * literal text, centered in its bounds. Each change of text, style or size reruns updateCenter,
 * which measures with textStyle, so a style must be set before the first such call. The draw
 * override paints only the region; drawWithText and drawIf add the text.
 */
package peltatec.bplev;

import android.graphics.Canvas;

class TextLabel extends ScreenRegion
{
    PaintSet textStyle;
    private int stringIndex = 0;
    private String literalText = null;
    private boolean useLiteral = false;
    private int textX, textY;
    private int textWidth, textHeight;

    /**
     * Height is estimated as three quarters of the text size and textY is the baseline. Example:
     * top 100, height 40, text size 20 give textHeight 15 and textY 100 + 12 + 14 = 126; left 0,
     * width 200 and text 80 wide give textX 60.
     */
    private void updateCenter()
    {
        String currentText = useLiteral ? literalText : StringTable.stringAt(stringIndex);
        textWidth = this.textStyle.measureWidth(currentText);
        textHeight = MathUtils.roundToInt(0.75f * this.textStyle.getTextSize()); // estimate
        textX = getLeft() + (getWidth() - textWidth) / 2;
        textY = getTop()  + (getHeight() - textHeight) / 2 + textHeight - 1;
    }

    void drawWithText(Canvas canvas)
    {
        super.draw(canvas);
        this.drawText(canvas);
    }

    void drawIf(Canvas canvas, boolean preCondition)
    {
        super.draw(canvas);
        if (preCondition)
        {
            this.drawText(canvas);
        }
    }

    void setLiteralWithStyle(String useText, PaintSet styleNew)
    {
        this.textStyle = styleNew;
        this.setLiteral(useText);
    }

    void resetStyle(PaintSet style)
    {
        this.setIndexStyle(0, style);
        this.setFillMode(FillMode.TRANS);
    }

    @Override
    void setSize(int left, int top, int width, int height)
    {
        super.setSize(left, top, width, height);
        this.updateCenter();
    }

    void showIndex(int index, PaintSet style)
    {
        this.setIndexStyle(index, style);
        this.setFillMode(FillMode.TRANS);
    }

    @Override
    void draw(Canvas canvas)
    {
        super.draw(canvas);
  }

    void setIndex(int index)
    {
        this.useLiteral = false;
        this.stringIndex = index;
        this.updateCenter();
    }

    @Override
    void setSizeSwapped(int x, int w, int y, int h)
    {
        // Widens the region by the text width from the previous measurement, then recenters.
        super.setSizeSwapped(x, w + this.textWidth, y, h);
        this.updateCenter();
    }

    void setIndexStyle(int index, PaintSet styleNew)
    {
        this.textStyle = styleNew;
        this.setIndex(index);
    }

    void drawText(Canvas canvas)
    {
        String currentText;
        if (this.useLiteral)
        {
            currentText = this.literalText;
        }
        else
        {
            currentText = StringTable.stringAt(this.stringIndex);
        }
        if (currentText != null)
        {
            canvas.drawText(currentText, textX, textY, this.textStyle.getPaint());
        }
    }

    void setLiteral(String useText)
    {
        this.useLiteral = true;
        this.literalText = useText;
        this.updateCenter();
    }

    /**
     * Adds the previously measured text width and height to the given size, so the region grows by
     * the text it holds.
     */
    void setBoundsPadded(int left, int top, int width, int height)
    {
        super
           .setSizeSwapped(left, width + this.textWidth, top, height + this.textHeight);
        this.updateCenter();
    }

    int getTextY()
    {
        return this.textY;
    }

    int getTextHeight()
    {
        return this.textHeight;
    }
}
