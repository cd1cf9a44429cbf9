/*
 * Holds the full state of one level: scalar progress and score fields, a CellState, an UndoBuffer
 * and a grid of SettingsBase cells. The constructor sizes and pre-fills the grid from Config
 * tables for the level index. copyFrom overwrites one instance with another, cell by cell, keeping
 * the destination's own grid size. The cells array is private and indexed [row][col], while every
 * accessor takes the column first.
 */
package peltatec.bplev;

import java.io.Serializable;

class LevelState implements Serializable {
	int         level;
	float       speed           = 0.0f;
	boolean     solved          = false;
	boolean     active          = true;
	int         combo           = 0;
	int         multiplier      = 1;
	int         limit           = 10;
	float       offsetX         = 0.0f;
	float       offsetY         = 0.0f;
	float       progress        = 0.0f;
	float       progressX;
	float       progressY;		
	int         progressSteps   = 0;
	int         selected        = -1;
	int         pending         = 0;
	final CellState stats           = new CellState();
	final UndoBuffer     history         = new UndoBuffer(5);
	int         phase           = 0;
	int         width, height;
	int         moves, time;
	int			bonus;
	float       scrollY;
	private SettingsBase[][] 	cells;
	
    int getCellValue(int col, int row) {
        return this.cells[row][col].stepCount;
    }
    
	LevelState(int levelIndex) {
		this.level = levelIndex;
		// x1 is set to the start row, the same value that bounds the pre-filled rows below.
		this.stats.x1 = Config.startRows[levelIndex];
		this.width = Config.levelSizes[levelIndex][0];
		this.height = Config.levelSizes[levelIndex][1];
		this.cells = new SettingsBase[this.height][this.width];
		int rowBound = Config.startRows[levelIndex] + 1;
		for (int y = 0; y < this.height; y++) {
			for (int z = 0; z < this.width; z++) {
				this.cells[y][z] = new SettingsBase();
				// Rows after startRows[levelIndex] start finished, with counter y % 9. For
				// example, a start row of 3 fills rows 4 and up, and row 10 gets 1.
				if (y >= rowBound) {
					this.setCell(z, y, true, y % 9);
				}
			}
		}
	}

	void setProgressSteps(int steps) {
		this.progressSteps = steps;
		// The two progress fields stay consistent: progressSteps is ceil(progress). For example,
		// 2.3 gives 3 and 2.0 gives 2.
		this.progress = this.progressSteps;
	}

	void setCell(int col, int row, boolean mark, int counter) {
		this.cells[row][col].finished = mark;
		this.cells[row][col].stepCount = counter;
	}

	void setProgress(float v) {
		this.progress = v;
		this.progressSteps = LevelState.ceil(this.progress);
	}

	boolean isCellSet(int x, int y) {
		return this.cells[y][x].finished;
	}
			
	static int ceil(float f) 
	{
		int j = (int) f;
		// Only positive fractions round up. Negative values truncate toward zero, so -1.5 gives
		// -1.
		if (f > 0.0F && f != j)
			return j + 1;
		else
			return j;
	}

	static void copyFrom(LevelState dst, LevelState src) {
		dst.level = src.level;
		
		dst.speed = src.speed;
		
		dst.solved = src.solved;
		
		dst.active = src.active;
		
		dst.combo = src.combo;
		
		dst.multiplier = src.multiplier;
		
		dst.limit = src.limit;
		
		dst.offsetX = src.offsetX;
		
		dst.offsetY = src.offsetY;
		
		dst.progress = src.progress;
		
		dst.hintCount = src.hintCount;
		
		dst.progressSteps = src.progressSteps;
				
		dst.selected = src.selected;
		
		dst.pending = src.pending;
				
		CellState.copyFrom(dst.stats, src.stats);
		
        UndoBuffer.copyFrom(dst.history, src.history);
		
		dst.phase = src.phase;
		
		dst.moves = src.moves;
		
		dst.time = src.time;
		
		dst.bonus = src.bonus;
		
		dst.progressX = src.progressX;
		
		dst.progressY = src.progressY;
		
		dst.scrollY = src.scrollY;
		
		// width and height are not copied. The destination is first fully cleared, then only the
		// overlap min(width) x min(height) is copied, so cells outside the source stay false with
		// 0.
		int tw; 		
		int mw, mh;
		for (tw = 0; tw < dst.height; tw++) {
			for (mw = 0; mw < dst.width; mw++) 
			{
				dst.setCell(mw, tw, false, 0);
			}
		}		
		mw = MathUtils.minInt(src.width, dst.width);
		mh = MathUtils.minInt(src.height, dst.height);
		for (tw = 0; tw < mh; tw++) {
			for (int i = 0; i < mw; i++) {
                SettingsBase.copyBase(dst.cells[tw][i], src.cells[tw][i]);
			}
		}
	}

	int hintCount = 0;
}
