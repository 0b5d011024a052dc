/*
 * Walks from the start menu's first entry up to the exit entry, confirms it, and checks what
 * AirStrike3.destroyApp leaves: the MIDlet gone, isInit cleared and the music player closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws InterruptedException {
        Phone phone = new Phone();
        phone.toStartMenu();
        phone.press(Phone.UP);
        assertEquals("exit", 3, phone.game.subStage);
        // Pressed directly, not through press: press waits for game-thread passes, which stop once
        // exit clears isInit.
        phone.canvas.keyPressed(Phone.RIGHT_SOFT);
        Phone.waitFor("the MIDlet to end", 5, () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
        assertFalse("the game thread is told to stop", phone.game.isInit);
        assertEquals(Player.CLOSED, phone.game.music.getState());
    }
}
