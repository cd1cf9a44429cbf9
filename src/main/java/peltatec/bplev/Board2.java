/*
 * Builds a paged menu from one list of items and keeps track of which page is shown. The
 * constructor cuts the flat item range into one Column per page using GameBoard.pageSizes, then
 * lays the pages out inside the game panel. reset copies the current level and settings values
 * into the menu items, and draw paints only the current page. columnOf and indexInColumn turn a
 * flat item index into a page and a slot, and getColumn, hitTest and the setters all use them to
 * find a Reel.
 */
package peltatec.bplev;

import android.graphics.Canvas;

/**
 * Menu items are addressed by one flat index. GameBoard.pageSizes splits that index into
 * consecutive slices, one slice per page (a Column).
 */
class Board2 
{
	final GameBoard game;
	private final int pageCount;
	private final Column[] pages;
	int current;

	Board2(GameBoard parent, int[][] stringIds, PaintSet paintSet,	PaintBuilder paintBuilder, float radius) 
	{
		this.game = parent;
		this.pageCount = GameBoard.pageSizes.length;
		this.pages = new Column[pageCount];
		this.current = 0;

		// Each page takes the next pageSizes[i] indices. For example, sizes {3,2} give page 0
		// indices 0..2 and page 1 indices 3..4.
		int start = 0;
		for (int i = 0; i < pageCount; i++) 
		{
			int end = GameBoard.pageSizes[i] + start - 1;
			pages[i] = new Column(stringIds, start, end, paintSet, paintBuilder, radius);
			start = end + 1;
		}
		layoutColumns();
		this.current = 0;
	}

	private void layoutColumns() 
	{
		int baseX = this.game.panelLeft;
		int baseY = this.game.labelBottom;
		// The +1 makes the height count both the labelBottom row and the panelBottom row.
		int panelHeight = this.game.panelBottom - this.game.labelBottom + 1;
		int width = this.game.panelWidth;

		for (int i = 0; i < pageCount; i++)
		{
			float itemTop = GameBoard.itemTops[i];
			float itemHeight = GameBoard.itemHeights[i];
			float itemGap = GameBoard.itemGaps[i];
			float itemWidth = GameBoard.itemWidths[i];
			this.pages[i].layout(baseX, baseY, width, panelHeight, itemWidth, itemTop, itemHeight, itemGap);
		}

		// Padding is set only after every page has been laid out, and only for these flat item
		// indices.
		getColumn(0).setPadding(0.25f, 0.25f);
		getColumn(5).setPadding(0.25f, 0.25f);
		getColumn(3).setPadding(0.25f, 0.25f);
		getColumn(2).setPadding(0.25f, 0.25f);
		getColumn(7).setPadding(0.25f, 0.25f);
		getColumn(12).setPadding(0.25f, 0.25f);
		getColumn(11).setPadding(0.25f, 0.25f);
	}

	void reset()
	{
		updateButtons(false);
		
		getColumn(5).setDigitCount(1);	
		getColumn(5).setDigit(0, this.game.board.level.multiplier);

		// A null mark hides the marker, so "*" appears only while speed or animations are
		// non-zero.
		String X2 = this.game.gameSettings.speed == 0 ? null : "*";
		getColumn(3).setMark(X2);
		
		String X3 = this.game.gameSettings.animationsOn == 0 ? null : "*";
		getColumn(2).setState(this.game.gameSettings.level);
		getColumn(2).setMark(X3);

		getColumn(7).setDigitCount(1);
		getColumn(7).setDigit(0, this.game.gameSettings.volumePercent());

		getColumn(11).setDigitCount(1);
		getColumn(11).setDigit(0, this.game.gameSettings.shape);

		// Item 12 needs two digits before showNumber writes digits 0 and 1 into it.
		getColumn(12).setDigitCount(2);	
		getColumn(12).setSeparator("-");	

		showNumber(this.game.gameSettings.position);
	}

	void draw(Canvas surface)
	{
		// In the lite build, only pages 0 and 1 are drawn. Any other current page leaves the menu
		// area undrawn.
		if (Config.liteVersion) 
		{
			if (this.current < 2) 
			{
				this.pages[this.current].draw(surface, true);
			}
		} 
		else 
		{
			this.pages[this.current].draw(surface, true);
		}
	}

	void applyTheme(PaintSet paintSet, PaintBuilder paintBuilder) 
	{
		for (int i = 0; i < pageCount; i++)
			this.pages[i].applyTheme(paintSet, paintBuilder);
		// Layout and padding are applied again after the new paints are set.
		layoutColumns();
	}

	void updateButtons(boolean highlight)
	{
		Reel column = getColumn(0);
		// Item 0 shows state 2 or 0 for a solved level, depending on highlight. It shows 0 while
		// the level is active and 1 otherwise.
		if (this.game.board.level.solved)
		{
			if(highlight)
				column.setState(2);
			else
				column.setState(0);
		} 
		else if (this.game.board.level.active)
		{
			column.setState(0);
		} 
		else
		{
			column.setState(1);
		}
	}

	boolean isSpecial(int idx) 
	{
		// InputHandler starts a hold-to-repeat timer for touches on these items.
		return idx == 5 || idx == 3 || idx == 11 || idx == 7;
	}

	boolean hitTest(int idx, int tx, int ty) 
	{
		int reelIdx = columnOf(idx);
		int innerIdx = indexInColumn(idx);

		// Only items on the page being shown can be hit.
		if (this.current != reelIdx)
			return false;
		else 
		{
			Reel column = this.pages[reelIdx].reelAt(innerIdx);
			return column.contains(tx, ty);
		}
	}

	boolean moveSelection(ArrowKind direction)
	{
		// Returns true only when the arrow actually changed item 0's state. Any direction other
		// than LEFT or RIGHT returns false.
		boolean result = true;

		Reel column = getColumn(0);		
		int c = column.getState();
		
		if(this.game.board.level.solved)
		{
			if(direction == ArrowKind.LEFT)
				column.setState(2);
			if(direction == ArrowKind.RIGHT)
				column.setState(0);
		}else
		{
			if(direction == ArrowKind.LEFT)
				column.setState(1);
			if(direction == ArrowKind.RIGHT)
				column.setState(0);
		}

		if (c == column.getState())
			result = false;

		return result;
	}

	int advance() 
	{
		int next = this.current + 1;
		// Moving past the last page wraps to page 0.
		if (next > pageCount - 1)
			next = 0;
		return this.setCurrent(next);
	}

	int columnOf(int absoluteIndex)
	{
		// offset ends at the last index of page i. With sizes {3,2}, index 4 passes offset 2 and
		// stops at offset 4, which gives page 1. An index past the end falls back to page 0.
		int offset = -1;
		for (int i = 0; i < pageCount; i++) 
		{
			offset += GameBoard.pageSizes[i];
			if (absoluteIndex <= offset)
				return i;
		}
		return 0;
	}

	int getCurrent() 
	{
		return this.current;
	}

	int indexInColumn(int absoluteIndex) 
	{
		// offset is the first flat index of page i. With sizes {3,2}, index 4 gives 4 - 3 = 1. An
		// index out of range gives 0, so getColumn then returns page 0, slot 0.
		int offset = 0;
		for (int i = 0; i < pageCount; i++) 
		{
			int boundary = offset + GameBoard.pageSizes[i] - 1;
			if (absoluteIndex <= boundary)
				return absoluteIndex - offset;
			offset = boundary + 1;
		}
		return 0;
	}

	Reel getColumn(int reelGlobalIndex)
	{
		int reelIdx = columnOf(reelGlobalIndex);
		int columnIdx = indexInColumn(reelGlobalIndex);
		return this.pages[reelIdx].reelAt(columnIdx);
	}

	/**
	 * Wraps at pageCount. A negative value stays negative, because Java's % keeps the sign.
	 */
	int setCurrent(int value) 
	{
		this.current = value % pageCount;
		// The menu button is laid out again for every page change.
		this.game.buttonPanel.layoutMenuButton();
		return this.current;
	}

	void showNumber(int m)
	{
		// Splits m into two 1-based digits in base 3. For example, m = 7 gives z = 3 and y = 2,
		// shown with the "-" separator as 3-2.
		int z = (m / 3) + 1;
		int y = (m % 3) + 1;

		int idx = 12;		
		getColumn(idx).setDigit(0, z);
		getColumn(idx).setDigit(1, y);	
	}
}
