/*
 * Checks two things in ResourceLoader. readShort reads two bytes, high byte first, as a signed
 * short. Sprite frames refer to loaded images by their load index, and releaseAll empties the
 * image list.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceLoaderTest {
    @BeforeClass
    public static void startPhone() throws InterruptedException {
        new Phone();
    }

    @Test
    public void readShortIsBigEndian() {
        ByteArrayInputStream in = new ByteArrayInputStream(new byte[] {1, 2, (byte) 0xFF, (byte) 0xFE});
        // Bytes 1 and 2 give 1*256+2 = 258. Bytes 0xFF and 0xFE give 0xFFFE, which is -2 as a
        // signed short.
        assertEquals(258, ResourceLoader.readShort(in));
        assertEquals(-2, ResourceLoader.readShort(in));
    }

    @Test
    public void spriteFilesDrawFromTheImagesInLoadOrder() {
        // Clears the image list so that the two loads below get indices 0 and 1.
        ResourceLoader.reset();
        ResourceLoader.loadImage("/zhuji.png");
        ResourceLoader.loadImage("/zhujj.png");
        SpriteFrames bomb = ResourceLoader.loadFrames("/liu.sfb");
        assertEquals(38, bomb.width);
        assertEquals("one animation of 15 frames", 15, bomb.parts[0].length);
        assertEquals("its tiles name the second image", 1, bomb.tiles[0][0][0]);

        Image screen = Image.createImage(60, 60);
        bomb.draw(0, 14, 10, 10, screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 30, 30, 1, 1);
        Image second = (Image) ResourceLoader.images.elementAt(1);
        int[] colour = new int[1];
        second.getRGB(colour, 0, 1, 0, 0, 1, 1);
        // The pixel at 30,30 must match the top-left pixel of the second image. This shows the
        // drawn frame took its tile from image 1.
        assertEquals(colour[0], pixel[0]);

        ResourceLoader.releaseAll();
        assertEquals(0, ResourceLoader.images.size());
    }
}
