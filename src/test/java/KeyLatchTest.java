/*
 * Stops the game thread once, by clearing isInit and joining every GameThread, then calls
 * canvas.update by hand so that each call is exactly one pass. The latches pressedKeys and
 * heldKeys are static on GameCanvas, so they are zeroed before each test. Menus act once per
 * press; play moves on keys still held at the pass, and UP is the only tap between passes that
 * counts.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** How GameCanvas latches keys, driven pass by pass with the game thread stopped. */
public class KeyLatchTest {
    private static GameScreen game;
    private static GameCanvas canvas;

    @BeforeClass
    public static void stopTheGameThread() throws InterruptedException {
        Phone phone = new Phone();
        game = phone.game;
        canvas = phone.canvas;
        game.isInit = false;
        // join waits up to 5 seconds for the thread to leave its loop after isInit is cleared.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof GameThread) {
                thread.join(5000);
            }
        }
    }

    @Before
    public void noKeys() {
        GameCanvas.pressedKeys = 0;
        GameCanvas.heldKeys = 0;
    }

    @Test
    public void menusActOncePerPress() {
        game.stage = 1;
        game.subStage = 0;
        canvas.keyPressed(Phone.DOWN);
        canvas.update();
        assertEquals(1, game.subStage);
        canvas.update();
        assertEquals("a held key does not repeat", 1, game.subStage);
        canvas.keyReleased(Phone.DOWN);
    }

    @Test
    public void playMovesWithHeldKeys() {
        game.resetGame();
        game.stage = 2;
        game.subStage = 0;
        Monster plane = game.player;

        canvas.keyPressed(Phone.LEFT);
        canvas.keyReleased(Phone.LEFT);
        canvas.update();
        assertEquals("LEFT tapped between passes is not seen", 80, plane.posX);

        canvas.keyPressed(Phone.UP);
        canvas.keyReleased(Phone.UP);
        canvas.update();
        assertEquals("UP tapped between passes still counts", 211, plane.posY);

        // LEFT stays held: two passes bank by 2 and then 4 pixels, with sprite 1 and then 2.
        canvas.keyPressed(Phone.LEFT);
        canvas.update();
        assertEquals("the first pass of a hold is a 2-pixel bank", 78, plane.posX);
        assertEquals(1, plane.spriteIndex);
        canvas.update();
        assertEquals(74, plane.posX);
        assertEquals(2, plane.spriteIndex);

        // DOWN is tapped while LEFT is still down and never released; after it no key moves the
        // plane, and the two passes only ease the bank back to sprite 1.
        canvas.keyPressed(Phone.DOWN);
        canvas.keyReleased(Phone.DOWN);
        canvas.update();
        canvas.update();
        assertEquals("letting go of one key lets go of all", 74, plane.posX);
        assertEquals(211, plane.posY);
        assertEquals("the bank eases back", 1, plane.spriteIndex);
    }
}
