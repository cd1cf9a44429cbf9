/*
 * Picks an index at random by relative weights. init seeds the generator and allocates the weight
 * array, so it comes before setWeights; setWeights copies at most min(count, capacity, src.length)
 * weights and scales them to sum 1, and pick walks their running sum.
 */
package peltatec.bplev;

class WeightedPicker {
    private final SeededRandom random = new SeededRandom();
    private int capacity;
    private float[] weights;
    private int baseIndex = 0;
    private int rangeCount = 0;

    int pick() {
        if (this.rangeCount <= 1) {
            return this.baseIndex;
        }
        float r = this.random.nextFloat();
        float cum = 0.0f;
        int i = 0;
        while (i < this.rangeCount) {
            cum += this.weights[i];
            if (r < cum) {
                break;
            }
            i++;
        }
        // A draw not below the final sum falls to the last slot; with weights 0.5, 0.25, 0.25 a
        // draw of 0.6 passes 0.5, stops at 0.75 and returns baseIndex + 1.
        return this.baseIndex + (i == this.rangeCount ? this.rangeCount - 1 : i);
    }

    void init(int _capacity, int _defaultRange) {
        this.random.seedWith(_defaultRange);
        this.capacity = _capacity;
        this.weights = new float[this.capacity];
    }

    void setWeights(int _baseIndex, float[] src, int count) {
        this.baseIndex = _baseIndex;
        this.rangeCount = MathUtils.minOfThree(count, this.capacity, src.length).intValue();
        float total = 0.0f;
        int i = 0;
        while (i < this.rangeCount) {
            float v = src[i];
            this.weights[i] = v;
            total += v;
            i++;
        }
        // Normalize so the weights sum to 1
        if (total == 1.0f || total <= 0.0f) {
            return;
        }
        float inv = 1.0f / total;
        int i2 = 0;
        while (i2 < this.rangeCount) {
            this.weights[i2] *= inv;
            i2++;
        }
    }


}
