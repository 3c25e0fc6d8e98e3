package rz2.mobilegames.khushboo.butterflyCatcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest extends Phone {

    /** Job 12: after level 18, GAME OVER; a score that reaches the table asks for a name. */
    @Test
    public void gameOverAfterLevelEighteenPutsTheNamedScoreInTheTable() {
        // 70 beats the first run's zero entries, so the table takes it.
        gameOver(70);
        key(SELECT);
        assertEquals(16, screen());
        // '2' twice gives B, '3' twice gives E.
        keys('2', '2', '3', '3');
        key(SOFT2);
        assertEquals(4, screen());
        // Names are stored padded with spaces to six characters.
        assertEquals("BE    ", ((String[]) get("names"))[0]);
        assertEquals(70, ((int[]) get("scores"))[0]);
    }

    /** Multi-tap: the letters on a key, then its digit, then the first letter again; '1' punctuation. */
    @Test
    public void multiTapCyclesLettersThenTheDigit() {
        String[] cycles = {"PQRS7P", "WXYZ9W", "ABC2A", "TUV8T", "-_+:?-"};
        for (int k = 0; k < cycles.length; ++k) {
            nameEntry();
            // The key at k is tried against cycles[k].
            char key = "79281".charAt(k);
            for (int i = 0; i < cycles[k].length(); ++i) {
                key(key);
                // Taps on one key within the window replace the same character, so the length
                // stays 1.
                assertEquals(1, get("nameLen"));
                assertEquals(cycles[k].charAt(i), ((char[]) get("nameChars"))[0]);
            }
        }
    }

    /** A new character after 3 s or RIGHT, at most six, and -8 deletes the last. */
    @Test
    public void tapWindowLengthAndDelete() {
        nameEntry();
        keys('5', '5');
        // Past the 3 s window J is kept, and the next '5' starts a new letter.
        sleep(3100);
        key('5');
        assertEquals("KJ", name());
        // RIGHT keeps the letter at once, without waiting.
        keys(RIGHT, '5');
        assertEquals("KJJ", name());
        // The fourth of these keys would be a seventh character and is dropped.
        keys('6', '2', '3', '4');
        assertEquals("KJJMAD", name());
        // -8 deletes, and the deleted slot is reset to a space.
        key(-8);
        key(-8);
        assertEquals("KJJM", name());
        assertEquals(' ', ((char[]) get("nameChars"))[4]);
    }

    /** Best first, a new score takes its place, a score below the table does not enter it. */
    @Test
    public void tableKeepsBestFirstAndAScoreBelowItStaysOut() {
        // Entered out of order, so later scores must shift lower entries down.
        int[] entered = {130, 200, 90, 160, 120};
        for (int i = 0; i < entered.length; ++i) {
            gameOver(entered[i]);
            key(SELECT);
            keys('2', SOFT2);
            assertEquals(4, screen());
        }
        int[] best = {200, 160, 130, 120, 90};
        assertArrayEquals(best, (int[]) get("scores"));

        // 80 is below the lowest kept score, 90, so no name is asked for.
        gameOver(80);
        key(SELECT);
        assertEquals("straight to the table", 4, screen());
        assertArrayEquals(best, (int[]) get("scores"));
        // A new canvas reads the stored table, so the order survives a new launch.
        assertArrayEquals("a new launch reads the table in order", best,
                (int[]) get(new ButterflyCanvas(midlet), "scores"));
    }

    /** Plays level 18 to its end with this score: GAME OVER. */
    static void gameOver(int score) {
        newGame();
        // A negative limit ends the level at once; screen 10 is LEVEL DETAILS.
        game.timeLimit = -1;
        waitFor(() -> screen() == 10);
        game.score = score;
        // After level 18, SELECT on the details leads to GAME OVER, screen 15, not the next level.
        game.level = 18;
        key(SELECT);
        assertEquals(15, screen());
    }

    static void nameEntry() {
        gameOver(1000);
        key(SELECT);
        assertEquals(16, screen());
    }

    static String name() {
        return new String((char[]) get("nameChars"), 0, (Integer) get("nameLen"));
    }
}
