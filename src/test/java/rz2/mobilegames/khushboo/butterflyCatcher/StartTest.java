/*
 * Times the launch sequence against the wall clock: a key on the first splash is ignored, the
 * second splash comes after more than 1.5 s, a key skips it, and the menu music player is then
 * started.
 */
package rz2.mobilegames.khushboo.butterflyCatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest extends Phone {

    /** Job 1: splash 0, then splash 1, which a key skips, then the main menu with its music. */
    @Test
    public void splashesThenMainMenuWithMusic() {
        assertEquals(-1, screen());
        assertEquals(0, get("splashIndex"));
        long start = System.currentTimeMillis();
        key(SELECT);
        assertEquals("a key on the first splash is dropped", -1, screen());
        assertEquals(0, get("splashIndex"));

        waitFor(() -> (Integer) get("splashIndex") == 1);
        assertTrue(System.currentTimeMillis() - start > 1500);
        key(SELECT);
        waitFor(() -> screen() == 0);
        // Under 3.5 s in all, so the key cut the second splash short.
        assertTrue("the second splash is skipped", System.currentTimeMillis() - start < 3500);
        assertEquals(Player.STARTED, game.soundManager.players[0].getState());
    }
}
