/*
 * Lists the three touch event kinds: DOWN, MOVE and UP.
 */
package peltatec.bplev;

enum TouchAction {
    DOWN,
    MOVE,
    UP
}
