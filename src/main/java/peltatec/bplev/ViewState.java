package peltatec.bplev;

/**
 * Serializable display state; visible and animating start false.
 */
class ViewState extends SettingsBase
{
    boolean visible = false;
    boolean animating = false;
    int slotIndex;
    int slotCount;
    float offsetX, offsetY;
    float angle;
    float scale;
    float speedX, speedY;

}
