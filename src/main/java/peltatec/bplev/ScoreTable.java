/*
 * Holds a ranked score list in 101 preallocated entries: slot 0 is the player's current entry and
 * slots 1 to size - 1 the ranked ones, so size starts at 1. add ranks an entry and inserts it,
 * shifting lower ones down; setPlayer stores slot 0 and ranks it without inserting.
 */
package peltatec.bplev;

import java.io.Serializable;

class ScoreTable implements Serializable {
    final ScoreEntry[] entries = new ScoreEntry[101];
    final ScoreEntry player;
    int playerRank = 0;
    int size = 1;
    float scroll = 0.0f;

    ScoreTable() {
        this.player = new ScoreEntry();
        int i = 0;
        while (i < 101) {
            this.entries[i] = new ScoreEntry();
            i++;
        }
    }

    /**
     * Copies values into dst's existing entries instead of sharing src's objects.
     */
    static void copyFrom(ScoreTable dst, ScoreTable src) {
        dst.playerRank = src.playerRank;
        dst.size = src.size;
        dst.scroll = src.scroll;
        ScoreEntry.copyFrom(dst.player, src.player);
        for (int i = 0; i < 101; i++) {
            ScoreEntry.copyFrom(dst.entries[i], src.entries[i]);
        }
    }

    /**
     * Returns the first slot whose entry this score ties or beats, comparing pieces, then moves
     * (higher first), then seconds (lower first), ignoring hints; ties go ahead. Returns size when
     * it beats none; pieces 9 against 10 and 8 gives 2.
     */
    int findRank(ScoreEntry score) {
        if (this.size > 1) {
            int i = 1;
            while (i < this.size) {
                ScoreEntry other = this.entries[i];
                if (score.pieces > other.pieces || (score.pieces >= other.pieces && (score.moves > other.moves || (score.moves >= other.moves && (score.seconds < other.seconds || score.seconds <= other.seconds))))) {
                    break;
                }
                i++;
            }
            return i;
        }
        return 1;
    }

    void setEntry(int index, ScoreEntry score) {
        if (index < 101) {
            ScoreEntry.copyFrom(this.entries[index], score);
        }
    }

    void insertEntry(int index, ScoreEntry score) {
        if (index < 101) {
            // Shifts from the bottom up so no entry is overwritten before it moves; in a full
            // table the last one goes to slot 101 and setEntry drops it.
            for (int i = this.size - 1; i >= index; i--) {
                setEntry(i + 1, this.entries[i]);
            }
            setEntry(index, score);
            if (this.size < 101) {
                this.size++;
            }
        }
    }

    void add(ScoreEntry score) {
        insertEntry(findRank(score), score);
    }

    void setPlayer(ScoreEntry score) {
        setEntry(0, score);
        this.playerRank = findRank(score);
    }
}
