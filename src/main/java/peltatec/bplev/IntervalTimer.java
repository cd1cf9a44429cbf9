package peltatec.bplev;

/**
 * Fires after a list of scaled intervals in turn; after the last entry, that interval repeats.
 */
class IntervalTimer
{
    private boolean running = false;
    private float startTime;
    private int loops;
    /**
     * The stored loop count and running flag are not consulted by update.
     */
    int getLoops(){return this.loops;};
    int rangeStart, rangeEnd;
    private float intervalScale;
    private float[] intervals;
    private float nextInterval;
    private int lastStep, stepIndex;

    void start(float start, int loops, int rangeStart, int rangeEnd, float intervalScale, float[] intervals)
    {
        this.running = true;
        this.startTime = start;
        this.loops = loops;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.intervalScale = intervalScale;
        this.intervals = intervals;
        // intervals must be non-empty, since entry 0 is read immediately.
        this.lastStep = this.intervals.length - 1;
        this.stepIndex = 0;
        this.nextInterval = this.intervalScale * this.intervals[this.stepIndex];
    }

    boolean update(float now)
    {
        boolean result = false;
        // Timing restarts at each firing, so a late call delays the following steps. For example,
        // scale 2 with {1, 3} fires after 2, then every 6.
        if ((now - this.startTime) >= this.nextInterval)
        {
            this.startTime = now;
            if (this.stepIndex < this.lastStep)
            {
                ++this.stepIndex;
                this.nextInterval = this.intervalScale * this.intervals[this.stepIndex];
            }
            result = true;
        }
        return result;
    }

    void stop()
    {
        this.running = false;
    }

    boolean isRunning()
    {
        return this.running;
    }
}
