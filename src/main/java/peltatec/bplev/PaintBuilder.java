package peltatec.bplev;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A colour plus the one Paint drawn with it. Every setter changes the Paint at once, so getPaint
 * always gives the configured Paint.
 */
class PaintBuilder
{
	/**
	 * Shared by the static helpers, which run on the drawing thread only.
	 */
	private static final RgbColor shadeTool = new RgbColor();
	private static final Path path = new Path();
	private final Paint paint = new Paint();
	private int color;
	private boolean filled = true;
	private boolean stroked = false;
	private float strokeWidth = 0.0f;
	private boolean antiAlias = false;
	private boolean dither = false;
	private boolean shadowed = false;
	// Settings kept by reset and put back by release.
	private boolean savedFilled, savedStroked, savedAntiAlias, savedDither, savedShadowed;
	private float savedStrokeWidth;

	PaintBuilder()
	{
		this(0, 0, 0);
	}

	/**
	 * Opaque and filled.
	 */
	PaintBuilder(int r, int g, int b)
	{
		this.setColor(Color.rgb(r, g, b));
		this.apply();
	}

	private void setColor(int argb)
	{
		this.color = argb;
		this.paint.setColor(argb);
	}

	/**
	 * Not filled and stroked gives an outline, filled and stroked a fill grown by half the
	 * stroke, and not filled and not stroked an outline as well.
	 */
	private void apply()
	{
		Paint.Style style = Paint.Style.STROKE;
		if (this.filled)
		{
			style = this.stroked ? Paint.Style.FILL_AND_STROKE : Paint.Style.FILL;
		}
		this.paint.setStyle(style);
		this.paint.setStrokeWidth(this.strokeWidth);
		this.paint.setAntiAlias(this.antiAlias);
		this.paint.setDither(this.dither);
		if (this.shadowed)
		{
			// A soft half-black shadow one pixel down and right.
			this.paint.setShadowLayer(1.0f, 1.0f, 1.0f, 0x80000000);
		}
		else
		{
			this.paint.clearShadowLayer();
		}
	}

	Paint getPaint()
	{
		return this.paint;
	}

	void setFilled(boolean on)
	{
		this.filled = on;
		this.apply();
	}

	void setStroked(boolean on)
	{
		this.stroked = on;
		this.apply();
	}

	void setStrokeWidth(float width)
	{
		this.strokeWidth = width;
		this.apply();
	}

	void setAntiAlias(boolean on)
	{
		this.antiAlias = on;
		this.apply();
	}

	void setDither(boolean on)
	{
		this.dither = on;
		this.apply();
	}

	void setShadowed(boolean on)
	{
		this.shadowed = on;
		this.apply();
	}

	/**
	 * Saves the settings and sets the defaults (filled, no stroke, width 0, no anti-aliasing,
	 * dither or shadow), keeping the colour. One level only: release must come before the next
	 * reset.
	 */
	void reset()
	{
		this.savedFilled = this.filled;
		this.savedStroked = this.stroked;
		this.savedStrokeWidth = this.strokeWidth;
		this.savedAntiAlias = this.antiAlias;
		this.savedDither = this.dither;
		this.savedShadowed = this.shadowed;
		this.filled = true;
		this.stroked = false;
		this.strokeWidth = 0.0f;
		this.antiAlias = false;
		this.dither = false;
		this.shadowed = false;
		this.apply();
	}

	/**
	 * Puts back the settings saved by reset.
	 */
	void release()
	{
		this.filled = this.savedFilled;
		this.stroked = this.savedStroked;
		this.strokeWidth = this.savedStrokeWidth;
		this.antiAlias = this.savedAntiAlias;
		this.dither = this.savedDither;
		this.shadowed = this.savedShadowed;
		this.apply();
	}

	/**
	 * dst gets src's colour with each channel scaled by factor (clamped to 255); dst's other
	 * settings stay. For example, 200 scaled by 0.5 gives 100.
	 */
	static void deriveShade(PaintBuilder dst, PaintBuilder src, float factor)
	{
		shadeTool.setRgb(src.color);
		dst.setColor(0xFF000000 | shadeTool.scaleBrightness(factor, factor, factor));
	}

	/**
	 * Fills a band thickness pixels wide just inside the inclusive rectangle l..r, t..b and leaves
	 * the interior alone. With closed false the top edge is left open and the sides run up to t.
	 * The band is always filled, whatever pb's settings, which are put back afterwards.
	 */
	static void drawFrame(Canvas canvas, PaintBuilder pb, int thickness, int l, int t, int r, int b, boolean closed)
	{
		pb.reset();
		Paint p = pb.paint;
		// Exclusive ends, as drawRect takes them.
		int right = r + 1;
		int bottom = b + 1;
		int sideTop = t;
		if (closed)
		{
			canvas.drawRect(l, t, right, t + thickness, p);
			sideTop = t + thickness;
		}
		canvas.drawRect(l, bottom - thickness, right, bottom, p);
		canvas.drawRect(l, sideTop, l + thickness, bottom - thickness, p);
		canvas.drawRect(right - thickness, sideTop, right, bottom - thickness, p);
		pb.release();
	}

	/**
	 * The open polyline p1-p2-p3 (a chevron); pb should be stroked, since a filled paint closes
	 * the path.
	 */
	static void drawThreePoints(Canvas canvas, PaintBuilder pb, float x1, float y1, float x2, float y2, float x3, float y3)
	{
		path.reset();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		canvas.drawPath(path, pb.paint);
	}

	/**
	 * An arrow with its tip at p1: the head p2-p1-p4 and the shaft p1-p3. pb should be stroked.
	 */
	static void drawFourPoints(Canvas canvas, PaintBuilder pb, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4)
	{
		path.reset();
		path.moveTo(x2, y2);
		path.lineTo(x1, y1);
		path.lineTo(x4, y4);
		path.moveTo(x1, y1);
		path.lineTo(x3, y3);
		canvas.drawPath(path, pb.paint);
	}
}
