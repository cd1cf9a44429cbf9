/*
 * Serializable SettingsBase state adding two integer indices, both starting at 0.
 */
package peltatec.bplev;

class IndexState extends SettingsBase
{
    int primaryIndex=0;
    int secondaryIndex = 0;
}
