package peltatec.bplev;

/**
 * Game tables. Per-difficulty tables are indexed by difficulty, per-level ones by level 0..3
 * (names are strings 26..29).
 */
class Config
{
	/**
	 * The lite build draws only the first two menu pages.
	 */
	static final boolean liteVersion = true;
	static final int mode = 0;
	static final int difficulty = 0;
	/**
	 * The level a fresh AppState starts on.
	 */
	static final int firstLevel = 0;
	static final int[] levelCounts = { 4 };
	/**
	 * [mode][level]: template of a new bottom row; its non-zero count is the number of blocks
	 * in each row, placed at random columns by ColorCounter.
	 */
	static final int[][][] levels = {
		{
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 0, 0, 0 }
		}
	};
	/**
	 * Per level; also the piece length.
	 */
	static final int[] startRows = { 4, 4, 4, 4 };
	/**
	 * Per level: { width, height }.
	 */
	static final int[][] levelSizes = { { 10, 20 }, { 10, 20 }, { 10, 20 }, { 10, 20 } };
	/**
	 * Rows filled at the start of a round, and the fewest rows kept in use.
	 */
	static final int[] rowsPerLevel = { 4 };
	/**
	 * Clears made with at most this many rows in use count toward a level up.
	 */
	static final int[] dangerRows = { 8 };
	static final int[] levelUpIntervals = { 5 };
	/**
	 * Level 0: each placed piece raises the board by (1 + (m - 1) * B) * A rows.
	 */
	static final float[] bonusScaleA = { 1.0f };
	static final float[] bonusScaleB = { 0.5f };
	/**
	 * Rows risen per second at multiplier 1, and the extra fraction per multiplier step.
	 */
	static final float[] dropBoosts = { 0.25f };
	static final float[] dropRamps = { 0.1f };
	/**
	 * Fraction of the fall to the stack a piece makes per second, and the extra per step.
	 */
	static final float[] slideBoosts = { 0.2f };
	static final float[] slideRamps = { 0.1f };
	/**
	 * [difficulty][level]: next pieces shown; at most offsetScales.length.
	 */
	static final int[][] bonusCounts = { { 3, 3, 3, 3 } };
	/**
	 * Vertical offset of each next-piece icon from the label's centre, in label heights.
	 */
	static final float[] offsetScales = { 0.0f, 1.0f, 2.0f };
	/**
	 * Key repeat intervals, scaled by 0.2 s; the last one repeats.
	 */
	static final float[] repeatRate = { 2.0f, 1.0f, 0.5f };
}
