/*
 * Holds the pending animation for BoardController: mode 0 is idle, 1 a rotation to rotation, 2 a
 * move and 3 a snap to targetX/targetY; update() performs it and calls reset().
 */
package peltatec.bplev;

class MoveAnimation {
    int mode;
    int rotation;
    int targetX;
    float targetY;

    final BoardController owner;

    MoveAnimation(BoardController c) {
        owner = c;
        reset();
    }

    void reset() {
        mode = 0;
    }

    void setTarget(int rotation, int dir) {
        mode = 1;
        this.rotation = rotation + dir;

        // maxAngle is itself a valid rotation, and wrapping includes it.
        if( this.rotation > Piece.maxAngle ) this.rotation = 0;
        if( this.rotation < 0 ) this.rotation = Piece.maxAngle;
    }

    boolean isActive() {
        return mode != 0;
    }
}
