/*
 * Draws integers from a set range by weighted chance, then takes weight from the drawn value and
 * spreads it over the others so the weights again total 1, making repeats less likely. setRange
 * must run before next, and the range size may not exceed the constructor's capacity.
 */
package peltatec.bplev;

class BalancedPicker
{
    private int count;
    private float[] weights;
    private int minValue;
    private int maxValue;
    private float minWeight;
    private float baseWeight;
    private float mixFactor;
    private SeededRandom random;
    private int capacity;

    BalancedPicker(int maxWeights, int seed)
    {
        this.random = new SeededRandom(seed);
        this.capacity = maxWeights;
        this.weights = new float[this.capacity];
    }

    void resetWeights()
    {
        int i = 0;
        while (i < this.count)
        {
            this.weights[i] = this.baseWeight;
            ++i;
        }
    }

    void setMix(float newMix)
    {
        this.mixFactor = newMix;
        // Mix 1 gives a cap of 0, so draws leave the weights unchanged; mix 0 lets a draw remove a
        // full base share.
        this.minWeight = this.baseWeight * (1.0f - this.mixFactor);
    }

    void setRange(int minVal, int maxVal, float mixVal)
    {
        this.minValue = minVal;
        this.maxValue = maxVal;
        this.count = MathUtils.maxInt(1, this.maxValue - this.minValue + 1);
        this.baseWeight = 1.0f / this.count;
        this.resetWeights();
        this.setMix(mixVal);
    }

    /**
     * Example: 3 values, mix 0.5, weights 1/3 and cap 1/6; drawing index 1 leaves it at 1/6 and
     * adds 1/12 to each other value, giving 5/12, 1/6, 5/12.
     */
    int next()
    {
        if (this.count > 1)
        {
            float actualSum;
            int maxIndex;
            int i;
            float w,rnd =random.nextFloat();
            for (i=0, actualSum=0.0f ; i<count ; ++i)
            {
                actualSum+=this.weights[i];
                if (rnd<actualSum){break;}
            }
            maxIndex = (i == count) ? (count - 1) : i;
                w=this.weights[maxIndex];
            this.weights[maxIndex] -=MathUtils.minFloat(w, this.minWeight);
                        actualSum=0.0f;
            for (i=0 ; i<count ; ++i) {actualSum+=this.weights[i];}
            w=(1.0f - actualSum) / (count - 1);
            for (i = 0 ; i < count ; ++i) {if (i != maxIndex){this.weights[i] +=w;}}
            return this.minValue + maxIndex;
        }
        return this.minValue;
    }
}
