/*
 * Checks three GameScreen helpers that the menus and text screens use: getRank against a hand-set
 * score table, the layout Vector that wrapText returns, and saveScores with the table that a new
 * GameScreen reads back from the in-memory record store the Phone starts with.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rank brackets, the text pages and the kept scores that the screens rest on. */
public class GameScreenRulesTest {
    private static Phone phone;

    @BeforeClass
    public static void startPhone() throws InterruptedException {
        phone = new Phone();
    }

    private static int levelOf(GameScreen game, long score) {
        game.score = score;
        return game.getRank();
    }

    @Test
    public void getLevelFindsTheRankBracket() {
        // A screen of its own, so the thresholds written into column 3 of scoreTable stay out of
        // phone.game. The rank is how many thresholds are at or above the score: 201 is below 500,
        // 400 and 300 but above 200, so 3.
        GameScreen game = new GameScreen(phone.midlet);
        int[] thresholds = {500, 400, 300, 200, 100};
        for (int i = 0; i < 5; i++) {
            game.scoreTable[i][3] = thresholds[i];
        }
        assertEquals("not above the last entry", 5, levelOf(game, 100));
        assertEquals(4, levelOf(game, 101));
        assertEquals(4, levelOf(game, 200));
        assertEquals(3, levelOf(game, 201));
        assertEquals(2, levelOf(game, 301));
        assertEquals(1, levelOf(game, 500));
        assertEquals("above the first entry", 0, levelOf(game, 501));
    }

    @Test
    public void wrapTextBreaksLinesAndCountsPages() {
        GameScreen game = phone.game;
        // The result starts with lines per page and the index of the last page, then one entry per
        // line ending in a digit from the code that ended it, 0 for \~, 1 for \& and 2 for \^; the
        // closing } leaves one empty line.
        Vector lines = game.wrapText("ab\\~cd\\&ef\\^}", 140, 160);
        assertEquals(Arrays.asList("4", "0", "ab0", "cd1", "ef2", "0"), lines);

        StringBuffer nine = new StringBuffer();
        for (int i = 0; i < 9; i++) {
            nine.append("line\\~");
        }
        // Nine lines and the empty one after the last break make ten, which at two a page is five
        // pages, so the last index is 4.
        Vector pages = game.wrapText(nine.append('}').toString(), 130, 40);
        assertEquals("two lines a page", "2", pages.elementAt(0));
        assertEquals("ten lines: the last page is the fifth", "4", pages.elementAt(1));

        // A 30-pixel width forces wraps; each wrapped line must end in 0 and be under 30 pixels
        // without its last letter, so a line may run one letter past the width.
        Vector wrapped = game.wrapText("abcdefghijklmnopqrstuvwxyz}", 30, 160);
        StringBuffer joined = new StringBuffer();
        for (int i = 2; i < wrapped.size(); i++) {
            String line = (String) wrapped.elementAt(i);
            assertEquals("a wrapped line is left aligned", '0', line.charAt(line.length() - 1));
            String text = line.substring(0, line.length() - 1);
            assertTrue("a letter is added only while the line is narrower",
                    text.length() < 2 || game.font.stringWidth(text.substring(0, text.length() - 1)) < 30);
            joined.append(text);
        }
        assertEquals("no letter lost at a wrap", "abcdefghijklmnopqrstuvwxyz", joined.toString());
    }

    @Test
    public void scoresStartEmptyThenSurviveSaveAndLoad() {
        // The phone's screen read the store when it started and found none, so it keeps the
        // default rows.
        GameScreen game = phone.game;
        for (int i = 0; i < 5; i++) {
            assertArrayEquals("no store yet", new int[] {1, 1, 1, 0}, game.scoreTable[i]);
        }
        GameScreen first = new GameScreen(phone.midlet);
        first.scoreTable[0] = new int[] {26, 1, 13, 1234567};
        first.scoreTable[4] = new int[] {2, 3, 4, 99999999};
        assertEquals(true, first.saveScores("db"));
        first.scoreTable[0][3] = 7;
        assertEquals(true, first.saveScores("db"));

        // A new GameScreen reads the store while it is built, so its table shows what the last
        // save wrote, the 7 from the second save included.
        GameScreen next = new GameScreen(phone.midlet);
        assertArrayEquals("the second save replaces the first", new int[] {26, 1, 13, 7}, next.scoreTable[0]);
        assertArrayEquals(new int[] {2, 3, 4, 99999999}, next.scoreTable[4]);
    }
}
