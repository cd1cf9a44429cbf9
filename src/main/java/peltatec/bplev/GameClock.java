package peltatec.bplev;

/**
 * Game time in seconds. now only grows by the measured deltas, so it stands still between a
 * reset and the next tick.
 */
class GameClock
{
	float now = 0.0f;
	float delta = 0.0f;
	private long last = MathUtils.nanoTime();

	/**
	 * delta becomes the time since the last tick or reset, and now advances by it.
	 */
	void tick()
	{
		long t = MathUtils.nanoTime();
		this.delta = (t - this.last) * 1.0e-9f;
		this.last = t;
		this.now += this.delta;
	}

	/**
	 * Restarts the measurement from this moment, keeping now.
	 */
	void reset()
	{
		this.last = MathUtils.nanoTime();
		this.delta = 0.0f;
	}
}
