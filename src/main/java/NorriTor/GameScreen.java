/*
 * Runs one stage of the racer: resetGame builds the stage's road segments, fixed obstacle table
 * and rival, and each call to update advances a byte-coded state machine and draws the frame.
 * States flow 9 item screen, 0 countdown, 1 race, then 4 goal images followed by 8 (or 8 directly
 * on timeout), then 5 tally, 6 result box and 7 retry, with 2 as the pause menu. setNextState only
 * queues a state; the next update runs that state's entry actions and then switches. Spawned and
 * table obstacles share activeSprites and activeCount. track must be assigned before resetGame,
 * which writes track.source and track.segments.
 */
package NorriTor;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The main gameplay screen - handles road drawing, obstacles, player & enemies
public final class GameScreen {

    /**
     * Taken from game.graphics once in the constructor. The screen-level draw methods paint
     * through it inside a clearTop, translate(0, 16), draw, translate(0, -16), clearBottom frame,
     * so the helper draw methods work in coordinates shifted down 16 pixels.
     */
    private Graphics graphics; // canvas draw context
    /**
     * Counts frames down. During the countdown each number lasts 16 calls: 15 decrements, then one
     * call that moves to the next number and reloads 15. In state 4 it spaces out the goal images.
     */
    private int stateTimer; // general state timer, counts down
    /**
     * Clamped to ±240 during the race. Inside ±170 it goes straight to track.setOffset. Beyond
     * that the road offset stays at ±170 and the excess pushes the rider sideways instead.
     */
    int tilt; // horizontal screen offset from steering
    /**
     * Outside stages 3 and 6, each curved segment subtracts its curve value every moving frame,
     * and the value snaps back to 0 once its magnitude passes the groundBgB width. In stages 3 and
     * 6 it is clamped to ±150. It also feeds scrollX.
     */
    int lateralOffset; // horizontal road curve shift
    /**
     * The race queues state 4 once rider.trackPos reaches this value. It is also the divisor in
     * drawProgress and in stage 2 scoring, and every stage 0-7 sets it above 0.
     */
    int goalDistance; // how far to goal in track ticks
    public boolean running; // flag - player input is accepted
    public boolean spawnEnabled; // flag - spawning is on
    private boolean blink; // alternate for nitro flash effect
    private boolean showingManual; // flag - showing manual page
    private boolean showingConfirm; // flag - showing confirm dialog
    /**
     * Created once in the constructor and re-initialized with vehicle in every resetGame.
     * resetGame also hands it to the track as track.source.
     */
    Car rider; // the player
    TimingPlanner track; // road rendering engine
    /**
     * Stays null in stages 3, 4, 6 and 7 and for any unknown stage, and activateObstacles returns
     * at once in that case.
     */
    private Opponent[] obstacleTable; // enemy spawn table (stage data)
    /**
     * Holds ScorePopup entries. updatePopups removes finished ones from the front only, and
     * drawPlaying stacks the entries upward 15 pixels apart.
     */
    private Vector popups; // floating score text popups
    /**
     * Fixed at 20 slots. Every insert first checks activeCount < 19, so at most 19 entries are
     * added and the last slot is never filled by an insert.
     */
    private Opponent[] activeSprites; // currently alive enemies
    private int activeCount; // number of active sprites
    /**
     * Updated and drawn apart from activeSprites, and set back to null once its finished flag is
     * set. Stages 2 and 6 create it in resetGame; stages 1 and 7 create it during the race.
     */
    private Opponent special; // special moving enemy (rival, evil)
    /**
     * In stage 2 scoring, goalDistance minus fadeTimer sets the reward; the shortcut in update()
     * sets it to 100.
     */
    public int fadeTimer;
    /**
     * Limits the random spawn rolls to one pass per track tick, even when several moving frames
     * share the same tick.
     */
    private int lastTrackY; // last track tick seen by the spawner
    /**
     * Plays the same once-per-tick role for the roadside object spawner.
     */
    private int lastPos; // track tick of the last roadside check
    /**
     * A periodic spawn fires once track.tick is at least 30 (stage 0) or 55 (other stages) away
     * from this value. That spawn then stores the current tick here.
     */
    private int lastSpawnY; // track tick of the last periodic spawn
    private Segment[] segments; // road curve segment list
    private int frame; // animation frame counter
    /**
     * Owning canvas. It supplies images, music, the frame clock lastTick, text rendering and the
     * mode value. Chat messages and the retry prompt depend on mode being 0.
     */
    RacerCanvas game;
    byte stage; // current stage (0-7)
    byte vehicle; // the vehicle the player drives (0-7)
    /**
     * update has handlers for the codes 0, 1, 2, 4, 5, 6, 7, 8 and 9.
     */
    byte state; // current game state
    /**
     * Recorded on every applied transition. The pause menu repaints the screen of prevState
     * beneath itself and resumes by requeueing it.
     */
    private byte prevState; // state before the last transition
    private byte pendingState; // state to transition to
    /**
     * pendingState is read only while this is true. A second setNextState before the next update
     * overwrites the first request, so the last request wins.
     */
    private boolean stateChangePending; // flag - transition pending
    private byte countdown; // pre-race countdown counter
    private byte resultTimer; // results/time-up timer
    private byte menuCursor; // menu selection
    /**
     * lastTime and prevTime hold consecutive readings of game.lastTick, and their difference is
     * the frame's elapsed time.
     */
    long lastTime;
    long prevTime;
    long elapsedMs; // total play time in milliseconds
    private byte minutes; // elapsed minutes
    private byte seconds; // elapsed seconds
    private byte hundredths; // elapsed hundredths
    /**
     * Starts at 60000 ms and drops by each race frame's delta. addTime caps it at 60000. Once it
     * reaches 0 or below, the stage goes to state 8 as timed out.
     */
    private int timeLeft; // countdown timer in ms
    private long frameDelta; // time delta since last frame
    /**
     * When set, the next race frame records the same tick as both the current and the previous
     * time, which gives a delta of 0. Time spent in the countdown or the pause menu is therefore
     * never charged to the clock.
     */
    private boolean firstFrame; // flag - restart frame timing
    /**
     * Decided on entry to state 4. The timeout path forces it to false.
     */
    boolean cleared; // set when the stage requirements were met
    /**
     * Once true, update returns immediately and does nothing. Only resetGame sets it back to
     * false.
     */
    boolean finished; // set to leave the game screen
    private boolean timedOut; // time expired flag
    /**
     * Loaded on entry to state 9 from /dialogs/prestart_<stage>.txt. tipIndex walks through its
     * lines.
     */
    private DialogLoader tipText; // pre-start item descriptions
    private byte tipIndex; // current tip index
    /**
     * Drives the nitro bar blink. While the meter is full it counts down from 20 and wraps, and
     * its value picks both the bar colour and the okImages frame.
     */
    private byte blinkFrame; // blink animation frame
    /**
     * Set to 40 when a chat message starts. drawPlaying counts it down once per drawn frame and
     * clears the text tokens when it reaches 0. While it is above 0, new messages are refused.
     */
    private byte popupTimer; // message box display timer
    private String message; // rival chat message text
    /**
     * Set in the tally to timeLeft / 10, then added to score.
     */
    private int bonus; // time bonus points
    int score;
    private int roll1; // random spawn roll
    private int roll2; // random spawn roll
    private int scrollX; // background scroll position
    /**
     * Moves up 5 pixels each race frame. It is cleared, and pickupType reset to 99, once its y
     * goes above the groundBgA height.
     */
    public Bounds pickup; // item drop bounding box
    /**
     * Holds 99 whenever pickup is null, both after resetGame and after the pickup leaves the
     * screen.
     */
    public byte pickupType;
    /**
     * Stage 0 clears at 20, and each one adds 200 points in the tally.
     */
    public int nitro; // count shown as nitro on the result screen
    /**
     * Stage 4 clears at 10, and each one adds 10 points in the tally.
     */
    public int desperado; // kill count
    /**
     * Used only by the item screen, which fills it from Opponent.spriteRects to clip one sprite
     * cell.
     */
    private Bounds pickupBox; // reusable bounds for item rendering
    /**
     * The value 99 means the current tip line names no item. The item screen then shows the
     * vehicle's action picture and caption instead.
     */
    private byte selectedItem; // item index for tips display
    /**
     * Set to 4 on entry to state 9 and used as the second index into Opponent.spriteRects.
     */
    private byte itemStage; // sprite frame used for the item display
    /**
     * The pause menu repaints only while this is set, so the frozen game frame beneath it stays as
     * it was last drawn.
     */
    private boolean needsRedraw; // dirty flag for menu redraw
    private DialogLoader tipDialog; // loader for brief and tip dialogs
    private boolean showingBrief; // flag - showing stage brief
    private boolean showingTips; // flag - showing tips overlay
    private String timeText; // result screen time string
    /**
     * timeText and scoreText are built in state 5 and stay null until then. resetGame sets them to
     * null again.
     */
    private String scoreText; // result screen score string

    /**
     * Creates only the objects that outlive a single stage: the popup list, the rider, the
     * reusable bounds and the 20-slot sprite array. Stage data comes from resetGame, and track is
     * not created here.
     */
    public GameScreen(RacerCanvas game) {
        this.game = game;
        graphics = game.graphics;
        popups = new Vector();
        rider = new Car(this);
        pickupBox = new Bounds();
        activeSprites = new Opponent[20];
    }

    // reset all stage data and build the road and spawn tables for the current stage
    public final void resetGame() {
        // The stage references are cleared first, so any stage whose case builds no table or rival
        // leaves them null.
        obstacleTable = null;
        segments = null;
        special = null;
        timeText = null;
        scoreText = null;
        game.stopMusic();
        // These starting values are replaced on entry to state 0, which sets countdown to 2 and
        // stateTimer to 15.
        stateTimer = 30;
        countdown = 2;
        blinkFrame = 0;
        // rider.initialize runs before the stage switch, because stage 6 reads rider.y and writes
        // rider.x further down.
        rider.initialize(vehicle);
        // The track follows the rider through track.source, so the track must already exist when
        // resetGame is called.
        track.source = rider;
        elapsedMs = 0L;
        tilt = 0;
        lateralOffset = 0;
        lastTrackY = 0;
        lastPos = 0;
        lastSpawnY = 0;
        popupTimer = 0;
        message = "";
        cleared = false;
        finished = false;
        timedOut = false;
        running = true;
        spawnEnabled = true;
        popups.removeAllElements();
        timeLeft = 60000;
        bonus = 0;
        score = 0;
        pickup = null;
        pickupType = 99;
        nitro = 0;
        desperado = 0;
        firstFrame = true;
        tipText = null;
        // state is set to 9 here, and a transition to 9 is also queued at the end. The next update
        // therefore runs the state 9 entry that loads the prestart dialog.
        state = 9;
        hundredths = 0;
        seconds = 0;
        minutes = 0;
        scrollX = 0;
        // Clears all 20 slots, so no sprite from the previous run is drawn or updated.
        for (int idx = 0; idx < activeSprites.length; idx++) {
            activeSprites[idx] = null;
        }

        // build stage-specific road segments and enemy spawn tables
        switch (stage) {
        // Segment distances rise through each table, and each stage sets its goalDistance next to
        // its segments.
        case 0:
            // Stage 0 uses six segments. During the race a curve of 0 adds no tilt, while positive
            // and negative curves push tilt and lateralOffset in opposite directions.
            segments = new Segment[6];
            segments[0] = new Segment();
            segments[0].curve = 0;
            segments[0].distance = 200;
            segments[1] = new Segment();
            segments[1].curve = 2;
            segments[1].distance = 250;
            segments[2] = new Segment();
            segments[2].curve = -2;
            segments[2].distance = 300;
            segments[3] = new Segment();
            segments[3].curve = 0;
            segments[3].distance = 500;
            segments[4] = new Segment();
            segments[4].curve = 2;
            segments[4].distance = 600;
            segments[5] = new Segment();
            segments[5].curve = 0;
            segments[5].distance = 750;
            // goalDistance 2250 is three times the last segment's distance of 750.
            goalDistance = 2250;
            // Table entries are activated by activateObstacles when track.tick reaches their
            // progress, so they stay in rising progress order.
            obstacleTable = new Opponent[10];
            // Each table entry is built the same way: construct with true as the third argument,
            // set lateralOffset and progress, then call reset(). activateObstacles calls reset()
            // again when it places the entry.
            obstacleTable[0] = new Opponent((byte) 0, this, true);
            obstacleTable[0].lateralOffset = 50;
            obstacleTable[0].progress = 50;
            obstacleTable[0].reset();
            obstacleTable[1] = new Opponent((byte) 0, this, true);
            obstacleTable[1].lateralOffset = 0;
            obstacleTable[1].progress = 50;
            obstacleTable[1].reset();
            obstacleTable[2] = new Opponent((byte) 0, this, true);
            obstacleTable[2].lateralOffset = 120;
            obstacleTable[2].progress = 150;
            obstacleTable[2].reset();
            obstacleTable[3] = new Opponent((byte) 0, this, true);
            obstacleTable[3].lateralOffset = 50;
            obstacleTable[3].progress = 200;
            obstacleTable[3].reset();
            obstacleTable[4] = new Opponent((byte) 0, this, true);
            obstacleTable[4].lateralOffset = 100;
            obstacleTable[4].progress = 300;
            obstacleTable[4].reset();
            obstacleTable[5] = new Opponent((byte) 0, this, true);
            obstacleTable[5].lateralOffset = 70;
            obstacleTable[5].progress = 350;
            obstacleTable[5].reset();
            obstacleTable[6] = new Opponent((byte) 0, this, true);
            obstacleTable[6].lateralOffset = -80;
            obstacleTable[6].progress = 400;
            obstacleTable[6].reset();
            obstacleTable[7] = new Opponent((byte) 0, this, true);
            obstacleTable[7].lateralOffset = -100;
            obstacleTable[7].progress = 500;
            obstacleTable[7].reset();
            obstacleTable[8] = new Opponent((byte) 0, this, true);
            obstacleTable[8].lateralOffset = -50;
            obstacleTable[8].progress = 500;
            obstacleTable[8].reset();
            obstacleTable[9] = new Opponent((byte) 0, this, true);
            obstacleTable[9].lateralOffset = 0;
            obstacleTable[9].progress = 500;
            obstacleTable[9].reset();
            track.segments = segments;
            break;

        case 1:
            special = null;
            segments = new Segment[9];
            segments[0] = new Segment();
            segments[0].curve = 0;
            segments[0].distance = 200;
            segments[1] = new Segment();
            segments[1].curve = 2;
            segments[1].distance = 250;
            segments[2] = new Segment();
            segments[2].curve = -2;
            segments[2].distance = 300;
            segments[3] = new Segment();
            segments[3].curve = 0;
            segments[3].distance = 500;
            segments[4] = new Segment();
            segments[4].curve = 2;
            segments[4].distance = 600;
            segments[5] = new Segment();
            segments[5].curve = 0;
            segments[5].distance = 750;
            segments[6] = new Segment();
            segments[6].curve = -2;
            segments[6].distance = 800;
            segments[7] = new Segment();
            segments[7].curve = 2;
            segments[7].distance = 850;
            segments[8] = new Segment();
            segments[8].curve = 0;
            segments[8].distance = 1000;
            goalDistance = 3000;
            obstacleTable = new Opponent[8];
            // Stage 1 uses kind 4 for every entry. Four entries share progress 100, so a single
            // activateObstacles pass can place all of them at once.
            obstacleTable[0] = new Opponent((byte) 4, this, true);
            obstacleTable[0].lateralOffset = -150;
            obstacleTable[0].progress = 100;
            obstacleTable[0].reset();
            obstacleTable[1] = new Opponent((byte) 4, this, true);
            obstacleTable[1].lateralOffset = -50;
            obstacleTable[1].progress = 100;
            obstacleTable[1].reset();
            obstacleTable[2] = new Opponent((byte) 4, this, true);
            obstacleTable[2].lateralOffset = 0;
            obstacleTable[2].progress = 100;
            obstacleTable[2].reset();
            obstacleTable[3] = new Opponent((byte) 4, this, true);
            obstacleTable[3].lateralOffset = 50;
            obstacleTable[3].progress = 100;
            obstacleTable[3].reset();
            obstacleTable[4] = new Opponent((byte) 4, this, true);
            obstacleTable[4].lateralOffset = 100;
            obstacleTable[4].progress = 500;
            obstacleTable[4].reset();
            obstacleTable[5] = new Opponent((byte) 4, this, true);
            obstacleTable[5].lateralOffset = 150;
            obstacleTable[5].progress = 500;
            obstacleTable[5].reset();
            obstacleTable[6] = new Opponent((byte) 4, this, true);
            obstacleTable[6].lateralOffset = -80;
            obstacleTable[6].progress = 800;
            obstacleTable[6].reset();
            obstacleTable[7] = new Opponent((byte) 4, this, true);
            obstacleTable[7].lateralOffset = -30;
            obstacleTable[7].progress = 800;
            obstacleTable[7].reset();
            track.segments = segments;
            break;

        case 2:
            // The stage 2 rival starts at progress 0 and posY -300.
            special = new Opponent((byte) 9, this, false);
            special.lateralOffset = 0;
            special.progress = 0;
            special.posY = -300;
            segments = new Segment[11];
            segments[0] = new Segment();
            segments[0].curve = 0;
            segments[0].distance = 200;
            segments[1] = new Segment();
            segments[1].curve = 0;
            segments[1].distance = 250;
            segments[2] = new Segment();
            segments[2].curve = 0;
            segments[2].distance = 300;
            segments[3] = new Segment();
            segments[3].curve = 0;
            segments[3].distance = 500;
            segments[4] = new Segment();
            segments[4].curve = 2;
            segments[4].distance = 600;
            segments[5] = new Segment();
            segments[5].curve = 0;
            segments[5].distance = 750;
            segments[6] = new Segment();
            segments[6].curve = 0;
            segments[6].distance = 800;
            segments[7] = new Segment();
            segments[7].curve = 0;
            segments[7].distance = 850;
            segments[8] = new Segment();
            segments[8].curve = 0;
            segments[8].distance = 950;
            segments[9] = new Segment();
            segments[9].curve = -2;
            segments[9].distance = 1050;
            segments[10] = new Segment();
            segments[10].curve = 0;
            segments[10].distance = 1200;
            goalDistance = 3600;
            obstacleTable = new Opponent[11];
            // Stage 2 uses kind 10 for every entry, spread from progress 100 to 1000.
            obstacleTable[0] = new Opponent((byte) 10, this, true);
            obstacleTable[0].lateralOffset = -100;
            obstacleTable[0].progress = 100;
            obstacleTable[0].reset();
            obstacleTable[1] = new Opponent((byte) 10, this, true);
            obstacleTable[1].lateralOffset = -10;
            obstacleTable[1].progress = 200;
            obstacleTable[1].reset();
            obstacleTable[2] = new Opponent((byte) 10, this, true);
            obstacleTable[2].lateralOffset = 120;
            obstacleTable[2].progress = 350;
            obstacleTable[2].reset();
            obstacleTable[3] = new Opponent((byte) 10, this, true);
            obstacleTable[3].lateralOffset = 50;
            obstacleTable[3].progress = 400;
            obstacleTable[3].reset();
            obstacleTable[4] = new Opponent((byte) 10, this, true);
            obstacleTable[4].lateralOffset = 10;
            obstacleTable[4].progress = 500;
            obstacleTable[4].reset();
            obstacleTable[5] = new Opponent((byte) 10, this, true);
            obstacleTable[5].lateralOffset = 70;
            obstacleTable[5].progress = 600;
            obstacleTable[5].reset();
            obstacleTable[6] = new Opponent((byte) 10, this, true);
            obstacleTable[6].lateralOffset = -80;
            obstacleTable[6].progress = 700;
            obstacleTable[6].reset();
            obstacleTable[7] = new Opponent((byte) 10, this, true);
            obstacleTable[7].lateralOffset = 20;
            obstacleTable[7].progress = 800;
            obstacleTable[7].reset();
            obstacleTable[8] = new Opponent((byte) 10, this, true);
            obstacleTable[8].lateralOffset = -100;
            obstacleTable[8].progress = 850;
            obstacleTable[8].reset();
            obstacleTable[9] = new Opponent((byte) 10, this, true);
            obstacleTable[9].lateralOffset = 100;
            obstacleTable[9].progress = 900;
            obstacleTable[9].reset();
            obstacleTable[10] = new Opponent((byte) 10, this, true);
            obstacleTable[10].lateralOffset = -50;
            obstacleTable[10].progress = 1000;
            obstacleTable[10].reset();
            track.segments = segments;
            break;

        case 3:
            special = null;
            // Stage 3 has a single straight segment, no table and no rival. Its road is not drawn,
            // and the rider steers itself instead of the road.
            segments = new Segment[1];
            segments[0] = new Segment();
            segments[0].curve = 0;
            segments[0].distance = 1500;
            goalDistance = 3600;
            track.segments = segments;
            break;

        case 4:
            special = null;
            // Stage 4 uses the same 11 distances and goalDistance as stage 2, but with curves on
            // more segments, including a curve of -3 at distance 800.
            segments = new Segment[11];
            segments[0] = new Segment();
            segments[0].curve = 0;
            segments[0].distance = 200;
            segments[1] = new Segment();
            segments[1].curve = 2;
            segments[1].distance = 250;
            segments[2] = new Segment();
            segments[2].curve = -2;
            segments[2].distance = 300;
            segments[3] = new Segment();
            segments[3].curve = 0;
            segments[3].distance = 500;
            segments[4] = new Segment();
            segments[4].curve = 2;
            segments[4].distance = 600;
            segments[5] = new Segment();
            segments[5].curve = 0;
            segments[5].distance = 750;
            segments[6] = new Segment();
            segments[6].curve = -3;
            segments[6].distance = 800;
            segments[7] = new Segment();
            segments[7].curve = 2;
            segments[7].distance = 850;
            segments[8] = new Segment();
            segments[8].curve = 0;
            segments[8].distance = 950;
            segments[9] = new Segment();
            segments[9].curve = -2;
            segments[9].distance = 1050;
            segments[10] = new Segment();
            segments[10].curve = 0;
            segments[10].distance = 1200;
            goalDistance = 3600;
            track.segments = segments;
            break;

        case 5:
            // Stages 5, 6 and 7 reuse stage 0's six segments and its goalDistance of 2250.
            segments = new Segment[6];
            segments[0] = new Segment();
            segments[0].curve = 0;
            segments[0].distance = 200;
            segments[1] = new Segment();
            segments[1].curve = 2;
            segments[1].distance = 250;
            segments[2] = new Segment();
            segments[2].curve = -2;
            segments[2].distance = 300;
            segments[3] = new Segment();
            segments[3].curve = 0;
            segments[3].distance = 500;
            segments[4] = new Segment();
            segments[4].curve = 2;
            segments[4].distance = 600;
            segments[5] = new Segment();
            segments[5].curve = 0;
            segments[5].distance = 750;
            goalDistance = 2250;
            obstacleTable = new Opponent[10];
            // Stage 5 mixes kinds 18 and 19, grouped by shared progress values at 30, 50 and 300.
            obstacleTable[0] = new Opponent((byte) 18, this, true);
            obstacleTable[0].lateralOffset = -150;
            obstacleTable[0].progress = 30;
            obstacleTable[0].reset();
            obstacleTable[1] = new Opponent((byte) 18, this, true);
            obstacleTable[1].lateralOffset = -100;
            obstacleTable[1].progress = 30;
            obstacleTable[1].reset();
            obstacleTable[2] = new Opponent((byte) 19, this, true);
            obstacleTable[2].lateralOffset = 150;
            obstacleTable[2].progress = 50;
            obstacleTable[2].reset();
            obstacleTable[3] = new Opponent((byte) 19, this, true);
            obstacleTable[3].lateralOffset = 100;
            obstacleTable[3].progress = 50;
            obstacleTable[3].reset();
            obstacleTable[4] = new Opponent((byte) 18, this, true);
            obstacleTable[4].lateralOffset = 100;
            obstacleTable[4].progress = 300;
            obstacleTable[4].reset();
            obstacleTable[5] = new Opponent((byte) 18, this, true);
            obstacleTable[5].lateralOffset = 0;
            obstacleTable[5].progress = 300;
            obstacleTable[5].reset();
            obstacleTable[6] = new Opponent((byte) 18, this, true);
            obstacleTable[6].lateralOffset = -100;
            obstacleTable[6].progress = 300;
            obstacleTable[6].reset();
            obstacleTable[7] = new Opponent((byte) 19, this, true);
            obstacleTable[7].lateralOffset = 40;
            obstacleTable[7].progress = 500;
            obstacleTable[7].reset();
            obstacleTable[8] = new Opponent((byte) 19, this, true);
            obstacleTable[8].lateralOffset = -50;
            obstacleTable[8].progress = 600;
            obstacleTable[8].reset();
            obstacleTable[9] = new Opponent((byte) 18, this, true);
            obstacleTable[9].lateralOffset = -120;
            obstacleTable[9].progress = 700;
            obstacleTable[9].reset();
            track.segments = segments;
            break;

        case 6:
            special = new Opponent((byte) 24, this, false);
            special.posY = rider.y + 20;
            special.lateralOffset = 40;
            special.velocity = 0;
            // velocity is 0 while updatePlacement runs and is set to 1200 only afterwards. rider.x
            // then uses the rival's width: a width of 40 would place the rider at 30 + 40 + 5 =
            // 75.
            special.updatePlacement(game, this);
            special.velocity = 1200;
            rider.x = 30 + special.width + 5;
            segments = new Segment[6];
            segments[0] = new Segment();
            segments[0].curve = 0;
            segments[0].distance = 200;
            segments[1] = new Segment();
            segments[1].curve = 2;
            segments[1].distance = 250;
            segments[2] = new Segment();
            segments[2].curve = -2;
            segments[2].distance = 300;
            segments[3] = new Segment();
            segments[3].curve = 0;
            segments[3].distance = 500;
            segments[4] = new Segment();
            segments[4].curve = 2;
            segments[4].distance = 600;
            segments[5] = new Segment();
            segments[5].curve = 0;
            segments[5].distance = 750;
            goalDistance = 2250;
            track.segments = segments;
            break;

        case 7:
            special = null;
            segments = new Segment[6];
            segments[0] = new Segment();
            segments[0].curve = 0;
            segments[0].distance = 200;
            segments[1] = new Segment();
            segments[1].curve = 2;
            segments[1].distance = 250;
            segments[2] = new Segment();
            segments[2].curve = -2;
            segments[2].distance = 300;
            segments[3] = new Segment();
            segments[3].curve = 0;
            segments[3].distance = 500;
            segments[4] = new Segment();
            segments[4].curve = 2;
            segments[4].distance = 600;
            segments[5] = new Segment();
            segments[5].curve = 0;
            segments[5].distance = 750;
            goalDistance = 2250;
            track.segments = segments;
            break;

        // Any other stage leaves segments and obstacleTable null.
        default:
            break;
        }

        // track.reset runs after track.segments is set for the stage.
        track.reset();
        // The queued 9 is applied on the next update. Its entry loads the prestart dialog and
        // resets tipIndex and itemStage.
        setNextState((byte) 9);
    }

    // update the state machine and apply per-state logic
    public final void update() {
        // After the result or retry screens set finished, nothing further is processed or drawn
        // here.
        if (finished) {
            return;
        }

        // back key during countdown or race opens the pause menu
        if (GameData.actionFlag && GameData.softKeyRight && state != 2 && (state == 1 || state == 0)) {
            // Consuming actionFlag stops the same press from also being read by the handlers below
            // in this call.
            setNextState((byte) 2);
            GameData.actionFlag = false;
        }

        // check debug skip to result
        if (GameData.actionFlag && GameData.lastKeyCode == Canvas.KEY_POUND) {
            // These values meet the stage 0 and stage 4 requirements and place the rider at the
            // goal, so the race frame's goal check can queue state 4. Stage 2 also drops its
            // rival, which counts as cleared.
            nitro = 60;
            desperado = 30;
            if (stage == 2) {
                special = null;
            }
            fadeTimer = 100;
            rider.trackPos = goalDistance;
            GameData.actionFlag = false;
        }

        // initialize state transitions
        if (stateChangePending) {
            // Entry actions are skipped when leaving the pause menu (state 2). Resuming therefore
            // does not restart the countdown or add to rider.speed again; only the state swap
            // happens.
            if (state != 2) {
                switch (pendingState) {
                case 0:
                    // The countdown steps through 2, 1 and 0, then -1 for the GO image.
                    countdown = 2;
                    stateTimer = 15;
                    break;

                case 1:
                    firstFrame = true;
                    // Every entry into state 1 that does not come from the pause menu adds 1 to
                    // rider.speed.
                    rider.speed++;
                    break;

                case 2:
                    // Entering the pause menu pauses the music, puts the cursor on the first row,
                    // hides any chat box and forces a repaint.
                    game.pauseMusic();
                    menuCursor = 0;
                    popupTimer = 0;
                    needsRedraw = true;
                    break;

                case 4:
                    // rider.reset runs first on entry to state 4, before the clear check.
                    rider.reset();
                    // Decides whether the stage was cleared: stage 0 needs 20 nitro, stages 1 and 7
                    // an elapsed time under 240000 ms (4 minutes), stage 2 the rival gone, finished
                    // or in state 3, stage 4 ten desperado, stage 6 the rival short of the goal.
                    // Modes 3 and 5 always clear.
                    switch (stage) {
                    case 0:
                        if (nitro >= 20) {
                            cleared = true;
                        } else {
                            cleared = false;
                        }
                        break;

                    case 1:
                        if (elapsedMs < 240000L) {
                            cleared = true;
                        } else {
                            cleared = false;
                        }
                        break;

                    case 2:
                        if (special != null && !special.finished && special.state != 3) {
                            cleared = false;
                        } else {
                            cleared = true;
                        }
                        break;

                    case 3:
                        cleared = true;
                        break;

                    case 4:
                        if (desperado >= 10) {
                            cleared = true;
                        } else {
                            cleared = false;
                        }
                        break;

                    case 5:
                        cleared = true;
                        break;

                    case 6:
                        if (special.progress < goalDistance) {
                            cleared = true;
                        } else {
                            cleared = false;
                        }
                        break;

                    case 7:
                        if (elapsedMs < 240000L) {
                            cleared = true;
                        } else {
                            cleared = false;
                        }
                        break;

                    default:
                        break;
                    }

                    // Both timers start at 0, so the first state 4 frame immediately raises
                    // resultTimer to 1.
                    resultTimer = 0;
                    stateTimer = 0;
                    break;

                case 7:
                    menuCursor = 0;
                    break;

                case 8:
                    // resultTimer 60 gives about 60 frames of state 8 before the tally. The result
                    // image appears only once the timer falls below 40.
                    resultTimer = 60;
                    // A timeout or an unmet requirement plays music 13, and a clear plays 11, both
                    // with 1 as the second argument.
                    if (timedOut | !cleared) {
                        game.playMusic(13, 1);
                    } else {
                        game.playMusic(11, 1);
                    }
                    break;

                case 9:
                    // Dialog per stage: stage 2 loads /dialogs/prestart_2.txt. itemStage 4 is the
                    // sprite frame used for items on that screen.
                    tipText = new DialogLoader("/dialogs/prestart_" + stage + ".txt");
                    tipIndex = 0;
                    itemStage = 4;
                    break;

                default:
                    break;
                }
            }
            // prevState is recorded for every transition, including transitions out of the pause
            // menu.
            prevState = state;
            state = pendingState;
            stateChangePending = false;
        }

        // process current state logic
        switch (state) {
        case 0:
            // pre-race countdown (3, 2, 1, GO)
            if (countdown == 2) {
                track.fillSchedule();
                track.computeCurve();
                updateObstacles();
            }
            if (countdown >= 0) {
                if (stateTimer > 0) {
                    stateTimer--;
                } else {
                    countdown--;
                    stateTimer = 15;
                }
            } else if (countdown == -1) {
                if (stateTimer > 0) {
                    stateTimer--;
                } else {
                    setNextState((byte) 1);
                }
            }
            // The frame that queues state 1 skips drawStart and draws nothing new.
            if (!stateChangePending) {
                drawStart();
            }
            return;

        case 1:
            // main gameplay loop
            if (firstFrame) {
                lastTime = game.lastTick;
                prevTime = lastTime;
                firstFrame = false;
            } else {
                prevTime = lastTime;
                lastTime = game.lastTick;
            }
            frameDelta = lastTime - prevTime;
            elapsedMs += frameDelta;
            timeLeft -= frameDelta;
            // elapsedMs 125430 gives hundredths 43, seconds 5, minutes 2; minutes wrap at 60.
            hundredths = (byte) ((elapsedMs % 1000L) / 10L);
            seconds = (byte) ((elapsedMs / 1000L) % 60L);
            minutes = (byte) ((elapsedMs / 60000L) % 60L);

            // handle player input
            if (running && !GameData.softKeyLeft) {
                // In stages 3 and 6 the rider moves instead of the road. It is held within 0..176
                // minus its width, and pushing past either edge shifts lateralOffset, clamped to
                // ±150.
                if (stage != 3 && stage != 6) {
                    // normal horizontal road steering
                    if (GameData.keyLeft) {
                        // Each held frame moves tilt by 2, plus the vehicle's accelTable entry,
                        // plus speed / 1000. With an entry of 1 at speed 2500 that is 2 + 1 + 2 =
                        // 5 per frame. Left raises tilt, right lowers it, and holding both applies
                        // both.
                        tilt += (2 + GameData.accelTable[rider.type]) + rider.speed / 1000;
                        // rider.steer records 1 for left, 2 for right and 0 for neither. With both
                        // keys held, right's 2 remains because it is written second.
                        rider.steer = 1;
                    }
                    if (GameData.keyRight) {
                        tilt -= (2 + GameData.accelTable[rider.type]) + rider.speed / 1000;
                        rider.steer = 2;
                    }
                    if (!GameData.keyLeft & !GameData.keyRight) {
                        rider.steer = 0;
                    }
                    // The action starts only when rider.meter is at least 1000, rider.state is not
                    // 1 and rider.stateTimer is at or below 0. Clearing actionFlag keeps the same
                    // press from reaching other handlers.
                    if ((GameData.keyNum5 || GameData.keyFire) & rider.state != 1 & rider.stateTimer <= 0 & rider.meter >= 1000) {
                        rider.startAction();
                        GameData.actionFlag = false;
                    }
                    // Down is read as a held key on every frame rather than through actionFlag.
                    if (GameData.keyDown) {
                        rider.brakeHeld = true;
                    } else {
                        rider.brakeHeld = false;
                    }
                } else {
                    // the rider itself moves sideways on these stages
                    if (GameData.keyLeft) {
                        // At x 1 with a step of 4, x becomes -3 and is clamped to 0. lateralOffset
                        // then grows by the full step of 4, not by the 3 pixels past the edge.
                        rider.x -= 2 + GameData.accelTable[rider.type] + rider.speed / 1000;
                        if (rider.x < 0) {
                            rider.x = 0;
                            lateralOffset += 2 + GameData.accelTable[rider.type] + rider.speed / 1000;
                            if (lateralOffset > 150) {
                                lateralOffset = 150;
                            }
                        }
                        rider.steer = 1;
                    }
                    if (GameData.keyRight) {
                        rider.x += 2 + GameData.accelTable[rider.type] + rider.speed / 1000;
                        rider.steer = 2;
                        // 176 is the screen width used throughout. The clamp keeps the rider's
                        // whole width on screen, and the overflow shifts lateralOffset the other
                        // way.
                        if (rider.x > 176 - rider.width) {
                            rider.x = 176 - rider.width;
                            lateralOffset -= 2 + GameData.accelTable[rider.type] + rider.speed / 1000;
                            if (lateralOffset < -150) {
                                lateralOffset = -150;
                            }
                        }
                    }
                    if (!GameData.keyLeft & !GameData.keyRight) {
                        rider.steer = 0;
                    }
                    if ((GameData.keyNum5 || GameData.keyFire) & rider.state != 1 & rider.stateTimer <= 0 & rider.meter >= 1000) {
                        rider.startAction();
                        GameData.actionFlag = false;
                    }
                    if (GameData.keyDown) {
                        rider.brakeHeld = true;
                    } else {
                        rider.brakeHeld = false;
                    }
                }
            }

            // advance track position and update rider
            if (rider.update()) {
                track.fillSchedule();
                // frame cycles through 0, 1 and 2 and selects the groundFrames image in
                // drawBackground.
                if (++frame > 2) {
                    frame = 0;
                }

                // apply road curve to tilt
                if (stage != 3 && stage != 6) {
                    // segIndex comes from the track and indexes this screen's segments array. The
                    // two match because resetGame gave the track this same array.
                    int segIndex = track.segmentIndex;
                    if (segments[segIndex].curve != 0) {
                        if (segments[segIndex].curve > 0) {
                            // Curve tilt grows with speed. Curve 2 at speed 3000 adds 4 + 3 * 3000
                            // / 1000 = 13 per frame, and curve -2 at the same speed adds -4 + (-3)
                            // * 3 = -13.
                            tilt += 4 + (segments[segIndex].curve + 1) * rider.speed / 1000;
                        } else {
                            tilt += -4 + (segments[segIndex].curve - 1) * rider.speed / 1000;
                        }
                        // A curve keeps shifting lateralOffset each frame. A magnitude larger than
                        // the groundBgB width wraps it back to 0.
                        lateralOffset -= segments[segIndex].curve;
                        if (Math.abs(lateralOffset) > game.groundBgB.getWidth()) {
                            lateralOffset = 0;
                        }
                    }

                    // clamp and apply tilt
                    if (tilt > 240) {
                        tilt = 240;
                    }
                    if (tilt < -240) {
                        tilt = -240;
                    }

                    // Beyond ±170 the road stops at ±170 and the rider slides instead. Tilt 200
                    // puts x at 88 - frameWidth / 2 - 30. Outside x 30..101, at speed above 500,
                    // the rider loses 60 speed per frame.
                    if (tilt > 170) {
                        rider.x = 88 - rider.frameWidth / 2 - (tilt - 170);
                        if ((rider.x < 30 || rider.x > 101) && rider.speed > 500) {
                            rider.speed -= 60;
                        }
                        track.setOffset(170);
                    } else if (tilt < -170) {
                        rider.x = 88 - rider.frameWidth / 2 + (Math.abs(tilt) - 170);
                        if ((rider.x < 30 || rider.x > 101) && rider.speed > 500) {
                            rider.speed -= 60;
                        }
                        track.setOffset(-170);
                    } else {
                        track.setOffset(tilt);
                        rider.x = 88 - rider.frameWidth / 2;
                    }
                }

                // compute projected road points for rendering
                track.computeCurve();
                // removeDone compacts activeSprites before activateObstacles appends to it and
                // runs its duplicate check.
                removeDone();
                activateObstacles();

                // spawn enemies based on current stage
                if (spawnEnabled) {
                    switch (stage) {
                    case 0:
                        // Periodic spawn once the track has moved 30 ticks from the last one (55
                        // in the other stages); lastSpawnY starts at 0 after a reset.
                        // randomInt(341) returning 200 gives offset 30.
                        if (Math.abs(track.tick - lastSpawnY) >= 30) {
                            Opponent enemy = new Opponent((byte) 2, this, false);
                            enemy.lateralOffset = -170 + RacerCanvas.randomInt(341);
                            enemy.progress = track.tick;
                            enemy.posY = game.groundBgA.getHeight();
                            // A full list drops the new enemy without notice, but lastSpawnY still
                            // advances, so the next periodic try waits for another full gap.
                            if (activeCount < activeSprites.length - 1) {
                                activeSprites[activeCount] = enemy;
                                activeCount++;
                            }
                            lastSpawnY = track.tick;
                        }
                        // The random rolls run once per new track tick. A spawn also needs the
                        // tick to be a multiple of 20 in stages 0 and 2, or of 10 in the other
                        // stages.
                        if (track.tick != lastTrackY) {
                            lastTrackY = track.tick;
                            roll1 = RacerCanvas.randomInt(7);
                            roll2 = RacerCanvas.randomInt(7);
                            if (track.tick % 20 == 0) {
                                // A roll sum below 10 spawns kind 1; any other sum spawns kind 0.
                                if (roll1 + roll2 < 10) {
                                    Opponent enemy = new Opponent((byte) 1, this, false);
                                    enemy.lateralOffset = -140 + RacerCanvas.randomInt(321);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                } else {
                                    Opponent enemy = new Opponent((byte) 0, this, false);
                                    enemy.lateralOffset = -140 + RacerCanvas.randomInt(321);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                }
                            }
                        }
                        break;

                    case 1:
                        // Stage 1 brings in its kind 3 rival during whole seconds 11-12, 91-92 and
                        // 151-152, each time only if no rival is alive, together with chat message
                        // 0, 1 or 2.
                        if (elapsedMs / 1000L > 10L && elapsedMs / 1000L < 13L && special == null) {
                            special = new Opponent((byte) 3, this, false);
                            special.lateralOffset = 0;
                            special.progress = track.tick;
                            special.posY = game.groundBgA.getHeight();
                            showMessage(0);
                        }
                        if (elapsedMs / 1000L > 90L && elapsedMs / 1000L < 93L && special == null) {
                            special = new Opponent((byte) 3, this, false);
                            special.lateralOffset = 0;
                            special.progress = track.tick;
                            special.posY = game.groundBgA.getHeight();
                            showMessage(1);
                        }
                        if (elapsedMs / 1000L > 150L && elapsedMs / 1000L < 153L && special == null) {
                            special = new Opponent((byte) 3, this, false);
                            special.lateralOffset = 0;
                            special.progress = track.tick;
                            special.posY = game.groundBgA.getHeight();
                            showMessage(2);
                        }
                        // From stage 1 on, the periodic spawn waits for a 55-tick gap. Its kind
                        // differs per stage: 6, 7, 15, 7, 20, 21 and 26 for stages 1 to 7.
                        if (Math.abs(track.tick - lastSpawnY) >= 55) {
                            Opponent enemy = new Opponent((byte) 6, this, false);
                            enemy.lateralOffset = -170 + RacerCanvas.randomInt(341);
                            enemy.progress = track.tick;
                            enemy.posY = game.groundBgA.getHeight();
                            if (activeCount < activeSprites.length - 1) {
                                activeSprites[activeCount] = enemy;
                                activeCount++;
                            }
                            lastSpawnY = track.tick;
                        }
                        if (track.tick != lastTrackY) {
                            lastTrackY = track.tick;
                            roll1 = RacerCanvas.randomInt(50);
                            roll2 = RacerCanvas.randomInt(50);
                            if (track.tick % 10 == 0) {
                                // Stage 1 picks by roll sum: under 50 gives kind 4, 50-74 gives
                                // kind 5, and anything higher gives kind 8.
                                if (roll1 + roll2 < 50) {
                                    Opponent enemy = new Opponent((byte) 4, this, false);
                                    enemy.lateralOffset = -140 + RacerCanvas.randomInt(321);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                } else if (roll1 + roll2 < 75) {
                                    Opponent enemy = new Opponent((byte) 5, this, false);
                                    enemy.lateralOffset = -140 + RacerCanvas.randomInt(321);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                } else {
                                    Opponent enemy = new Opponent((byte) 8, this, false);
                                    enemy.lateralOffset = -140 + RacerCanvas.randomInt(321);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                }
                            }
                        }
                        break;

                    case 2:
                        if (Math.abs(track.tick - lastSpawnY) >= 55) {
                            Opponent enemy = new Opponent((byte) 7, this, false);
                            enemy.lateralOffset = -170 + RacerCanvas.randomInt(341);
                            enemy.progress = track.tick;
                            enemy.posY = game.groundBgA.getHeight();
                            if (activeCount < activeSprites.length - 1) {
                                activeSprites[activeCount] = enemy;
                                activeCount++;
                            }
                            lastSpawnY = track.tick;
                        }
                        if (track.tick != lastTrackY) {
                            lastTrackY = track.tick;
                            roll1 = RacerCanvas.randomInt(10);
                            roll2 = RacerCanvas.randomInt(10);
                            if (track.tick % 20 == 0) {
                                // Stage 2 picks by roll sum: under 3 gives kind 8, 3-11 gives kind
                                // 11, 12-16 gives kind 29, and anything higher gives kind 10.
                                if (roll1 + roll2 < 3) {
                                    Opponent enemy = new Opponent((byte) 8, this, false);
                                    enemy.lateralOffset = -140 + RacerCanvas.randomInt(321);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                } else if (roll1 + roll2 < 12) {
                                    Opponent enemy = new Opponent((byte) 11, this, false);
                                    enemy.lateralOffset = -140 + RacerCanvas.randomInt(321);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                } else if (roll1 + roll2 < 17) {
                                    Opponent enemy = new Opponent((byte) 29, this, false);
                                    enemy.lateralOffset = -140 + RacerCanvas.randomInt(321);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                } else {
                                    Opponent enemy = new Opponent((byte) 10, this, false);
                                    enemy.lateralOffset = -140 + RacerCanvas.randomInt(321);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                }
                            }
                        }
                        break;

                    case 3:
                        if (Math.abs(track.tick - lastSpawnY) >= 55) {
                            Opponent enemy = new Opponent((byte) 15, this, false);
                            enemy.lateralOffset = -170 + RacerCanvas.randomInt(341);
                            enemy.progress = track.tick;
                            enemy.posY = game.groundBgA.getHeight();
                            if (activeCount < activeSprites.length - 1) {
                                activeSprites[activeCount] = enemy;
                                activeCount++;
                            }
                            lastSpawnY = track.tick;
                        }
                        if (track.tick != lastTrackY) {
                            lastTrackY = track.tick;
                            roll1 = RacerCanvas.randomInt(50);
                            roll2 = RacerCanvas.randomInt(50);
                            if (track.tick % 10 == 0) {
                                // Stage 3 uses a wider spread, -150 plus randomInt(476). It picks
                                // by roll sum: under 25 gives kind 14, 25-49 kind 13, 50-74 kind
                                // 12, and anything higher kind 28.
                                if (roll1 + roll2 < 25) {
                                    Opponent enemy = new Opponent((byte) 14, this, false);
                                    enemy.lateralOffset = -150 + RacerCanvas.randomInt(476);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                } else if (roll1 + roll2 < 50) {
                                    Opponent enemy = new Opponent((byte) 13, this, false);
                                    enemy.lateralOffset = -150 + RacerCanvas.randomInt(476);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                } else if (roll1 + roll2 < 75) {
                                    Opponent enemy = new Opponent((byte) 12, this, false);
                                    enemy.lateralOffset = -150 + RacerCanvas.randomInt(476);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                } else {
                                    Opponent enemy = new Opponent((byte) 28, this, false);
                                    enemy.lateralOffset = -150 + RacerCanvas.randomInt(476);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                }
                            }
                        }
                        break;

                    case 4:
                        if (Math.abs(track.tick - lastSpawnY) >= 55) {
                            Opponent enemy = new Opponent((byte) 7, this, false);
                            // Unlike stage 3, stage 4's periodic spawn uses the narrower -140 plus
                            // randomInt(321) spread.
                            enemy.lateralOffset = -140 + RacerCanvas.randomInt(321);
                            enemy.progress = track.tick;
                            enemy.posY = game.groundBgA.getHeight();
                            if (activeCount < activeSprites.length - 1) {
                                activeSprites[activeCount] = enemy;
                                activeCount++;
                            }
                            lastSpawnY = track.tick;
                        }
                        if (track.tick != lastTrackY) {
                            lastTrackY = track.tick;
                            roll1 = RacerCanvas.randomInt(50);
                            roll2 = RacerCanvas.randomInt(50);
                            if (track.tick % 10 == 0) {
                                // Stage 4 picks by roll sum: under 40 gives kind 16, 40-74 kind
                                // 17, 75-89 kind 8, and 90 or more spawns nothing.
                                if (roll1 + roll2 < 40) {
                                    Opponent enemy = new Opponent((byte) 16, this, false);
                                    enemy.lateralOffset = -140 + RacerCanvas.randomInt(321);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                } else if (roll1 + roll2 < 75) {
                                    Opponent enemy = new Opponent((byte) 17, this, false);
                                    enemy.lateralOffset = -140 + RacerCanvas.randomInt(321);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                } else if (roll1 + roll2 < 90) {
                                    Opponent enemy = new Opponent((byte) 8, this, false);
                                    enemy.lateralOffset = -140 + RacerCanvas.randomInt(321);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                }
                            }
                        }
                        break;

                    case 5:
                        if (Math.abs(track.tick - lastSpawnY) >= 55) {
                            Opponent enemy = new Opponent((byte) 20, this, false);
                            enemy.lateralOffset = -140 + RacerCanvas.randomInt(321);
                            enemy.progress = track.tick;
                            enemy.posY = game.groundBgA.getHeight();
                            if (activeCount < activeSprites.length - 1) {
                                activeSprites[activeCount] = enemy;
                                activeCount++;
                            }
                            lastSpawnY = track.tick;
                        }
                        if (track.tick != lastTrackY) {
                            lastTrackY = track.tick;
                            roll1 = RacerCanvas.randomInt(50);
                            roll2 = RacerCanvas.randomInt(50);
                            if (track.tick % 10 == 0) {
                                // Stage 5 uses two separate checks. A sum under 10 spawns kind 8
                                // and also passes the next check for kind 18, so one tick can add
                                // two enemies.
                                if (roll1 + roll2 < 10) {
                                    Opponent enemy = new Opponent((byte) 8, this, false);
                                    enemy.lateralOffset = -140 + RacerCanvas.randomInt(321);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                }
                                // The second check spawns kind 18 for sums under 40, kind 19 for
                                // 40-69, and nothing for 70 or more.
                                if (roll1 + roll2 < 40) {
                                    Opponent enemy = new Opponent((byte) 18, this, false);
                                    enemy.lateralOffset = -140 + RacerCanvas.randomInt(321);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                } else if (roll1 + roll2 < 70) {
                                    Opponent enemy = new Opponent((byte) 19, this, false);
                                    enemy.lateralOffset = -140 + RacerCanvas.randomInt(321);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                }
                            }
                        }
                        break;

                    case 6:
                        if (Math.abs(track.tick - lastSpawnY) >= 55) {
                            Opponent enemy = new Opponent((byte) 21, this, false);
                            enemy.lateralOffset = -150 + RacerCanvas.randomInt(476);
                            enemy.progress = track.tick;
                            enemy.posY = game.groundBgA.getHeight();
                            if (activeCount < activeSprites.length - 1) {
                                activeSprites[activeCount] = enemy;
                                activeCount++;
                            }
                            lastSpawnY = track.tick;
                        }
                        if (track.tick != lastTrackY) {
                            lastTrackY = track.tick;
                            // Only roll2 is drawn in this stage: below 25 gives kind 23, otherwise
                            // kind 22.
                            roll2 = RacerCanvas.randomInt(50);
                            if (track.tick % 10 == 0) {
                                if (roll2 < 25) {
                                    Opponent enemy = new Opponent((byte) 23, this, false);
                                    enemy.lateralOffset = -150 + RacerCanvas.randomInt(476);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                } else {
                                    Opponent enemy = new Opponent((byte) 22, this, false);
                                    enemy.lateralOffset = -150 + RacerCanvas.randomInt(476);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                }
                            }
                        }
                        break;

                    case 7:
                        if (Math.abs(track.tick - lastSpawnY) >= 55) {
                            Opponent enemy = new Opponent((byte) 26, this, false);
                            enemy.lateralOffset = -140 + RacerCanvas.randomInt(321);
                            enemy.progress = track.tick;
                            enemy.posY = game.groundBgA.getHeight();
                            if (activeCount < activeSprites.length - 1) {
                                activeSprites[activeCount] = enemy;
                                activeCount++;
                            }
                            lastSpawnY = track.tick;
                        }
                        if (track.tick != lastTrackY) {
                            lastTrackY = track.tick;
                            roll1 = RacerCanvas.randomInt(50);
                            roll2 = RacerCanvas.randomInt(50);
                            // Stage 7's kind 25 rival appears only when none is alive, the tick is
                            // past 80 and the roll sum is under 20. On a multiple-of-10 tick, the
                            // same low sum also picks kind 8.
                            if (special == null && (roll1 + roll2 < 20) & (lastTrackY > 80)) {
                                special = new Opponent((byte) 25, this, true);
                                special.progress = track.tick;
                                special.posY = game.groundBgA.getHeight();
                            }
                            if (track.tick % 10 == 0) {
                                if (roll1 + roll2 < 20) {
                                    Opponent enemy = new Opponent((byte) 8, this, false);
                                    enemy.lateralOffset = -140 + RacerCanvas.randomInt(321);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                } else {
                                    Opponent enemy = new Opponent((byte) 27, this, false);
                                    enemy.lateralOffset = -140 + RacerCanvas.randomInt(321);
                                    enemy.progress = track.tick;
                                    enemy.posY = game.groundBgA.getHeight();
                                    if (activeCount < activeSprites.length - 1) {
                                        activeSprites[activeCount] = enemy;
                                        activeCount++;
                                    }
                                }
                            }
                        }
                        break;

                    default:
                        break;
                    }
                }
            }

            // update background scroll position
            scrollX = lateralOffset + tilt / 10;
            if (Math.abs(scrollX) > 176) {
                scrollX = 0;
            }

            // update special enemy
            if (special != null) {
                // The rival updates on every race frame, including frames where rider.update
                // returned false. It is dropped as soon as it reports finished.
                special.updateLogic();
                if (special.finished) {
                    special = null;
                }
            }

            // spawn roadside objects for certain stages
            int spawnRoll;
            // At most one roadside object per track tick; spawnRoll is assigned only when the
            // earlier conditions hold, and stages 3 and 6 never get one.
            if (stage != 3 && stage != 6 && track.tick != lastPos && spawnEnabled && (spawnRoll = RacerCanvas.randomInt(40)) > 37) {
                Opponent obs = null;
                // The roadside kind depends on the stage: 91 for stages 0 and 4, 92 for stages 1
                // and 2, 93 or 91 for stage 5, and 90 for stage 7.
                switch (stage) {
                case 0:
                case 4:
                    obs = new Opponent((byte) 91, this, false);
                    break;

                case 1:
                case 2:
                    obs = new Opponent((byte) 92, this, false);
                    break;

                case 5:
                    if (spawnRoll < 20) {
                        obs = new Opponent((byte) 93, this, false);
                    } else {
                        obs = new Opponent((byte) 91, this, false);
                    }
                    break;

                case 7:
                    obs = new Opponent((byte) 90, this, false);
                    break;

                default:
                    break;
                }
                // The side comes from the parity of lastTime: an even value places the object at
                // -300, an odd value at +300.
                if (lastTime % 2L == 0L) {
                    obs.lateralOffset = -300;
                } else {
                    obs.lateralOffset = 300;
                }
                obs.progress = track.tick;
                obs.posY = game.groundBgA.getHeight();
                if (activeCount < activeSprites.length - 1) {
                    activeSprites[activeCount] = obs;
                    activeCount++;
                }
            }
            // lastPos is updated on every frame, whether or not an object spawned, so the roadside
            // check runs only once per tick.
            lastPos = track.tick;
            if (pickup != null) {
                // A dropped pickup drifts upward 5 pixels per frame until it passes the groundBgA
                // height.
                pickup.y -= 5;
                if (pickup.y < game.groundBgA.getHeight()) {
                    pickup = null;
                    pickupType = 99;
                }
            }
            // Enemies get their logic update only while spawning is on.
            if (spawnEnabled) {
                updateObstacles();
            }

            graphics.setClip(0, 0, 176, 208);
            updatePopups();

            // check win condition - reached goal distance
            if (rider.trackPos >= goalDistance && rider.state != 1) {
                setNextState((byte) 4);
                timedOut = false;
            }

            // check lose condition - time expired
            if (timeLeft <= 0) {
                timedOut = true;
                cleared = false;
                setNextState((byte) 8);
            }

            // bonus score: 3 points per frame in stage 3 while speed is above 1000, in stage 5
            // after 200 frames without a hit, and in stage 6 while ahead of the rival.
            if (stage == 3) {
                // Stage 3 adds 3 points on every race frame in which the speed is above 1000.
                if (rider.speed > 1000) {
                    score += 3;
                }
            } else if (stage == 5 && rider.framesSinceHit >= 200) {
                score += 3;
            } else if (stage == 6 && rider.trackPos > special.progress) {
                score += 3;
            }

            drawPlaying();
            return;

        case 2:
            updateMenu();
            return;

        case 4:
            // stage result screen with goal image
            if (stateTimer <= 0) {
                // Traced from entry: the first frame raises resultTimer to 1, and the second
                // counts stateTimer down to 0. The third raises resultTimer to 2 and sets
                // stateTimer to 50. After 50 more frames state 8 is queued, so the images shown
                // are goalImages[1] and then goalImages[2].
                if (resultTimer < 2) {
                    resultTimer++;
                } else {
                    setNextState((byte) 8);
                }
                if (resultTimer == 2) {
                    stateTimer = 50;
                } else {
                    stateTimer = 1;
                }
            } else {
                stateTimer--;
            }
            game.clearTop();
            // The scene is redrawn with the same helpers as drawAll, with the HUD parts in a
            // different order, so the goal image sits over the current race view.
            graphics.translate(0, 16);
            drawBackground();
            drawRoad();
            drawObstacles();
            drawRider();
            drawProgress();
            drawTimer();
            drawNitroBar();
            drawSpeed();
            drawModeInfo();
            graphics.setClip(0, 0, 176, 208);
            // Anchor 17 is HCENTER | TOP, so the goal image is centred at x 88 with its middle
            // placed at y 62.
            graphics.drawImage(game.goalImages[resultTimer], 88, 62 - game.goalImages[resultTimer].getHeight() / 2, 17);
            graphics.translate(0, -16);
            game.clearBottom();
            return;

        case 5:
            // calculate final score from time bonus and stage achievements
            bonus = timeLeft / 10;
            score += bonus;
            switch (stage) {
            case 0:
                // Stage 0 adds 200 per nitro, so 20 nitro adds 4000.
                score += nitro * 200;
                break;

            case 1:
                // Stage 1 divides before multiplying: 23456 ms left gives 234 * 30 = 7020.
                score += timeLeft / 100 * 30;
                break;

            case 2: {
                // Stage 2 with goalDistance 3600 and fadeTimer 100: remaining is 3500, 3500 * 100
                // / 3600 = 97, and 97 * 20 adds 1940.
                int remaining = goalDistance - fadeTimer;
                score += remaining * 100 / goalDistance * 20;
                break;
            }

            case 4:
                // Stage 4 adds 10 per desperado. The other stages get only the time bonus plus any
                // points earned during the race.
                score += desperado * 10;
                break;

            default:
                break;
            }
            // Each part of the time is padded to two digits, giving text such as 02:05:43.
            if (minutes < 10) {
                timeText = "0" + minutes;
            } else {
                timeText = Integer.toString(minutes);
            }
            if (seconds < 10) {
                timeText = timeText + ":0" + seconds;
            } else {
                timeText = timeText + ":" + seconds;
            }
            if (hundredths < 10) {
                timeText = timeText + ":0" + hundredths;
            } else {
                timeText = timeText + ":" + hundredths;
            }
            // Queuing state 6 right after the tally means this scoring block runs once per result.
            scoreText = RacerCanvas.formatNumber(score, 7);
            setNextState((byte) 6);
            return;

        case 6:
            // Continuing needs both the action flag and fire or 5. The back soft key does nothing
            // on this screen.
            if (GameData.actionFlag & (GameData.keyFire || GameData.keyNum5)) {
                // Retry is offered only after an uncleared stage when game.mode is 0; otherwise
                // finished ends play.
                if (!cleared & game.mode == 0) {
                    setNextState((byte) 7);
                } else {
                    finished = true;
                }
                GameData.actionFlag = false;
            }
            drawResultBox();
            return;

        case 7:
            updateRetry();
            return;

        case 8:
            // show the game over or complete image before the score count
            if (resultTimer > 0) {
                resultTimer--;
            } else {
                setNextState((byte) 5);
            }
            game.clearTop();
            graphics.translate(0, 16);
            drawAll();
            graphics.setClip(0, 0, 176, 208);
            if (resultTimer < 40) {
                if (timedOut | !cleared) {
                    // Anchor 20 is TOP | LEFT, so subtracting half the width centres the image on
                    // x 88.
                    graphics.drawImage(game.gameOverImage, 88 - game.gameOverImage.getWidth() / 2, 53, 20);
                } else {
                    graphics.drawImage(game.compImage, 88 - game.compImage.getWidth() / 2, 53, 20);
                }
            }
            graphics.translate(0, -16);
            game.clearBottom();
            return;

        case 9:
            // State 9 ends with break instead of return, which has the same effect because nothing
            // follows the switch.
            drawItemScreen();
            break;

        default:
            break;
        }
    }

    // draw the item intro screen showing item image and description text
    private void drawItemScreen() {
        // handle navigation between items
        if (GameData.actionFlag) {
            // Down and up wrap through the dialog's lines. With 3 lines, down from index 2 goes to
            // 0 and up from 0 goes to 2.
            if (GameData.keyDown) {
                tipIndex = tipIndex >= tipText.lineCount() - 1 ? (byte) 0 : (byte) (tipIndex + 1);
            } else if (GameData.keyUp) {
                tipIndex = tipIndex <= 0 ? (byte) (tipText.lineCount() - 1) : (byte) (tipIndex - 1);
            } else if (GameData.keyNum5 || GameData.keyFire || GameData.softKeyRight) {
                // Fire, 5 or the right soft key all start the countdown.
                setNextState((byte) 0);
            }
            GameData.actionFlag = false;
        }

        // look up which item this tip refers to
        selectedItem = (byte) tipText.getItem(tipIndex);

        // set item sprite region from sprite sheet for display
        if (selectedItem != 99) {
            // The sprite rectangle is row itemStage of Opponent.spriteRects for that item. With
            // selectedItem 99, pickupBox keeps its previous values.
            pickupBox.x = Opponent.spriteRects[selectedItem][itemStage][0];
            pickupBox.y = Opponent.spriteRects[selectedItem][itemStage][1];
            pickupBox.width = Opponent.spriteRects[selectedItem][itemStage][2];
            pickupBox.height = Opponent.spriteRects[selectedItem][itemStage][3];
        }

        game.clearTop();
        graphics.translate(0, 16);
        drawAll();
        // The box is a white 136x80 rounded rectangle with a dark RGB(28, 0, 136) one drawn 1
        // pixel inside it, which leaves a white border.
        graphics.setClip(20, 45, 136, 95);
        graphics.setColor(16777215);
        graphics.fillRoundRect(20, 45, 136, 80, 10, 10);
        graphics.setColor(28, 0, 136);
        graphics.fillRoundRect(21, 46, 134, 78, 10, 10);
        // The clip is the item's size centred on (88, 77). The image is drawn shifted by the
        // rectangle's x and y, so only that sprite cell shows through.
        graphics.setClip(88 - pickupBox.width / 2, 77 - pickupBox.height / 2, pickupBox.width, pickupBox.height);
        if (selectedItem != 99) {
            // Items 7 and 8 come from carrotImage and jumpImage, as in drawObstacles; all other
            // items use objSetImage.
            if (selectedItem == 7) {
                graphics.drawImage(game.carrotImage, 88 - pickupBox.width / 2 - pickupBox.x, 77 - pickupBox.height / 2 - pickupBox.y, 20);
            } else if (selectedItem == 8) {
                graphics.drawImage(game.jumpImage, 88 - pickupBox.width / 2 - pickupBox.x, 77 - pickupBox.height / 2 - pickupBox.y, 20);
            } else {
                graphics.drawImage(game.objSetImage, 88 - pickupBox.width / 2 - pickupBox.x, 77 - pickupBox.height / 2 - pickupBox.y, 20);
            }
        }
        graphics.setClip(0, 0, 176, 176);
        game.textRenderer.setFrame(1);
        if (selectedItem == 99) {
            // A 45x45 window at (65, 50) shows one cell of selectedVehicleImage; drawing it at x
            // -115 exposes the part 180 pixels in.
            graphics.setClip(65, 50, 45, 45);
            // Each vehicle draws one or more placements of selectedVehicleImage in the 45x45 clip
            // and a fixed caption. Vehicles 3 to 5 first draw cannonImages[0] inside a clip sized
            // like cannonImages[1].
            switch (vehicle) {
            case 0:
                graphics.drawImage(game.selectedVehicleImage, 65, 50, 20);
                graphics.drawImage(game.selectedVehicleImage, -115, 50, 20);
                game.textRenderer.drawText(graphics, "Action - Body Attack", 88, 99, 17);
                break;

            case 1:
                graphics.drawImage(game.selectedVehicleImage, -115, 5, 20);
                game.textRenderer.drawText(graphics, "Action - Jump", 88, 99, 17);
                break;

            case 2:
                graphics.drawImage(game.selectedVehicleImage, 65, 50, 20);
                graphics.drawImage(game.selectedVehicleImage, 65, 5, 20);
                graphics.drawImage(game.selectedVehicleImage, -115, 50, 20);
                game.textRenderer.drawText(graphics, "Action - Spear Spinning", 88, 99, 17);
                break;

            case 3:
                graphics.setClip(70, 43, game.cannonImages[1].getWidth(), game.cannonImages[1].getHeight());
                graphics.drawImage(game.cannonImages[0], 65, 43, 20);
                graphics.setClip(65, 50, 45, 45);
                graphics.drawImage(game.selectedVehicleImage, 65, 50, 20);
                game.textRenderer.drawText(graphics, "Action - Gun Cannon", 88, 99, 17);
                break;

            case 4:
                graphics.setClip(70, 43, game.cannonImages[1].getWidth(), game.cannonImages[1].getHeight());
                graphics.drawImage(game.cannonImages[0], 65, 43, 20);
                graphics.setClip(65, 50, 45, 45);
                graphics.drawImage(game.selectedVehicleImage, 65, 50, 20);
                game.textRenderer.drawText(graphics, "Action - Gun Shot", 88, 99, 17);
                break;

            case 5:
                graphics.setClip(70, 43, game.cannonImages[1].getWidth(), game.cannonImages[1].getHeight());
                graphics.drawImage(game.cannonImages[0], 65, 43, 20);
                graphics.setClip(65, 50, 45, 45);
                graphics.drawImage(game.selectedVehicleImage, 65, 50, 20);
                game.textRenderer.drawText(graphics, "Action - Tank Cannon", 88, 99, 17);
                break;

            case 6:
                graphics.drawImage(game.selectedVehicleImage, 65, 50, 20);
                graphics.drawImage(game.selectedVehicleImage, -115, -40, 20);
                game.textRenderer.drawText(graphics, "Action - Force Shield", 88, 99, 17);
                break;

            case 7:
                graphics.drawImage(game.selectedVehicleImage, -115, 5, 20);
                game.textRenderer.drawText(graphics, "Action - Hi Jump", 88, 99, 17);
                break;

            default:
                break;
            }
        } else if (selectedItem == 15) {
            game.textRenderer.drawText(graphics, "Nitro Item - Gun Powder", 88, 99, 17);
            game.textRenderer.drawText(graphics, "Barrel", 88, 112, 17);
        } else {
            game.textRenderer.drawText(graphics, tipText.textAt(tipIndex), 88, 99, 17);
        }
        graphics.drawImage(game.cursorImage, 125, 112, 20);
        graphics.translate(0, -16);
        game.clearBottom();
    }

    // draw the pre-race start screen with countdown numbers
    private void drawStart() {
        game.clearTop();
        graphics.translate(0, 16);
        drawAll();
        graphics.setClip(0, 0, 176, 208);
        // readyNumbers[3] is drawn for every countdown value, with readyImages[countdown] (index
        // 2, 1 or 0) beside it. At -1 the GO image replaces both.
        if (countdown >= 0) {
            graphics.drawImage(game.readyNumbers[3], 46, 53, 20);
            graphics.drawImage(game.readyImages[countdown], 73, 82, 20);
        } else {
            graphics.drawImage(game.goImage, 88 - game.goImage.getWidth() / 2, 53, 20);
        }
        graphics.translate(0, -16);
        game.clearBottom();
        // Soft key labels are drawn after clearBottom, so they sit outside the shifted play area.
        game.drawSoftkeys();
    }

    // display scrollable strategy tips dialog during gameplay
    private void updateTips() {
        // scrollY is used as a flag here. 0 means the current tip page must be rewrapped, which
        // takes a call of its own with no drawing; 1 means the page is ready to draw.
        if (game.scrollY == 0) {
            game.briefText = null;
            // "\\n" in the source is the two characters backslash and n, which serve as the line
            // separator inside the dialog text.
            game.briefText = new TextWrapper(tipDialog.textAt(game.scrollOffset), "\\n");
            game.scrollY = 1;
            return;
        }
        // scrollPhase cycles from 0 to 10. The more-pages cursor shows only in phases 0-4, which
        // makes it blink.
        game.scrollPhase = game.scrollPhase >= 10 ? 0 : game.scrollPhase + 1;
        if (GameData.actionFlag) {
            if (GameData.keyDown || GameData.keyFire || GameData.keyNum5) {
                // Down, fire or 5 move forward one page, and up moves back one. Both stop at the
                // ends and mark the page for rewrapping.
                game.scrollOffset = game.scrollOffset >= tipDialog.lineCount() - 1 ? game.scrollOffset : game.scrollOffset + 1;
                game.scrollY = 0;
            } else if (GameData.keyUp) {
                game.scrollOffset = game.scrollOffset <= 0 ? game.scrollOffset : game.scrollOffset - 1;
                game.scrollY = 0;
            } else if (GameData.softKeyRight) {
                // Closing the tips releases the canvas lists and the dialog, and needsRedraw makes
                // the pause menu repaint.
                showingTips = false;
                game.releaseLists();
                tipDialog = null;
                needsRedraw = true;
            }
            GameData.actionFlag = false;
        }
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(255, 255, 255);
        graphics.fillRoundRect(20, 50, 136, 101, 10, 10);
        graphics.setColor(28, 0, 136);
        graphics.fillRoundRect(21, 51, 134, 99, 10, 10);
        graphics.setFont(game.font);
        graphics.setColor(255, 255, 255);
        game.textRenderer.setFrame(0);
        game.textRenderer.drawText(graphics, "Tips", 88, 62, 17);
        game.textRenderer.setFrame(1);
        int line = 0;
        if (game.briefText != null) {
            game.briefText.reset();
            while (game.briefText.hasMoreTokens()) {
                // Wrapped lines are drawn 15 pixels apart, starting at y 76.
                game.textRenderer.drawText(graphics, game.briefText.nextToken(), 32, 76 + line * 15, 20);
                line++;
            }
        }
        if (tipDialog != null && game.scrollOffset < tipDialog.lineCount() - 1 && game.scrollPhase < 5) {
            graphics.drawImage(game.cursorImage, 140, 140, 20);
        }
    }

    // handle pause menu selection and its sub-screens
    private void updateMenu() {
        // Sub-screens take priority in this order: manual, confirm, brief, tips. The five-row menu
        // reads keys only when none of them is open.
        if (showingManual) {
            // manual pages
            if (GameData.actionFlag) {
                if (GameData.keyDown) {
                    // Manual pages wrap at both ends, and scrollX returns to 0 on every page
                    // change.
                    if (game.scrollY == game.manualText.tokenCount() - 1) {
                        game.scrollY = 0;
                    } else {
                        game.scrollY++;
                    }
                    game.scrollX = 0;
                } else if (GameData.keyUp) {
                    if (game.scrollY == 0) {
                        game.scrollY = game.manualText.tokenCount() - 1;
                    } else {
                        game.scrollY--;
                    }
                    game.scrollX = 0;
                } else if (GameData.softKeyRight) {
                    showingManual = false;
                    needsRedraw = true;
                }
                GameData.actionFlag = false;
            }
            game.drawManual();
            return;
        }
        if (showingConfirm) {
            // confirm dialog for returning to the main menu
            if (GameData.actionFlag) {
                if (GameData.keyUp) {
                    // Up and down both toggle the cursor between 0 (Yes) and 1 (No).
                    game.scrollY = game.scrollY == 0 ? 1 : 0;
                } else if (GameData.keyDown) {
                    game.scrollY = game.scrollY == 1 ? 0 : 1;
                } else if (GameData.softKeyRight) {
                    showingConfirm = false;
                    needsRedraw = true;
                } else if (GameData.keyFire || GameData.keyNum5) {
                    if (game.scrollY == 1) {
                        showingConfirm = false;
                        game.scrollY = 4;
                        needsRedraw = true;
                    } else if (game.scrollY == 0) {
                        // Yes stops the music and hands game.setNextState the value 23. This
                        // screen's own state is not changed.
                        game.stopMusic();
                        showingConfirm = false;
                        game.setNextState((byte) 23);
                    }
                }
                GameData.actionFlag = false;
            }
            // Checked again because a key handled earlier in this same call may have closed the
            // dialog.
            if (showingConfirm) {
                graphics.translate(0, 16);
                graphics.setClip(0, 0, 176, 176);
                graphics.setColor(255, 255, 255);
                graphics.fillRoundRect(25, 71, 121, 52, 10, 10);
                graphics.setColor(28, 0, 136);
                graphics.fillRoundRect(26, 72, 119, 50, 10, 10);
                game.textRenderer.setFrame(1);
                game.textRenderer.drawText(graphics, "Are you sure?", 88, 75, 17);
                game.textRenderer.drawText(graphics, "Yes", 80, 90, 20);
                game.textRenderer.drawText(graphics, "No", 82, 105, 20);
                // cursorImageAlt sits at y 90 for Yes and y 105 for No.
                graphics.drawImage(game.cursorImageAlt, 65, 90 + 15 * game.scrollY, 20);
                graphics.translate(0, -16);
            }
            return;
        }
        if (showingBrief) {
            // displaying stage requirements brief
            game.scrollPhase = game.scrollPhase >= 10 ? 0 : game.scrollPhase + 1;
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(255, 255, 255);
            graphics.fillRoundRect(20, 50, 136, 101, 10, 10);
            graphics.setColor(28, 0, 136);
            graphics.fillRoundRect(21, 51, 134, 99, 10, 10);
            graphics.setFont(game.font);
            graphics.setColor(255, 255, 255);
            game.textRenderer.setFrame(0);
            game.textRenderer.drawText(graphics, "Stage Requirements", 88, 60, 17);
            game.textRenderer.setFrame(1);
            int line = 0;
            if (game.briefText != null) {
                game.briefText.reset();
                while (game.briefText.hasMoreTokens()) {
                    game.textRenderer.drawText(graphics, game.briefText.nextToken(), 32, 76 + line * 15, 20);
                    line++;
                }
            }
            // The next-page cursor and the step into tips are offered only when game.mode is 0.
            if (game.mode == 0 && game.scrollPhase < 5) {
                graphics.drawImage(game.cursorImage, 140, 140, 20);
            }
            if (GameData.actionFlag) {
                if (GameData.softKeyRight) {
                    tipDialog = null;
                    game.releaseLists();
                    showingBrief = false;
                    needsRedraw = true;
                } else if ((GameData.keyFire || GameData.keyNum5 || GameData.keyDown) && game.mode == 0) {
                    tipDialog = null;
                    game.releaseLists();
                    showingTips = true;
                    showingBrief = false;
                    needsRedraw = true;
                    game.scrollY = 1;
                    game.scrollOffset = 0;
                    game.scrollPhase = 0;
                    tipDialog = new DialogLoader("/dialogs/tip_" + stage + ".txt");
                    game.briefText = new TextWrapper(tipDialog.textAt(game.scrollOffset), "\\n");
                }
                GameData.actionFlag = false;
            }
            return;
        }
        if (showingTips) {
            updateTips();
            return;
        }
        if (GameData.actionFlag) {
            if (GameData.keyUp) {
                // Menu rows 0-4 wrap: up from 0 goes to 4, and down from 4 goes to 0.
                menuCursor = menuCursor == 0 ? (byte) 4 : (byte) (menuCursor - 1);
            } else if (GameData.keyDown) {
                menuCursor = menuCursor == 4 ? (byte) 0 : (byte) (menuCursor + 1);
            } else if (GameData.keyLeft) {
                if (menuCursor == 2) {
                    // Sound level 0-5 wraps. Left lowers it and right raises it, only on the
                    // Sound row.
                    game.volume = game.volume == 0 ? 5 : game.volume - 1;
                }
            } else if (GameData.keyRight) {
                if (menuCursor == 2) {
                    game.volume = game.volume == 5 ? 0 : game.volume + 1;
                }
            } else if (GameData.softKeyRight) {
                // The right soft key resumes just like Return to Game: it plays music track 1 for
                // every stage, sets firstFrame so the paused time is not charged, and requeues
                // prevState.
                game.playMusic(1, -1);
                firstFrame = true;
                setNextState(prevState);
            } else if (GameData.keyFire || GameData.keyNum5) {
                if (menuCursor == 0) {
                    game.playMusic(1, -1);
                    firstFrame = true;
                    setNextState(prevState);
                } else if (menuCursor == 1) {
                    // show stage brief
                    tipDialog = new DialogLoader("/dialogs/brief_" + stage + ".txt");
                    game.briefText = new TextWrapper(tipDialog.textAt(0), "\\n");
                    showingBrief = true;
                } else if (menuCursor == 3) {
                    // show manual - read text file from resources
                    game.scrollY = 0;
                    game.scrollX = 0;
                    try {
                        // The manual comes from a single read into a 2048-byte buffer, so only the
                        // bytes that call returns are shown. Any exception is caught and printed,
                        // manualText keeps its previous value, and showingManual is still set.
                        byte[] buf = new byte[2048];
                        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/dialogs/manual.txt"));
                        int len = dis.read(buf);
                        dis.close();
                        String manualStr = new String(buf, 0, len);
                        game.manualText = new TextWrapper(manualStr, "<p>");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    showingManual = true;
                } else if (menuCursor == 4) {
                    // return to main menu - ask for confirm
                    showingConfirm = true;
                    // The confirm dialog opens with No (1) selected.
                    game.scrollY = 1;
                }
            }
            // Every key handled by the menu sets needsRedraw, so the menu repaints after each
            // press.
            GameData.actionFlag = false;
            needsRedraw = true;
        }
        if (needsRedraw) {
            // The menu repaints over the view it paused: the countdown screen for prevState 0, or
            // the race view for 1. drawPlaying also counts popupTimer down and flips blink, so
            // each repaint advances both.
            switch (prevState) {
            case 0:
                drawStart();
                break;

            case 1:
                drawPlaying();
                break;

            default:
                break;
            }
            graphics.translate(0, 16);
            // menuImages[0] is drawn at (-29, 53), clipped to its own size, behind the menu box.
            graphics.setClip(-29, 53, game.menuImages[0].getWidth(), game.menuImages[0].getHeight());
            graphics.drawImage(game.menuImages[0], -29, 53, 20);
            graphics.setClip(25, 71, 121, 82);
            graphics.setColor(255, 255, 255);
            graphics.fillRoundRect(25, 71, 121, 82, 10, 10);
            graphics.setColor(28, 0, 136);
            graphics.fillRoundRect(26, 72, 119, 80, 10, 10);
            // The selected row uses textRenderer frame 2, and the other rows use frame 1.
            if (menuCursor == 0) {
                game.textRenderer.setFrame(2);
            } else {
                game.textRenderer.setFrame(1);
            }
            game.textRenderer.drawText(graphics, "Return to Game", 45, 77, 20);
            if (menuCursor == 1) {
                game.textRenderer.setFrame(2);
            } else {
                game.textRenderer.setFrame(1);
            }
            game.textRenderer.drawText(graphics, "Stage Requirements", 45, 92, 20);
            if (menuCursor == 2) {
                game.textRenderer.setFrame(2);
            } else {
                game.textRenderer.setFrame(1);
            }
            game.textRenderer.drawText(graphics, "Sound", 45, 107, 20);
            // The volume level is drawn as a number beside the Sound label.
            game.textRenderer.drawText(graphics, Integer.toString(game.volume), 105, 107, 20);
            if (menuCursor == 3) {
                game.textRenderer.setFrame(2);
            } else {
                game.textRenderer.setFrame(1);
            }
            game.textRenderer.drawText(graphics, "Manual", 45, 122, 20);
            if (menuCursor == 4) {
                game.textRenderer.setFrame(2);
            } else {
                game.textRenderer.setFrame(1);
            }
            game.textRenderer.drawText(graphics, "Return to Menu", 45, 137, 20);
            // The cursor y is 77 plus 15 per row, which matches the rows' text positions.
            graphics.drawImage(game.cursorImageAlt, 30, 77 + 15 * menuCursor, 20);
            graphics.translate(0, -16);
            needsRedraw = false;
        }
    }

    // draw the result overlay showing time, nitro, and score
    private void drawResultBox() {
        // Reached only through state 6, which state 5 queues after building timeText and
        // scoreText. The scene is redrawn under the overlay.
        game.clearTop();
        graphics.translate(0, 16);
        drawBackground();
        drawRoad();
        drawObstacles();
        drawRider();
        drawProgress();
        drawTimer();
        drawNitroBar();
        drawSpeed();
        drawModeInfo();
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(255, 255, 255);
        graphics.fillRoundRect(20, 45, 136, 72, 10, 10);
        graphics.setColor(28, 0, 136);
        graphics.fillRoundRect(21, 46, 134, 70, 10, 10);
        graphics.drawImage(game.resultImage, 88, 52, 17);
        graphics.setColor(255, 255, 255);
        // Labels sit at x 43 and values at x 93, with rows 15 pixels apart. They use the Graphics
        // font directly rather than textRenderer.
        graphics.drawString("Time ", 43, 69, 20);
        graphics.drawString(timeText, 93, 69, 20);
        graphics.drawString("Nitro ", 43, 84, 20);
        graphics.drawString(Integer.toString(nitro), 93, 84, 20);
        graphics.drawString("Score ", 43, 99, 20);
        graphics.drawString(scoreText, 93, 99, 20);
        graphics.translate(0, -16);
        game.clearBottom();
    }

    // handle retry yes/no selection after game over
    private void updateRetry() {
        if (GameData.actionFlag) {
            if (GameData.keyUp) {
                // Up and down both toggle the cursor between 0 (Yes) and 1 (No). menuCursor is 0
                // on entry to state 7.
                if (menuCursor == 0) {
                    menuCursor = 1;
                } else {
                    menuCursor = 0;
                }
            }
            if (GameData.keyDown) {
                if (menuCursor == 1) {
                    menuCursor = 0;
                } else {
                    menuCursor = 1;
                }
            }
            if (GameData.keyFire || GameData.keyNum5) {
                if (menuCursor == 0) {
                    // Yes restarts the stage: stages 0, 3 and 7 play track 1, stages 1, 4 and 6
                    // track 2, the rest track 3.
                    resetGame();
                    // resetGame sets state 9 directly, so the retry starts again from the item
                    // screen. The rest of this call still draws the retry box for the current
                    // frame.
                    switch (stage) {
                    case 0:
                    case 3:
                    case 7:
                        game.playMusic(1, -1);
                        break;

                    case 1:
                    case 4:
                    case 6:
                        game.playMusic(2, -1);
                        break;

                    default:
                        game.playMusic(3, -1);
                        break;
                    }
                } else {
                    // No sets finished, which makes update() return at once.
                    finished = true;
                }
            }
            GameData.actionFlag = false;
        }

        // The retry box is drawn over the last race view, rebuilt with the same helpers as the
        // result screens.
        game.clearTop();
        graphics.translate(0, 16);
        drawBackground();
        drawRoad();
        drawObstacles();
        drawRider();
        drawProgress();
        drawTimer();
        drawNitroBar();
        drawSpeed();
        drawModeInfo();
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(16777215);
        graphics.fillRoundRect(20, 55, 133, 60, 10, 10);
        graphics.setColor(28, 0, 136);
        graphics.fillRoundRect(21, 56, 131, 58, 10, 10);
        graphics.setColor(16777215);
        game.textRenderer.drawText(graphics, "Do you want to Retry?", 30, 60, 20);
        game.textRenderer.drawText(graphics, "Yes", 80, 80, 20);
        game.textRenderer.drawText(graphics, "No", 80, 95, 20);
        graphics.drawImage(game.cursorImageAlt, 65, 80 + menuCursor * 15, 20);
        graphics.translate(0, -16);
        game.clearBottom();
    }

    // draw the main gameplay screen with popups, message box and nitro flash
    private void drawPlaying() {
        game.clearTop();
        graphics.translate(0, 16);
        drawAll();
        int line = 0;
        graphics.setClip(0, 0, 176, 208);
        // Popups are drawn newest first, each one 15 pixels above the previous: the newest at its
        // own y, the one before it 15 higher. Entries with a value of 0 or less still take up a
        // line but draw nothing.
        for (int idx = popups.size() - 1; idx >= 0; idx--) {
            ScorePopup popup = (ScorePopup) popups.elementAt(idx);
            if (popup.value > 0) {
                graphics.setColor(65280);
                // A unit of 0 shows points, and any other unit shows seconds. addTime creates
                // popups with unit 1.
                if (popup.unit == 0) {
                    graphics.drawString("+" + popup.value + " Pts", popup.x, popup.y - line * 15, 20);
                } else {
                    graphics.drawString("+" + popup.value + " Sec", popup.x, popup.y - line * 15, 20);
                }
            }
            line++;
        }
        // The chat box is drawn while popupTimer is positive and is counted down here, so a
        // message lasts 40 drawn frames. clearTokens runs on the frame the timer reaches 0.
        if (popupTimer > 0) {
            graphics.setClip(2, 44, 170, 50);
            graphics.setColor(255, 255, 255);
            graphics.fillRoundRect(2, 44, 170, 37, 10, 10);
            graphics.setColor(255, 127, 0);
            graphics.fillRoundRect(3, 45, 168, 35, 10, 10);
            graphics.drawImage(game.topImage, 130, 46, 20);
            graphics.setColor(16777215);
            game.drawWrapped(8, 48, 120);
            popupTimer--;
            if (popupTimer <= 0) {
                game.clearTokens();
            }
        }
        // While rider.hintTimer is positive, the nitroFlash overlay appears on every other drawn
        // frame.
        if (rider.hintTimer > 0) {
            if (blink) {
                graphics.setClip(0, 0, 176, 176);
                graphics.drawImage(game.nitroFlash, 0, 0, 20);
            }
            blink = !blink;
        }
        graphics.translate(0, -16);
        game.clearBottom();
        game.drawSoftkeys();
    }

    // draw scrolling sky and ground background layers
    private void drawBackground() {
        // Anchor 36 is BOTTOM | LEFT and anchor 40 is BOTTOM | RIGHT. With scrollX 0 or more, the
        // two groundBgB copies meet at scrollX with their bottoms at y 88. With a negative
        // scrollX, the second copy is placed 176 pixels to the right. Stage 6 skips this layer.
        graphics.setClip(0, 0, 176, 176);
        graphics.drawImage(game.groundBgA, 0, 0, 20);
        if (stage != 6) {
            if (scrollX < 0) {
                graphics.drawImage(game.groundBgB, scrollX, 88, 36);
                graphics.drawImage(game.groundBgB, scrollX + 176, 88, 36);
            } else {
                graphics.drawImage(game.groundBgB, scrollX, 88, 36);
                graphics.drawImage(game.groundBgB, scrollX, 88, 40);
            }
        }
        // groundFrames[frame] is drawn twice with its top at y 88: left-anchored at x 0, and
        // right-anchored at x 176 with anchor 24 (TOP | RIGHT).
        graphics.drawImage(game.groundFrames[frame], 0, 88, 20);
        graphics.drawImage(game.groundFrames[frame], 176, 88, 24);
    }

    // draw the player character
    private void drawRider() {
        rider.draw(graphics);
    }

    // draw all active enemy sprites and special obstacles
    private void drawObstacles() {
        // Slots are drawn from last to first, so lower indices paint on top. Sprites with posY
        // past 208 are skipped. The special rival is drawn last, over everything else.
        for (int idx = activeSprites.length - 1; idx >= 0; idx--) {
            if (activeSprites[idx] != null && activeSprites[idx].posY <= 208) {
                // Kinds 90-93, 8 and 7 use their own images; every other kind uses objSetImage.
                if (activeSprites[idx].kind == 90) {
                    activeSprites[idx].render(graphics, game.bottomImage);
                } else if (activeSprites[idx].kind == 91) {
                    activeSprites[idx].render(graphics, game.vihicleImage);
                } else if (activeSprites[idx].kind == 92) {
                    activeSprites[idx].render(graphics, game.wallImage);
                } else if (activeSprites[idx].kind == 93) {
                    activeSprites[idx].render(graphics, game.galsImage);
                } else if (activeSprites[idx].kind == 8) {
                    activeSprites[idx].render(graphics, game.jumpImage);
                } else if (activeSprites[idx].kind == 7) {
                    activeSprites[idx].render(graphics, game.carrotImage);
                } else {
                    activeSprites[idx].render(graphics, game.objSetImage);
                }
            }
        }
        if (special != null) {
            special.render(graphics, game.objSetImage);
        }
    }

    // draw the road using the projected lines from TimingPlanner
    private void drawRoad() {
        if (stage != 3 && stage != 6) {
            graphics.setClip(0, 0, 176, 208);
            int y = 176;
            // Stages 3 and 6 draw no road. Each of 44 rows is 2 pixels, y 174 up to 88, drawn as
            // two lines from track.centers[seg], left by leftOffsets and right by rightOffsets.
            for (int seg = 0; seg < 44; seg++) {
                y -= 2;
                // The road is drawn as 88 one-pixel lines, two per 2-pixel row, all in one colour.
                // Every other screen line is left untouched.
                graphics.setColor(10443063);
                graphics.drawLine(track.centers[seg] - track.leftOffsets[seg], y, track.centers[seg], y);
                graphics.drawLine(track.centers[seg], y, track.centers[seg] + track.rightOffsets[seg], y);
            }
        }
    }

    // activate stage obstacles that the track has reached
    private void activateObstacles() {
        // Stages without a table return at once.
        if (obstacleTable == null) {
            return;
        }
        // Scanning stops at the first entry ahead of track.tick. Entries whose progress lies
        // behind track.startTick are passed over without being placed.
        for (int idx = 0; idx < obstacleTable.length && obstacleTable[idx].progress <= track.tick; idx++) {
            if (obstacleTable[idx].progress >= track.startTick) {
                boolean found = false;
                // The linear search keeps an entry from being added twice while it is still
                // active. After removeDone drops it, a later pass can place it again if its
                // progress is still at or after track.startTick.
                for (int act = 0; act < activeCount; act++) {
                    if (activeSprites[act] == obstacleTable[idx]) {
                        found = true;
                        break;
                    }
                }
                // posY is set to the groundBgA height and reset() is called before insertion. A
                // full list skips the entry until a later frame.
                if (!found && activeCount < activeSprites.length - 1) {
                    obstacleTable[idx].posY = game.groundBgA.getHeight();
                    obstacleTable[idx].reset();
                    activeSprites[activeCount] = obstacleTable[idx];
                    activeCount++;
                }
            }
        }
    }

    // show a rival chat message during the race
    public final void showMessage(int index) {
        // Chat runs only in game.mode 0 and never replaces a message that is still showing.
        if (game.mode != 0) {
            return;
        }
        if (popupTimer > 0) {
            return;
        }
        // The message shows for 40 frames, counted down by drawPlaying.
        popupTimer = 40;
        message = GameData.rivalMessages[stage][index];
        game.setBriefText(message);
    }

    // show a random rival chat message from the current stage's message pool
    public final void showRandomMessage(int index) {
        if (game.mode != 0) {
            return;
        }
        // Skipped when randomInt(3) returns 0; stages 1 and 2 never use it.
        if (popupTimer <= 0 && RacerCanvas.randomInt(3) != 0) {
            if (stage != 1 && stage != 2) {
                // pick is index plus 0, 1 or 2 for a non-negative roll; a pick past the end of the
                // stage's list shows nothing.
                int pick = index + RacerCanvas.randomInt(100) % 3;
                // A pick past the end of the list returns without touching popupTimer, so another
                // message can start right away.
                if (pick >= GameData.rivalMessages[stage].length) {
                    return;
                }
                // This is the same display path as showMessage, once the random checks have
                // passed.
                popupTimer = 40;
                message = GameData.rivalMessages[stage][pick];
                game.setBriefText(message);
                return;
            }
            return;
        }
    }

    // draw the speed readout in the top bar
    private void drawSpeed() {
        // Shows speed / 10 as three digits: ones at x 27, tens at x 15, hundreds at x 3. Speed
        // 1234 gives 123, and speed 50 gives 005. The hundreds image is indexed by whatever
        // remains after the two divisions.
        int speed = rider.speed;
        graphics.setClip(0, 0, 176, 208);
        if (speed > 0) {
            int speedDiv = speed / 10;
            if (speedDiv > 0) {
                byte digit = (byte) (speedDiv % 10);
                speedDiv /= 10;
                graphics.drawImage(game.digitImages[digit], 27, 18, 20);
            } else {
                graphics.drawImage(game.digitImages[0], 27, 18, 20);
            }
            if (speedDiv > 0) {
                byte digit = (byte) (speedDiv % 10);
                speedDiv /= 10;
                graphics.drawImage(game.digitImages[digit], 15, 18, 20);
            } else {
                graphics.drawImage(game.digitImages[0], 15, 18, 20);
            }
            if (speedDiv > 0) {
                // Only the hundreds place uses speedDiv directly, without a further % 10.
                graphics.drawImage(game.digitImages[speedDiv], 3, 18, 20);
            } else {
                graphics.drawImage(game.digitImages[0], 3, 18, 20);
            }
        } else {
            graphics.drawImage(game.digitImages[0], 3, 18, 20);
            graphics.drawImage(game.digitImages[0], 15, 18, 20);
            graphics.drawImage(game.digitImages[0], 27, 18, 20);
        }
        graphics.drawImage(game.speedImage, 9, 5, 20);
    }

    // draw the progress bar showing player and rival positions
    private void drawProgress() {
        try {
            // Markers are placed at 35 plus the bar width times progress over goalDistance. For a
            // 110-pixel bar, trackPos 1125 of 2250 puts the player at 35 + 55 = 90. Any exception
            // thrown while drawing ends the method quietly.
            graphics.setClip(39, 20, 110, 4);
            graphics.drawImage(game.disMaterImage, 39, 20, 20);
            // Only stage 6 draws a rival marker. It is drawn before the player's marker, so the
            // player's marker paints over it.
            if (stage == 6) {
                int rivalX = 35 + game.disMaterImage.getWidth() * special.progress / goalDistance;
                graphics.setClip(rivalX, 5, 22, 12);
                graphics.drawImage(game.disMaterCImage, rivalX, 5, 20);
            }
            int playerX = 35 + game.disMaterImage.getWidth() * rider.trackPos / goalDistance;
            graphics.setClip(playerX, 5, 22, 12);
            graphics.drawImage(game.disMaterAImage, playerX, 5, 20);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    // draw stage-specific info (meat count, time left, enemy health, etc)
    private void drawModeInfo() {
        graphics.setClip(3, 32, 100, 20);
        switch (stage) {
        case 0:
            graphics.setColor(0, 0, 0);
            if (nitro < 20) {
                // Stage 0 shows how many of the 20 are still missing: nitro 7 shows Meat:13/20.
                graphics.drawString("Meat:" + (20 - nitro) + "/20", 3, 32, 20);
                return;
            }
            graphics.drawString("Clear!!", 3, 32, 20);
            return;

        case 1:
            graphics.setColor(255, 255, 255);
            // Stages 1 and 7 show 4 minus the elapsed whole minutes, so at 1:30 the line reads 3
            // mins.
            graphics.drawString((4 - minutes) + " mins", 3, 32, 20);
            return;

        case 2:
            // Stage 2 draws a 54x6 frame. While the rival is alive, a red bar inside it is
            // special.health pixels wide.
            graphics.setClip(3, 32, 54, 6);
            graphics.setColor(0);
            graphics.fillRect(4, 32, 54, 6);
            graphics.setColor(16777215);
            graphics.fillRect(5, 33, 52, 4);
            if (special != null && !special.finished) {
                graphics.setColor(16711680);
                graphics.fillRect(6, 34, special.health, 2);
                return;
            }
            break;

        case 3:
            return;

        case 4:
            graphics.setColor(255, 255, 255);
            if (desperado < 10) {
                graphics.drawString("Desperado:" + (10 - desperado) + "/10", 3, 32, 20);
                return;
            }
            graphics.drawString("Clear!!", 3, 32, 20);
            return;

        case 5:
            return;

        case 6:
            return;

        case 7:
            graphics.setColor(0, 0, 0);
            graphics.drawString((4 - minutes) + " mins", 3, 32, 20);
            break;

        default:
            break;
        }
    }

    // draw the elapsed time and the remaining seconds
    private void drawTimer() {
        graphics.setClip(0, 0, 176, 208);
        // Elapsed minutes, seconds and hundredths are drawn as two small digits each, at y 32 from
        // x 105 to 161, with separators between them.
        graphics.drawImage(game.timeImage, 147, 5, 20);
        graphics.drawImage(game.smallDigitImages[hundredths / 10], 155, 32, 20);
        graphics.drawImage(game.smallDigitImages[hundredths % 10], 161, 32, 20);
        graphics.drawImage(game.timeSeparatorImage, 147, 32, 20);
        graphics.drawImage(game.smallDigitImages[seconds / 10], 130, 32, 20);
        graphics.drawImage(game.smallDigitImages[seconds % 10], 136, 32, 20);
        graphics.drawImage(game.timeSeparatorImage, 122, 32, 20);
        graphics.drawImage(game.smallDigitImages[minutes / 10], 105, 32, 20);
        graphics.drawImage(game.smallDigitImages[minutes % 10], 111, 32, 20);
        // timeLeft's whole seconds are shown as two large digits at y 18: 45678 ms left shows 4
        // and 5.
        graphics.drawImage(game.digitImages[timeLeft / 1000 / 10], 151, 18, 20);
        graphics.drawImage(game.digitImages[timeLeft / 1000 % 10], 162, 18, 20);
    }

    // draw the action meter bar in the bottom right
    private void drawNitroBar() {
        graphics.setClip(0, 0, 176, 208);
        // The bar is meter * 51 / 1000 pixels wide, so 500 gives 25 and a full 1000 gives 51. With
        // a full meter, blinkFrame counts down: values of 10 and above draw blue, values below 10
        // draw green, and reaching 0 resets it to 20. Otherwise the bar is red.
        if (rider.meter >= 1000) {
            if (blinkFrame < 10) {
                graphics.setColor(65280);
                blinkFrame--;
                if (blinkFrame <= 0) {
                    blinkFrame = 20;
                }
            } else {
                graphics.setColor(255);
                blinkFrame--;
            }
        } else {
            graphics.setColor(16711680);
        }
        graphics.fillRect(114, 169, rider.meter * 51 / 1000, 3);
        graphics.drawImage(game.actionImage, 110, 160, 20);
        if (rider.meter >= 1000) {
            graphics.setClip(130, 165, game.okImages[0].getWidth(), game.okImages[0].getHeight());
            // The okImages frame follows blinkFrame: below 7 shows frame 0, below 14 frame 1, and
            // otherwise frame 2.
            if (blinkFrame < 7) {
                graphics.drawImage(game.okImages[0], 130, 165, 20);
            } else if (blinkFrame < 14) {
                graphics.drawImage(game.okImages[1], 130, 165, 20);
            } else {
                graphics.drawImage(game.okImages[2], 130, 165, 20);
            }
        }
    }

    // increment the desperado counter
    public final void addDesperado() {
        // Stage 4 clears at 10, and each one adds 10 points in the tally.
        desperado++;
    }

    // drop finished sprites from the front of the active list and compact it
    private void removeDone() {
        int idx;
        // Only a leading run of finished or empty slots is dropped. The first live, unfinished
        // sprite stops the scan, so finished sprites behind it stay until everything ahead of them
        // has finished.
        for (idx = 0; idx < activeCount; idx++) {
            if (activeSprites[idx] != null) {
                if (!activeSprites[idx].finished) {
                    break;
                }
                activeSprites[idx] = null;
            }
        }
        // The kept entries are shifted down to index 0, and activeCount becomes the number kept.
        int write = 0;
        for (int read = idx; read < activeCount; read++) {
            activeSprites[write] = activeSprites[read];
            write++;
        }
        activeCount = write;
    }

    // drop a pickup item at the player's position
    public final void dropPickup(byte type) {
        // The pickup box starts 5 pixels above the rider, as wide as the rider and 10 pixels high.
        // The race loop then moves it up 5 pixels per frame.
        pickup = new Bounds();
        pickup.x = rider.x;
        pickup.y = rider.y - 5;
        pickup.width = rider.width;
        pickup.height = 10;
        pickupType = type;
    }

    // tick all active score/time popups and remove finished ones
    private void updatePopups() {
        if (popups.size() > 0) {
            // Finished popups are removed only from the front of the Vector. A finished one behind
            // a live one stays until those before it are done, and the update loop skips it
            // meanwhile.
            while (popups.size() > 0 && ((ScorePopup) popups.firstElement()).done) {
                popups.removeElementAt(0);
            }
            for (int idx = 0; idx < popups.size(); idx++) {
                ScorePopup active = (ScorePopup) popups.elementAt(idx);
                if (!active.done) {
                    active.update();
                }
            }
        }
    }

    // update all active enemies in the scene
    private void updateObstacles() {
        // Walks only the first activeCount slots and skips empty ones.
        for (int i = 0; i < activeCount; i++) {
            if (activeSprites[i] != null) {
                activeSprites[i].updateLogic();
            }
        }
    }

    // add points to the player's score
    public final void addScore(int points) {
        // Adds directly to score without creating a popup, unlike addTime.
        score += points;
    }

    // award time bonus in milliseconds and show time popup
    public final void addTime(int millis) {
        // The popup shows whole seconds, so 5500 ms shows +5 Sec. timeLeft is then capped at
        // 60000, so a bonus never raises it above the starting minute.
        ScorePopup popup = new ScorePopup(millis / 1000, (byte) 1, rider.x, rider.y - 10);
        popups.addElement(popup);
        timeLeft += millis;
        if (timeLeft > 60000) {
            timeLeft = 60000;
        }
    }

    // queue a state change for next update cycle
    private void setNextState(byte nextState) {
        // Only records the request; update applies it at the start of its next call. Code that
        // runs after setNextState in the same call still works under the old state, and the last
        // request made in a call wins.
        pendingState = nextState;
        stateChangePending = true;
    }

    // draw all game elements (background, road, rider, obstacles, UI)
    private void drawAll() {
        // Shared scene pass for the countdown, race, item and state 8 screens. The callers wrap it
        // in the clearTop, translate, clearBottom frame.
        drawBackground();
        drawRoad();
        drawObstacles();
        drawRider();
        drawProgress();
        drawModeInfo();
        drawTimer();
        drawSpeed();
        drawNitroBar();
    }
}
