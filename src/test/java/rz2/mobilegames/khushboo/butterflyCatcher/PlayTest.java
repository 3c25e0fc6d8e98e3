package rz2.mobilegames.khushboo.butterflyCatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class PlayTest extends Phone {

    /** Job 3: START > NEW GAME starts level 1 at score 0 through NEXT LEVEL. */
    @Test
    public void newGameStartsLevelOneAtScoreZero() {
        mainMenu();
        game.level = 5;
        game.score = 40;
        keys(SELECT, SELECT);
        waitFor(() -> screen() == 14);
        assertEquals(1, game.level);
        assertEquals(0, game.score);
        key(SELECT);
        waitFor(() -> screen() == 6);
        // Level 1 starts with a 60 s limit and its clock at 0.
        assertEquals(60, game.timeLimit);
        assertEquals(0, game.levelTime);
    }

    /** Job 4: a first press against the facing only turns, then walking, a jump, one dash. */
    @Test
    public void catcherTurnsWalksJumpsAndDashesOnce() {
        newGame();
        Catcher c = game.catcher;
        // Wait for state 1 before moving, as these steps use it.
        waitFor(() -> c.state == 1);
        int x = c.getRefPixelX();
        // The catcher starts facing right, so a first LEFT only turns.
        hold(LEFT, () -> !c.facingRight);
        assertEquals("the first press only turns", x, c.getRefPixelX());
        // More than 10 px shows the catcher walked.
        hold(LEFT, () -> c.getRefPixelX() < x - 10);

        // UP from state 1 jumps (2), then 3 in the air; UP in the air dashes (4); a second dash in
        // one jump is refused.
        hold(UP, () -> c.state == 2);
        waitFor(() -> c.state == 3);
        hold(UP, () -> c.state == 4);
        waitFor(() -> c.state == 3);
        hold(UP, () -> {
            sleep(150);
            return true;
        });
        assertNotEquals("one dash a jump", 4, c.state);

        // A ceiling above the top of a jump stops the dash under it.
        game.tiles.fillCells(0, 2, 70, 2, 4);
        c.setRefPixelPosition(130, 120);
        waitFor(() -> c.state == 1 && c.getY() > 140);
        hold(UP, () -> c.state == 2);
        waitFor(() -> c.state == 3);
        hold(UP, () -> c.hasDashed);
        waitFor(() -> c.state == 1);
        int steps = (Integer) get(c, "dashIndex");
        // Fewer than six steps shows the ceiling cut the dash short.
        assertTrue("dash steps " + steps, steps < 6);
    }

    /** Tiles block the way, a lift carries the catcher, and a fall ends at the start point. */
    @Test
    public void tilesBlockLiftsCarryAndAFallRespawns() {
        newGame();
        Catcher c = game.catcher;
        waitFor(() -> c.state == 1);
        // Level 1's platform at tile columns 10-14 ends at x 84, left of the start.
        hold(LEFT, () -> {
            sleep(1500);
            return true;
        });
        // 84 is the platform's right end, from the comment above.
        assertTrue("stopped at x " + c.getRefPixelX(), c.getRefPixelX() >= 84);

        // Off the map to the right and below, so the catcher falls out and comes back at x 36 with
        // the view at 0.
        c.setRefPixelPosition(300, 400);
        waitFor(() -> c.getRefPixelX() == 36);
        assertEquals(0, game.scrollX);

        // # ends level 1; SELECT twice goes through the details and NEXT LEVEL to level 2, which
        // has a lift.
        key(HASH);
        keys(SELECT, SELECT);
        waitFor(() -> screen() == 6);
        Sprite lift = ((Sprite[]) get("lifts"))[0];
        c.setRefPixelPosition(lift.getX() + 18, lift.getY() - 30);
        // Wait for the lift to finish going down, so what follows measures a rise.
        waitFor(() -> ((boolean[]) get("liftDown"))[0]);
        waitFor(() -> !((boolean[]) get("liftDown"))[0]);
        int liftY = lift.getY(), y = c.getRefPixelY();
        waitFor(() -> lift.getY() < liftY - 30);
        // The catcher rose with the lift by most of its 30 px.
        assertTrue("carried up", c.getRefPixelY() < y - 25);
        assertEquals(1, c.state);
    }

    /** Job 5: catches score, fly to the jar, and come back once five have landed. */
    @Test
    public void catchesScoreFlyToTheJarAndComeBackAfterFive() {
        newGame();
        hideButterflies();
        Catcher c = game.catcher;
        waitFor(() -> c.state == 1);
        for (int i = 0; i < 5; ++i) {
            Butterfly b = game.butterflies[i];
            int score = game.score;
            // 20 px inside the catcher's box, so the two sprites overlap.
            place(b, c.getX() + 20, c.getY() + 20);
            waitFor(() -> b.caught);
            assertEquals("kind 0 gives 5", score + 5, game.score);
            if (i < 4) {
                // The fifth is not waited for: once it lands every butterfly comes back, so it may
                // already be visible again.
                waitFor(() -> !b.isVisible());
            }
        }
        waitFor(() -> game.butterflies[0].isVisible() && !game.butterflies[0].caught);
        assertEquals(0, game.catchCount);
    }

    /** Score or time by kind, the bonus butterfly, and the combo on two of one colour. */
    @Test
    public void catchRulesByKindAndTheCombo() {
        newGame();
        key(SOFT2);
        assertEquals("paused, so only these calls catch", 3, screen());
        hideButterflies();
        // Rows are kind, score added, time added: kinds 0 and 1 score, 2 adds 5 s, 3 takes 10 s.
        int[][] kinds = {{0, 5, 0}, {1, 10, 0}, {2, 0, 5}, {3, 0, -10}};
        for (int k = 0; k < 4; ++k) {
            int score = game.score, time = game.timeLimit;
            // Colour k, so no two of the first four catches share a colour.
            catchOne(k, kinds[k][0], k);
            assertEquals(score + kinds[k][1], game.score);
            assertEquals(time + kinds[k][2], game.timeLimit);
        }
        Sprite popup = game.timeBonusSprite;
        int score = game.score, time = game.timeLimit;
        // The same colour 3 as the last catch makes a combo.
        catchOne(4, 1, 3);
        assertEquals("a combo adds 5 s", time + 5, game.timeLimit);
        assertEquals(score + 10, game.score);
        assertEquals(1, game.comboBonus);
        // The combo shows a new popup sprite.
        assertNotSame(popup, game.timeBonusSprite);
        assertTrue(game.timeBonusSprite.isVisible());

        time = game.timeLimit;
        // Colour 4 between two colour 3 catches breaks the pair.
        catchOne(5, 1, 4);
        catchOne(6, 1, 3);
        assertEquals("no combo across colours", time, game.timeLimit);

        score = game.score;
        place(game.bonusButterfly, game.catcher.getX() + 20, game.catcher.getY() + 20);
        game.catcher.checkCatch();
        assertEquals(score + 50, game.score);
    }

    /** A kind 1 butterfly at a flake flies up and away from the catcher, or parks when it is near. */
    @Test
    public void kindOneButterfliesFlyAwayOrParkAtAFlake() {
        newGame();
        key(SOFT2);
        hideButterflies();
        Butterfly b = game.butterflies[6];
        Sprite flake = game.flakes[5];
        // The catcher 100 px right of the flake, then 100 px left of it.
        int[] catcherXs = {flake.getX() + 100, flake.getX() - 100};
        int[] directions = {6, 7};
        for (int k = 0; k < 2; ++k) {
            game.catcher.setRefPixelPosition(catcherXs[k], 180);
            place(b, flake.getX(), flake.getY());
            b.move(1);
            assertEquals(directions[k], get(b, "direction"));
        }
        // With the catcher at the flake, the butterfly stays put at its stored start point.
        game.catcher.setRefPixelPosition(flake.getX(), 180);
        place(b, flake.getX(), flake.getY());
        b.move(1);
        assertEquals(false, get(b, "moving"));
        assertEquals(game.startXs[0][5], b.getRefPixelX());
        assertEquals(game.startYs[0][5], b.getRefPixelY());
    }

    /** Job 6: level 2's lightning, rain and rainbow, snow on a snow level, the time bar, the score. */
    @Test
    public void levelEffectsAndTheHud() {
        newGame();
        key(HASH);
        keys(SELECT, SELECT);
        waitFor(() -> screen() == 6 && game.level == 2);
        hideButterflies();
        // Level 2's sky before any effect.
        int background = 0x46505a;
        // Second 5 falls in the lightning, 21 in the rain, and 45 after it, when the rainbow fades
        // in.
        atSecond(5);
        // 60 * 176 + 88 is row 60, the middle column of the 176 px wide screen.
        assertEquals("lightning", 0xffffb4, shot()[60 * 176 + 88]);
        atSecond(21);
        int rain = shot()[60 * 176 + 88];
        assertTrue(Integer.toHexString(rain), rain != background && rain != 0xffffb4);
        atSecond(45);
        waitFor(() -> (Integer) get("rainbowAlpha") > 20);
        int[] sky = shot();
        assertNotEquals("rainbow over the tinted sky", 0x646e78, sky[60 * 176 + 88]);
        // Row 5: x 35 is green and x 49 red, either side of x 45.
        assertEquals("time bar", 0x00c800, sky[5 * 176 + 30 + 15 - 10]);
        assertEquals(0xff0000, sky[5 * 176 + 30 + 15 + 4]);

        game.score = 50;
        // Row 15, x 116 is white for a two-digit score and not for one digit.
        assertEquals("the score's first digit", 0xffffff, shot()[15 * 176 + 116]);
        game.score = 5;
        assertNotEquals(0xffffff, shot()[15 * 176 + 116]);

        key(HASH);
        // Set to 4, so NEXT LEVEL leads to level 5, a snow level.
        game.level = 4;
        keys(SELECT, SELECT);
        waitFor(() -> screen() == 6 && game.level == 5);
        atSecond(12);
        boolean snow = false;
        int[] pixels = shot();
        for (int i = 0; i < pixels.length; ++i) {
            // 0xfffafa is the snow colour.
            snow |= pixels[i] == 0xfffafa;
        }
        assertTrue("snow", snow);
    }

    /** Job 7: time past the limit, or #, opens LEVEL DETAILS; SELECT goes on to the next level. */
    @Test
    public void levelEndsWithItsTalliesAndSelectGoesToTheNextLevel() {
        newGame();
        hideButterflies();
        game.redCaught = 3;
        game.timeLimit = -1;
        waitFor(() -> screen() == 10);
        // The tally stays on LEVEL DETAILS and is cleared only after NEXT LEVEL opens.
        assertEquals(3, game.redCaught);
        key(SELECT);
        assertEquals(14, screen());
        assertEquals(2, game.level);
        waitFor(() -> game.redCaught == 0);
        key(SELECT);
        waitFor(() -> screen() == 6);
        // # ends the level during play too.
        key(HASH);
        assertEquals(10, screen());
    }

    /** Job 8: the pause menu; paused time is not counted; SOUNDS; MAIN MENU through the confirm. */
    @Test
    public void pauseResumesWithoutCountingThePause() {
        newGame();
        key(SOFT2);
        assertEquals(3, screen());
        // A 2.1 s pause must not count: levelTime is still 0 after resuming.
        sleep(2100);
        key(SELECT);
        assertEquals(6, screen());
        sleep(100);
        assertEquals(0, game.levelTime);

        game.score = 25;
        key(SOFT2);
        keys(DOWN, SELECT);
        assertEquals(12, screen());
        // BACK from SOUNDS goes back to the pause menu.
        key(SOFT2);
        assertEquals(3, screen());
        assertEquals("the level's points stay", 25, game.score);
        // UP from the first pause item wraps to MAIN MENU, whose confirm is screen 5.
        keys(UP, SELECT);
        assertEquals(5, screen());
        key(SOFT2);
        assertEquals("NO goes back to the pause menu", 3, screen());
        // The second SELECT is YES.
        keys(UP, SELECT, SELECT);
        assertEquals(0, screen());
    }

    /** Job 15: losing the screen pauses play; on other screens it asks for SELECT to go back. */
    @Test
    public void interruptionPausesPlayOrAsksToContinue() {
        newGame();
        Display display = Display.getDisplay(midlet);
        // Another Displayable hides the canvas, as an incoming call would.
        display.setCurrent(new Form("call"));
        waitFor(() -> screen() == 3);
        display.setCurrent(game);
        mainMenu();
        keys(DOWN, DOWN, SELECT);
        display.setCurrent(new Form("call"));
        // Screen 13 asks for SELECT to continue.
        waitFor(() -> screen() == 13);
        display.setCurrent(game);
        // Wait until the canvas is shown again before pressing SELECT.
        waitFor(() -> game.isShown());
        key(SELECT);
        assertEquals(4, screen());
    }

    /** Hides every butterfly and forgets any catch made so far, so only a test's own catches count. */
    static void hideButterflies() {
        for (int i = 0; i < game.butterflies.length; ++i) {
            game.butterflies[i].setVisible(false);
            game.butterflies[i].caught = false;
        }
        game.bonusButterfly.setVisible(false);
        game.timeBonusSprite.setVisible(false);
        // -1 forgets the colour of the last catch, so no combo carries over.
        game.comboVariant = -1;
    }

    /** Puts butterfly i, of the given kind and colour, on the catcher and runs the catch. */
    static void catchOne(int i, int kind, int variant) {
        Butterfly b = game.butterflies[i];
        b.kind = kind;
        b.variant = variant;
        place(b, game.catcher.getX() + 20, game.catcher.getY() + 20);
        game.catcher.checkCatch();
        assertTrue(b.caught);
    }

    /** Shows a butterfly at x, y, where its own moves go on from. */
    static void place(Butterfly b, int x, int y) {
        set(b, "posX", x);
        set(b, "posY", y);
        // posX and posY are where the butterfly's own moves go on from; the sprite position alone
        // would be lost at its next move.
        b.setPosition(x, y);
        b.setVisible(true);
    }

    /** Sets the level clock so the run loop counts this many seconds. */
    static void atSecond(int seconds) {
        set("levelStart", System.currentTimeMillis() - seconds * 1000L - 500 - (Long) get("pausedTotal"));
        // Back-dated by the seconds plus 0.5 s and by the paused total, which the loop takes off;
        // 5 s gives now - 5500 - pausedTotal.
        waitFor(() -> game.levelTime == seconds);
    }

    /** The screen as paint draws it, one RGB value a pixel. */
    static int[] shot() {
        Image image = Image.createImage(176, 220);
        game.paint(image.getGraphics());
        int[] pixels = new int[176 * 220];
        image.getRGB(pixels, 0, 176, 0, 0, 176, 220);
        for (int i = 0; i < pixels.length; ++i) {
            // Alpha is dropped, so pixels compare as 0xRRGGBB.
            pixels[i] &= 0xffffff;
        }
        return pixels;
    }
}
