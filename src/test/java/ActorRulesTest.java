/*
 * Drives Drone, Bullet, EnemyWave and the player's Monster tick by tick, calling update or move by
 * hand on a GameScreen that each test builds for itself, so the tick counts in the checks are
 * exact. The Phone started once for the class only supplies the MIDlet that GameScreen takes; its
 * game thread runs phone.game, not the screens built here. Tests feed actors hand-written scripts,
 * bullet patterns and pools through init, then check positions, health, combo and score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the things in play, on a level of their own that no thread drives. */
public class ActorRulesTest {
    private static Phone phone;
    private GameScreen game;

    @BeforeClass
    public static void startPhone() throws InterruptedException {
        phone = new Phone();
    }

    @Before
    public void level() {
        // A fresh screen per test, so pools, combo and score left by one test never reach the
        // next.
        game = new GameScreen(phone.midlet);
        game.resetGame();
    }

    /**
     * Every enemy here gets the same 20 and 20 after its script; the hit test rests on an enemy at
     * x 50 whose right edge a shot at x 70 only touches.
     */
    private EnemyWave enemy(int x, int y, int kind, int[] script) {
        EnemyWave enemy = new EnemyWave();
        enemy.init(x, y, 0, script, 20, 20, kind, game);
        return enemy;
    }

    private Bullet shot(int x, int y) {
        Bullet shot = new Bullet();
        shot.init(x, y, 0, 24, 12, 0, 99, 0, 7, 24, 0, game);
        return shot;
    }

    /**
     * One step whose first value, its length, is 0, so the step never ends, and with its other
     * values 0 the enemy stays where it was put.
     */
    private static final int[] STILL = {1, 0, 0, 0, 0, 0, 0, 1};

    /**
     * init runs again before each case, so each starts with a fresh bounce count, as the count of
     * 1 after the third case shows; with bounces set to 11 the left-edge case keeps its angle of
     * 20.
     */
    @Test
    public void dronesBounceOffTheEdgesElevenTimes() {
        Drone drone = new Drone();
        drone.init(2, 100, 20, 0, game);
        drone.update();
        assertEquals("off the left edge", 26, drone.angle);
        drone.init(175, 100, 4, 0, game);
        drone.update();
        assertEquals("off the right edge", 12, drone.angle);
        drone.init(20, 1, 20, 0, game);
        drone.update();
        assertEquals("off the top", 12, drone.angle);
        assertEquals(1, drone.bounces);

        drone.init(2, 100, 20, 0, game);
        drone.bounces = 11;
        drone.update();
        assertEquals("flies straight on after eleven", 20, drone.angle);

        drone.init(20, 100, 20, 1, game);
        for (int i = 0; i < 4; i++) {
            drone.update();
        }
        assertEquals(20, drone.angle);
        drone.update();
        assertEquals("a falling pick-up turns down on its fifth move", 8, drone.angle);

        // Only the no-argument nextInt is pinned at 0; with it, twenty launchDrone calls put
        // nothing in play and the pool keeps all 15 drones.
        game.random = new java.util.Random() {
            public int nextInt() {
                return 0;
            }
        };
        for (int i = 0; i < 20; i++) {
            game.launchDrone(50, 50, 0);
        }
        assertTrue(game.activeDrones.isEmpty());
        assertEquals("a drone that is not launched stays in the pool", 15, game.dronePool.size());
    }

    /**
     * The pool is emptied and given back a single Bullet, so at weapon level 3 the plane gets only
     * one of the three shots it would fire.
     */
    @Test
    public void thePlaneFiresWhatTheEmptiedPoolAllows() {
        Monster plane = game.player;
        plane.autoFire = true;
        plane.weaponLevel = 3;
        game.shotPool.removeAllElements();
        game.releaseShot(new Bullet());
        plane.update();
        assertEquals("one shot of three", 1, game.activeShots.size());
        assertEquals(4, plane.count);
    }

    /**
     * combo starts at 9 so that the overlapping hit is the tenth in a row, which adds 50 to score;
     * the kind 7 boss is then hit in its middle third through a plain box, while its side thirds
     * count only while columnRepeats is 0.
     */
    @Test
    public void shotsHitOnlyOverlappingBoxesAndBuildCombos() {
        EnemyWave target = enemy(50, 100, 4, STILL);
        game.visibleEnemies.addElement(target);
        Bullet touching = shot(70, 95);
        touching.update();
        assertEquals("edges that only touch miss", 2, target.health);
        assertTrue(touching.alive);

        game.combo = 9;
        Bullet hit = shot(55, 95);
        hit.update();
        assertEquals(1, target.health);
        assertTrue(target.frozen);
        assertFalse(hit.alive);
        assertEquals(10, game.combo);
        assertEquals("a tenth hit in a row scores", 50, game.score);

        // The boss replaces the plain target so that only the boss can take the shots that follow.
        game.visibleEnemies.removeAllElements();
        EnemyWave boss = enemy(0, 100, 7, STILL);
        game.visibleEnemies.addElement(boss);
        shot(80, 60).update();
        assertEquals("the middle third is a plain box", 699, boss.health);
        shot(20, 30).update();
        assertEquals("the side third reaches 80 pixels up at x 20", 699, boss.health);
        shot(20, 10).update();
        assertEquals(698, boss.health);
        boss.columnRepeats = 1;
        shot(20, 10).update();
        assertEquals("side thirds only while columnRepeats is 0", 698, boss.health);
    }

    @Test
    public void enemyBulletsSplitIntoTheirChildPattern() {
        // Pattern slot [1][0] is filled by hand for this bullet's split. After the third move the
        // parent dies with pendingSpawn cleared and two children in activeBullets; the second
        // starts where the parent was, y 50 + 3 × 2 = 56, with dir 12, kind 5 and speed 3.
        game.bulletPatterns[1][0] = new int[] {0, 2, 3, 1, 0, 0, 0, 0, 4, 1, 12, 5};
        Bullet bullet = new Bullet();
        bullet.init(50, 50, 0, 8, 2, 3, 2, 1, 22, 22, 3, game);
        bullet.move();
        bullet.move();
        assertTrue(bullet.alive);
        assertTrue(game.activeBullets.isEmpty());
        bullet.move();
        assertFalse(bullet.alive);
        assertFalse(bullet.pendingSpawn);
        assertEquals(2, game.activeBullets.size());
        Bullet child = (Bullet) game.activeBullets.elementAt(1);
        assertEquals(50, child.posX / 1024);
        assertEquals("where the parent is after its third move", 56, child.posY / 1024);
        assertEquals(12, child.dir);
        assertEquals(5, child.kind);
        assertEquals(3, child.speed);

        // init on the same object restarts its move count: one move later the bullet is alive and
        // no new children appear.
        bullet.init(50, 50, 0, 8, 2, 3, 2, 1, 22, 22, 3, game);
        bullet.move();
        assertTrue("a reused bullet waits for its own count", bullet.alive);
        assertEquals(2, game.activeBullets.size());
    }

    @Test
    public void enemiesFollowTheirScriptStepByStep() {
        // Each step is seven values after the leading step count: its length in ticks, then values
        // that moved this enemy down for 8, right for 0 and left for 16, at the speed given next.
        // Step one, length 3, moves on two ticks of 2 pixels, y 20 to 24; step two, length 2,
        // moves once, x 50 to 51; step three, length 0, takes x from 51 to 41 over ten ticks.
        EnemyWave enemy = enemy(50, 20, 4, new int[] {3, 3, 8, 2, 0, 0, 0, 1, 2, 0, 1, 0, 0, 0, 1, 0, 16, 1, 0, 0, 0, 1});
        for (int i = 0; i < 3; i++) {
            enemy.update();
        }
        assertEquals("moves on every tick but the last of a step", 24, enemy.posY / 1024);
        assertEquals(1, enemy.stepIndex);
        enemy.update();
        enemy.update();
        assertEquals(51, enemy.posX / 1024);
        assertEquals(2, enemy.stepIndex);
        for (int i = 0; i < 10; i++) {
            enemy.update();
        }
        assertEquals("a step of length 0 never ends", 2, enemy.stepIndex);
        assertEquals(41, enemy.posX / 1024);

        // After its second step the script repeats that step: across its six ticks, at one move
        // per two, x goes from 50 to 53 while stepIndex stays 1.
        EnemyWave holding = enemy(50, 20, 4, new int[] {2, 2, 8, 1, 0, 0, 0, 1, 2, 0, 1, 0, 0, 0, 1});
        for (int i = 0; i < 8; i++) {
            holding.update();
        }
        assertEquals("the end of a script holds at its last step", 1, holding.stepIndex);
        assertEquals(53, holding.posX / 1024);

        // Type 0 has no frames and draws nothing.
        enemy(50, 50, 0, STILL).render(javax.microedition.lcdui.Image.createImage(176, 208).getGraphics());
    }

    @Test
    public void aimedShotsGoTowardThePlane() {
        // One step that fires a kind 5 shot on the enemy's first update; the enemies stand
        // above-left, above-right and below-right of where the plane starts, so each aimed shot
        // gets a different direction.
        int[] aim = {2, 1, 8, 0, 50, 5, 0, 1, 0, 8, 0, 0, 0, 0, 1};
        enemy(50, 20, 4, aim).update();
        enemy(150, 20, 4, aim).update();
        enemy(150, 230, 4, aim).update();
        int[] directions = new int[3];
        for (int i = 0; i < 3; i++) {
            Bullet bullet = (Bullet) game.activeBullets.elementAt(i);
            assertEquals(5, bullet.kind);
            assertEquals("aimed shots fly at 10", 10, bullet.speed);
            directions[i] = bullet.dir;
        }
        assertEquals("down and right, mostly down", 6, directions[0]);
        assertEquals("down and left, mostly down", 10, directions[1]);
        assertEquals("left and a little up", 18, directions[2]);
    }

    /**
     * A script of the given number of steps, each two ticks long with its other six values 0, so
     * only stepIndex moves; stepsOfTwoTicks(3) is 22 ints, {3, 2,0,0,0,0,0,0, 2,…, 2,…}.
     */
    private static int[] stepsOfTwoTicks(int steps) {
        int[] script = new int[1 + 7 * steps];
        script[0] = steps;
        for (int i = 0; i < steps; i++) {
            script[1 + 7 * i] = 2;
        }
        return script;
    }

    /**
     * Twelve ticks run the first form's six two-tick steps once; rather than holding at the end,
     * the kind 7 boss is expected back at step 3, and the kind 8 form, after its three steps, at
     * step 1.
     */
    @Test
    public void bossesLoopTheirScripts() {
        EnemyWave first = enemy(0, 100, 7, stepsOfTwoTicks(6));
        for (int i = 0; i < 12; i++) {
            first.update();
        }
        assertEquals("the first form goes back to its fourth step", 3, first.stepIndex);

        EnemyWave second = enemy(45, 100, 8, stepsOfTwoTicks(3));
        for (int i = 0; i < 6; i++) {
            second.update();
        }
        assertEquals("the second form goes back to its second step", 1, second.stepIndex);
    }
}
