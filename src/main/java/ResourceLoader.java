import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads the images that sprites draw from and the sprite files (.sfb) that describe them. A sprite
 * file starts with four big-endian shorts, offsetX, offsetY, width and height; SpriteFrames reads
 * the rest.
 */
public final class ResourceLoader
{
    /**
     * The images loaded so far, in load order; a tile's image id is its index here.
     */
    public static Vector images = new Vector();

    // Big-endian, high byte first; -1 at the end of the stream.
    public static short readShort(InputStream in)
    {
        try
        {
            return (short)((in.read() << 8) | (in.read() & 0xFF));
        }
        catch(IOException e)
        {
            return 0;
        }
    }

    public static void loadImage(String path)
    {
        try
        {
            images.addElement(Image.createImage(path));
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    public static SpriteFrames loadFrames(String path)
    {
        InputStream in = ResourceLoader.class.getResourceAsStream(path);
        int offsetX = readShort(in);
        int offsetY = readShort(in);
        int width = readShort(in);
        int height = readShort(in);
        // One row {id, index} per loaded image: a tile's id byte is the image's load index.
        byte[][] imageMap = new byte[images.size()][];
        for(int i = 0; i < imageMap.length; i++)
            imageMap[i] = new byte[] {(byte)i, (byte)i};
        SpriteFrames frames = new SpriteFrames(imageMap, in, offsetX, offsetY, width, height);
        try
        {
            in.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return frames;
    }

    // Empties the image list before a new set is loaded.
    public static void reset()
    {
        images.removeAllElements();
    }

    // Called once the sprite files are read: only the images stay, and sprites draw from them.
    public static void release()
    {
        System.gc();
    }

    // Drops the images too, so no sprite can be drawn until the next load.
    public static void releaseAll()
    {
        reset();
        System.gc();
    }
}
