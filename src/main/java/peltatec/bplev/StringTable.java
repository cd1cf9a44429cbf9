/*
 * Loads a UTF-16 raw resource into one static table of strings in rows of stringWidth columns,
 * served by row from the selected group's column. The first quoted value gives the column count;
 * the first row holds each column's group label and is blanked once read, and label j maps to
 * groupOffsets[j-1]. selectGroup and stepGroup change the column for all callers.
 */
package peltatec.bplev;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class StringTable
{
    private static int stringWidth = 0;
    private static int currentOffset = 0;
    private static int stringLimit = 0;
    private static final int maxGroups = 20;
    private static final int maxStrings = 1000;

        private static final String[] strings = new String[maxStrings];
    private static final int[] groupLabels = new int[maxGroups];
    private static int groupCount = 0;
    private static int currentGroup = 0;
    private static final int[] groupOffsets = new int[maxGroups];

    static int getCurrentGroup()
    {
        return StringTable.currentGroup;
    }

    /**
     * Clamps the row into the loaded range. Example: width 3 with labels 0, 1, 2 puts groups in
     * columns 1 and 2; with group 1 selected, stringAt(4) reads strings[4 * 3 + 2], which is
     * strings[14].
     */
    static String stringAt(int stringIndex)
    {
        int row = MathUtils.clampInt(0, stringIndex, stringLimit - 1);
        return StringTable.strings[row * stringWidth + currentOffset];
    }

    /**
     * Only text between a line's first two quotes is used; without a closing quote end is -1 and
     * the line is skipped. The header and all first-row labels must parse as integers, and
     * stringWidth may not exceed maxGroups, since labels are stored per column.
     */
    static boolean load(Context context, int resourceId)
    {
        int lineNumber = -1;
        BufferedReader bufRdr = null;
        try
        {
            InputStream stream = context.getResources().openRawResource(resourceId);
            InputStreamReader reader = new InputStreamReader(stream, "UTF-16");
            bufRdr = new BufferedReader(reader);
            String line;

            while ((line = bufRdr.readLine()) != null)
            {
                int start = line.indexOf("\"") + 1;
                int end = line.indexOf("\"", start);
                if (start >= 0 && end >= 0)
                {
                    String string = line.substring(start, end);
                    if (lineNumber < 0)
                    {
                        StringTable.stringWidth = MathUtils.maxInt(1, Integer.parseInt(string));
                        lineNumber = 0;
                    }
                    else
                    {
                        StringTable.strings[lineNumber] = string;
                        // Counts only complete rows: 7 strings at width 3 give 2 rows.
                        StringTable.stringLimit = (lineNumber + 1) / StringTable.stringWidth;
                        ++lineNumber;
                        if (lineNumber >= StringTable.maxStrings)
                        {
                            break;
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
            MathUtils.log("File Error in StringTable.load()!");
            e.printStackTrace();
        }
        finally
        {
            if (bufRdr != null)
            {
                try
                {
                    bufRdr.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
        }
    }

    groupCount=0;
    for(int i=0;i<stringWidth;++i)
    {
        int labelNum=MathUtils.clampInt(0,Integer.parseInt(strings[i]),stringWidth);
        StringTable.groupLabels[i]=labelNum;
        if(labelNum>0)
        {
                ++groupCount;
        }
            // clear group indices
        StringTable.strings[i]="";
    }

    // find group offsets
    for( int j=1;j<=groupCount;++j)
    {
        int i = 0;
        while(i<stringWidth && groupLabels[i] != j)
        {
            ++i;
        }
        // A label with no matching column leaves i at stringWidth, which becomes the last column.
        groupOffsets[j-1]=MathUtils.minInt(i,stringWidth-1);
    }
       selectGroup(StringTable.currentGroup);
       return true;
}

    static int selectGroup(int groupIndex)
    {
        StringTable.currentGroup = MathUtils.clampInt(0, groupIndex, groupCount-1);
        currentOffset = StringTable.groupOffsets[StringTable.currentGroup];
        return StringTable.currentGroup;
    }

    /**
     * Wraps instead of clamping: with 3 groups, +1 from 2 gives 0, -1 from 0 gives 2, and +2 from
     * 2 also gives 0. Returns false when the group is unchanged, as with a single group.
     */
    static boolean stepGroup(int direction)
    {
        int old = currentGroup;
        currentGroup += direction;
        if (currentGroup >= groupCount)
        {
            currentGroup = 0;
        }
        if (currentGroup < 0)
        {
            currentGroup = groupCount - 1;
        }
        StringTable.selectGroup(StringTable.currentGroup);
        return (old != StringTable.currentGroup);
    }
}
