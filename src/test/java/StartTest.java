/*
 * Follows the start sequence on a shared Phone. The canvas becomes current, subStage steps through
 * 1 and 2 on the logo screens, and stage reaches 1 for the start menu with music playing. Test b
 * then checks that menu selection wraps, and that help and ranking open as stages 3 and 4 and
 * return with the chosen entry kept. Test b uses the state test a left behind, hence the
 * name-ascending order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start first, then the start menu it leads to. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    private static Phone phone;

    @BeforeClass
    public static void startPhone() throws InterruptedException {
        phone = new Phone();
    }

    @Test
    public void a_logoScreensThenStartMenuWithMusic() throws InterruptedException {
        GameScreen game = phone.game;
        Phone.waitFor("the canvas on the screen", 20, phone.canvas::isShown);
        assertSame(phone.canvas, Display.getDisplay(phone.midlet).getCurrent());
        Phone.waitFor("the second logo screen", 10, () -> game.subStage == 1);
        Phone.waitFor("the third logo screen", 10, () -> game.subStage == 2);
        Phone.waitFor("the start menu", 10, () -> game.stage == 1);
        assertEquals(0, game.subStage);
        // Player.STARTED is the media player state for a player that is playing.
        assertEquals(Player.STARTED, game.music.getState());
    }

    @Test
    public void b_startMenuEntriesWrapAndOpen() throws InterruptedException {
        GameScreen game = phone.game;
        phone.toStartMenu();
        phone.press(Phone.UP);
        // The entries run from 0 to 3, so UP from 0 wraps to 3 and DOWN from 3 wraps back to 0.
        assertEquals("UP wraps to the last entry, exit", 3, game.subStage);
        phone.press(Phone.DOWN);
        assertEquals(0, game.subStage);

        phone.press(Phone.DOWN);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("the help list", 3, game.stage);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(1, game.stage);
        // Back returns to the menu with subStage still on the entry that was opened, here 1. The
        // next DOWN moves it to 2, the ranking.
        assertEquals(1, game.subStage);

        phone.press(Phone.DOWN);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("the ranking", 4, game.stage);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(1, game.stage);
        assertEquals(2, game.subStage);
    }
}
