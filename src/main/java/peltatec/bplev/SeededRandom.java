/*
 * Wraps java.util.Random; every seeding adds MathUtils.nanoTime() to the given value.
 */
package peltatec.bplev;

import java.util.Random;

class SeededRandom {
    private final Random rng = new Random();

    SeededRandom() {
    }

    SeededRandom(int seed) {
        seedWith(seed);
    }

    float nextFloat() {
        return this.rng.nextFloat();
    }

    /**
     * Draws from 0 to max - 1, or from -(|max| - 1) to 0 for a negative max, e.g. -4..0 for -5;
     * zero gives 0.
     */
    int nextSignedInt(int max) {
        if (max < 0) {
            return -this.rng.nextInt(-max);
        }
        if (max > 0) {
            return this.rng.nextInt(max);
        }
        return 0;
    }

    void seedWith(long _v) {
        this.rng.setSeed(MathUtils.nanoTime() + _v);
    }

    void reseed() {
        this.rng.setSeed(MathUtils.nanoTime());
    }

}
