/*
 * Tracks the player's vehicle: its speed, its distance along the track, a state machine for
 * lift-and-drop braking and per-type actions, and the sprite frames and collision boxes derived
 * from these. update animates the sprite, turns speed into track distance and advances the game's
 * segment index, eases speed toward maxSpeed, rebuilds bodyBox and sensorBox, and counts
 * stateTimer down to return to state 0. brake, startAction, takeDamage and accelerate change speed
 * and state between updates, and initialize sets the limits that depend on type. The inherited x,
 * y, width and height serve as both screen position and collision bounds, and draw layers extra
 * sprites on them by state and type.
 */
package NorriTor;

import javax.microedition.lcdui.Graphics;

public final class Car extends Bounds {
    public static final byte[] damageByState = {0, 0, 30, 15, 40, 15, 30, 20};

    /**
     * Total race distance; update stops adding to it once it reaches game.goalDistance.
     */
    int trackPos;
    /**
     * Distance within the current lap. It is compared with segment distances as cumulative end
     * points and is reduced by the last segment's distance when the index wraps.
     */
    int trackLap;
    int speed;


    /**
     * state 0 is normal driving, and 1 is the rise-and-fall set up by brake or by startAction for
     * types 1 and 7. States 2 to 7 are the timed actions that startAction gives the other types.
     * steer 0, 1 or 2 picks the sprite row.
     */
    byte steer, // Steering value.
    type, // Type of car.
    state;

    /**
     * meter refills by 15 per update up to 1000, but only while stateTimer is 0 and active is
     * false, so from empty it takes 67 updates. startAction empties it.
     */
    public int meter, stateTimer, framesSinceHit;

    boolean brakeHeld, active;

    private int frameIndex;
    private int frameTimer;
    private int maxSpeed;
    private int accelDivisor;

    /**
     * brakeCounter is how many pixels the car is currently raised; brakeTarget is the peak it
     * climbs to before dropping back.
     */
    private int brakeCounter;
    private int brakeTarget;

    private int spriteX, spriteY;
    int frameWidth;
    private int baseHeight;


    private int accum;

    private byte hitFlash;
    byte hintTimer;
    private byte blinkTimer, blinkFrame;

    private boolean braking;

    private GameScreen game;
    Bounds sensorBox;
    private Bounds bodyBox;

    private byte animFrame;


    public Car(GameScreen game) {

        this.game = game;
        sensorBox = new Bounds();
        bodyBox = new Bounds();

        initialize((byte) 0);

    }

    public final boolean update() {

        boolean animated = false;

        /* Sprite animation. */

        if (frameTimer <= 0) {

            // States 1 and 6 keep their current frame, but the timer is still reset to 35 and
            // update still returns true.
            if (state == 0 ||
                    state == 2 ||
                    state == 3 ||
                    state == 4 ||
                    state == 7 ||
                    state == 5) {

                frameIndex++;

                if (frameIndex > 3)
                    frameIndex = 0;

                spriteX = frameWidth * frameIndex;

                if (type == 2) {
                    switch (steer) { // This car type uses other rows in its spritesheet
                        case 0:
                            spriteY = 0;
                            break;

                        case 1:
                            spriteY = 135;
                            break;

                        case 2:
                            spriteY = 90;
                            break;
                    }
                } else {
                    switch (steer) {
                        case 0:
                            spriteY = 0;
                            break;

                        case 1:
                            spriteY = 90;
                            break;

                        case 2:
                            spriteY = 45;
                            break;
                    }
                }

            }
            frameTimer = 35;

            animated = true;

        }

        if (state == 1) {

            // In state 1, types 1 and 7 show the fifth column (x offset 4*45=180) and other types
            // show the first column, using the same steer rows as the animation.
            if (type == 1 || type == 7) {
                spriteX = 4 * frameWidth;

                switch (steer) {
                    case 0:
                        spriteY = 0;
                        break;

                    case 1:
                        spriteY = 90;
                        break;

                    case 2:
                        spriteY = 45;
                        break;
                }

            } else {


                if (type == 2) {
                    switch (steer) {
                        case 0:
                            spriteX = 0;
                            spriteY = 0;
                            break;

                        case 1:
                            spriteX = 0;
                            spriteY = 135;
                            break;

                        case 2:
                            spriteX = 0;
                            spriteY = 90;
                            break;
                    }
                } else {
                    switch (steer) {
                        case 0:
                            spriteX = 0;
                            spriteY = 0;
                            break;

                        case 1:
                            spriteX = 0;
                            spriteY = 90;
                            break;

                        case 2:
                            spriteX = 0;
                            spriteY = 45;
                            break;
                    }
                }
            }

            // The car climbs one pixel per update until brakeCounter reaches brakeTarget, then
            // sinks one pixel per update. When the counter reaches 0 it returns to state 0 at
            // y=176-45-3=128. A target of 10 takes about 22 updates.
            if (braking) {

                if (brakeCounter < brakeTarget) {

                    y--;

                    brakeCounter++;

                } else {
                    braking = false;

                }

            } else {

                if (brakeCounter > 0) {

                    y++;

                    brakeCounter--;

                } else if (brakeCounter <= 0) {

                    if (active)
                        active = false;

                    state = 0;
                    y = (176 - baseHeight - 3);
                    brakeCounter = 0;
                    brakeTarget = 0;

                }

            }

        }

        /* Update car position. */
        accum += speed / 80;

        // Each update adds speed/80 to accum and moves accum/16 units, keeping the remainder. At
        // speed 1600 that adds 20, so the car moves one unit and carries 4.
        if (trackPos < game.goalDistance) {
            trackLap += accum / 16;
            trackPos += accum / 16;

        }

        accum %= 16;

        // At most one segment is passed per update. Wrapping to 0 subtracts the last segment's
        // distance, so trackLap restarts within the new lap.
        if (trackLap > game.track.segments[game.track.segmentIndex].distance) {

            game.track.segmentIndex++;

            if (game.track.segmentIndex >= game.track.segments.length) {
                game.track.segmentIndex = 0;
                trackLap -= game.track.segments[game.track.segments.length - 1].distance;
            }
        }

        /* Acceleration and speed. */
        if (brakeHeld) {
            // While brakeHeld is set, speed falls by maxSpeed/(120-20*boost). boostTable values
            // must not be 6 or the divisor is zero.
            speed -= maxSpeed / (120 - 20 * GameData.boostTable[type]);

            if (speed < 0)
                speed = 0;

        } else {
            // Closes 1/accelDivisor of the gap to maxSpeed, plus 1. With maxSpeed 1560, divisor
            // 160 and speed 0, this gives 9+1=10.
            speed = (speed + (maxSpeed - speed) / accelDivisor) + 1;
        }

        // Movement above used the speed before this clamp, so a boost from accelerate past
        // maxSpeed counts for one move before being cut back.
        if (speed >= maxSpeed)
            speed = maxSpeed;

        /* Frame timers. */
        if (speed > 1800) {
            // The frame timer drops by 35, 18, 12 or 9 per update, so after each reset to 35 the
            // sprite advances every 1, 2, 3 or 4 updates. At speed 1200 the timer goes 35, 17, -1.
            frameTimer -= 35;

        } else if (speed > 1500) {
            frameTimer -= 35;

        } else if (speed > 1000) {
            frameTimer -= 18;

        } else if (speed > 500) {
            frameTimer -= 12;

        } else {
            frameTimer -= 9;

        }

        if (hintTimer > 0)
            hintTimer--;

        /* And finally collision boxes. */
        if (state == 3) {

            // In state 3 the whole sprite rectangle is the body. Otherwise the body is inset 5
            // pixels on each side and ends 10 rows above the bottom edge, 20 rows tall for type 6
            // and 10 rows for the rest.
            bodyBox.x = x;
            bodyBox.y = y;
            bodyBox.width = width;
            bodyBox.height = height;

        } else if (type == 6) {

            bodyBox.x = x + 5;
            bodyBox.y = y + height - 30;
            bodyBox.width = width - 10;
            bodyBox.height = 20;

        } else {

            bodyBox.x = x + 5;
            bodyBox.y = (y + height) - 20;
            bodyBox.width = width - 10;
            bodyBox.height = 10;

        }

        // The sensor is the bottom 10 rows, inset 10 pixels per side, so it is 25 wide on a
        // 45-wide car.
        sensorBox.x = x + 10;
        sensorBox.y = (y + height) - 10;
        sensorBox.width = width - 20;
        sensorBox.height = 10;

        /* And state timer. */
        if (stateTimer > 0) {
            // When a timed action's counter hits zero, the car returns to state 0 and active
            // clears.
            stateTimer--;

            if (stateTimer <= 0) {
                state = 0;
                active = false;
            }

        } else {


            if (meter < 1000 && !active)
                meter += 15;

            if (meter >= 1000)
                meter = 1000;
        }

        framesSinceHit++;
        return animated;
    }


    ////////////////////
    // Public methods.
    ////////////////////

    final void brake(int val, int target) {

        // A positive val applies only in state 0, and nothing re-enters state 1. A val of 0 can
        // start the lift from any other state, cancelling a timed action by clearing stateTimer
        // and active.
        if (val > 0 && state != 0) {
            return;
        }

        if (state == 1) {
            return;
        }

        state = 1;
        speed -= val;
        brakeTarget = target;
        brakeCounter = 0;

        braking = true;

        stateTimer = 0;
        active = false;
        // Speed bottoms out at 1 here, not 0. For example, brake(300, 10) at speed 1000 leaves 700
        // and lifts the car 10 pixels.
        if (speed < 0)
            speed = 1;

    }

    /**
     * Starts the type's action without checking meter, then empties meter. Types 0 and 2 to 6
     * enter timed states, and types 3 to 5 also call game.dropPickup. Types 1 and 7 lift the car
     * by speed/60 pixels, which is 30 at speed 1800.
     */
    final void startAction() {

        /* Change state depending on type. */
        switch (type) {

            case 0:
                steer = 0;
                state = 2;
                stateTimer = 70;
                break;

            case 1:
                state = 1;

                brakeTarget = speed / 30 / 2;
                brakeCounter = 0;

                braking = true;
                break;

            case 2:
                steer = 0;
                state = 3;
                stateTimer = 40;
                animFrame = 0;
                break;

            case 3:
                steer = 0;
                state = 4;
                stateTimer = 16;
                game.dropPickup((byte) 1);
                break;

            case 4:
                steer = 0;
                state = 5;
                stateTimer = 16;
                game.dropPickup((byte) 0);
                break;

            case 5:
                steer = 0;
                state = 6;
                stateTimer = 16;
                game.dropPickup((byte) 1);
                break;

            case 6:
                state = 7;
                stateTimer = 100;
                break;

            case 7:
                brake(0, speed / 30 / 2);
                break;
        }

        // Set after the switch, so type 7 stays active even though brake cleared it.
        active = true;

        meter = 0;

        // No message in stages 1 and 2.
        if (game.stage != 1
                && game.stage != 2)
            game.showRandomMessage(3);

    }

    final void takeDamage(int val) {
        // Outside state 0 the hit is ignored, apart from the floor of 0 on speed applied below.
        if (state == 0) {

            // Subtract speed.
            speed -= val;
            hitFlash = 20;
            framesSinceHit = 0;
            if (game.stage != 1
                    && game.stage != 2)
                game.showRandomMessage(6);
        }

        if (speed < 0) {
            speed = 0;
        }


    }

    /**
     * Ignored in state 1. Moves speed a fifth of the way to maxSpeed+500, so maxSpeed 1560 and
     * speed 1000 give 1212. It also shows dust for 20 updates and zeroes blinkTimer so the next
     * draw flips the dust frame.
     */
    final void accelerate() {

        if (state == 1) {
            return;
        }


        // Calculate speed.
        /* Desired speed */
        speed = speed + ((maxSpeed + 500 - speed) / 5);

        hintTimer = 20;
        blinkTimer = 0;

        game.nitro++;
        if (game.stage != 1
                && game.stage != 2)
            game.showRandomMessage(0);
    }

    final void reset() {
        /* Reset state and steering. */
        state = 0;
        steer = 0;
        active = false;

        /* Reset nitro hint timer. */
        hintTimer = 0;
    }

    /**
     * Clears all motion and timer fields and sizes the car at 45x45. The left edge goes at 66,
     * centring the car on x=88, and the top at 176-45-3=128.
     */
    final void initialize(byte type) {

        this.type = type;

        speed = trackPos = trackLap = accum = 0;
        meter = framesSinceHit = hitFlash = hintTimer = blinkTimer = blinkFrame = 0;
        spriteX = spriteY = frameIndex = steer = state = 0;

        brakeHeld = active = false;

        frameTimer = 0;

        frameWidth = 45;

        baseHeight = 45;

        /* Collision size. */
        width = frameWidth;
        height = baseHeight;

        /* Position and middle of screen. */
        x = 88 - (frameWidth / 2);

        y = (176 - baseHeight - 3);

        /* And calculate speed. */
        maxSpeed = (240 * GameData.gearTable[type]) + 1320;
        // maxSpeed grows by 240 per gearTable step from 1320. speedTable must not be 9 or this
        // divisor is zero, and higher values close the speed gap faster.
        accelDivisor = 180 - (20 * GameData.speedTable[type]);

    }

    public final void draw(Graphics g) {

        // Cannon image 0 shows while stateTimer is above 8 and image 1 for the last 8 updates,
        // drawn 7 pixels above the car. The clip starts 5 pixels right of the image.
        if (state == 4 || state == 5 || state == 6) {
            if (stateTimer > 8) {

                g.setClip(x + 5, y - 7,
                        game.game.cannonImages[0].getWidth(),
                        game.game.cannonImages[0].getHeight());

                g.drawImage(game.game.cannonImages[0],
                        x, y - 7,
                        Graphics.TOP | Graphics.LEFT);

            } else {
                g.setClip(x + 5, y - 7,
                        game.game.cannonImages[1].getWidth(),
                        game.game.cannonImages[1].getHeight());

                g.drawImage(game.game.cannonImages[1],
                        x, y - 7,
                        Graphics.TOP | Graphics.LEFT);

            }
        }

        // State 2 alternates on each timer tick between two rows of the fifth sprite column,
        // underneath the car sprite drawn next.
        if (state == 2) {
            if (stateTimer % 2 == 0) {
                g.setClip(x, y, width, height);
                g.drawImage(game.game.selectedVehicleImage, x - (width << 2), y,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(x, y, width, height);
                g.drawImage(game.game.selectedVehicleImage, x - (width << 2), y - height,
                        Graphics.TOP | Graphics.LEFT);
            }

        }

        /* Draw vehicle. */
        if (hitFlash > 0 && hitFlash % 4 != 0) {
            // An empty clip hides the shadow and the car on frames where hitFlash%4 != 0. This
            // makes the car flicker.
            g.setClip(x, y, 0, 0);

        } else {

            // The shadow's y uses baseHeight, not y, so it stays at 165 for a 45-high car while
            // the car rises in state 1.
            g.setClip(x + 5, (176 - baseHeight) + height - 11,
                    game.game.vehicleShadow.getWidth(),
                    game.game.vehicleShadow.getHeight());

            g.drawImage(game.game.vehicleShadow,
                    x + 5, (176 - baseHeight) + height - 11,
                    Graphics.TOP | Graphics.LEFT);

            g.setClip(x, y, width, height);

            g.drawImage(game.game.selectedVehicleImage, x - spriteX, y - spriteY,
                    Graphics.TOP | Graphics.LEFT);


        }

        /* Nitro hint or hit graphic. */
        if (hitFlash > 0) {
            // hitFlash counts draw calls, not updates. Image 0 shows at 19, image 1 at 17 and 18,
            // inside the car's bounds even while the car itself flickers off.
            hitFlash--;
            g.setClip(x, y, width, height);

            if (hitFlash > 18) {
                g.drawImage(game.game.hitImages[0], x + 4,
                        y, Graphics.TOP | Graphics.LEFT);

            } else if (hitFlash > 16) {
                g.drawImage(game.game.hitImages[1], x + 4,
                        y, Graphics.TOP | Graphics.LEFT);

            }
        }

        if (hintTimer > 0) {

            if (type == 6 || type == 3) {
                /* Don't do this.*/
            } else {

                // Dust alternates with blinkFrame. Frame 0 shows rows 9 to 25 of the image's left
                // 46 columns, and frame 1 shows rows 1 to 17 of columns 46 to 91.
                if (blinkFrame == 0) {
                    g.setClip(x, y + 36 + 1, 46, 17);

                    g.drawImage(game.game.nitroDust, x, y + 36 - 8,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(x, y + 36 + 1, 46, 17);

                    g.drawImage(game.game.nitroDust, x - 46, y + 36,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        /* Extra animation for some car types. */
        switch (type) {

            case 2:
                g.setClip(x, y, width, height);

                if (state == 0 && steer == 0)
                    g.drawImage(game.game.selectedVehicleImage, x - spriteX, y - 45,
                            Graphics.TOP | Graphics.LEFT);

                if (state == 3) {

                    // In state 3 the overlay cycles rows 0, 45 and 90 of the fifth column,
                    // stepping when stateTimer is a multiple of 4.
                    if (stateTimer % 4 == 0)
                        animFrame = (byte) (animFrame >= 2 ? 0 : animFrame + 1);

                    g.drawImage(game.game.selectedVehicleImage, x - (width << 2), y - animFrame * 45,
                            Graphics.TOP | Graphics.LEFT);
                }

                break;

            case 6:
                g.setClip(x, y, width, height);

                // Type 6 in state 7 cycles three rows of the fifth column, holding each for 4
                // ticks out of every 12.
                if (state == 7) {
                    if ((stateTimer % 12) < 4)

                        g.drawImage(game.game.selectedVehicleImage, x - 4 * width, y,
                                Graphics.TOP | Graphics.LEFT);


                    else if ((stateTimer % 12) < 8)

                        g.drawImage(game.game.selectedVehicleImage, x - 4 * width, y - height,
                                Graphics.TOP | Graphics.LEFT);
                    else

                        g.drawImage(game.game.selectedVehicleImage, x - 4 * width, y - (height << 1),
                                Graphics.TOP | Graphics.LEFT);
                }
                break;
        }

        // blinkFrame flips on every second draw. A flip sets blinkTimer to 2, the decrement below
        // leaves 1, and the next draw takes it to 0.
        if (blinkTimer <= 0) {

            blinkTimer = 2;

            if (blinkFrame == 0)
                blinkFrame = 1;
            else
                blinkFrame = 0;
        }

        if (blinkTimer > 0)
            blinkTimer--;


    }

}
