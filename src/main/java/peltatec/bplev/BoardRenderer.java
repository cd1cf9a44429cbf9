package peltatec.bplev;

import android.graphics.Canvas;

/**
 * Draws board cells from cached bitmaps, one per palette colour, each a 3D bordered square made by
 * PatternRenderer. The bounds are a clip rectangle (right and bottom exclusive, as clipRect takes
 * them) that BoardController also reads.
 */
class BoardRenderer
{
	private static final int maxColors = 10;
	private final BorderDrawer[] borders = new BorderDrawer[maxColors];
	private final PatternRenderer[] cells = new PatternRenderer[maxColors];
	private int colorCount = 0;
	private int effect = 0;
	int left, top, right, bottom;

	/**
	 * The palette index is the colour index, so colours must be added in order 0..9.
	 */
	void addPalette(PaintBuilder colors)
	{
		BorderDrawer border = new BorderDrawer();
		border.setPalette(colors);
		this.borders[this.colorCount] = border;
		this.cells[this.colorCount] = new PatternRenderer();
		this.colorCount++;
	}

	/**
	 * pieceSize is the border width and effect the texture (0 none, 1 speckles, 2 shade), both
	 * from ShapeTable. Every colour's bitmap is remade here, so drawing need not allocate.
	 */
	void setMetrics(int cellWidth, int cellHeight, int pieceSize, int effect)
	{
		this.effect = effect;
		for (int i = 0; i < this.colorCount; i++)
		{
			this.prepare(i, cellWidth, cellHeight, pieceSize);
		}
	}

	void setBounds(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * Renders the colour's bitmap only when its size, border or effect changed since the last
	 * render.
	 */
	private void prepare(int color, int width, int height, int pieceSize)
	{
		PatternRenderer cell = this.cells[color];
		if (!cell.matches(width, height, pieceSize, this.effect))
		{
			cell.render(this.borders[color], width, height, pieceSize, this.effect);
		}
	}

	/**
	 * Draws the colour's cell with its top left corner at (x, y), inside the bounds when clip is
	 * set.
	 */
	void drawCell(Canvas canvas, int color, int x, int y, int width, int height, int pieceSize, boolean clip)
	{
		this.prepare(color, width, height, pieceSize);
		if (clip)
		{
			canvas.save();
			canvas.clipRect(this.left, this.top, this.right, this.bottom);
		}
		canvas.drawBitmap(this.cells[color].bitmap, x, y, null);
		if (clip)
		{
			canvas.restore();
		}
	}
}
