package peltatec.bplev;

class Randomizer {
    private WeightedChooser sampler = new WeightedChooser(101, 3);
    private SeededRandom indexPicker = new SeededRandom(4);

    int nextSample() {
        return this.sampler.pick();
    }

    void setWeights(float p, int[] weights) {
        this.sampler.setWeights(p, weights);
    }

    int pickIndex() {
        // The bound passed on is Piece.maxAngle + 1, one more than the highest angle.
        return this.indexPicker.nextSignedInt(Piece.maxAngle + 1);
    }
}
