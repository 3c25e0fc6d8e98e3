/*
 * Runs the whole game on one canvas. A worker thread started by start() loops in run(): it reads
 * keys, advances a screen state machine kept in `screen`, and moves the catcher, butterflies,
 * lifts and weather while a level is in play. It then repaints and sleeps so each tick lasts at
 * least 50 ms, and paint() draws whichever screen `screen` names. A level is set up by
 * loadBackground and then buildLevel, which fills the tile map, places lifts and flakes, calls
 * spawnButterflies and appends every sprite to one LayerManager whose view window follows scrollX.
 * Progress (level, score, volume) lives in record 1 of the "db2" store and five high scores in the
 * "HighScore" store, read back in the order given by compare. keyPressed only stores the key for
 * run to handle on its next tick, while keyReleased edits the name buffer directly.
 */
package rz2.mobilegames.khushboo.butterflyCatcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Holds all game state as fields shared by painting, the tick loop and the key callbacks. Every
 * clear, clip and centre value (88, 110, 176, 220) assumes a fixed 176×220 display. Acting as
 * RecordComparator lets the high-score enumeration be sorted by compare.
 */
public final class ButterflyCanvas extends GameCanvas implements Runnable, RecordComparator {

    /**
     * run calls destroyApp on this midlet once its loop ends, so stopping the game thread also
     * closes the application.
     */
    private BFlyMidlet midlet;
    /**
     * Plays numbered tracks: run starts 0 on menus and 1 when a level begins, and polls players[0]
     * to restart the menu music.
     */
    SoundManager soundManager;
    /**
     * Created at most once by start; later calls to start only clear stopped.
     */
    private Thread gameThread;
    private Random random;
    /**
     * Loop flag for run, set by choosing YES on the exit prompt from the main menu or by an
     * interrupted sleep.
     */
    private boolean stopped;
    /**
     * State machine value read by paint and run: -1 splash, 0 main menu, 1 start menu, 2 options
     * menu, 3 pause menu, 4 high scores, 5 exit prompt, 6 play, 7 help, 8 about, 9 new-game setup,
     * 10 level details, 11 continue setup, 12 sounds, 13 press-select prompt, 14 next level, 15
     * game over, 16 name entry.
     */
    private int screen;
    /**
     * keyPressed sets this on the event thread and run clears it after handling lastKey. So at
     * most one press is acted on per tick, and a later press before the tick overwrites the
     * earlier one.
     */
    private boolean keyPending;
    private int lastKey;
    /**
     * Milliseconds each of the two splash images stays up before run moves on.
     */
    private static long splashDelay = 2000;


    /**
     * Frame order set on the four rain sprites for level 2, so the animation runs up and back down
     * instead of jumping from the last frame to the first.
     */
    private static int[] flapFrames = {0, 1, 2, 3, 2, 1};
    /**
     * Shared by the time-bonus and combo-bonus sprites. Its 38 steps hold each of frames 0 to 5
     * for three steps and frame 6 for two, then count back down. The animation counts as finished
     * when the sprite reaches the last step, index 37.
     */
    private static int[] timeBonusFrames = {
        0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6,
        6, 5, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0, 0, 0
    };
    /**
     * Frost animation of 35 steps: each frame from 0 up to 4 and back is held four steps, and the
     * closing 0 is held three.
     */
    private static int[] frostFrames = {
        0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4,
        3, 3, 3, 3, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0
    };
    /**
     * The four kind counts are indexed by level - 1 and give how many butterflies of kind 0, 1, 2
     * and 3 a level gets. For every level the four counts must add up to butterflies.length (10),
     * or spawnButterflies leaves slots null or runs past the array. For level 1: 6+2+1+1 = 10. For
     * level 4: 5+2+1+2 = 10.
     */
    private int[] kind0Counts = {6, 5, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    private int[] kind1Counts = {2, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
    private int[] kind2Counts = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private int[] kind3Counts = {1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
    /**
     * Number of splash images loaded into splashImages.
     */
    private int splashCount = 2;
    /**
     * Time the current splash image went up. It is reset when the second image appears, so each
     * image gets its own splashDelay.
     */
    private static long splashStart;
    /**
     * 0 for the first splash image and 1 for the second; a key press skips the splash only once
     * this is 1.
     */
    private int splashIndex;
    /**
     * One-based level number, 1 to 18, used as level - 1 to index the kind counts, startXs and
     * startYs. The constructor replaces the initial 3 whenever the saved record can be read.
     */
    int level = 3;
    /**
     * Latched key bits from getKeyStates, read fresh each tick and passed to the catcher only on
     * the play screen.
     */
    private int keyStates;
    /**
     * The level map: 70 columns by 20 rows of 12×12 tiles, giving 840×240 world pixels, placed at
     * x = -96.
     */
    TiledLayer tiles;
    /**
     * Draw order follows append order in buildLevel. The catcher, appended first, is drawn in
     * front of everything, and the flakes, appended last, are drawn behind the tiles.
     */
    LayerManager layers;
    private int tileWidth = 12;
    private int tileHeight = 12;
    /**
     * Glyph cell sizes for drawText: font 2 uses 11, font 0 uses 12 and font 1 uses smallCharWidth
     * 8. Each glyph cell is square, so the width also serves as the row height in the strip.
     */
    private int wideCharWidth = 11;
    private int charWidth = 12;
    private int menuLineHeight = 12;
    private int menuLineGap = 10;
    /**
     * Glyphs per row in the normal and wide font strips (7) and in the small strip (6), used to
     * turn a glyph index into a row and a column.
     */
    private int fontColumns = 7;
    private int smallFontColumns = 6;
    /**
     * smallCharWidth also sets the pixel width wrapText assumes for every character and the
     * soft-key margin. smallCharHeight sets the help line pitch of 8 + 8 = 16 px.
     */
    private int smallCharWidth = 8;
    private int smallCharHeight = 8;
    private int extraSpacing = 0;
    /**
     * Top y of every screen title drawn in the wide font.
     */
    private int titleY = 20;
    /**
     * Decides when caught butterflies come back. Once a butterfly reaches the jar with five or
     * more catches counted, respawnButterflies restores every hidden one and sets this to 0.
     */
    int catchCount;
    /**
     * While this equals 2, each play tick advances the shared bonus sprite; when that animation
     * ends, the value is set back to 1.
     */
    int comboLength = 0;
    /**
     * -1 is the reset value restored on the next-level screen.
     */
    int comboVariant = -1;
    /**
     * Per-level tallies shown on the level details screen; the next-level screen clears all five
     * before the level starts.
     */
    int redCaught = 0;
    int blackCaught = 0;
    int timeBonus = 0;
    int comboBonus = 0;
    int penaltyPoints = 0;
    /**
     * Twelve flake sprites, one per flakeFrames entry, rebuilt by buildLevel at the positions in
     * startXs and startYs.
     */
    Sprite[] flakes;
    /**
     * Four sprites sharing one semi-transparent image cut into 120×160 frames, placed as a 2×2
     * grid over the screen during the level-2 storm.
     */
    private Sprite[] rainSprites;
    /**
     * One sprite reused for the time-bonus, combo-bonus and frost animations. Each loader replaces
     * it (frost only when it is null), and run sets it to null before rebuilding a level.
     */
    Sprite timeBonusSprite;
    /**
     * Animated pointer beside the selected menu item and on the next-level screen, using 25×25
     * frames of the bonus butterfly image.
     */
    private Sprite cursor;
    private Image tilesImage;
    private Image[] splashImages;
    private Image[] fontImages;
    private Image hudImage;
    private Image clockImage;
    private Image jarImage;
    private Image blackBflyImage;
    private Image bflyImage;
    private Image backImage;
    private Image liftImage;
    private Image arrowImage;
    private Image[] snowImages;
    private Image bgImage;
    private Image lightningImage;
    private Image rainbowImage;
    private Image rainbowSource;
    private Image smallBflyImage;
    private Image smallBfly2Image;
    private Image bonusBflyImage;
    /**
     * Player sprite with 60×60 frames. run passes it the key states and carries it on lifts.
     */
    Catcher catcher;
    /**
     * Ten butterflies, filled in kind blocks by spawnButterflies. paint and run index every slot,
     * so each must be non-null once a level is built.
     */
    Butterfly[] butterflies;
    /**
     * Extra butterfly of kind 4 with its own image. It is spawned with the ten and appended after
     * them.
     */
    Butterfly bonusButterfly;
    private Sprite detailSprite;
    /**
     * Flake x positions in world pixels, one row per level (row = level - 1) and one column per
     * flake. Each row needs at least 12 entries to match flakeFrames.length.
     */
    int startXs[][] = {
        {-90, -22, 52, 90, 142, 405, 442, 487, 525, 637, 682, 720},//1
        {-90, -22, 30, 195, 240, 285, 97, 435, 480, 517, 675, 720},//2
        {-90, -15, 30, 82, 157, 210, 472, 525, 562, 600, 660, 720},//3
        {-90, -30, 30, 82, 127, 349, 390, 427, 457, 630, 675, 720},//4
        {-90, -60, -30, 37, 292, 375, 1, 457, 667, 607, 697, 720},//5
        {-90, -30, 7, 52, 210, 322, 510, 465, 547, 645, 705, 360},//6
        {-90, -30, 7, 82, 270, 315, 360, 525, 570, 600, 690, 720},//7
        {-90, -45, 7, 67, 105, 270, 322, 472, 525, 615, 675, 720},//8
        {-90, -45, 41, 71, 105, 215, 277, 337, 453, 611, 660, 712},//9
        {-90, -45, 0, 37, 82, 217, 337, 472, 562, 615, 660, 712},//10
        {-90, -22, 37, 97, 127, 157, 300, 390, 555, 585, 622, 712},//11
        {-90, -30, 121, 165, 225, 315, 412, 465, 517, 645, 682, 720},//12
        {-30, -30, 7, 15, 210, 172, 210, 401, 457, 592, 652, 720},//13
        {-90, -30, 30, 165, 225, 285, 360, 412, 491, 543, 671, 720},//14
        {-90, -22, 37, 52, 112, 157, 292, 360, 517, 566, 675, 721},//15
        {-90, -60, -30, 105, 142, 180, 217, 345, 480, 532, 675, 721},//16
        {-97, -75, -56, -37, -15, 3, 360, 375, 468, 480, 660, 721},//17
        {-97, -82, -71, 3, 18, 480, 487, 551, 558, 622, 630, 697}//18
    };
    /**
     * Flake y positions matching startXs; buildLevel adds 8 to each.
     */
    int startYs[][] = {
        {175, 175, 105, 175, 175, 175, 175, 175, 140, 117, 175, 175},
        {175, 175, 175, 175, 175, 175, 152, 175, 175, 140, 164, 164},
        {175, 175, 155, 175, 129, 95, 129, 175, 175, 175, 152, 152},
        {175, 175, 175, 175, 105, 105, 175, 175, 175, 175, 175, 175},
        {175, 175, 175, 141, 141, 115, 175, 95, 175, 83, 175, 175},
        {84, 175, 175, 175, 140, 117, 175, 175, 175, 175, 154, 95},
        {119, 175, 175, 175, 105, 105, 105, 153, 175, 175, 175, 154},
        {105, 175, 175, 154, 107, 105, 154, 154, 154, 129, 175, 175},
        {175, 175, 175, 175, 175, 106, 82, 61, 106, 93, 73, 116},
        {118, 175, 175, 175, 129, 106, 141, 152, 140, 129, 106, 72},
        {61, 72, 97, 175, 175, 175, 96, 70, 175, 175, 175, 72},
        {61, 95, 117, 95, 60, 60, 60, 95, 108, 175, 175, 131},
        {82, 175, 82, 175, 82, 175, 175, 175, 175, 141, 118, 93},
        {95, 118, 140, 140, 118, 95, 152, 152, 97, 118, 118, 95},
        {72, 95, 118, 118, 95, 72, 72, 95, 118, 95, 95, 118},
        {144, 144, 144, 175, 175, 175, 175, 61, 84, 118, 84, 108},
        {144, 144, 144, 144, 144, 144, 108, 108, 108, 108, 109, 131},
        {108, 108, 108, 129, 129, 82, 82, 106, 106, 106, 106, 82}
    };
    /**
     * Start frame of each flake, 0 to 3, chosen at random in loadImages. Its length, 12, sets how
     * many flakes exist.
     */
    private int[] flakeFrames = new int[12];
    /**
     * Screen positions of the eight snow images. run moves them down and restarts each at the top
     * once it falls below the screen.
     */
    private int[] snowX;
    private int[] snowY;
    /**
     * Left edge of the view in world pixels. The layer view window starts here, and paint converts
     * a world x to a screen x by subtracting it.
     */
    int scrollX;
    private int scrollOffset;
    /**
     * Scroll bounds, set by buildLevel to -96 and 568; canScrollLeft and canScrollRight compare
     * scrollX with them.
     */
    private int scrollMin, scrollMax;
    public int score;
    /**
     * levelTime is (now - levelStart - pausedTotal) / 1000, so these three keep paused time out of
     * the level clock. pauseStart is taken on entering the pause menu, and its span is added to
     * pausedTotal on RESUME.
     */
    private long levelStart;
    private long pauseStart;
    private long pausedTotal = 0;
    /**
     * Whole seconds of play in the current level; the level ends on the first tick where this
     * exceeds timeLimit.
     */
    int levelTime;
    /**
     * Level length in seconds, 60 or 90. It is also the width in pixels of the timer bar.
     */
    int timeLimit;
    /**
     * Screen to return to when SELECT is pressed on the press-select prompt shown after the canvas
     * was hidden.
     */
    private int resumeScreen;
    /**
     * 1 when the exit prompt came from the main menu, where YES saves and ends the app. 0 when it
     * came from the pause menu, where YES goes to the main menu and NO returns to the pause menu.
     */
    private int exitFromMain;
    /**
     * 0 if the sounds screen was opened from the main menu and 1 if from the pause menu; it
     * decides where BACK returns.
     */
    private int soundReturn;
    /**
     * Holds the live volume while loadGame overwrites the fields, so the saved record keeps its
     * level and score but takes the new volume.
     */
    private int savedVolume;
    /**
     * Volume from 0 to 100 in steps of 10. It is also the pixel width of the dark part of the
     * sound bar.
     */
    int volume;
    /**
     * Set by run when UP is pressed while a dash is allowed.
     */
    boolean dashRequested = false;
    /**
     * Scroll state for the help and about pages. visibleLines is set by drawHelpPage, firstLine is
     * the top wrapped line shown, and lineCount is the result of wrapText.
     */
    private int visibleLines;
    private int firstLine;
    private int lineCount;
    /**
     * Wrapped by wrapText with '~' as a forced break. Each "~ ~" pattern yields a line holding a
     * single space, which draws as a blank line.
     */
    private String aboutText = " ABOUT~ "
            + "~BUTTERFLY CATCHER VERSION 1 2010 ALL RIGHTS RESERVED~ "
            + "~GAME PUBLISHED BY BLUEHILL STUDIO.~ "
            + "~GAME DEVELOPED BY BLUEHILL STUDIO.~ "
            + "~CREDITS~ "
            + "~PROGRAMMERS ~ ALEX MORGAN~ MIRA STONE~ DANA WELLS~ "
            + "~ARTISTS ~ KIRAN ~ "
            + "~PRODUCER ~ OMAR LANE~ "
            + "~TESTER ~% DANA WELLS";
    /**
     * In wrapText a "~~" pair gives a single break and no empty line, because the second '~'
     * arrives at the start of a line and only resets it.
     */
    private String helpText = "~TRY TO CATCH AS MANY BUTTERFLIES AS POSSIBLE BEFORE THE TIMES RUNS OUT "
            + "~~ BLACK BUTTERFLIES GIVE EXTRA TIME"
            + "~~ RAINBOW BUTTERFLY GIVES EXTRA POINTS"
            + "~~STAY AWAY FROM RED ONES THEY SPEED UP THE CLOCK "
            + "~~ TRY TO MAKE COMBOS FOR BONUS ~";
    /**
     * High-score store handle; writeScores reopens it and closes it after each write.
     */
    private RecordStore scoreStore = null;
    /**
     * Handle of the save store "db2"; each save or load opens it again before use.
     */
    private static RecordStore saveStore = null;
    /**
     * Filled from the sorted enumeration starting at the last index. Index 0 therefore holds the
     * record that compare orders last, and index scoreCount - 1 the one it orders first, which
     * insertScore replaces.
     */
    private String[] names;
    private int[] scores;
    private int scoreCount = 5;
    /**
     * Length of the name buffer, and the most characters that new key presses can add.
     */
    private static int maxNameLength = 6;
    /**
     * The name line is drawn only while this is true. Confirming the name clears it, which also
     * stops keyReleased from editing the buffer.
     */
    private boolean showName = true;
    /**
     * Six-character name buffer. The whole array, trailing spaces included, becomes the stored
     * name.
     */
    private char[] nameChars = {' ', ' ', ' ', ' ', ' ', ' '};
    /**
     * Characters entered so far, 0 to 6, which is also the index of the next free slot.
     */
    private int nameLen;
    /**
     * How many times the last key has been repeated within the tap window; keyReleased uses it to
     * pick the letter, digit or symbol.
     */
    private int charCycle;
    /**
     * Key code of the last name-entry key. It is -1 after the buffer is reset, so the first press
     * always starts a new character.
     */
    private int lastNameKey = -1;
    /**
     * Deadline in milliseconds, set to now + tapTimeout at each press. A repeat of the same key
     * before it cycles the last character instead of adding one.
     */
    private long lastTapTime;
    private static long tapTimeout = 3000;
    private int flashCounter;
    /**
     * Alpha of the rainbow overlay on level 2, rising from 5 to at most 50 of 255. run raises it
     * by one per tick between seconds 42 and 60, and paint rebuilds the rainbow image with it.
     */
    private int rainbowAlpha = 5;
    /**
     * The rain-level background tinted by 30 per channel, drawn over bgImage from second 40 on
     * level 2.
     */
    private Image rainImage;
    /**
     * Moving platforms of the current level, one to four. It stays null on level 1, which creates
     * none.
     */
    private Sprite[] lifts;
    /**
     * Per-lift bounds and speeds, indexed like lifts. Each lift moves liftSpeeds[i] pixels per
     * tick and turns when its y reaches liftMaxY or liftMinY. Four entries cover the most lifts
     * any level creates.
     */
    private int[] liftMaxY = {192, 192, 192, 192};
    private int[] liftSpeeds = {4, 5, 5, 4};
    private boolean[] liftDown = {true, true, true, true};
    private int[] liftMinY = {48, 48, 48, 48};
    /**
     * Menu labels by screen number: row 0 is the main menu, 1 the start menu, 2 the options menu
     * and 3 the pause menu. drawMenu and layoutMenu index the rows with screen, so the row order
     * must match the screen numbers.
     */
    private String[][] menuItems = {
        {"START", "SOUND", "HIGH SCORES", "HELP", "ABOUT", "EXIT"},
        {"NEW GAME", "CONTINUE", "MAIN MENU"},
        {"SOUNDS", "MAIN MENU"},
        {"RESUME", "SOUNDS", "MAIN MENU"
        }
    };
    /**
     * Set by layoutMenu: the item count, the y of the first item and the selected index.
     */
    private int menuCount;
    private int menuStartY;
    private int menuSelection;
    /**
     * Output of wrapText: 100 slots reallocated on each call. Slots past the line count stay null,
     * and drawHelpPage skips them.
     */
    private String[] wrappedLines;
    /**
     * Camera position that scrollCamera moves in steps and scrollX eases toward; buildLevel resets
     * it to 0 along with scrollX.
     */
    int cameraTarget;
    /**
     * Starts true, so an UP press cannot request a dash until some key has been released;
     * keyReleased clears it.
     */
    boolean awaitingRelease = true;

    /**
     * Loads images, then opens the save store without creating it, so a first run is detected and
     * a default record written. It then opens (creating if needed) the high-score store and loads
     * the table. Finally it reads the saved progress, starts the splash timer and builds the saved
     * level, so the play assets exist before any menu choice.
     */
    public ButterflyCanvas(BFlyMidlet app) {
        // false keeps key events flowing to keyPressed and keyReleased. With true, GameCanvas
        // would suppress those events for game keys, and only getKeyStates would see them.
        super(false);

        midlet = app;
        // Full-screen mode gives the canvas the whole display, which the fixed 176×220 layout
        // relies on.
        setFullScreenMode(true);
        random = new Random();
        soundManager = new SoundManager(this);
        loadImages();
        resetState();
        try {
            try {
                // Opening without create throws RecordStoreNotFoundException on the first run,
                // which is how the default record gets written.
                saveStore = RecordStore.openRecordStore("db2", false);
            } catch (RecordStoreNotFoundException e) {
                // Opens the store with create, writes level 1, score 0 and volume 20 as its first
                // record, and leaves the store open for the close below.
                this.createSaveFile();


            } catch (Exception ee) {
                System.err.println("Caught in openRecStore : " + ee.toString());
            }
        } finally {
            try {
                // Balances the open above. If no store was ever opened, the handle is still null
                // and the exception is only printed.
                saveStore.closeRecordStore();
            } catch (Exception e) {
                System.out.println(" caught" + e);
            }
        }

        names = new String[scoreCount];
        scores = new int[scoreCount];
        try {
            // Created when missing, so a first run starts with an empty store, which
            // populateRecords fills with defaults.
            scoreStore = RecordStore.
                    openRecordStore("HighScore", true);
        } catch (RecordStoreNotFoundException e) {
            System.out.println("Record Store not found Exception " + e);

        } catch (RecordStoreException e) {
            System.out.println("Record Store Exception " + e);
        } finally {

            // Runs even when the open failed; any error inside it is caught and printed there.
            populateRecords();

        }

        // Reads record 1 of "db2" into level, score and volume, replacing the defaults just set.
        loadGame();
        // The first splash image counts its splashDelay from here.
        splashStart = System.currentTimeMillis();
        screen = -1;
        // Background and level are built for the loaded level now. Starting a level from the menus
        // rebuilds them anyway.
        loadBackground();
        buildLevel();
        System.gc();
    }

    /**
     * Clears stopped and starts the worker thread on the first call only; a later call does not
     * start a second loop.
     */
    public final void start() {
        stopped = false;

        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Runs on the event thread and only records the key. run handles it on its next tick, so menu
     * choices, scrolling and volume changes all happen on the game thread.
     */
    protected final void keyPressed(int keyCode) {
        keyPending = true;
        lastKey = keyCode;
    }

    /**
     * Loads every image used across screens and levels. A failure is printed and ends loading at
     * that image, so the images after it stay null.
     */
    private void loadImages() {

        splashImages = new Image[splashCount];
        fontImages = new Image[3];
        flakes = new Sprite[flakeFrames.length];
        for (int i = flakeFrames.length - 1; i >= 0; --i) {
            // nextInt() % 4 ranges from -3 to 3, and abs folds it to 0..3; for example -7 % 4 = -3
            // gives frame 3.
            flakeFrames[i] = Math.abs(random.nextInt() % 4);
        }
        snowImages = new Image[8];
        snowX = new int[8];
        snowY = new int[8];

        try {

            // Only the array is created here; the butterflies themselves are made per level by
            // spawnButterflies.
            butterflies = new Butterfly[10];

            rainSprites = new Sprite[4];

            catcher = new Catcher(this, Image.createImage("/player1.png"), 60, 60);


            liftImage = Image.createImage("/lift.png");
            bflyImage = Image.createImage("/bfly.png");

            splashImages[0] = Image.createImage("/splash0.png");
            splashImages[1] = Image.createImage("/splash1.png");

            backImage = Image.createImage("/back.png");

            fontImages[0] = Image.createImage("/font.png");
            fontImages[1] = Image.createImage("/font1.png");
            fontImages[2] = Image.createImage("/wide-font.png");

            jarImage = Image.createImage("/jar.png");
            blackBflyImage = Image.createImage("/bb.png");
            hudImage = Image.createImage("/hud.png");
            clockImage = Image.createImage("/clock.png");

            arrowImage = Image.createImage("/arrow.png");

            Image sourceImage = Image.createImage("/rainfall.png");
            int sourceW = sourceImage.getWidth();
            int sourceH = sourceImage.getHeight();
            Image modImage;
            int[] rgb = new int[sourceW * sourceH];

            sourceImage.getRGB(rgb, 0, sourceW,
                    0, 0, sourceW, sourceH);

            // make the rain mostly transparent
            for (int j = rgb.length - 1; j >= 0; --j) {
                // For example 0xFF336699 becomes 0x1E336699: the colour stays and the alpha
                // becomes 30 of 255.
                rgb[j] = (30 << 24) | (rgb[j] & 0x00ffffff);
            }
            modImage = Image.createRGBImage(rgb,
                    sourceW, sourceH, true);
            // All four rain sprites share the one semi-transparent image, so its pixels are held
            // in memory only once.
            for (int k = 0; k < 4; ++k) {
                rainSprites[k] = new Sprite(modImage, 120, 160);
            }

            lightningImage = Image.createImage("/lightning.png");
            Image source = Image.createImage("/rain-level.png");
            // Each channel of the rain background is raised by 30 with wrap-around; see tintImage.
            rainImage = tintImage(source, 30, source.getWidth(), source.getHeight());

            // The cursor cuts the bonus butterfly image into 25×25 frames, while bonusBflyImage
            // below keeps the full image for the bonus butterfly itself.
            cursor = new Sprite(Image.createImage("/bonusBfly.png"), 25, 25);
            smallBflyImage = Image.createImage("/small-butterfly.png");
            smallBfly2Image = Image.createImage("/small-butterfly2.png");
            bonusBflyImage = Image.createImage("/bonusBfly.png");
            detailSprite = new Sprite(Image.createImage("/bfly.png"), 25, 25);



        } catch (Exception e) {
            System.out.println("caught in initializeImages :" + e);
        }

    }

    /**
     * Clears the counters, sets the default volume of 20, and spreads the eight snow columns 30 px
     * apart from x 10 to 220, all starting at the top.
     */
    private void resetState() {
        catchCount = 0;
        flashCounter = 0;
        splashIndex = 0;
        volume = 20;

        snowX[0] = 10;
        snowX[1] = 40;
        snowX[2] = 70;
        snowX[3] = 100;
        snowX[4] = 130;
        snowX[5] = 160;
        snowX[6] = 190;
        snowX[7] = 220;

        for (int j = 0; j < 8; ++j) {
            snowY[j] = 0;
        }

    }

    /**
     * Called after each repaint in run; draws the current screen over a black 176×220 base. On the
     * play screen it also moves caught butterflies toward the jar and ends finished bonus
     * animations, so it changes game state as well as drawing it.
     */
    public final void paint(Graphics g) {

        int i, j;

        g.setColor(0);
        g.fillRect(0, 0, 176, 220);


        switch (screen) {
            case -1:
                // Anchor 3 is HCENTER | VCENTER, so the splash image is centred on (88, 110), the
                // middle of the screen.
                g.drawImage(splashImages[splashIndex], 88, 110, 3);
                g.setColor(0xff0000);
                g.drawString("Press 5 to continue", 20, 330, 0);


                break;
            case 0:
                // Menu screens draw their item list first, then the title in font 2 centred at x
                // 88 (anchor 17 is TOP | HCENTER).
                drawMenu(g);
                drawText(g, "MAIN MENU", 88, titleY, 17, 2);


                break;
            case 1:
                drawMenu(g);
                drawText(g, "START MENU", 88, titleY, 17, 2);
                break;

            case 2:
                drawMenu(g);
                // Drawn from x 5 with anchor 20 (TOP | LEFT); twelve wide glyphs of 11 px span x 5
                // to 137.
                drawText(g, "OPTIONS MENU", 5, titleY, 20, 2);
                break;
            case 3:
                drawMenu(g);
                drawText(g, "PAUSE MENU", 88, titleY, 17, 2);


                break;

            case 4:

                g.drawImage(backImage, 0, 0, 20);
                drawText(g, "HIGH SCORES", 88, titleY, 17, 2);



                // Slot 0 lands at y 50 and slot 4 at y 170, 30 px apart. Names use the small
                // bitmap font, and scores use the system font at x 104.
                for (int slot = 4; slot >= 0; --slot) {
                    drawText(g, names[slot], 24, 50 + slot * 30, 20, 1);
                    g.drawString("" + scores[slot], 104, 50 + slot * 30, 0);
                }
                drawSoftKeys(g, null, " BACK");

                break;

            case 5:

                g.drawImage(backImage, 0, 0, 20);

                drawText(g, "ARE YOU SURE ", 88, 80, 17, 1);

                drawText(g, "YOU WANT TO EXIT ", 88, 110, 17, 1);

                drawSoftKeys(g, "YES", "NO");

                break;
            case 6:



                // On level 2 the tinted rain background covers the plain one from second 40 of the
                // level.
                if (level == 2) {
                    g.drawImage(bgImage, 0, 0, 20);
                    if (levelTime >= 40) {
                        g.drawImage(rainImage, 0, 0, 20);
                    }
                } else {
                    g.drawImage(bgImage, 0, 0, 20);

                }
                // caught butterflies fly towards the jar
                for (i = 0; i < butterflies.length; i++) {
                    if (butterflies[i].caught) {
                        // destX is in world pixels: the jar's left edge on screen (176 minus the
                        // jar width) plus scrollX. The target therefore stays fixed on screen
                        // while the view scrolls.
                        int destX = 176 - jarImage.getWidth() + scrollX;
                        int destY = 0;
                        int butterflyX = butterflies[i].getX();
                        int butterflyY = butterflies[i].getY();
                        if (butterflyX > destX) {
                            // Each frame moves a tenth of the gap plus one pixel, which never
                            // exceeds the gap, so the butterfly lands exactly on the target. For
                            // example, from x 300 with destX 150 it moves to 300 - (15 + 1) = 284.
                            butterflyX -= (butterflyX - destX) / 10 + 1;
                        } else if (butterflyX < destX) {
                            butterflyX += (destX - butterflyX) / 10 + 1;
                        }
                        if (butterflyY > destY) {
                            // destY is 0, so the gap is the y itself: from y 100 the butterfly
                            // goes to 89, then 80, and so on.
                            butterflyY -= butterflyY / 10 + 1;
                        } else if (butterflyY < destY) {
                            butterflyY += (destY - butterflyY) / 10 + 1;
                        }
                        // At the target, or at world (0, 0), the butterfly is hidden. With five or
                        // more catches counted, every hidden butterfly is then brought back.
                        if ((butterflyX == destX && butterflyY == destY) || (butterflyX == 0 && butterflyY == 0)) {
                            butterflies[i].hide();
                            if (catchCount >= 5) {
                                respawnButterflies();
                            }
                        } else {
                            butterflies[i].setPosition(butterflyX, butterflyY);
                            // Drawn at its screen x by subtracting scrollX, using the dark
                            // butterfly image whatever its kind.
                            g.drawImage(blackBflyImage, butterflyX - scrollX, butterflyY, 20);
                        }
                    }
                }

                // The bonus butterfly follows the same glide to the jar as the ten above.
                if (bonusButterfly.caught) {
                    int destX = 176 - jarImage.getWidth() + scrollX;
                    int destY = 0;
                    int butterflyX = bonusButterfly.getX();
                    int butterflyY = bonusButterfly.getY();
                    if (butterflyX > destX) {
                        butterflyX -= (butterflyX - destX) / 10 + 1;
                    } else if (butterflyX < destX) {
                        butterflyX += (destX - butterflyX) / 10 + 1;
                    }
                    if (butterflyY > destY) {
                        butterflyY -= butterflyY / 10 + 1;
                    } else if (butterflyY < destY) {
                        butterflyY += (destY - butterflyY) / 10 + 1;
                    }
                    if ((butterflyX == destX && butterflyY == destY) || (butterflyX == 0 && butterflyY == 0)) {
                        bonusButterfly.hide();
                        if (catchCount >= 5) {
                            respawnButterflies();
                        }
                    } else {
                        bonusButterfly.setPosition(butterflyX, butterflyY);
                        g.drawImage(blackBflyImage, butterflyX - scrollX, butterflyY, 20);
                    }
                }


                // Draws all layers through the view window that run set from scrollX. This comes
                // after the gliding butterflies, so any layer overlapping them is drawn over them.
                layers.paint(g, 0, 0);

                try {// per-level effects

                    switch (level) {

                        case 2:
                            rainSprites[0].setPosition(0, 0);
                            rainSprites[1].setPosition(120, 0);
                            rainSprites[2].setPosition(0, 160);
                            rainSprites[3].setPosition(120, 160);
                            // The rainbow is rebuilt from its source on every paint so that the
                            // current rainbowAlpha takes effect. Only pixels that are not fully
                            // transparent get the new alpha, which keeps the rainbow's shape.
                            int sourceW = rainbowSource.getWidth();
                            int sourceH = rainbowSource.getHeight();
                            int[] rgb = new int[sourceW * sourceH];
                            int alpha;
                            rainbowSource.getRGB(rgb, 0, sourceW,
                                    0, 0, sourceW, sourceH);
                            for (int k = rgb.length - 1; k >= 0; --k) {
                                alpha = rgb[k] >>> 24;
                                if (alpha != 0) {
                                    rgb[k] = (rainbowAlpha << 24) | (rgb[k] & 0x00ffffff);
                                }
                            }
                            rainbowImage = Image.createRGBImage(rgb,
                                    sourceW, sourceH, true);
                            // levelTime counts whole seconds, so a lightning image appears on
                            // every frame of seconds 5, 10, and so on up to 40, about one second
                            // each time.
                            if (levelTime >= 5 && levelTime <= 41) {
                                if (levelTime == 5) {
                                    g.drawImage(lightningImage, 88, 0, 17);
                                }
                                if (levelTime == 10) {
                                    g.drawImage(lightningImage, 88, 0, 17);
                                }
                                if (levelTime == 15) {
                                    g.drawImage(lightningImage, 88, 0, 17);
                                }
                                if (levelTime == 20) {
                                    g.drawImage(lightningImage, 88, 0, 17);
                                }
                                if (levelTime == 25) {
                                    g.drawImage(lightningImage, 88, 0, 17);
                                }
                                if (levelTime == 30) {
                                    g.drawImage(lightningImage, 88, 0, 17);
                                }
                                if (levelTime == 35) {
                                    g.drawImage(lightningImage, 88, 0, 17);
                                }
                                if (levelTime == 40) {
                                    g.drawImage(lightningImage, 88, 0, 17);
                                }
                                // Rain shows from second 15 through second 41; from second 42 the
                                // rainbow replaces it.
                                if (levelTime >= 15 && levelTime <= 41) {
                                    for (int m = 0; m < 4; ++m) {
                                        rainSprites[m].paint(g);
                                    }
                                }
                            }
                            if (levelTime >= 42) {
                                g.drawImage(rainbowImage, 0, 0, 20);
                            }
                            break;

                        case 5:
                        case 9:
                        case 10:
                        case 12:
                        case 13:
                        case 16:
                        case 17:
                        case 18:
                            // Snow starts at second 10. The null check skips snow slots that
                            // loadSnow has not filled.
                            if (levelTime >= 10) {
                                for (j = 0; j < 8; ++j) {
                                    if (snowImages[j] != null) {
                                        g.drawImage(snowImages[j], snowX[j], snowY[j], 20);
                                    }
                                }
                            }
                            break;

                    }



                    // Mirrors the check in run. Once the bonus sprite reaches its last step, it is
                    // hidden, comboLength goes back to 1 and the time-bonus art is reloaded, so
                    // the next bonus starts from frame 0.
                    for (i = 0; i < butterflies.length; i++) {
                        if (butterflies[i].caught) {
                            if (butterflies[i].kind == 2 || comboLength == 2) {
                                if (timeBonusSprite.getFrame() == timeBonusSprite.getFrameSequenceLength() - 1) {
                                    timeBonusSprite.setVisible(false);
                                    comboLength = 1;
                                    loadTimeBonus();

                                }

                            }

                        }

                    }

                } catch (Exception e) {
                    System.out.println("caught in level features " + e);
                }

                // Sprite.paint draws nothing while the sprite is invisible, so calling it every
                // frame shows the bonus only while it is visible.
                timeBonusSprite.paint(g);



                // The HUD strip comes first. The jar is anchored TOP | RIGHT (24) with its right
                // edge a quarter of its width in from the screen edge, and two small butterfly
                // icons sit below it.
                g.drawImage(hudImage, 0, 0, 20);
                g.drawImage(jarImage, 176 - jarImage.getWidth() / 4, 1, 24);


                g.drawImage(smallBflyImage, 176 - smallBflyImage.getWidth() / 2, 1 + smallBflyImage.getHeight(), 24);
                g.drawImage(smallBfly2Image, 176 - smallBfly2Image.getWidth() / 2, smallBfly2Image.getHeight() + 6 + 2, 24);



                // Timer bar: a red background timeLimit px wide from x 30, and a green part
                // timeLimit - levelTime px wide that shrinks one pixel per second. For a 60 s
                // limit at second 45, the green part is 15 px and the clock icon's right edge sits
                // at 47.
                g.setColor(0xff0000);
                g.fillRect(30, 2, timeLimit, 8);
                // With fewer than 30 s left (from second 31 on a 60 s level), a yellow double
                // outline is drawn on even seconds, so it blinks.
                if (timeLimit - levelTime < 30 && levelTime % 2 == 0) {
                    g.setColor(0xffff00);
                    g.drawRect(29, 1, timeLimit + 1, 9);
                    g.drawRect(28, 0, timeLimit + 2, 10);

                }
                g.setColor(0x00c800);
                g.fillRect(30, 2, timeLimit - levelTime, 8);
                g.drawImage(clockImage, 32 + timeLimit - levelTime, 2, 24);
                // Score centred at x 126 in the large bitmap font.
                drawText(g, "" + score, 126, 9, 17, 0);





                break;


            case 7:

                g.drawImage(backImage, 0, 0, 20);

                drawText(g, "HOW TO PLAY", 88, titleY, 17, 2);

                drawScrollArrows(g);

                drawHelpPage(g, 88, 60, 17, 0xff0000, 150);

                drawSoftKeys(g, null, "BACK");

                break;

            case 8:

                g.drawImage(backImage, 0, 0, 20);

                drawText(g, "ABOUT", 88, titleY, 17, 2);

                drawScrollArrows(g);

                drawHelpPage(g, 88, 60, 17, 0xff0000, 150);

                drawSoftKeys(g, null, "BACK");

                break;



            case 10:
                g.drawImage(backImage, 0, 0, 20);
                drawText(g, "LEVEL DETAILS", 88, titleY, 17, 2);
                drawSoftKeys(g, "SELECT", null);
                int iconY = 50;
                int iconX = 20;
                // Draws frames 0, 4, 8, 12, 16 and 20 of the butterfly strip, three per row; after
                // r reaches 8 the row wraps to y 80.
                for (int r = 0; r < 24; r = r + 4) {
                    detailSprite.setFrame(r);

                    detailSprite.setPosition(iconX, iconY);
                    detailSprite.paint(g);
                    iconX += 30;
                    if (r == 8) {
                        iconY += 30;
                        iconX = 20;
                    }

                }
                // iconX and iconY are left where the loop stopped, so the two counters line up
                // beside the end of each icon row.
                drawText(g, " X ", iconX + 10, iconY - 20, 17, 1);
                // After the loop, iconX is 110 and iconY is 80. The first count therefore sits at
                // (140, 60) beside the top row and the second at (140, 90) beside the bottom row.
                drawText(g, "" + redCaught, iconX + 30, iconY - 20, 17, 1);


                drawText(g, " X ", iconX + 10, iconY + 10, 17, 1);
                drawText(g, "" + blackCaught, iconX + 30, iconY + 10, 17, 1);


                // Labels are centred at x 70 with their values at x 150, in rows 20 px apart from
                // y 120.
                drawText(g, " PENALTY POINTS =", 70, 120, 17, 1);
                drawText(g, "" + penaltyPoints, 150, 120, 17, 1);
                drawText(g, " TIME BONUS =", 70, 140, 17, 1);
                drawText(g, "" + timeBonus, 150, 140, 17, 1);
                drawText(g, " COMBO BONUS =", 70, 160, 17, 1);
                drawText(g, "" + comboBonus, 150, 160, 17, 1);

                drawText(g, " TOTAL SCORE    " + score, 80, 180, 17, 1);


                break;

            case 12:
                g.drawImage(backImage, 0, 0, 20);

                drawText(g, "SOUNDS", 88, titleY, 17, 2);
                g.setColor(0xff0000);
                // A red bar 100 px wide with a black part volume px wide on top, so volume 40
                // darkens the left 40 px.
                g.fillRect(44, 110, 100, 10);
                g.setColor(0);
                g.fillRect(44, 110, volume, 10);


                drawSoftKeys(g, null, "BACK");

                break;



            case 13:
                g.drawImage(backImage, 0, 0, 20);

                drawText(g, "PRESS SELECT ", 88, 80, 17, 1);

                drawText(g, "TO CONTINUE ", 88, 110, 17, 1);

                drawSoftKeys(g, "SELECT", null);

                break;



            case 14:
                g.drawImage(backImage, 0, 0, 20);
                drawText(g, "NEXT LEVEL", 88, titleY, 17, 2);
                drawText(g, "START LEVEL " + level, 88, 110, 17, 1);
                drawSoftKeys(g, "SELECT", null);
                // The cursor advances one animation frame per paint of this screen.
                cursor.setPosition(148, 95);
                cursor.paint(g);
                cursor.nextFrame();

                // These resets run on every paint of the next-level screen. All per-level tallies
                // and the combo state are therefore zero when SELECT starts the level.
                comboBonus = 0;
                timeBonus = 0;
                penaltyPoints = 0;
                redCaught = 0;
                blackCaught = 0;
                comboVariant = -1;
                comboLength = 0;
                break;

            case 15:

                g.drawImage(backImage, 0, 0, 20);
                drawText(g, "GAME OVER ", 88, 110, 17, 1);
                drawSoftKeys(g, "SELECT", null);

                break;

            case 16:



                g.drawImage(backImage, 0, 0, 20);
                g.setColor(0xff0000);
                // Uses the system font and draws the whole six-slot buffer, trailing spaces
                // included, centred at x 88.
                g.drawString(" Enter Your Name : ", 88, 60, 17);
                if (showName) {
                    g.drawString(new String(nameChars), 88, 90, 17);
                }

                drawSoftKeys(g, null, " OK");

                break;
        }



    }




    /**
     * Builds the butterfly kinds in contiguous blocks, kind 0 first and kind 3 last. Each block's
     * size comes from the kind counts for the current level. i carries on from one block to
     * the next, so the blocks must sum to butterflies.length.
     */
    private void spawnButterflies() {
        int i, j;
        j = kind0Counts[level - 1];
        for (i = 0; i < j; ++i) {
            butterflies[i] = new Butterfly(bflyImage, 0, 3, this);
        }
        // For level 1 these loops fill indices 0 to 5 with kind 0, 6 and 7 with kind 1, 8 with
        // kind 2 and 9 with kind 3.
        for (j = i; i < j + kind1Counts[level - 1]; ++i) {
            butterflies[i] = new Butterfly(bflyImage, 1, 4, this);
        }

        for (j = i; i < j + kind2Counts[level - 1]; ++i) {
            butterflies[i] = new Butterfly(bflyImage, 2, 5, this);
        }

        for (j = i; i < j + kind3Counts[level - 1]; ++i) {
            butterflies[i] = new Butterfly(bflyImage, 3, 6, this);
        }
        // The bonus butterfly is made fresh for each level as kind 4.
        bonusButterfly = new Butterfly(bonusBflyImage, 4, 6, this);
        for (i = 0; i < butterflies.length; ++i) {
            // Each butterfly, and then the bonus one, is spawned with its own random int.
            butterflies[i].spawn(random.nextInt());
        }
        bonusButterfly.spawn(random.nextInt());
    }

    /**
     * Replaces the shared bonus sprite with a fresh, hidden time-bonus animation at frame 0, using
     * 50×46 frames. It is called at the start of levels without frost and whenever a bonus
     * animation ends.
     */
    private void loadTimeBonus() {
        try {
            timeBonusSprite = new Sprite(Image.createImage("/time-bonus.png"), 50, 46);
            timeBonusSprite.setFrameSequence(timeBonusFrames);
            timeBonusSprite.setFrame(0);
            timeBonusSprite.setVisible(false);

        } catch (Exception e) {
            System.out.println(" caught in creating timeBonus image" + e);
        }
    }

    /**
     * Same as loadTimeBonus but with the combo-bonus image. Both use timeBonusFrames, so the
     * end-of-animation check in run and paint works for either.
     */
    public final void loadComboBonus() {
        try {
            timeBonusSprite = new Sprite(Image.createImage("/combo-bonus.png"), 50, 46);
            timeBonusSprite.setFrameSequence(timeBonusFrames);
            timeBonusSprite.setFrame(0);
            timeBonusSprite.setVisible(false);

        } catch (Exception e) {
            System.out.println(" caught in creating comboBonus image" + e);
        }
    }

    /**
     * Loads the frost animation only when no bonus sprite exists. run sets the sprite to null
     * before each level build, so frost levels get it at their start.
     */
    private void loadFrost() {
        try {
            if (timeBonusSprite == null) {
                timeBonusSprite = new Sprite(Image.createImage("/frost.png"), 46, 21);
                timeBonusSprite.setFrameSequence(frostFrames);
                timeBonusSprite.setFrame(0);
                timeBonusSprite.setVisible(false);
            }

        } catch (Exception e) {
            System.out.println(" caught in creating timeBonus image" + e);
        }
    }

    /**
     * Picks the background image for the current level and the matching bonus sprite. Snow levels
     * also load the snow images, and level 2 loads the rainbow and sets the rain frame order. A
     * level outside 1 to 18 leaves bgImage as it was.
     */
    private void loadBackground() {
        try {
            switch (level) {
                case 1:
                    bgImage = Image.createImage("/world-2.png");
                    loadTimeBonus();
                    break;
                case 2:
                    bgImage = Image.createImage("/rain-level.png");
                    rainbowSource = Image.createImage("/rainbow.png");
                    for (int i = 0; i < 4; ++i) {
                        // The level-2 rain sprites use flapFrames and restart at its first step.
                        rainSprites[i].setFrameSequence(flapFrames);
                        rainSprites[i].setFrame(0);
                    }
                    loadTimeBonus();

                    break;

                case 3:
                    bgImage = Image.createImage("/world-1-night.png");
                    loadTimeBonus();

                    break;

                case 4:
                    bgImage = Image.createImage("/world-1.png");
                    loadTimeBonus();
                    break;

                case 5:
                    bgImage = Image.createImage("/world2-ice-night.png");
                    loadSnow();
                    loadFrost();
                    break;

                case 6:
                    bgImage = Image.createImage("/world-2.png");
                    loadTimeBonus();
                    break;

                case 7:
                    bgImage = Image.createImage("/world-1-night.png");
                    loadFrost();
                    break;

                case 8:
                    bgImage = Image.createImage("/world-1-night.png");
                    loadFrost();
                    break;

                case 9:
                    bgImage = Image.createImage("/world2-ice.png");
                    loadSnow();
                    loadFrost();
                    break;

                case 10:
                    bgImage = Image.createImage("/world2-ice.png");
                    loadSnow();
                    loadFrost();
                    break;

                case 11:
                    bgImage = Image.createImage("/world-1-night.png");
                    loadTimeBonus();
                    break;

                case 12:
                    bgImage = Image.createImage("/world2-ice.png");
                    loadSnow();
                    loadFrost();
                    break;

                case 13:
                    bgImage = Image.createImage("/world2-ice.png");
                    loadSnow();
                    loadFrost();
                    break;

                case 14:
                    bgImage = Image.createImage("/world-2.png");
                    loadTimeBonus();
                    break;

                case 15:
                    bgImage = Image.createImage("/world2-ice.png");
                    loadSnow();
                    loadFrost();
                    break;


                case 16:
                    bgImage = Image.createImage("/world2-ice.png");
                    loadSnow();
                    loadFrost();
                    break;

                case 17:
                    bgImage = Image.createImage("/world2-ice.png");
                    loadSnow();
                    loadFrost();
                    break;

                case 18:
                    bgImage = Image.createImage("/world2-ice.png");
                    loadSnow();
                    loadFrost();
                    break;
            }
        } catch (Exception e) {
            System.out.println(" caught in create background" + e);
        }
    }

    /**
     * Slots 0 to 3 get the large snow image and slots 4 to 7 the small one, each loaded as a
     * separate Image.
     */
    private void loadSnow() {
        try {

            for (int i = 0; i < 4; ++i) {
                snowImages[i] = Image.createImage("/snow.png");
            }
            for (int j = 4; j < 8; ++j) {
                snowImages[j] = Image.createImage("/snowSmall.png");
            }


        } catch (Exception e) {
            System.out.println(" caught in create snow" + e);
        }
    }

    /**
     * Sets up the map, lifts, flakes and sprites for the current level. run sets layers and lifts
     * to null first, so both are made fresh. The catcher's start point, the time limit and the
     * lift positions come from the level's case.
     */
    private void buildLevel() {

        try {
            tilesImage = Image.createImage("/tiles.png");

            // The tile layer is made once and reused. Filling every cell with 0 then empties it,
            // since tile index 0 is an empty cell in a TiledLayer.
            if (tiles == null) {
                tiles = new TiledLayer(70, 20,
                        tilesImage, tileWidth, tileHeight);
            }
            if (layers == null) {
                layers = new LayerManager();
            }
            tiles.fillCells(0, 0, 70, 20, 0);

            switch (level) {


                // Each platform is a one-row top of one tile index over body rows of another (4
                // over 8 here). Cell (c, r) covers world x -96 + 12c and y 12r, so fillCells(0,
                // 17, 10, 1, 4) spans x -96 to 23 at y 204 to 215.
                case 1:


                    // Start point of the catcher's reference pixel, in the layer manager's world
                    // coordinates, for this level.
                    catcher.setRefPixelPosition(144, 180);
                    timeLimit = 60;

                    tiles.fillCells(0, 17, 10, 1, 4);
                    tiles.fillCells(0, 18, 10, 2, 8);

                    tiles.fillCells(10, 11, 5, 1, 4);
                    tiles.fillCells(10, 12, 5, 8, 8);

                    tiles.fillCells(15, 17, 8, 1, 4);
                    tiles.fillCells(15, 18, 8, 2, 8);

                    tiles.fillCells(23, 14, 4, 1, 4);
                    tiles.fillCells(23, 15, 4, 5, 8);
                    tiles.fillCells(32, 12, 2, 1, 4);
                    tiles.fillCells(32, 13, 2, 7, 8);

                    tiles.fillCells(38, 10, 3, 1, 4);
                    tiles.fillCells(38, 11, 3, 9, 8);

                    tiles.fillCells(41, 17, 10, 1, 4);
                    tiles.fillCells(41, 18, 10, 2, 8);

                    tiles.fillCells(51, 14, 4, 1, 4);
                    tiles.fillCells(51, 15, 4, 5, 8);

                    tiles.fillCells(60, 12, 5, 1, 4);
                    tiles.fillCells(60, 13, 5, 7, 8);

                    tiles.fillCells(65, 17, 5, 1, 4);
                    tiles.fillCells(65, 18, 5, 2, 8);
                    break;



                case 2:



                    catcher.setRefPixelPosition(48, 60);
                    timeLimit = 60;

                    tiles.fillCells(0, 18, 15, 2, 8);

                    tiles.fillCells(0, 17, 15, 1, 4);

                    tiles.fillCells(15, 13, 5, 1, 4);
                    tiles.fillCells(15, 14, 5, 6, 8);

                    tiles.fillCells(24, 17, 10, 1, 4);
                    tiles.fillCells(24, 18, 10, 2, 8);

                    tiles.fillCells(37, 12, 3, 1, 4);
                    tiles.fillCells(37, 13, 3, 1, 8);

                    tiles.fillCells(43, 18, 8, 2, 8);
                    tiles.fillCells(43, 17, 8, 1, 4);

                    tiles.fillCells(50, 14, 3, 1, 4);
                    tiles.fillCells(50, 15, 3, 5, 8);

                    tiles.fillCells(64, 17, 6, 3, 8);
                    tiles.fillCells(64, 16, 6, 1, 4);

                    // Lifts are made only when the array is null. On levels 2 and 3 their start
                    // position is set only at creation, while the later levels set positions on
                    // every build.
                    if (lifts == null) {
                        lifts = new Sprite[1];
                        lifts[0] = new Sprite(liftImage);
                        lifts[0].setPosition(588, 36);
                    }
                    break;

                case 3:



                    catcher.setRefPixelPosition(72, 60);
                    timeLimit = 60;

                    tiles.fillCells(0, 17, 10, 1, 3);
                    tiles.fillCells(0, 18, 10, 2, 7);

                    tiles.fillCells(10, 13, 3, 1, 3);
                    tiles.fillCells(10, 14, 3, 6, 7);

                    tiles.fillCells(13, 17, 8, 1, 3);
                    tiles.fillCells(13, 18, 8, 2, 7);

                    tiles.fillCells(21, 13, 3, 1, 3);
                    tiles.fillCells(21, 14, 3, 6, 7);

                    tiles.fillCells(24, 10, 5, 1, 3);
                    tiles.fillCells(24, 11, 5, 9, 7);

                    tiles.fillCells(32, 6, 2, 1, 3);
                    tiles.fillCells(32, 7, 2, 1, 7);

                    tiles.fillCells(45, 13, 6, 1, 3);
                    tiles.fillCells(45, 14, 6, 6, 7);

                    tiles.fillCells(51, 17, 9, 1, 3);
                    tiles.fillCells(51, 18, 9, 2, 7);

                    tiles.fillCells(60, 13, 4, 1, 3);
                    tiles.fillCells(60, 14, 4, 6, 7);

                    tiles.fillCells(64, 13, 6, 1, 3);
                    tiles.fillCells(64, 14, 6, 6, 7);

                    if (lifts == null) {
                        lifts = new Sprite[1];
                        lifts[0] = new Sprite(liftImage);
                        lifts[0].setPosition(360, 36);
                    }
                    break;

                case 4:


                    catcher.setRefPixelPosition(24, 60);
                    timeLimit = 60;

                    tiles.fillCells(0, 17, 17, 1, 1);
                    tiles.fillCells(0, 18, 17, 2, 5);

                    tiles.fillCells(17, 11, 5, 1, 1);
                    tiles.fillCells(17, 12, 5, 8, 5);

                    tiles.fillCells(33, 11, 1, 1, 1);
                    tiles.fillCells(33, 12, 1, 8, 5);

                    tiles.fillCells(37, 11, 3, 1, 1);
                    tiles.fillCells(37, 12, 3, 8, 5);

                    tiles.fillCells(40, 17, 9, 1, 1);
                    tiles.fillCells(40, 18, 9, 2, 5);

                    tiles.fillCells(60, 17, 10, 1, 1);
                    tiles.fillCells(60, 18, 10, 2, 5);

                    // Level 4 has two lifts, at world x 540 and 216, both starting at y 36.
                    if (lifts == null) {
                        lifts = new Sprite[2];
                        lifts[0] = new Sprite(liftImage);
                        lifts[1] = new Sprite(liftImage);
                    }
                    lifts[0].setPosition(540, 36);
                    lifts[1].setPosition(216, 36);


                    break;



                case 5:


                    catcher.setRefPixelPosition(48, 60);
                    timeLimit = 60;

                    tiles.fillCells(0, 17, 10, 1, 2);
                    tiles.fillCells(0, 18, 10, 2, 6);

                    tiles.fillCells(10, 14, 4, 1, 2);
                    tiles.fillCells(10, 15, 4, 5, 6);

                    tiles.fillCells(18, 11, 2, 1, 2);
                    tiles.fillCells(18, 12, 2, 1, 6);

                    tiles.fillCells(25, 11, 2, 1, 2);
                    tiles.fillCells(25, 12, 2, 1, 6);

                    tiles.fillCells(32, 14, 2, 1, 2);
                    tiles.fillCells(32, 15, 2, 5, 6);

                    tiles.fillCells(39, 12, 2, 1, 2);
                    tiles.fillCells(39, 13, 2, 7, 6);

                    tiles.fillCells(46, 10, 2, 1, 2);
                    tiles.fillCells(46, 11, 2, 9, 6);

                    tiles.fillCells(59, 9, 2, 1, 2);
                    tiles.fillCells(59, 10, 2, 10, 6);

                    tiles.fillCells(63, 17, 7, 1, 2);
                    tiles.fillCells(63, 18, 7, 2, 6);

                    if (lifts == null) {
                        lifts = new Sprite[1];
                        lifts[0] = new Sprite(liftImage);
                    }
                    lifts[0].setPosition(528, 36);
                    break;

                case 6:




                    catcher.setRefPixelPosition(48, 60);
                    timeLimit = 60;

                    tiles.fillCells(0, 9, 4, 1, 4);
                    tiles.fillCells(0, 10, 4, 1, 8);

                    tiles.fillCells(5, 17, 10, 1, 4);
                    tiles.fillCells(5, 18, 10, 2, 8);

                    tiles.fillCells(25, 14, 3, 1, 4);
                    tiles.fillCells(25, 15, 3, 5, 8);

                    tiles.fillCells(33, 12, 5, 1, 4);
                    tiles.fillCells(33, 13, 5, 7, 8);

                    tiles.fillCells(38, 8, 3, 1, 4);
                    tiles.fillCells(38, 9, 3, 11, 8);

                    tiles.fillCells(46, 17, 10, 1, 4);
                    tiles.fillCells(46, 18, 10, 2, 8);

                    tiles.fillCells(60, 17, 4, 1, 4);
                    tiles.fillCells(60, 18, 4, 2, 8);

                    tiles.fillCells(62, 17, 4, 1, 4);
                    tiles.fillCells(62, 18, 4, 2, 8);

                    tiles.fillCells(66, 15, 4, 1, 4);
                    tiles.fillCells(66, 16, 4, 4, 8);

                    if (lifts == null) {
                        lifts = new Sprite[1];
                        lifts[0] = new Sprite(liftImage);
                    }
                    lifts[0].setPosition(120, 36);

                    break;


                case 7:

                    catcher.setRefPixelPosition(84, 60);
                    timeLimit = 60;

                    tiles.fillCells(0, 12, 3, 1, 3);
                    tiles.fillCells(0, 13, 3, 7, 7);

                    tiles.fillCells(3, 17, 8, 1, 3);
                    tiles.fillCells(3, 18, 8, 2, 7);

                    tiles.fillCells(11, 14, 3, 1, 3);
                    tiles.fillCells(11, 15, 3, 5, 7);

                    tiles.fillCells(14, 17, 5, 1, 3);
                    tiles.fillCells(14, 18, 5, 2, 7);

                    tiles.fillCells(30, 11, 11, 1, 3);
                    tiles.fillCells(30, 12, 11, 1, 7);

                    tiles.fillCells(52, 14, 3, 1, 3);
                    tiles.fillCells(52, 15, 3, 5, 7);

                    tiles.fillCells(55, 17, 5, 1, 3);
                    tiles.fillCells(55, 18, 5, 2, 7);

                    tiles.fillCells(65, 17, 3, 1, 3);
                    tiles.fillCells(65, 18, 3, 2, 7);

                    tiles.fillCells(68, 14, 2, 1, 3);
                    tiles.fillCells(68, 15, 2, 5, 7);

                    if (lifts == null) {
                        lifts = new Sprite[2];
                        lifts[0] = new Sprite(liftImage);
                        lifts[1] = new Sprite(liftImage);
                    }
                    lifts[0].setPosition(444, 36);
                    lifts[1].setPosition(180, 36);
                    break;

                case 8:




                    catcher.setRefPixelPosition(36, 60);
                    timeLimit = 60;

                    tiles.fillCells(0, 11, 3, 1, 3);
                    tiles.fillCells(0, 12, 3, 8, 7);

                    tiles.fillCells(3, 17, 10, 1, 3);
                    tiles.fillCells(3, 18, 10, 2, 7);

                    tiles.fillCells(13, 14, 3, 1, 3);
                    tiles.fillCells(13, 15, 3, 5, 7);

                    tiles.fillCells(16, 11, 4, 1, 3);
                    tiles.fillCells(16, 12, 4, 8, 7);

                    tiles.fillCells(30, 11, 4, 1, 3);
                    tiles.fillCells(30, 12, 4, 8, 7);

                    tiles.fillCells(34, 15, 4, 1, 3);
                    tiles.fillCells(34, 16, 4, 4, 7);

                    tiles.fillCells(47, 15, 7, 1, 3);
                    tiles.fillCells(47, 16, 7, 4, 7);

                    tiles.fillCells(59, 13, 3, 1, 3);
                    tiles.fillCells(59, 14, 3, 6, 7);

                    tiles.fillCells(62, 17, 8, 1, 3);
                    tiles.fillCells(62, 18, 8, 2, 7);

                    if (lifts == null) {
                        lifts = new Sprite[2];
                        lifts[0] = new Sprite(liftImage);
                        lifts[1] = new Sprite(liftImage);
                    }
                    lifts[0].setPosition(396, 36);
                    lifts[1].setPosition(180, 36);
                    break;

                case 9:




                    catcher.setRefPixelPosition(72, 60);
                    timeLimit = 60;

                    tiles.fillCells(0, 17, 10, 1, 2);
                    tiles.fillCells(0, 18, 10, 2, 6);

                    tiles.fillCells(10, 13, 3, 1, 2);
                    tiles.fillCells(10, 14, 3, 6, 6);

                    tiles.fillCells(13, 17, 8, 1, 2);
                    tiles.fillCells(11, 18, 8, 2, 6);

                    tiles.fillCells(19, 12, 3, 1, 2);
                    tiles.fillCells(19, 13, 3, 7, 6);

                    tiles.fillCells(26, 11, 2, 1, 2);
                    tiles.fillCells(26, 12, 2, 8, 6);

                    tiles.fillCells(31, 9, 3, 1, 2);
                    tiles.fillCells(31, 10, 3, 10, 6);

                    tiles.fillCells(36, 7, 2, 1, 2);
                    tiles.fillCells(36, 8, 2, 12, 6);

                    tiles.fillCells(41, 9, 2, 1, 2);
                    tiles.fillCells(41, 10, 2, 1, 6);

                    tiles.fillCells(45, 11, 3, 1, 2);
                    tiles.fillCells(45, 12, 3, 8, 6);

                    tiles.fillCells(58, 10, 3, 1, 2);
                    tiles.fillCells(58, 11, 3, 9, 6);

                    tiles.fillCells(63, 8, 2, 1, 2);
                    tiles.fillCells(64, 8, 2, 1, 6);

                    tiles.fillCells(67, 12, 3, 1, 2);
                    tiles.fillCells(67, 13, 3, 7, 6);

                    if (lifts == null) {
                        lifts = new Sprite[1];
                        lifts[0] = new Sprite(liftImage);
                    }
                    lifts[0].setPosition(516, 36);

                    break;

                case 10:

                    catcher.setRefPixelPosition(36, 60);
                    timeLimit = 60;

                    tiles.fillCells(0, 12, 4, 1, 2);
                    tiles.fillCells(0, 13, 4, 7, 6);

                    tiles.fillCells(4, 17, 13, 1, 2);
                    tiles.fillCells(4, 18, 13, 2, 6);

                    tiles.fillCells(14, 13, 3, 1, 2);
                    tiles.fillCells(14, 14, 3, 6, 6);

                    tiles.fillCells(26, 11, 2, 1, 2);
                    tiles.fillCells(26, 12, 2, 8, 6);

                    tiles.fillCells(31, 13, 2, 1, 2);
                    tiles.fillCells(31, 14, 2, 1, 6);

                    tiles.fillCells(36, 14, 2, 1, 2);
                    tiles.fillCells(36, 15, 2, 5, 6);

                    tiles.fillCells(47, 15, 2, 1, 2);
                    tiles.fillCells(47, 16, 2, 4, 6);

                    tiles.fillCells(51, 11, 2, 1, 2);
                    tiles.fillCells(51, 12, 2, 1, 6);

                    tiles.fillCells(55, 14, 2, 1, 2);
                    tiles.fillCells(55, 15, 2, 5, 6);

                    tiles.fillCells(59, 13, 2, 1, 2);
                    tiles.fillCells(59, 14, 2, 6, 6);

                    tiles.fillCells(63, 11, 3, 1, 2);
                    tiles.fillCells(63, 12, 3, 8, 6);

                    tiles.fillCells(67, 8, 3, 1, 2);
                    tiles.fillCells(67, 9, 3, 11, 6);

                    if (lifts == null) {
                        lifts = new Sprite[2];
                        lifts[0] = new Sprite(liftImage);
                        lifts[1] = new Sprite(liftImage);
                    }
                    lifts[0].setPosition(396, 36);
                    lifts[1].setPosition(144, 36);
                    break;

                case 11:

                    catcher.setRefPixelPosition(48, 60);
                    timeLimit = 60;

                    tiles.fillCells(0, 7, 3, 1, 3);
                    tiles.fillCells(0, 8, 3, 12, 7);

                    tiles.fillCells(6, 8, 3, 1, 3);
                    tiles.fillCells(6, 9, 3, 11, 7);

                    tiles.fillCells(11, 10, 3, 1, 3);
                    tiles.fillCells(11, 11, 3, 9, 7);

                    tiles.fillCells(16, 17, 8, 1, 3);
                    tiles.fillCells(16, 18, 8, 2, 7);

                    tiles.fillCells(33, 10, 3, 1, 3);
                    tiles.fillCells(33, 11, 3, 9, 7);

                    tiles.fillCells(40, 8, 3, 1, 3);
                    tiles.fillCells(40, 9, 3, 11, 7);

                    tiles.fillCells(52, 10, 2, 1, 3);
                    tiles.fillCells(52, 11, 2, 9, 7);

                    tiles.fillCells(54, 17, 8, 1, 3);
                    tiles.fillCells(54, 18, 8, 2, 7);

                    tiles.fillCells(62, 10, 2, 1, 3);
                    tiles.fillCells(62, 11, 2, 9, 7);

                    tiles.fillCells(67, 8, 3, 1, 3);
                    tiles.fillCells(67, 9, 3, 11, 7);

                    if (lifts == null) {
                        lifts = new Sprite[2];
                        lifts[0] = new Sprite(liftImage);
                        lifts[1] = new Sprite(liftImage);
                    }
                    lifts[0].setPosition(456, 36);
                    lifts[1].setPosition(228, 36);

                    break;

                case 12:



                    catcher.setRefPixelPosition(132, 24);
                    timeLimit = 60;

                    tiles.fillCells(0, 5, 5, 1, 2);
                    tiles.fillCells(0, 6, 5, 14, 6);

                    tiles.fillCells(3, 9, 5, 1, 2);
                    tiles.fillCells(3, 10, 5, 10, 6);

                    tiles.fillCells(7, 13, 3, 1, 2);
                    tiles.fillCells(7, 14, 3, 6, 6);

                    tiles.fillCells(18, 12, 3, 1, 2);
                    tiles.fillCells(18, 13, 3, 7, 6);

                    tiles.fillCells(21, 10, 4, 1, 2);
                    tiles.fillCells(21, 11, 4, 9, 6);

                    tiles.fillCells(25, 7, 5, 1, 2);
                    tiles.fillCells(25, 8, 5, 12, 6);

                    tiles.fillCells(33, 7, 5, 1, 2);
                    tiles.fillCells(33, 8, 5, 2, 6);

                    tiles.fillCells(41, 7, 5, 1, 2);
                    tiles.fillCells(41, 8, 5, 12, 6);

                    tiles.fillCells(46, 10, 4, 1, 2);
                    tiles.fillCells(46, 11, 4, 9, 6);

                    tiles.fillCells(50, 12, 3, 1, 2);
                    tiles.fillCells(50, 13, 3, 7, 6);

                    tiles.fillCells(61, 17, 8, 1, 2);
                    tiles.fillCells(61, 18, 8, 2, 6);

                    tiles.fillCells(68, 13, 2, 1, 2);
                    tiles.fillCells(68, 14, 2, 6, 6);

                    if (lifts == null) {
                        lifts = new Sprite[2];
                        lifts[0] = new Sprite(liftImage);
                        lifts[1] = new Sprite(liftImage);
                    }
                    lifts[0].setPosition(576, 36);
                    lifts[1].setPosition(60, 36);
                    break;

                case 13:


                    catcher.setRefPixelPosition(60, 60);
                    timeLimit = 60;

                    tiles.fillCells(4, 17, 10, 1, 2);
                    tiles.fillCells(4, 18, 10, 2, 6);

                    tiles.fillCells(4, 9, 8, 1, 2);
                    tiles.fillCells(4, 10, 8, 1, 6);

                    tiles.fillCells(21, 17, 10, 1, 2);
                    tiles.fillCells(21, 18, 10, 2, 6);

                    tiles.fillCells(24, 9, 5, 1, 2);
                    tiles.fillCells(24, 10, 5, 1, 6);

                    tiles.fillCells(34, 14, 3, 1, 2);
                    tiles.fillCells(34, 15, 3, 1, 6);

                    tiles.fillCells(39, 17, 10, 1, 2);
                    tiles.fillCells(39, 18, 10, 2, 6);

                    tiles.fillCells(57, 14, 3, 1, 2);
                    tiles.fillCells(57, 15, 3, 5, 6);

                    tiles.fillCells(62, 12, 3, 1, 2);
                    tiles.fillCells(62, 13, 3, 7, 6);

                    tiles.fillCells(67, 10, 3, 1, 2);
                    tiles.fillCells(67, 11, 3, 9, 6);

                    if (lifts == null) {
                        lifts = new Sprite[2];
                        lifts[0] = new Sprite(liftImage);
                        lifts[1] = new Sprite(liftImage);
                    }
                    lifts[0].setPosition(516, 36);
                    lifts[1].setPosition(96, 36);
                    break;

                case 14:

                    catcher.setRefPixelPosition(48, 60);
                    timeLimit = 60;

                    tiles.fillCells(0, 10, 3, 1, 4);
                    tiles.fillCells(0, 11, 3, 9, 8);

                    tiles.fillCells(5, 12, 3, 1, 4);
                    tiles.fillCells(5, 13, 3, 7, 8);

                    tiles.fillCells(10, 14, 3, 1, 4);
                    tiles.fillCells(10, 15, 3, 5, 8);

                    tiles.fillCells(21, 14, 3, 1, 4);
                    tiles.fillCells(21, 15, 3, 5, 8);

                    tiles.fillCells(26, 12, 3, 1, 4);
                    tiles.fillCells(26, 13, 3, 7, 8);

                    tiles.fillCells(31, 10, 3, 1, 4);
                    tiles.fillCells(31, 11, 3, 9, 8);

                    tiles.fillCells(36, 15, 11, 1, 4);
                    tiles.fillCells(36, 16, 11, 1, 8);

                    tiles.fillCells(49, 10, 2, 1, 4);
                    tiles.fillCells(49, 11, 2, 9, 8);

                    tiles.fillCells(53, 12, 2, 1, 4);
                    tiles.fillCells(53, 13, 2, 7, 8);

                    tiles.fillCells(64, 12, 2, 1, 4);
                    tiles.fillCells(64, 13, 2, 7, 8);

                    tiles.fillCells(68, 10, 2, 1, 4);
                    tiles.fillCells(68, 11, 2, 9, 8);

                    if (lifts == null) {
                        lifts = new Sprite[2];
                        lifts[0] = new Sprite(liftImage);
                        lifts[1] = new Sprite(liftImage);
                    }
                    lifts[0].setPosition(600, 36);
                    lifts[1].setPosition(96, 36);
                    break;

                case 15:




                    catcher.setRefPixelPosition(60, 60);
                    timeLimit = 60;

                    tiles.fillCells(0, 8, 3, 1, 2);
                    tiles.fillCells(0, 9, 3, 11, 6);

                    tiles.fillCells(6, 10, 2, 1, 2);
                    tiles.fillCells(6, 11, 2, 9, 6);

                    tiles.fillCells(11, 12, 3, 1, 2);
                    tiles.fillCells(11, 13, 3, 7, 6);

                    tiles.fillCells(17, 10, 2, 1, 2);
                    tiles.fillCells(17, 11, 2, 9, 6);

                    tiles.fillCells(21, 8, 3, 1, 2);
                    tiles.fillCells(21, 9, 3, 11, 6);

                    tiles.fillCells(32, 8, 3, 1, 2);
                    tiles.fillCells(32, 9, 3, 11, 6);

                    tiles.fillCells(38, 10, 2, 1, 2);
                    tiles.fillCells(38, 11, 2, 9, 6);

                    tiles.fillCells(43, 14, 1, 1, 2);
                    tiles.fillCells(43, 15, 1, 5, 6);

                    tiles.fillCells(47, 14, 1, 1, 2);
                    tiles.fillCells(47, 15, 1, 5, 6);

                    tiles.fillCells(51, 12, 2, 1, 2);
                    tiles.fillCells(51, 13, 2, 7, 6);

                    tiles.fillCells(55, 10, 2, 1, 2);
                    tiles.fillCells(55, 11, 2, 9, 6);

                    tiles.fillCells(64, 10, 2, 1, 2);
                    tiles.fillCells(64, 11, 2, 9, 6);

                    tiles.fillCells(68, 12, 2, 1, 2);
                    tiles.fillCells(68, 13, 2, 7, 6);

                    if (lifts == null) {
                        lifts = new Sprite[2];
                        lifts[0] = new Sprite(liftImage);
                        lifts[1] = new Sprite(liftImage);
                    }
                    lifts[0].setPosition(612, 36);
                    lifts[1].setPosition(228, 36);

                    break;


                case 16:
                    catcher.setRefPixelPosition(108, 60);
                    // The last three levels allow 90 seconds instead of 60.
                    timeLimit = 90;

                    tiles.fillCells(0, 14, 8, 1, 2);
                    tiles.fillCells(0, 15, 8, 1, 6);

                    tiles.fillCells(16, 17, 12, 1, 2);
                    tiles.fillCells(16, 18, 12, 2, 6);

                    tiles.fillCells(36, 7, 3, 1, 2);
                    tiles.fillCells(36, 8, 3, 12, 6);

                    tiles.fillCells(47, 9, 3, 1, 2);
                    tiles.fillCells(47, 10, 3, 10, 6);

                    tiles.fillCells(52, 12, 3, 1, 2);
                    tiles.fillCells(52, 13, 3, 1, 6);

                    tiles.fillCells(64, 9, 2, 1, 2);
                    tiles.fillCells(64, 10, 2, 10, 6);

                    tiles.fillCells(68, 11, 2, 1, 2);
                    tiles.fillCells(68, 12, 2, 8, 6);

                    // The last three levels use four lifts, which is why the per-lift arrays hold
                    // four entries.
                    if (lifts == null) {
                        lifts = new Sprite[4];
                        lifts[0] = new Sprite(liftImage);
                        lifts[1] = new Sprite(liftImage);
                        lifts[2] = new Sprite(liftImage);
                        lifts[3] = new Sprite(liftImage);
                    }
                    lifts[0].setPosition(24, 36);
                    lifts[1].setPosition(396, 36);
                    lifts[2].setPosition(600, 36);
                    lifts[3].setPosition(264, 36);

                    break;




                case 17:
                    catcher.setRefPixelPosition(12, 60);
                    timeLimit = 90;

                    tiles.fillCells(0, 14, 10, 1, 2);
                    tiles.fillCells(0, 15, 10, 1, 6);


                    tiles.fillCells(38, 11, 3, 1, 2);
                    tiles.fillCells(38, 12, 3, 1, 6);

                    tiles.fillCells(47, 11, 3, 1, 2);
                    tiles.fillCells(47, 12, 3, 1, 6);

                    tiles.fillCells(63, 11, 2, 1, 2);
                    tiles.fillCells(63, 12, 2, 8, 6);

                    tiles.fillCells(68, 13, 2, 1, 2);
                    tiles.fillCells(68, 14, 2, 6, 6);

                    if (lifts == null) {
                        lifts = new Sprite[4];
                        lifts[0] = new Sprite(liftImage);
                        lifts[1] = new Sprite(liftImage);
                        lifts[2] = new Sprite(liftImage);
                        lifts[3] = new Sprite(liftImage);
                    }
                    lifts[0].setPosition(72, 36);
                    lifts[1].setPosition(168, 36);
                    lifts[2].setPosition(264, 36);
                    lifts[3].setPosition(576, 36);

                    break;


                case 18:
                    catcher.setRefPixelPosition(24, 60);
                    timeLimit = 90;

                    tiles.fillCells(0, 11, 4, 1, 2);
                    tiles.fillCells(0, 12, 4, 8, 6);

                    tiles.fillCells(8, 13, 3, 1, 2);
                    tiles.fillCells(8, 14, 3, 6, 6);

                    tiles.fillCells(48, 9, 2, 1, 2);
                    tiles.fillCells(48, 10, 2, 10, 6);

                    tiles.fillCells(54, 11, 2, 1, 2);
                    tiles.fillCells(54, 12, 2, 8, 6);

                    tiles.fillCells(60, 11, 2, 1, 2);
                    tiles.fillCells(60, 12, 2, 8, 6);

                    tiles.fillCells(66, 9, 2, 1, 2);
                    tiles.fillCells(66, 10, 2, 10, 6);

                    if (lifts == null) {
                        lifts = new Sprite[4];
                        lifts[0] = new Sprite(liftImage);
                        lifts[1] = new Sprite(liftImage);
                        lifts[2] = new Sprite(liftImage);
                        lifts[3] = new Sprite(liftImage);

                    }
                    lifts[0].setPosition(84, 36);
                    lifts[1].setPosition(180, 36);
                    lifts[2].setPosition(288, 36);
                    lifts[3].setPosition(396, 36);
                    break;
            }

            // The map's left edge sits at x -96, matching scrollMin, so the map spans world x -96
            // to 743.
            tiles.setPosition(-96, 0);
            // Flakes are rebuilt on each build from the level's row of start positions, 8 px lower
            // than listed, each keeping its random start frame.
            for (int f = 0; f < flakeFrames.length; ++f) {
                flakes[f] = new Sprite(Image.createImage("/fr.png"), 25, 25);
                flakes[f].setFrame(flakeFrames[f]);
                flakes[f].setPosition(startXs[level - 1][f], startYs[level - 1][f] + 8);
            }

            // The catcher is appended first, so it is drawn in front of everything. The tiles
            // follow the butterflies, so butterflies appear in front of the map.
            layers.append(catcher);
            if (lifts != null) {
                for (int w = 0; w < lifts.length; ++w) {
                    layers.append(lifts[w]);
                }
            }
            spawnButterflies();
            for (int v = 0; v < butterflies.length; ++v) {
                layers.append(butterflies[v]);
            }
            layers.append(bonusButterfly);
            layers.append(tiles);
            // Flakes are appended behind the tiles, and not at all on levels 9, 10, 12, 13 and 15
            // to 18.
            if (level != 9 && level != 10 && level != 12 && level != 13
                    && level != 15 && level != 16 && level != 17 && level != 18) {
                for (int k = 0; k < flakeFrames.length; ++k) {
                    layers.append(flakes[k]);
                }
            }
            // With a 176 px view, scrollMax 568 puts the view's right edge at 744, the map's right
            // end (-96 + 70 × 12).
            scrollMin = -96;
            scrollMax = 232 + 336;
            scrollX = 0;
            scrollOffset = 0;
            cameraTarget = 0;
            // Shows the 176×220 window at scrollX 0; run moves it on each play tick.
            layers.setViewWindow(scrollX, 0, 176, 220);
        } catch (Exception e) {
            System.out.println(" caught in create tiles" + e);
        }

    }

    /**
     * Draws the back image, then the items of menuItems[screen] centred at x 88 and spaced 22 px
     * apart from menuStartY, with the cursor beside the selected item.
     */
    private void drawMenu(Graphics g) {
        try {

            g.drawImage(backImage, 0, 0, 0);
            for (int item = 0; item < menuCount; ++item) {
                if (item == menuSelection) {

                    // The cursor's x is the right end of the centred label: for "START" (5 × 12
                    // px) it is 88 + 30 = 118. Its y is 9 px above the item's top.
                    cursor.setPosition(
                            88 + menuItems[screen][item].length() * charWidth / 2,
                            menuStartY - 15 + item * (menuLineHeight + menuLineGap) + 6);
                    cursor.paint(g);
                }
                drawText(g, menuItems[screen][item], 88, menuStartY + item * (menuLineHeight + menuLineGap), 17, 0);
            }
            // One frame step per paint keeps the cursor animated.
            cursor.nextFrame();
        } catch (Exception e) {
            System.out.println("in drawMenuScreens : " + e);
        }
        if (screen == 17) {
            drawNameMenu(g);

        }
        // Menu screens 0 to 3 show SELECT on the left soft key.
        if (screen == 0 || screen == 3 || screen == 1 || screen == 2) {
            drawSoftKeys(g, "SELECT", null);
        }
    }

    /**
     * Draws the left label at the bottom-left corner (anchor 36, BOTTOM | LEFT) and the right
     * label ending 8 px in from the bottom-right (anchor 40, BOTTOM | RIGHT), both in the small
     * font. Either label may be null.
     */
    private void drawSoftKeys(Graphics g, String left, String right) {
        if (left != null) {
            drawText(g, left, 2, 220 - smallCharHeight, 36, 1);
        }
        if (right != null) {
            // drawText treats y as the top of the text, so both labels run from y 212 down to the
            // bottom edge at 220. "BACK" ending at x 168 starts at 168 - 32 = 136.
            drawText(g, right, 176 - smallCharWidth, 220 - smallCharHeight, 40, 1);
        }
    }

    /**
     * Must be called whenever screen changes to a menu: it sets menuCount from that screen's row
     * and resets the selection to the first item.
     */
    private void layoutMenu() {
        menuCount = menuItems[screen].length;

        // Centres the list around y 90 using a 17 px pitch: 6 items start at 90 - 85 / 2 = 48, and
        // 3 items at 73.
        menuStartY = 90 - (menuCount - 1) * (menuLineHeight + 5) / 2;

        menuSelection = 0;
    }

    /**
     * Draws text with a bitmap font strip. Each character maps to a glyph index, and the strip is
     * drawn shifted under a clip the size of one glyph cell, so only that glyph shows. Font 0 is
     * normal, 1 small and 2 wide. Alignment 17 centres the text on x, 24 and 40 end it at x, and
     * any other value starts it at x.
     */
    private void drawText(Graphics g, String text, int x_t, int y_t, int alignment, int font) {
        if (text.length() > 0) {
            int startX = 0;
            int startY = 0;
            int charW;
            int columns;
            int fontIndex;
            startX = x_t;

            if (font == 1) {
                charW = smallCharWidth;
                columns = smallFontColumns;
            } else if (font == 2) {
                charW = wideCharWidth;
                columns = fontColumns;
            } else {
                charW = charWidth;
                columns = fontColumns;
            }

            if (alignment == 17) {
                // charW >> 1 halves the width: "MAIN MENU" in font 2 (9 × 5 px) starts at 88 - 45
                // = 43.
                startX = x_t - (text.length() * (charW >> 1));

            } else if (alignment == 24 || alignment == 40) {
                startX = x_t - (text.length() * charW);
            }
            for (int j = 0; j < text.length(); ++j) {
                // digits follow the letters in the font strip
                if (text.charAt(j) >= '0' && text.charAt(j) <= '9') {
                    fontIndex = (text.charAt(j) - '0') + 26;
                } else {
                    // Letters A to Z become indices 0 to 25. A space gives -33, which shifts the
                    // strip right and down, out of the clipped cell, so it draws as a blank.
                    fontIndex = text.charAt(j) - 'A';
                }
                switch (text.charAt(j)) {
                    case '$':
                        fontIndex = 31;
                        break;
                    case '[':
                        fontIndex = 26;
                        break;
                    case ']':
                        fontIndex = 27;
                        break;
                    case ':':
                        fontIndex = 28;
                        break;
                    case '.':
                        fontIndex = 29;
                        break;
                    case ',':
                        fontIndex = 30;
                        break;
                    case '%':
                        fontIndex = 42;
                        break;
                    default:
                        break;
                }
                startY = y_t;
                // Column and row of the glyph in the strip. In the small font, 'H' (index 7, 6 per
                // row) is column 1, row 1, so the strip is drawn 8 px left and 8 px up.
                int rX = (fontIndex - (fontIndex / columns) * columns) * charW;
                int rY = (fontIndex / columns) * charW;

                // Clips to one glyph cell. The strip's rows are charW tall as well, so each glyph
                // is square.
                g.setClip(startX + j * charW, startY, charW, charW);
                g.drawImage(fontImages[font], startX + j * charW - rX, startY - rY, 20);
            }
        }
        // Resets the clip to the full screen even for empty text, so later drawing is not cut.
        g.setClip(0, 0, 176, 220);
    }

    /**
     * Splits text into lines no wider than textLimit, counting smallCharWidth (8 px) per
     * character, stores them in wrappedLines and returns the line count. It breaks after the last
     * space or punctuation seen, or at a '~'. If a line has no break point, it cuts the word and
     * processes the overflowing character again.
     */
    private int wrapText(String text, int textLimit) {
        String line = "";
        int count = 0;
        wrappedLines = new String[100];
        int breakPos = 0, breakIndex = 0;
        int skipBreak;
        int lineLength = 0;
        int lineWidth = 0;
        char ch;
        for (int i = 0; i < text.length(); ++i) {
            ch = text.charAt(i);
            ++lineLength;
            line += ch;
            lineWidth = (line.length() * smallCharWidth);
            // These characters mark a place to break. breakPos is the line length up to and
            // including the character, and breakIndex is its position in the text.
            if (ch == ' ' || ch == '.' || ch == '!'
                    || ch == '?' || ch == ',' || ch == '-' || ch == '=') {
                breakIndex = i;
                breakPos = lineLength;
            }

            if (ch == '~') {// '~' forces a line break
                // A '~' that is the first character of a line emits nothing and only resets the
                // line.
                if (lineLength != 1) {
                    if (line.length() > 0) {
                        wrappedLines[count] = line.substring(0, line.length() - 1);
                    } else {
                        wrappedLines[count] = "";
                    }
                    ++count;
                }
                line = "";
                lineLength = 0;
                breakPos = 0;
            }
            // The width check runs after each character: with a 150 px limit, the 19th character
            // (152 px) triggers a cut. The last character of the text also enters here, so the
            // remainder can be stored.
            if (lineWidth >= textLimit || i >= text.length() - 1) {
                skipBreak = 0;
                // If there is no break point in this line and it is under the limit (only possible
                // at the end of the text), the rest is stored and the count returned. Otherwise
                // the line minus its last character is stored, and --i makes the loop read that
                // character again.
                if (breakPos <= 0) {
                    if (lineWidth < textLimit) {
                        skipBreak = 1;
                    } else {
                        if (line.length() > 0) {
                            wrappedLines[count] = line.substring(0, line.length() - 1);
                        } else {
                            wrappedLines[count] = "";
                        }
                        --i;
                        ++count;
                        line = "";
                        lineLength = lineWidth = 0;
                        breakPos = 0;
                    }
                } else {
                    if (lineWidth < textLimit) {
                        skipBreak = 1;
                    } else {
                        // The stored line keeps its break character, and i jumps to that character
                        // so the next line starts right after it. If the 19th character falls
                        // inside a word, the line ends at the space before that word and scanning
                        // resumes at the word's first letter.
                        wrappedLines[count] = line.substring(0, breakPos);
                        i = breakIndex;
                        ++count;
                        line = "";
                        lineLength = lineWidth = 0;
                        breakPos = 0;
                    }
                }
                if (skipBreak == 1) {
                    wrappedLines[count] = line;
                    ++count;
                    return count;
                }
            }
        }
        return count;
    }

    /**
     * Draws up to visibleLines wrapped lines from firstLine, 16 px apart from y_t. 150 / 16 gives
     * 9 lines, so starting from y 60 the last line begins at 188. Slots beyond the wrapped text
     * are null and are skipped.
     */
    private void drawHelpPage(Graphics g, int x_t, int y_t, int alignment, int color, int textLimit) {

        g.setColor(color);
        visibleLines = 150 / (smallCharHeight + 8);
        for (int i = firstLine; i < firstLine + visibleLines; ++i) {
            if (wrappedLines[i] != null) {

                drawText(g, wrappedLines[i], x_t, y_t + (i - firstLine) * (smallCharHeight + 8), alignment, 1);
            }
        }
    }

    /**
     * The arrow image holds two halves: its left half is drawn at the top while lines are hidden
     * above, and its right half at the bottom while lines remain below. visibleLines comes from
     * the previous drawHelpPage call, since paint draws the arrows first.
     */
    private void drawScrollArrows(Graphics g) {
        if (firstLine > 0) {
            g.setClip(82, 0,
                    arrowImage.getWidth() / 2,
                    arrowImage.getHeight());
            g.drawImage(arrowImage, 82, 0, 20);
        }

        if (firstLine + visibleLines < lineCount) {
            g.setClip(100 - arrowImage.getWidth() / 2,
                    220 - arrowImage.getHeight(),
                    arrowImage.getWidth() / 2,
                    arrowImage.getHeight());
            g.drawImage(arrowImage, 100, 220 - arrowImage.getHeight(), 24);
        }

        // Resets the clip after the two half-image draws.
        g.setClip(0, 0, 176, 220);
    }

    private void drawNameMenu(Graphics g) {
        try {
            g.drawImage(backImage, 0, 0, 0);
            for (int item = 0; item < menuCount; ++item) {

                if (item == menuSelection) {

                    cursor.setPosition(
                            88 + menuItems[4][item].length() * charWidth / 2,
                            menuStartY - 15 + item * (menuLineHeight + menuLineGap) + 6);
                    cursor.paint(g);
                }
                drawText(g, menuItems[4][item], 88, menuStartY + item * (menuLineHeight + menuLineGap), 17, 0);
            }
            cursor.nextFrame();
        } catch (Exception e) {
            System.out.println("in drawMenuScreens : " + e);
        }
    }

    /**
     * Game loop on its own thread. Each tick reads held keys, handles at most one pressed key
     * according to the screen, updates the current screen, manages the menu music, repaints and
     * sleeps so the tick lasts at least 50 ms. An exception in a tick is printed and the loop goes
     * on; once stopped is set, the sound stops and the midlet is destroyed.
     */
    public final void run() {

        long time;
        int diff;

        while (!stopped) {
            try {
                time = System.currentTimeMillis();
                keyStates = getKeyStates();
                if (screen == 6) {
                    // Held-key movement goes to the catcher only during play; other screens react
                    // to single presses below.
                    catcher.handleInput(keyStates);
                }

                if (keyPending) {
                    // On the splash a key counts only once the second image is up. On the first
                    // image the key is dropped, because keyPending is cleared below.
                    if (screen == -1) {
                        if (splashIndex == 1) {
                            screen = 0;
                            layoutMenu();
                            soundManager.play(0);
                        }
                    } else if (lastKey == -6 || getGameAction(lastKey) == FIRE) {
                        // Key -6 is handled the same as FIRE, as the select key.
                        switch (screen) {
                            case 0:
                                switch (menuSelection) {
                                    case 0:
                                        // START opens the start menu; SOUND opens the sounds
                                        // screen, with BACK leading to the main menu.
                                        screen = 1;
                                        layoutMenu();
                                        break;
                                    case 1:
                                        soundReturn = 0;
                                        screen = 12;

                                        break;

                                    case 2:
                                        screen = 4;

                                        break;
                                    case 3:

                                        // Help and about are wrapped to 150 px when opened and
                                        // start scrolled to the top.
                                        lineCount = wrapText(helpText, 150);
                                        firstLine = 0;

                                        screen = 7;

                                        break;

                                    case 4:
                                        lineCount = wrapText(aboutText, 150);
                                        firstLine = 0;
                                        screen = 8;

                                        break;

                                    case 5:
                                        // Marks the exit prompt as coming from the main menu, so
                                        // YES ends the app.
                                        exitFromMain = 1;
                                        screen = 5;
                                        break;
                                }
                                break;

                            case 1:
                                switch (menuSelection) {
                                    case 0:
                                        // NEW GAME goes through screen 9, which sets level 1 and
                                        // score 0 on the next tick and then shows the next-level
                                        // screen.
                                        screen = 9;
                                        break;

                                    case 1:
                                        // CONTINUE goes through screen 11, which reloads the saved
                                        // level and score and builds that level.
                                        screen = 11;
                                        break;

                                    case 2:
                                        screen = 0;
                                        layoutMenu();
                                        break;
                                }

                                break;


                            case 2:
                                switch (menuSelection) {
                                    case 0:
                                        screen = 12;

                                        break;

                                    case 1:
                                        screen = 17;

                                        break;

                                    case 2:
                                        screen = 0;
                                        layoutMenu();
                                        break;
                                }
                                break;


                            case 3:
                                switch (menuSelection) {
                                    case 0:
                                        // Adds the paused span to pausedTotal, so the level clock
                                        // resumes where it stopped.
                                        pausedTotal += (System.currentTimeMillis() - pauseStart);
                                        screen = 6;
                                        break;

                                    case 1:
                                        // The sounds screen then returns to the pause menu on BACK
                                        // and keeps the live level and score.
                                        soundReturn = 1;
                                        screen = 12;
                                        break;

                                    case 2:

                                        // From the pause menu, the exit prompt's YES returns to
                                        // the main menu instead of closing.
                                        exitFromMain = 0;
                                        screen = 5;
                                        break;
                                }
                                break;

                            case 5:

                                if (exitFromMain == 0) {
                                    screen = 0;
                                    soundManager.play(0);
                                    layoutMenu();
                                } else {
                                    // Keeps the stored level and score but writes the current
                                    // volume, then ends the loop.
                                    savedVolume = volume;
                                    loadGame();
                                    volume = savedVolume;
                                    saveGame();
                                    stopped = true;
                                }
                                break;


                            case 10:
                                // Accepting the details screen advances the level and saves it
                                // with the score, so CONTINUE resumes at the new level. After
                                // level 18 the game is over.
                                if (level != 18) {
                                    level += 1;
                                    saveGame();
                                    screen = 14;
                                } else {
                                    screen = 15;
                                }
                                break;

                            case 13:
                                screen = resumeScreen;
                                break;

                            case 14:
                                // Resets the clock and the catch count, and drops layers, lifts
                                // and the bonus sprite so that loadBackground and buildLevel make
                                // them fresh for the new level.
                                levelStart = 0;
                                levelTime = 0;
                                pausedTotal = 0;

                                pauseStart = 0;
                                catchCount = 0;

                                layers = null;
                                lifts = null;
                                timeBonusSprite = null;
                                loadBackground();
                                buildLevel();
                                System.gc();
                                soundManager.stop();
                                soundManager.play(1);
                                // The clock starts only after the build, so loading time is not
                                // counted.
                                levelStart = System.currentTimeMillis();
                                screen = 6;

                                break;

                            case 15:
                                // A tie with the lowest table entry also qualifies. The name
                                // buffer is cleared and the tap state reset, so the first key
                                // starts a new character.
                                if (score >= scores[scoreCount - 1]) {
                                    screen = 16;
                                    showName = true;

                                    for (int i = 0; i < maxNameLength; ++i) {
                                        nameChars[i] = ' ';
                                    }
                                    nameLen = 0;
                                    charCycle = 0;
                                    lastNameKey = -1;
                                } else {
                                    screen = 4;
                                }

                                break;
                        }

                    } else if (lastKey == -7) {// go back
                        switch (screen) {
                            case 4:
                                screen = 0;
                                layoutMenu();

                                break;


                            case 5:

                                // NO returns to the screen the prompt was opened from.
                                if (exitFromMain == 0) {
                                    screen = 3;
                                    layoutMenu();
                                } else {
                                    screen = 0;
                                    layoutMenu();
                                }

                                break;

                            case 6: // pause
                                screen = 3;
                                layoutMenu();
                                // Records the pause start so that RESUME can add the paused span
                                // to pausedTotal.
                                pauseStart = System.currentTimeMillis();
                                break;

                            case 7:
                                screen = 0;
                                layoutMenu();

                                break;


                            case 8:
                                screen = 0;
                                layoutMenu();

                                break;
                            case 12:
                                // From the main menu, only the volume in the saved record changes;
                                // the loaded level and score stay in the fields.
                                if (soundReturn == 0) {
                                    savedVolume = volume;
                                    loadGame();
                                    volume = savedVolume;
                                    saveGame();
                                    screen = 0;
                                    layoutMenu();
                                } else {
                                    // Back to the paused level: the live level and score are kept
                                    // aside too, so only the volume in the record changes.
                                    int liveLevel = level;
                                    int liveScore = score;
                                    savedVolume = volume;
                                    loadGame();
                                    volume = savedVolume;
                                    saveGame();
                                    level = liveLevel;
                                    score = liveScore;
                                    screen = 3;
                                    layoutMenu();
                                }
                                break;

                            // Confirms the name only when at least one character has been entered;
                            // with an empty name the key does nothing.
                            case 16:
                                // go to the leader board with the entered name
                                if (nameLen >= 1) {
                                    showName = false;
                                    System.gc();
                                    insertScore(score);
                                    screen = 4;
                                }
                                break;
                        }

                    } else if (lastKey == -2) {
                        // Key -2 moves the selection down on menu screens, wrapping from the last
                        // item to the first.
                        if ((screen >= 0 && screen <= 3)) {
                            if (menuSelection >= menuCount - 1) {
                                menuSelection = 0;
                            } else {
                                ++menuSelection;
                            }
                        } else {
                            if (screen == 8) {// scroll
                                // Scrolls one line down while lines remain below the visible page.
                                if (firstLine + visibleLines < lineCount) {
                                    ++firstLine;
                                }
                            }
                            if (screen == 7) {// scroll
                                if (firstLine + visibleLines < lineCount) {
                                    ++firstLine;
                                }
                            }



                            if (screen == 17) {
                                if (menuSelection >= menuCount - 1) {
                                    menuSelection = 0;
                                } else {
                                    ++menuSelection;
                                }
                            }
                        }
                    } else if (getGameAction(lastKey) == UP) {
                        // UP moves the selection up, wrapping from the first item to the last.
                        if ((screen >= 0 && screen <= 3)) {
                            if (menuSelection <= 0) {
                                menuSelection = menuCount - 1;
                            } else {
                                --menuSelection;
                            }
                        } else {

                            if (screen == 8) {// scroll
                                if (firstLine > 0) {
                                    --firstLine;
                                }
                            }
                            if (screen == 7) {// scroll
                                if (firstLine > 0) {
                                    --firstLine;
                                }
                            }

                        }
                        // UP asks for a dash only once a key has been released since the jump
                        // started (awaitingRelease) and while the catcher has not dashed.
                        if (!catcher.hasDashed && !awaitingRelease) {
                            dashRequested = true;
                        }


                    } else if (getGameAction(lastKey) == LEFT) {
                        if (screen == 12) {// sound
                            // Volume steps down by 10 and stops at 0, for example 20, 10, 0.
                            if (volume != 0) {
                                volume -= 10;
                                soundManager.setVolume(volume);
                            }
                        }
                    } else if (getGameAction(lastKey) == RIGHT) {

                        if (screen == 12) {// sound
                            // Volume steps up by 10 to at most 100, and the new value goes to the
                            // sound manager at once.
                            if (volume < 100) {
                                volume += 10;
                                soundManager.setVolume(volume);
                            }

                        }
                    } else {
                        // # ends the level in play at once and shows the details screen, except
                        // on level 18.
                        if (lastKey == KEY_POUND && screen == 6) {
                            // With levelStart at 0, the next computed levelTime is the seconds
                            // since the epoch minus the paused time, far above timeLimit. So while
                            // the screen stays on play, as on level 18, the next tick also ends
                            // the level and shows the details screen.
                            levelStart = 0;
                            if (level != 18) {
                                screen = 10;
                            }
                        }
                    }

                    // Cleared only after handling, so one press is acted on per tick.
                    keyPending = false;
                }
                try {
                    switch (screen) {
                        case -1:
                            if (splashIndex == 0) {
                                // Each splash image stays up for splashDelay (2000 ms); after the
                                // second one, the main menu and its music start.
                                if (System.currentTimeMillis()
                                        - splashStart > splashDelay) {
                                    splashIndex = 1;
                                    splashStart = System.currentTimeMillis();
                                }
                            } else {
                                if (System.currentTimeMillis()
                                        - splashStart > splashDelay) {
                                    screen = 0;
                                    layoutMenu();

                                    soundManager.play(0);
                                }
                            }
                            break;



                        case 6:// game
                            // Catcher movement and catch checks run before the butterflies move in
                            // this tick.
                            catcher.update();
                            catcher.checkCatch();
                            try {
                                switch (level) {
                                    case 2:
                                        for (int i = 0; i < 4; ++i) {
                                            rainSprites[i].nextFrame();
                                        }
                                        if (levelTime >= 42 && levelTime <= 60) {
                                            // From second 42 the rainbow alpha rises one step per
                                            // tick until it reaches 50; from 5 that takes 45
                                            // ticks.
                                            if (rainbowAlpha < 50) {
                                                ++rainbowAlpha;
                                            }
                                        }

                                        break;
                                    case 5:
                                    case 9:
                                    case 10:
                                    case 12:
                                    case 13:
                                    case 16:
                                    case 17:
                                    case 18:
                                        for (int i = 0; i < 8; ++i) {
                                            // Each snow image falls 4 to 13 px per tick. Once it
                                            // is below 220 plus its height, it restarts at y -10
                                            // at a random x from 0 to 175 minus its width, which
                                            // keeps it on screen.
                                            int delta = 4 + Math.abs(random.nextInt() % 10);
                                            snowY[i] += delta;
                                            if (snowY[i] > 220 + snowImages[i].getHeight()) {
                                                snowY[i] = -10;
                                                snowX[i] = Math.abs(random.nextInt() % (176 - snowImages[i].getWidth()));
                                            }
                                        }

                                        break;
                                }
                            } catch (Exception e) {
                                System.out.println("caught in update level features " + e);
                            }

                            if (lifts != null) {
                                for (int i = 0; i < lifts.length; ++i) {
                                    boolean onLift = false;

                                    // The catcher counts as riding only if it overlaps the lift's
                                    // bounding box and enough of it is over the lift for the way
                                    // it faces. Facing right, the point a quarter into the catcher
                                    // must be left of the lift's right edge. Facing left, its
                                    // three-quarter point must be right of the lift's left edge.
                                    if (lifts[i].collidesWith(catcher, false)) {
                                        if ((catcher.facingRight
                                                && catcher.getX() + catcher.getWidth() / 4
                                                < lifts[i].getX() + lifts[i].getWidth())
                                                || (!catcher.facingRight
                                                && catcher.getX() + catcher.getWidth()
                                                * 3 / 4 > lifts[i].getX())) {
                                            onLift = true;
                                            // A riding catcher is put in state 1 with the walk
                                            // frames, starting from frame 0.
                                            catcher.state = 1;
                                            catcher.setFrameSequence(Catcher.walkFrames);
                                            catcher.setFrame(0);
                                        }
                                    }
                                    // The lift moves first and the rider follows: its reference
                                    // pixel is set half its height above the lift's top, 5 px
                                    // lower when the lift is going up.
                                    if (liftDown[i]) {
                                        lifts[i].setPosition(lifts[i].getX(),
                                                lifts[i].getY() + liftSpeeds[i]);
                                        if (onLift) {
                                            catcher.setRefPixelPosition(catcher.getRefPixelX(),
                                                    lifts[i].getY() - catcher.getHeight() / 2);
                                        }
                                    } else {
                                        lifts[i].setPosition(lifts[i].getX(),
                                                lifts[i].getY() - liftSpeeds[i]);
                                        if (onLift) {
                                            catcher.setRefPixelPosition(catcher.getRefPixelX(),
                                                    lifts[i].getY() - catcher.getHeight() / 2 + 5);
                                        }
                                    }
                                    // The turn is checked after moving, so a lift can pass its
                                    // bound by up to its speed. From y 36 at speed 5 a lift goes
                                    // down to 196, then up to 46 before turning again.
                                    if (lifts[i].getY() >= liftMaxY[i]) {
                                        liftDown[i] = false;
                                    } else if (lifts[i].getY() <= liftMinY[i]) {
                                        liftDown[i] = true;
                                    }
                                }
                            }

                            for (int i = 0; i < butterflies.length; ++i) {
                                // Each butterfly moves with a fresh random int every tick, whether
                                // caught or not.
                                butterflies[i].move(random.nextInt());

                                if (butterflies[i].caught) {
                                    if (butterflies[i].kind == 2 || comboLength == 2) {

                                        // The bonus sprite advances once for every caught
                                        // butterfly that meets the condition, so several such
                                        // butterflies speed up its animation. It is drawn at the
                                        // catch point, converted to a screen x.
                                        timeBonusSprite.nextFrame();
                                        timeBonusSprite.setPosition(catcher.catchX - scrollX, catcher.catchY);
                                        if (timeBonusSprite.getFrame() == timeBonusSprite.getFrameSequenceLength() - 1) {
                                            timeBonusSprite.setVisible(false);
                                            comboLength = 1;
                                            loadTimeBonus();

                                        }

                                    }

                                }

                            }

                            bonusButterfly.move(random.nextInt());

                            // The layer view follows scrollX, which scrollCamera changes.
                            layers.setViewWindow(scrollX, 0, 176, 220);



                            // For example, levelStart 10000, pausedTotal 3000 and now 25000 give
                            // (25000 - 13000) / 1000 = 12 s. On a 60 s level the details screen
                            // comes once 61 s are counted.
                            levelTime = (int) ((System.currentTimeMillis()
                                    - (levelStart + pausedTotal)) / 1000);
                            if (levelTime > timeLimit) {
                                screen = 10;
                            }

                            break;

                        case 9:
                            // New game: back to level 1 with score 0; the next-level screen then
                            // starts it on SELECT.
                            level = 1;
                            score = 0;
                            screen = 14;
                            break;

                        case 11:

                            // Reads the saved level, score and volume; if the read fails, the
                            // current values are used.
                            loadGame();
                            // The saved level is built again, as on NEXT LEVEL, in case another
                            // level was built in this session.
                            pausedTotal = 0;
                            catchCount = 0;
                            layers = null;
                            lifts = null;
                            timeBonusSprite = null;
                            loadBackground();
                            buildLevel();
                            levelStart = System.currentTimeMillis();// timer start
                            screen = 6;

                            break;

                        case 15:

                            System.gc();

                            break;

                    }
                } catch (Exception e) {
                    System.out.println("in update game :" + e);
                }


                // The menu music restarts on non-play screens when its player is not started.
                // Entering the pause menu stops the music.
                if (isShown()) {
                    if (screen == 6 || screen == -1
                            || screen == 3 || screen == 5) {
                        if (screen == 3) {
                            soundManager.stop();
                        }

                    } else {
                        // On any other screen, track 0 is restarted whenever its player is not
                        // running, so the menu tune keeps playing.
                        if (soundManager.players[0].getState() != Player.STARTED) {
                            soundManager.play(0);
                        }
                    }
                }
                // repaint only requests a paint; it does not wait for paint to run.
                repaint();
                // keep each frame at least 50 ms long
                if ((diff = (int) (System.currentTimeMillis() - time))
                        < 50) {
                    try {
                        Thread.sleep(50 - diff);
                    } catch (InterruptedException ie) {
                        // An interrupt while sleeping ends the loop and stops the sound.
                        stopped = true;
                        soundManager.stop();
                    }
                }

            } catch (Exception e) {
                System.out.println("Exception caught :" + e);
            }
        }
        // After the loop the sound stops and the midlet is destroyed, which closes the
        // application.
        soundManager.stop();
        midlet.destroyApp(true);


    }

    /**
     * World x of the tile layer, -96 after buildLevel.
     */
    final int getTilesX() {

        return tiles.getX();
    }

    /**
     * Moves the camera target 12 px per call in the given direction, or 4 px while the catcher is
     * in state 3, then eases scrollX toward it by a third of the gap plus one pixel. From scrollX
     * 0, moving right gives target 12 and scrollX 5. A second call gives target 24 and scrollX 5 +
     * 19 / 3 + 1 = 12.
     */
    final void scrollCamera(boolean left) {
        if (left) {
            if (catcher.state == 3) {
                cameraTarget -= 4;

            } else {
                cameraTarget -= 12;
            }
            if (scrollX < cameraTarget) {
                // The step never exceeds the gap, so scrollX settles exactly on the target.
                scrollX += ((cameraTarget) - scrollX) / 3 + 1;

            } else if (scrollX > cameraTarget) {
                scrollX -= (scrollX - (cameraTarget)) / 3 + 1;
            }
        } else {
            if (catcher.state == 3) {
                cameraTarget += 4;

            } else {

                cameraTarget += 12;
            }
            if (scrollX < cameraTarget) {
                scrollX += (cameraTarget - scrollX) / 3 + 1;

            } else if (scrollX > cameraTarget) {
                scrollX -= (scrollX - (cameraTarget)) / 3 + 1;
            }
        }
    }

    /**
     * True while scrollX is below scrollMax; at 568 the view's right edge reaches the map's end at
     * 744.
     */
    final boolean canScrollRight() {
        if (scrollX < scrollMax) {
            return (true);
        } else {
            return (false);
        }

    }

    /**
     * True while scrollX is above scrollMin, -96, the map's left edge.
     */
    final boolean canScrollLeft() {
        if (scrollX > scrollMin) {
            return (true);
        }
        return false;
    }

    /**
     * Brings back every hidden butterfly as visible, uncaught and reconfigured with a new random
     * int. catchCount goes to 0 only if at least one butterfly was hidden, and the bonus butterfly
     * is not included.
     */
    private void respawnButterflies() {
        for (int i = 0; i < butterflies.length; ++i) {
            if (!butterflies[i].isVisible()) {
                butterflies[i].setVisible(true);
                butterflies[i].caught = false;
                butterflies[i].configure(random.nextInt());
                catchCount = 0;
            }
        }
    }

    /**
     * Called by the platform when the canvas leaves the display. Play switches to the pause menu
     * with its start time recorded. Other screens, except the splash, the pause menu and the
     * press-select prompt, are stored in resumeScreen behind that prompt. Sound stops unless the
     * screen is the splash, play or the prompt.
     */
    protected final void hideNotify() {
        if (screen != -1 && screen != 6 && screen != 13) {
            soundManager.stop();
        }
        if (screen == 6) {
            pauseStart = System.currentTimeMillis();
            screen = 3;
            layoutMenu();
        } else if (screen != -1 && screen != 6 && screen != 3 && screen != 13) {
            resumeScreen = screen;
            screen = 13;
        }
    }

    protected final void showNotify() {
        // Repaints at once when the canvas returns, so the pause or press-select screen shows.
        repaint();
    }

    /**
     * Opens "db2" with create and adds the default progress as 12 bytes: level, score and volume
     * as big-endian ints. As the first record of a new store it gets ID 1, which saveGame and
     * loadGame use. It also sets the three fields to these defaults.
     */
    private void createSaveFile() {


        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        try {
            saveStore = RecordStore.openRecordStore("db2", true);
            level = 1;
            score = 0;
            volume = 20;
            dataOut.writeInt(level);
            dataOut.writeInt(score);
            dataOut.writeInt(volume);

        } catch (Exception e) {
            System.out.println("caught in create new record store" + e);
        }

        byte[] buffer = byteOut.toByteArray();

        try {
            // Adds a new record to the record store
            saveStore.addRecord(buffer, 0, buffer.length);
            dataOut.close();
        } catch (RecordStoreException ex) {
            System.out.println("caught in adding the record to record store " + ex);
        } catch (IOException ex) {
            System.out.println(" caught here" + ex);
        }

    }

    /**
     * Overwrites record 1 of "db2" with level, score and volume, in the order loadGame reads them,
     * then closes the store. A failing step is printed and the later steps still run.
     */
    private void saveGame() {

        try {
            saveStore = RecordStore.openRecordStore("db2", true);
        } catch (Exception e) {
            System.out.println(" caught in save" + e);
        }
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        try {
            dataOut.writeInt(level);
            dataOut.writeInt(score);
            dataOut.writeInt(volume);

        } catch (Exception e) {
            System.out.println(" caught in save " + e);
        }

        byte[] buffer = byteOut.toByteArray();

        try {
            // Overwrites the saved record
            saveStore.setRecord(1, buffer, 0, buffer.length);



        } catch (Exception e) {
            System.out.println("caught in adding the record to record store in save " + e);
        }

        try {
            saveStore.closeRecordStore();
            dataOut.close();
        } catch (Exception ex) {
            System.out.println(" caught in save 0" + ex);
        }

    }

    /**
     * Reads level, score and volume from record 1 in the order saveGame writes them. On failure,
     * fields read so far keep their new values and the rest stay as they were.
     */
    private void loadGame() {

        try {
            saveStore = RecordStore.openRecordStore("db2", true);
        } catch (Exception e) {
            System.out.println(" caught in load " + e);
        }
        try {

            // Intializes an input stream from the record store
            ByteArrayInputStream bais = new ByteArrayInputStream(
                    saveStore.getRecord(1));
            DataInputStream dataIn = new DataInputStream(bais);

            // The read order must match saveGame and createSaveFile: level, then score, then
            // volume.
            level = dataIn.readInt();
            score = dataIn.readInt();
            volume = dataIn.readInt();




            // Close the RecordStore
            saveStore.closeRecordStore();
            dataIn.close();
        } catch (RecordStoreException ex) {
            System.out.println(" caught in load 1" + ex);
        } catch (Exception ex) {
            System.out.println(" caught in load 2 " + ex);
        }
    }

    /**
     * Fills names and scores from the store. An empty store gets five default entries written;
     * otherwise the records are enumerated in compare order and read into the arrays from the last
     * index down, so index 0 gets the record compare orders last.
     */
    private void populateRecords() {
        try {
            if (scoreStore.getNumRecords() == 0) {
                writeScores(true);
            } else {
                // enumerate the record store using this comparator
                RecordEnumeration re = scoreStore.enumerateRecords(null, this, false);
                // Starts at the last index; with five records this fills indices 4 down to 0.
                int i = scoreCount - 1;
                while (re.hasNextElement()) {
                    byte[] raw = re.nextRecord();
                    DataInputStream dataIn = new DataInputStream(
                            new ByteArrayInputStream(raw, 0, raw.length));

                    scores[i] = dataIn.readInt();
                    names[i] = dataIn.readUTF();
                    dataIn.close();


                    --i;
                }
                scoreStore.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("caught in populate records " + e);
        }
    }

    /**
     * Writes the five entries as records, each a score int followed by a UTF name. With
     * defaultOnly, the arrays are first set to placeholder names with score 0. Otherwise the store
     * is deleted and recreated, the current arrays written, and then read back in compare order so
     * the arrays come out sorted. The store is closed at the end.
     */
    private void writeScores(boolean defaultOnly) {

        try {
            if (!defaultOnly) {
                RecordStore.deleteRecordStore("HighScore");
                scoreStore = RecordStore.
                        openRecordStore("HighScore", true);
            }

            for (int i = 0; i < scoreCount; ++i) {
                if (defaultOnly) {

                    // The placeholder name is six characters long, the same length as a typed name
                    // buffer.
                    names[i] = "XXXXXX";
                    scores[i] = 0;
                }
                // Intializes an output stream from the byte array
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dataOut =
                        new DataOutputStream(baos);

                dataOut.writeInt(scores[i]);
                dataOut.writeUTF(names[i]);
                dataOut.close();

                byte[] bytes = baos.toByteArray();
                scoreStore.addRecord(bytes, 0,
                        bytes.length);

            }
            if (!defaultOnly) {
                RecordEnumeration re = scoreStore.enumerateRecords(null, this, false);
                // Reading back from the last index down reorders the arrays after insertScore has
                // changed the last slot.
                int i = scoreCount - 1;
                while (re.hasNextElement()) {
                    byte[] raw = re.nextRecord();
                    DataInputStream dataIn = new DataInputStream(
                            new ByteArrayInputStream(raw, 0, raw.length));

                    scores[i] = dataIn.readInt();
                    names[i] = dataIn.readUTF();
                    dataIn.close();


                    --i;
                }
            }
            scoreStore.closeRecordStore();



        } catch (Exception e) {
            System.out.println("Record Store Writing exception " + e);
        }
    }

    /**
     * Puts the new score and the whole six-character name buffer in the lowest slot, the last
     * index, then rewrites the store so the table is sorted again. The parameter hides the score
     * field; run passes that field's value.
     */
    private void insertScore(int score) {

        scores[scoreCount - 1] = score;
        names[scoreCount - 1] = new String(nameChars);
        try {

            writeScores(false);
        } catch (Exception e) {
            System.out.println(" error in insert score " + e);
        }
    }

    /**
     * Orders records by comparing the text decoded from their raw bytes. Each record starts with
     * its score as a big-endian int, so for example 20 (00 00 00 14) comes before 100 (00 00 00
     * 64).
     */
    public final int compare(byte[] b1, byte[] b2) {
        int result = new String(b1).compareTo(new String(b2));
        if (result == 0) {
            return EQUIVALENT;
        } else if (result < 0) {
            return PRECEDES;
        } else {
            return FOLLOWS;
        }
    }

    /**
     * Multi-tap name entry on keys '2' to '9' (codes 50-57), and punctuation on '1' (code 49).
     * Pressing the same key within tapTimeout (3 s) replaces the last character with the next
     * letter on that key. After the letters comes the digit itself, then it wraps to the first
     * letter. For example, '5' pressed twice gives J then K.
     */
    protected final void keyReleased(int keyCode) {
        // Any key release, on any screen, allows the next UP to request a dash.
        awaitingRelease = false;
        if (screen == 16) {

            // Name editing stops once the name is confirmed, since confirming clears showName.
            if (showName) {
                if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
                    // A repeat of the same key before the deadline, with a character to change,
                    // steps nameLen back to rewrite the last slot. Each branch writes one
                    // character and steps nameLen forward again, so cycling never lengthens the
                    // name.
                    if (lastNameKey == keyCode
                            && lastTapTime > System.currentTimeMillis()
                            && nameLen > 0) { // cycle the previous character
                        --nameLen;
                        ++charCycle;
                        lastTapTime = System.currentTimeMillis() + tapTimeout;
                        lastNameKey = keyCode;
                        switch (keyCode) {
                            case KEY_NUM2: //A B C

                                // Three-letter keys give their letters for charCycle 0 to 2 and
                                // the digit at 3, then go back to the first letter with charCycle
                                // 0: key 2 gives A, B, C, 2, A.
                                if (charCycle < 3) {
                                    // 'A' + (keyCode - KEY_NUM2) * 3 is the first letter on the key.
                                    // For KEY_NUM5 that is 'A' + 9 = 'J'.
                                    nameChars[nameLen] = (char) ('A' + (keyCode - KEY_NUM2) * 3 + charCycle);
                                    ++nameLen;
                                } else if (charCycle == 3) {
                                    // The KEY_NUM constants equal the character codes of the
                                    // digits, so the cast writes the digit itself.
                                    nameChars[nameLen] = (char) keyCode;
                                    ++nameLen;
                                } else {
                                    charCycle = 0;
                                    nameChars[nameLen] = (char) ('A' + (keyCode - KEY_NUM2) * 3);
                                    ++nameLen;
                                }

                                break;
                            case KEY_NUM3: //D E F
                                if (charCycle < 3) {
                                    nameChars[nameLen] = (char) ('A' + (keyCode - KEY_NUM2) * 3 + charCycle);
                                    ++nameLen;
                                } else if (charCycle == 3) {
                                    nameChars[nameLen] = (char) keyCode;
                                    ++nameLen;
                                } else {
                                    charCycle = 0;
                                    nameChars[nameLen] = (char) ('A' + (keyCode - KEY_NUM2) * 3);
                                    ++nameLen;
                                }

                                break;
                            case KEY_NUM4: //G H I

                                if (charCycle < 3) {
                                    nameChars[nameLen] = (char) ('A' + (keyCode - KEY_NUM2) * 3 + charCycle);
                                    ++nameLen;
                                } else if (charCycle == 3) {
                                    nameChars[nameLen] = (char) keyCode;
                                    ++nameLen;
                                } else {
                                    charCycle = 0;
                                    nameChars[nameLen] = (char) ('A' + (keyCode - KEY_NUM2) * 3);
                                    ++nameLen;
                                }

                                break;
                            case KEY_NUM5: //J K L
                                if (charCycle < 3) {
                                    nameChars[nameLen] = (char) ('A' + (keyCode - KEY_NUM2) * 3 + charCycle);
                                    ++nameLen;
                                } else if (charCycle == 3) {
                                    nameChars[nameLen] = (char) keyCode;
                                    ++nameLen;
                                } else {
                                    charCycle = 0;
                                    nameChars[nameLen] = (char) ('A' + (keyCode - KEY_NUM2) * 3);
                                    ++nameLen;
                                }
                                break;
                            case KEY_NUM6: //M N O
                                if (charCycle < 3) {
                                    nameChars[nameLen] = (char) ('A' + (keyCode - KEY_NUM2) * 3 + charCycle);
                                    ++nameLen;
                                } else if (charCycle == 3) {
                                    nameChars[nameLen] = (char) keyCode;
                                    ++nameLen;
                                } else {
                                    charCycle = 0;
                                    nameChars[nameLen] = (char) ('A' + (keyCode - KEY_NUM2) * 3);
                                    ++nameLen;
                                }
                                break;
                            case KEY_NUM7: //P Q R S
                                // Key 7 has four letters, P to S, so its digit comes at cycle 4.
                                if (charCycle < 4) {
                                    nameChars[nameLen] = (char) ('A' + (keyCode - KEY_NUM2) * 3 + charCycle);
                                    ++nameLen;
                                } else if (charCycle == 4) {
                                    nameChars[nameLen] = (char) keyCode;
                                    ++nameLen;
                                } else {
                                    charCycle = 0;
                                    nameChars[nameLen] = (char) ('A' + (keyCode - KEY_NUM2) * 3);
                                    ++nameLen;
                                }
                                break;
                            case KEY_NUM8: //T U V
                                if (charCycle < 3) {
                                    // Keys 8 and 9 write from 'T' and 'W' directly. Key 7 holds
                                    // four letters, which shifts them off the three-per-key
                                    // formula: 'A' + 6 × 3 would give 'S'.
                                    nameChars[nameLen] = (char) ('T' + charCycle);
                                    ++nameLen;
                                } else if (charCycle == 3) {
                                    nameChars[nameLen] = (char) keyCode;
                                    ++nameLen;
                                } else {
                                    charCycle = 0;
                                    nameChars[nameLen] = 'T';
                                    ++nameLen;
                                }
                                break;
                            case KEY_NUM9: //W X Y Z
                                if (charCycle < 4) {
                                    nameChars[nameLen] = (char) ('W' + charCycle);
                                    ++nameLen;
                                } else if (charCycle == 4) {
                                    nameChars[nameLen] = (char) keyCode;
                                    ++nameLen;
                                } else {
                                    charCycle = 0;
                                    nameChars[nameLen] = 'W';
                                    ++nameLen;
                                }
                                break;
                            case KEY_NUM1:
                                // Key 1 cycles '-', '_', '+', ':', '?' and back to '-' with
                                // charCycle 0; it has no digit step.
                                switch (charCycle) {
                                    case 1:
                                        nameChars[nameLen] = '_';
                                        ++nameLen;
                                        break;
                                    case 2:
                                        nameChars[nameLen] = '+';
                                        ++nameLen;
                                        break;
                                    case 3:
                                        nameChars[nameLen] = ':';
                                        ++nameLen;
                                        break;
                                    case 4:
                                        nameChars[nameLen] = '?';
                                        ++nameLen;
                                        break;
                                    default:
                                        charCycle = 0;
                                        nameChars[nameLen] = '-';
                                        ++nameLen;
                                        break;
                                }
                                break;


                        }
                    } else if (nameLen < maxNameLength) {
                        // A different key, or the same key after the deadline, adds a new
                        // character only while fewer than six are entered, starting with the key's
                        // first letter.
                        charCycle = 0;
                        lastTapTime = System.currentTimeMillis() + tapTimeout;
                        lastNameKey = keyCode;
                        switch (keyCode) {
                            case KEY_NUM2: //A B C
                                nameChars[nameLen] = (char) ('A' + (keyCode - KEY_NUM2) * 3);
                                ++nameLen;
                                break;
                            case KEY_NUM3: //D E F
                                nameChars[nameLen] = (char) ('A' + (keyCode - KEY_NUM2) * 3);
                                ++nameLen;
                                break;
                            case KEY_NUM4: //G H I
                                nameChars[nameLen] = (char) ('A' + (keyCode - KEY_NUM2) * 3);
                                ++nameLen;
                                break;
                            case KEY_NUM5: //J K L
                                nameChars[nameLen] = (char) ('A' + (keyCode - KEY_NUM2) * 3);
                                ++nameLen;
                                break;
                            case KEY_NUM6: //M N O
                                nameChars[nameLen] = (char) ('A' + (keyCode - KEY_NUM2) * 3);
                                ++nameLen;
                                break;
                            case KEY_NUM7: //P Q R S
                                nameChars[nameLen] = (char) ('A' + (keyCode - KEY_NUM2) * 3);
                                ++nameLen;
                                break;
                            case KEY_NUM8: //T U V
                                nameChars[nameLen] = 'T';
                                ++nameLen;
                                break;
                            case KEY_NUM9: //W X Y Z
                                nameChars[nameLen] = 'W';
                                ++nameLen;
                                break;
                            case KEY_NUM1: //-
                                nameChars[nameLen] = '-';
                                ++nameLen;
                                break;

                        }
                    }
                } else if (keyCode == -8 && nameLen > 0) {
                    // Key -8 removes the last character and blanks its slot.
                    --nameLen;
                    nameChars[nameLen] = ' ';
                } else if (keyCode == -4) {
                    // Key -4 sets the deadline to now, so the next press of the same key adds a
                    // new character instead of cycling.
                    lastTapTime = System.currentTimeMillis();
                }
            }


        }
    }

    /**
     * Adds tint to each colour channel separately. The mask drops any carry, so a channel
     * wraps instead of spilling: 250 + 30 = 280 becomes 24. The result is built without alpha, so
     * the image is opaque.
     */
    private static Image tintImage(Image sourceImage, int tint,
            int sourceW, int sourceH) {
        int[] rgb = new int[sourceW * sourceH];


        sourceImage.getRGB(rgb, 0, sourceW,
                0, 0, sourceW, sourceH);
        int tmp;
        for (int i = rgb.length - 1; i >= 0; --i) {
            // For 0x102030 with tint 30, each channel gains 0x1E, giving 0x2E3E4E. The red sum is
            // masked on its own, so any carry out of red and the source alpha bits are dropped.
            tmp = rgb[i] + (tint << 16);
            tmp = (tmp & 0xff0000);
            // + binds tighter than &, so green is (rgb + (tint << 8)) & 0xff00. Blue is added
            // separately, so no carry from blue reaches green.
            tmp += rgb[i] + (tint << 8) & 0xff00;
            tmp += rgb[i] + tint & 0xff;
            rgb[i] = tmp;
        }
        // false tells createRGBImage to ignore alpha.
        return Image.createRGBImage(rgb,
                sourceW, sourceH, false);
    }

    /**
     * While a key is held on a menu screen, each repeat advances the cursor animation one extra
     * frame until it reaches frame 3.
     */
    protected final void keyRepeated(int keyCode) {

        if (screen == 0 || screen == 3 || screen == 1 || screen == 2) {
            if (cursor.getFrame() != 3) {
                cursor.nextFrame();
            }
        }
    }
}
