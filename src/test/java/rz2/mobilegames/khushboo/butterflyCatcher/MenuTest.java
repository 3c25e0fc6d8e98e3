/*
 * Walks the main menu with key presses: cursor wrap, the screen each item opens, the volume steps
 * and their save, the stored high-score table, and the wrapped, scrolling HELP and ABOUT text.
 * Each walk begins from mainMenu, so the cursor starts on START.
 */
package rz2.mobilegames.khushboo.butterflyCatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest extends Phone {

    /** Job 2: the cursor wraps both ways, and SELECT or the left soft key opens each item. */
    @Test
    public void menusWrapAndOpenTheirItems() {
        mainMenu();
        // From START, UP wraps to the last of the six items, index 5.
        key(UP);
        assertEquals(5, get("menuSelection"));
        key(DOWN);
        assertEquals(0, get("menuSelection"));

        // Screens opened by each item in menu order, START to EXIT; item i is reached with i DOWN
        // presses.
        int[] opens = {1, 12, 4, 7, 8, 5};
        for (int i = 0; i < opens.length; ++i) {
            mainMenu();
            for (int j = 0; j < i; ++j) {
                key(DOWN);
            }
            // Even items open with SELECT and odd ones with the left soft key, so both keys get
            // exercised.
            key(i % 2 == 0 ? SELECT : SOFT1);
            assertEquals(opens[i], screen());
        }
        mainMenu();
        // START opens its submenu, where UP wraps to the last entry, MAIN MENU.
        keys(SELECT, UP, SELECT);
        assertEquals("START > MAIN MENU", 0, screen());
    }

    /** Job 9: LEFT and RIGHT step the volume by 10 within 0-100; BACK saves it. */
    @Test
    public void soundsStepTheVolumeAndBackSavesIt() throws Exception {
        mainMenu();
        keys(DOWN, SELECT);
        assertEquals(12, screen());
        // Twelve presses are more than the ten steps across the range, so the volume must stop at
        // 0, and later at 100.
        for (int i = 0; i < 12; ++i) {
            key(LEFT);
        }
        assertEquals(0, game.volume);
        for (int i = 0; i < 12; ++i) {
            key(RIGHT);
        }
        assertEquals(100, game.volume);
        // Three steps of 10 down from 100 give 70, which BACK must write as the save record's
        // third int.
        keys(LEFT, LEFT, LEFT, SOFT2);
        assertEquals(0, screen());
        assertEquals(70, saved()[2]);
    }

    /** Job 11: on a first run the table holds five XXXXXX / 0 entries, stored in HighScore. */
    @Test
    public void highScoresShowTheStoredTable() throws Exception {
        mainMenu();
        keys(DOWN, DOWN, SELECT);
        assertEquals(4, screen());
        for (int i = 0; i < 5; ++i) {
            assertEquals("XXXXXX", ((String[]) get("names"))[i]);
            assertEquals(0, ((int[]) get("scores"))[i]);
        }
        // Opened without create, so this fails if the table was never written to the store.
        RecordStore store = RecordStore.openRecordStore("HighScore", false);
        assertEquals(5, store.getNumRecords());
        store.closeRecordStore();
        key(SOFT2);
        assertEquals(0, screen());
    }

    /** Job 13: HELP and ABOUT show their wrapped text, scrolled with UP and DOWN. */
    @Test
    public void helpAndAboutScrollTheirText() {
        mainMenu();
        keys(DOWN, DOWN, DOWN, SELECT);
        assertEquals(7, screen());
        assertEquals(15, get("lineCount"));
        // Scrolling relies on visibleLines, which may lag behind lineCount, so the test waits for
        // it to reach 9.
        waitFor(() -> (Integer) get("visibleLines") == 9);
        key(DOWN);
        assertEquals(1, get("firstLine"));
        key(UP);
        assertEquals(0, get("firstLine"));
        key(SOFT2);
        keys(DOWN, DOWN, DOWN, DOWN, SELECT);
        assertEquals(8, screen());
        assertEquals(27, get("lineCount"));
        assertEquals(" ABOUT", ((String[]) get("wrappedLines"))[0]);
    }

    /** Lines fit the 150 px page and keep every word whole; scrolling stops at both ends. */
    @Test
    public void wrappingKeepsWordsWholeAndScrollingStopsAtTheEnds() {
        String[] texts = {(String) get("helpText"), (String) get("aboutText")};
        int[] menuItem = {3, 4};
        for (int t = 0; t < 2; ++t) {
            mainMenu();
            for (int j = 0; j < menuItem[t]; ++j) {
                key(DOWN);
            }
            key(SELECT);
            String[] lines = (String[]) get("wrappedLines");
            int count = (Integer) get("lineCount");
            StringBuffer words = new StringBuffer();
            for (int i = 0; i < count; ++i) {
                // At 8 px a character, an 18-character line takes 144 px and fits, while 19 would
                // take 152.
                assertTrue(lines[i], lines[i].trim().length() * 8 <= 150);
                words.append(' ').append(lines[i]);
            }
            // '~' counts as a space and runs of spaces collapse on both sides, so only the order
            // of words is compared.
            assertEquals(String.join(" ", texts[t].replace('~', ' ').trim().split(" +")),
                    String.join(" ", words.toString().trim().split(" +")));

            waitFor(() -> (Integer) get("visibleLines") == 9);
            key(UP);
            assertEquals(0, get("firstLine"));
            for (int i = 0; i < count; ++i) {
                key(DOWN);
            }
            // With 9 lines shown, the last page starts at count - 9 (6 for HELP's 15 lines),
            // however many extra DOWN presses follow.
            assertEquals(count - 9, get("firstLine"));
        }
    }
}
