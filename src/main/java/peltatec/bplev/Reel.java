package peltatec.bplev;

import android.graphics.Canvas;

/**
 * A button that shows the string of its current state, then optional digits, then an optional
 * mark; for example "Blocks 2-3" or "Sound 50". The left and right padding fractions of the width
 * are touch zones that step the value.
 */
class Reel extends TextLabel
{
	private int[] stringIds;
	private int state = 0;
	private String mark = null;
	private int[] digits = new int[0];
	private String separator = null;
	private float leftPadding = 0.0f;
	private float rightPadding = 0.0f;
	private final StringBuilder text = new StringBuilder(40);

	Reel(int[] stringIds, PaintSet paintSet, FillMode mode, PaintBuilder skin, float radius)
	{
		applyTheme(stringIds, paintSet, mode, skin, radius);
	}

	/**
	 * State, digits and mark are kept; the text is rebuilt, so a language change shows.
	 */
	void applyTheme(int[] _stringIds, PaintSet paintSet, FillMode mode, PaintBuilder skin, float radius)
	{
		this.stringIds = _stringIds;
		this.textStyle = paintSet;
		setFill(mode, skin, radius);
		refresh();
	}

	/**
	 * The state indexes the string ids; item 0 with ids {11, 8, 10} shows string 8 in state 1.
	 */
	void setState(int _state)
	{
		this.state = _state;
		refresh();
	}

	int getState()
	{
		return this.state;
	}

	/**
	 * null shows no mark.
	 */
	void setMark(String _mark)
	{
		this.mark = _mark;
		refresh();
	}

	/**
	 * Zero digits shows none; new digits start at 0.
	 */
	void setDigitCount(int count)
	{
		if (this.digits.length != count)
		{
			this.digits = new int[count];
		}
		refresh();
	}

	void setDigit(int index, int value)
	{
		this.digits[index] = value;
		refresh();
	}

	/**
	 * Drawn between digits; null puts nothing between them.
	 */
	void setSeparator(String _separator)
	{
		this.separator = _separator;
		refresh();
	}

	/**
	 * Fractions of the width; 0.25 and 0.25 make the outer quarters the left and right zones.
	 */
	void setPadding(float left, float right)
	{
		this.leftPadding = left;
		this.rightPadding = right;
	}

	/**
	 * LEFT or RIGHT inside a side zone, null elsewhere.
	 */
	ArrowKind directionAt(int x, int y)
	{
		if (!contains(x, y))
		{
			return null;
		}
		if (x < getLeft() + this.leftPadding * getWidth())
		{
			return ArrowKind.LEFT;
		}
		if (x > getRight() - this.rightPadding * getWidth())
		{
			return ArrowKind.RIGHT;
		}
		return null;
	}

	/**
	 * -1 in the left zone, +1 in the right zone, 0 elsewhere.
	 */
	int valueAt(int x, int y)
	{
		ArrowKind direction = directionAt(x, y);
		if (direction == ArrowKind.LEFT)
		{
			return -1;
		}
		if (direction == ArrowKind.RIGHT)
		{
			return 1;
		}
		return 0;
	}

	/**
	 * Rebuilds the text from the current language's string, the digits and the mark, each part
	 * after the first led by a space.
	 */
	void refresh()
	{
		this.text.setLength(0);
		String name = StringTable.stringAt(this.stringIds[this.state]);
		if (name != null)
		{
			this.text.append(name);
		}
		for (int i = 0; i < this.digits.length; i++)
		{
			if (i == 0)
			{
				if (this.text.length() > 0)
				{
					this.text.append(' ');
				}
			}
			else if (this.separator != null)
			{
				this.text.append(this.separator);
			}
			this.text.append(this.digits[i]);
		}
		if (this.mark != null)
		{
			if (this.text.length() > 0)
			{
				this.text.append(' ');
			}
			this.text.append(this.mark);
		}
		setLiteral(this.text.toString());
	}

	@Override
	void draw(Canvas canvas)
	{
		drawWithText(canvas);
	}
}
