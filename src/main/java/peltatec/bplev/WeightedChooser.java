/*
 * Picks a bucket index with chance proportional to integer weights by drawing a unit from 0 to
 * total - 1 through a BalancedPicker and finding its bucket. setWeights must run before pick, and
 * the total may not exceed maxCount.
 */
package peltatec.bplev;

class WeightedChooser
{
    private int[] weights;
    private final int offset;
    private int total;
    private BalancedPicker picker;

    WeightedChooser(int maxCount, int seed)
    {
        this.offset = 0;
        this.picker = new BalancedPicker(maxCount, seed);
    }

    static int sum(int[] values)
    {
        int result = 0;
        for (int v : values)
        {
            result += v;
        }
        return result;
    }

    /**
     * Example: weights {2, 1, 3} give units 0 to 5; units 0 and 1 pick 0, unit 2 picks 1, units 3
     * to 5 pick 2.
     */
    int pick()
    {
        int found = this.picker.next();
        int sum = found + this.offset;
        int i = 0;
        int actualSum = 0;
        while (i < this.weights.length)
        {
            actualSum += this.weights[i];
            if (sum < actualSum)
            {
                break;
            }
            ++i;
        }
        return ((i == this.weights.length) ? (i - 1) : i) + this.offset;
    }

    void setWeights(float mix, int[] newWeights)
    {
        this.weights = newWeights;
        this.total = WeightedChooser.sum(this.weights);
        this.picker.setRange(this.offset, this.total + this.offset - 1, mix);
    }
}
