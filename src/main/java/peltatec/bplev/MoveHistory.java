/*
 * Keeps GridPosition moves in insertion order, read as a queue through push, first, second and
 * removeFirst, with moveAt and removeAt for any position. Reads past the end return null and
 * removals past the end do nothing. Every method except size and isEmpty is synchronized on the
 * instance.
 */
package peltatec.bplev;

import java.util.ArrayList;

class MoveHistory {
    private ArrayList moves;

    MoveHistory(int initCapacity) {
        this.moves = new ArrayList(initCapacity);
    }

    synchronized GridPosition moveAt(int index) {
        if (this.moves.size() < index + 1) {
            return null;
        }
        return (GridPosition) this.moves.get(index);
    }

    synchronized void removeAt(int index) {
        if (this.moves.size() > index) {
            this.moves.remove(index);
        }
    }

    int size() {
        return this.moves.size();
    }

    synchronized void push(GridPosition move) {
        this.moves.add(move);
    }

    boolean isEmpty() {
        return this.moves.isEmpty();
    }

    synchronized GridPosition first() {
        if (this.moves.isEmpty()) {
            return null;
        }
        return (GridPosition) this.moves.get(0);
    }

    synchronized GridPosition second() {
        if (this.moves.size() < 2) {
            return null;
        }
        return (GridPosition) this.moves.get(1);
    }

    synchronized void clear() {
        this.moves.clear();
    }

    /**
     * Removing index 0 shifts every remaining move down one place, so the old second becomes
     * first.
     */
    synchronized void removeFirst() {
        if (!this.moves.isEmpty()) {
            this.moves.remove(0);
        }
    }
}
