/*
 * Plays runs on one shared Phone, each test starting a new run through the start menu, the loading
 * screen and the intro dialog, and watching the game thread with deadlines rather than stepping
 * it. Tests that need a quiet field call clearSky first, then put drones or enemy bullets straight
 * into GameScreen's lists and check the plane's edges, firing, pick-ups, shield, bomb, lost life
 * and the in-game menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** A run: its start, the plane's controls, and what the plane meets. Each test starts a new run. */
public class PlayTest {
    private static Phone phone;
    private static GameScreen game;

    @BeforeClass
    public static void startPhone() throws InterruptedException {
        phone = new Phone();
        game = phone.game;
    }

    /**
     * Holds a key until the condition holds or 15 seconds pass; the release in finally keeps a
     * timed-out hold from leaving the key down for later tests.
     */
    private static void hold(int key, String what, Phone.Condition until) throws InterruptedException {
        phone.canvas.keyPressed(key);
        try {
            Phone.waitFor(what, 15, until);
        } finally {
            phone.canvas.keyReleased(key);
        }
    }

    /**
     * Counts the live actors of one kind; the bomb test counts kind 3 in activeEffects.
     */
    private static int count(java.util.Vector actors, int kind) {
        int n = 0;
        for (int i = 0; i < actors.size(); i++) {
            if (((Actor) actors.elementAt(i)).kind == kind && ((Actor) actors.elementAt(i)).alive) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void newRunLoadsThenPagesTheIntroThenPlays() throws InterruptedException {
        phone.toStartMenu();
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("the intro dialog follows the loading screen", 10, game.stage);
        assertEquals("two speakers", 2, game.dialogPages.size());
        Phone.waitFor("the first speaker's panel", 5, () -> game.dialogActive);
        // DOWN pages the first speaker until dialogIndex moves to the second, who is expected on
        // the other panel, speaker 1.
        while (game.dialogIndex == 0) {
            phone.press(Phone.DOWN);
        }
        assertEquals("the second speaker opens at the other panel", 1, game.speaker);
        // Each page is pressed only once its panel is up, or once the stage has already moved on
        // to play.
        while (game.stage == 10) {
            Phone.waitFor("the second speaker's panel", 5, () -> game.dialogActive || game.stage != 10);
            phone.press(Phone.DOWN);
        }
        assertEquals(2, game.stage);
        assertEquals(3, game.lives);
        Phone.waitFor("the level's first enemy", 10, () -> game.visibleEnemies.size() > 0);
    }

    @Test
    public void steeringStaysInTheField() throws InterruptedException {
        phone.newRun();
        phone.clearSky();
        Monster plane = game.player;
        // The field's bounds: x from 0 to 176 less the plane's width, y from the plane's height
        // down to 194; one more press at the top or the bottom does not move it past.
        hold(Phone.LEFT, "the left edge", () -> plane.posX == 0);
        hold(Phone.RIGHT, "the right edge", () -> plane.posX == 176 - plane.width);
        hold(Phone.UP, "the top", () -> plane.posY == plane.height);
        phone.press(Phone.UP);
        assertEquals(plane.height, plane.posY);
        hold(Phone.DOWN, "the bottom", () -> plane.posY == 194);
        phone.press(Phone.DOWN);
        assertEquals(194, plane.posY);
        assertEquals(176 - plane.width, plane.posX);
    }

    @Test
    public void firingHitsEnemiesForScore() throws InterruptedException {
        phone.newRun();
        phone.press(Phone.FIRE);
        assertTrue(game.player.autoFire);
        Phone.waitFor("the plane's shots", 5, () -> game.activeShots.size() > 0);
        Phone.waitFor("a hit that scores", 20, () -> game.score > 0);
        phone.press(Phone.FIRE);
        assertFalse("FIRE toggles", game.player.autoFire);
    }

    @Test
    public void pickUpsUpgradeTheWeaponAndScore() throws InterruptedException {
        phone.newRun();
        phone.clearSky();
        Monster plane = game.player;
        // launchDrone does not always put a drone in play, so it is called again until one flies
        // or the upgrade has already landed; the drone starts 4 right of and 10 above the plane.
        do {
            game.launchDrone(plane.posX + 4, plane.posY - 10, 0);
        } while (game.activeDrones.isEmpty() && plane.weaponLevel == 0);
        Phone.waitFor("the weapon upgrade", 5, () -> plane.weaponLevel == 1);
        long score = game.score;
        // A type 1 drone is expected to add exactly 50 to the score.
        do {
            game.launchDrone(plane.posX + 4, plane.posY - 10, 1);
        } while (game.activeDrones.isEmpty() && game.score == score);
        Phone.waitFor("the score pick-up", 5, () -> game.score == score + 50);
    }

    @Test
    public void shieldHoldsOffEnemyBullets() throws InterruptedException {
        phone.newRun();
        phone.clearSky();
        Monster plane = game.player;
        assertEquals(plane.shieldEnergyMax, plane.shieldEnergy);
        // SHIELD raises the shield from full energy; the shot then passes with lives and health
        // unchanged and only shield energy spent.
        phone.press(Phone.SHIELD);
        assertTrue(plane.shielded);
        Bullet shot = phone.enemyShotAtPlane();
        Phone.waitFor("the shot to pass", 5, () -> !shot.alive);
        assertEquals(3, game.lives);
        assertEquals(20, plane.health);
        assertTrue("the shield drains", plane.shieldEnergy < plane.shieldEnergyMax);
    }

    @Test
    public void bombClearsEnemyBulletsOnceCharged() throws InterruptedException {
        phone.newRun();
        phone.clearSky();
        Monster plane = game.player;
        assertTrue(plane.bombReady);
        // An enemy bullet at (20, 20), away from the plane, put straight into activeBullets for
        // the bomb to clear.
        Bullet shot = game.takeBullet();
        shot.init(20, 20, 0, 0, 0, 0, 0, 0, 10, 10, 1, game);
        game.activeBullets.addElement(shot);
        phone.press(Phone.BOMB);
        assertFalse(plane.bombReady);
        assertEquals(1, count(game.activeEffects, 3));
        Phone.waitFor("the bomb to clear the enemy bullets", 5, () -> !shot.alive);
        Phone.waitFor("the bomb to end", 10, () -> count(game.activeEffects, 3) == 0);

        // A second BOMB before the charge refills adds no effect, yet bombCharge keeps climbing.
        int charge = plane.bombCharge;
        phone.press(Phone.BOMB);
        assertEquals("a second bomb before the charge is full does nothing", 0, count(game.activeEffects, 3));
        assertTrue(plane.bombCharge > charge);
    }

    @Test
    public void lostLifeBringsThePlaneBack() throws InterruptedException {
        phone.newRun();
        phone.clearSky();
        Monster plane = game.player;
        // Moving the plane first makes its return to x 80 visible.
        hold(Phone.LEFT, "the plane to move", () -> plane.posX < 60);
        phone.enemyShotAtPlane();
        Phone.waitFor("the life to be lost", 5, () -> game.lives == 2);
        assertTrue(plane.alive);
        assertEquals(20, plane.health);
        assertEquals("back at the start", 80, plane.posX);
        assertTrue("rising in from below", plane.posY > 194);
        Phone.waitFor("the plane to rise into the field", 10, () -> plane.spawnFrames == 0);
    }

    @Test
    public void inGameMenuResumesOrLeaves() throws InterruptedException {
        phone.newRun();
        phone.press(Phone.LEFT_SOFT);
        assertEquals("the in-game menu", 5, game.stage);
        // The scroll offset stands in for play: it holds behind the menu for 300 ms and grows
        // again once RIGHT_SOFT resumes.
        int scroll = game.scrollOffset;
        Thread.sleep(300);
        assertEquals("play stands still behind the menu", scroll, game.scrollOffset);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, game.stage);
        Phone.waitFor("play to go on", 5, () -> game.scrollOffset > scroll);
        // The first LEFT_SOFT opens the in-game menu again, and the second leaves from it to the
        // start menu.
        phone.press(Phone.LEFT_SOFT);
        phone.press(Phone.LEFT_SOFT);
        assertEquals("back on the start menu", 1, game.stage);
        assertEquals(0, game.subStage);
    }
}
