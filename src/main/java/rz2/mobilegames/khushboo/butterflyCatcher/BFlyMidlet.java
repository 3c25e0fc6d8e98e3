package rz2.mobilegames.khushboo.butterflyCatcher;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It owns the one game canvas.
 */
public final class BFlyMidlet extends MIDlet {

    private ButterflyCanvas canvas;

    /**
     * Called at start and again on resume. The canvas is built only once; start() keeps an
     * existing game loop running.
     */
    protected final void startApp() {
        // A resume keeps the existing canvas and the game in it; only a fresh canvas builds its
        // state from the save.
        if (canvas == null) {
            canvas = new ButterflyCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    /**
     * Losing the screen is handled by the canvas, not here.
     */
    protected final void pauseApp() {
    }

    /**
     * Called by the canvas once EXIT is confirmed, and by the phone; either way the MIDlet ends.
     */
    protected final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
