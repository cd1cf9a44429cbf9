/*
 * Icon shapes for ArrowButton; each value picks one branch of its drawIcon switch.
 */
package peltatec.bplev;

enum ArrowKind {
    UP,
    UP2,
    LEFT,
    RIGHT,
    DOWN,
    DOWN2,
    TURNCW,
    TURNCCW
}
