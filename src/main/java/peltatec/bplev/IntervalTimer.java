/*
 * Signals elapsed intervals: start stores a list of durations times a scale, and update returns
 * true once the current duration has passed, moving on through the list until the last, which then
 * repeats.
 */
package peltatec.bplev;

class IntervalTimer
{
    private boolean running = false;
    private float startTime;
    private int id;
    /**
     * The stored id and running flag are not consulted by update.
     */
    int getId(){return this.id;}
    int x, y;
    private float intervalScale;
    private float[] intervals;
    private float nextInterval;
    private int lastStep, stepIndex;

    void start(float start, int id, int x, int y, float intervalScale, float[] intervals)
    {
        this.running = true;
        this.startTime = start;
        this.id = id;
        this.x = x;
        this.y = y;
        this.intervalScale = intervalScale;
        this.intervals = intervals;
        this.lastStep = this.intervals.length - 1;
        this.stepIndex = 0;
        this.nextInterval = this.intervalScale * this.intervals[this.stepIndex];
    }

    /**
     * Timing restarts from now, not from the due time, so a late call fires once. Example: scale
     * 1, intervals {0.5, 0.2}, start 0: updates at 0.6 and 0.9 fire, one at 0.7 does not.
     */
    boolean update(float now)
    {
        boolean result = false;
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
