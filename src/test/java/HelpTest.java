/*
 * Opens the help list from the start menu and pages through an entry, judging pages from the
 * pixels the canvas paints. showsWhite paints one frame into an off-screen 176×208 image on the
 * test thread and scans a box for a pure white pixel, ignoring alpha; the next-page marker is read
 * from a single pixel of it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpTest {
    private static Phone phone;

    @BeforeClass
    public static void startPhone() throws InterruptedException {
        phone = new Phone();
    }

    /** Paints the screen and tells whether any pixel of the box is white. */
    private boolean showsWhite(int x, int y, int width, int height) {
        Image screen = Image.createImage(176, 208);
        phone.canvas.paint(screen.getGraphics());
        int[] pixels = new int[width * height];
        screen.getRGB(pixels, 0, width, x, y, width, height);
        for (int pixel : pixels) {
            if ((pixel & 0xFFFFFF) == 0xFFFFFF) {
                return true;
            }
        }
        return false;
    }

    /** The page marker, white, shows at (150, 185) while a later page exists. */
    private boolean showsNextPageMarker() {
        return showsWhite(153, 189, 1, 1);
    }

    @Test
    public void helpEntriesOpenAndPage() throws InterruptedException {
        GameScreen game = phone.game;
        phone.toStartMenu();
        phone.press(Phone.DOWN);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, game.stage);
        phone.press(Phone.UP);
        assertEquals("UP wraps to the last help entry", 4, game.subStage);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(12, game.stage);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(3, game.stage);
        assertEquals("back on the entry that opened the page", 4, game.subStage);

        // DOWN wraps back to entry 0. Its text loses its last three characters to a bare }, so
        // that, as the later check puts it, the last line has no break after it.
        phone.press(Phone.DOWN);
        String first = (String) game.infoLines.elementAt(0);
        game.infoLines.setElementAt(first.substring(0, first.length() - 3) + "}", 0);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(6, game.stage);
        assertNotEquals("the first entry is longer than a page", "0", game.wrappedInfoLines.elementAt(1));
        Phone.waitFor("the marker of a next page", 5, this::showsNextPageMarker);
        for (int i = 0; i < 5; i++) {
            phone.press(Phone.DOWN);
        }
        Phone.waitFor("the last page, without a marker", 5, () -> !showsNextPageMarker());
        // The row of the text's last line on its page: the size less the two leading entries and
        // one for the index, less 8 lines for each earlier page; with 13 lines over two pages that
        // is 15 - 3 - 8 = 4, drawn in the 20-pixel band at y 100.
        int lastRow = game.wrappedInfoLines.size() - 3 - 8 * Integer.parseInt((String) game.wrappedInfoLines.elementAt(1));
        assertTrue("the text's last line, with no break after it, is drawn", showsWhite(0, 20 + 20 * lastRow, 176, 20));
        phone.press(Phone.UP);
        Phone.waitFor("a page back, with the marker", 5, this::showsNextPageMarker);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(3, game.stage);
    }
}
