/*
 * Serializable base holding a finished flag and a step count; copyBase copies both.
 */
package peltatec.bplev;

import java.io.Serializable;

class SettingsBase implements Serializable
{
    boolean finished=false;
    int stepCount=0;

    static void copyBase(SettingsBase dst, SettingsBase src)
    {
        dst.finished = src.finished;
        dst.stepCount = src.stepCount;
    }
}
