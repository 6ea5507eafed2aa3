/*
 * Drives one moving object in a road view drawn below a horizon row. Each call to updateLogic
 * moves it by the gap between the rider's speed and its own velocity, settles contact with the
 * rider's sensor box or the current pickup, and then places it on the curved track or in the flat
 * layout. Behaviour depends on kind and state: kinds up to 29 take sprite rectangles from
 * spriteRects, kinds 91 to 93 use a fixed frame, and state 0 approaches, 1 retreats upward, 2
 * recedes at rising speed and 3 plays the explosion of kind 9. Contact effects reach the shared
 * GameScreen and its Car as score, time, damage, braking, acceleration and pickup consumption.
 * render draws the sheet region that setFrame chose, and reset runs from the constructor and
 * before reuse to re-arm the one-shot awards.
 */
package NorriTor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bounds supplies the x, y, width and height box that setFrame fills in and that intersects tests
 * against the rider's sensor box and the pickup.
 */
public final class Opponent extends Bounds {
   // Sprite sheet rectangles {x, y, width, height} per kind and depth level
   public static int[][][] spriteRects;
   /**
    * Indexed by kind, so each table needs 30 entries. awardScore passes the entry to addScore,
    * using this table in hard mode and altScoresByKind otherwise.
    */
   private static int[] scoresByKind = new int[]{100, 100, 0, 0, 100, 100, 0, 0, 0, 0, 50, 100, 100, 100, 0, 0, 100, 100, 200, 100, 0, 0, 100, 200, 0, 0, 0, 50, 0, 0};
   /**
    * For example, kind 23 scores 300 here against 200 in scoresByKind, and kind 25 scores 150 here
    * but 0 there.
    */
   private static int[] altScoresByKind = new int[]{150, 100, 0, 0, 100, 100, 0, 0, 0, 0, 100, 100, 150, 100, 0, 0, 50, 150, 200, 100, 0, 0, 150, 300, 0, 150, 0, 0, 0, 0};
   /**
    * Kinds up to 29 index spriteRects and both score tables; kinds 90 to 93 only scroll, and
    * setFrame gives 91 to 93 a fixed 33 by 90 frame.
    */
   public byte kind;
   /**
    * Offset from the centre column; the steering kinds clamp it to -150..150, and both layouts
    * start from it when computing x.
    */
   public int lateralOffset;
   /**
    * Own distance, built up by advance from velocity in sixteenths; nothing in this class reads it
    * back.
    */
   public int progress;
   /**
    * Screen row of the object's base. Rows at or above groundBgA's height hide the object, and the
    * depth level, zoom and bottom-edge tests all read this value.
    */
   public int posY;
   /**
    * With frameY, this is the top-left of the current rectangle in the sprite sheet; render shifts
    * the whole image by these so the clip shows only that rectangle.
    */
   private int frameX;
   private int frameY;
   /**
    * Same units as the rider's speed. Equal to it keeps posY still, a higher value makes the
    * object recede up the screen, and 0 makes advance scale the motion by zoom.
    */
   public int velocity;
   /**
    * Leftover sixteenths of a row carried between calls to advance; it keeps the sign of the last
    * sum.
    */
   private int velocityRemainder;
   private int progressRemainder;
   /**
    * 0 to 4, chosen from posY bands; selects which of the five spriteRects rectangles setFrame
    * uses.
    */
   private int levelIndex;
   /**
    * 0 approach, 1 retreat, 2 recede, 3 explosion; applyTypeState and the kind 9 kill paths move
    * it on.
    */
   public byte state;
   /**
    * Once true, both updateLogic and render skip the object; reset clears it.
    */
   public boolean finished;
   /**
    * One-shot gate for awardScore, so each object adds its table score at most once until reset.
    */
   private boolean pointsPending;
   /**
    * One-shot gate for the time bonus (and kind 16's desperado count) on the paths that check it.
    */
   private boolean scorePending;
   /**
    * Set by kinds 5, 13, 19, 27 when they brake the rider and by kind 9 when it loses health to
    * damageByState.
    */
   private boolean hitRecorded;
   /**
    * Set to 3 when kind 9 is hurt; render counts it down, drawing explosionA for three frames.
    */
   private byte flashTimer;
   private boolean visible;
   /**
    * Only kind 9 uses it: reset gives it 50, other kinds 0.
    */
   public int health;
   private boolean hardMode;
   /**
    * 1 to 6 from 15-row bands below the horizon; advance multiplies the step of a stationary
    * object by it.
    */
   private int zoom;
   /**
    * Byte countdown for steering runs of kinds 3, 9, 24 and 25 and for kind 24's surge in state 2.
    */
   private byte timer;
   /**
    * 0 means pick a new heading (kind 24: hold still), 1 moves lateralOffset down, 2 moves it up.
    */
   private byte direction;
   private GameScreen game;
   /**
    * Position of the current explosion burst of kind 9, placed at random over the object's box.
    */
   private int splashX;
   private int splashY;
   /**
    * Ticks left for the current burst; render draws explosionB at 5 and explosionC below that.
    */
   private byte splashTimer;
   /**
    * Bursts placed so far; the sequence ends once eight are placed.
    */
   private byte splashCount;

   /**
    * reset runs here so a new object starts with the same per-kind velocity, timer and health as a
    * reused one.
    */
   public Opponent(byte kind, GameScreen screen, boolean hard) {
      this.kind = kind;
      this.hardMode = hard;
      this.game = screen;
      this.reset();
   }

   /**
    * Moves a hit object out of the approach state. The listed kinds go to state 1, kinds 3 and 9
    * to state 2, and any other kind keeps its state, so the call changes nothing for them.
    */
   private void applyTypeState() {
      switch (this.kind) {
         case 0:
         case 1:
         case 4:
         case 10:
         case 11:
         case 12:
         case 16:
         case 17:
         case 18:
         case 22:
         case 23:
         case 25:
         case 28:
         case 29:
            this.state = 1;
            break;
         case 3:
         case 9:
            this.state = 2;
      }
   }

   /**
    * Reuse an object by calling this; it re-arms scorePending and the one-shot awardScore, and
    * clears hitRecorded.
    */
   public final void reset() {
      // Until a layout sees the object below the horizon, zoom stays at this 2, so a stationary
      // object above the horizon moves two rows for each whole step advance computes.
      this.zoom = 2;
      this.state = 0;
      this.finished = false;
      // Both one-shot flags are re-armed here: pointsPending gates awardScore and scorePending
      // gates the time bonuses.
      this.pointsPending = true;
      this.scorePending = true;
      this.visible = true;
      this.hitRecorded = false;
      this.direction = 0;
      this.timer = 0;
      this.health = 0;
      // Kinds 3, 24 and 25 start moving at their own velocity. Kind 9 starts at rest with 50
      // health. reset does not touch velocity for other kinds, so a new one starts at 0.
      if (this.kind == 3) {
         this.velocity = 1200;
         this.velocityRemainder = 0;
         this.progressRemainder = 0;
      } else if (this.kind == 9) {
         this.velocity = 0;
         this.health = 50;
      } else if (this.kind == 24) {
         this.velocity = 1200;
         this.velocityRemainder = 0;
         this.progressRemainder = 0;
         this.direction = 0;
         // Kind 24 begins with a 30-tick run in direction 0, which does not drift, before its
         // first random heading.
         this.timer = 30;
      } else if (this.kind == 25) {
         this.velocity = 1400;
         this.velocityRemainder = 0;
         this.progressRemainder = 0;
      }
   }

   // Moves relative to the rider's speed, keeping sub-step remainders in 1/16 units
   private void advance() {
      // With rider speed 2000 and velocity 1200 each call adds 10; the sums run 10, 20 (one row,
      // keep 4), 14, 24 (one row, keep 8), so about 10/16 of a row per call.
      this.velocityRemainder = this.velocityRemainder + (this.game.rider.speed - this.velocity) / 80;
      // Stationary objects scale by zoom, so nearer bands move faster: rider speed 1600 adds 20,
      // one whole step, which is 3 rows at zoom 3.
      if (this.velocity == 0) {
         this.posY += this.velocityRemainder / 16 * this.zoom;
      } else {
         this.posY += this.velocityRemainder / 16;
      }

      // Java's remainder keeps the sign, so a receding object at velocity 2000 against speed 1200
      // goes -10, then -20 (one row up, keep -4).
      this.velocityRemainder %= 16;
      // Velocity 1200 adds 15 sixteenths per call, so progress rises by 1 on the second call with
      // 14 left over.
      this.progressRemainder = this.progressRemainder + this.velocity / 80;
      this.progress += this.progressRemainder / 16;
      this.progressRemainder %= 16;
   }

   /**
    * Flat layout used in stages 3 and 6: the object sits at a fixed lateral offset from the
    * screen's lateralOffset, with no road curve.
    */
   final void updatePlacement(RacerCanvas canvas, GameScreen screen) {
      this.advance();
      // Above the horizon only visibility changes; levelIndex, frame and zoom keep their last
      // values.
      if (this.posY <= canvas.groundBgA.getHeight()) {
         this.visible = false;
      } else {
         this.visible = true;
         // For example, posY 100 falls in the 98 to 107 band and takes level 1.
         if (this.posY >= 128) {
            this.levelIndex = 4;
         } else if (this.posY >= 118) {
            this.levelIndex = 3;
         } else if (this.posY >= 108) {
            this.levelIndex = 2;
         } else if (this.posY >= 98) {
            this.levelIndex = 1;
         } else {
            this.levelIndex = 0;
         }

         this.setFrame(this.lateralOffset, this.posY);
         // setFrame has just set x to lateralOffset; this replaces it with the sprite centred on
         // lateralOffset plus screen.lateralOffset. Offsets 20 and 60 with width 16 give x = 72.
         this.x = this.lateralOffset + screen.lateralOffset - this.width / 2;
         // With a horizon of 40, posY 70 is not below 55 or 70 but is below 85, so zoom becomes 3.
         if (this.posY < canvas.groundBgA.getHeight() + 15) {
            this.zoom = 1;
         } else if (this.posY < canvas.groundBgA.getHeight() + 30) {
            this.zoom = 2;
         } else if (this.posY < canvas.groundBgA.getHeight() + 45) {
            this.zoom = 3;
         } else if (this.posY < canvas.groundBgA.getHeight() + 60) {
            this.zoom = 4;
         } else if (this.posY < canvas.groundBgA.getHeight() + 75) {
            this.zoom = 5;
         } else {
            this.zoom = 6;
         }
      }
   }

   /**
    * Curved-road layout: depth runs from 43 just below the horizon down to 0 at 88 rows below it.
    * It shrinks the lateral spread and picks the curve offset from planner.centers.
    */
   private void updateOnTrack(TimingPlanner planner, RacerCanvas canvas) {
      this.advance();
      if (this.posY <= canvas.groundBgA.getHeight()) {
         this.visible = false;
      } else {
         this.visible = true;
         // For example, with a horizon of 40 and posY 100, depth is (40 + 88 - 100) / 2 = 14.
         // Because posY is above the horizon here, depth is at most 43, so planner.centers needs
         // at least 44 entries.
         int depth = (canvas.groundBgA.getHeight() + 88 - this.posY) / 2;
         // The same level bands as the flat layout, so both layouts pick the same sprite size for
         // a given row.
         if (this.posY >= 128) {
            this.levelIndex = 4;
         } else if (this.posY >= 118) {
            this.levelIndex = 3;
         } else if (this.posY >= 108) {
            this.levelIndex = 2;
         } else if (this.posY >= 98) {
            this.levelIndex = 1;
         } else {
            this.levelIndex = 0;
         }

         // Pull toward the screen center with distance, then follow the road curve
         int screenX;
         // The test is lateralOffset + planner.offset < 0. For offset -60 at depth 14, screenX is
         // 28 and moves 14 * 60 / 50 = 16 toward 88, giving 44; the right side mirrors this.
         if (88 + this.lateralOffset + planner.offset < 88) {
            screenX = 88 + this.lateralOffset + planner.offset;
            screenX += depth * Math.abs(screenX - 88) / 50;
         } else {
            screenX = 88 + this.lateralOffset + planner.offset;
            screenX -= depth * Math.abs(screenX - 88) / 50;
         }

         int drawX;
         // Depth turns negative once posY is more than 89 rows below the horizon. The spread step
         // above then pushes screenX outward instead: depth -5 with offset 60 moves 148 to 154.
         // The curve lookup falls back to centers[0].
         if (depth >= 0) {
            drawX = screenX + planner.centers[depth] - 88;
         } else {
            drawX = screenX + planner.centers[0] - 88;
         }

         this.setFrame(drawX, this.posY);
         if (this.posY < canvas.groundBgA.getHeight() + 15) {
            this.zoom = 1;
         } else if (this.posY < canvas.groundBgA.getHeight() + 30) {
            this.zoom = 2;
         } else if (this.posY < canvas.groundBgA.getHeight() + 45) {
            this.zoom = 3;
         } else if (this.posY < canvas.groundBgA.getHeight() + 60) {
            this.zoom = 4;
         } else if (this.posY < canvas.groundBgA.getHeight() + 75) {
            this.zoom = 5;
         } else {
            this.zoom = 6;
         }
      }
   }

   /**
    * Runs one tick of the object. Each branch moves it, checks contact, finishes it past the
    * bottom edge and refreshes its frame. Contact tests run before the move for most kinds and
    * after it for kind 9.
    */
   public final void updateLogic() {
      if (!this.finished) {
         if (this.state == 0) {
            switch (this.kind) {
               case 0:
               case 1:
               case 4:
               case 10:
               case 11:
               case 12:
               case 16:
               case 17:
               case 18:
               case 22:
               case 23:
               case 28:
               case 29:
                  // A live pickup (type not 99) touching the object knocks it into its retreat,
                  // scores it and grants time, whatever the rider's state.
                  if (this.game.pickup != null && this.game.pickupType != 99 && this.intersects(this.game.pickup)) {
                     this.applyTypeState();
                     this.awardScore(this.game.rider, this.game);
                     // Only pickup type 0 is used up here; other types stay in play and can hit
                     // further objects.
                     if (this.game.pickupType == 0) {
                        this.game.pickup = null;
                        this.game.pickupType = 99;
                     }

                     // Kinds 0, 16 and 29 fall to the default and earn 10000; the listed kinds
                     // earn 5000.
                     switch (this.kind) {
                        case 1:
                        case 4:
                        case 10:
                        case 11:
                        case 12:
                        case 17:
                        case 18:
                        case 22:
                        case 23:
                        case 28:
                           this.game.addTime(5000);
                           break;
                        default:
                           this.game.addTime(10000);
                     }

                     if (this.kind == 16) {
                        this.game.addDesperado();
                     }
                  } else if (this.intersects(this.game.rider.sensorBox) & this.game.rider.state != 1) {
                     this.applyTypeState();
                     // Kind 10 costs the rider 10, every other kind in this group 1000.
                     if (this.kind == 10) {
                        this.game.rider.takeDamage(10);
                     } else {
                        this.game.rider.takeDamage(1000);
                     }

                     this.awardScore(this.game.rider, this.game);
                     // The time bonus needs the rider still active after takeDamage, and this path
                     // does not consult scorePending.
                     if (this.game.rider.active) {
                        switch (this.kind) {
                           case 1:
                           case 4:
                           case 10:
                           case 11:
                           case 12:
                           case 17:
                           case 18:
                           case 22:
                           case 23:
                           case 28:
                              this.game.addTime(5000);
                              break;
                           default:
                              this.game.addTime(10000);
                        }
                     }

                     // Reads rider.state after takeDamage, so the desperado bonus goes to a rider
                     // left in state 2, 3 or 7.
                     if (this.kind == 16 && (this.game.rider.state == 2 || this.game.rider.state == 7 || this.game.rider.state == 3)) {
                        this.game.addDesperado();
                     }
                  } else if (this.intersects(this.game.rider.sensorBox) & this.game.rider.state == 1) {
                     this.awardScore(this.game.rider, this.game);
                     if (this.game.rider.active & this.scorePending) {
                        if (this.kind == 16) {
                           this.game.desperado++;
                        }

                        switch (this.kind) {
                           case 1:
                           case 4:
                           case 10:
                           case 11:
                           case 12:
                           case 17:
                           case 18:
                           case 22:
                           case 23:
                           case 28:
                              this.game.addTime(5000);
                              break;
                           default:
                              this.game.addTime(10000);
                        }

                        this.scorePending = false;
                     }

                     // The object is done when its base is one sprite height past 88 rows below
                     // the horizon: a horizon of 40 with height 28 finishes it at posY 156.
                     if (this.posY >= this.game.game.groundBgA.getHeight() + 88 + this.height) {
                        this.finished = true;
                        return;
                     }

                     // Stages 3 and 6 use the flat layout, and every other stage uses the track
                     // curve. Every branch below follows the same rule.
                     if (this.game.stage != 3 && this.game.stage != 6) {
                        this.updateOnTrack(this.game.track, this.game.game);
                        return;
                     }

                     this.updatePlacement(this.game.game, this.game);
                     return;
                  } else {
                     if (this.posY >= this.game.game.groundBgA.getHeight() + 88 + this.height) {
                        this.finished = true;
                        return;
                     }

                     if (this.game.stage != 3 && this.game.stage != 6) {
                        this.updateOnTrack(this.game.track, this.game.game);
                        return;
                     }

                     this.updatePlacement(this.game.game, this.game);
                     return;
                  }
                  break;
               case 2:
               case 6:
               case 7:
               case 15:
               case 20:
               case 21:
               case 26:
                  // Contact outside rider state 1 calls accelerate and finishes the object. The
                  // layout still runs this tick, but finished stops later updates and drawing.
                  // These kinds score 0 in both tables and awardScore is not called.
                  if (this.intersects(this.game.rider.sensorBox) & this.game.rider.state != 1) {
                     this.game.rider.accelerate();
                     this.finished = true;
                     if (this.game.stage != 3 && this.game.stage != 6) {
                        this.updateOnTrack(this.game.track, this.game.game);
                        return;
                     }

                     this.updatePlacement(this.game.game, this.game);
                     return;
                  } else {
                     if (this.posY >= this.game.game.groundBgA.getHeight() + 88 + this.height) {
                        this.finished = true;
                        return;
                     }

                     if (this.game.stage != 3 && this.game.stage != 6) {
                        this.updateOnTrack(this.game.track, this.game.game);
                        return;
                     }

                     this.updatePlacement(this.game.game, this.game);
                     return;
                  }
               // Kind 3 drives at 800 only in the 30 rows just below the horizon; elsewhere
               // velocity 0 makes it scroll with zoom scaling.
               case 3:
                  if (this.posY < this.game.game.groundBgA.getHeight()) {
                     this.velocity = 0;
                  } else if (this.posY > this.game.game.groundBgA.getHeight() + 30) {
                     this.velocity = 0;
                  } else {
                     this.velocity = 800;
                  }

                  // The band test has no upper horizon bound, so kind 3 also steers while hidden
                  // above the horizon.
                  if (this.posY < this.game.game.groundBgA.getHeight() + 30) {
                     // A run ends when timer hits 0; the object then re-aims at the rider's x for
                     // another 30 ticks of 5 columns, up to 150 columns.
                     if (this.timer == 0) {
                        this.direction = 0;
                     }

                     if (this.direction == 0) {
                        if (this.x < this.game.rider.x) {
                           this.direction = 2;
                        } else {
                           this.direction = 1;
                        }

                        this.timer = 30;
                     }

                     // Direction 1 takes the else branch; direction 2 with timer 0 cannot reach
                     // here because timer was just reset to 30.
                     if (this.direction == 2 && this.timer > 0) {
                        this.lateralOffset += 5;
                        --this.timer;
                     } else {
                        this.lateralOffset -= 5;
                        --this.timer;
                     }

                     if (this.lateralOffset < -150) {
                        this.lateralOffset = -150;
                     }

                     if (this.lateralOffset > 150) {
                        this.lateralOffset = 150;
                     }
                  }

                  // Rider state 0 takes damage and sends kind 3 into state 2. Rider state 1 while
                  // active earns 10000 once. Any contact scores once.
                  if (this.intersects(this.game.rider.sensorBox)) {
                     if (this.game.rider.state == 0) {
                        this.game.rider.takeDamage(1000);
                        this.applyTypeState();
                     } else if (this.game.rider.state == 1 && this.game.rider.active && this.scorePending) {
                        this.game.addTime(10000);
                        this.scorePending = false;
                     }

                     this.awardScore(this.game.rider, this.game);
                  }

                  // Kind 3 always uses the curved layout, whatever the stage, and finishes a
                  // little earlier than other kinds, at 88 rows below the horizon.
                  this.updateOnTrack(this.game.track, this.game.game);
                  if (this.posY > this.game.game.groundBgA.getHeight() + 88) {
                     this.finished = true;
                     return;
                  }
                  break;
               case 5:
               case 8:
               case 13:
               case 14:
               case 19:
               case 27:
                  if (this.intersects(this.game.rider.sensorBox) & this.game.rider.state != 1) {
                     this.awardScore(this.game.rider, this.game);
                     // On first contact, kinds 5 and 13 brake with (500, 3), and kinds 19 and 27
                     // brake with (1000, 3). Kind 8, and kind 14, slow the rider by speed/60, add
                     // 5 points in stage 7, and add 10000 of time.
                     if (this.kind != 5 && this.kind != 13 || this.hitRecorded) {
                        if (this.kind != 19 && (this.kind != 27 || this.hitRecorded)) {
                           if (this.kind == 8 || this.kind == 14 && !this.hitRecorded) {
                              this.game.rider.brake(0, this.game.rider.speed / 30 / 2);
                              if (this.game.stage == 7) {
                                 this.game.addScore(5);
                              }

                              this.game.addTime(10000);
                           }
                        } else {
                           this.game.rider.brake(1000, 3);
                           this.hitRecorded = true;
                        }
                     } else {
                        this.game.rider.brake(500, 3);
                        this.hitRecorded = true;
                     }

                     // Every kind in this group is removed on its first contact outside rider
                     // state 1, with no layout update that tick.
                     this.finished = true;
                     return;
                  } else {
                     if (this.posY >= this.game.game.groundBgA.getHeight() + 88 + this.height) {
                        this.finished = true;
                        return;
                     }

                     if (this.game.stage != 3 && this.game.stage != 6) {
                        this.updateOnTrack(this.game.track, this.game.game);
                        return;
                     }

                     this.updatePlacement(this.game.game, this.game);
                     return;
                  }
               case 9:
                  // Only a live pickup counts. Unlike the rider-contact path below, this one
                  // ignores which state the rider is in before reading damageByState.
                  if (this.game.pickup != null && this.game.pickupType != 99 && this.intersects(this.game.pickup)) {
                     // The damage taken depends on the rider's state, read from
                     // Car.damageByState. The hit is recorded for kind 9 either way.
                     this.health -= Car.damageByState[this.game.rider.state];
                     this.hitRecorded = true;
                     // Clears game.running and game.spawnEnabled for the explosion; the state 3
                     // sequence sets both back to true after its last burst.
                     if (this.health <= 0) {
                        this.health = 0;
                        this.state = 3;
                        this.game.running = false;
                        this.game.spawnEnabled = false;
                        this.splashTimer = 0;
                     } else {
                        this.game.showMessage(RacerCanvas.randomInt(4));
                        this.flashTimer = 3;
                        this.applyTypeState();
                        // With state 2 and velocity 2000 the object recedes; state 2 then adds
                        // 1000 per call.
                        this.velocity = 2000;
                        if (this.game.stage != 3 && this.game.stage != 6) {
                           this.updateOnTrack(this.game.track, this.game.game);
                        } else {
                           this.updatePlacement(this.game.game, this.game);
                        }
                     }

                     if (this.game.pickupType == 0) {
                        this.game.pickup = null;
                        this.game.pickupType = 99;
                     }

                     return;
                  }

                  // Kind 9 does not finish at the bottom edge. It switches to state 2 and recedes
                  // until posY passes -300, then returns to state 0 at rest and approaches again.
                  if (this.posY >= this.game.game.groundBgA.getHeight() + 88 + this.height) {
                     this.state = 2;
                     this.velocity = 2000;
                     if (this.game.stage != 3 && this.game.stage != 6) {
                        this.updateOnTrack(this.game.track, this.game.game);
                     } else {
                        this.updatePlacement(this.game.game, this.game);
                     }
                  } else {
                     // Picks up velocity 1000 when seen below the horizon while at rest, as after
                     // returning from state 2.
                     if (this.posY >= this.game.game.groundBgA.getHeight() && this.velocity == 0) {
                        this.velocity = 1000;
                     }

                     if (this.posY < this.game.game.groundBgA.getHeight() + 30) {
                        if (this.timer == 0) {
                           this.direction = 0;
                        }

                        if (this.direction == 0) {
                           // In the 30-row band below the horizon it steers toward -tilt.
                           // Below that band it stops and scrolls with the rider.
                           if (this.lateralOffset < -this.game.tilt) {
                              this.direction = 2;
                           } else {
                              this.direction = 1;
                           }

                           this.timer = 30;
                        }

                        if (this.direction == 2 && this.timer > 0) {
                           this.lateralOffset += 5;
                           --this.timer;
                        } else {
                           this.lateralOffset -= 5;
                           --this.timer;
                        }

                        if (this.lateralOffset < -150) {
                           this.lateralOffset = -150;
                        }

                        if (this.lateralOffset > 150) {
                           this.lateralOffset = 150;
                        }
                     } else {
                        this.velocity = 0;
                     }

                     if (this.game.stage != 3 && this.game.stage != 6) {
                        this.updateOnTrack(this.game.track, this.game.game);
                     } else {
                        this.updatePlacement(this.game.game, this.game);
                     }
                  }

                  // Checked after the move, so contact uses this tick's frame.
                  if (this.intersects(this.game.rider.sensorBox)) {
                     if (this.game.rider.state == 0) {
                        // Rider state 0 costs the rider 500 and the object 10, so from 50 health
                        // the fifth such contact kills it. This kill path sets game.fadeTimer from
                        // rider.trackLap, and unlike the other two it leaves running and
                        // spawnEnabled unchanged.
                        this.game.rider.takeDamage(500);
                        this.health -= 10;
                        if (this.health <= 0) {
                           this.health = 0;
                           this.game.fadeTimer = this.game.rider.trackLap;
                           this.state = 3;
                           this.splashTimer = 0;
                        } else {
                           this.game.showMessage(RacerCanvas.randomInt(4));
                           this.applyTypeState();
                           this.velocity = 2000;
                           if (this.game.stage != 3 && this.game.stage != 6) {
                              this.updateOnTrack(this.game.track, this.game.game);
                           } else {
                              this.updatePlacement(this.game.game, this.game);
                           }
                        }
                     } else if (this.game.rider.state == 3 || this.game.rider.state == 2 || this.game.rider.state == 7) {
                        this.health -= Car.damageByState[this.game.rider.state];
                        this.hitRecorded = true;
                        if (this.health <= 0) {
                           this.health = 0;
                           this.state = 3;
                           this.game.running = false;
                           this.game.spawnEnabled = false;
                           this.splashTimer = 0;
                        } else {
                           this.game.showMessage(RacerCanvas.randomInt(4));
                           this.flashTimer = 3;
                           this.applyTypeState();
                           this.velocity = 2000;
                           if (this.game.stage != 3 && this.game.stage != 6) {
                              this.updateOnTrack(this.game.track, this.game.game);
                           } else {
                              this.updatePlacement(this.game.game, this.game);
                           }
                        }
                     }
                  }
                  break;
               // Outside rider state 1, contact hurts the rider and starts a five-call surge in
               // state 2. In state 1 an active rider earns 15000 once. Kind 24 is never scored.
               case 24:
                  if (this.intersects(this.game.rider.sensorBox)) {
                     if (this.game.rider.state != 1) {
                        this.game.rider.takeDamage(1000);
                        this.state = 2;
                        this.timer = 5;
                     } else if (this.game.rider.state == 1 && this.game.rider.active && this.scorePending) {
                        this.game.addTime(15000);
                        this.scorePending = false;
                     }
                  }

                  // Kind 24 uses the flat layout in every stage, so its x follows
                  // screen.lateralOffset rather than the road curve.
                  this.updatePlacement(this.game.game, this.game);
                  if (this.posY > this.game.game.groundBgA.getHeight()) {
                     // Drifts 2 columns per call while below the horizon; direction 0 matches
                     // neither branch and holds still.
                     if (this.direction == 2 && this.timer > 0) {
                        this.lateralOffset += 2;
                     } else if (this.direction == 1 && this.timer > 0) {
                        this.lateralOffset -= 2;
                     }

                     --this.timer;
                     if (this.lateralOffset < -150) {
                        this.lateralOffset = -150;
                     }

                     if (this.lateralOffset > 150) {
                        this.lateralOffset = 150;
                     }

                     // Re-rolls only when timer is exactly 0. At -150 it turns right and at 150
                     // left. Otherwise a roll under 50 holds, under 75 turns left, and the rest
                     // turn right.
                     if (this.timer == 0) {
                        int roll = RacerCanvas.randomInt(100);
                        if (this.lateralOffset != -150) {
                           if (this.lateralOffset == 150) {
                              this.direction = 1;
                           } else if (roll < 50) {
                              this.direction = 0;
                           } else if (roll < 75) {
                              this.direction = 1;
                           } else {
                              this.direction = 2;
                           }
                        } else {
                           this.direction = 2;
                        }

                        this.timer = 30;
                     }
                  }
                  break;
               // Kind 25 drives at 1400 in the 50 rows below the horizon and steers at the rider
               // like kind 3 in the top 30 of them.
               case 25:
                  if (this.posY < this.game.game.groundBgA.getHeight()) {
                     this.velocity = 0;
                  } else if (this.posY > this.game.game.groundBgA.getHeight() + 50) {
                     this.velocity = 0;
                  } else {
                     this.velocity = 1400;
                  }

                  if (this.posY < this.game.game.groundBgA.getHeight() + 30) {
                     if (this.timer == 0) {
                        this.direction = 0;
                     }

                     if (this.direction == 0) {
                        if (this.x < this.game.rider.x) {
                           this.direction = 2;
                        } else {
                           this.direction = 1;
                        }

                        this.timer = 30;
                     }

                     if (this.direction == 2 && this.timer > 0) {
                        this.lateralOffset += 5;
                        --this.timer;
                     } else {
                        this.lateralOffset -= 5;
                        --this.timer;
                     }

                     if (this.lateralOffset < -150) {
                        this.lateralOffset = -150;
                     }

                     if (this.lateralOffset > 150) {
                        this.lateralOffset = 150;
                     }
                  }

                  // Rider state 0 hurts the rider and sends kind 25 into its state 1 retreat. An
                  // active rider in state 1 earns 10000 once.
                  if (this.intersects(this.game.rider.sensorBox)) {
                     if (this.game.rider.state == 0) {
                        this.game.rider.takeDamage(1000);
                        this.applyTypeState();
                     } else if (this.game.rider.state == 1 && this.game.rider.active) {
                        if (this.scorePending) {
                           this.game.addTime(10000);
                           this.scorePending = false;
                        }
                     } else if (this.game.rider.state != 1) {
                        if (this.scorePending) {
                           this.game.addTime(10000);
                           this.scorePending = false;
                        }

                        this.applyTypeState();
                     }

                     this.awardScore(this.game.rider, this.game);
                  }

                  this.updateOnTrack(this.game.track, this.game.game);
                  if (this.posY > this.game.game.groundBgA.getHeight() + 88) {
                     this.finished = true;
                     return;
                  }
                  break;
               // Kinds 90 to 93 only scroll and finish; they have no contact handling, and falling
               // into default does nothing.
               case 90:
               case 91:
               case 92:
               case 93:
                  if (this.posY >= this.game.game.groundBgA.getHeight() + 88 + this.height) {
                     this.finished = true;
                     return;
                  }

                  if (this.game.stage != 3 && this.game.stage != 6) {
                     this.updateOnTrack(this.game.track, this.game.game);
                     return;
                  }

                  this.updatePlacement(this.game.game, this.game);
               default:
            }
         } else if (this.state == 1) {
            switch (this.kind) {
               case 0:
               case 1:
               case 4:
               case 10:
               case 11:
               case 12:
               case 16:
               case 17:
               case 18:
               case 22:
               case 23:
               case 25:
               case 28:
               case 29:
                  if (this.posY <= this.game.game.groundBgA.getHeight()) {
                     this.finished = true;
                  } else {
                     this.posY -= 10;
                  }
               // Every kind falls through to here. These bands (128 to 183) are wider than the
               // layout bands, and x is kept, so the sprite shrinks in place; posY 150 gives level
               // 2.
               default:
                  if (this.posY >= 183) {
                     this.levelIndex = 4;
                  } else if (this.posY >= 161) {
                     this.levelIndex = 3;
                  } else if (this.posY >= 143) {
                     this.levelIndex = 2;
                  } else if (this.posY >= 128) {
                     this.levelIndex = 1;
                  } else {
                     this.levelIndex = 0;
                  }

                  this.setFrame(this.x, this.posY);
                  return;
            }
         } else if (this.state == 2) {
            switch (this.kind) {
               case 3:
                  if (this.posY < this.game.game.groundBgA.getHeight()) {
                     this.finished = true;
                     return;
                  }

                  // Velocity grows by 1000 each call, so from 800 it is 3800 after three calls and
                  // advance pulls posY up faster each tick. Kind 3 finishes once above the
                  // horizon.
                  this.velocity += 1000;
                  this.updateOnTrack(this.game.track, this.game.game);
                  return;
               case 9:
                  // Far above the screen, kind 9 stops and returns to the approach state, where
                  // posY below the horizon then restarts it at 1000.
                  if (this.posY < -300) {
                     this.velocity = 0;
                     this.state = 0;
                     return;
                  }

                  this.velocity += 1000;
                  this.updateOnTrack(this.game.track, this.game.game);
                  return;
               case 24:
                  // Entered with timer 5, the surge gives five calls at 5000, then velocity 1200
                  // and state 0, leaving timer at -1.
                  if (this.timer == 0) {
                     this.velocity = 1200;
                     this.state = 0;
                  } else {
                     this.velocity = 5000;
                  }

                  --this.timer;
                  this.updatePlacement(this.game.game, this.game);
               default:
            }
         } else if (this.state == 3) {
            switch (this.kind) {
               case 9:
                  // A burst is placed within the box, offset by -5 on both axes, and lasts five
                  // calls. Once the eighth is placed, the next call finishes the object and
                  // restores running and spawnEnabled.
                  if (this.splashTimer <= 0 & this.splashCount < 8) {
                     this.splashX = this.x + RacerCanvas.randomInt(this.width) - 5;
                     this.splashY = this.y + RacerCanvas.randomInt(this.height) - 5;
                     this.splashTimer = 5;
                     ++this.splashCount;
                  } else if (this.splashCount >= 8) {
                     this.finished = true;
                     this.game.spawnEnabled = true;
                     this.game.running = true;
                  }

                  // The countdown stops once the sequence has finished.
                  if (!this.finished & this.splashTimer > 0) {
                     --this.splashTimer;
                  }
               default:
            }
         }
      }
   }

   /**
    * Picks the sprite rectangle for the current kind and level and anchors the box so its bottom
    * edge sits on baseY. Kind 90 keeps whatever frame and size it had before.
    */
   private void setFrame(int drawX, int baseY) {
      if (this.kind <= 29) {
         this.frameX = spriteRects[this.kind][this.levelIndex][0];
         this.frameY = spriteRects[this.kind][this.levelIndex][1];
         this.width = spriteRects[this.kind][this.levelIndex][2];
         this.height = spriteRects[this.kind][this.levelIndex][3];
      }

      switch (this.kind) {
         case 91:
         case 92:
         case 93:
            this.frameX = 0;
            this.frameY = 0;
            this.width = 33;
            this.height = 90;
            // Left of column 88 the 33-wide strip is shifted by its width, so its right edge sits
            // at drawX rather than its left.
            if (drawX < 88) {
               drawX -= this.width;
            }
         default:
            // 91 to 93 fall through so every kind gets the same placement; y = baseY - height puts
            // the sprite's base on baseY.
            this.x = drawX;
            this.y = baseY - this.height;
      }
   }

   /**
    * Draws nothing for hidden or finished objects. The clip is set to the object's box before
    * drawing the whole sheet, so only the chosen rectangle shows.
    */
   public final void render(Graphics g, Image image) {
      if (this.visible && !this.finished) {
         g.setClip(this.x, this.y, this.width, this.height);
         if (this.kind >= 90) {
            // Kinds 90 and above ignore frameX and draw the image from its left edge.
            g.drawImage(image, this.x, this.y - this.frameY, 20);
         } else {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so shifting by -frameX and -frameY lines
            // the rectangle's corner up with x, y.
            g.drawImage(image, this.x - this.frameX, this.y - this.frameY, 20);
            switch (this.kind) {
               case 9:
                  if (this.state == 3) {
                     // The explosion gets its own clip at splashX, splashY so it can extend past
                     // the object's box.
                     if (this.splashTimer > 4) {
                        g.setClip(this.splashX, this.splashY, this.game.game.explosionB.getWidth(), this.game.game.explosionB.getHeight());
                        g.drawImage(this.game.game.explosionB, this.splashX, this.splashY, 20);
                     } else {
                        g.setClip(this.splashX, this.splashY, this.game.game.explosionC.getWidth(), this.game.game.explosionC.getHeight());
                        g.drawImage(this.game.game.explosionC, this.splashX, this.splashY, 20);
                     }
                  } else if (this.flashTimer > 0) {
                     // The flash keeps the object's clip, so it is cut to the box; flashTimer
                     // counts down one per render.
                     g.drawImage(this.game.game.explosionA, this.x + 5, this.y + 5, 20);
                     --this.flashTimer;
                  }
                  break;
               default:
                  return;
            }
         }
      }
   }

   // Applied once per object; doubled when the rider is not in the normal state
   private void awardScore(Car rider, GameScreen screen) {
      // Called only from branches for kinds up to 29, which index both 30-entry tables. With
      // hardMode, kind 23 gives 200 to a rider in state 0 and 200 << 1 = 400 otherwise.
      if (this.pointsPending) {
         if (rider.state == 0) {
            if (this.hardMode) {
               screen.addScore(scoresByKind[this.kind]);
            } else {
               screen.addScore(altScoresByKind[this.kind]);
            }
         } else if (this.hardMode) {
            screen.addScore(scoresByKind[this.kind] << 1);
         } else {
            screen.addScore(altScoresByKind[this.kind] << 1);
         }

         // Cleared whether or not the table entry is 0, so a zero-score contact still uses up the
         // one award.
         this.pointsPending = false;
      }
   }

   static {
      // Builds 30 kinds of five levels each; setFrame reads spriteRects[kind][levelIndex] as {x,
      // y, width, height}.
      int[][][] table = new int[30][][];
      int[][] frames = new int[5][];
      // In each kind, frames[0] is the smallest rectangle for the far band and frames[4] the
      // largest for the near band.
      int[] rect = new int[]{16, 32, 12, 12};
      frames[0] = rect;
      rect = new int[]{60, 25, 16, 19};
      frames[1] = rect;
      rect = new int[]{100, 17, 23, 27};
      frames[2] = rect;
      rect = new int[]{145, 12, 26, 33};
      frames[3] = rect;
      rect = new int[]{188, 0, 35, 44};
      frames[4] = rect;
      table[0] = frames;
      frames = new int[5][];
      rect = new int[]{12, 58, 4, 4};
      frames[0] = rect;
      rect = new int[]{38, 55, 10, 10};
      frames[1] = rect;
      rect = new int[]{63, 52, 17, 17};
      frames[2] = rect;
      rect = new int[]{88, 48, 22, 22};
      frames[3] = rect;
      rect = new int[]{116, 46, 28, 28};
      frames[4] = rect;
      table[1] = frames;
      frames = new int[5][];
      rect = new int[]{9, 85, 5, 4};
      frames[0] = rect;
      rect = new int[]{33, 84, 7, 8};
      frames[1] = rect;
      rect = new int[]{53, 81, 13, 8};
      frames[2] = rect;
      rect = new int[]{75, 80, 18, 12};
      frames[3] = rect;
      rect = new int[]{95, 78, 24, 15};
      frames[4] = rect;
      table[2] = frames;
      frames = new int[5][];
      rect = new int[]{17, 33, 12, 12};
      frames[0] = rect;
      rect = new int[]{58, 26, 19, 19};
      frames[1] = rect;
      rect = new int[]{100, 19, 25, 27};
      frames[2] = rect;
      rect = new int[]{142, 12, 30, 33};
      frames[3] = rect;
      rect = new int[]{182, 0, 42, 44};
      frames[4] = rect;
      table[3] = frames;
      frames = new int[5][];
      rect = new int[]{13, 57, 4, 4};
      frames[0] = rect;
      rect = new int[]{38, 55, 9, 9};
      frames[1] = rect;
      rect = new int[]{64, 51, 15, 17};
      frames[2] = rect;
      rect = new int[]{89, 48, 21, 23};
      frames[3] = rect;
      rect = new int[]{115, 45, 27, 28};
      frames[4] = rect;
      table[4] = frames;
      frames = new int[5][];
      rect = new int[]{9, 86, 3, 3};
      frames[0] = rect;
      rect = new int[]{32, 85, 5, 5};
      frames[1] = rect;
      rect = new int[]{54, 84, 12, 7};
      frames[2] = rect;
      rect = new int[]{75, 82, 18, 11};
      frames[3] = rect;
      rect = new int[]{96, 79, 24, 14};
      frames[4] = rect;
      table[5] = frames;
      frames = new int[5][];
      rect = new int[]{10, 110, 4, 4};
      frames[0] = rect;
      rect = new int[]{33, 107, 7, 7};
      frames[1] = rect;
      rect = new int[]{55, 104, 12, 12};
      frames[2] = rect;
      rect = new int[]{78, 102, 18, 16};
      frames[3] = rect;
      rect = new int[]{100, 98, 24, 22};
      frames[4] = rect;
      table[6] = frames;
      frames = new int[5][];
      rect = new int[]{9, 16, 3, 4};
      frames[0] = rect;
      rect = new int[]{32, 14, 6, 7};
      frames[1] = rect;
      rect = new int[]{54, 11, 11, 11};
      frames[2] = rect;
      rect = new int[]{76, 7, 16, 15};
      frames[3] = rect;
      rect = new int[]{96, 2, 22, 20};
      frames[4] = rect;
      table[7] = frames;
      frames = new int[5][];
      rect = new int[]{12, 15, 4, 3};
      frames[0] = rect;
      rect = new int[]{38, 14, 8, 5};
      frames[1] = rect;
      rect = new int[]{62, 13, 16, 10};
      frames[2] = rect;
      rect = new int[]{87, 12, 22, 13};
      frames[3] = rect;
      rect = new int[]{112, 12, 28, 16};
      frames[4] = rect;
      table[8] = frames;
      frames = new int[5][];
      rect = new int[]{16, 32, 12, 12};
      frames[0] = rect;
      rect = new int[]{58, 25, 19, 19};
      frames[1] = rect;
      rect = new int[]{99, 17, 27, 27};
      frames[2] = rect;
      rect = new int[]{140, 10, 33, 33};
      frames[3] = rect;
      rect = new int[]{180, 0, 44, 44};
      frames[4] = rect;
      table[9] = frames;
      frames = new int[5][];
      rect = new int[]{13, 58, 2, 4};
      frames[0] = rect;
      rect = new int[]{38, 55, 7, 8};
      frames[1] = rect;
      rect = new int[]{64, 51, 15, 16};
      frames[2] = rect;
      rect = new int[]{89, 48, 20, 22};
      frames[3] = rect;
      rect = new int[]{115, 45, 25, 28};
      frames[4] = rect;
      table[10] = frames;
      frames = new int[5][];
      rect = new int[]{12, 85, 4, 5};
      frames[0] = rect;
      rect = new int[]{38, 83, 9, 9};
      frames[1] = rect;
      rect = new int[]{63, 79, 16, 17};
      frames[2] = rect;
      rect = new int[]{88, 76, 23, 23};
      frames[3] = rect;
      rect = new int[]{114, 73, 28, 29};
      frames[4] = rect;
      table[11] = frames;
      frames = new int[5][];
      rect = new int[]{16, 26, 11, 11};
      frames[0] = rect;
      rect = new int[]{58, 20, 18, 17};
      frames[1] = rect;
      rect = new int[]{98, 14, 27, 23};
      frames[2] = rect;
      rect = new int[]{141, 10, 33, 27};
      frames[3] = rect;
      rect = new int[]{180, 0, 45, 37};
      frames[4] = rect;
      table[12] = frames;
      frames = new int[5][];
      rect = new int[]{12, 50, 4, 5};
      frames[0] = rect;
      rect = new int[]{38, 47, 9, 9};
      frames[1] = rect;
      rect = new int[]{63, 45, 16, 14};
      frames[2] = rect;
      rect = new int[]{88, 43, 23, 19};
      frames[3] = rect;
      rect = new int[]{115, 41, 27, 24};
      frames[4] = rect;
      table[13] = frames;
      frames = new int[5][];
      rect = new int[]{11, 78, 5, 5};
      frames[0] = rect;
      rect = new int[]{37, 76, 9, 9};
      frames[1] = rect;
      rect = new int[]{62, 72, 17, 17};
      frames[2] = rect;
      rect = new int[]{88, 70, 23, 21};
      frames[3] = rect;
      rect = new int[]{115, 68, 27, 25};
      frames[4] = rect;
      table[14] = frames;
      frames = new int[5][];
      rect = new int[]{10, 107, 4, 3};
      frames[0] = rect;
      rect = new int[]{33, 106, 6, 4};
      frames[1] = rect;
      rect = new int[]{54, 104, 12, 8};
      frames[2] = rect;
      rect = new int[]{75, 103, 17, 10};
      frames[3] = rect;
      rect = new int[]{97, 100, 22, 15};
      frames[4] = rect;
      table[15] = frames;
      frames = new int[5][];
      rect = new int[]{13, 13, 3, 4};
      frames[0] = rect;
      rect = new int[]{39, 11, 7, 9};
      frames[1] = rect;
      rect = new int[]{65, 7, 14, 16};
      frames[2] = rect;
      rect = new int[]{91, 4, 18, 23};
      frames[3] = rect;
      rect = new int[]{118, 0, 22, 29};
      frames[4] = rect;
      table[16] = frames;
      frames = new int[5][];
      rect = new int[]{12, 42, 4, 5};
      frames[0] = rect;
      rect = new int[]{38, 39, 9, 9};
      frames[1] = rect;
      rect = new int[]{63, 35, 16, 17};
      frames[2] = rect;
      rect = new int[]{88, 32, 23, 23};
      frames[3] = rect;
      rect = new int[]{114, 29, 28, 29};
      frames[4] = rect;
      table[17] = frames;
      frames = new int[5][];
      rect = new int[]{12, 11, 4, 4};
      frames[0] = rect;
      rect = new int[]{38, 10, 9, 7};
      frames[1] = rect;
      rect = new int[]{63, 7, 16, 13};
      frames[2] = rect;
      rect = new int[]{88, 5, 23, 18};
      frames[3] = rect;
      rect = new int[]{114, 0, 28, 23};
      frames[4] = rect;
      table[18] = frames;
      frames = new int[5][];
      rect = new int[]{10, 37, 2, 2};
      frames[0] = rect;
      rect = new int[]{32, 36, 6, 4};
      frames[1] = rect;
      rect = new int[]{53, 35, 12, 9};
      frames[2] = rect;
      rect = new int[]{74, 33, 18, 13};
      frames[3] = rect;
      rect = new int[]{96, 31, 22, 16};
      frames[4] = rect;
      table[19] = frames;
      frames = new int[5][];
      rect = new int[]{10, 59, 4, 3};
      frames[0] = rect;
      rect = new int[]{33, 58, 6, 6};
      frames[1] = rect;
      rect = new int[]{55, 55, 10, 12};
      frames[2] = rect;
      rect = new int[]{76, 52, 15, 18};
      frames[3] = rect;
      rect = new int[]{98, 49, 20, 24};
      frames[4] = rect;
      table[20] = frames;
      frames = new int[5][];
      rect = new int[]{10, 101, 4, 4};
      frames[0] = rect;
      rect = new int[]{33, 101, 7, 6};
      frames[1] = rect;
      rect = new int[]{54, 97, 12, 12};
      frames[2] = rect;
      rect = new int[]{75, 95, 16, 18};
      frames[3] = rect;
      rect = new int[]{96, 91, 24, 24};
      frames[4] = rect;
      table[21] = frames;
      frames = new int[5][];
      rect = new int[]{12, 75, 4, 4};
      frames[0] = rect;
      rect = new int[]{38, 73, 9, 7};
      frames[1] = rect;
      rect = new int[]{63, 70, 16, 13};
      frames[2] = rect;
      rect = new int[]{88, 68, 23, 18};
      frames[3] = rect;
      rect = new int[]{114, 65, 28, 24};
      frames[4] = rect;
      table[22] = frames;
      frames = new int[5][];
      rect = new int[]{13, 47, 3, 4};
      frames[0] = rect;
      rect = new int[]{40, 44, 7, 9};
      frames[1] = rect;
      rect = new int[]{65, 40, 14, 16};
      frames[2] = rect;
      rect = new int[]{92, 37, 18, 22};
      frames[3] = rect;
      rect = new int[]{119, 34, 23, 28};
      frames[4] = rect;
      table[23] = frames;
      frames = new int[5][];
      rect = new int[]{16, 14, 12, 8};
      frames[0] = rect;
      rect = new int[]{58, 12, 19, 12};
      frames[1] = rect;
      rect = new int[]{97, 8, 27, 17};
      frames[2] = rect;
      rect = new int[]{140, 5, 33, 19};
      frames[3] = rect;
      rect = new int[]{180, 0, 45, 26};
      frames[4] = rect;
      table[24] = frames;
      frames = new int[5][];
      rect = new int[]{17, 26, 12, 11};
      frames[0] = rect;
      rect = new int[]{58, 20, 20, 17};
      frames[1] = rect;
      rect = new int[]{99, 14, 27, 23};
      frames[2] = rect;
      rect = new int[]{142, 9, 33, 28};
      frames[3] = rect;
      rect = new int[]{181, 0, 44, 37};
      frames[4] = rect;
      table[25] = frames;
      frames = new int[5][];
      rect = new int[]{9, 71, 3, 5};
      frames[0] = rect;
      rect = new int[]{33, 70, 6, 7};
      frames[1] = rect;
      rect = new int[]{54, 68, 11, 12};
      frames[2] = rect;
      rect = new int[]{76, 65, 16, 17};
      frames[3] = rect;
      rect = new int[]{98, 63, 20, 23};
      frames[4] = rect;
      table[26] = frames;
      frames = new int[5][];
      rect = new int[]{11, 49, 1, 3};
      frames[0] = rect;
      rect = new int[]{33, 47, 5, 6};
      frames[1] = rect;
      rect = new int[]{54, 44, 12, 12};
      frames[2] = rect;
      rect = new int[]{75, 41, 18, 18};
      frames[3] = rect;
      rect = new int[]{96, 38, 24, 24};
      frames[4] = rect;
      table[27] = frames;
      frames = new int[5][];
      rect = new int[]{6, 133, 12, 11};
      frames[0] = rect;
      rect = new int[]{48, 129, 19, 18};
      frames[1] = rect;
      rect = new int[]{89, 126, 27, 24};
      frames[2] = rect;
      rect = new int[]{131, 123, 33, 30};
      frames[3] = rect;
      rect = new int[]{170, 118, 45, 41};
      frames[4] = rect;
      table[28] = frames;
      frames = new int[5][];
      rect = new int[]{8, 118, 12, 12};
      frames[0] = rect;
      rect = new int[]{50, 115, 18, 20};
      frames[1] = rect;
      rect = new int[]{92, 110, 25, 27};
      frames[2] = rect;
      rect = new int[]{133, 107, 31, 34};
      frames[3] = rect;
      rect = new int[]{175, 102, 39, 43};
      frames[4] = rect;
      table[29] = frames;
      spriteRects = table;
   }
}
