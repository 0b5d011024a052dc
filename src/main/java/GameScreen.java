/*
 * Holds the state of a scrolling shooting game and the code that loads and resets it. The
 * constructor builds fixed-size object pools and the font, loads shared images, music and the
 * saved score table, then calls refresh, which frees and loads images and text for whichever
 * screen stage names. resetGame reads the binary path, bullet-pattern and placement tables, then
 * builds enemies and streaks from them, so the tables must be loaded before spawning. During play
 * collectVisible and scrollWorld filter and move objects against scrollOffset, while the take,
 * release, start and launch methods move objects between the pools and the active lists. wrapText
 * pages text for display, and saveScores and loadScores keep the score table in a record store.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameScreen {
    /**
     * resetGame derives scrollLimit from this as levelLength - 208, so the default 1500 gives
     * 1292.
     */
    public int levelLength = 1500;
    /**
     * Fixed point with 1024 as 1.0 and 32 steps per turn: index 8 is a quarter turn, where sinTable is
     * 1024 and cosTable is 0.
     */
    public static final int[] sinTable = { 0, 212, 416, 616, 724, 817, 935, 1002, 1024, 1002,
                                935, 817, 724, 616, 416, 212, 0, -212, -416, -616,
                                -724, -817, -935, -1002, -1024, -1002, -935, -817, -724, -616,
                                -416, -212
                              };
    /**
     * Uses the same 1024 scale and 32 steps per turn as sinTable: index 0 is 1024, index 8 is 0
     * and index 16 is -1024.
     */
    public static final int[] cosTable = { 1024, 1001, 935, 817, 724, 616, 416, 212, 0, -212,
                                -416, -616, -724, -817, -935, -1001, -1024, -1001, -935, -817,
                                -724, -616, -416, -212, 0, 212, 416, 616, 724, 817,
                                935, 1001
                              };
    public static final byte[][] entryFrames = new byte[][] {
                                            {17, 51, 56, 16},
                                            {108, 51, 16, 16, 0, 68, 16, 16},
                                            {74, 51, 16, 16, 92, 51, 16, 16},
                                            {112, 17, 16, 16, 91, 34, 16, 16, 108, 34, 17, 16},
                                            {94, 0, 16, 16, 111, 0, 16, 16}
                                        };
    public static final byte[][] litEntryFrames = new byte[][] {
                                            {17, 68, 56, 16},
                                            {85, 85, 16, 16, 102, 85, 16, 16},
                                            {0, 85, 16, 16, 17, 85, 16, 16},
                                            {33, 85, 16, 16, 50, 85, 16, 16, 67, 85, 17, 16},
                                            {74, 68, 16, 16, 91, 68, 16, 16}
                                        };
    public static final byte[][] hudFrames = new byte[][] {
                                           {119, 95, 6, 6, 11, 29, 6, 5},
                                           {119, 85, 7, 11}
                                       };
    public static final byte[] borderFrames = new byte[] {
                                     1, 1, 31,
                                     1, 1, 1,
                                     1, 10
                                 };
    public static final byte[][] titleFrames = new byte[][] {
                                         {35, 0, 58, 16},
                                         {35, 17, 58, 16},
                                         {0, 34, 58, 16},
                                         {59, 34, 15, 16, 74, 34, 16, 16, 0, 51, 16, 16},
                                         {0, 102, 15, 16, 15, 102, 15, 16}
                                     };
    public static final byte[][] digitPositions = new byte[][] {
                                          {62, 26},
                                          {2, 57},
                                          {12, 57},
                                          {23, 57},
                                          {35, 57},
                                          {47, 57},
                                          {58, 57},
                                          {70, 57},
                                          {81, 57},
                                          {51, 26}
                                      };
    public static final int[][] glyphRects = new int[][] {
                                       {2, 4, 12, 8},
                                       {17, 4, 10, 10},
                                       {30, 4, 9, 8},
                                       {42, 4, 11, 8},
                                       {56, 4, 9, 8},
                                       {68, 4, 8, 8},
                                       {79, 4, 9, 11},
                                       {91, 4, 11, 8},
                                       {105, 4, 9, 8},
                                       {117, 4, 8, 10},
                                       {128, 4, 11, 8},
                                       {142, 4, 6, 8},
                                       {151, 4, 17, 8},
                                       {171, 4, 13, 8},
                                       {187, 4, 10, 8},
                                       {200, 4, 9, 8},
                                       {212, 4, 10, 8},
                                       {225, 4, 9, 8},
                                       {237, 4, 7, 8},
                                       {247, 4, 8, 8},
                                       {258, 4, 10, 8},
                                       {271, 4, 8, 8},
                                       {282, 4, 13, 8},
                                       {298, 4, 11, 9},
                                       {312, 4, 10, 10},
                                       {325, 4, 9, 8}
                                   };
    /**
     * Five rows of four values. saveScores stores columns 0 to 2 as single bytes and column 3 as
     * seven decimal digits, and getRank compares the score against the column 3 values. These
     * initial values stay in place when the record store exists but holds no records.
     */
    public int[][] scoreTable = {
                                          {1, 5, 3, 20},
                                          {2, 3, 4, 0},
                                          {3, 4, 5, 10},
                                          {4, 5, 6, 0},
                                          {5, 6, 7, 0}
                                      };
    /**
     * resetGame replaces this with the rows read by getEnemyPlot. In each row, column 0 and
     * columns 1 to 2 go to EnemyWave.init, columns 3 and 4 are 1-based indexes into enemyPath, and
     * columns 5 to 7 are passed through.
     */
    public int[][] enemyPlot = {{30, 0, 0, 7, 1, 10, 10, 7}};
    /**
     * Filled by getEnemyPath, so a file may list at most 8 groups of at most 10 paths each. Slots
     * the file does not fill stay null.
     */
    public int[][][] enemyPath = new int[8][10][];
    /**
     * Filled by getBulletPatterns, with slots not read keeping their earlier contents.
     */
    public int[][][] bulletPatterns = new int[20][20][];
    public Random random = new Random();
    /**
     * stage picks which case of refresh frees and loads resources.
     */
    public int stage, subStage;
    public boolean isRunning;
    public boolean gameOver;
    public boolean paused;
    public Font font;
    public RecordStore rs;
    public boolean won;
    /**
     * collectVisible shows a streak or enemy only once this reaches its showAt; resetGame sets it
     * to 0.
     */
    public int scrollOffset;
    public int scrollLimit;
    public Vector dialogPages;
    public Vector dialogLines;
    /**
     * Two rectangles set once in the static block below.
     */
    public static final int[][] panelRects;
    public Image[] logoImages = new Image[4];
    public Image[] boomImages = new Image[2];
    public Image[] titleImages = new Image[2];
    public Image uiImage, textImage, hitImage, scoreImage, fontImage, markerImage;
    public Image[] portraits = new Image[2];
    public Player music;
    public Vector effect;
    public long frameStartTime, lastUpdateTime;
    public boolean isInit;
    /**
     * Set to 3 both in the constructor and in resetGame.
     */
    public int lives;
    public int rank;
    public Monster player;
    public SpriteFrames bulletSprite;
    public SpriteFrames zhujiSprite;
    public SpriteFrames liuSprite;
    public SpriteFrames bombSprite;
    public SpriteFrames effectSprite;
    public SpriteFrames bossSprite;
    public SpriteFrames[] planeSprites;
    /**
     * A long that getRank compares against the int thresholds in column 3 of scoreTable.
     */
    public long score;
    public int combo;
    public Vector infoLines;
    public Vector wrappedInfoLines;
    public int dialogIndex;
    public int speaker;
    public boolean dialogActive;
    public int panelWidth;
    public int panelHeight;

    static {
        byte[] bytes = new byte[] {23, 1, 18, 14, 9, 14, 7, 12, 15, 1, 4, 9, 14, 7};
        panelRects = new int[][] {
                           {10, 50, 150, 45},
                           {10, 160, 150, 45}
                       };
    }

    /**
     * Order matters here: the pools and font must exist before refresh runs, and refresh is called
     * last with stage 0.
     */
    public GameScreen(AirStrike3 midlet) {
        lives = 3;
        planeSprites = new SpriteFrames[6];
        dialogLines = new Vector();
        dialogPages = new Vector();
        dialogIndex = 0;
        speaker = 0;
        panelWidth = 0;
        panelHeight = 0;
        int j;

        // Every pool is filled up front with 40 shots, 100 bullets, 20 effects and 15 drones. Once
        // a pool runs dry, takeShot and takeBullet return null and startEffect and launchDrone do
        // nothing.
        effect = new Vector();
        streaks = new Vector();
        enemies = new Vector();
        shotPool = new Vector(40);
        for (j = 0; j < 40; j++) {
            shotPool.addElement(new Bullet());
        }
        bulletPool = new Vector(100);
        for (j = 0; j < 100; j++) {
            bulletPool.addElement(new Bullet());
        }

        effectPool = new Vector(20);
        for (j = 0; j < 20; j++) {
            effectPool.addElement(new Effect());
        }

        dronePool = new Vector(15);
        for (j = 0; j < 15; j++) {
            dronePool.addElement(new Drone());
        }

        // The visible and active lists start empty and are filled during play.
        visibleFighters = new Vector();
        visibleStreaks = new Vector();
        visibleEnemies = new Vector();
        activeBullets = new Vector();
        activeShots = new Vector();
        activeEffects = new Vector();
        activeDrones = new Vector();
        // wrapText measures with this font, so it must be set before refresh reaches stage 3 or
        // 11.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // An exception from any image load skips the music and score setup below, leaving music
        // null and scoreTable at its initial values. isInit is still set and refresh still runs.
        try {
            uiImage = Image.createImage("/ui1.png");
            textImage = Image.createImage("/zimu.png");
            fontImage = Image.createImage("/ziti.png");
            markerImage = Image.createImage("/s.png");
            // Only IOException and MediaException from the music setup are swallowed here; music
            // stays null if createPlayer threw.
            try {
                // The player loops without end because of the -1 loop count, and VolumeControl
                // levels run from 0 to 100. If getControl returns null, the NullPointerException
                // is not one of the two caught types and reaches the outer catch, which also skips
                // loadScores.
                music = Manager.createPlayer(getClass().
                                           getResourceAsStream("/1.mid"), "audio/midi");
                music.realize();
                music.prefetch();
                VolumeControl volume = (VolumeControl) music.getControl("VolumeControl");
                volume.setLevel(60);
                music.setLoopCount( -1);
            } catch (IOException ex1) {
            } catch (MediaException ex1) {
            }

            // loadScores returns false when the store cannot be opened, for example on first run.
            // The table then becomes 1, 1, 1 in columns 0 to 2 and 0 in column 3 for every row.
            if (!loadScores("db")) {
                for (j = 0; j < 5; j++) {
                    for (int k = 0; k < 4; k++) {
                        if (k != 3) {
                            scoreTable[j][k] = 1;
                        } else {
                            scoreTable[j][k] = 0;
                        }
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        isInit = true;
        stage = 0;
        subStage = 0;
        refresh();
    }

    /**
     * Each case drops the previous screen's images by nulling their fields and loads the ones its
     * screen needs. Stages with no case only trigger the garbage collection request. Any exception
     * is printed, so a screen can be left with only part of its images loaded.
     */
    public final void refresh() {
        try {
            switch (stage) {
            case 0: {
                ResourceLoader.reset();

                logoImages[0] = Image.createImage("/gts_60.png");
                logoImages[1] = Image.createImage("/logo1.png");
                logoImages[2] = Image.createImage("/logo3.png");
                logoImages[3] = Image.createImage("/sina_60.png");
            }
            break;
            case 1: {
                logoImages[0] = null;
                logoImages[1] = null;
                logoImages[2] = null;
                logoImages[3] = null;
                if (boomImages[0] != null) {
                    boomImages[0] = null;
                }
                hitImage = null;
                titleImages[0] = Image.createImage("/biaoti.png");
                // Stage 11 clears scoreImage, so stages 1 and 4 reload it only when it is null.
                if (scoreImage == null) {
                    scoreImage = Image.createImage("/jifen12.png");
                }
            }
            break;
            // Drops the dialog text and portraits that stage 11 loaded and loads boomImages[0] and
            // hitImage.
            case 2: {
                dialogLines = null;
                dialogPages = null;
                portraits[0] = null;
                portraits[1] = null;
                boomImages[0] = Image.createImage("/boom1.png");
                hitImage = Image.createImage("/jizhong.png");
            }
            break;
            // The text must hold at least two lines, because element 1 is wrapped; otherwise
            // elementAt throws and the inner catch leaves wrappedInfoLines unset. Wrapping at 140
            // wide and 160 high gives 8 lines per page.
            case 3: {
                titleImages[0] = null;
                try {
                    DataInputStream spIn;

                    spIn = new DataInputStream(getClass().
                                               getResourceAsStream("/info.txt"));
                    infoLines = readTextLines(spIn);
                    spIn.close();
                    wrappedInfoLines = wrapText(infoLines.elementAt(1).toString(), 140, 160);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
            }
            break;
            case 4: {
                if (scoreImage == null) {
                    scoreImage = Image.createImage("/jifen12.png");
                }
            }
            break;
            // Each line of dialog.txt is wrapped on its own, so dialogPages element i is the paged
            // form of dialogLines element i. With a height of 40 each page holds 2 lines.
            case 11: {
                titleImages[0] = null;
                scoreImage = null;
                infoLines = null;
                wrappedInfoLines = null;
                try {
                    DataInputStream spIn;

                    spIn = new DataInputStream(getClass().
                                               getResourceAsStream("/dialog.txt"));
                    dialogLines = new Vector();
                    dialogPages = new Vector();
                    dialogLines = readTextLines(spIn);

                    for (int i = 0; i < dialogLines.size(); i++) {
                        dialogPages.addElement(wrapText(dialogLines.
                                                   elementAt(i).toString(), 130, 40));
                    }

                    spIn.close();
                    portraits[0] = Image.createImage("/sir.png");
                    portraits[1] = Image.createImage("/girl.png");
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
            }
            break;

            }

            // Runs after every case so the images dropped above can be reclaimed before play goes
            // on.
            System.gc();

        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

    /**
     * The tables must be read before spawnEnemies, which indexes enemyPath by the plot rows. Any
     * read failure is silently caught and leaves the earlier tables and sprites in place.
     */
    public final void resetGame() {
        streaks.removeAllElements();
        effect.removeAllElements();
        enemies.removeAllElements();
        activeShots.removeAllElements();
        activeBullets.removeAllElements();
        visibleEnemies.removeAllElements();
        activeEffects.removeAllElements();
        activeDrones.removeAllElements();

        try {
            DataInputStream bulletTrace, enemyTrace;

            enemyTrace = new DataInputStream(getClass().
                                             getResourceAsStream("/enemyTrace.bin"));
            getEnemyPath(enemyTrace);
            enemyTrace.close();
            bulletTrace = new DataInputStream(getClass().
                                              getResourceAsStream("/bullet.bin"));
            getBulletPatterns(bulletTrace);
            bulletTrace.close();

            DataInputStream enemyPlotStream;

            enemyPlotStream = new DataInputStream(getClass().
                                                   getResourceAsStream("/enemyPos.bin"));
            enemyPlot = getEnemyPlot(enemyPlotStream);
            enemyPlotStream.close();

            ResourceLoader.reset();
            loadSprites();
        }

        catch (Exception ioe) {}

        scrollLimit = levelLength - 208;
        player = new Monster();

        // Creates a fresh player for every new game rather than reusing the last one.
        player.ready(80, 215, 20, 20, 0, this);
        scrollOffset = 0;

        // If enemyPos.bin failed to load, the initial enemyPlot row is used, which needs
        // enemyPath[6][0].
        spawnEnemies(enemyPlot);
        spawnStreaks();

        lives = 3;
        score = 0;
        combo = 0;

        isRunning = true;
        gameOver = false;
        paused = false;
        won = false;
    }

    /**
     * Spawns 20 streaks at random horizontal positions.
     */
    private void spawnStreaks() {
        Streak s;
        int k;

        for (int i = 0; i < 20; ++i) {
            // nextInt % 20 lies in -19 to 19, so k is 0 to 19 and the x position 8*(k+2) runs from
            // 16 to 168. The third argument grows by 4 per streak, from 0 to 76.
            k = Math.abs(random.nextInt() % 20);
            s = new Streak();
            s.init(8 * (k + 2), 0, 4 * i, 1, 1, 3, this);
            streaks.addElement(s);
        }
    }

    /**
     * @param plot enemy placement rows read from enemyPos.bin
     */
    private void spawnEnemies(int[][] plot) {
        EnemyWave enemy = null;

        for (int i = 0; i < plot.length; i++) {
            // A 0 in column 3 or 4 gives index -1 and throws ArrayIndexOutOfBoundsException, and
            // an empty path slot passes null to init.
            int[] path = enemyPath[plot[i][3] - 1][plot[i][4] - 1];
            enemy = new EnemyWave();
            enemy.init(plot[i][1], plot[i][2], plot[i][0], path, plot[i][5], plot[i][6], plot[i][7], this);
            enemies.addElement(enemy);

        }
    }

    /**
     * The nine images are loaded before any frame file is read, and release is called only after
     * the last frame set, including the six plane sets named "/feiji _1.sfb" to "/feiji _6.sfb".
     */
    private void loadSprites() {
        ResourceLoader.reset();
        ResourceLoader.loadImage("/zhuji.png");
        ResourceLoader.loadImage("/zhujj.png");
        ResourceLoader.loadImage("/diji_1.png");
        ResourceLoader.loadImage("/zong.png");
        ResourceLoader.loadImage("/boom1.png");
        ResourceLoader.loadImage("/boom2.png");
        ResourceLoader.loadImage("/xiaoguo.png");
        ResourceLoader.loadImage("/1.png");
        ResourceLoader.loadImage("/jizhong_1.png");

        zhujiSprite = ResourceLoader.loadFrames("/zhuji.sfb");
        bulletSprite = ResourceLoader.loadFrames("/zidan1.sfb");
        liuSprite = ResourceLoader.loadFrames("/liu.sfb");
        bombSprite = ResourceLoader.loadFrames("/bomb2.sfb");
        effectSprite = ResourceLoader.loadFrames("/xiaoguo.sfb");
        bossSprite = ResourceLoader.loadFrames("/BOSS_all.sfb");
        for (int i = 0; i < 6; i++) {
            planeSprites[i] = ResourceLoader.loadFrames("/feiji _" + (i + 1) + ".sfb");
        }
        ResourceLoader.release();
    }

    /**
     * The row count comes from readShort, and a negative count throws NegativeArraySizeException.
     * Each row then takes 11 bytes: three little-endian shorts for columns 0 to 2 and five signed
     * bytes for columns 3 to 7.
     */
    private int[][] getEnemyPlot(DataInputStream spIn) throws IOException {
        int[][] tab;
        int j = readShort(spIn);
        tab = new int[j][8];

        for (int i = 0; i < tab.length; i++) {
            for (int k = 0; k < tab[0].length; k++) {
                if (k <= 2) {
                    tab[i][k] = readShort(spIn);
                } else {
                    tab[i][k] = spIn.readByte();
                }
            }
        }
        return tab;
    }

    /**
     * The layout is a group count, then for each group a pattern count followed by that many
     * patterns as read by getBulletPattern.
     */
    private void getBulletPatterns(DataInputStream spIn) throws IOException {
        // bulletPatterns is 20 by 20, so both counts must not exceed 20.
        int k = spIn.readByte();

        for (int i = 0; i < k; i++) {
            int j = spIn.readByte();

            for (int m = 0; m < j; m++) {
                bulletPatterns[i][m] = getBulletPattern(spIn);
            }
        }
    }

    /**
     * Reads eight signed header bytes, then two bytes per bullet in a row. A negative
     * bulletsPerRow gives a negative array length and throws.
     */
    private static int[] getBulletPattern(DataInputStream p) throws IOException {
        int[] pattern;

        int shotInterval = p.readByte();
        int bulletsPerRow = p.readByte();
        int moveSpeed = p.readByte();

        int rowCount = p.readByte();
        int bulletAge = p.readByte();
        int splitDelay = p.readByte();
        int childRow = p.readByte();
        int childCol = p.readByte();
        // Eight header values are followed by bulletsPerRow pairs, so 3 bullets per row give 8 + 6
        // = 14 elements. All values are signed bytes, -128 to 127.
        pattern = new int[8 + bulletsPerRow * 2];
        pattern[0] = shotInterval;
        pattern[1] = bulletsPerRow;
        pattern[2] = moveSpeed;
        pattern[3] = rowCount;
        pattern[4] = bulletAge;
        pattern[5] = splitDelay;
        pattern[6] = childRow;
        pattern[7] = childCol;
        for (int i = 0; i < bulletsPerRow; i++) {
            pattern[8 + i * 2] = p.readByte();
            pattern[8 + i * 2 + 1] = p.readByte();
        }
        return pattern;
    }

    /**
     * @throws IOException
     */
    private void getEnemyPath(DataInputStream p) throws IOException {
        int total = p.readByte();
        for (int i = 0; i < total; i++) {
            int parts = p.readByte();
            for (int j = 0; j < parts; j++) {
                enemyPath[i][j] = getPathSteps(p);
            }
        }
    }

    /**
     * Reads one enemy path: a step count followed by seven bytes per step.
     *
     * @param p DataInputStream
     * @return the count followed by the step values
     * @throws IOException
     */
    private static int[] getPathSteps(DataInputStream p) throws IOException {
        int[] path;
        int count = p.readByte();

        // count is a signed byte, and a negative count throws NegativeArraySizeException. Step s
        // (from 0) occupies path[7*s+1] to path[7*s+7]; a count of 2 gives 15 elements.
        path = new int[count * 7 + 1];
        path[0] = count;
        for (int i = 0; i < count; ++i) {
            path[i * 7 + 1] = p.readByte();
            path[i * 7 + 2] = p.readByte();
            path[i * 7 + 3] = p.readByte();
            path[i * 7 + 4] = p.readByte();
            path[i * 7 + 5] = p.readByte();
            path[i * 7 + 6] = p.readByte();
            path[i * 7 + 7] = p.readByte();
        }
        return path;
    }

    public final int getRank() {
        int rank = 5;
        // Column 3 holds descending thresholds t0..t4: score <= t4 gives 5, (t4, t3] gives 4, (t3,
        // t2] gives 3, (t2, t1] gives 2, (t1, t0] gives 1, and above t0 gives 0. If no bracket
        // fits because the thresholds are not descending, rank stays 5. Example: score 15 with
        // column 3 = {20, 0, 10, 0, 0} gives 1.
        if (score <= scoreTable[4][3]) {

        } else {

            if ( (score <= scoreTable[4][3]) || (score > scoreTable[3][3])) {

                if ( (score <= scoreTable[3][3]) || (score > scoreTable[2][3])) {

                    if ( (score <= scoreTable[2][3]) || (score > scoreTable[1][3])) {

                        if ( (score <= scoreTable[1][3]) || (score > scoreTable[0][3])) {

                            if (score > scoreTable[0][3]) {
                                rank = 0;
                            }
                        } else {
                            rank = 1;
                        }
                    } else {
                        rank = 2;
                    }
                } else {
                    rank = 3;
                }
            } else {
                rank = 4;
            }
        }

        // The result is 0 to 5, and a higher score gives a lower number.
        return rank;
    }

    /**
     * Rebuilds the visible lists from scratch on each call, keeping the order of the full lists.
     * An object appears once scrollOffset reaches its showAt and drops out once its alive flag is
     * false.
     */
    public final void collectVisible() {
        visibleStreaks.removeAllElements();
        visibleFighters.removeAllElements();
        visibleEnemies.removeAllElements();
        int i;

        // streaks must hold only Streak and enemies only EnemyWave, or the casts throw
        // ClassCastException.
        // visibleFighters is cleared here but not filled.
        for (i = 0; i < streaks.size(); i++) {
            Streak streak = (Streak) streaks.elementAt(i);
            if ( (streak.showAt <= scrollOffset) && (streak.alive)) {
                visibleStreaks.addElement(streak);
            }
        }

        for (i = 0; i < enemies.size(); i++) { // add enemies
            EnemyWave enemy = (EnemyWave) enemies.elementAt(i);
            if ( (enemy.showAt <= scrollOffset) && (enemy.alive)) {
                visibleEnemies.addElement(enemy);
            }
        }
    }

    /**
     * Only enemies already in visibleEnemies move, so collectVisible must run first; enemies not
     * yet shown keep their positions. Every enemy bullet is flagged dead in the same call.
     */
    public final void scrollWorld() {
        Actor enemy;
        Bullet bullet;

        int i;
        for (i = visibleEnemies.size() - 1; i >= 0; --i) {
            enemy = (Actor) visibleEnemies.elementAt(i);
            enemy.posX -= 20;
        }

        // deactivate enemy bullets
        for (i = activeBullets.size() - 1; i >= 0; --i) {
            bullet = (Bullet) activeBullets.elementAt(i);
            // Bullets are only flagged inactive and remain in activeBullets.
            bullet.alive = false;
        }

    }

    /**
     * The full level lists that collectVisible filters into the visible lists.
     */
    public Vector enemies, streaks;

    // frequently needed in-level objects
    public Vector visibleFighters, visibleStreaks, visibleEnemies, activeShots, activeBullets
    , activeEffects, activeDrones;

    /**
     * Free objects waiting to be reused; the active lists hold the ones in use.
     */
    public Vector shotPool, bulletPool, effectPool, dronePool;

    // take a player shot from its pool
    public final Bullet takeShot() {
        Bullet shot = null;
        if (shotPool.size() > 0) {
            shot = (Bullet) shotPool.elementAt(0);
            shotPool.removeElementAt(0);
        }
        return shot;
    }

    /**
     * Works like takeShot on the enemy bullet pool, returning null when it is empty.
     */
    public final Bullet takeBullet() {
        Bullet bullet = null;
        if (bulletPool.size() > 0) {
            bullet = (Bullet) bulletPool.elementAt(0);
            bulletPool.removeElementAt(0);
        }
        return bullet;
    }

    // return a player shot to its pool
    public final void releaseShot(Bullet shot) {
        if (shot != null) {
            shotPool.addElement(shot);
        }
    }

    /**
     * As with releaseShot, null is ignored and a repeated release adds the same bullet twice.
     */
    public final void releaseBullet(Bullet bullet) {
        if (bullet != null) {
            bulletPool.addElement(bullet);
        }
    }

    /**
     * Adds to the enemy list enemies, not to a pool.
     */
    public final void addEnemy(EnemyWave e) {
        if (e != null) {
            enemies.addElement(e);
        }
    }

    /**
     * Returns an effect to the pool; startEffect is the matching take and moves it into
     * activeEffects.
     */
    public final void releaseEffect(Effect effect) {
        if (effect != null) {
            effectPool.addElement(effect);
        }
    }

    /**
     * Returns a drone to the pool; launchDrone is the matching take.
     */
    public final void releaseDrone(Drone drone) {
        if (drone != null) {
            dronePool.addElement(drone);
        }
    }

    // start an effect taken from the pool
    public final void startEffect(int x, int y, int type) {
        if (effectPool.size() > 0) {
            Effect effect = (Effect) effectPool.elementAt(0);
            effectPool.removeElementAt(0);
            effect.init(x, y, type, this);
            activeEffects.addElement(effect);

        }
    }

    // launch a drone at a random angle, skipping the exact multiples of 8
    public final void launchDrone(int x, int y, int direction) {
        Drone drone;
        if (dronePool.size() > 0) {
            drone = (Drone) dronePool.elementAt(0);
            // i is 0..31. The values 8, 16 and 24 become 7, 15 and 23, while 0 becomes -1, which
            // the range check rejects, so that call launches nothing and the drone stays pooled.
            int i = Math.abs(random.nextInt() % 32);
            if ( (i % 8) == 0) {
                i--;
            }
            // The drone is removed from the pool only when an angle is accepted, so a rejected
            // draw leaves the pool unchanged.
            if ( (i >= 0) && (i <= 31)) {
                dronePool.removeElementAt(0);
                drone.init(x, y, i, direction, this);
                activeDrones.addElement(drone);
            }

        }
    }

    // read text lines until '{'
    private static Vector readTextLines(DataInputStream spIn) throws IOException {
        Vector lines = new Vector();
        char ch;
        StringBuffer strb = new StringBuffer();

        spIn.skip(2); // skip the byte order mark

        while ( (ch = spIn.readChar()) != 0x007B) {
            if (ch == 0x000D) {
                spIn.skip(2); // skip the line feed
                lines.addElement(strb.toString());
                strb.delete(0, strb.length());
            } else {
                strb.append(ch);
            }
        }
        lines.addElement(strb.toString());

        return lines;
    }

    /**
     * Splits text up to '}' into lines no wider than textDW and prepends
     * the lines per page and the last page index.
     */

    public final Vector wrapText(String str, int textDW, int textDH) {
        int linesPerPage = 0;
        int fullPages = 0;
        Vector wrapTxtVec = new Vector();
        String ch = null;
        StringBuffer strb = new StringBuffer();
        int i = 0;

        ch = str.substring(0, 1);
        while (!ch.equals("}")) {

            if (!ch.equals("\\")) {
                String tStr = strb.toString();
                // Width is checked before appending, so a line can run up to one character past
                // textDW. On a break, ch is not appended and i is not advanced, so the same
                // character starts the next line.
                if (font.stringWidth(tStr) < textDW) {
                    strb.append(ch);
                    ++i;
                } else {
                    strb.append("0");
                    wrapTxtVec.addElement(strb.toString());
                    strb.delete(0, strb.length());
                }
            } else {
                // i is the index of the backslash, so the code character is at i + 1.
                String code = str.substring(i + 1, i + 2);

                if (code.equals("~")) {
                    strb.append("0");
                } else if (code.equals("&")) {
                    strb.append("1");
                } else if (code.equals("^")) {
                    strb.append("2");
                }
                wrapTxtVec.addElement(strb.toString());
                strb.delete(0, strb.length());
                i += 2; // skip the escape and its code
            }
            ch = str.substring(i, i + 1);
        }

        // The text before '}' becomes the last line, always with the '0' marker.
        strb.append("0");
        wrapTxtVec.addElement(strb.toString());
        int k = 0;

        // Counts lines per page at 20 pixels per line: linesPerPage becomes the smallest k with
        // k*20 >= textDH, so 40 gives 2 and 160 gives 8. textDH must be positive; otherwise
        // linesPerPage stays 0 and the modulo below throws ArithmeticException.
        for (int j = 0; j <= wrapTxtVec.size(); j++) {
            if ( (k * 20) < textDH) {
                ++k;
            } else {
                linesPerPage = k;
                ++fullPages;
                k = 0;
            }
        }

        // When the text fits on one page, that whole page is the line count. The count is at least
        // 1 because of the final line added above.
        if (fullPages == 0) {
            linesPerPage = wrapTxtVec.size();
        }

        // Example with linesPerPage 8: 12 lines give 12/8 = 1 as the last page index, and 16 or 17
        // lines give 16/8 - 1 = 1.
        if ( ( (wrapTxtVec.size() % linesPerPage) == 0) ||
                ( ( (wrapTxtVec.size() - 1) % linesPerPage) == 0)) {

            k = ( (wrapTxtVec.size() / linesPerPage)) -
                1;
        } else {
            k = wrapTxtVec.size() / linesPerPage;
        }

        // Both inserts go to index 0, so linesPerPage ends first and the last page index second.
        wrapTxtVec.insertElementAt(Integer.toString(k), 0);
        wrapTxtVec.insertElementAt(Integer.toString(linesPerPage), 0);

        return wrapTxtVec;

    }

    //save the scoreTable to db

    public final boolean saveScores(String db) {
        try {
            rs = RecordStore.openRecordStore(db, true);
            byte[] data;
            data = new byte[50];
            for (int j = 0; j < 5; j++) {
                data[0 + j * 10] = (byte) scoreTable[j][0];
                data[1 + j * 10] = (byte) scoreTable[j][1];
                data[2 + j * 10] = (byte) scoreTable[j][2];

                data[3 + j * 10] = (byte) (scoreTable[j][3] / 1000000);
                data[4 + j * 10] = (byte) ( (scoreTable[j][3] % 1000000) / 100000);
                data[5 + j * 10] = (byte) ( ( ( (scoreTable[j][3] % 1000000) % 100000))
                                            / 10000);
                data[6 + j * 10] = (byte) ( ( (( (scoreTable[j][3] % 1000000) % 100000)) %
                                               10000) / 1000);
                data[7 + j * 10] = (byte) ((( ( ( (scoreTable[j][3] % 1000000)
                                                 % 100000)) % 10000) % 1000) / 100);
                data[8 + j * 10] = (byte) (( ( ( ( ( (scoreTable[j][3] % 1000000)
                                                    % 100000)) % 10000) % 1000) % 100) / 10);
                data[9 + j * 10] = (byte) (( ( ( ( ( (scoreTable[j][3] % 1000000)
                                                     % 100000)) % 10000) % 1000) % 100) % 10);
            }

            // The first save adds a record and later saves overwrite record 1, which loadScores
            // reads.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
            rs = null;
            return true;
        } catch (Exception re) {
            re.printStackTrace();
            return false;
        }
    }

    //load the scoreTable from db
    private boolean loadScores(String db) {
        try {

            rs = RecordStore.openRecordStore(db, false);
            byte[] data;

            if (rs.getNumRecords() == 0) {
                System.out.println("empty");
            } else {
                data = rs.getRecord(1);
                for (int j = 0; j < 5; j++) {
                    scoreTable[j][0] = data[0 + j * 10];
                    scoreTable[j][1] = data[1 + j * 10];
                    scoreTable[j][2] = data[2 + j * 10];
                    int[] tmp = new int[7];
                    for (int k = 0; k < 7; k++) {
                        tmp[k] = data[k + j * 10 + 3];
                    }
                    // Rebuilds column 3 from the seven digits saveScores wrote, so digits 0, 0, 1,
                    // 2, 3, 4, 5 give 12345.
                    scoreTable[j][3] = tmp[0] * 1000000 + tmp[1] * 100000 +
                            tmp[2] * 10000 + tmp[3] * 1000 + tmp[4] * 100 +
                            tmp[5] * 10 + tmp[6];

                }
            }
            rs.closeRecordStore();
            rs = null;
            return true;
        } catch (Exception re) {
            re.printStackTrace();
            return false;
        } //if first time, ignore
    }

    /**
     * Reads a little-endian 16-bit value with the low byte first. Only results from 0xFF00 up
     * become negative (-256 to -1), so bytes 0x34, 0x12 give 4660, bytes 0xFF, 0xFF give -1, and
     * bytes 0x00, 0x80 give 32768.
     */
    private static int readShort(DataInputStream ins) throws IOException {
        int low = ins.readByte() & 0xFF;
        int high = (ins.readByte() << 8) & 0xFF00;
        int result = low | high;
        if (result >= 0xFF00) {
            result -= 0x10000;
        }
        return result;
    }

}
