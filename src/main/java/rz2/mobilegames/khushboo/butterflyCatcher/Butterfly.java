/*
 * Moves one 25x25 butterfly sprite around the play field and reports its capture to the shared
 * ButterflyCanvas. configure picks a kind from the canvas level time and calls spawn, which
 * chooses the sprite row, variant and start point. move is then called with a random value to step
 * the butterfly, turn it at the field limits, animate it and let it react to flakes. Catcher reads
 * the package fields kind, variant and caught and calls onCaught, which marks the butterfly caught
 * so move stops changing its position, and adds score, catch count or time on the canvas.
 */
package rz2.mobilegames.khushboo.butterflyCatcher;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Represents a single butterfly sprite in the game.
 */
public final class Butterfly extends Sprite {

    /**
     * Wing-flap cycle within one sprite-sheet row; spawn adds row*4 to each entry, so each row
     * holds four frames and row 3 plays 12,13,14,15,14,13.
     */
    private static final int[] flapFrames = {0, 1, 2, 3, 2, 1};

    // Direction
    private int direction; // 0: right, 1: left, 2: up, 3: down,
    // 4. right-down, 5. left-down, 6: left-up, 7: right-up,

    // Position
    private int posX, posY;
    /**
     * Pixels added per move on each axis that changes, so a diagonal step moves speed in both x
     * and y.
     */
    private int speed;

    // Properties
    int kind;
    /**
     * Sprite-sheet row chosen in spawn; Catcher compares it between catches to build combos, so
     * two kind 0 butterflies in rows 0 and 1 do not continue a combo.
     */
    int variant;
    /**
     * Start side for spawn: 0 left (x -96), 1 right (x 675), 2 top (y 0), 3 bottom (y 184).
     */
    private int edge;
    boolean caught = false; // Caught status
    /**
     * Cleared by avoidObstacles when a kind 1 butterfly is put back at a flake start point; while
     * false, move leaves the position alone but still animates.
     */
    private boolean moving = true;// (obstacle)

    private ButterflyCanvas game;

    /**
     * Constructor to initialize a butterfly.
     * @param image sprite frames
     * @param kind butterfly type
     * @param speed movement per step
     * @param game the game canvas
     */
    public Butterfly(Image image, int kind, int speed, ButterflyCanvas game) {
        // Cuts the image into 25x25 frames, so frame indices count across the rows of the sheet.
        super(image, 25, 25);
        this.kind = kind;
        this.speed = speed;
        this.game = game;

        this.caught = false;
        try {
            Image.createImage("/arrow.png");
        } catch (Exception e) {
            System.out.println("caught" + e);
        }
    }

    /**
     * Spawns the butterfly at a random position with a random direction.
     * @param rand Random number generation
     */
    public final void spawn(int rand) {
        // Kind 4 keeps the unshifted row-0 frames and always starts on the bottom line at a random
        // x from 0 to 814, skipping the edge choice below.
        if (this.kind == 4) {
            this.setFrameSequence(flapFrames);
            // Math.abs of a remainder keeps the result in 0 to n-1 even for a negative rand, e.g.
            // rand -817 gives -2 and then 2.
            posX = Math.abs(rand % 815);
            posY = 184;
        } else {
            try {
                int[] frames = new int[flapFrames.length];
                int row;
                switch (this.kind) {
                    case 0:
                        row = 0 + Math.abs(rand % 3);
                        this.variant = row;
                        edge = Math.abs(rand % 4);
                        break;
                    case 1:
                        row = 3 + Math.abs(rand % 3);
                        this.variant = row;
                        // Kinds 1 and 2 start on the side away from the catcher: catcher x from
                        // -96 to 300 puts them on the right edge, x from 301 to 720 on the left
                        // edge; outside that range the edge is random.
                        if (game.catcher.getX() >= -96 && game.catcher.getX() <= 300) {
                            edge = 1;
                        } else if (game.catcher.getX() > 300 && game.catcher.getX() <= 720) {
                            edge = 0;
                        } else {
                            edge = Math.abs(rand % 4);
                        }
                        break;
                    case 2:
                        row = 7;
                        this.variant = 7;
                        if (game.catcher.getX() >= -96 && game.catcher.getX() <= 300) {
                            edge = 1;
                        } else if (game.catcher.getX() > 300 && game.catcher.getX() <= 720) {
                            edge = 0;
                        } else {
                            // Kind 2 only takes the left or right edge here, never top or bottom.
                            edge = Math.abs(rand % 2);
                        }
                        break;
                    case 3:
                        row = 6;
                        this.variant = 6;
                        edge = Math.abs(rand % 4);
                        break;
                    default:
                        row = 0;
                        this.variant = 0;
                        edge = Math.abs(rand % 4);
                }

                // Shifts the flap cycle to the chosen row, e.g. row 7 gives 28,29,30,31,30,29.
                for (int i = 0; i < flapFrames.length; i++) {
                    frames[i] = flapFrames[i] + (row * 4);
                }
                this.setFrameSequence(frames);
            } catch (Exception e1) {
                System.out.println(" caught in set frames butterfly " + e1);
            }

            // Side edges pick a random y from 0 to 183, top and bottom edges a random x from 0 to
            // 814; an edge outside 0 to 3 leaves the previous posX and posY.
            switch (edge) {
                case 0:
                    posX = -96;
                    posY = Math.abs(rand % 184);
                    break;
                case 1:
                    posX = 675;
                    posY = Math.abs(rand % 184);
                    break;
                case 2:
                    posX = Math.abs(rand % 815);
                    posY = 0;
                    break;
                case 3:
                    posX = Math.abs(rand % 815);
                    posY = 184;
                    break;
                default:
                    System.out.println("Invalid edge: " + edge);
            }
        }
        this.setPosition(posX, posY);
    }

    /**
     * Moves the butterfly based on its direction and velocity.
     * @param rand Random number generation
     */
    public final void move(int rand) {
        // A caught or stopped butterfly keeps its position, yet nextFrame and avoidObstacles still
        // run below, so it keeps flapping and a stopped one can be steered again.
        if (!this.caught && moving) {
            // spawn does not reset direction, so a reused butterfly keeps its last heading, while
            // a new one starts at 0, right.
            switch (direction) {
                case 0:
                    posX += speed; // Move right
                    break;
                case 1:
                    posX -= speed; // Move left
                    break;
                case 2:
                    posY -= speed; // Move up
                    break;
                case 3:
                    posY += speed; // Move down
                    break;
                case 4:
                    posX += speed;
                    posY += speed;
                    break; // right-down
                case 5:
                    posX -= speed;
                    posY += speed;
                    break; // left-down
                case 6:
                    posX -= speed;
                    posY -= speed;
                    break; // left-up
                case 7:
                    posX += speed;
                    posY -= speed;
                    break; // right-up
                default:
                    System.out.println("Invalid direction: " + direction);
            }

            // About one call in 19 picks a new direction from the same random value.
            if (rand % 19 == 0) {
                // Example: rand 38 passes the test and 38 % 8 gives direction 6, left-up; rand -38
                // also passes and gives 6 through Math.abs.
                direction = Math.abs(rand % 8);
            }

            // Handle screen edges
            if (posX < -96) {
                // Limits are checked after the random turn, so they win: x is held in -96..675 and
                // the direction is pointed back inside.
                posX = -96;
                direction = 0;
            } else if (posX >= 675) {
                posX = 675;
                direction = 1;
            }
            // The y check runs after the x check, so when both overflow its direction wins, e.g. x
            // -100 with y 5 ends at direction 3, down; y is held in 12..184.
            if (posY < 12) {
                posY = 12;
                direction = 3;
            } else if (posY >= 184) {
                posY = 184;
                direction = 2;
            }
            setPosition(posX, posY);
        }
        nextFrame();
        avoidObstacles();
    }

    /**
     * Hides the butterfly.
     */
    public final void hide() {
        this.setVisible(false);
    }

    /**
     * Configures the butterfly type based on the level time.
     * @param rand Random number generation
     */
    public final void configure(int rand) {

        // Checks run in this order, so levelTime 24 and 48, listed for both kind 1 and kind 3,
        // give kind 1; any value not listed gives kind 0.
        if (this.game.levelTime == 8 || this.game.levelTime == 16 || this.game.levelTime == 24
                || this.game.levelTime == 32 || this.game.levelTime == 40 || this.game.levelTime == 48
                || this.game.levelTime == 56) {
            kind = 1;
        } else if (this.game.levelTime == 15 || this.game.levelTime == 30 || this.game.levelTime == 45
                || this.game.levelTime == 55) {
            kind = 2;
        } else if (this.game.levelTime == 12 || this.game.levelTime == 24 || this.game.levelTime == 36
                || this.game.levelTime == 48) {
            kind = 3;
        } else {
            kind = 0;
        }
        edge = Math.abs(rand % 3);
        // spawn uses the new kind to choose frames, variant and start point.
        spawn(rand);
    }

    /**
     * Handles the event when the butterfly is caught.
     */
    public final void onCaught() {
        // Setting caught stops move from changing the position and makes Catcher.checkCatch skip
        // this butterfly.
        this.caught = true;
        game.catchCount++;

        // Kind 0 adds 5 points, kind 1 adds 10, kind 2 adds 5 to timeLimit and shows the bonus
        // sprite, kind 3 takes 10 from timeLimit; any other kind only counts the catch and gets
        // the combo check.
        if (kind == 0) {
            game.soundManager.play(1);
            game.score = game.score + 5;

        } else if (kind == 1) {
            game.soundManager.play(1);
            game.score = game.score + 10;

        } else if (kind == 2) {
            this.game.timeBonusSprite.setVisible(true);
            this.game.timeBonusSprite.setFrame(0);
            game.soundManager.play(1);
            game.timeLimit = game.timeLimit + 5;

        } else if (kind == 3) {
            game.soundManager.play(1);
            game.timeLimit = game.timeLimit - 10;

        }
        // For regular butterflies Catcher raises comboLength before calling this method, so the
        // second same-variant catch in a row adds another 5 to timeLimit; a third makes it 3 and
        // adds nothing.
        if (game.comboLength == 2) {
            game.timeBonusSprite.setVisible(true);
            game.timeBonusSprite.setFrame(0);
            game.soundManager.play(1);
            game.timeLimit = game.timeLimit + 5;

        }
    }

    /**
     * Steers or stops the butterfly when it touches a flake.
     */
    private void avoidObstacles() {
        // Only kind 1 reacts; each flake it overlaps at pixel level is handled in turn, so a later
        // flake in the array can override what an earlier one set.
        for (int i = 0; i < this.game.flakes.length; i++) {
            if (this.kind == 1 && this.collidesWith(game.flakes[i], true)) {
                // The catcher's reference x at least 50 pixels left of the butterfly sends it
                // right-up, at least 50 right sends it left-up, and closer than that it is moved
                // to the start point stored for this flake and stopped; e.g. posX 200 with the
                // catcher at 140 gives direction 7.
                if (this.game.catcher.getRefPixelX() <= this.posX - 50) {

                    moving = true;
                    this.direction = 7; // right-up
                } else if (this.game.catcher.getRefPixelX() >= this.posX + 50) {
                    moving = true;
                    this.direction = 6; // left-up
                } else {
                    // level counts from 1, so the tables need a row per level and an entry per
                    // flake index.
                    this.setRefPixelPosition(this.game.startXs[this.game.level - 1][i], this.game.startYs[this.game.level - 1][i]);
                    // move() goes on from posX and posY once the butterfly is set moving again.
                    posX = this.getX();
                    posY = this.getY();
                    this.moving = false;
                }

            }
        }
    }
}
