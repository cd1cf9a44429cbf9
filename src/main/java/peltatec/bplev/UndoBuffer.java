/*
 * Holds a fixed pool of CellState slots: all but the last two store appended entries in order, the
 * second-to-last serves as current and the last as next. A pending state saved into current is
 * served ahead of the stored entries by stateAt and pop; otherwise pop takes buffer[0] and shifts
 * the rest down. stateAt, pop and getNext hand out internal slot objects, which later calls
 * overwrite.
 */
package peltatec.bplev;

import java.io.Serializable;

class UndoBuffer implements Serializable {
    private int capacity;
    private CellState[] buffer;
    private int count;
    private CellState current;
    private boolean hasPending;
    private CellState next;
    private boolean hasRedo;
    private int limit;
    private int lastIndex;

    /**
     * Example: capacity2 of 5 gives 7 slots, limit 5, current at slot 5 and next at slot 6; any
     * value below 1 still yields 3 slots with room for one entry.
     */
    UndoBuffer(int capacity2) {
        int size = MathUtils.maxInt(3, capacity2 + 2);
        this.capacity = size;
        this.lastIndex = size - 1;
        this.limit = size - 2;
        this.buffer = new CellState[size];
        int i = 0;
        while (i < this.capacity) {
            this.buffer[i] = new CellState();
            i++;
        }
        this.current = this.buffer[this.limit];
        this.next = this.buffer[this.lastIndex];
        this.hasRedo = false;
        this.hasPending = false;
        this.count = 0;
    }

    /**
     * The slot loop also copies the slots that current and next alias, but when capacities differ
     * those sit at other indices, so current and next are copied again afterwards; count is capped
     * at dst's limit.
     */
    static void copyFrom(UndoBuffer dst, UndoBuffer src) {
        int count2 = MathUtils.minInt(src.capacity, dst.capacity);
        int i = 0;
        while (i < count2) {
            CellState.copyFrom(dst.buffer[i], src.buffer[i]);
            i++;
        }
        dst.count = MathUtils.minInt(dst.limit, src.count);
        dst.hasPending = src.hasPending;
        dst.hasRedo = src.hasRedo;
        CellState.copyFrom(dst.current, src.current);
        CellState.copyFrom(dst.next, src.next);
    }

    /**
     * Negative indexes read as 0 and large ones are clamped to the last storable slot, without
     * checking count. With a pending state, index 0 is current and index i is buffer[i-1]: pending
     * with count 3, index 3 reads buffer[2].
     */
    CellState stateAt(int index) {
        int index2 = MathUtils.maxInt(0, index);
        if (!this.hasPending) {
            return this.buffer[MathUtils.minInt(index2, this.limit - 1)];
        }
        if (index2 == 0) {
            return this.current;
        }
        return this.buffer[MathUtils.minInt(index2 - 1, this.limit - 1)];
    }

    void saveCurrent(CellState state) {
        this.hasPending = true;
        CellState.copyFrom(this.current, state);
    }

    boolean isEmpty() {
        return this.count == 0;
    }

    void clear() {
        this.hasRedo = false;
        this.hasPending = false;
        this.count = 0;
    }

    void saveNext(CellState state) {
        this.hasRedo = true;
        CellState.copyFrom(this.next, state);
    }

    int size() {
        int total = this.count;
        if (this.hasPending) {
            return total + 1;
        }
        return total;
    }

    boolean hasRoom() {
        return this.limit - this.count > 0;
    }

    boolean hasRedoState() {
        return this.hasRedo;
    }

    boolean isPending() {
        return this.hasPending;
    }

    CellState getNext() {
        return this.next;
    }

    /**
     * Adds at the end; returns false and drops the state once all limit slots are used, the same
     * point where hasRoom turns false.
     */
    boolean append(CellState state) {
        if (this.count >= this.limit) {
            return false;
        }
        CellState.copyFrom(this.buffer[this.count], state);
        this.count++;
        return true;
    }

    /**
     * A pending state is returned first, only clearing its flag. Otherwise buffer[0] is copied
     * into current and the rest shift down one place; count never goes below 0, and the returned
     * object is current itself.
     */
    CellState pop() {
        if (!this.hasPending) {
            CellState.copyFrom(this.current, this.buffer[0]);
            int i = 0;
            while (i < this.count - 1) {
                CellState.copyFrom(this.buffer[i], this.buffer[i + 1]);
                i++;
            }
            if (this.count > 0) {
                this.count--;
            }
            return this.current;
        }
        this.hasPending = false;
        return this.current;
    }
}
