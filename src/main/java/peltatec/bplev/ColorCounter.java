package peltatec.bplev;

/**
 * Makes the rows that rise from the bottom: each has as many blocks as the level's template has
 * non-zero entries, at random columns, and always at least one block and one hole.
 */
class ColorCounter
{
	private final SeededRandom random = new SeededRandom();
	private final int[] counts;
	private int blocks = 0;
	private int width = 0;

	ColorCounter(int maxWidth)
	{
		this.counts = new int[maxWidth];
	}

	/**
	 * Called once per level load; width must not exceed the constructor's size.
	 */
	void count(int[] template, int width)
	{
		int n = 0;
		for (int i = 0; i < template.length; i++) {
			if (template[i] != 0) {
				n++;
			}
		}
		this.width = width;
		this.blocks = MathUtils.minInt(MathUtils.maxInt(n, 1), width - 1);
	}

	/**
	 * A new row: counts[x] is 1 for a block at column x, else 0. The same array is returned each
	 * time, so it holds only until the next call.
	 */
	int[] getCounts()
	{
		for (int x = 0; x < this.counts.length; x++) {
			this.counts[x] = (x < this.blocks) ? 1 : 0;
		}
		// Fisher-Yates over the level's columns.
		for (int x = this.width - 1; x > 0; x--) {
			int j = this.random.nextSignedInt(x + 1);
			int t = this.counts[x];
			this.counts[x] = this.counts[j];
			this.counts[j] = t;
		}
		return this.counts;
	}
}
