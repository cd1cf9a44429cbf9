package peltatec.bplev;

import android.graphics.Canvas;

/**
 * One menu page: a vertical stack of Reels made from the string id lists start..end (inclusive).
 */
class Column
{
	private final int[][] stringIds;
	private final int start;
	private final float radius;
	private final Reel[] reels;

	Column(int[][] ids, int _start, int end, PaintSet paintSet, PaintBuilder skin, float _radius)
	{
		this.stringIds = ids;
		this.start = _start;
		this.radius = _radius;
		this.reels = new Reel[end - _start + 1];
		for (int i = 0; i < this.reels.length; i++)
		{
			this.reels[i] = new Reel(ids[_start + i], paintSet, FillMode.BG3D, skin, _radius);
		}
	}

	/**
	 * Items are widthShare*w wide and centred, heightShare*h high and gapShare*h apart, the first
	 * topShare*h below y. Each size is truncated, so with 0.17 and 0.039 five items fit: h 645
	 * gives 109 and 25, 5 * 109 + 4 * 25 = 645.
	 */
	void layout(int x, int y, int w, int h, float widthShare, float topShare, float heightShare, float gapShare)
	{
		int itemWidth = (int) (widthShare * w);
		int itemHeight = (int) (heightShare * h);
		int gap = (int) (gapShare * h);
		int left = x + (w - itemWidth) / 2;
		int top = y + (int) (topShare * h);
		for (int i = 0; i < this.reels.length; i++)
		{
			this.reels[i].setSize(left, top, itemWidth, itemHeight);
			top += itemHeight + gap;
		}
	}

	Reel reelAt(int i)
	{
		return this.reels[i];
	}

	/**
	 * Draws every item when all holds; the callers always pass true.
	 */
	void draw(Canvas canvas, boolean all)
	{
		if (all)
		{
			for (int i = 0; i < this.reels.length; i++)
			{
				this.reels[i].draw(canvas);
			}
		}
	}

	void applyTheme(PaintSet paintSet, PaintBuilder skin)
	{
		for (int i = 0; i < this.reels.length; i++)
		{
			this.reels[i].applyTheme(this.stringIds[this.start + i], paintSet, FillMode.BG3D, skin, this.radius);
		}
	}
}
