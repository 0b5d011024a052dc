/*
 * Plays one run to game over, enters a name and checks that the score is saved first in the table
 * and read back by a fresh GameScreen. The two tests share the static phone and saved row, so b
 * relies on a having run first, which the name-ascending method order ensures.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A game over, the name entered and saved, then the ranking at the next start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RankingTest {
    private static Phone phone;
    /**
     * Row written by test a and compared by test b; it stays null if test a never reaches that
     * point.
     */
    private static int[] saved;

    @BeforeClass
    public static void startPhone() throws InterruptedException {
        phone = new Phone();
    }

    @Test
    public void a_gameOverNameEnteredSavedAndRanked() throws Exception {
        GameScreen game = phone.game;
        phone.newRun();
        phone.press(Phone.FIRE);
        // Scoring once before the lives are lost makes the final score above zero, so the saved
        // row ends in a real score.
        Phone.waitFor("a hit that scores", 20, () -> game.score > 0);
        phone.clearSky();
        // The loop value is the lives count expected after each hit: 2, then 1, then 0. Each hit
        // first waits for the plane to be alive with spawnFrames at zero.
        for (int lives = 2; lives >= 0; lives--) {
            Phone.waitFor("the plane to be back", 10, () -> game.player.alive && game.player.spawnFrames == 0);
            phone.enemyShotAtPlane();
            // Copied into a local because the lambda may only capture an effectively final
            // variable.
            int left = lives;
            Phone.waitFor("a life to be lost", 5, () -> game.lives == left);
        }
        Phone.waitFor("the name entry", 20, () -> game.subStage == 1);
        assertEquals("first in an empty table", 0, game.rank);

        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.RIGHT);
        phone.press(Phone.UP);
        phone.press(Phone.LEFT_SOFT);
        assertEquals("the ranking", 4, game.stage);
        // Expected first row, ending in the final score narrowed to int.
        saved = new int[] {3, 26, 1, (int) game.score};
        assertArrayEquals(saved, game.scoreTable[0]);
        // With false, the store is only opened if it already exists, so this fails when saving did
        // not create "db".
        RecordStore store = RecordStore.openRecordStore("db", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        phone.press(Phone.LEFT_SOFT);
        assertEquals(1, game.stage);
    }

    @Test
    public void b_rankingKeptToTheNextStart() {
        // A new GameScreen on the same midlet, as at the next start, should show the row that test
        // a saved.
        GameScreen next = new GameScreen(phone.midlet);
        assertArrayEquals(saved, next.scoreTable[0]);
        assertArrayEquals(new int[] {1, 1, 1, 0}, next.scoreTable[1]);
    }
}
