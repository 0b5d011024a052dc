/*
 * Plays a real run on the shared Phone up to the boss, then sets its health low twice to bring on
 * the second form and then the stage clear. Checks the new form's health, width and position, the
 * score paid out, and the move to name entry once the clear screen is left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class BossTest {
    private static Phone phone;

    @BeforeClass
    public static void startPhone() throws InterruptedException {
        phone = new Phone();
    }

    /**
     * The first visible enemy of kind 7 or more, which finds the boss in either form, or null
     * before it shows.
     */
    private static EnemyWave boss(GameScreen game) {
        for (int i = 0; i < game.visibleEnemies.size(); i++) {
            EnemyWave enemy = (EnemyWave) game.visibleEnemies.elementAt(i);
            if (enemy.kind >= 7) {
                return enemy;
            }
        }
        return null;
    }

    @Test
    public void bossTurnsIntoItsSecondFormThenTheStageIsCleared() throws InterruptedException {
        GameScreen game = phone.game;
        phone.newRun();
        // Past the level's waves, to the warning: only the boss is left to come.
        for (int i = 0; i < game.enemies.size(); i++) {
            EnemyWave enemy = (EnemyWave) game.enemies.elementAt(i);
            enemy.alive = enemy.kind == 7;
        }
        game.scrollOffset = 1346;
        Phone.waitFor("the boss", 10, () -> boss(game) != null);
        // FIRE switches the plane's auto-fire on, which wears down the lowered health.
        phone.press(Phone.FIRE);
        EnemyWave boss = boss(game);
        boss.health = 10;
        Phone.waitFor("the second form", 20, () -> boss.kind == 8);
        assertTrue("with fresh health", boss.health > 500);
        assertEquals(90, boss.width);
        assertEquals(45, boss.posX / 1024);
        boss.health = 10;
        Phone.waitFor("the stage to be cleared", 20, () -> game.paused);
        assertTrue("the boss pays out in both forms", game.score >= 500 * (20 + 30));

        phone.press(Phone.RIGHT_SOFT);
        assertEquals("the score goes to the name entry", 2, game.stage);
        assertEquals(1, game.subStage);
    }
}
