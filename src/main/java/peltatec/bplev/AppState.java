/*
 * Holds the game's settings, counters and per-tile LevelState and ScoreTable arrays, and saves or
 * loads the whole object with Java serialization, either to app-private storage through
 * GameBoard.context or to a subdirectory of external storage. Loading does not replace this
 * object: it reads a separate AppState, and copyState copies its fields into this one, clamping
 * level and the tile range to this instance's tileCount. The input stream only resolves classes
 * that isStateClass accepts, and a loaded groupIndex is applied to the shared StringTable
 * selection.
 */
package peltatec.bplev;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class AppState implements Serializable
{
    private int saveVersion = 1;
    /**
     * Fixed at construction and never copied from a loaded state, so it bounds which tiles and
     * which level copyState accepts.
     */
    private int tileCount;
    int level = Config.firstLevel;
    int mode = 1;
    int shape = 1;
    int position = 1;
    /**
     * Read from StringTable's current selection when the object is built; loadStream later applies
     * the loaded value back to StringTable.
     */
    int groupIndex = StringTable.getCurrentGroup();
    int speed = 1;
    float volume = .5f;
    int animationsOn = 1;
    int moveCount;
    int elapsedSeconds;
    int hintCount;
    float scaleX;
    float scaleY;
    float offsetX;
    LevelState[] tiles;
    ScoreTable[] tileInfos;

    /**
     * Creates one LevelState, given its index, and one ScoreTable per tile; copyState later
     * overwrites these instances in place.
     */
    AppState(int maxtiles)
    {
        this.tileCount = maxtiles;
        this.tiles = new LevelState[this.tileCount];
        this.tileInfos = new ScoreTable[this.tileCount];
        for (int i = 0 ; i < this.tileCount ; ++i)
        {
            this.tiles[i] = new LevelState(i);
            this.tileInfos[i] = new ScoreTable();
        }
    }

    /**
     * Returns null when external storage is not mounted, or when reading and the file does not
     * exist; for writing it first creates the subdirectory chain and returns the path whether or
     * not the file exists yet.
     */
    static File getSdFile(boolean forWriting, String subPath, String filename)
    {
        File result = null;
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED))
        {
            MathUtils.log("SD card not mounted: " + state);
        }
        else
        {
            File sdCard = Environment.getExternalStorageDirectory();
            File subDir = new File(sdCard.getAbsolutePath(), subPath);
            if (forWriting)
            {
                subDir.mkdirs();
            }
            File file = new File(subDir, filename);
            if (forWriting || file.exists())
            {
                result = file;
            }
        }
        return result;
    }

    /**
     * Copies field by field, so dst keeps its own arrays and tileCount. Example: a 14-tile save
     * with level 12, loaded into a 10-tile state, gives level 9 and copies tiles 0 to 9; from a
     * 5-tile save, tiles 5 to 9 keep their fresh values.
     */
    static void copyState(AppState dst, AppState src)
    {
        // global state
        dst.mode = src.mode;
        dst.shape = src.shape;
        dst.position = src.position;
        dst.groupIndex = src.groupIndex;
        dst.speed = src.speed;
        dst.volume = src.volume;
        dst.animationsOn = src.animationsOn;
        dst.moveCount = src.moveCount;
        dst.elapsedSeconds = src.elapsedSeconds;
        dst.hintCount = src.hintCount;
        dst.scaleX = src.scaleX;
        dst.scaleY = src.scaleY;
        dst.offsetX = src.offsetX;
        // level state
        dst.level = MathUtils.minInt(src.level, dst.tileCount - 1);
        int tileCount = MathUtils.minInt(src.tileCount, dst.tileCount);
        for (int ix = 0 ; ix < tileCount ; ++ix)
        {
            LevelState.copyFrom(dst.tiles[ix], src.tiles[ix]);
            ScoreTable.copyFrom(dst.tileInfos[ix], src.tileInfos[ix]);
        }
        if (dst.saveVersion > src.saveVersion)
        {
            // transfer newly added fields here
        }
    }

    static long internalLastModified(String filename)
    {
        File file = new File(GameBoard.context.getFilesDir(), filename);
        return file.lastModified();
    }

    /**
     * Returns 0 when storage is unmounted or the file is absent, the same value File.lastModified
     * gives internalLastModified for a missing file.
     */
    static long sdLastModified(String subPath, String filename)
    {
        File file = getSdFile(false, subPath, filename);
        return (file == null) ? 0 : file.lastModified();
    }

    /**
     * After stripping array dimensions, accepts primitives, String, the primitive wrappers,
     * Number, and classes directly in AppState's package. The prefix runs through the last dot and
     * any further dot fails, so a subpackage class is rejected while a nested class, named with a
     * dollar sign, passes.
     */
    private static boolean isStateClass(Class<?> cls)
    {
        Class<?> c = cls;
        while (c.isArray())
        {
            c = c.getComponentType();
        }
        if (c.isPrimitive() || c == String.class || c == Boolean.class || c == Character.class
                || c == Byte.class || c == Short.class || c == Integer.class || c == Long.class
                || c == Float.class || c == Double.class || c == Number.class)
        {
            return true;
        }
        String own = AppState.class.getName();
        String pkg = own.substring(0, own.lastIndexOf('.') + 1);
        String name = c.getName();
        return name.startsWith(pkg) && name.indexOf('.', pkg.length()) < 0;
    }

    /**
     * Returns 0 whenever mode is 0, otherwise volume as a rounded percentage: 0.5 gives 50 and
     * 0.333 gives 33.
     */
    int volumePercent()
    {
        return (this.mode == 0) ? 0 : MathUtils.roundToInt(100 * this.volume);
    }

    /**
     * Returns true only when a whole AppState was read and copied in. A class rejected by
     * resolveClass throws InvalidClassException, an IOException, so it reaches the outer catch
     * after the finally block has closed the stream, and this state is left untouched.
     */
    boolean loadStream(FileInputStream fis)
    {
        boolean status = false;
        ObjectInputStream in = null;
        try
        {
            in = new ObjectInputStream(fis)
            {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                {
                    // Resolving comes first, so an unknown name fails with ClassNotFoundException
                    // and a known but unlisted class fails with InvalidClassException.
                    Class<?> cls = super.resolveClass(desc);
                    if (!AppState.isStateClass(cls))
                    {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in saved state");
                    }
                    return cls;
                }
            };
            try
            {
                AppState.copyState(this, (AppState) in.readObject());
                StringTable.selectGroup(this.groupIndex);
                status = true;
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            MathUtils.log("Error in AppState.loadStream()!");
            e.printStackTrace();
            // A header that cannot be read leaves no stream to close fis with.
            if (in == null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e2)
                {
                    e2.printStackTrace();
                }
            }
        }
        return status;
    }

    /**
     * On success the stream is closed here and out is cleared, so the finally block does not close
     * it again; after a write failure the finally block closes it.
     */
    boolean saveStream(FileOutputStream fos)
    {
        boolean status = false;
        ObjectOutputStream out = null;
        try
        {
            out = new ObjectOutputStream(fos);
            out.writeObject(this);
            out.flush();
            out.close();
            status = true;
            // already closed
            out = null;
        }
        catch (IOException e)
        {
            MathUtils.log("Error in AppState.saveStream()!");
            e.printStackTrace();
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return status;
    }

    boolean loadFile(String filename)
    {
        boolean status = false;
        try
        {
            // A missing file makes openFileInput throw FileNotFoundException, an IOException, so
            // the method returns false; otherwise loadStream takes over closing the stream.
            FileInputStream fis = GameBoard.context.openFileInput(filename);
            status = this.loadStream(fis);
        }
        catch (IOException e)
        {
            MathUtils.log("Error in AppState.load()!");
            e.printStackTrace();
        }
        return status;
    }

    boolean loadSd(String subPath, String filename)
    {
        boolean status = false;
        File file = AppState.getSdFile(false, subPath, filename);
        if (file != null)
        {
            try
            {
                FileInputStream fin = new FileInputStream(file);
                status = this.loadStream(fin);
            }
            catch (IOException e)
            {
                MathUtils.log("Error in AppState.loadSD()!");
                e.printStackTrace();
            }
        }
        return status;
    }

    boolean saveFile(String filename)
    {
        boolean status = false;
        try
        {
            FileOutputStream fos = GameBoard.context.openFileOutput(filename, Context.MODE_PRIVATE);
            status = this.saveStream(fos);
        }
        catch (IOException e)
        {
            MathUtils.log("Error in AppState.save()!");
            e.printStackTrace();
        }
        return status;
    }

    boolean saveSd(String subPath, String filename)
    {
        boolean status = false;
        File file = AppState.getSdFile(true, subPath, filename);
        if (file != null)
        {
            try
            {
                FileOutputStream fos = new FileOutputStream(file);
                status = this.saveStream(fos);
            }
            catch (IOException e)
            {
                MathUtils.log("Error in AppState.saveSD()!");
                e.printStackTrace();
            }
        }
        return status;
    }
}
