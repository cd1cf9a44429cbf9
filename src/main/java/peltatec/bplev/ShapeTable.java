/*
 * Selects one row of a fixed table; scaleBy uses the first column and getEffect returns the
 * second.
 */
package peltatec.bplev;

class ShapeTable
{
    private static final int[][] shapeTable = {
            {0, 0}, // 0
            {4, 0}, // 1
            {8, 0}, // 2
            {0, 1}, // 3
            {4, 1}, // 4
            {8, 1}, // 5
            {0, 2}, // 6
            {4, 2}, // 7
            {8, 2}  // 8
    };
    private int index;
    final static int maxIndex = shapeTable.length - 1;

    ShapeTable()
    {
        this.setIndex(0);
    }

    int getIndex()
    {
        return this.index;
    }

    void setIndex(int newIx)
    {
        this.index = MathUtils.minInt(newIx, ShapeTable.maxIndex);
    }

    int getEffect()
    {
        return ShapeTable.shapeTable[this.index][1];
    }

    /**
     * Returns size times the row's first value over 48, rounded and at least 1: row 1 with size 96
     * gives 8, and row 0 gives 1.
     */
    int scaleBy(int size)
    {
        int result = MathUtils.roundToInt(size * ((float) ShapeTable.shapeTable[this.index][0]) / 48.0f);
        if (result == 0)
        {
            result = 1;
        }
        return result;
    }
}
