package peltatec.bplev;

/**
 * TRANS draws nothing, FLAT draws a framed rectangle, and only BG3D allocates a BackgroundLayer.
 */
enum FillMode {
    TRANS,  // Transparent
    FLAT,   // Flat color
    BG3D    // 3D background border drawer
}
