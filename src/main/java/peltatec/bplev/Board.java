/*
 * Keeps a grid of cells, each with a filled flag, a type and two integer marks, and works only on
 * the top-left part sized by the loaded LevelState, so loadLevel must run before any other method.
 * Rows are indexed from the top, row 0 first. settle finds full rows, records how far each other
 * row must drop, fills the parallel ViewState grid with each cell's outcome, then clears the full
 * rows and pulls the rest down. shiftBoard moves everything one row either way, and rows made by
 * fillRow follow the column counts held in rowMaker.
 */
package peltatec.bplev;

class Board {
    /**
     * Null until loadLevel; every bound and loop below uses its width and height, not the array
     * sizes.
     */
    LevelState level = null;
    final SeededRandom random = new SeededRandom();
    /**
     * One entry per row, set to 1 by markCompleteRows when the row is full and 0 otherwise.
     */
    private int[] rowComplete;

    /**
     * For each row that is not full, the number of full rows below it, which is how far
     * compactRows moves it down.
     */
    private int[] rowGaps;
    /**
     * Parallel to cells and written only by updateCells during settle.
     */
    ViewState[][] states;
    IndexState[][] cells;

    /**
     * Its counts decide which columns fillRow sets; loadLevel recounts it for each level.
     */
    final ColorCounter rowMaker = new ColorCounter(10);
    /**
     * Array capacity from the constructor; loadLevel refuses a level larger than this.
     */
    private int width = 0;
    private int height = 0;

    /**
     * Both grids are allocated at full capacity once, and later code only mutates these objects.
     */
    Board(int width2, int height2) {
        this.width = width2;
        this.height = height2;
        this.rowComplete = new int[height2];
        this.rowGaps = new int[height2];
        this.cells = new IndexState[height2][width2];
        this.states = new ViewState[this.height][this.width];
        for (int y = 0; y < height2; y++) {
            for (int x = 0; x < width2; x++) {
                this.cells[y][x] = new IndexState();
                this.states[y][x] = new ViewState();
            }
        }
    }

    /**
     * Scans from row 0 downward and returns the first row holding any filled cell, or level.height
     * when the board is empty; usedRows and shiftBoard rely on that empty-board value.
     */
    int topFilledRow() {
        for (int row = 0; row < this.level.height; row++) {
            for (int col = 0; col < this.level.width; col++) {
                if (isFilled(col, row)) {
                    return row;
                }
            }
        }
        return this.level.height;
    }

    /**
     * Also zeroes primaryIndex and secondaryIndex, so every copy made in compactRows or shiftBoard drops
     * those marks.
     */
    void setCell(int x, int y, boolean set, int value) {
        this.cells[y][x].finished = set;
        this.cells[y][x].stepCount = value;
        this.cells[y][x].primaryIndex = 0;
        this.cells[y][x].secondaryIndex = 0;
    }

    /**
     * Checks against the level size, which can be smaller than the arrays.
     */
    boolean inBounds(int x, int y) {
        return MathUtils.inRange(0, x, this.level.width - 1) && MathUtils.inRange(0, y, this.level.height - 1);
    }

    boolean isValidColumn(int col) {
        return MathUtils.inRange(0, col, this.level.width - 1);
    }

    boolean isValidRow(int row) {
        return MathUtils.inRange(0, row, this.level.height - 1);
    }

    /**
     * Column x is filled with type 9 exactly when rowMaker reports a nonzero count for x.
     */
    void fillRow(int y) {
        int[] counts = this.rowMaker.getCounts();
        for (int x = 0; x < this.level.width; x++) {
            if (counts[x] != 0) {
                setCell(x, y, true, 9);
            } else {
                setCell(x, y, false, 0);
            }
        }
    }

    /**
     * Returns the number of cleared cells, not a row: two full rows on a 10-wide level give 20.
     * The order matters: updateCells reads the marks set by markCompleteRows before
     * clearShiftedCells wipes the marked cells, and compactRows uses the rowGaps from the first
     * step. With no full row nothing is changed.
     */
    int settle() {
        int topY = markCompleteRows();
        if (topY == 0) {
            return 0;
        }
        updateCells();
        clearShiftedCells();
        compactRows();
        return topY;
    }

    void compactRows() {
        // Starts one above the bottom row, whose gap is always 0, and works upward so each
        // destination below has already been moved out before it is overwritten. With height 5 and
        // row 3 full, rows 2, 1 and 0 move to 3, 2 and 1. A row with gap 0 is copied onto itself,
        // which only clears its marks.
        for (int y = this.level.height - 2; y >= 0; y--) {
            // Full rows were already emptied by clearShiftedCells and are skipped.
            if (this.rowComplete[y] == 0) {
                int rowShift = this.rowGaps[y];
                for (int x = 0; x < this.level.width; x++) {
                    setCell(x, y + rowShift, isFilled(x, y), getCellType(x, y));
                }
            }
        }
        // Empties as many top rows as there are complete rows, row 0 included.
        int rowShift2 = 0;
        for (int y = 0; y < this.level.height; y++) {
            rowShift2 += this.rowComplete[y];
        }
        if (rowShift2 > 0) {
            for (int y2 = 0; y2 < rowShift2; y2++) {
                for (int x2 = 0; x2 < this.level.width; x2++) {
                    clearCell(x2, y2);
                }
            }
        }
    }

    private void clearCell(int x, int y) {
        setCell(x, y, false, 0);
    }

    /* Marks every full row and returns the number of marked cells. */
    private int markCompleteRows() {
        int glow = 0;
        for (int r = 0; r < this.level.height; r++) {
            // Reset on each call so flags from an earlier settle do not linger.
            this.rowComplete[r] = 0;
            boolean full = true;
            for (int x = 0; x < this.level.width; x++) {
                if (!isFilled(x, r)) {
                    full = false;
                    break;
                }
            }
            if (full) {
                this.rowComplete[r] = 1;
                for (int x = 0; x < this.level.width; x++) {
                    setSlotValue(x, r, 1);
                    glow++;
                }
            }
        }
        // Example, height 6 with rows 2 and 4 full: rowGaps becomes 2, 2, 0, 1, 0, 0 for rows 0 to
        // 5.
        for (int y = 0; y < this.level.height; y++) {
            if (this.rowComplete[y] != 0) {
                this.rowGaps[y] = 0;
            } else {
                int gap = 0;
                for (int y2 = y + 1; y2 < this.level.height; y2++) {
                    if (this.rowComplete[y2] != 0) {
                        gap++;
                    }
                }
                this.rowGaps[y] = gap;
            }
        }
        return glow;
    }

    /**
     * A primaryIndex of 1 marks a cell of a full row; clearShiftedCells and updateCells read it
     * back through getSlotValue.
     */
    private void setSlotValue(int x, int y, int value) {
        this.cells[y][x].primaryIndex = value;
    }

    /**
     * Only filled cells get stepCount and landed; empty ones keep their old type. Cells in full rows
     * animate away and get no target.
     */
    private void updateCells() {
        // Must run before clearShiftedCells, since full-row cells are still filled and marked
        // here.
        for (int x = 0; x < this.level.width; x++) {
            for (int y = 0; y < this.level.height; y++) {
                if (!isFilled(x, y)) {
                    this.states[y][x].finished = false;
                } else {
                    this.states[y][x].finished = true;
                    this.states[y][x].stepCount = this.cells[y][x].stepCount;
                    this.states[y][x].landed = getSlotValue(x, y) == 0;
                    this.states[y][x].falling = !this.states[y][x].landed;
                }
            }
        }
        // Every cell of a surviving row, filled or empty, gets its own column and the row
        // compactRows will move it to, and falling is forced true, overriding the first loop's
        // value for these rows.
        for (int y2 = 0; y2 < this.level.height; y2++) {
            if (this.rowComplete[y2] == 0) {
                int rowShift = this.rowGaps[y2];
                for (int x2 = 0; x2 < this.level.width; x2++) {
                    this.states[y2][x2].startCol = x2;
                    this.states[y2][x2].startRow = y2 + rowShift;
                    this.states[y2][x2].falling = true;
                }
            }
        }
    }

    /**
     * Removes the cells marked by markCompleteRows; clearCell also zeroes the mark.
     */
    private void clearShiftedCells() {
        for (int y = 0; y < this.level.height; y++) {
            for (int x = 0; x < this.level.width; x++) {
                if (getSlotValue(x, y) != 0) {
                    clearCell(x, y);
                }
            }
        }
    }

    boolean shiftBoard(boolean down) {
        // With down false every row moves to the next higher index, walking each column bottom-up
        // so each source is read before it is overwritten; the bottom row's contents are lost, row
        // 0 becomes empty, and the result is always true.
        if (!down) {
            for (int col = 0; col < this.level.width; col++) {
                for (int row = this.level.height - 1; row >= 0; row--) {
                    setCell(col, row, row == 0 ? false : isFilled(col, row - 1), row == 0 ? 0 : getCellType(col, row - 1));
                }
            }
            return true;
        } else if (topFilledRow() <= 0) {
            return false;
        } else {
            // Every row moves to the next lower index, walking top-down, then fillRow rebuilds the
            // bottom row.
            for (int col = 0; col < this.level.width; col++) {
                int row = 0;
                while (row < this.level.height - 1) {
                    setCell(col, row, isFilled(col, row + 1), getCellType(col, row + 1));
                    row++;
                }
            }
            fillRow(this.level.height - 1);
            return true;
        }
    }

    private int getSlotValue(int x, int y) {
        return this.cells[y][x].primaryIndex;
    }

    int countFilled() {
        int cnt = 0;
        for (int row = 0; row < this.level.height; row++) {
            for (int col = 0; col < this.level.width; col++) {
                cnt = isFilled(col, row) ? cnt + 1 : cnt;
            }
        }
        return cnt;
    }

    /**
     * Copies the level's cells into the grid; setCell drops both marks.
     */
    void refreshCells() {
        for (int row = 0; row < this.level.height; row++) {
            for (int col = 0; col < this.level.width; col++) {
                setCell(col, row, this.level.isCellSet(col, row), this.level.getCellValue(col, row));
            }
        }
    }

    /**
     * Writes back filled flags and types only; the marks are not stored in the level.
     */
    void saveToLevel() {
        for (int row = 0; row < this.level.height; row++) {
            for (int col = 0; col < this.level.width; col++) {
                this.level.setCell(col, row, isFilled(col, row), getCellType(col, row));
            }
        }
    }

    /**
     * Returns false, without reseeding or loading cells, when the level is larger than the arrays.
     * On success random is reseeded and rowMaker is counted from Config.levels for the current
     * mode and this level's index before refreshCells copies the level in.
     */
    boolean loadLevel(LevelState levelState) {
        this.level = levelState;
        if (this.level.width > this.width || this.level.height > this.height) {
            return false;
        }
        this.random.reseed();
        this.rowMaker.count(Config.levels[Config.mode][this.level.level], this.level.width);
        refreshCells();
        return true;
    }

    /**
     * Zeroes secondaryIndex within the level area; filled flags, types and primaryIndex stay.
     */
    void clearSlots() {
        for (int row = 0; row < this.level.height; row++) {
            for (int col = 0; col < this.level.width; col++) {
                setSlotIndex(col, row, 0);
            }
        }
    }

    void setSlotIndex(int x, int y, int index) {
        this.cells[y][x].secondaryIndex = index;
    }

    /**
     * Stack height: with height 12 and the top filled cell in row 9 this gives 3; an empty board
     * gives 0.
     */
    int usedRows() {
        return this.level.height - topFilledRow();
    }

    /**
     * Clears the whole board first, so earlier contents never survive; count 0 leaves it empty,
     * and count must not exceed level.height.
     */
    void addBottomRows(int count) {
        clearAll();
        for (int i = this.level.height - count; i < this.level.height; i++) {
            fillRow(i);
        }
    }

    private void clearAll() {
        for (int row = 0; row < this.level.height; row++) {
            for (int col = 0; col < this.level.width; col++) {
                clearCell(col, row);
            }
        }
    }

    /**
     * Returns the first filled row in column x counted from the top, or level.height for an empty
     * column.
     */
    int findFirstBlockedRow(int x) {
        int yb;
        for (yb = 0; yb < this.level.height && !isFilled(x, yb); yb++) {
        }
        return yb;
    }

    /**
     * The type is kept in stepCount.
     */
    int getCellType(int x, int y) {
        return this.cells[y][x].stepCount;
    }

    /**
     * Mean of findFirstBlockedRow over all columns, so a larger value means a lower stack: columns
     * at 10, 12, 12 and 8 on width 4 give 10.5.
     */
    float averageHeight() {
        float sum = 0.0f;
        for (int x = 0; x < this.level.width; x++) {
            sum += findFirstBlockedRow(x);
        }
        return sum / this.level.width;
    }

    boolean isFilled(int x, int y) {
        return this.cells[y][x].finished;
    }

    /**
     * inBounds is checked first, so out-of-range coordinates give false instead of indexing the
     * arrays.
     */
    boolean isFilledInBounds(int x, int y) {
        return inBounds(x, y) && isFilled(x, y);
    }

    int getSlotIndex(int x, int y) {
        return this.cells[y][x].secondaryIndex;
    }
}
