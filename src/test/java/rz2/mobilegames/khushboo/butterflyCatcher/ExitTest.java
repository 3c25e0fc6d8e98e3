/*
 * Drives EXIT from the main menu, checking that NO returns to screen 0 and that YES stops the game
 * thread, ends the MIDlet and stores the volume.
 */
package rz2.mobilegames.khushboo.butterflyCatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Phone {

    /** Job 14: EXIT asks first; NO goes back, YES saves the volume and ends the MIDlet. */
    @Test
    public void exitAsksThenSavesTheVolumeAndEnds() throws Exception {
        mainMenu();
        keys(UP, SELECT);
        assertEquals(5, screen());
        key(SOFT2);
        assertEquals(0, screen());

        keys(UP, SELECT);
        // Set directly rather than on the sounds screen, so a stored 60 can only come from the
        // exit path.
        game.volume = 60;
        key(SELECT);
        Thread loop = (Thread) get("gameThread");
        waitFor(() -> !loop.isAlive());
        assertNull("the MIDlet has ended", MIDletBridge.getMIDletContext(midlet));
        assertEquals(60, saved()[2]);
    }
}
