import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator, headless, as the phone starts it, and drives it with the key
 * codes the canvas reads. The game runs on its own thread, so every check waits with a deadline.
 */
final class Phone {
    static final int LEFT_SOFT = -21, RIGHT_SOFT = -22;
    static final int BOMB = 49, UP = 50, SHIELD = 51, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56;

    interface Condition {
        boolean holds();
    }

    final AirStrike3 midlet;
    final GameScreen game;
    final GameCanvas canvas;

    Phone() throws InterruptedException {
        Thread host = new Thread(() -> Headless.main(
                new String[] {"--rms", "memory", "--appclassloader", "system", "AirStrike3"}));
        host.setDaemon(true);
        host.start();
        waitFor("the MIDlet to start", 20, () -> MIDletBridge.getCurrentMIDlet() instanceof AirStrike3);
        midlet = (AirStrike3) MIDletBridge.getCurrentMIDlet();
        game = midlet.game;
        canvas = midlet.logic;
    }

    static void waitFor(String what, int seconds, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Waits for passes of the game thread that start after this call. */
    void waitPasses(int passes) throws InterruptedException {
        for (int i = 0; i <= passes; i++) {
            long passEnd = game.lastUpdateTime;
            waitFor("a pass to end", 5, () -> game.lastUpdateTime != passEnd);
        }
    }

    /**
     * A key held through one whole pass, then let go. Play tests most keys against the keys still
     * held, so a key let go before the pass would only count for UP.
     */
    void press(int key) throws InterruptedException {
        canvas.keyPressed(key);
        try {
            waitPasses(1);
        } finally {
            canvas.keyReleased(key);
        }
    }

    /** The start menu, at its first entry, from the logo screens or from play. */
    void toStartMenu() throws InterruptedException {
        waitFor("the logo screens to end", 20, () -> game.stage != 0);
        if (game.stage == 2) {
            press(LEFT_SOFT);
        }
        if (game.stage == 5) {
            press(LEFT_SOFT);
        }
        while (game.subStage != 0) {
            press(UP);
        }
        waitFor("the start menu", 5, () -> game.stage == 1);
    }

    /** A new run from the start menu, through the loading screen and the intro dialog. */
    void newRun() throws InterruptedException {
        toStartMenu();
        press(RIGHT_SOFT);
        while (game.stage != 2) {
            waitFor("a dialog page", 5, () -> game.dialogActive || game.stage == 2);
            press(DOWN);
        }
        waitFor("the plane to rise into the field", 10, () -> game.player.spawnFrames == 0);
    }

    /** Takes the level's enemies out, so only what a test puts in the field can hit the plane. */
    void clearSky() {
        for (int i = 0; i < game.enemies.size(); i++) {
            ((EnemyWave) game.enemies.elementAt(i)).alive = false;
        }
    }

    /** An enemy bullet put just above the plane's hit box, falling into it. */
    Bullet enemyShotAtPlane() {
        Monster plane = game.player;
        Bullet shot = game.takeBullet();
        shot.init(plane.offDX + plane.offsetX, plane.offDY - 4, 0, 8, 4, 0, 0, 0, 10, 10, 1, game);
        game.activeBullets.addElement(shot);
        return shot;
    }
}
