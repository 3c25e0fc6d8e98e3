package rz2.mobilegames.khushboo.butterflyCatcher;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator with no window, one MIDlet per test class (Surefire gives each
 * class its own JVM), and presses keys the way the phone delivers them.
 */
abstract class Phone {

    /**
     * Key codes as the phone sends them; soft and arrow keys are negative.
     */
    static final int SOFT1 = -6, SOFT2 = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    /**
     * '#' arrives as its character code, 35.
     */
    static final int HASH = 35;

    static BFlyMidlet midlet;
    static ButterflyCanvas game;

    @BeforeClass
    public static void launch() throws Exception {
        // The MIDlet loads through the test's class loader, so the casts to BFlyMidlet and
        // ButterflyCanvas below hold.
        Headless.main(new String[] {"--usesystemclassloader", BFlyMidlet.class.getName()});
        midlet = (BFlyMidlet) MIDletBridge.getCurrentMIDlet();
        // The canvas is set on the display only after the MIDlet has started.
        waitFor(() -> Display.getDisplay(midlet).getCurrent() != null);
        game = (ButterflyCanvas) Display.getDisplay(midlet).getCurrent();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses a key, lets the run loop take it, then releases it. */
    static void key(int code) {
        display().keyPressed(code);
        flush();
        // Release only after the run loop has taken the press, so no press is missed between two
        // frames.
        waitFor(() -> !(Boolean) get("keyPending"));
        display().keyReleased(code);
        flush();
    }

    /** Waits until the phone has handed the canvas every key event sent so far. */
    static void flush() {
        AtomicBoolean done = new AtomicBoolean();
        // callSerially runs after the events already queued, so the flag marks them all delivered.
        Display.getDisplay(midlet).callSerially(() -> done.set(true));
        waitFor(done::get);
    }

    static void keys(int... codes) {
        for (int i = 0; i < codes.length; ++i) {
            key(codes[i]);
        }
    }

    /** Holds a key, as a player holds it in play, until the condition holds. */
    static void hold(int code, BooleanSupplier until) {
        display().keyPressed(code);
        flush();
        try {
            waitFor(until);
        } finally {
            display().keyReleased(code);
            flush();
        }
    }

    static void waitFor(BooleanSupplier condition) {
        // Ten seconds before the wait fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static int screen() {
        return (Integer) get("screen");
    }

    static Object get(String name) {
        return get(game, name);
    }

    static Object get(Object target, String name) {
        try {
            // getDeclaredField finds only fields declared on the class itself, not on a
            // superclass.
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(String name, Object value) {
        set(game, name, value);
    }

    static void set(Object target, String name, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void call(String name) {
        try {
            Method m = ButterflyCanvas.class.getDeclaredMethod(name);
            m.setAccessible(true);
            m.invoke(game);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits out the splash, then puts the game on the main menu with the cursor on START. */
    static void mainMenu() {
        // Screen -1 is the splash.
        waitFor(() -> screen() != -1);
        set("screen", 0);
        // layoutMenu puts the cursor back on START.
        call("layoutMenu");
    }

    /** START > NEW GAME > SELECT: level 1 in play. */
    static void newGame() {
        mainMenu();
        keys(SELECT, SELECT);
        // Screen 14 is NEXT LEVEL, and SELECT there starts play, screen 6.
        waitFor(() -> screen() == 14);
        key(SELECT);
        waitFor(() -> screen() == 6);
    }

    /** The save record as stored: level, score, volume. */
    static int[] saved() throws Exception {
        RecordStore store = MIDletBridge.getRecordStoreManager().openRecordStore("db2", false);
        // Record 1 holds three ints, in the order level, score, volume.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        int[] record = {in.readInt(), in.readInt(), in.readInt()};
        store.closeRecordStore();
        return record;
    }
}
