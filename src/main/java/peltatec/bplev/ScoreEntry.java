/*
 * Holds one result's four counters; copyFrom copies them between existing entries, and fillFrom
 * takes them from a LevelState: pieces from multiplier, moves from combo, seconds from offsetX
 * rounded, hints from phase.
 */
package peltatec.bplev;

import java.io.Serializable;

class ScoreEntry implements Serializable {
    int pieces = 0;
    int moves = 0;
    int seconds = 0;
    int hints = 0;

    static void copyFrom(ScoreEntry dst, ScoreEntry src) {
        dst.pieces = src.pieces;
        dst.moves = src.moves;
        dst.seconds = src.seconds;
        dst.hints = src.hints;
    }

    void fillFrom(LevelState lv) {
        this.pieces = lv.multiplier;
        this.moves = lv.combo;
        this.seconds = MathUtils.roundToInt(lv.offsetX);
        this.hints = lv.phase;
    }
}
