/*
 * A full-screen MIDP canvas that draws every screen of the game and turns key events into the
 * state changes that move between them. Both paint and update switch on game.stage and
 * game.subStage: paint draws the current screen and update runs the matching input handler.
 * keyPressed sets bits in the static pressedKeys and heldKeys masks, and the handlers read those
 * bits through consumeKeys or swapKeyBits. The handlers set up the paging fields and currentPage,
 * which drawTextPage then reads to choose which lines to draw. One frame counter is shared by the
 * blink, bounce and panel-growth animations, and several draw methods change it while painting.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

  public AirStrike3 app;
  /**
   * Bit mask of keys pressed since it was last read. keyPressed ORs bits in, consumeKeys clears
   * it, and swapKeyBits reloads it from heldKeys.
   */
  public static int pressedKeys;
  /**
   * Bit mask of keys still down. keyReleased clears the whole mask whichever key goes up, and
   * consumeKeys clears it too.
   */
  public static int heldKeys;
  /**
   * Page being shown. It runs from 0 to pageCount inclusive, and the last value shows whatever
   * lines are left over.
   */
  private int pageIndex = 0;
  /**
   * Lines per full page. When pageSize and pageCount are both 0, drawTextPage draws every line on
   * one page.
   */
  private int pageSize = 0;
  private int pageCount = 0;
  /**
   * Cursor over the three name characters, kept in 0..2 by the modulus in handleNameInput.
   */
  public int selected = 0;
  /**
   * Letter indexes 0..25 into GameScreen.glyphRects. The score table stores each one plus 1.
   */
  public int[] nameChars = new int[3];

  /**
   * Counts play-stage paints after lives reach 0, and the game ends at 100.
   */
  public int timer = 0;
  /**
   * Shared animation counter. drawNameEntry wraps it modulo 5, drawTextPage modulo 2, drawPanel
   * uses it as the growth step, and the bombing flash lets it climb without limit, so each
   * screen's blink phase depends on what last changed it.
   */
  public int frame = 0;
  public GameScreen game;
  public Thread thread;
  /**
   * Runnable started on its own thread when a new game is loaded from the start menu.
   */
  public Ticker loader;

  /**
   * Dialog page Vector: element 0 is the page size, element 1 the page count, and the rest are
   * text lines.
   */
  public Vector currentPage;

  /**
   * Set by the first frame of a left or right move, so later frames of the same hold use the
   * moving sprite and full speed.
   */
  public boolean banking = false;

  /**
   * True while handleStartMenu is resetting the game. drawLoading leaves the loading screen only
   * once this is false.
   */
  public boolean loading;

  /**
   * game is copied from midlet.game here, so that field must already be set when the canvas is
   * built, and a later reassignment of it is not seen by this canvas.
   */
  public GameCanvas(AirStrike3 midlet) {
    app = midlet;
    game = midlet.game;
    nameChars[0] = 0;
    nameChars[1] = 0;
    nameChars[2] = 0;
    setFullScreenMode(true);
  }

  /**
   * repaint only queues a paint. serviceRepaints then blocks until that paint has run, so the
   * screen matches the new stage before the caller goes on.
   */
  public final void refresh() {
    repaint();
    serviceRepaints();
  }

  /**
   * Fills value/max of a w-wide bar, multiplying before dividing so small values keep their
   * precision: value 30, max 60, w 55 gives 30*55/60 = 27 px. The clip is set to the bar box, so a
   * value above max is cut off at w.
   */
  private static void drawBar(Graphics g, int x, int y, int w, int h, int color, int value, int max) {
    g.setColor(color);
    g.setClip(x, y, w, h);
    g.fillRect(x, y, value * w / max, h);
  }

  public final void paint(Graphics g) {
    // Stage values match update(): 0 drawTitle, 1 handleStartMenu, 2 play (subStage 0) or name
    // entry (1), 3 handleHelpMenu, 4 drawRanking, 5 handleGameMenu, 6-9 and 12 text pages, 10
    // drawPanel / handlePaging, 11 drawLoading.
    switch (game.stage) {
    case 0:
      drawTitle(g);
      break;
    case 1:
      // Every screen clears to a 176x204 area, and the rows below that are only reached by clips
      // set to height 208.
      g.setClip(0, 0, 176, 204);
      g.setColor(0);
      g.fillRect(0, 0, 176, 204);
      drawStartMenu(g);
      break;
    case 2:
      switch (game.subStage) {
      case 0: {
        g.setClip(0, 0, 176, 204);
        g.setColor(8497);
        g.fillRect(0, 0, 176, 204);
        drawEntities(g);
        // Splits the long score into seven decimal digits by successive division and remainder.
        // Example: 305 gives 0,0,0,0,3,0,5, drawn 10 px apart from x 0 to 60 at y 25.
        int[] digits = new int[7];
        digits[0] = (int) (game.score / 1000000L);
        digits[1] = (int) (game.score % 1000000L / 100000L);
        digits[2] = (int) (game.score % 1000000L % 100000L / 10000L);
        digits[3] = (int) (game.score % 1000000L % 100000L % 10000L / 1000L);
        digits[4] = (int) (game.score % 1000000L % 100000L % 10000L % 1000L / 100L);
        digits[5] = (int) (game.score % 1000000L % 100000L % 10000L % 1000L % 100L / 10L);
        digits[6] = (int) (game.score % 1000000L % 100000L % 10000L % 1000L % 100L % 10L);
        for (int i = 0; i < digits.length; i++) {
          drawDigit(digits[i], 0 + 10 * i, 25, g);
        }
        // The combo counter and its label appear only while combo is non-zero, as three digits at
        // x 126, 136 and 146 followed by an 18x11 label cut from uiImage at x 156.
        if (game.combo != 0) {
          int[] comboDigits = new int[3];
          comboDigits[0] = game.combo / 100;
          comboDigits[1] = game.combo % 100 / 10;
          comboDigits[2] = game.combo % 100 % 10;
          for (int i = 0; i < comboDigits.length; i++) {
            drawDigit(comboDigits[i], 126 + 10 * i, 80, g);
          }
          g.setClip(156, 80, 18, 11);
          g.drawImage(game.uiImage, 79, 80, 0);
        }
        // Red bomb-charge bar 55x7 at (25,6), then a green shield bar 41x4 at (9,14), each filled
        // in proportion to its current value over its maximum.
        drawBar(g, 25, 6, 55, 7, 0xFF0000, game.player.bombCharge,
            game.player.bombChargeMax);
        drawBar(g, 9, 14, 41, 4, 0xFF00, game.player.shieldEnergy, game.player.shieldEnergyMax);
        g.setClip(0, 0, 176, 204);
        // Cuts an 80x18 HUD frame from uiImage into the top-left corner by shifting the whole
        // image so the wanted region falls inside the clip.
        g.setClip(2, 2, 80, 18);
        g.drawImage(game.uiImage, 2, -18 - 16, 0);
        // The clip is reopened to the full 208-px height before the lives digit, which draws in
        // the top-right at (150,2).
        g.setClip(0, 0, 176, 208);
        drawDigit(game.lives, 150, 2, g);
        if (game.player.bombing) {
          // frame advances once per paint while bombing, so the white fill covers the screen
          // on every other paint.
          frame++;
          if (frame % 2 == 0) {
            g.setColor(0xFFFFFF);
            g.setClip(0, 0, 176, 204);
            g.fillRect(0, 0, 176, 204);
          }
        }
      }
        break;
      case 1:
        g.setClip(0, 0, 176, 204);
        g.setColor(0);
        g.fillRect(0, 0, 176, 204);
        drawNameEntry(g);
        break;
      }
      break;
    case 3:
      drawHelpMenu(g);
      break;
    case 4:
      drawRanking(g);
      break;
    case 5:
      drawGameMenu(g);
      break;
    case 6:
      // Stages 6 to 9 and 12 draw the same way: the wrapped help text from x 10, y 20, with the
      // page marker at (150,185).
      drawTextPage(0, game.wrappedInfoLines, 0 + 10, 20, 150, 185, g);
      break;
    case 7:
      drawTextPage(0, game.wrappedInfoLines, 0 + 10, 20, 150, 185, g);
      break;
    case 8:
      drawTextPage(0, game.wrappedInfoLines, 0 + 10, 20, 150, 185, g);
      break;
    case 9:
      drawTextPage(0, game.wrappedInfoLines, 0 + 10, 20, 150, 185, g);
      break;
    case 10:
      drawPanel(g);
      break;
    case 11:
      drawLoading(g);
      break;
    case 12:
      drawTextPage(0, game.wrappedInfoLines, 0 + 10, 20, 150, 185, g);
      break;

    }
  }

  /**
   * High-score screen: a dark green 10-px grid, the centred score title image, rank digits 1 to 5
   * down the left edge 20 px apart, and a row for each table entry that exists.
   */
  private void drawRanking(Graphics g) {
    g.setClip(0, 0, 176, 204);
    g.setColor(0x21A00);
    g.fillRect(0, 0, 176, 204);
    g.setColor(0x36600);
    for (int i = 0; i < 17; i++) {
      g.fillRect(0 + 8 + 10 * i, 0, 1, 208);
    }
    for (int i = 0; i < 20; i++) {
      g.fillRect(0, 0 + 8 + 10 * i, 176, 1);
    }
    // The clip width is fixed at 87 while the x offset uses the image's real width, so only the
    // first 87 px of the title image show.
    g.setClip((176 - game.scoreImage.getWidth()) / 2, 20, 87, 22);
    g.drawImage(game.scoreImage, ((176 - game.scoreImage.getWidth()) / 2), 20,
        0);
    g.setClip(5, 60, 9, 9);
    g.drawImage(game.uiImage, 5 - GameScreen.digitPositions[1][0], 60 - GameScreen.digitPositions[1][1],
        0);
    g.setClip(5, 80, 9, 9);
    g.drawImage(game.uiImage, 5 - GameScreen.digitPositions[2][0], 80 - GameScreen.digitPositions[2][1],
        0);
    g.setClip(5, 100, 9, 9);
    g.drawImage(game.uiImage, 5 - GameScreen.digitPositions[3][0], 100 - GameScreen.digitPositions[3][1],
        0);
    g.setClip(5, 120, 9, 9);
    g.drawImage(game.uiImage, 5 - GameScreen.digitPositions[4][0], 120 - GameScreen.digitPositions[4][1],
        0);
    g.setClip(5, 140, 9, 9);
    g.drawImage(game.uiImage, 5 - GameScreen.digitPositions[5][0], 140 - GameScreen.digitPositions[5][1],
        0);
    // Rows go at y 60 + 20*i, the same y as the rank digit drawn for entry i.
    for (int i = 0; i < 5; i++) {
      if (game.scoreTable[i] != null) {
        drawNumberRow(game.scoreTable[i], 20, 60 + 20 * i, g);
      }
    }
  }

  // Draws a score table row: three name glyphs followed by a seven-digit score.
  private void drawNumberRow(int[] row, int x, int y, Graphics g) {
    // Each name glyph is cut from fontImage using its rectangle, given as source x, source y,
    // width and height, and placed 16 px apart.
    for (int j = 0; j < NUM_NAME_BYTES; j++) {
      // row[0..2] hold nameChars + 1, so a 0 there would index glyph row -1.
      g.setClip(x + 16 * j, y, GameScreen.glyphRects[row[j] - 1][2], GameScreen.glyphRects[row[j] - 1][3]);
      g.drawImage(game.fontImage, x + 16 * j - GameScreen.glyphRects[row[j] - 1][0], y
          - GameScreen.glyphRects[row[j] - 1][1], 0);
    }
    // row[3] is the score. Example: 5020 draws 0,0,0,5,0,2,0 at 12-px steps.
    int score = row[NUM_NAME_BYTES];
    int[] scoreDigits = new int[7];
    scoreDigits[0] = score / 1000000;
    scoreDigits[1] = score % 1000000 / 100000;
    scoreDigits[2] = score % 1000000 % 100000 / 10000;
    scoreDigits[3] = score % 1000000 % 100000 % 10000 / 1000;
    scoreDigits[4] = score % 1000000 % 100000 % 10000 % 1000 / 100;
    scoreDigits[5] = score % 1000000 % 100000 % 10000 % 1000 % 100 / 10;
    scoreDigits[6] = score % 1000000 % 100000 % 10000 % 1000 % 100 % 10;
    for (int i = 0; i < scoreDigits.length; i++) {
      // Score digits start 60 px right of the name, 12 px apart.
      drawDigit(scoreDigits[i], x + 60 + 12 * i, y, g);
    }
  }

  /**
   * uiImage is a sprite sheet. digitPositions[digit] gives the source corner of a 9x9 cell, and
   * drawing the whole image shifted by that corner under a 9x9 clip leaves only the cell showing
   * at (x,y). digit must be a valid row of digitPositions.
   */
  private void drawDigit(int digit, int x, int y, Graphics g) {
    g.setClip(x, y, 9, 9);
    g.drawImage(game.uiImage, x - GameScreen.digitPositions[digit][0], y - GameScreen.digitPositions[digit][1],
        0);
  }

  /**
   * Help menu: grid background, a box of border tiles, five entry labels 21 px apart, and a cursor
   * beside the entry chosen by subStage.
   */
  private void drawHelpMenu(Graphics g) {
    g.setClip(0, 0, 176, 204);
    g.setColor(0x21A00);
    g.fillRect(0, 0, 176, 204);
    g.setColor(0x36600);
    for (int i = 0; i < 17; i++) {
      g.fillRect(0 + 8 + 10 * i, 0, 1, 208);
    }
    for (int i = 0; i < 20; i++) {
      g.fillRect(0, 0 + 8 + 10 * i, 176, 1);
    }
    // borderFrames[0..3] is the horizontal tile as source x, y, width and height. Three of them
    // side by side form the top edge at y 47 and the bottom edge at y 157.
    for (int i = 0; i < 3; i++) {
      g.setClip(41 + GameScreen.borderFrames[2] * i, 47, GameScreen.borderFrames[2],
          GameScreen.borderFrames[3]);
      g.drawImage(game.textImage, 41 + GameScreen.borderFrames[2] * i - GameScreen.borderFrames[0], 47
          - GameScreen.borderFrames[1], 0);
      g.setClip(41 + GameScreen.borderFrames[2] * i, 157, GameScreen.borderFrames[2],
          GameScreen.borderFrames[3]);
      g.drawImage(game.textImage, 41 + GameScreen.borderFrames[2] * i - GameScreen.borderFrames[0], 157
          - GameScreen.borderFrames[1], 0);
    }
    // borderFrames[4..7] is the vertical tile, stacked eleven times down the left side at x 41 and
    // the right side at x 134.
    for (int i = 0; i < 11; i++) {
      g.setClip(41, 48 + GameScreen.borderFrames[7] * i, GameScreen.borderFrames[6], GameScreen.borderFrames[7]);
      g.drawImage(game.textImage, 41 - GameScreen.borderFrames[4], 48 + GameScreen.borderFrames[7] * i
              - GameScreen.borderFrames[5],
          0);
      g.setClip(134, 48 + GameScreen.borderFrames[7] * i, GameScreen.borderFrames[6], GameScreen.borderFrames[7]);
      g.drawImage(game.textImage, 134 - GameScreen.borderFrames[4], 48 + GameScreen.borderFrames[7] * i
              - GameScreen.borderFrames[5],
          0);
    }
    // Each titleFrames row holds four ints per piece. Entries 0 to 2 are one piece, entry 3 is
    // three pieces at x 58, 79 and 100, and entry 4 is two pieces at x 58 and 100.
    g.setClip(58, 52, GameScreen.titleFrames[0][2], GameScreen.titleFrames[0][3]);
    g.drawImage(game.textImage, 58 - GameScreen.titleFrames[0][0], 52 - GameScreen.titleFrames[0][1], 0);
    g.setClip(58, 73, GameScreen.titleFrames[1][2], GameScreen.titleFrames[1][3]);
    g.drawImage(game.textImage, 58 - GameScreen.titleFrames[1][0], 73 - GameScreen.titleFrames[1][1], 0);
    g.setClip(58, 94, GameScreen.titleFrames[2][2], GameScreen.titleFrames[2][3]);
    g.drawImage(game.textImage, 58 - GameScreen.titleFrames[2][0], 94 - GameScreen.titleFrames[2][1], 0);
    g.setClip(58, 115, GameScreen.titleFrames[3][2], GameScreen.titleFrames[3][3]);
    g.drawImage(game.textImage, 58 - GameScreen.titleFrames[3][0], 115 - GameScreen.titleFrames[3][1], 0);
    g.setClip(79, 115, GameScreen.titleFrames[3][6], GameScreen.titleFrames[3][7]);
    g.drawImage(game.textImage, 79 - GameScreen.titleFrames[3][4], 115 - GameScreen.titleFrames[3][5], 0);
    g.setClip(100, 115, GameScreen.titleFrames[3][10], GameScreen.titleFrames[3][11]);
    g.drawImage(game.textImage, 100 - GameScreen.titleFrames[3][8], 115 - GameScreen.titleFrames[3][9], 0);
    g.setClip(58, 136, GameScreen.titleFrames[4][2], GameScreen.titleFrames[4][3]);
    g.drawImage(game.textImage, 58 - GameScreen.titleFrames[4][0], 136 - GameScreen.titleFrames[4][1], 0);
    g.setClip(100, 136, GameScreen.titleFrames[4][6], GameScreen.titleFrames[4][7]);
    g.drawImage(game.textImage, 100 - GameScreen.titleFrames[4][4], 136 - GameScreen.titleFrames[4][5], 0);
    // The cursor y is 54 + 21*subStage, which follows the 21-px spacing of the entries drawn from
    // y 52.
    g.setClip(48, 54 + game.subStage * 21, GameScreen.hudFrames[1][2], GameScreen.hudFrames[1][3]);
    g.drawImage(game.textImage, 48 - GameScreen.hudFrames[1][0], 54 + game.subStage * 21 - GameScreen.hudFrames[1][1],
        0);
  }

  /**
   * Title splash: a white screen with one logo image for each subStage 0, 1 or 2. The centred ones
   * use (176 - width) / 2, so a 100-px-wide image lands at x 38.
   */
  private void drawTitle(Graphics g) {
    g.setClip(0, 0, 176, 204);
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, 176, 204);
    switch (game.subStage) {
    case 0:
      g.drawImage(game.logoImages[1], (176 - game.logoImages[1].getWidth()) / 2,
          (204 - game.logoImages[1].getHeight()) / 2, 0);
      break;
    case 1:
      g.drawImage(game.logoImages[2], 10, 10, 0);
      g.drawImage(game.logoImages[3], (176 - game.logoImages[3].getWidth()) / 2,
          (204 - game.logoImages[3].getHeight()) / 2, 0);
      break;
    case 2:
      g.drawImage(game.logoImages[0], (176 - game.logoImages[0].getWidth()) / 2,
          (204 - game.logoImages[0].getHeight()) / 2, 0);
      break;
    }
  }

  /**
   * Start menu carousel: the option rows are used in the cyclic order 0, 2, 3, 4. The current
   * option is drawn lit at y 163, the one before it at y 151 and the one after it at y 175,
   * matching the four-way wrap in handleStartMenu.
   */
  private void drawStartMenu(Graphics g) {
    g.setClip(0, 0, 176, 204);
    if (game.titleImages[0] != null) {
      g.drawImage(game.titleImages[0], 0, 0, 0);
    }
    switch (game.subStage) {
    case 0:
      g.setClip(60, 151, GameScreen.entryFrames[4][2], GameScreen.entryFrames[4][3]);
      g.drawImage(game.textImage, 60 - GameScreen.entryFrames[4][0], 151 - GameScreen.entryFrames[4][1], 0);
      g.setClip(100, 151, GameScreen.entryFrames[4][6], GameScreen.entryFrames[4][7]);
      g.drawImage(game.textImage, 100 - GameScreen.entryFrames[4][4], 151 - GameScreen.entryFrames[4][5], 0);
      g.setClip(60, 175, GameScreen.entryFrames[2][2], GameScreen.entryFrames[2][3]);
      g.drawImage(game.textImage, 60 - GameScreen.entryFrames[2][0], 175 - GameScreen.entryFrames[2][1], 0);
      g.setClip(100, 175, GameScreen.entryFrames[2][6], GameScreen.entryFrames[2][7]);
      g.drawImage(game.textImage, 100 - GameScreen.entryFrames[2][4], 175 - GameScreen.entryFrames[2][5], 0);
      // The lit label appears only when frame is a multiple of 4, and this method never changes
      // frame, so whether it blinks depends on other code moving the counter.
      if (frame % 4 == 0) {
        g.setClip(60, 163, GameScreen.litEntryFrames[0][2], GameScreen.litEntryFrames[0][3]);
        g.drawImage(game.textImage, 60 - GameScreen.litEntryFrames[0][0], 163 - GameScreen.litEntryFrames[0][1],
            0);
      }
      break;
    case 1:
      g.setClip(60, 151, GameScreen.entryFrames[0][2], GameScreen.entryFrames[0][3]);
      g.drawImage(game.textImage, 60 - GameScreen.entryFrames[0][0], 151 - GameScreen.entryFrames[0][1], 0);
      g.setClip(60, 175, GameScreen.entryFrames[3][2], GameScreen.entryFrames[3][3]);
      g.drawImage(game.textImage, 60 - GameScreen.entryFrames[3][0], 175 - GameScreen.entryFrames[3][1], 0);
      g.setClip(80, 175, GameScreen.entryFrames[3][6], GameScreen.entryFrames[3][7]);
      g.drawImage(game.textImage, 80 - GameScreen.entryFrames[3][4], 175 - GameScreen.entryFrames[3][5], 0);
      g.setClip(100, 175, GameScreen.entryFrames[3][10], GameScreen.entryFrames[3][11]);
      g.drawImage(game.textImage, 100 - GameScreen.entryFrames[3][8], 175 - GameScreen.entryFrames[3][9],
          0);
      if (frame % 4 == 0) {
        g.setClip(60, 163, GameScreen.litEntryFrames[2][2], GameScreen.litEntryFrames[2][3]);
        g.drawImage(game.textImage, 60 - GameScreen.litEntryFrames[2][0], 163 - GameScreen.litEntryFrames[2][1],
            0);
        g.setClip(100, 163, GameScreen.litEntryFrames[2][6], GameScreen.litEntryFrames[2][7]);
        g.drawImage(game.textImage, 100 - GameScreen.litEntryFrames[2][4], 163 - GameScreen.litEntryFrames[2][5],
            0);
      }
      break;
    case 2:
      g.setClip(60, 151, GameScreen.entryFrames[2][2], GameScreen.entryFrames[2][3]);
      g.drawImage(game.textImage, 60 - GameScreen.entryFrames[2][0], 151 - GameScreen.entryFrames[2][1], 0);
      g.setClip(100, 151, GameScreen.entryFrames[2][6], GameScreen.entryFrames[2][7]);
      g.drawImage(game.textImage, 100 - GameScreen.entryFrames[2][4], 151 - GameScreen.entryFrames[2][5], 0);
      g.setClip(60, 175, GameScreen.entryFrames[4][2], GameScreen.entryFrames[4][3]);
      g.drawImage(game.textImage, 60 - GameScreen.entryFrames[4][0], 175 - GameScreen.entryFrames[4][1], 0);
      g.setClip(100, 175, GameScreen.entryFrames[4][6], GameScreen.entryFrames[4][7]);
      g.drawImage(game.textImage, 100 - GameScreen.entryFrames[4][4], 175 - GameScreen.entryFrames[4][5], 0);
      if (frame % 4 == 0) {
        g.setClip(60, 163, GameScreen.litEntryFrames[3][2], GameScreen.litEntryFrames[3][3]);
        g.drawImage(game.textImage, 60 - GameScreen.litEntryFrames[3][0], 163 - GameScreen.litEntryFrames[3][1],
            0);
        g.setClip(80, 163, GameScreen.litEntryFrames[3][6], GameScreen.litEntryFrames[3][7]);
        g.drawImage(game.textImage, 80 - GameScreen.litEntryFrames[3][4], 163 - GameScreen.litEntryFrames[3][5],
            0);
        g.setClip(100, 163, GameScreen.litEntryFrames[3][10], GameScreen.litEntryFrames[3][11]);
        g.drawImage(game.textImage, 100 - GameScreen.litEntryFrames[3][8], 163 - GameScreen.litEntryFrames[3][9],
            0);
      }
      break;
    case 3:
      g.setClip(60, 151, GameScreen.entryFrames[3][2], GameScreen.entryFrames[3][3]);
      g.drawImage(game.textImage, 60 - GameScreen.entryFrames[3][0], 151 - GameScreen.entryFrames[3][1], 0);
      g.setClip(80, 151, GameScreen.entryFrames[3][6], GameScreen.entryFrames[3][7]);
      g.drawImage(game.textImage, 80 - GameScreen.entryFrames[3][4], 151 - GameScreen.entryFrames[3][5], 0);
      g.setClip(100, 151, GameScreen.entryFrames[3][10], GameScreen.entryFrames[3][11]);
      g.drawImage(game.textImage, 100 - GameScreen.entryFrames[3][8], 151 - GameScreen.entryFrames[3][9],
          0);
      g.setClip(60, 175, GameScreen.entryFrames[0][2], GameScreen.entryFrames[0][3]);
      g.drawImage(game.textImage, 60 - GameScreen.entryFrames[0][0], 175 - GameScreen.entryFrames[0][1], 0);
      if (frame % 4 == 0) {
        g.setClip(60, 163, GameScreen.litEntryFrames[4][2], GameScreen.litEntryFrames[4][3]);
        g.drawImage(game.textImage, 60 - GameScreen.litEntryFrames[4][0], 163 - GameScreen.litEntryFrames[4][1],
            0);
        g.setClip(100, 163, GameScreen.litEntryFrames[4][6], GameScreen.litEntryFrames[4][7]);
        g.drawImage(game.textImage, 100 - GameScreen.litEntryFrames[4][4], 163 - GameScreen.litEntryFrames[4][5],
            0);
      }
      break;
    }
    // Fixed soft-key labels: a two-piece label stacked at x 50 and the single hudFrames[1] piece
    // at x 120, which is also the help menu cursor image.
    g.setClip(50, 165, GameScreen.hudFrames[0][2], GameScreen.hudFrames[0][3]);
    g.drawImage(game.textImage, 50 - GameScreen.hudFrames[0][0], 165 - GameScreen.hudFrames[0][1], 0);
    g.setClip(50, 165 + GameScreen.hudFrames[0][3], GameScreen.hudFrames[0][6], GameScreen.hudFrames[0][7]);
    g.drawImage(game.textImage, 50 - GameScreen.hudFrames[0][4],
        165 + GameScreen.hudFrames[0][3] - GameScreen.hudFrames[0][5], 0);
    g.setClip(120, 165, GameScreen.hudFrames[1][2], GameScreen.hudFrames[1][3]);
    g.drawImage(game.textImage, 120 - GameScreen.hudFrames[1][0], 165 - GameScreen.hudFrames[1][1], 0);
  }

  /**
   * Paints no background: it draws only the two soft-key labels in white at the bottom. Left maps
   * to the start menu and right to resuming play in handleGameMenu.
   */
  private static void drawGameMenu(Graphics g) {
    g.setClip(0, 0, 176, 208);
    g.setColor(0xFFFFFF);
    g.drawString("主菜单", 2, 183, 0);
    g.drawString("返回", 145, 183, 0);
  }

  /**
   * Dialog screen: black background with a grid, the speaker's portrait, a panel that grows in
   * over several paints, and, once it is fully grown, the current dialog page inside it.
   */
  private void drawPanel(Graphics g) {
    g.setClip(0, 0, 176, 204);
    g.setColor(0);
    g.fillRect(0, 0, 176, 204);
    g.setColor(0x36600);
    for (int i = 0; i < 17; i++) {
      g.fillRect(0 + 8 + 10 * i, 0, 1, 208);
    }
    for (int i = 0; i < 20; i++) {
      g.fillRect(0, 0 + 8 + 10 * i, 176, 1);
    }
    g.setClip(0, 0, 176, 204);
    if (game.dialogActive) {
      // Speaker 0's portrait sits above the panel, aligned with its left edge. Speaker 1's sits
      // above it, aligned with its right edge.
      if (game.speaker == 0) {
        g
            .drawImage(game.portraits[game.speaker], GameScreen.panelRects[game.speaker][0],
                GameScreen.panelRects[game.speaker][1]
                    - game.portraits[game.speaker].getHeight(), 0);
      } else if (game.speaker == 1) {
        g.drawImage(game.portraits[game.speaker],
            GameScreen.panelRects[game.speaker][0] + GameScreen.panelRects[game.speaker][2]
                - game.portraits[1].getWidth(),
            GameScreen.panelRects[game.speaker][1]
                - game.portraits[game.speaker].getHeight(), 0);
      }
    }
    // The panel grows every frame until it reaches its full width.
    if (!game.dialogActive) {
      // Growth speeds up as frame rises, with width gains of 15, 30, 45, 60 and height gains of 4,
      // 8, 12, 16, giving widths 15, 45, 90, 150. The step that crosses the target width can leave
      // panelWidth above it, and the next paint sets dialogActive.
      if (game.panelWidth < GameScreen.panelRects[game.speaker][2]) {
        frame++;
        game.panelWidth += 15 * frame;
        game.panelHeight += 4 * frame;
      } else {
        game.dialogActive = true;
        frame = 0;
      }
    }
    // The order matters: an outer outline, a second outline 1 px further out, then an inner fill
    // that stays inside the first outline.
    g.setColor(0xDC6F3);
    g.drawRect(GameScreen.panelRects[game.speaker][0], GameScreen.panelRects[game.speaker][1],
        game.panelWidth, game.panelHeight);
    g.setColor(0xFFFFFF);
    g.drawRect(GameScreen.panelRects[game.speaker][0] - 1, GameScreen.panelRects[game.speaker][1] - 1,
        game.panelWidth + 2, game.panelHeight + 2);
    g.setColor(0x73659);
    g.fillRect(GameScreen.panelRects[game.speaker][0] + 1, GameScreen.panelRects[game.speaker][1] + 1,
        game.panelWidth - 1, game.panelHeight - 1);
    if (game.dialogActive) {
      // Text starts 5 px in and 2 px down from the panel rectangle, and the page marker goes 10 px
      // in from its right and bottom edges.
      drawTextPage(1, currentPage,
          GameScreen.panelRects[game.speaker][0] + 5,
          GameScreen.panelRects[game.speaker][1] + 2,
          GameScreen.panelRects[game.speaker][0] + GameScreen.panelRects[game.speaker][2] - 5 - 5,
          GameScreen.panelRects[game.speaker][1] + GameScreen.panelRects[game.speaker][3] - 2 - 8,
          g);
    }
  }

  /**
   * Loading screen. The text shows only on paints where frame is even, and frame is not changed
   * here.
   */
  private void drawLoading(Graphics g) {
    g.setClip(0, 0, 176, 204);
    g.setColor(8497);
    g.fillRect(0, 0, 176, 204);
    if (frame % 2 == 0) {
      g.setColor(0xFFFFFF);
      g.drawString("载入中...", (176 - game.font.stringWidth("载入中...")) / 2,
          (204 - game.font.getHeight()) / 2, 0);
    }
    // Leaving the loading screen resets the panel growth and paging state before dialog dialogIndex
    // is shown.
    if (!loading) {
      // Leaving this screen happens inside paint. It sets the stage to 10 so that later paints and
      // updates treat the game as being in the dialog screen.
      game.stage = 10;
      game.subStage = 0;
      game.refresh();
      frame = 0;
      game.dialogActive = false;
      game.panelWidth = 0;
      game.panelHeight = 0;
      pageIndex = 0;
      // dialogPages elements hold the same layout as currentPage, and dialogIndex must name one
      // that exists.
      currentPage = (Vector) game.dialogPages.elementAt(game.dialogIndex);
      pageSize = Integer.parseInt(currentPage.elementAt(0).toString());
      pageCount = Integer.parseInt(currentPage.elementAt(1).toString());
    }
  }

  /**
   * Name entry: the selected letter and its underline blink while the other two letters stay
   * drawn, followed by the score and the two soft-key labels.
   */
  private void drawNameEntry(Graphics g) {
    frame++;
    // frame steps through 0..4, so the even test passes on 0, 2 and 4: the blinking letter shows
    // on three paints out of every five.
    frame %= 5;
    g.setClip(0, 0, 176, 204);
    g.setColor(0x21A00);
    g.fillRect(0, 0, 176, 204);
    g.setColor(0x36600);
    for (int i = 0; i < 17; i++) {
      // These grid lines are 2 px thick, where the other grid screens use 1 px.
      g.fillRect(0 + 8 + 10 * i, 0, 2, 208);
    }
    for (int i = 0; i < 20; i++) {
      g.fillRect(0, 0 + 8 + 10 * i, 176, 2);
    }
    switch (selected) {
    case 0:
      if (frame % 2 == 0) {
        g.setClip(80, 114, GameScreen.glyphRects[nameChars[0]][2], GameScreen.glyphRects[nameChars[0]][3]);
        g.drawImage(game.fontImage, 80 - GameScreen.glyphRects[nameChars[0]][0], 114
            - GameScreen.glyphRects[nameChars[0]][1], 0);
      }
      g.setClip(95, 114, GameScreen.glyphRects[nameChars[1]][2], GameScreen.glyphRects[nameChars[1]][3]);
      g.drawImage(game.fontImage, 95 - GameScreen.glyphRects[nameChars[1]][0], 114 - GameScreen.glyphRects[nameChars[1]][1],
          0);
      g.setClip(110, 114, GameScreen.glyphRects[nameChars[2]][2], GameScreen.glyphRects[nameChars[2]][3]);
      g.drawImage(game.fontImage, 110 - GameScreen.glyphRects[nameChars[2]][0], 114 - GameScreen.glyphRects[nameChars[2]][1],
          0);
      break;
    case 1:
      g.setClip(80, 114, GameScreen.glyphRects[nameChars[0]][2], GameScreen.glyphRects[nameChars[0]][3]);
      g.drawImage(game.fontImage, 80 - GameScreen.glyphRects[nameChars[0]][0], 114 - GameScreen.glyphRects[nameChars[0]][1],
          0);
      if (frame % 2 == 0) {
        g.setClip(95, 114, GameScreen.glyphRects[nameChars[1]][2], GameScreen.glyphRects[nameChars[1]][3]);
        g.drawImage(game.fontImage, 95 - GameScreen.glyphRects[nameChars[1]][0], 114 - GameScreen.glyphRects[nameChars[1]][1],
            0);
      }
      g.setClip(110, 114, GameScreen.glyphRects[nameChars[2]][2], GameScreen.glyphRects[nameChars[2]][3]);
      g.drawImage(game.fontImage, 110 - GameScreen.glyphRects[nameChars[2]][0], 114 - GameScreen.glyphRects[nameChars[2]][1],
          0);
      break;
    case 2:
      g.setClip(80, 114, GameScreen.glyphRects[nameChars[0]][2], GameScreen.glyphRects[nameChars[0]][3]);
      g.drawImage(game.fontImage, 80 - GameScreen.glyphRects[nameChars[0]][0], 114 - GameScreen.glyphRects[nameChars[0]][1],
          0);
      g.setClip(95, 114, GameScreen.glyphRects[nameChars[1]][2], GameScreen.glyphRects[nameChars[1]][3]);
      g.drawImage(game.fontImage, 95 - GameScreen.glyphRects[nameChars[1]][0], 114 - GameScreen.glyphRects[nameChars[1]][1],
          0);
      if (frame % 2 == 0) {
        g.setClip(110, 114, GameScreen.glyphRects[nameChars[2]][2], GameScreen.glyphRects[nameChars[2]][3]);
        g.drawImage(game.fontImage, 110 - GameScreen.glyphRects[nameChars[2]][0], 114 - GameScreen.glyphRects[nameChars[2]][1],
            0);
      }
      break;
    }
    g.setColor(0xFFFFFF);
    g.setClip(0, 0, 176, 204);
    g.drawString("输入姓名：", 5, 5, 0);
    if (frame % 2 == 0) {
      // The 9x2 underline sits under the selected letter, 15 px per slot from x 80, matching the
      // glyph positions.
      g.setClip(80 + selected * 15, 124, 9, 2);
      g.fillRect(80 + selected * 15, 124, 9, 2);
    }
    int[] digits = new int[7];
    digits[0] = (int) (game.score / 1000000L);
    digits[1] = (int) (game.score % 1000000L / 100000L);
    digits[2] = (int) (game.score % 1000000L % 100000L / 10000L);
    digits[3] = (int) (game.score % 1000000L % 100000L % 10000L / 1000L);
    digits[4] = (int) (game.score % 1000000L % 100000L % 10000L % 1000L / 100L);
    digits[5] = (int) (game.score % 1000000L % 100000L % 10000L % 1000L % 100L / 10L);
    digits[6] = (int) (game.score % 1000000L % 100000L % 10000L % 1000L % 100L % 10L);
    // Same seven-digit split as the play HUD, drawn 10 px apart from x 38 at y 50.
    for (int i = 0; i < digits.length; i++) {
      drawDigit(digits[i], 38 + 10 * i, 50, g);
    }
    g.setClip(0, 0, 176, 204);
    g.setColor(0xFFFFFF);
    // Both labels sit at y 176. The right one is aligned to the screen edge using its measured
    // width.
    g.drawString("确定", 2, 176, 0);
    g.drawString("取消", 176 - game.font.stringWidth("取消"), 176, 0);
  }

  private void drawEntities(Graphics g) {
    Streak streak;
    EnemyWave enemy;
    Drone drone;
    Bullet bullet;
    Effect effect;
    // With no lives left, a game-over label is cut from uiImage and centred on the screen, with a
    // soft-key label at the bottom right.
    if (game.lives == 0) {
      g.setClip(69, 97, 38, 10);
      g.drawImage(game.uiImage, 34, 97, 0);
      g.setClip(0, 0, 176, 204);
      g.setColor(0xFFFFFF);
      g.drawString("主菜单", 125, 183, 0);
    }
    // While paused, every frozen flag on drones, enemy bullets and visible enemies is cleared, and
    // the pause label is drawn.
    if (game.paused) {
      for (int i = game.activeDrones.size() - 1; i >= 0; i--) {
        drone = (Drone) game.activeDrones.elementAt(i);
        if (drone.frozen) {
          drone.frozen = false;
        }
      }
      for (int i = game.activeBullets.size() - 1; i >= 0; i--) {
        bullet = (Bullet) game.activeBullets.elementAt(i);
        if (bullet.frozen) {
          bullet.frozen = false;
        }
      }
      for (int i = game.visibleEnemies.size() - 1; i >= 0; i--) {
        enemy = (EnemyWave) game.visibleEnemies.elementAt(i);
        if (enemy.frozen) {
          enemy.frozen = false;
        }
      }
      g.setClip(73, 97, 29, 10);
      g.drawImage(game.uiImage, 71, 97, 0);
      g.setClip(0, 0, 176, 204);
      g.setColor(0xFFFFFF);
      g.drawString("主菜单", 125, 183, 0);
    }
    // Later draws land on top: streaks, enemies, drones, then shots and player (only while
    // alive), then enemy bullets and effects.
    for (int i = 0; i < game.visibleStreaks.size(); i++) {
      streak = (Streak) game.visibleStreaks.elementAt(i);
      streak.render(g);
    }
    for (int i = 0; i < game.visibleEnemies.size(); i++) {
      enemy = (EnemyWave) game.visibleEnemies.elementAt(i);
      enemy.render(g);
    }
    for (int i = 0; i < game.activeDrones.size(); i++) {
      drone = (Drone) game.activeDrones.elementAt(i);
      drone.render(g);
    }
    if (game.lives > 0) {
      for (int i = 0; i < game.activeShots.size(); i++) {
        Bullet shot = (Bullet) game.activeShots.elementAt(i);
        shot.render(g);
      }
      game.player.render(g);
    }
    for (int i = 0; i < game.activeBullets.size(); i++) {
      bullet = (Bullet) game.activeBullets.elementAt(i);
      bullet.render(g);
    }
    for (int i = 0; i < game.activeEffects.size(); i++) {
      effect = (Effect) game.activeEffects.elementAt(i);
      effect.render(g);
    }
    // The alert text shows only while scrollOffset is strictly between 1345 and 1385 and a
    // multiple of 3, so it flashes as the offset passes through that window.
    if (game.scrollOffset > 1345 && game.scrollOffset < 1385 && game.scrollOffset % 3 == 0) {
      g.setColor(0xFFFFFF);
      g.setClip(0, 0, 176, 204);
      g.drawString("警报", (176 - game.font.stringWidth("警报")) / 2,
          (204 - game.font.getHeight()) / 2, 0);
    }
    if (game.lives == 0) {
      // timer counts paints, so game over waits 100 play-stage paints after the last life is lost,
      // then releases resources and ends the run. timer is reset so the next game starts counting
      // from 0.
      timer++;
      if (timer >= 100) {
        ResourceLoader.releaseAll();
        timer = 0;
        game.isRunning = false;
        game.gameOver = true;
        game.player.alive = false;
      }
    }
  }

  // Each text line ends with an alignment digit: 0 left, 1 right, 2 centred.
  private void drawTextPage(int pageType, Vector textLines, int x, int y, int imageX, int imageY, Graphics g) {
    if (pageType == 0) {
      g.setClip(0, 0, 176, 204);
      g.setColor(0);
      g.fillRect(0, 0, 176, 204);
      g.setColor(0x36600);
      for (int i = 0; i < 17; i++) {
        g.fillRect(0 + 8 + 10 * i, 0, 1, 208);
      }
      for (int i = 0; i < 20; i++) {
        g.fillRect(0, 0 + 8 + 10 * i, 176, 1);
      }
    }
    g.setColor(0xFFFFFF);
    int linesPerPage;
    // With both header values 0 there is no paging: every line after the two headers goes on one
    // page.
    if (pageSize == 0 && pageCount == 0) {
      linesPerPage = textLines.size() - 2;
    } else {
      if (pageIndex < pageCount) {
        linesPerPage = pageSize;
      } else {
        // Example: 25 elements, pageSize 8, pageCount 2. Pages 0 and 1 show elements 2-9 and
        // 10-17. Page 2 shows 25-2-16 = 7 lines, elements 18-24.
        linesPerPage = textLines.size() - 2 - pageIndex * pageSize;
      }
    }
    for (int i = 0; i < linesPerPage; i++) {
      String line = textLines.elementAt(2 + pageIndex * pageSize + i).toString();
      // The last character of each line is removed as the alignment digit and parsed with
      // Integer.parseInt, so each line needs at least that one character and it must be a digit.
      String lineText = line.substring(0, line.length() - 1);
      int alignment = Integer.parseInt(line.substring(line.length() - 1,
          line.length()));
      switch (alignment) {
      case 0:
        g.drawString(lineText, x, y + 20 * i, 0);
        break;
      case 1:
        // Right alignment mirrors the left margin: the text ends x px from the canvas's right
        // edge.
        g.drawString(lineText, getWidth() - x - game.font.stringWidth(lineText), y
            + 20 * i, 0);
        break;
      case 2:
        // Centred within the two x margins. Example: width 176, x 10, text 60 px gives 10 + (176 -
        // 20 - 60) / 2 = 58.
        g.drawString(lineText, x + (getWidth() - 2 * x - game.font.stringWidth(lineText)) / 2,
            y + 20 * i, 0);
        break;
      }

    }
    // frame toggles between 0 and 1 here, so the marker bobs 2 px on each paint. It is hidden on
    // the last page, where pageIndex equals pageCount.
    if (pageCount != 0) {
      frame++;
      frame %= 2;
      if (pageIndex < pageCount) {
        g.drawImage(game.markerImage, imageX, imageY + 2 * frame, 0);
      }
    }
  }

  // Returns the pressed key bits and reloads them from the held ones.
  private static int swapKeyBits() {
    // After one call pressedKeys equals heldKeys, so a second call in the same frame returns the
    // held bits instead of the latched ones.
    int previous = pressedKeys;
    pressedKeys = heldKeys;
    return previous;
  }

  // Returns the pressed key bits and clears both key sets.
  private static int consumeKeys() {
    int result = pressedKeys;
    pressedKeys = 0;
    heldKeys = 0;
    return result;
  }

  /**
   * Left soft returns to the start menu with subStage 2, the entry that opened the ranking. The
   * second consumeKeys drops keys latched while the refresh was painting.
   */
  private void handleRanking() {
    int keys = consumeKeys();
    if ((keys & KEY_LSOFT) != 0) {
      game.stage = 1;
      game.subStage = 2;
      game.refresh();
      consumeKeys();
    }
  }

  /**
   * Help menu: up and down wrap over five entries, since (s + 4) % 5 is one step back, so 0 goes
   * to 4.
   */
  private void handleHelpMenu() {
    int keys = consumeKeys();
    if ((keys & KEY_UP) != 0) {
      game.subStage = (game.subStage + 4) % 5;
    }
    if ((keys & KEY_DOWN) != 0) {
      game.subStage++;
      game.subStage %= 5;
    }
    // Right soft opens entry k. It wraps infoLines element k with the limits 140 and 160, starts
    // at page 0, and reads the page size and count from the first two elements of the result.
    // Entry 4 uses stage 12 because 10 and 11 are the dialog and loading screens.
    if ((keys & KEY_RSOFT) != 0) {
      switch (game.subStage) {
      case 0:
        game.stage = 6;
        game.wrappedInfoLines = game.wrapText(game.infoLines.elementAt(0).toString(), 140, 160);
        pageIndex = 0;
        pageSize = Integer.parseInt(game.wrappedInfoLines.elementAt(0).toString());
        pageCount = Integer.parseInt(game.wrappedInfoLines.elementAt(1).toString());
        break;
      case 1:
        game.stage = 7;
        game.wrappedInfoLines = game.wrapText(game.infoLines.elementAt(1).toString(), 140, 160);
        pageIndex = 0;
        pageSize = Integer.parseInt(game.wrappedInfoLines.elementAt(0).toString());
        pageCount = Integer.parseInt(game.wrappedInfoLines.elementAt(1).toString());
        break;
      case 2:
        game.stage = 8;
        game.wrappedInfoLines = game.wrapText(game.infoLines.elementAt(2).toString(), 140, 160);
        pageIndex = 0;
        pageSize = Integer.parseInt(game.wrappedInfoLines.elementAt(0).toString());
        pageCount = Integer.parseInt(game.wrappedInfoLines.elementAt(1).toString());
        break;
      case 3:
        game.stage = 9;
        game.wrappedInfoLines = game.wrapText(game.infoLines.elementAt(3).toString(), 140, 160);
        pageIndex = 0;
        pageSize = Integer.parseInt(game.wrappedInfoLines.elementAt(0).toString());
        pageCount = Integer.parseInt(game.wrappedInfoLines.elementAt(1).toString());
        break;
      case 4:
        game.stage = 12;
        game.wrappedInfoLines = game.wrapText(game.infoLines.elementAt(4).toString(), 140, 160);
        pageIndex = 0;
        pageSize = Integer.parseInt(game.wrappedInfoLines.elementAt(0).toString());
        pageCount = Integer.parseInt(game.wrappedInfoLines.elementAt(1).toString());
        break;
      }
    }
    // Left soft returns to the start menu with the help entry (subStage 1) current.
    if ((keys & KEY_LSOFT) != 0) {
      game.stage = 1;
      game.subStage = 1;
      game.refresh();
      consumeKeys();
    }
  }

  /**
   * Start menu: up and down wrap over four entries, since (s + 3) % 4 is one step back.
   */
  private void handleStartMenu() {
    int keys = consumeKeys();
    if ((keys & KEY_UP) != 0) {
      game.subStage = (game.subStage + 3) % 4;
    }
    if ((keys & KEY_DOWN) != 0) {
      game.subStage++;
      game.subStage %= 4;
    }
    if ((keys & KEY_RSOFT) != 0) {
      switch (game.subStage) {
      case 0:
        // Starting a game: loading is set before the refresh, so the loading screen paints without
        // switching away. A Ticker then starts on its own thread, and resetGame runs on this one.
        // Clearing loading afterwards lets the next stage-11 paint move on to the dialog screen.
        game.stage = 11;
        game.subStage = 0;
        ResourceLoader.releaseAll();
        loading = true;
        loader = new Ticker(app);
        thread = new Thread(loader);
        thread.start();
        game.refresh();
        consumeKeys();
        game.resetGame();
        loading = false;
        break;
      case 1:
        game.stage = 3;
        game.subStage = 0;
        game.refresh();
        consumeKeys();
        break;
      case 2:
        game.stage = 4;
        game.subStage = 0;
        game.refresh();
        consumeKeys();
        break;
      case 3:
        // The last entry clears isInit and asks the MIDlet to destroy itself unconditionally.
        game.isInit = false;
        app.destroyApp(true);
        break;
      }
    }
  }

  /**
   * Dialog paging reacts only to DOWN, and only once the panel has finished growing. pageIndex
   * runs from 0 to pageCount, so a page count of 2 shows three pages, and the DOWN press on the
   * last page ends that dialog.
   */
  private void handlePaging() {
    int keys = consumeKeys();
    if ((keys & KEY_DOWN) != 0 && game.dialogActive) {
      if (game.dialogIndex >= 1) {
        // Past the last page of any dialog from index 1 on, the paging state and speaker are reset
        // and play starts at stage 2.
        if (pageIndex >= pageCount) {
          currentPage = null;
          pageIndex = 0;
          pageSize = 0;
          pageCount = 0;
          game.dialogIndex = 0;
          game.speaker = 0;
          game.stage = 2;
          game.subStage = 0;
          game.refresh();
          consumeKeys();
          return;
        }
        pageIndex++;
        return;
      }
      // After the last page of dialog 0, the next dialog loads. speaker flips between 0 and
      // 1 so it opens at the other button rectangle, and the panel grows again from zero.
      if (pageIndex >= pageCount) {
        game.dialogActive = false;
        game.panelWidth = 0;
        game.panelHeight = 0;
        frame = 0;
        game.dialogIndex++;
        game.speaker = 1 - game.speaker;
        pageIndex = 0;
        currentPage = (Vector) game.dialogPages.elementAt(game.dialogIndex);
        pageSize = Integer.parseInt(currentPage.elementAt(0).toString());
        pageCount = Integer.parseInt(currentPage.elementAt(1).toString());
        return;
      }
      pageIndex++;
    }
  }

  /**
   * Help pages: up and down move pageIndex within 0..pageCount, and left soft goes back to the
   * help menu.
   */
  private void handleScrolling() {
    int keys = consumeKeys();
    if ((keys & KEY_LSOFT) != 0) {
      // subStage is left untouched, so the help menu cursor returns to the entry that opened this
      // page.
      game.stage = 3;
    }
    if ((keys & KEY_UP) != 0) {
      pageIndex--;
      if (pageIndex <= 0) {
        pageIndex = 0;
      }
    }
    if ((keys & KEY_DOWN) != 0) {
      pageIndex++;
      if (pageIndex >= pageCount) {
        pageIndex = pageCount;
      }
    }
  }

  /**
   * In-game menu: right soft resumes play without a refresh. Left soft releases resources and
   * returns to the start menu at its first entry.
   */
  private void handleGameMenu() {
    int keys = consumeKeys();
    if ((keys & KEY_RSOFT) != 0) {
      game.stage = 2;
      game.subStage = 0;
    }
    if ((keys & KEY_LSOFT) != 0) {
      game.stage = 1;
      game.subStage = 0;
      ResourceLoader.releaseAll();
      game.refresh();
      consumeKeys();
    }
  }

  private void handleNameInput() {
    int keys = consumeKeys();
    // Letters wrap over 26 values: adding 25 modulo 26 steps back one, so 0 becomes 25 and 25
    // becomes 0 going down.
    if ((keys & KEY_UP) != 0) {
      nameChars[selected] += 25;
      nameChars[selected] %= 26;
    }
    if ((keys & KEY_DOWN) != 0) {
      nameChars[selected]++;
      nameChars[selected] %= 26;
    }
    if ((keys & KEY_LEFT) != 0) {
      // Adding 2 modulo 3 moves the cursor one slot left, so slot 0 wraps to slot 2.
      selected += 2;
      selected %= NUM_NAME_BYTES;
    }
    if ((keys & KEY_RIGHT) != 0) {
      selected++;
      selected %= NUM_NAME_BYTES;
    }
    if ((keys & KEY_LSOFT) != 0) {
      // Shift lower entries down to make room at the new rank.
      for (int i = 3; i >= game.rank; i--) {
        game.scoreTable[i + 1][0] = game.scoreTable[i][0];
        game.scoreTable[i + 1][1] = game.scoreTable[i][1];
        game.scoreTable[i + 1][2] = game.scoreTable[i][2];
        game.scoreTable[i + 1][3] = game.scoreTable[i][3];
      }
      // Letters are stored plus 1, matching the minus 1 in drawNumberRow, and the long score is
      // cast to int.
      game.scoreTable[game.rank][0] = nameChars[0] + 1;
      game.scoreTable[game.rank][1] = nameChars[1] + 1;
      game.scoreTable[game.rank][2] = nameChars[2] + 1;
      game.scoreTable[game.rank][3] = (int) game.score;
      // If saving fails, the stage is unchanged and the player stays on name entry. The refresh
      // and consumeKeys after the if run in both cases.
      if (!game.saveScores("db")) {
        System.out.println("error in saving");
      } else {
        game.stage = 4;
        game.subStage = 0;
        game.refresh();
        consumeKeys();
      }
      game.refresh();
      consumeKeys();
    }
    if ((keys & KEY_RSOFT) != 0) {
      game.stage = 1;
      game.subStage = 0;
      game.refresh();
      consumeKeys();
    }
  }

  /**
   * Only the first swapKeyBits call, for UP, sees bits latched by keyPressed. It copies heldKeys
   * into pressedKeys, so every later check in this method tests keys still held down, and a tap
   * released before the frame can only move the player up.
   */
  private void handleGameInput() {
    // UP and DOWN show the level sprite, 0 or 5 depending on autoFire, and advance the four-step
    // animation.
    if ((swapKeyBits() & KEY_UP) != 0) {
      if (!game.player.autoFire) {
        game.player.spriteIndex = 0;
      } else {
        game.player.spriteIndex = 5;
      }
      game.player.animFrame++;
      game.player.animFrame %= 4;
      // KEY_UP decreases posY, clamped at height; KEY_DOWN increases it up to 194.
      game.player.posY -= game.player.speed;
      if (game.player.posY - game.player.height <= 0) {
        game.player.posY = game.player.height;
      }
    }
    if ((swapKeyBits() & KEY_DOWN) != 0) {
      if (!game.player.autoFire) {
        game.player.spriteIndex = 0;
      } else {
        game.player.spriteIndex = 5;
      }
      game.player.animFrame++;
      game.player.animFrame %= 4;
      game.player.posY += game.player.speed;
      // 194 is the lowest posY allowed.
      if (game.player.posY >= 194) {
        game.player.posY = 194;
      }
    }
    if ((swapKeyBits() & KEY_LEFT) != 0) {
      // The first frame of a LEFT or RIGHT hold takes a fixed 2-px step with spriteIndex 1 or 3. Later
      // frames move by speed with spriteIndex 2/4, or 6/7 when autoFire is set. update clears banking
      // once no key is latched.
      if (!banking) {
        game.player.spriteIndex = 1;
        game.player.animFrame = 0;
        game.player.posX -= 2;
        banking = true;
      } else {
        if (!game.player.autoFire) {
          game.player.spriteIndex = 2;
        } else {
          game.player.spriteIndex = 6;
        }
        game.player.animFrame++;
        game.player.animFrame %= 4;
        game.player.posX -= game.player.speed;
      }
      if (game.player.posX <= 0) {
        game.player.posX = 0;
      }
    }
    if ((swapKeyBits() & KEY_RIGHT) != 0) {
      if (!banking) {
        game.player.spriteIndex = 3;
        game.player.animFrame = 0;
        game.player.posX += 2;
        banking = true;
      } else {
        if (!game.player.autoFire) {
          game.player.spriteIndex = 4;
        } else {
          game.player.spriteIndex = 7;
        }
        game.player.animFrame++;
        game.player.animFrame %= 4;
        game.player.posX += game.player.speed;
      }
      // posX is kept within 0..176 minus the player width.
      if (game.player.posX + game.player.width >= 176) {
        game.player.posX = 176 - game.player.width;
      }
    }
    if ((swapKeyBits() & KEY_NUM3) != 0) {
      // The shield needs full energy.
      if (game.player.shieldEnergy == game.player.shieldEnergyMax) {
        game.player.shielded = true;
      }
    }
    if ((swapKeyBits() & KEY_NUM1) != 0) {
      if (game.player.bombReady) {
        // The bomb sets bombCharge to 0 and fires once, until bombReady is set again.
        game.player.bombCharge = 0;
        // The bomb effect is started at (120,160) with the value 3.
        game.startEffect(120, 160, 3);
        game.player.bombReady = false;
      }
    }
    // Calls whose results are discarded change nothing, because pressedKeys already equals
    // heldKeys by this point.
    swapKeyBits();
    if ((swapKeyBits() & KEY_LSOFT) != 0) {
      // The left soft key switches to stage 5 (drawGameMenu / handleGameMenu).
      game.stage = 5;
      consumeKeys();
    }
    swapKeyBits();
    swapKeyBits();
  }

  /**
   * Stage 0 returns without reading keys, so bits latched during the title screen stay set until a
   * later stage reads them.
   */
  public final void update() {
    switch (game.stage) {
    case 0:
      return;
    case 1:
      handleStartMenu();
      break;
    case 2:
      switch (game.subStage) {
      case 0:
        // Play input runs only with health left and while not paused.
        if (game.player.health > 0 && !game.paused) {
          // pressedKeys is 0 only when nothing was latched or held since the last frame. After a
          // move, banking turns spriteIndex 2 back to 1 and 4 back to 3. Otherwise the idle spriteIndex is
          // 0 or 5, with animFrame cycling 0..3.
          if (pressedKeys == 0) {
            // Returning from a move shows the first frame of the banked sprite (2 to 1, 4 to 3)
            // once before going back to level flight.
            if (banking) {
              if (game.player.spriteIndex == 2) {
                game.player.spriteIndex = 1;
              } else if (game.player.spriteIndex == 4) {
                game.player.spriteIndex = 3;
              }
              game.player.animFrame = 0;
              banking = false;
            } else {
              if (!game.player.autoFire) {
                game.player.spriteIndex = 0;
              } else {
                game.player.spriteIndex = 5;
              }
              game.player.animFrame++;
              game.player.animFrame %= 4;
              banking = false;
            }
          }
          handleGameInput();
        }
        break;
      case 1:
        handleNameInput();
        break;
      }
      break;
    case 3:
      handleHelpMenu();
      break;
    case 4:
      handleRanking();
      break;
    case 5:
      handleGameMenu();
      break;
    case 6:
    case 7:
    case 8:
    case 9:
    case 12:
      handleScrolling();
      break;
    case 10:
      handlePaging();
      break;
    }
  }

  public final void keyPressed(int keyCode) {
    // Each key sets its bit in both sets. Number keys 2, 4, 6 and 8 also set UP, LEFT, RIGHT and
    // DOWN, and 5 also sets KEY_SEL.
    switch (keyCode) {
    // Codes 22 and -22 count as the right soft key. During play it only sets bits while lives
    // remain and the game isn't paused. Otherwise it ends the run at once, and on the name entry
    // screen it cancels straight to the start menu.
    case -22:
    case 22:
      pressedKeys |= KEY_RSOFT;
      heldKeys |= KEY_RSOFT;
      if (game.stage == 2 && game.subStage == 0) {
        if (game.lives >= 1 && !game.paused) {
          break;
        }
        ResourceLoader.releaseAll();
        pressedKeys = 0;
        game.isRunning = false;
        game.gameOver = true;
        game.player.alive = false;
        consumeKeys();
      } else if (game.stage == 2 && game.subStage == 1) {
        game.stage = 1;
        game.subStage = 0;
        game.refresh();
        consumeKeys();
      }
      break;
    case -21:
    case 21:
      // Codes 21 and -21 count as the left soft key, which only sets bits.
      pressedKeys |= KEY_LSOFT;
      heldKeys |= KEY_LSOFT;
      break;
    case Canvas.KEY_POUND:
      pressedKeys |= KEY_POUND;
      heldKeys |= KEY_POUND;
      break;
    case Canvas.KEY_NUM0:
      pressedKeys |= KEY_NUM0;
      heldKeys |= KEY_NUM0;
      break;
    case Canvas.KEY_NUM1:
      pressedKeys |= KEY_NUM1;
      heldKeys |= KEY_NUM1;
      break;
    case Canvas.KEY_NUM2:
      pressedKeys |= KEY_NUM2;
      heldKeys |= KEY_NUM2;
      pressedKeys |= KEY_UP;
      heldKeys |= KEY_UP;
      break;
    case Canvas.KEY_NUM3:
      pressedKeys |= KEY_NUM3;
      heldKeys |= KEY_NUM3;
      break;
    case Canvas.KEY_NUM4:
      pressedKeys |= KEY_NUM4;
      heldKeys |= KEY_NUM4;
      pressedKeys |= KEY_LEFT;
      heldKeys |= KEY_LEFT;
      break;
    case Canvas.KEY_NUM5:
      if (game.stage == 2 && game.lives > 0) {
        // Key 5 and FIRE toggle autoFire only during stage 2 with lives left.
        game.player.autoFire = !game.player.autoFire;
      }
      pressedKeys |= KEY_NUM5;
      heldKeys |= KEY_NUM5;
      pressedKeys |= KEY_SEL;
      heldKeys |= KEY_SEL;
      break;
    case Canvas.KEY_NUM6:
      pressedKeys |= KEY_NUM6;
      heldKeys |= KEY_NUM6;
      pressedKeys |= KEY_RIGHT;
      heldKeys |= KEY_RIGHT;
      break;
    case Canvas.KEY_NUM7:
      pressedKeys |= KEY_NUM7;
      heldKeys |= KEY_NUM7;
      break;
    case Canvas.KEY_NUM8:
      pressedKeys |= KEY_NUM8;
      heldKeys |= KEY_NUM8;
      pressedKeys |= KEY_DOWN;
      heldKeys |= KEY_DOWN;
      break;
    case Canvas.KEY_NUM9:
      pressedKeys |= KEY_NUM9;
      heldKeys |= KEY_NUM9;
      break;
    default:
      // Keys not matched above are mapped through getGameAction, so device arrow and fire keys set
      // the same bits as 2, 4, 6, 8 and 5.
      switch (getGameAction(keyCode)) {
      case UP:
        pressedKeys |= KEY_UP;
        heldKeys |= KEY_UP;
        break;
      case LEFT:
        pressedKeys |= KEY_LEFT;
        heldKeys |= KEY_LEFT;
        break;
      case RIGHT:
        pressedKeys |= KEY_RIGHT;
        heldKeys |= KEY_RIGHT;
        break;
      case DOWN:
        pressedKeys |= KEY_DOWN;
        heldKeys |= KEY_DOWN;
        break;
      case FIRE:
        if (game.stage == 2 && game.lives > 0) {
          game.player.autoFire = !game.player.autoFire;
        }
        pressedKeys |= KEY_SEL;
        heldKeys |= KEY_SEL;
        break;
      }
    }
  }

  public final void keyReleased(int keyCode) {
    // Any key release clears every held bit, so letting go of one key also stops movement from
    // others still held.
    heldKeys = 0;
  }

  // Key bits latched by keyPressed.
  public static final int KEY_NUM0 = 0x40000;
  public static final int KEY_NUM1 = 0x200;
  public static final int KEY_NUM2 = 0x400;
  public static final int KEY_NUM3 = 0x800;
  public static final int KEY_NUM4 = 0x1000;
  public static final int KEY_NUM5 = 0x2000;
  public static final int KEY_NUM6 = 0x4000;
  public static final int KEY_NUM7 = 0x8000;
  public static final int KEY_NUM8 = 0x10000;
  public static final int KEY_NUM9 = 0x20000;
  public static final int KEY_POUND = 0x80;
  /**
   * Direction, select and soft-key bits occupy the low byte, and the number keys occupy the bits
   * above it.
   */
  public static final int KEY_UP = 0x1;
  public static final int KEY_DOWN = 0x4;
  public static final int KEY_LEFT = 0x2;
  public static final int KEY_RIGHT = 0x8;
  public static final int KEY_SEL = 0x10;
  public static final int KEY_LSOFT = 0x20;
  public static final int KEY_RSOFT = 0x40;

  /**
   * Name length. It is also the score's index in a table row and the modulus for the name cursor.
   */
  public static final int NUM_NAME_BYTES = 3;
}
