/*
 * Pairs a TouchAction with x and y grid coordinates, set at construction.
 */
package peltatec.bplev;

class GridPosition
{
    TouchAction action;
    int x,y;

    GridPosition(TouchAction action, int x, int y)
    {
        this.action=action;
        this.x=x;
        this.y=y;
    }
}
