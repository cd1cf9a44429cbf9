package peltatec.bplev;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * A text paint of one opaque colour; setScale must run before measuring, since the size starts
 * at Android's default.
 */
class PaintSet
{
	private final Paint paint = new Paint();

	PaintSet(int r, int g, int b)
	{
		this.paint.setColor(Color.rgb(r, g, b));
	}

	void setScale(float size, boolean antiAlias)
	{
		this.paint.setTextSize(size);
		this.paint.setAntiAlias(antiAlias);
	}

	Paint getPaint()
	{
		return this.paint;
	}

	float getTextSize()
	{
		return this.paint.getTextSize();
	}

	/**
	 * Rounded to whole pixels; null measures 0.
	 */
	int measureWidth(String text)
	{
		if (text == null)
		{
			return 0;
		}
		return MathUtils.roundToInt(this.paint.measureText(text));
	}

	/**
	 * The recommended distance between baselines, rounded.
	 */
	int getHeight()
	{
		return MathUtils.roundToInt(this.paint.getFontSpacing());
	}
}
