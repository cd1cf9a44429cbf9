/*
 * Holds four int coordinates, all zero after construction or reset; copyFrom copies them field by
 * field from s into d.
 */
package peltatec.bplev;

import java.io.Serializable;

class CellState implements Serializable {

    int x1 = 0;

    int x2 = 0;

    int y1 = 0;

    int y2 = 0;

    CellState() {
        reset();
    }

    void reset() {
        this.x1 = 0;
        this.y1 = 0;
        this.x2 = 0;
        this.y2 = 0;
    }

    static void copyFrom(CellState d, CellState s) {
        d.x1 = s.x1;
        d.y1 = s.y1;
        d.x2 = s.x2;
        d.y2 = s.y2;
    }
}
