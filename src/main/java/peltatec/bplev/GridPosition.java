package peltatec.bplev;

class GridPosition
{
    TouchAction origin;
    int row,col;

    /**
     * The constructor's x is stored as row and y as col.
     */
    GridPosition(TouchAction eventX, int x, int y)
    {
        this.origin=eventX;
        this.row=x;
        this.col=y;
    }
}
