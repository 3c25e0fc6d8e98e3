/*
 * Drives the player sprite from key input, applies jump, dash and fall physics against the canvas
 * tile layer, scrolls the view and detects catches. handleInput turns a key state into a turn, a
 * walk step, a jump or a dash. update advances whichever of the states 1 to 4 is current, lands or
 * drops the sprite and ends with the per-level nudges of adjustForLevel. Horizontal moves go
 * through moveAndScroll, which reads the canvas tile map for the next column and either moves the
 * sprite or scrolls the camera. checkCatch writes counters, combo fields and bonus display on the
 * shared ButterflyCanvas and hands off to Butterfly.onCaught.
 */
package rz2.mobilegames.khushboo.butterflyCatcher;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Represents the main player character (catcher).
 */
public final class Catcher extends Sprite {

    /**
     * Walk cycle running through frames 0 to 5 and back; also set as the idle sequence after
     * landing, falls and catches.
     */
    public static int[] walkFrames = {
        0, 1, 2, 3, 4, 5, 4, 3, 2, 1
    };

    /**
     * Single frame shown while rising in a jump.
     */
    private static int[] jumpFrames = {
        7
    };

    /**
     * Dash sequence, stepped by nextFrame on every update in state 4.
     */
    private static int[] dropFrames = {
        10, 11, 12
    };

    /**
     * Set by checkCatch; update restores walkFrames once the catcher touches tiles while catching
     * is set.
     */
    private static int[] catchFrames = {
        14, 15, 16
    };

    int state; // 1 - on ground, 2 - jumping, 3 - falling, 4 - dashing
    boolean facingRight = true;
    /**
     * Pixels risen on each update of a jump, 85 in total over six updates, while x shifts 1 pixel
     * per update toward the facing side.
     */
    private int[] jumpHeights = {
        30, 25, 15, 10, 5, 0
    };
    /**
     * Horizontal pixels per walk step, picked by stepIndex; walk() keeps stepIndex at most 4, so
     * the last entry is never used there.
     */
    private int[] moveSteps = {
        3, 5, 6, 8, 10, 12
    };
    /**
     * Per-update rise of a dash, 95 pixels over six updates, with 2 pixels of x per update.
     */
    private int[] dashHeights = {
        40, 25, 15, 10, 5, 0
    };
    private int jumpIndex;
    private int stepIndex;
    private int dashIndex;
    /**
     * Downward speed while falling, reset to 0 whenever a fall starts and raised by gravity each
     * update up to 15: 3, 6, 9, 12, 15, 15...
     */
    private int fallSpeed = 0;
    private int gravity = 3;

    private ButterflyCanvas game;
    boolean hasDashed = false;
    /**
     * Set by checkCatch; update clears it and restores walkFrames the next time the catcher
     * touches tiles.
     */
    private boolean catching = false;
    /**
     * Written by checkCatch for kind 2 catches and when a combo reaches 2, taking the butterfly's
     * x and its y minus 40.
     */
    int catchX, catchY;

    public Catcher(ButterflyCanvas canvas, Image image, int width, int height) {
        super(image, width, height);
        this.game = canvas;

        // Reference pixel 30,30 is the point that every setRefPixelPosition and getRefPixelX/Y in
        // this class works with.
        this.defineReferencePixel(30, 30);

        // Collision box used from the start and restored at the end of checkCatch; during jumps
        // and dashes update ends with a 15x5 box at 19,50 instead.
        this.defineCollisionRectangle(5, 52, 15, 30);
        this.state = 1;
        this.setFrameSequence(walkFrames);
        this.setFrame(0);

        this.setRefPixelPosition(26, 110); // initial position
    }

    public final void handleInput(int keys) {
        // Only one of left, right and up is handled per call, in that priority, so holding up with
        // left walks without jumping.
        if ((keys & GameCanvas.LEFT_PRESSED) != 0) {
            // Pressing toward the other side only turns the sprite by mirroring and resets the
            // step cycle; movement starts on the next call that sees the same key.
            if (facingRight) {

                facingRight = false;
                setTransform(TRANS_MIRROR);
                setFrame(0);
                stepIndex = 0;
            } else {
                walk(true);
            }
        } else if ((keys & GameCanvas.RIGHT_PRESSED) != 0) {
            if (!facingRight) {

                facingRight = true;
                setTransform(TRANS_NONE);
                stepIndex = 0;
                this.setFrame(0);
            } else {
                walk(false);
            }
        } else if ((keys & GameCanvas.UP_PRESSED) != 0) {
            // Up from the ground starts a jump and up while falling may start the single dash; in
            // states 2 and 4 it changes no state.
            if (state != 3) {
                if (state != 2 && state != 4) {
                    state = 2; // jumping
                    setFrameSequence(jumpFrames);
                    setFrame(0);
                    jumpIndex = 0;
                    hasDashed = false;
                    // The canvas takes no dash request until a key is released, so the press
                    // that starts the jump does not also dash.
                    game.awaitingRelease = true;
                    game.soundManager.play(2);
                    stepIndex = 0;
                }
            } else {
                // state is 3 here, so only the hasDashed and dashRequested flags decide;
                // dashRequested is cleared so each dash needs it set again.
                if (!hasDashed && game.dashRequested) {
                    state = 4;
                    setFrameSequence(dropFrames);
                    setFrame(0);
                    dashIndex = 0;
                    hasDashed = true;
                    game.dashRequested = false;
                    game.soundManager.play(2);
                    stepIndex = 0;
                }
            }
            // Every up press also moves one step toward the facing side, so a jump or dash drifts
            // forward while the key is held.
            if (facingRight) {
                moveAndScroll(false);
            } else {
                moveAndScroll(true);
            }
        }
    }

    private void walk(boolean left) {
        // While falling the frame stays at 0 instead of stepping the walk animation.
        if (state != 3) {
            nextFrame();
        } else {
            setFrame(0);
        }
        // stepIndex advances by two per call: 0 becomes 2, 2 becomes 4, and 4 becomes 5, which
        // fails the test and wraps to 0, giving steps of 6, 10 and then 3 pixels.
        stepIndex++;
        if (stepIndex < moveSteps.length - 1) {
            stepIndex++;
        } else {
            stepIndex = 0;
        }
        moveAndScroll(left);
        System.out.println(" X : " + getX());
    }

    public final void update() {
        try {
            // Each update of a jump rises by the next jumpHeights entry; after the sixth the state
            // changes to falling with speed 0 and the walk frames.
            if (state == 2) {
                if (facingRight) {
                    setRefPixelPosition(getRefPixelX() + 1,
                            getRefPixelY() - jumpHeights[jumpIndex]);
                } else {
                    setRefPixelPosition(getRefPixelX() - 1,
                            getRefPixelY() - jumpHeights[jumpIndex]);
                }
                jumpIndex++;
                if (jumpIndex >= jumpHeights.length) {
                    state = 3; // fall
                    fallSpeed = 0;
                    setFrameSequence(walkFrames);
                    setFrame(0);
                }
                // Keeps the sprite top at least half its height below the screen top, so a jump or
                // dash cannot leave the view upward.
                if (getY() < (getHeight() / 2)) {
                    setPosition(getX(), (getHeight() / 2));
                }
            } else if (state == 4) {
                // The dash advances its animation every update, unlike the jump's single frame.
                nextFrame();
                if (facingRight) {
                    setRefPixelPosition(getRefPixelX() + 2,
                            getRefPixelY() - dashHeights[dashIndex]);
                } else {
                    setRefPixelPosition(getRefPixelX() - 2,
                            getRefPixelY() - dashHeights[dashIndex]);
                }
                dashIndex++;
                if (dashIndex >= dashHeights.length) {
                    // done dash -> fall
                    state = 3; // fall
                    fallSpeed = 0;
                    setFrameSequence(walkFrames);
                    setFrame(0);
                }
                if (getY() < (getHeight() / 2)) {
                    setPosition(getX(), (getHeight() / 2));
                }
            }
            // On the ground with no tile under the collision box, the catcher starts falling;
            // jumping and dashing are left alone here.
            if (!collidesWith(game.tiles, true) && state != 2 && state != 4) {
                if (state != 3) {
                    state = 3; // fall
                    fallSpeed = 0;
                }

            } else if (collidesWith(game.tiles, true)) {
                // Landing from a fall: rise pixel by pixel until clear of the tiles, then go back
                // down 1 so the box still overlaps them, which keeps the next update on the ground
                // instead of falling again.
                if (state == 3) {
                    while (collidesWith(game.tiles, true)) {
                        setRefPixelPosition(getRefPixelX(), getRefPixelY() - 1);
                    }
                    setRefPixelPosition(getRefPixelX(), getRefPixelY() + 1);
                    state = 1;
                    setFrameSequence(walkFrames);
                    setFrame(0);
                    // Set on landing, so a dash needs a new jump before it can happen; the
                    // flag is cleared only when a jump starts.
                    hasDashed = true;
                }
                if (catching) {
                    setFrameSequence(walkFrames);
                    setFrame(0);
                    catching = false;
                }
            }

            if (state == 3) {
                // The fall drops by the capped speed and then steps back out of the tiles the same
                // way, resting one pixel into them; the landing itself happens in the next
                // update's collision test.
                fallSpeed += gravity;
                if (fallSpeed >= 15) {
                    fallSpeed = 15;
                }
                this.setRefPixelPosition(getRefPixelX(), getRefPixelY() + fallSpeed);

                // step back up out of the tiles
                while (collidesWith(game.tiles, true)) {
                    setRefPixelPosition(getRefPixelX(), getRefPixelY() - 1);
                }
                setRefPixelPosition(getRefPixelX(), getRefPixelY() + 1);

                // Dropping more than a sprite height below the canvas bottom resets the camera to
                // x 0 and puts the catcher at its start point for the level; levels outside 1 to
                // 18 only get the camera reset, and the state stays 3, so the fall goes on from
                // there.
                if (getRefPixelY() > (game.getHeight() + getHeight())) {
                    game.scrollX = 0;
                    game.cameraTarget = 0;
                    game.layers.setViewWindow(game.scrollX, 0, 176, 220);

                    switch (game.level) {
                        case 1:
                            setRefPixelPosition(36, 96); // initial position
                            break;
                        case 2:
                            setRefPixelPosition(48, 180); // initial position in level 2
                            break;
                        case 3:
                            setRefPixelPosition(72, 180); // initial position in level 3
                            break;
                        case 4:
                            setRefPixelPosition(48, 180); // initial position in level 4
                            break;
                        case 5:
                            setRefPixelPosition(48, 144); // initial position in level 5
                            break;
                        case 6:
                            setRefPixelPosition(72, 180); // initial position in level 6
                            break;
                        case 7:
                            setRefPixelPosition(84, 180); // initial position in level 7
                            break;
                        case 8:
                            setRefPixelPosition(36, 180); // initial position in level 8
                            break;
                        case 9:
                            setRefPixelPosition(48, 180); // initial position in level 9
                            break;
                        case 10:
                            setRefPixelPosition(36, 180); // initial position in level 10
                            break;
                        case 11:
                            setRefPixelPosition(48, 96); // initial position in level 11
                            break;
                        case 12:
                            setRefPixelPosition(132, 120); // initial position in level 12
                            break;
                        case 13:
                            setRefPixelPosition(60, 180); // initial position in level 13
                            break;
                        case 14:
                            setRefPixelPosition(48, 144); // initial position in level 14
                            break;
                        case 15:
                            setRefPixelPosition(60, 120); // initial position in level 15
                            break;
                        case 16:
                            setRefPixelPosition(108, 156); // initial position in level 16
                            break;
                        case 17:
                            setRefPixelPosition(12, 144); // initial position in level 17
                            break;
                        case 18:
                            setRefPixelPosition(24, 132); // initial position in level 18
                            break;
                    }
                }
            }

            // collided with top tile
            if (state == 2 || state == 4) {
                // While rising, a full-height box at x 19 checks for a head hit on a tile; a hit
                // turns the move into a fall and pushes the catcher down until clear.
                defineCollisionRectangle(19, 0,
                        15, getHeight());
                if (collidesWith(game.tiles, true)) {
                    if (state == 4 && !hasDashed) {
                        hasDashed = true;
                    }
                    state = 3; // fall
                    fallSpeed = 0;
                    setFrameSequence(walkFrames);
                    int savedY = getRefPixelY();

                    while (collidesWith(game.tiles, true)) {
                        setRefPixelPosition(getRefPixelX(), getRefPixelY() + 1);
                    }
                    // If that push goes below y 220, the catcher is instead moved 6 pixels against
                    // its facing direction, back to its y before the push, and set on the ground;
                    // facing right at ref x 100 it ends at x 94.
                    if (getRefPixelY() > 220) {
                        int direction = 1;
                        if (facingRight) {
                            direction = -1;
                        }
                        setRefPixelPosition(getRefPixelX()
                                + direction * 6, savedY + 1);
                        state = 1;
                    }
                    // Moving back up 1 pixel undoes the final clearing step; on the sideways path
                    // it brings y back to its value before the push.
                    setRefPixelPosition(getRefPixelX(), getRefPixelY() - 1);
                }
                // The jump or dash then keeps a 15x5 box at 19,50 for the ground checks of the
                // next update.
                defineCollisionRectangle(19, 50,
                        15, 5);
            }

        } catch (Exception e) {
            System.out.println(" caught in detect collision : " + e);
        }
        adjustForLevel();

    }

    /**
     * On the ground in levels 7, 8, 10 and 12, a catcher whose x lies in a listed range is pushed
     * right 2 pixels at a time until past it, e.g. x -95 in level 7 goes to -93, -91, -89 and
     * stops; level 10 runs its own range and then the level 12 range.
     */
    private void adjustForLevel() {
        switch (game.level) {
            case 7:
            case 8:
                if (state == 1) {

                    while (getX() >= -100 && getX() <= -90) {
                        setRefPixelPosition(getRefPixelX() + 2, getRefPixelY());
                    }
                }
                break;

            case 10:
                if (state == 1) {

                    while (getX() >= -90 && getX() <= -80) {
                        setRefPixelPosition(getRefPixelX() + 2, getRefPixelY());
                    }
                }
                // No break here-> fall to case 12.
            case 12:
                if (state == 1) {

                    while (getX() >= -68 && getX() <= -52) {
                        setRefPixelPosition(getRefPixelX() + 2, getRefPixelY());
                    }
                }
                break;
        }
    }

    /**
     * Moves and scrolls the screen in the appropriate direction.
     */
    private void moveAndScroll(boolean left) {
        try {
            // Tile column next to the catcher in the walking direction
            int dir = -1;
            if (!left) {
                dir = 1;
            }
            // Column of the tile 4 pixels ahead, with 12-pixel tiles and the tile layer's x offset
            // taken off; e.g. ref x 100 facing right with offset 0 gives 104 / 12 = 8, and the
            // cell checked is column 9.
            int nextX = (getRefPixelX() + (dir << 2)) / 12 - (game.getTilesX() / 12);
            int nextY = getRefPixelY() / 12;

            // Validate nextY
            if (nextY < 0 || nextY >= 20) {
                // Rows outside 0 to 19 fall back to row 0, so the lookup always uses a row in that
                // range.
                nextY = 0;
            }

            // The column is clamped to 0 or 69 at the map ends; a non-zero cell, a painted tile,
            // blocks the move and returns before any position or camera change, while an exception
            // from getCell is only logged and the move goes ahead.
            int cell = 0;
            try {
                if (left) {

                    if (nextX > 0) {
                        cell = game.tiles.getCell(nextX - 1, nextY);
                    } else {
                        cell = game.tiles.getCell(0, nextY);
                    }
                } else {

                    if (nextX < 69) {
                        cell = game.tiles.getCell(nextX + 1, nextY);
                    } else {
                        cell = game.tiles.getCell(69, nextY);
                    }

                }

                if (cell != 0) {
                    return;
                }

            } catch (Exception e) {
                System.out.println("caught " + e);
            }

            // Move the catcher or scroll the view
            int step = 0;
            // Falling moves 2 pixels per scroll step, other states 8.
            if (left) {
                if (state == 3) {
                    step = 2;
                } else {
                    step = 8;
                }
                // Left: with scrolling possible, a ref x more than 88 past scrollX walks by
                // moveSteps[stepIndex], otherwise the camera scrolls and the catcher moves by
                // step; without scrolling it walks and stops at x -96.
                if (game.canScrollLeft()) {
                    if (getRefPixelX() > (game.scrollX + 176 - 88)) {
                        setRefPixelPosition(getRefPixelX() - moveSteps[stepIndex], getRefPixelY());
                    } else {
                        game.scrollCamera(true);
                        setRefPixelPosition(getRefPixelX() - step, getRefPixelY());
                    }
                } else {
                    setRefPixelPosition(getRefPixelX() - moveSteps[stepIndex], getRefPixelY());

                    if (getRefPixelX() <= -96) {
                        setRefPixelPosition(-96, getRefPixelY());
                    }
                }

            } else {
                if (game.canScrollRight()) {
                    if (state == 3) {
                        step = 2;
                    } else {
                        step = 8;
                    }
                    // Right uses the sprite's left x, not the ref pixel, against scrollX + 88:
                    // below it the catcher walks, at or above it the camera scrolls.
                    if (getX() < (game.scrollX + 88)) {
                        setRefPixelPosition(getRefPixelX() + moveSteps[stepIndex], getRefPixelY());
                    } else {
                        game.scrollCamera(false);
                        setRefPixelPosition(getRefPixelX() + step, getRefPixelY());
                    }
                } else {
                    setRefPixelPosition(getRefPixelX() + moveSteps[stepIndex], getRefPixelY());

                    // Without scrolling, the ref x is held to scrollX plus the view width 176,
                    // less a third of the sprite width.
                    if (getRefPixelX() > (game.scrollX + 176 - (getWidth() / 3))) {
                        setRefPixelPosition(game.scrollX + 176 - (getWidth() / 3), getRefPixelY());
                    }
                }
            }

        } catch (Exception e) {
            System.out.println("caught in screen scroll" + e);
        }

    }

    /**
     * Checks for collisions with butterflies and updates the game state.
     */
    public final void checkCatch() {
        // A full-height box at x 19 is used for catching, and the standing box is restored at the
        // end.
        defineCollisionRectangle(19, 0, 15, getHeight());

        // At most one regular butterfly is caught per call: the first in array order that overlaps
        // and is not already caught.
        for (int i = 0; i < game.butterflies.length; i++) {
            if (collidesWith(game.butterflies[i], true) && !game.butterflies[i].caught) {
                setFrameSequence(catchFrames);

                // Per-kind tallies on the canvas: kind 2 raises timeBonus and records the catch
                // point, kind 0 raises redCaught, kind 1 blackCaught and kind 3 penaltyPoints.
                if (game.butterflies[i].kind == 2) {
                    catchX = game.butterflies[i].getX();
                    catchY = game.butterflies[i].getY() - 40;
                    game.timeBonus = game.timeBonus + 1;

                } else if (game.butterflies[i].kind == 0) {
                    game.redCaught = game.redCaught + 1;

                } else if (game.butterflies[i].kind == 1) {
                    game.blackCaught = game.blackCaught + 1;

                } else if (game.butterflies[i].kind == 3) {
                    game.penaltyPoints = game.penaltyPoints + 1;
                }
                catching = true;
                // comboVariant -1 means no combo is running; catches with the same variant in a row
                // raise comboLength, and a different variant starts a new run.
                if (game.comboVariant == -1) {
                    game.comboLength = 1;
                    game.comboVariant = game.butterflies[i].variant;
                } else {
                    if (game.butterflies[i].variant == game.comboVariant) {
                        game.comboLength++;
                        game.comboBonus++;
                    } else {
                        game.timeBonusSprite.setVisible(false);
                        game.comboLength = 1;
                        game.comboVariant = game.butterflies[i].variant;
                    }
                }
                // Reaching exactly 2 loads the combo bonus and moves the catch point to this
                // butterfly; onCaught, called after, reads the same comboLength and adds 5 to
                // timeLimit.
                if (game.comboLength == 2) {
                    game.loadComboBonus();
                    catchX = game.butterflies[i].getX();
                    catchY = game.butterflies[i].getY() - 40;
                }
                game.butterflies[i].onCaught();
                break;
            }
        }

        // The bonus butterfly is tested on its own after the loop, so one call can catch both it
        // and a regular butterfly; it adds 50 to score on top of what onCaught gives, and this
        // method does not change the combo fields for it.
        if (collidesWith(game.bonusButterfly, true) && !game.bonusButterfly.caught) {

            setFrameSequence(catchFrames);
            game.bonusButterfly.onCaught();
            game.score = game.score + 50;

        }
        defineCollisionRectangle(5, 52, 15, 30);
    }
}
