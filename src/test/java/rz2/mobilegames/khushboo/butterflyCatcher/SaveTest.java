package rz2.mobilegames.khushboo.butterflyCatcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class SaveTest extends Phone {

    /** Job 10: the first run's save, progress saved at a level's end, CONTINUE after a restart. */
    @Test
    public void continueResumesTheSavedLevelAfterARestart() throws Exception {
        mainMenu();
        // The first run writes level 1, score 0, volume 20.
        assertArrayEquals("level, score, volume", new int[] {1, 0, 20}, saved());
        newGame();
        key(HASH);
        game.score = 35;
        key(SELECT);
        assertEquals(14, screen());
        // At a level's end the save holds the next level and the score.
        assertArrayEquals(new int[] {2, 35, 20}, saved());

        // CONTINUE in the same session builds the saved level in place of the one played.
        set("pausedTotal", 5000L);
        // A pause total left from the last game must not reach the new level's clock.
        mainMenu();
        keys(SELECT, DOWN, SELECT);
        waitFor(() -> screen() == 6);
        // Tile 4 at column 12, row 17 shows level 2's map was built.
        assertEquals("level 2's ground", 4, game.tiles.getCell(12, 17));
        sleep(100);
        assertEquals("no pause from the last game", 0, game.levelTime);

        // A new launch: the MIDlet builds a new canvas from the save.
        ButterflyCanvas old = game;
        java.lang.reflect.Field canvas = BFlyMidlet.class.getDeclaredField("canvas");
        canvas.setAccessible(true);
        // With the field cleared, startApp builds a canvas as on a new launch.
        canvas.set(midlet, null);
        midlet.startApp();
        waitFor(() -> Display.getDisplay(midlet).getCurrent() != old);
        game = (ButterflyCanvas) Display.getDisplay(midlet).getCurrent();
        assertEquals(2, game.level);
        assertEquals("level 2's ground", 4, game.tiles.getCell(12, 17));

        // CONTINUE must restore the saved 35, not keep 99.
        game.score = 99;
        mainMenu();
        keys(SELECT, DOWN, SELECT);
        waitFor(() -> screen() == 6);
        assertEquals(2, game.level);
        assertEquals(35, game.score);
    }
}
