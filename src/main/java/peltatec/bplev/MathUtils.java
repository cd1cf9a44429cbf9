/*
 * Static helpers: float math through Android's FloatMath, min, max and clamp for several types, a
 * sleep that skips negative delays and catches interruption, a URL launcher and stdout logging.
 */
package peltatec.bplev;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.FloatMath;

final class MathUtils
{
    static float sqrt(float x)
    {
        return FloatMath.sqrt(x);
    }

    static float hypot(float x, float y)
    {
        return sqrt(x * x + y * y);
    }

    static float clampFloat(float min, float x, float max)
    {
        return minFloat(maxFloat(min, x), max);
    }

    static int minInt(int x, int y)
    {
        return (x < y) ? x : y;
    }

    /**
     * Like clampFloat, applies max first and min last, so when min exceeds max the result is max:
     * clampInt(0, 5, -1) gives -1.
     */
    static int clampInt(int min, int x, int max)
    {
        return minInt(maxInt(min, x), max);
    }

    static long nanoTime()
    {
        return System.nanoTime();
    }

    static long maxLong(long x, long y)
    {
        return (x > y) ? x : y;
    }

    /**
     * Ties return x, as in maxComparable.
     */
    static Comparable minComparable(Comparable x, Comparable y)
    {
        return (y.compareTo(x) < 0) ? y : x;
    }

    /**
     * Takes the value first, unlike clampInt and clampFloat, which take min first.
     */
    static Comparable clampComparable(Comparable x, Comparable min, Comparable max)
    {
        return minComparable(maxComparable(x, min), max);
    }

    /**
     * Compares by floatValue, so Long or Double inputs are compared at float precision; ties
     * return x.
     */
    static Number minNumber(Number x, Number y)
    {
        return (y.floatValue() < x.floatValue()) ? y : x;
    }

    static Number minOfThree(Number x, Number y, Number z)
    {
        return minNumber(minNumber(x, y), z);
    }

    /**
     * Thread.sleep rejects negative times, so those are skipped; an interrupt is printed and ends
     * the sleep early.
     */
    static void sleep(int ms)
    {
        if (ms >= 0)
        {
            try
            {
                Thread.sleep(ms);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the viewer; when no app handles the
     * URI the exception is printed and nothing opens.
     */
    static void openUrl(Context context, String url)
    {
        try
        {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent != null)
            {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    static void log(String message)
    {
        System.out.println(message);
    }

    static float sin(float x)
    {
        return FloatMath.sin(x);
    }

    static float minFloat(float x, float y)
    {
        return (x < y) ? x : y;
    }

    static int maxInt(int x, int y)
    {
        return (x > y) ? x : y;
    }

    static Comparable maxComparable(Comparable x, Comparable y)
    {
        return y.compareTo(x) > 0 ? y : x;
    }

    static boolean inRange(int min, int x, int max)
    {
        return (min <= x) && (x <= max);
    }

    static float cos(float x)
    {
        return FloatMath.cos(x);
    }

    static float maxFloat(float x, float y)
    {
        return (x > y) ? x : y;
    }

    static float toRadians(float angdeg)
    {
        return (float) Math.toRadians(angdeg);
    }

    /**
     * Adds 0.5 and truncates toward zero: 2.5 gives 3, 2.4 gives 2 and -1.6 gives -1.
     */
    static int roundToInt(float x)
    {
        return (int) (0.5f + x);
    }

}
