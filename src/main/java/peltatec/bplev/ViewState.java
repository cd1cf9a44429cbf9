package peltatec.bplev;

/**
 * Serializable display state; landed and falling start false.
 */
class ViewState extends SettingsBase
{
    boolean landed = false;
    boolean falling = false;
    int startCol;
    int startRow;
    float x, y;
    float targetX;
    float targetY;
    float velocityX, velocityY;

}
