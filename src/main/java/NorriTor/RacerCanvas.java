/*
 * Runs the whole game on one canvas. A thread started in the constructor ticks every 50 ms, and on
 * each tick it runs the handler for the current screen state. The handler reads the key flags in
 * GameData, updates the scroll and menu counters, and draws into the GameCanvas buffer, which is
 * then repainted. Screens change only through setNextState: at the end of the tick the loop frees
 * the old screen's images with releaseImages, switches state and prepares the new screen with
 * loadScreenImages. Races run in a GameScreen controller and story scenes in a StageScene, and
 * results come back through fields such as finished, cleared, score and elapsedMs. Progress,
 * settings and three ranking tables persist in record stores through saveData, saveRecords and
 * their load counterparts, while one MIDI Player at a time plays the music.
 */
package NorriTor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class RacerCanvas extends GameCanvas implements Runnable {
    private NorriTor_2 midlet;
    private Thread gameThread;
    /**
     * Start time in ms of the most recent frame. run compares now with it to keep frames 50 ms
     * apart, and showNotify sets both to the current time so the hidden period is not counted as
     * elapsed.
     */
    public long lastTick;
    private long now;
    /**
     * Screen state number. It selects the case that run executes each frame and the matching cases
     * in releaseImages, loadScreenImages and drawSoftkeys. It changes only at the end of a frame
     * in run, never inside a handler.
     */
    private byte state;
    /**
     * Target of a pending screen change, written by setNextState. If several calls happen in one
     * frame, the last value is the one run switches to.
     */
    private byte nextState;
    /**
     * The state that was current before the last switch. loadScreenImages reads it to skip or
     * choose loads, and the ranking screen reads it to decide where leaving leads.
     */
    private byte prevState;
    /**
     * True from a setNextState call until run has made the switch at the end of the frame.
     */
    private boolean statePending;
    /**
     * Ends the run loop after the current pass. run then stops the music and calls
     * destroyApp(false) on the MIDlet.
     */
    private boolean exitRequested;
    Graphics graphics;
    /**
     * Ranking tab shown in state 10: 0 story, 1 free, 2 challenge, as drawRanking labels them.
     */
    private byte modeIndex;
    /**
     * False while a screen is creating its images. Handlers that test it neither read keys nor
     * draw until it is true again. The loading steps set it false before creating images and true
     * afterwards.
     */
    private boolean screenReady;
    /**
     * Runs each race in state 5. loadScreenImages gives it the stage and vehicle, and run reads
     * its finished, cleared, score and elapsedMs when the race ends.
     */
    private GameScreen controller;
    /**
     * Frame 0–2 of the animated side cursors, advanced by stepBlink.
     */
    private byte cursorFrame;
    /**
     * Selected row of whichever menu is showing. Each menu resets it on entry, and the challenge
     * vehicle select uses it as the vehicle number 0–7.
     */
    private byte menuIndex;
    /**
     * Frames left before stepBlink moves cursorFrame on. It counts from 3 down to 0.
     */
    private byte cursorTimer;
    /**
     * Ranking table for story mode, indexed by stage. insertRecord keeps each row sorted.
     */
    private RecordSlot[][] storyRecords;
    private RecordSlot[][] freeRecords;
    /**
     * Challenge ranking, indexed by vehicle. Each entry also stores the last stage reached, which
     * is -1 when the entry is empty.
     */
    private ChallengeRecord[][] challengeRecords;
    /**
     * Running totals of one challenge run. The vehicle select zeroes them, each finished race adds
     * to them, and insertRecord stores them when the run ends.
     */
    private int rankScore;
    private long rankTime;
    /**
     * Row shown on the story and free ranking tabs, stage 0–7. Up and down wrap it.
     */
    private byte selectedStage;
    /**
     * Row shown on the challenge ranking tab, vehicle 0–7.
     */
    private byte selectedChallenge;
    /**
     * Stage of the race being prepared or run, 0–7. It selects the briefing and tip files, the
     * race images, the music and the ranking row.
     */
    public byte stageIndex;
    /**
     * Story stage the player has reached, 0–7. Clearing a story stage raises it by one until it is
     * 7. The story start screens resume play at this stage, and saveData stores it in slot 0.
     */
    private byte progress;
    /**
     * Kept in slot 3 of the data record. resetGame sets it to -1 before loadData may replace it
     * from the store.
     */
    private int lastPlayed;
    /**
     * Set when the story stage at progress 7 is cleared. It unlocks the challenge vehicle select,
     * and the reset confirm clears it again.
     */
    private boolean allCleared;
    /**
     * One flag per stage, set when that stage is cleared in story mode. The free-mode stage select
     * starts only stages whose flag is set.
     */
    private boolean[] stageCleared;
    /**
     * Passed to the StageScene built when state 8 starts. saveData keeps it in slot 4.
     */
    private byte sceneIndex;
    /**
     * Lines of the current briefing or tip entry, which drawRequirements and drawTips draw 15 px
     * apart. drawManual also reuses this field for the words of one paragraph at a time.
     */
    public TextWrapper briefText;
    /**
     * Words that drawWrapped lays out. setBriefText fills it and clearTokens drops it.
     */
    private TextWrapper textTokens;
    /**
     * Vehicle for the next race and the row of the challenge ranking. Story and free mode set it
     * equal to stageIndex, and the challenge select sets it to the chosen vehicle.
     */
    private byte selectedCar;
    Font font;
    /**
     * Draws every menu and dialog string. setFrame picks its look before each drawText; menus pass
     * 2 for the selected row and 1 for the others.
     */
    public BitmapFont textRenderer;
    /**
     * Set by hideNotify and cleared by showNotify. While it is set, run executes no frames.
     */
    private boolean paused;
    /**
     * Sound flag kept in slot 1 of the data record.
     */
    private boolean soundOn;
    /**
     * Music volume step, 0–5. playMusic and the options screen apply it as player level volume ×
     * 15, so step 3 gives level 45.
     */
    public int volume;
    /**
     * Play mode: 0 story, 1 free, 2 challenge, as chosen on the play menu. It decides what follows
     * a race and which table insertRecord fills.
     */
    byte mode;
    /**
     * Shared generator behind randomInt.
     */
    private static Random random = new Random();
    /**
     * Briefing or tip file of the current stage. States 6 and 26 build it, and releaseImages drops
     * it when they end.
     */
    private DialogLoader dialogs;
    /**
     * Manual text split into pages at each <p>. State 11 builds it on entry.
     */
    public TextWrapper manualText;
    /**
     * Lines of the manual page on screen. drawManual rebuilds it when the page changes.
     */
    private TextWrapper manualPage;
    /**
     * Working values of drawManual: the y where the next paragraph starts, and the index of the
     * paragraph being laid out.
     */
    private int manualY;
    private int manualLine;
    /**
     * Scene shown in state 8. It is built on entry, and its images are released on exit.
     */
    private StageScene stageScreen;
    /**
     * sceneIndex picks the StageScene. Before a story stage it is evenSlots[stage] (2 × stage), and
     * after clearing the stage it is oddSlots[stage] (2 × stage + 1). Stage 3, for example, uses
     * scene 6 before and scene 7 after.
     */
    private byte[] evenSlots;
    private byte[] oddSlots;
    /**
     * The single music player. It is null when no tune is loaded.
     */
    private Player musicPlayer;
    /**
     * Resource stream that the player reads from.
     */
    private InputStream musicStream;
    /**
     * Tune number now loaded, or -1. playMusic compares against it so that the same tune is not
     * restarted.
     */
    private int currentMusic;
    /**
     * Tune and loop count that showNotify restarts after a pause. pauseMusic keeps them and
     * stopMusic clears them.
     */
    private int savedMusic;
    private int musicLoops;
    /**
     * Backdrop drawn under most screens.
     */
    public Image background;
    public Image cursorImage;
    public Image cursorImageAlt;
    private Image stageImage;
    /**
     * Three frames each of the left and right side cursors, cycled through by cursorFrame.
     */
    private Image[] cursorLeftFrames;
    private Image[] cursorRightFrames;
    /**
     * Large digit images, indexed by the number in their file name.
     */
    public Image[] digitImages;
    public Image[] smallDigitImages;
    public Image[] groundFrames;
    public Image[] okImages;
    public Image[] readyImages;
    public Image[] goalImages;
    public Image[] readyNumbers;
    public Image[] hitImages;
    public Image[] cannonImages;
    public Image timeSeparatorImage;
    public Image speedImage;
    public Image timeImage;
    public Image actionImage;
    public Image goImage;
    public Image objSetImage;
    public Image carrotImage;
    public Image jumpImage;
    public Image explosionA;
    public Image explosionB;
    public Image explosionC;
    public Image compImage;
    public Image gameOverImage;
    public Image groundBgA;
    public Image groundBgB;
    public Image resultImage;
    public Image disMaterImage;
    public Image disMaterAImage;
    public Image disMaterCImage;
    public Image vehicleShadow;
    public Image nitroFlash;
    public Image nitroDust;
    public Image selectedVehicleImage;
    /**
     * Item images of the menu on screen. Index 0 is drawn for an unselected item and index 1 for
     * the selected one. The race loading step reuses the field for a single image.
     */
    public Image[] menuImages;
    private Image[] menuImagesB;
    private Image[] menuImagesC;
    /**
     * topImage, bottomImage, wallImage, galsImage and vihicleImage hold different pictures on each
     * screen. On the title, for example, they hold the logo, the scrolling back image, the start
     * prompt and the copy image. releaseImages drops them per screen.
     */
    public Image topImage;
    public Image bottomImage;
    public Image wallImage;
    public Image galsImage;
    public Image vihicleImage;
    /**
     * General counters whose meaning depends on the state: positions, frame clocks, page numbers
     * or stage numbers. Each screen sets them on entry in loadScreenImages, or takes them over
     * from the slide that led to it. Code for a new screen must not rely on values left by another
     * screen.
     */
    public int scrollY;
    public int scrollX;
    public int scrollOffset;
    public int scrollPhase;
    /**
     * Another per-screen counter. It is the vehicle animation clock on the opening slideshow, and
     * the distance the selected item has moved during the main-menu slide-out.
     */
    private int slideCounter;
    /**
     * State that a slide-out moves to once it has finished. The menu choice sets it before
     * starting the slide.
     */
    private byte nextStateArg;
    /**
     * Parts of a time used while building bestText and the ranking rows. Each part is computed
     * from a time in ms.
     */
    private byte bestMinutes;
    private byte bestSeconds;
    private byte bestHundredths;
    /**
     * The best-time line on the free stage select, or the vehicle name line on the challenge
     * select.
     */
    private String bestText;
    /**
     * Text drawn over locked stages and vehicles.
     */
    private String lockText;
    /**
     * The three ranking rows as text. rankNameTexts holds each score padded to 7 digits, and
     * rankTimeTexts holds each time as mm:ss:hh.
     */
    private String[] rankTimeTexts;
    private String[] rankNameTexts;
    /**
     * Set on entering the ranking and after each key pressed there. The row texts are rebuilt only
     * while it is set.
     */
    private boolean needsRedraw;
    /**
     * True while the exit dialog on the title screen is open. The dialog takes every key while it
     * is open.
     */
    private boolean confirmOpen;

    /**
     * Builds the canvas, starts the game thread and loads the images that all screens share.
     * resetGame then loads the saved data and prepares the opening slideshow.
     */
    RacerCanvas(NorriTor_2 midlet) {
        // false leaves key events delivered, so keyPressed and keyReleased receive every key.
        super(false);
        this.evenSlots = new byte[]{0, 2, 4, 6, 8, 10, 12, 14};
        this.oddSlots = new byte[]{1, 3, 5, 7, 9, 11, 13, 15};
        // The drawing code uses a 176 × 208 layout: a 16 px band at the top, a 176 × 176 play
        // area, and a 16 px band at the bottom for the soft keys.
        super.setFullScreenMode(true);
        this.midlet = midlet;
        this.exitRequested = false;
        this.gameThread = new Thread(this);
        this.gameThread.start();
        this.lastTick = this.now = 0L;
        // drawWrapped measures words with this font.
        this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.rankTimeTexts = new String[3];
        this.rankNameTexts = new String[3];
        // Graphics of the GameCanvas off-screen buffer. Every screen draws into it, and run shows
        // it with repaint and serviceRepaints.
        this.graphics = super.getGraphics();
        this.graphics.setFont(this.font);
        this.cursorLeftFrames = new Image[3];
        this.cursorRightFrames = new Image[3];
        // The race controller keeps a reference back to this canvas, and its timing planner is
        // attached as its track.
        this.controller = new GameScreen(this);
        this.controller.track = new TimingPlanner(this.controller);
        this.digitImages = new Image[10];
        this.smallDigitImages = new Image[10];
        this.okImages = new Image[3];
        this.readyImages = new Image[3];
        this.goalImages = new Image[3];
        this.readyNumbers = new Image[4];
        this.groundFrames = new Image[3];
        this.hitImages = new Image[2];
        this.cannonImages = new Image[2];
        // Each table is 8 rows of 3 slots, and slot 0 is the best. For story and free mode the
        // rows are stages. For challenge mode the rows are indexed by selectedCar and labelled
        // with GameData.vehicleNames. The byte layout in saveRecords and loadRecords depends on
        // these sizes.
        this.storyRecords = new RecordSlot[8][3];
        this.freeRecords = new RecordSlot[8][3];
        this.challengeRecords = new ChallengeRecord[8][3];

        // Fills all three tables in one pass, which relies on them having the same 8 × 3 shape.
        for(int i = 0; i < this.storyRecords.length; ++i) {
            for(int j = 0; j < this.storyRecords[i].length; ++j) {
                this.storyRecords[i][j] = new RecordSlot();
                this.freeRecords[i][j] = new RecordSlot();
                this.challengeRecords[i][j] = new ChallengeRecord();
            }
        }

        this.stageCleared = new boolean[8];

        // Shared images. If one fails to load, the exception is printed and the images after it in
        // this block stay null.
        try {
            this.background = Image.createImage("/bg_a.png");
            this.cursorImage = Image.createImage("/cursols/cursol_03.png");
            this.cursorImageAlt = Image.createImage("/cursols/cursol_04.png");
            this.cursorLeftFrames[0] = Image.createImage("/cursols/cursol_01a.png");
            this.cursorLeftFrames[1] = Image.createImage("/cursols/cursol_01b.png");
            this.cursorLeftFrames[2] = Image.createImage("/cursols/cursol_01c.png");
            this.cursorRightFrames[0] = Image.createImage("/cursols/cursol_02a.png");
            this.cursorRightFrames[1] = Image.createImage("/cursols/cursol_02b.png");
            this.cursorRightFrames[2] = Image.createImage("/cursols/cursol_02c.png");

            // digitImages and smallDigitImages both have 10 entries and are filled together,
            // indexed by the number in the file name.
            for(int i = 0; i < this.digitImages.length; ++i) {
                this.digitImages[i] = Image.createImage("/game/s_" + i + ".png");
                this.smallDigitImages[i] = Image.createImage("/game/ss_" + i + ".png");
            }

            this.timeSeparatorImage = Image.createImage("/game/ss_c.png");
            Image.createImage("/game/s_c.png");

            for(int i = 0; i < this.okImages.length; ++i) {
                this.okImages[i] = Image.createImage("/game/ok_" + i + ".png");
            }

            for(int i = 0; i < this.readyImages.length; ++i) {
                this.readyImages[i] = Image.createImage("/game/ready_" + i + ".png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.textRenderer = new BitmapFont(1);
        // resetGame has to run after the tables and images exist, because it clears the tables,
        // loads saved data into them and prepares state 0.
        this.resetGame();
    }

    /**
     * Returns to a fresh start. It clears progress and all tables, then reads the saved data and
     * the three ranking stores over them, so saved results survive and only a first run keeps the
     * zeros. It ends in state 0 with that state's images loaded.
     */
    private void resetGame() {
        // When no player exists yet, stopMusic's calls fail inside its own catch, and it only
        // clears the music fields.
        this.stopMusic();
        this.paused = false;
        this.confirmOpen = false;
        // state is set to 0 first, because releaseImages and loadScreenImages below both act on
        // the current state.
        this.state = 0;

        for(int i = 0; i < this.storyRecords.length; ++i) {
            for(int j = 0; j < this.storyRecords[i].length; ++j) {
                this.storyRecords[i][j].score = 0;
                this.storyRecords[i][j].time = 0L;
                this.freeRecords[i][j].score = 0;
                this.freeRecords[i][j].time = 0L;
            }
        }

        for(int i = 0; i < this.challengeRecords.length; ++i) {
            for(int j = 0; j < this.challengeRecords[i].length; ++j) {
                this.challengeRecords[i][j].score = 0;
                this.challengeRecords[i][j].time = 0L;
                // -1 marks an empty challenge entry. Every real stage 0–7 is greater, so
                // insertRecord's first test places any result above an empty entry.
                this.challengeRecords[i][j].stage = -1;
            }
        }

        for(int i = 0; i < this.stageCleared.length; ++i) {
            this.stageCleared[i] = false;
        }

        this.allCleared = false;
        this.lastPlayed = -1;
        this.stageIndex = 0;
        this.progress = 0;
        this.modeIndex = 0;
        this.releaseImages();
        // loadData runs before loadRecords. On a first run both stores are empty, and the values
        // set above stay.
        this.loadData();
        this.loadRecords((byte)0);
        this.loadRecords((byte)1);
        this.loadRecords((byte)2);
        this.mode = 0;
        // No tune is current, so playMusic(12) in loadScreenImages starts the title tune.
        this.currentMusic = -1;
        this.volume = 3;

        try {
            // Loads stage 0 of the slideshow and starts the title tune.
            this.loadScreenImages();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The negative codes are the handset's own keys. Each digit key sets the same flag as the
     * negative code it shares a case with. A direction flag stays set until the matching release.
     * actionFlag marks that a press happened, and screen handlers clear it after acting, so one
     * press gives one action.
     */
    public final void keyPressed(int keyCode) {
        switch(keyCode) {
        case -7:
            GameData.softKeyRight = true;
            break;
        case -6:
            GameData.softKeyLeft = true;
            break;
        case -5:
            GameData.keyFire = true;
            break;
        case -4:
        case Canvas.KEY_NUM6:
            GameData.keyRight = true;
            break;
        case -3:
        case Canvas.KEY_NUM4:
            GameData.keyLeft = true;
            break;
        case -2:
        case Canvas.KEY_NUM8:
            GameData.keyDown = true;
            break;
        case -1:
        case Canvas.KEY_NUM2:
            GameData.keyUp = true;
            break;
        case Canvas.KEY_NUM5:
            GameData.keyNum5 = true;
            break;
        }

        // Every key, mapped above or not, records its code and sets actionFlag. An unmapped key
        // therefore counts as an action with no direction flag, which the loading screen accepts
        // as its "any key" press.
        GameData.lastKeyCode = keyCode;
        GameData.actionFlag = true;
    }

    /**
     * Clears the flag that keyPressed set for the same code, so a held direction reads true on
     * every frame until it is released. actionFlag is cleared as well, so a key pressed and
     * released within one 50 ms frame produces no action.
     */
    public final void keyReleased(int keyCode) {
        switch(keyCode) {
        case -7:
            GameData.softKeyRight = false;
            break;
        case -6:
            GameData.softKeyLeft = false;
            break;
        case -5:
            GameData.keyFire = false;
            break;
        case -4:
        case Canvas.KEY_NUM6:
            GameData.keyRight = false;
            break;
        case -3:
        case Canvas.KEY_NUM4:
            GameData.keyLeft = false;
            break;
        case -2:
        case Canvas.KEY_NUM8:
            GameData.keyDown = false;
            break;
        case -1:
        case Canvas.KEY_NUM2:
            GameData.keyUp = false;
            break;
        case Canvas.KEY_NUM5:
            GameData.keyNum5 = false;
            break;
        }

        GameData.lastKeyCode = keyCode;
        GameData.actionFlag = false;
    }

    /**
     * Game loop on the thread the constructor starts. When at least 50 ms have passed since
     * lastTick and the canvas is not paused, it runs one frame: the handler for state, then a
     * repaint, then any pending screen change. When less time has passed it sleeps out the rest of
     * the period; 20 ms after a frame began, it sleeps 30 ms. Once exitRequested is set, it stops
     * the music and calls destroyApp.
     */
    public final void run() {
        this.now = System.currentTimeMillis();

        while(!this.exitRequested) {
            if (this.now - this.lastTick >= 50L) {
                if (!this.paused) {
                    // lastTick marks the frame's start, so the handler's own time falls inside the
                    // 50 ms period rather than being added to it.
                    this.lastTick = this.now;

                    // Each handler reads input, updates its counters and draws the whole frame
                    // into the buffer.
                    try {
                        switch(this.state) {
                        // Opening slideshow. Fire, 5 or the left soft key go to the title (4), and
                        // the right soft key quits. For each of the eight stages, with scrollPhase
                        // 0–7, the stage images load and the gals picture slides across, rests and
                        // slides out. After the eighth stage the title follows.
                        case 0:
                            if (this.screenReady) {
                                if (GameData.actionFlag) {
                                    if (GameData.softKeyRight) {
                                        this.exitRequested = true;
                                    } else if (GameData.keyNum5 || GameData.keyFire || GameData.softKeyLeft) {
                                        this.setNextState((byte)4);
                                        GameData.actionFlag = false;
                                    }
                                }

                                // scrollX 0 means the next stage's images are needed. They load on
                                // a frame of their own, and the break skips drawing that frame.
                                // Even stages start the picture at x -126 and odd stages at 176.
                                if (this.scrollX == 0) {
                                    this.screenReady = false;
                                    this.loadStageImages();
                                    this.screenReady = true;
                                    this.scrollX = 1;
                                    // Even stages slide in from the left edge and odd stages from
                                    // the right edge.
                                    if (this.scrollPhase % 2 == 0) {
                                        this.scrollY = -126;
                                    } else {
                                        this.scrollY = 176;
                                    }
                                    break;
                                }

                                // A scrollOffset above 0 is a rest. It counts down by one per
                                // frame while the picture stays still.
                                if (this.scrollOffset == 0) {
                                    if (this.scrollPhase % 2 == 0) {
                                        // Even stage traced: x goes -126, -91, -56, -21, 14, 49.
                                        // At 49 scrollX is 6 and a 10-frame rest starts. After the
                                        // rest x goes 84, 119 and on to 259, which passes 226 and
                                        // ends the stage. Odd stages start at 176 and move left by
                                        // the same steps, rest at 1, and end at -174.
                                        this.scrollY += 35;
                                        if (this.scrollY > 226) {
                                            this.scrollX = 0;
                                            ++this.scrollPhase;
                                        } else {
                                            ++this.scrollX;
                                        }
                                    } else {
                                        this.scrollY -= 35;
                                        if (this.scrollY < -166) {
                                            this.scrollX = 0;
                                            ++this.scrollPhase;
                                        } else {
                                            ++this.scrollX;
                                        }
                                    }

                                    if (this.scrollX == 6) {
                                        this.scrollOffset = 10;
                                    }

                                    // The eighth stage has just ended with scrollX 0, so nothing
                                    // is drawn this frame and the title comes next.
                                    if (this.scrollPhase > 7) {
                                        this.setNextState((byte)4);
                                    }
                                } else {
                                    --this.scrollOffset;
                                }

                                // slideCounter cycles 0–9, and slideCounter / 3 picks vehicle
                                // frame 0, 1, 2 or 3, with frame 3 shown for one frame in ten.
                                // Frames are 45 px apart on the strip, so counter 7 draws the
                                // strip at x 11 − 90 inside the 45 × 45 clip.
                                ++this.slideCounter;
                                if (this.slideCounter > 9) {
                                    this.slideCounter = 0;
                                }

                                if (this.scrollX != 0) {
                                    this.clearTop();
                                    // The play area is the 176 × 176 block below the 16 px top
                                    // band. translate(0, 16) moves drawing into it, and clearTop
                                    // and clearBottom blacken the bands around it.
                                    this.graphics.translate(0, 16);
                                    this.graphics.setClip(0, 0, 176, 176);
                                    // Anchor 20 is TOP|LEFT. Anchor 17 is TOP|HCENTER, so x 88
                                    // centres an image on the 176 px width.
                                    this.graphics.drawImage(this.background, 0, 0, 20);
                                    this.graphics.drawImage(this.stageImage, 88, 1, 17);
                                    this.graphics.setClip(0, 24, 176, 128);
                                    this.graphics.drawImage(this.topImage, 0, 27, 20);
                                    // Stage 6 has no back image: loadStageImages loads none for
                                    // it, and this draw is skipped to match. Anchor 36 is
                                    // BOTTOM|LEFT.
                                    if (this.scrollPhase != 6) {
                                        this.graphics.drawImage(this.bottomImage, 0, 115, 36);
                                    }

                                    this.graphics.drawImage(this.wallImage, 0, 115, 20);
                                    this.graphics.drawImage(this.wallImage, this.wallImage.getWidth(), 115, 20);
                                    if (this.scrollPhase % 2 == 0) {
                                        this.graphics.setClip(11, 100, 45, 45);
                                        this.graphics.drawImage(this.vihicleImage, 11 - 45 * (this.slideCounter / 3), 100, 20);
                                    } else {
                                        this.graphics.setClip(133, 100, 45, 45);
                                        this.graphics.drawImage(this.vihicleImage, 133 - 45 * (this.slideCounter / 3), 100, 20);
                                    }

                                    // The clip follows the picture's own x, so only the 123 px
                                    // wide strip under it is drawn.
                                    this.graphics.setClip(this.scrollY, 52, 123, 126);
                                    this.graphics.drawImage(this.galsImage, this.scrollY, 52, 20);
                                    this.graphics.translate(0, -16);
                                    this.clearBottom();
                                    this.drawSoftkeys();
                                }
                            }
                            break;
                        // Main menu. Up and down wrap over the three rows. Fire or 5 starts the
                        // slide-out (22), which ends on nextStateArg: 23 for the play menu, 3 for
                        // options, 10 for the ranking. The right soft key returns to the title.
                        case 1:
                            if (this.screenReady) {
                                if (GameData.actionFlag) {
                                    if (GameData.keyUp) {
                                        // Up from row 0 wraps to row 2, and down from row 2 wraps
                                        // to row 0.
                                        this.menuIndex = this.menuIndex == 0 ? 2 : (byte)(this.menuIndex - 1);
                                    } else if (GameData.keyDown) {
                                        this.menuIndex = this.menuIndex == 2 ? 0 : (byte)(this.menuIndex + 1);
                                    } else if (GameData.keyFire || GameData.keyNum5) {
                                        switch(this.menuIndex) {
                                        case 0:
                                            this.nextStateArg = 23;
                                            this.setNextState((byte)22);
                                            break;
                                        case 1:
                                            this.nextStateArg = 3;
                                            this.setNextState((byte)22);
                                            break;
                                        case 2:
                                            this.nextStateArg = 10;
                                            this.setNextState((byte)22);
                                        }
                                    } else if (GameData.softKeyRight) {
                                        this.setNextState((byte)4);
                                    }

                                    // actionFlag is cleared after any key, whether or not it
                                    // matched, so one press acts once and a held key does not
                                    // repeat.
                                    GameData.actionFlag = false;
                                }

                                this.stepBlink();
                                this.drawMainMenu();
                            }
                            break;
                        // Options. Row 0 is the volume: left and right change it, wrapping between
                        // 0 and 5, and apply it to the playing tune at once. On rows 1 and 2, fire
                        // or 5 open the manual (11) or the reset confirm (13). The right soft key
                        // saves the settings and returns through the main-menu slide-in (21).
                        case 3:
                            if (this.screenReady) {
                                if (GameData.actionFlag) {
                                    if (GameData.keyUp) {
                                        this.menuIndex = this.menuIndex == 0 ? 2 : (byte)(this.menuIndex - 1);
                                    } else if (GameData.keyDown) {
                                        this.menuIndex = this.menuIndex == 2 ? 0 : (byte)(this.menuIndex + 1);
                                    } else if (GameData.keyLeft) {
                                        if (this.menuIndex == 0) {
                                            // Left from 0 wraps to 5, and right from 5 wraps to 0.
                                            this.volume = this.volume == 0 ? 5 : this.volume - 1;
                                            ((VolumeControl)this.musicPlayer.getControl("VolumeControl")).setLevel(this.volume * 15);
                                        }
                                    } else if (GameData.keyRight) {
                                        if (this.menuIndex == 0) {
                                            this.volume = this.volume == 5 ? 0 : this.volume + 1;
                                            ((VolumeControl)this.musicPlayer.getControl("VolumeControl")).setLevel(this.volume * 15);
                                        }
                                    } else if (GameData.keyFire || GameData.keyNum5) {
                                        if (this.menuIndex == 1) {
                                            this.setNextState((byte)11);
                                        } else if (this.menuIndex == 2) {
                                            this.setNextState((byte)13);
                                        }
                                    } else if (GameData.softKeyRight) {
                                        this.saveData();
                                        this.setNextState((byte)21);
                                    }

                                    GameData.actionFlag = false;
                                }

                                // The back image slides in 14 px per frame until scrollY is 114;
                                // its x is −29 − (114 − scrollY). Arriving from the main menu,
                                // scrollY is 4, so it goes 18, 32 and so on up to 114, and x goes
                                // from −125 to −29.
                                if (this.scrollY < 114) {
                                    this.scrollY = this.scrollY + 14 >= 114 ? 114 : this.scrollY + 14;
                                }

                                this.clearTop();
                                this.graphics.translate(0, 16);
                                this.graphics.setClip(0, 0, 176, 176);
                                this.graphics.drawImage(this.background, 0, 0, 20);
                                this.graphics.drawImage(this.topImage, 3, 4, 20);
                                this.graphics.drawImage(this.bottomImage, -29 - (114 - this.scrollY), 53, 20);
                                this.graphics.setColor(255, 255, 255);
                                this.graphics.fillRoundRect(25, 71, 121, 58, 10, 10);
                                this.graphics.setColor(28, 0, 136);
                                this.graphics.fillRoundRect(26, 72, 119, 56, 10, 10);
                                this.graphics.setColor(255, 255, 255);
                                // Frame 2 marks the selected row, and the other rows use frame 1.
                                if (this.menuIndex == 0) {
                                    this.textRenderer.setFrame(2);
                                } else {
                                    this.textRenderer.setFrame(1);
                                }

                                this.textRenderer.drawText(this.graphics, "Sound", 55, 79, 20);
                                this.textRenderer.drawText(this.graphics, Integer.toString(this.volume), 115, 79, 20);
                                if (this.menuIndex == 1) {
                                    this.textRenderer.setFrame(2);
                                } else {
                                    this.textRenderer.setFrame(1);
                                }

                                this.textRenderer.drawText(this.graphics, "Manual", 55, 94, 20);
                                if (this.menuIndex == 2) {
                                    this.textRenderer.setFrame(2);
                                } else {
                                    this.textRenderer.setFrame(1);
                                }

                                this.textRenderer.drawText(this.graphics, "All Reset", 55, 109, 20);
                                // The 8 × 7 cursor region is drawn rotated beside the selected
                                // row, 15 px per row.
                                this.graphics.drawRegion(this.cursorImage, 0, 0, 8, 7, Sprite.TRANS_ROT270, 40, 79 + 15 * this.menuIndex, 20);
                                this.graphics.translate(0, -16);
                                this.clearBottom();
                                this.drawSoftkeys();
                            }
                            break;
                        // Title. While the exit dialog is open, up and down move between Yes (0)
                        // and No (1); Yes with fire or 5 quits, and No or the right soft key
                        // closes the dialog. Otherwise the right soft key opens the dialog on No,
                        // and fire or 5 start the exit animation (20) once scrollY has reached 35.
                        case 4:
                            if (this.confirmOpen) {
                                if (GameData.actionFlag) {
                                    if (GameData.keyUp) {
                                        this.menuIndex = this.menuIndex == 0 ? (byte)1 : (byte)0;
                                    } else if (GameData.keyDown) {
                                        this.menuIndex = this.menuIndex == 1 ? (byte)0 : (byte)1;
                                    } else if (GameData.softKeyRight) {
                                        this.confirmOpen = false;
                                    } else if (GameData.keyFire || GameData.keyNum5) {
                                        if (this.menuIndex == 1) {
                                            this.confirmOpen = false;
                                        } else if (this.menuIndex == 0) {
                                            this.exitRequested = true;
                                        }
                                    }

                                    GameData.actionFlag = false;
                                }

                                // The break skips the title animation while the dialog is open, so
                                // the picture under it stays still.
                                this.drawTitle();
                                break;
                            }

                            if (GameData.actionFlag) {
                                if (GameData.softKeyRight) {
                                    if (!this.confirmOpen) {
                                        this.confirmOpen = true;
                                        this.menuIndex = 1;
                                    }
                                } else if ((GameData.keyNum5 || GameData.keyFire) && this.scrollY >= 35) {
                                    this.setNextState((byte)20);
                                }

                                GameData.actionFlag = false;
                            }

                            if (this.screenReady) {
                                // Logo drop, traced from an offset of minus the logo height. While
                                // scrollY alternates between 0 and 1, the logo falls up to 12 px
                                // per frame. Because the loop adds 1 at a time, it stops at
                                // exactly 48. scrollY then jumps to 14, and at scrollY 15, 16 and
                                // 17 the logo bounces to 43, 48 and 53.
                                if (this.scrollY == 1 && this.scrollOffset < 48) {
                                    this.scrollY = 0;

                                    for(int i = 0; i < 12; ++i) {
                                        ++this.scrollOffset;
                                        if (this.scrollOffset >= 48) {
                                            this.scrollY = 14;
                                            break;
                                        }
                                    }
                                } else if (this.scrollY >= 14 && this.scrollY < 16) {
                                    this.scrollOffset -= 5;
                                } else if (this.scrollY >= 16 && this.scrollY < 18) {
                                    this.scrollOffset += 5;
                                }

                                // From scrollY 30, scrollY is held at 30 while the logo falls 8 px
                                // per frame: 61, 69, 77, 85. It then bounces to 80 and 85, and
                                // comes to rest at 90 by scrollY 34.
                                if (this.scrollY >= 30 && this.scrollOffset < 80) {
                                    this.scrollOffset += 8;
                                    this.scrollY = 30;
                                } else if (this.scrollY >= 30 && this.scrollY < 32) {
                                    this.scrollOffset -= 5;
                                } else if (this.scrollY >= 32 && this.scrollY < 34) {
                                    this.scrollOffset += 5;
                                }

                                // The back image scrolls left 1 px per frame. drawTitle draws it
                                // twice, 360 px apart, and the offset wraps after 360 px.
                                if (--this.scrollX < -360) {
                                    this.scrollX = 0;
                                }

                                // scrollPhase steps 0, 2, … 20. drawTitle shows the start prompt
                                // at 10 and above, so the prompt is on for 6 of every 11 frames.
                                this.scrollPhase += 2;
                                if (this.scrollPhase > 20) {
                                    this.scrollPhase = 0;
                                }

                                // Reaching 40 also turns on the background and the prompts in
                                // drawTitle.
                                if (this.scrollY < 40) {
                                    ++this.scrollY;
                                }

                                this.drawTitle();
                            }
                            break;
                        case 5:
                            // Until controller.finished is set, the controller runs the race every
                            // frame. Once it is set, the outcome below is handled on that single
                            // frame and the screen changes.
                            if (!this.controller.finished) {
                                this.controller.update();
                                break;
                            }

                            // The race tune stops before any result screen starts its own.
                            this.stopMusic();
                            if (this.mode == 0) {
                                // In story mode a cleared stage unlocks the stage for free mode,
                                // moves the scene to the stage's odd slot, records and saves the
                                // result, and shows the scene. Otherwise play returns to the
                                // title with nothing recorded.
                                if (this.controller.cleared) {
                                    this.stageCleared[this.stageIndex] = true;
                                    this.sceneIndex = this.oddSlots[this.stageIndex];
                                    // progress rises by one stage per clear, up to 7; a clear at 7
                                    // sets allCleared instead. For example, a clear at progress 2
                                    // makes it 3, and the next story race starts at stage 3.
                                    if (this.progress < 7) {
                                        ++this.progress;
                                    } else {
                                        this.allCleared = true;
                                    }

                                    // Only a cleared story run is recorded, under the stage just
                                    // played.
                                    this.insertRecord(this.mode, this.stageIndex, this.controller.score, this.controller.elapsedMs);
                                    this.saveRecords(this.mode);
                                    this.saveData();
                                    this.setNextState((byte)8);
                                } else {
                                    this.setNextState((byte)4);
                                }
                            } else if (this.mode == 1) {
                                // In free mode only a cleared run is recorded and shown in the
                                // ranking. Otherwise play returns to the play menu.
                                if (this.controller.cleared) {
                                    this.insertRecord(this.mode, this.stageIndex, this.controller.score, this.controller.elapsedMs);
                                    this.saveRecords(this.mode);
                                    this.saveData();
                                    this.setNextState((byte)10);
                                } else {
                                    this.setNextState((byte)23);
                                }
                            } else if (this.mode == 2) {
                                // Challenge mode runs stages 0–7 in a row with the chosen vehicle,
                                // adding each race's score and time to rankScore and rankTime.
                                // Clearing any stage but the last goes to the next stage's
                                // briefing and loading (6). Failing a stage, or finishing stage 7
                                // either way, records the totals under the vehicle together with
                                // the stage reached, then shows the ranking.
                                if (this.stageIndex < 7) {
                                    if (this.controller.cleared) {
                                        // The totals carry into the next stage. A challenge run is
                                        // stored only once, when it ends.
                                        ++this.stageIndex;
                                        this.rankScore += this.controller.score;
                                        this.rankTime += this.controller.elapsedMs;
                                        this.setNextState((byte)6);
                                    } else {
                                        this.rankScore += this.controller.score;
                                        this.rankTime += this.controller.elapsedMs;
                                        // stageIndex is the stage reached. insertRecord uses it to
                                        // rank this run above runs that ended earlier.
                                        this.insertRecord(this.mode, this.stageIndex, this.rankScore, this.rankTime);
                                        this.saveRecords(this.mode);
                                        this.setNextState((byte)10);
                                    }
                                } else {
                                    this.rankScore += this.controller.score;
                                    this.rankTime += this.controller.elapsedMs;
                                    this.insertRecord(this.mode, this.stageIndex, this.rankScore, this.rankTime);
                                    this.saveRecords(this.mode);
                                    this.setNextState((byte)10);
                                }
                            }
                            break;
                        // Race briefing and loading screen. loadGameImages loads the race images
                        // and then waits for a key.
                        case 6:
                            this.loadGameImages();
                            break;
                        // Play menu. Fire or 5 set the mode and slide out (24) to nextStateArg:
                        // story goes to the resume prompt (12), free to the stage select (9), and
                        // challenge to the vehicle select (14). The right soft key returns through
                        // the main-menu slide-in (21).
                        case 7:
                            if (this.screenReady) {
                                if (GameData.actionFlag) {
                                    if (GameData.keyUp) {
                                        this.menuIndex = this.menuIndex == 0 ? 2 : (byte)(this.menuIndex - 1);
                                    } else if (GameData.keyDown) {
                                        this.menuIndex = this.menuIndex == 2 ? 0 : (byte)(this.menuIndex + 1);
                                    } else if (GameData.keyFire || GameData.keyNum5) {
                                        switch(this.menuIndex) {
                                        case 0:
                                            this.mode = 0;
                                            this.nextStateArg = 12;
                                            this.setNextState((byte)24);
                                            break;
                                        case 1:
                                            this.mode = 1;
                                            this.nextStateArg = 9;
                                            this.setNextState((byte)24);
                                            break;
                                        case 2:
                                            this.mode = 2;
                                            this.nextStateArg = 14;
                                            this.setNextState((byte)24);
                                        }
                                    } else if (GameData.softKeyRight) {
                                        this.setNextState((byte)21);
                                    }

                                    GameData.actionFlag = false;
                                }

                                this.stepBlink();
                                this.drawPlayMenu();
                            }
                            break;
                        // The scene built on entry to state 8 runs and draws itself each frame.
                        case 8:
                            this.stageScreen.update();
                            break;
                        // Free-mode stage select, with scrollY as the stage 0–7. Left and right
                        // wrap it and reload the stage picture and backgrounds. Fire or 5 start
                        // the stage only if it has been cleared in story mode, and the right soft
                        // key returns to the play menu. scrollX scrolls the front background.
                        case 9:
                            if (this.screenReady) {
                                if (GameData.actionFlag) {
                                    try {
                                        if (GameData.keyLeft) {
                                            this.scrollY = this.scrollY == 0 ? 7 : this.scrollY - 1;
                                        } else if (GameData.keyRight) {
                                            this.scrollY = this.scrollY == 7 ? 0 : this.scrollY + 1;
                                        }

                                        if (GameData.keyLeft || GameData.keyRight) {
                                            // The old images are dropped before the new ones load,
                                            // so both sets are never held together. screenReady
                                            // stays false while loading.
                                            this.stageImage = null;
                                            this.topImage = null;
                                            this.bottomImage = null;
                                            this.screenReady = false;
                                            this.stageImage = Image.createImage("/stages/stage_0" + (this.scrollY + 1) + ".png");
                                            this.topImage = Image.createImage("/playbg/" + GameData.bgFrontImages[this.scrollY]);
                                            // Stage 6 has no back image, so bottomImage stays null
                                            // here and is not drawn.
                                            if (this.scrollY != 6) {
                                                this.bottomImage = Image.createImage("/playbg/" + GameData.bgBackImages[this.scrollY]);
                                            }

                                            this.screenReady = true;
                                            if (this.mode == 1) {
                                                // time is in milliseconds. For 83450 ms that is 1
                                                // minute, 23 s and 45 hundredths: "Best: 01:23:45".
                                                // Each part is padded to two digits, and minutes
                                                // wrap at 60.
                                                this.bestHundredths = (byte)(this.freeRecords[this.scrollY][0].time % 1000L / 10L);
                                                this.bestSeconds = (byte)(this.freeRecords[this.scrollY][0].time / 1000L % 60L);
                                                this.bestMinutes = (byte)(this.freeRecords[this.scrollY][0].time / 60000L % 60L);
                                                this.bestText = "Best: ";
                                                if (this.bestMinutes > 9) {
                                                    this.bestText = this.bestText + this.bestMinutes;
                                                } else {
                                                    this.bestText = this.bestText + "0" + this.bestMinutes;
                                                }

                                                if (this.bestSeconds > 9) {
                                                    this.bestText = this.bestText + ":" + this.bestSeconds;
                                                } else {
                                                    this.bestText = this.bestText + ":0" + this.bestSeconds;
                                                }

                                                if (this.bestHundredths > 9) {
                                                    this.bestText = this.bestText + ":" + this.bestHundredths;
                                                } else {
                                                    this.bestText = this.bestText + ":0" + this.bestHundredths;
                                                }
                                            }
                                        }

                                        // Free mode races the stage with the vehicle of the same
                                        // number, passing through the briefing and loading screen
                                        // (6) first.
                                        if ((GameData.keyFire || GameData.keyNum5) && this.stageCleared[this.scrollY]) {
                                            this.stageIndex = (byte)this.scrollY;
                                            this.selectedCar = this.stageIndex;
                                            this.mode = 1;
                                            this.setNextState((byte)6);
                                        }

                                        if (GameData.softKeyRight) {
                                            this.setNextState((byte)23);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    GameData.actionFlag = false;
                                }

                                // The front background scrolls left 1 px per frame and is drawn
                                // twice, 176 px apart, so no gap shows. After reaching −177 it
                                // wraps to 0.
                                if (this.scrollX < -176) {
                                    this.scrollX = 0;
                                } else {
                                    --this.scrollX;
                                }

                                this.stepBlink();
                                this.clearTop();
                                this.graphics.translate(0, 16);
                                this.graphics.setClip(0, 0, 176, 176);
                                this.graphics.drawImage(this.background, 0, 0, 20);
                                this.graphics.drawImage(this.wallImage, 3, 5, 20);
                                this.graphics.setClip(0, 57, 176, 60);
                                this.graphics.drawImage(this.topImage, this.scrollX, 29, 20);
                                this.graphics.drawImage(this.topImage, this.scrollX + 176, 29, 20);
                                if (this.scrollY != 6) {
                                    this.graphics.drawImage(this.bottomImage, 0, 74, 20);
                                }

                                this.graphics.setClip(0, 0, 176, 208);
                                this.graphics.setColor(255, 255, 255);
                                this.graphics.fillRoundRect(5, 120, 165, 55, 10, 10);
                                this.graphics.setColor(28, 0, 136);
                                this.graphics.fillRoundRect(6, 121, 163, 53, 10, 10);
                                this.graphics.drawImage(this.stageImage, 88, 125, 17);
                                this.textRenderer.setFrame(1);
                                if (this.mode == 1) {
                                    this.textRenderer.drawText(this.graphics, this.bestText, 50, 155, 20);
                                }

                                // Anchor 24 is TOP|RIGHT, so this cursor sits against the right
                                // edge at x 176.
                                this.graphics.drawImage(this.cursorLeftFrames[this.cursorFrame], 176, 67, 24);
                                this.graphics.drawImage(this.cursorRightFrames[this.cursorFrame], 0, 67, 20);
                                // A locked stage shows the lock box over its picture and cannot be
                                // started.
                                if (!this.stageCleared[this.scrollY]) {
                                    this.graphics.setColor(255, 255, 255);
                                    this.graphics.fillRoundRect(63, 68, 50, 40, 10, 10);
                                    this.graphics.setColor(28, 0, 136);
                                    this.graphics.fillRoundRect(64, 69, 48, 38, 10, 10);
                                    this.graphics.setColor(255, 255, 255);
                                    this.textRenderer.drawText(this.graphics, this.lockText, 88, 78, 17);
                                }

                                this.graphics.translate(0, -16);
                                this.clearBottom();
                                this.drawSoftkeys();
                            }
                            break;
                        // Ranking. Left and right change the tab, and up and down change the stage
                        // or vehicle. Fire, 5 or the right soft key leave. After a story scene
                        // (prevState 8), they go to the next story stage's scene, or to the title
                        // with progress reset after stage 7. After a free or challenge race they
                        // go to the play menu, and in every other case to the main menu.
                        case 10:
                            if (this.screenReady) {
                                if (GameData.actionFlag) {
                                    if (GameData.keyRight) {
                                        // Right cycles story, free, challenge; left cycles the
                                        // other way.
                                        if (this.modeIndex == 0) {
                                            this.modeIndex = 1;
                                        } else if (this.modeIndex == 1) {
                                            this.modeIndex = 2;
                                        } else {
                                            this.modeIndex = 0;
                                        }
                                    } else if (GameData.keyLeft) {
                                        if (this.modeIndex == 0) {
                                            this.modeIndex = 2;
                                        } else if (this.modeIndex == 2) {
                                            this.modeIndex = 1;
                                        } else {
                                            this.modeIndex = 0;
                                        }
                                    } else if (GameData.keyDown) {
                                        // The story and free tabs step through the eight stages,
                                        // and the challenge tab through the eight vehicles. Both
                                        // wrap.
                                        if (this.modeIndex != 2) {
                                            if (this.selectedStage == 7) {
                                                this.selectedStage = 0;
                                            } else {
                                                this.selectedStage++;
                                            }
                                        } else {
                                            this.selectedChallenge = this.selectedChallenge >= 7 ? 0 : (byte)(this.selectedChallenge + 1);
                                        }
                                    } else if (GameData.keyUp) {
                                        if (this.modeIndex != 2) {
                                            if (this.selectedStage == 0) {
                                                this.selectedStage = 7;
                                            } else {
                                                this.selectedStage--;
                                            }
                                        } else {
                                            this.selectedChallenge = this.selectedChallenge <= 0 ? 7 : (byte)(this.selectedChallenge - 1);
                                        }
                                    } else if (GameData.softKeyRight || GameData.keyFire || GameData.keyNum5) {
                                        if (this.prevState == 8 && this.mode == 0) {
                                            // After the last stage the story starts over: progress
                                            // and scene go to 0 and are saved, and play returns to
                                            // the title.
                                            if (this.stageIndex == 7) {
                                                this.progress = 0;
                                                this.sceneIndex = 0;
                                                this.saveData();
                                                this.stageIndex = this.progress;
                                                this.selectedCar = this.stageIndex;
                                                this.setNextState((byte)4);
                                            } else {
                                                // Otherwise the next story stage starts at progress,
                                                // with the scene for before that stage.
                                                this.stageIndex = this.progress;
                                                this.selectedCar = this.stageIndex;
                                                this.sceneIndex = this.evenSlots[this.stageIndex];
                                                this.setNextState((byte)8);
                                            }
                                        } else if (this.prevState == 5 && (this.mode == 2 || this.mode == 1)) {
                                            this.setNextState((byte)23);
                                        } else {
                                            this.setNextState((byte)21);
                                        }
                                    }

                                    this.needsRedraw = true;
                                    GameData.actionFlag = false;
                                }

                                // The rows are rebuilt as text: each score padded to 7 digits and
                                // each time as mm:ss:hh. For example, score 1234 and 65030 ms give
                                // 0001234 and 01:05:03. An empty entry gives 0000000 and 00:00:00.
                                if (this.needsRedraw) {
                                    switch(this.modeIndex) {
                                    case 0:
                                        for(int i = 0; i < this.storyRecords[this.selectedStage].length; ++i) {
                                            this.rankNameTexts[i] = formatNumber(this.storyRecords[this.selectedStage][i].score, 7);
                                            this.bestHundredths = (byte)(this.storyRecords[this.selectedStage][i].time % 1000L / 10L);
                                            this.bestSeconds = (byte)(this.storyRecords[this.selectedStage][i].time / 1000L % 60L);
                                            this.bestMinutes = (byte)(this.storyRecords[this.selectedStage][i].time / 60000L % 60L);
                                            if (this.bestMinutes > 9) {
                                                this.rankTimeTexts[i] = this.bestMinutes + ":";
                                            } else {
                                                this.rankTimeTexts[i] = "0" + this.bestMinutes + ":";
                                            }

                                            if (this.bestSeconds > 9) {
                                                this.rankTimeTexts[i] = this.rankTimeTexts[i] + this.bestSeconds + ":";
                                            } else {
                                                this.rankTimeTexts[i] = this.rankTimeTexts[i] + "0" + this.bestSeconds + ":";
                                            }

                                            if (this.bestHundredths > 9) {
                                                this.rankTimeTexts[i] = this.rankTimeTexts[i] + this.bestHundredths;
                                            } else {
                                                this.rankTimeTexts[i] = this.rankTimeTexts[i] + "0" + this.bestHundredths;
                                            }
                                        }
                                        break;
                                    case 1:
                                        for(int i = 0; i < this.freeRecords[this.selectedStage].length; ++i) {
                                            this.rankNameTexts[i] = formatNumber(this.freeRecords[this.selectedStage][i].score, 7);
                                            this.bestHundredths = (byte)(this.freeRecords[this.selectedStage][i].time % 1000L / 10L);
                                            this.bestSeconds = (byte)(this.freeRecords[this.selectedStage][i].time / 1000L % 60L);
                                            this.bestMinutes = (byte)(this.freeRecords[this.selectedStage][i].time / 60000L % 60L);
                                            if (this.bestMinutes > 9) {
                                                this.rankTimeTexts[i] = this.bestMinutes + ":";
                                            } else {
                                                this.rankTimeTexts[i] = "0" + this.bestMinutes + ":";
                                            }

                                            if (this.bestSeconds > 9) {
                                                this.rankTimeTexts[i] = this.rankTimeTexts[i] + this.bestSeconds + ":";
                                            } else {
                                                this.rankTimeTexts[i] = this.rankTimeTexts[i] + "0" + this.bestSeconds + ":";
                                            }

                                            if (this.bestHundredths > 9) {
                                                this.rankTimeTexts[i] = this.rankTimeTexts[i] + this.bestHundredths;
                                            } else {
                                                this.rankTimeTexts[i] = this.rankTimeTexts[i] + "0" + this.bestHundredths;
                                            }
                                        }
                                        break;
                                    case 2:
                                        for(int i = 0; i < this.challengeRecords[this.selectedChallenge].length; ++i) {
                                            this.rankNameTexts[i] = formatNumber(this.challengeRecords[this.selectedChallenge][i].score, 7);
                                            this.bestHundredths = (byte)(this.challengeRecords[this.selectedChallenge][i].time % 1000L / 10L);
                                            this.bestSeconds = (byte)(this.challengeRecords[this.selectedChallenge][i].time / 1000L % 60L);
                                            this.bestMinutes = (byte)(this.challengeRecords[this.selectedChallenge][i].time / 60000L % 60L);
                                            if (this.bestMinutes > 9) {
                                                this.rankTimeTexts[i] = this.bestMinutes + ":";
                                            } else {
                                                this.rankTimeTexts[i] = "0" + this.bestMinutes + ":";
                                            }

                                            if (this.bestSeconds > 9) {
                                                this.rankTimeTexts[i] = this.rankTimeTexts[i] + this.bestSeconds + ":";
                                            } else {
                                                this.rankTimeTexts[i] = this.rankTimeTexts[i] + "0" + this.bestSeconds + ":";
                                            }

                                            if (this.bestHundredths > 9) {
                                                this.rankTimeTexts[i] = this.rankTimeTexts[i] + this.bestHundredths;
                                            } else {
                                                this.rankTimeTexts[i] = this.rankTimeTexts[i] + "0" + this.bestHundredths;
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                    }

                                    this.needsRedraw = false;
                                }

                                // The same slide-in of the back image as on the options screen.
                                if (this.scrollY < 114) {
                                    this.scrollY = this.scrollY + 14 >= 114 ? 114 : this.scrollY + 14;
                                }

                                this.drawRanking();
                            }
                            break;
                        // Manual. Down and up page through manualText with wrap. The right soft
                        // key returns to the options screen (3), which reuses the menu images kept
                        // for it.
                        case 11:
                            if (this.screenReady) {
                                if (GameData.actionFlag) {
                                    if (GameData.keyDown) {
                                        // scrollY is the manual page and wraps at tokenCount().
                                        // Setting scrollX to 0 tells drawManual to rebuild the page
                                        // on the next draw.
                                        if (this.scrollY == this.manualText.tokenCount() - 1) {
                                            this.scrollY = 0;
                                        } else {
                                            ++this.scrollY;
                                        }

                                        this.scrollX = 0;
                                    } else if (GameData.keyUp) {
                                        if (this.scrollY == 0) {
                                            // Up from page 0 wraps to the last page.
                                            this.scrollY = this.manualText.tokenCount() - 1;
                                        } else {
                                            --this.scrollY;
                                        }

                                        this.scrollX = 0;
                                    } else if (GameData.softKeyRight) {
                                        this.setNextState((byte)3);
                                    }

                                    GameData.actionFlag = false;
                                }

                                this.clearTop();
                                this.graphics.translate(0, 16);
                                this.graphics.setClip(0, 0, 176, 176);
                                this.graphics.drawImage(this.background, 0, 0, 20);
                                this.graphics.drawImage(this.topImage, 3, 4, 20);
                                this.graphics.drawImage(this.bottomImage, -29, 53, 20);
                                this.drawManual();
                                this.graphics.translate(0, -16);
                                this.clearBottom();
                                this.drawSoftkeys();
                            }
                            break;
                        // Resume prompt for story mode. With progress 0 there is nothing to
                        // resume, so state 8 starts at once with stage 0. Yes (row 0) resumes at
                        // progress with that stage's opening scene. No (row 1) asks before
                        // overwriting (25), and the right soft key goes back to the play menu.
                        case 12:
                            if (this.progress == 0) {
                                this.stageIndex = this.progress;
                                this.selectedCar = this.stageIndex;
                                this.setNextState((byte)8);
                                break;
                            }

                            if (GameData.actionFlag) {
                                if (GameData.keyDown) {
                                    this.menuIndex = this.menuIndex == 1 ? (byte)0 : (byte)1;
                                } else if (GameData.keyUp) {
                                    this.menuIndex = this.menuIndex == 0 ? (byte)1 : (byte)0;
                                } else if (GameData.keyFire || GameData.keyNum5) {
                                    if (this.menuIndex == 0) {
                                        this.stageIndex = this.progress;
                                        this.selectedCar = this.stageIndex;
                                        this.sceneIndex = this.evenSlots[this.stageIndex];
                                        this.setNextState((byte)8);
                                    } else {
                                        this.setNextState((byte)25);
                                    }
                                } else if (GameData.softKeyRight) {
                                    this.setNextState((byte)23);
                                }

                                GameData.actionFlag = false;
                            }

                            this.clearTop();
                            this.graphics.translate(0, 16);
                            this.graphics.setClip(0, 0, 176, 176);
                            this.graphics.setColor(255, 255, 255);
                            this.graphics.drawImage(this.background, 0, 0, 20);
                            this.graphics.fillRoundRect(28, 58, 120, 60, 10, 10);
                            this.graphics.setColor(28, 0, 136);
                            this.graphics.fillRoundRect(29, 59, 118, 58, 10, 10);
                            this.textRenderer.setFrame(1);
                            this.textRenderer.drawText(this.graphics, "Load Existing Game?", 38, 65, 20);
                            this.textRenderer.drawText(this.graphics, "Yes", 80, 85, 20);
                            this.textRenderer.drawText(this.graphics, "No", 81, 100, 20);
                            // The cursor sits beside Yes at y 85 or beside No at y 100, 15 px per
                            // row.
                            this.graphics.drawRegion(this.cursorImage, 0, 0, 8, 7, Sprite.TRANS_ROT270, 65, 85 + 15 * this.menuIndex, 20);
                            this.graphics.translate(0, -16);
                            this.clearBottom();
                            break;
                        // Reset confirm, handled in updateResetConfirm.
                        case 13:
                            this.updateResetConfirm();
                            break;
                        // Challenge vehicle select. While the story is not fully cleared, the
                        // screen only shows the lock, and fire, 5 or the right soft key go back.
                        // Once it is cleared, left and right wrap over the eight vehicles, fire or
                        // 5 start a run, and the right soft key goes back.
                        case 14:
                            if (this.screenReady) {
                                // scrollY 0 means the chosen vehicle's image strip must be loaded.
                                // It loads on its own frame, and the break skips drawing that
                                // frame.
                                if (this.scrollY == 0) {
                                    try {
                                        this.topImage = null;
                                        this.screenReady = false;
                                        this.topImage = Image.createImage("/obj/vihicle_" + this.menuIndex + ".png");
                                        this.screenReady = true;
                                        this.scrollY = 1;
                                        break;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (!this.allCleared) {
                                    if (GameData.actionFlag && (GameData.keyFire || GameData.softKeyRight || GameData.keyNum5)) {
                                        this.setNextState((byte)23);
                                    }
                                } else {
                                    if (GameData.actionFlag) {
                                        if (GameData.keyRight) {
                                            this.menuIndex = this.menuIndex >= 7 ? 0 : (byte)(this.menuIndex + 1);
                                            this.scrollY = 0;
                                            // The name line follows the vehicle, and scrollY 0
                                            // makes the next frame load the vehicle's strip.
                                            this.bestText = "- " + GameData.vehicleNames[this.menuIndex] + " -";
                                        } else if (GameData.keyLeft) {
                                            this.menuIndex = this.menuIndex <= 0 ? 7 : (byte)(this.menuIndex - 1);
                                            this.scrollY = 0;
                                            this.bestText = "- " + GameData.vehicleNames[this.menuIndex] + " -";
                                        } else if (GameData.softKeyRight) {
                                            this.setNextState((byte)23);
                                        } else if (GameData.keyFire || GameData.keyNum5) {
                                            // The run starts at stage 0 with this vehicle and
                                            // zeroed totals, passing through the briefing (6)
                                            // first.
                                            this.selectedCar = this.menuIndex;
                                            this.stageIndex = 0;
                                            this.rankScore = 0;
                                            this.rankTime = 0L;
                                            this.setNextState((byte)6);
                                        }

                                        GameData.actionFlag = false;
                                    }

                                    // The vehicle animates through frames 0–2, one step every 6
                                    // frames: scrollOffset counts 5 down to 0, and the frame moves
                                    // on each time it reaches 0.
                                    if (this.scrollOffset <= 0) {
                                        this.scrollX = this.scrollX >= 2 ? 0 : this.scrollX + 1;
                                    }

                                    this.scrollOffset = this.scrollOffset <= 0 ? 5 : this.scrollOffset - 1;
                                    this.stepBlink();
                                }

                                this.drawSelect();
                            }
                            break;
                        // Exit animation from the title. The back image rises 10 px and the logo
                        // falls 5 px per frame. Once the logo's y reaches 208, the ranking stores
                        // of kinds 0 and 1 are reread and the main menu slides in (21).
                        case 20:
                            if (this.scrollOffset >= 208) {
                                this.loadRecords((byte)0);
                                this.loadRecords((byte)1);
                                this.loadRecords((byte)0);
                                this.setNextState((byte)21);
                                GameData.actionFlag = false;
                            }

                            this.scrollY += 10;
                            this.scrollOffset += 5;
                            this.drawScroll();
                            break;
                        // States 21–24 are the slides into and out of the main menu and the play
                        // menu.
                        case 21:
                            this.slideIn();
                            break;
                        case 22:
                            this.slideOut();
                            break;
                        case 23:
                            this.slideMenuIn();
                            break;
                        case 24:
                            this.slideMenuOut();
                            break;
                        // Overwrite confirm before a new story. Yes (row 0) sets progress and
                        // scene to 0, saves, and starts the stage 0 scene. No returns to the
                        // resume prompt (12), and the right soft key goes to the play menu. With
                        // progress 0 it starts at once, as the resume prompt does.
                        case 25:
                            if (this.progress == 0) {
                                this.stageIndex = this.progress;
                                this.selectedCar = this.stageIndex;
                                this.setNextState((byte)8);
                                break;
                            }

                            if (GameData.actionFlag) {
                                if (GameData.keyDown) {
                                    this.menuIndex = this.menuIndex == 1 ? (byte)0 : (byte)1;
                                } else if (GameData.keyUp) {
                                    this.menuIndex = this.menuIndex == 0 ? (byte)1 : (byte)0;
                                } else if (GameData.keyFire || GameData.keyNum5) {
                                    if (this.menuIndex == 1) {
                                        this.setNextState((byte)12);
                                    } else {
                                        this.progress = 0;
                                        this.sceneIndex = 0;
                                        this.saveData();
                                        this.stageIndex = this.progress;
                                        this.selectedCar = this.stageIndex;
                                        this.setNextState((byte)8);
                                    }
                                } else if (GameData.softKeyRight) {
                                    this.setNextState((byte)23);
                                }

                                GameData.actionFlag = false;
                            }

                            // Nothing is cleared first, so the dialog is drawn over whatever the
                            // buffer held from the previous frame.
                            this.graphics.translate(0, 16);
                            this.graphics.setClip(0, 0, 176, 176);
                            this.graphics.setColor(255, 255, 255);
                            this.graphics.fillRoundRect(13, 58, 150, 90, 10, 10);
                            this.graphics.setColor(28, 0, 136);
                            this.graphics.fillRoundRect(14, 59, 148, 88, 10, 10);
                            this.graphics.setColor(255, 255, 255);
                            this.textRenderer.drawText(this.graphics, "YOUR EXISTING DATA", 88, 65, 17);
                            this.textRenderer.drawText(this.graphics, "WILL BE DESTROYED", 88, 80, 17);
                            this.textRenderer.drawText(this.graphics, "ARE YOU SURE?", 88, 95, 17);
                            this.textRenderer.drawText(this.graphics, "YES", 80, 115, 20);
                            this.textRenderer.drawText(this.graphics, "NO", 81, 130, 20);
                            this.graphics.drawRegion(this.cursorImage, 0, 0, 8, 7, Sprite.TRANS_ROT270, 65, 115 + 15 * this.menuIndex, 20);
                            this.graphics.translate(0, -16);
                            break;
                        // Tips before a story race. scrollOffset is the tip entry, kept between 0
                        // and lineCount() − 1. scrollY 0 means the entry must be split into lines
                        // again.
                        case 26:
                            if (this.scrollY == 0) {
                                this.briefText = null;
                                // Each tip entry is split into lines when it becomes current.
                                this.briefText = new TextWrapper(this.dialogs.textAt(this.scrollOffset), "\\n");
                                this.scrollY = 1;
                                break;
                            }

                            // scrollX counts from 20 down to 0 and restarts, a 21-frame cycle;
                            // drawTips shows the prompt while it is below 11. scrollPhase cycles
                            // 0–10, and the arrow for more tips shows while it is below 5.
                            if (this.scrollX <= 0) {
                                this.scrollX = 20;
                            } else {
                                --this.scrollX;
                            }

                            this.scrollPhase = this.scrollPhase >= 10 ? 0 : this.scrollPhase + 1;
                            if (GameData.actionFlag) {
                                if (GameData.keyDown) {
                                    // Down stops at the last entry and up at the first; neither
                                    // wraps.
                                    this.scrollOffset = this.scrollOffset >= this.dialogs.lineCount() - 1 ? this.scrollOffset : this.scrollOffset + 1;
                                    this.scrollY = 0;
                                } else if (GameData.keyUp) {
                                    this.scrollOffset = this.scrollOffset <= 0 ? this.scrollOffset : this.scrollOffset - 1;
                                    this.scrollY = 0;
                                } else if (GameData.keyFire || GameData.keyNum5) {
                                    // Fire on the last entry starts the race. On any other entry
                                    // it acts like down.
                                    if (this.scrollOffset >= this.dialogs.lineCount() - 1) {
                                        this.setNextState((byte)5);
                                    } else {
                                        ++this.scrollOffset;
                                        this.scrollY = 0;
                                    }
                                }

                                GameData.actionFlag = false;
                            }

                            this.drawTips();
                            break;
                        // Drops the main images and ends the loop.
                        case 99:
                            this.background = null;
                            this.cursorImage = null;
                            this.stageImage = null;
                            this.exitRequested = true;
                            break;
                        default:
                            break;
                        }
                    } catch (Exception e) {
                        // errors within a frame are ignored
                    }

                    // serviceRepaints waits until the buffer has been painted, so the next frame
                    // does not draw into it while it is being shown.
                    this.repaint();
                    this.serviceRepaints();
                    // The switch happens after drawing. releaseImages runs while state still holds
                    // the old screen and nextState the new one. Then prevState and state move on,
                    // and loadScreenImages prepares the new state. With another order, the wrong
                    // screen's images would be freed or loaded.
                    if (this.statePending) {
                        this.releaseImages();
                        this.prevState = this.state;
                        this.state = this.nextState;

                        try {
                            this.loadScreenImages();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        this.statePending = false;
                    }
                }
            } else {
                try {
                    // Sleeps out the rest of the 50 ms period. On this branch, 50 − (now −
                    // lastTick) is always positive.
                    Thread.sleep(50L - (this.now - this.lastTick));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // now is read once per pass, and the next pass's 50 ms check uses it.
            this.now = System.currentTimeMillis();
        }

        this.stopMusic();
        this.midlet.destroyApp(false);
    }

    // Frees the images held by the screen being left.
    private void releaseImages() {
        switch(this.state) {
        case 0:
            this.topImage = null;
            this.bottomImage = null;
            this.wallImage = null;
            this.galsImage = null;
            this.vihicleImage = null;
            this.stageImage = null;
            break;
        case 3:
            // The images are kept when moving to the manual or the reset confirm. The manual draws
            // the same two images, and loadScreenImages does not reload them after state 3.
            if (this.nextState == 11 || this.nextState == 13) {
                break;
            }

            this.topImage = null;
            this.bottomImage = null;
            break;
        case 5:
            this.stageImage = null;

            for(int i = 0; i < this.groundFrames.length; ++i) {
                this.groundFrames[i] = null;
            }

            for(int i = 0; i < this.goalImages.length; ++i) {
                this.goalImages[i] = null;
            }

            for(int i = 0; i < this.readyNumbers.length; ++i) {
                this.readyNumbers[i] = null;
            }

            for(int i = 0; i < this.hitImages.length; ++i) {
                this.hitImages[i] = null;
            }

            for(int i = 0; i < this.cannonImages.length; ++i) {
                this.cannonImages[i] = null;
            }

            this.speedImage = null;
            this.timeImage = null;
            this.actionImage = null;
            this.goImage = null;
            this.objSetImage = null;
            this.carrotImage = null;
            this.jumpImage = null;
            this.explosionA = null;
            this.explosionB = null;
            this.explosionC = null;
            this.compImage = null;
            this.gameOverImage = null;
            this.groundBgA = null;
            this.groundBgB = null;
            this.resultImage = null;
            this.disMaterImage = null;
            this.disMaterAImage = null;
            this.disMaterCImage = null;
            this.vehicleShadow = null;
            this.nitroFlash = null;
            this.nitroDust = null;
            this.topImage = null;
            this.bottomImage = null;
            this.wallImage = null;
            this.galsImage = null;
            this.vihicleImage = null;
            // Collection is requested after leaving the race, which holds the largest set of
            // images.
            System.gc();
            break;
        case 6:
            this.briefText = null;
            this.dialogs = null;
            break;
        case 8:
            // The scene frees its own images before the reference to it is dropped.
            this.stageScreen.releaseImages();
            this.stageScreen = null;
            break;
        case 9:
            this.topImage = null;
            this.bottomImage = null;
            this.wallImage = null;
            this.stageImage = null;
            break;
        case 10:
            this.topImage = null;
            this.bottomImage = null;
            this.stageImage = null;
            break;
        // Only the text goes. The menu images stay for the options screen, which does not reload
        // them when returning from the manual.
        case 11:
            this.briefText = null;
            break;
        case 20:
            this.topImage = null;
            this.bottomImage = null;
            this.wallImage = null;
            this.galsImage = null;
            break;
        case 22:
        case 24:
            this.topImage = null;
            this.menuImages = null;
            this.menuImagesB = null;
            this.menuImagesC = null;
            break;
        case 26:
            this.briefText = null;
            this.dialogs = null;
            break;
        default:
            break;
        }

    }

    // Prepares the screen being entered.
    private void loadScreenImages() throws Exception {
        switch(this.state) {
        case 0:
            // Starts the slideshow at stage 0 with its images already loaded. scrollX 1 tells run
            // not to load them again.
            this.scrollX = 0;
            this.scrollOffset = 0;
            this.scrollY = -126;
            this.scrollPhase = 0;
            this.slideCounter = 0;
            this.screenReady = false;
            this.loadStageImages();
            this.scrollX = 1;
            this.screenReady = true;
            // The saved data is read again each time the slideshow starts.
            this.loadData();
            this.playMusic(12, -1);
            break;
        case 3:
            this.screenReady = false;
            // Returning from the manual, the two images are still held, so they are not loaded
            // again.
            if (this.prevState != 11) {
                this.topImage = Image.createImage("/menus/menu_top_00.png");
                this.bottomImage = Image.createImage("/menus/menu_b2.png");
            }

            this.screenReady = true;
            this.menuIndex = 0;
            this.playMusic(12, -1);
            break;
        case 4:
            this.screenReady = false;
            this.topImage = Image.createImage("/logo_00.png");
            this.bottomImage = Image.createImage("/gals/title_img.png");
            this.wallImage = Image.createImage("/start.png");
            this.galsImage = Image.createImage("/copy.png");
            this.screenReady = true;
            this.confirmOpen = false;
            this.scrollY = 0;
            this.scrollX = 0;
            // The logo starts a full logo height above the play area, so it drops in during state
            // 4.
            this.scrollOffset = -this.topImage.getHeight();
            this.scrollPhase = 0;
            this.playMusic(12, -1);
            break;
        case 5:
            this.controller.stage = this.stageIndex;
            this.controller.vehicle = this.selectedCar;
            this.controller.resetGame();
            // Stages 0, 3 and 7 use tune 1, stages 1, 4 and 6 use tune 2, and stages 2 and 5 use
            // tune 3.
            switch(this.stageIndex) {
            case 0:
            case 3:
            case 7:
                this.playMusic(1, -1);
                break;
            case 1:
            case 4:
            case 6:
                this.playMusic(2, -1);
                break;
            default:
                this.playMusic(3, -1);
            }
            break;
        case 6:
            this.stopMusic();
            this.scrollY = 0;
            this.scrollX = 0;
            // The briefing file is chosen by stage. Its first entry is split at the two characters
            // backslash and n as they appear in the text, not at newline characters.
            this.dialogs = new DialogLoader("/dialogs/brief_" + this.stageIndex + ".txt");
            this.briefText = new TextWrapper(this.dialogs.textAt(0), "\\n");
            break;
        case 8:
            // The scene is built from sceneIndex, so sceneIndex must be set before moving to state
            // 8.
            this.stageScreen = new StageScene(this.sceneIndex, this);
            this.stageScreen.reset();
            this.stageScreen.loadImages();
            this.playMusic(12, -1);
            break;
        case 9:
            this.scrollY = 0;
            this.scrollX = 0;
            this.screenReady = false;
            // scrollY was just set to 0, so stage 1's picture and stage 0's backgrounds load.
            // Stage 0 has a back image, so it is loaded without the stage 6 check.
            this.stageImage = Image.createImage("/stages/stage_0" + (this.scrollY + 1) + ".png");
            this.topImage = Image.createImage("/playbg/" + GameData.bgFrontImages[this.scrollY]);
            this.bottomImage = Image.createImage("/playbg/" + GameData.bgBackImages[this.scrollY]);
            this.wallImage = Image.createImage("/menus/menu_top_01.png");
            this.screenReady = true;
            // The same best-time text that state 9 builds when the stage changes.
            if (this.mode == 1) {
                this.bestHundredths = (byte)(this.freeRecords[this.scrollY][0].time % 1000L / 10L);
                this.bestSeconds = (byte)(this.freeRecords[this.scrollY][0].time / 1000L % 60L);
                this.bestMinutes = (byte)(this.freeRecords[this.scrollY][0].time / 60000L % 60L);
                this.bestText = "Best: ";
                if (this.bestMinutes > 9) {
                    this.bestText = this.bestText + this.bestMinutes;
                } else {
                    this.bestText = this.bestText + "0" + this.bestMinutes;
                }

                if (this.bestSeconds > 9) {
                    this.bestText = this.bestText + ":" + this.bestSeconds;
                } else {
                    this.bestText = this.bestText + ":0" + this.bestSeconds;
                }

                if (this.bestHundredths > 9) {
                    this.bestText = this.bestText + ":" + this.bestHundredths;
                } else {
                    this.bestText = this.bestText + ":0" + this.bestHundredths;
                }
            }

            this.lockText = "- LOCK -";
            this.playMusic(12, -1);
            break;
        case 10:
            this.screenReady = false;
            this.selectedStage = 0;
            this.modeIndex = 0;
            this.topImage = Image.createImage("/menus/menu_top_00.png");
            this.bottomImage = Image.createImage("/menus/menu_c2.png");
            // Coming from the main menu, the ranking opens on story stage 0. After a race it opens
            // on the tab and row just played, so a challenge run with vehicle 4 opens tab 2 at row
            // 4.
            if (this.prevState != 22) {
                this.modeIndex = this.mode;
                this.selectedStage = this.stageIndex;
                this.selectedChallenge = this.selectedCar;
            } else {
                this.modeIndex = 0;
                this.selectedStage = 0;
            }

            this.screenReady = true;
            this.needsRedraw = true;
            // From the main menu slide-out the title tune plays. After a race, tune 11 plays once
            // when the stage was cleared, and tune 13 plays once otherwise.
            if (this.prevState == 22) {
                this.playMusic(12, -1);
            } else if (this.controller.cleared) {
                this.playMusic(11, 1);
            } else {
                this.playMusic(13, 1);
            }
            break;
        case 11:
            this.screenReady = false;
            if (this.prevState != 3) {
                this.topImage = Image.createImage("/menus/menu_top_00.png");
                this.bottomImage = Image.createImage("/menus/menu_b2.png");
            }

            this.screenReady = true;
            this.menuIndex = 0;
            this.scrollY = 0;
            this.scrollX = 0;

            try {
                // The manual is read with a single read call into a 2048-byte buffer. At most 2048
                // bytes become the text, decoded with the platform's default encoding.
                byte[] buffer = new byte[2048];
                DataInputStream input = new DataInputStream(this.getClass().getResourceAsStream("/dialogs/manual.txt"));
                int length = input.read(buffer);
                input.close();
                String text = new String(buffer, 0, length);
                // Pages are separated by <p>, and drawManual later splits each page into lines.
                this.manualText = new TextWrapper(text, "<p>");
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.playMusic(12, -1);
            break;
        case 12:
            // The resume prompt opens on Yes, and the reset confirm (13) opens on No.
            this.menuIndex = 0;
            this.playMusic(12, -1);
            break;
        case 13:
            this.menuIndex = 1;
            this.playMusic(12, -1);
            break;
        case 14:
            this.screenReady = false;
            // Vehicle 0's strip is loaded here, and scrollY 1 tells state 14 not to load it again.
            this.topImage = Image.createImage("/obj/vihicle_0.png");
            this.wallImage = Image.createImage("/menus/menu_top_01.png");
            this.menuIndex = 0;
            this.scrollY = 1;
            this.scrollX = 0;
            this.scrollOffset = 0;
            this.playMusic(12, -1);
            this.lockText = "- LOCK -";
            this.bestText = "- " + GameData.vehicleNames[this.menuIndex] + " -";
            this.screenReady = true;
            break;
        case 20:
            this.screenReady = false;
            this.scrollY = 0;
            this.screenReady = true;
            this.playMusic(12, -1);
            break;
        case 21:
            this.screenReady = false;
            this.topImage = Image.createImage("/menus/menu_top_00.png");
            this.menuImages = new Image[2];
            this.menuImages[0] = Image.createImage("/menus/menu_a1.png");
            this.menuImages[1] = Image.createImage("/menus/menu_a2.png");
            this.menuImagesB = new Image[2];
            this.menuImagesB[0] = Image.createImage("/menus/menu_b1.png");
            this.menuImagesB[1] = Image.createImage("/menus/menu_b2.png");
            this.menuImagesC = new Image[2];
            this.menuImagesC[0] = Image.createImage("/menus/menu_c1.png");
            this.menuImagesC[1] = Image.createImage("/menus/menu_c2.png");
            this.screenReady = true;
            this.cursorFrame = 0;
            this.cursorTimer = 0;
            this.menuIndex = 0;
            // Starting values for the main-menu slide-in: the header sits its own height above,
            // the items 112 px to the right, the cursor 72 px to the left, and the text panel at 0
            // %. slideIn brings these to 4, 0, 0 and 100.
            this.scrollY = -this.topImage.getHeight();
            this.scrollX = 112;
            this.scrollOffset = 72;
            this.scrollPhase = 0;
            this.slideCounter = 0;
            this.playMusic(12, -1);
            break;
        case 23:
            this.screenReady = false;
            this.topImage = Image.createImage("/menus/menu_top_00.png");
            this.bottomImage = Image.createImage("/menus/menu_a2.png");
            this.menuImages = new Image[2];
            this.menuImages[0] = Image.createImage("/menus/gmenu_a1.png");
            this.menuImages[1] = Image.createImage("/menus/gmenu_a2.png");
            this.menuImagesB = new Image[2];
            this.menuImagesB[0] = Image.createImage("/menus/gmenu_b1.png");
            this.menuImagesB[1] = Image.createImage("/menus/gmenu_b2.png");
            this.menuImagesC = new Image[2];
            this.menuImagesC[0] = Image.createImage("/menus/gmenu_c1.png");
            this.menuImagesC[1] = Image.createImage("/menus/gmenu_c2.png");
            this.screenReady = true;
            this.cursorFrame = 0;
            this.cursorTimer = 0;
            this.menuIndex = 0;
            // The play-menu slide-in starts with every counter at 0. slideMenuIn raises them to
            // 114, 79, 72 and 100.
            this.scrollY = 0;
            this.scrollX = 0;
            this.scrollOffset = 0;
            this.scrollPhase = 0;
            this.slideCounter = 0;
            this.playMusic(12, -1);
            break;
        case 25:
            this.menuIndex = 0;
            this.playMusic(12, -1);
            break;
        case 26:
            this.scrollY = 1;
            this.scrollOffset = 0;
            // The tip file is chosen by stage. Entry 0 is split now, and scrollY 1 tells state 26
            // that it is ready.
            this.dialogs = new DialogLoader("/dialogs/tip_" + this.stageIndex + ".txt");
            this.briefText = new TextWrapper(this.dialogs.textAt(this.scrollOffset), "\\n");
            break;
        default:
            break;
        }

    }

    /**
     * Blackens the 16 px band above the play area. It leaves the clip on that band, so callers set
     * their own clip afterwards.
     */
    public final void clearTop() {
        this.graphics.setClip(0, 0, 176, 16);
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, 176, 16);
    }

    /**
     * Blackens the 16 px band below the play area, rows 192–207, and leaves the clip there.
     */
    public final void clearBottom() {
        this.graphics.setClip(0, 192, 176, 16);
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 192, 176, 16);
    }

    /**
     * Loads the slideshow images for stage scrollPhase, 0–7: the front and back backgrounds, the
     * ground tile, the gals picture, the vehicle strip and the stage picture. Stage 6 gets no back
     * image. If one load fails, the exception is printed and the images after it keep their
     * earlier values.
     */
    private void loadStageImages() {
        try {
            this.topImage = Image.createImage("/playbg/" + GameData.bgFrontImages[this.scrollPhase]);
            if (this.scrollPhase != 6) {
                this.bottomImage = Image.createImage("/playbg/" + GameData.bgBackImages[this.scrollPhase]);
            }

            this.wallImage = Image.createImage("/playbg/" + GameData.groundTiles[this.scrollPhase] + "a.png");
            this.galsImage = Image.createImage("/gals/gals_0" + this.scrollPhase + ".png");
            this.vihicleImage = Image.createImage("/obj/vihicle_" + this.scrollPhase + ".png");
            this.stageImage = Image.createImage("/stages/stage_0" + (this.scrollPhase + 1) + ".png");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws the title from the state 4 counters. The back image scrolls at scrollX, and the logo
     * is drawn at height scrollOffset. From scrollY 40 on, the backdrop, the blinking start prompt
     * and the copy image appear. When the exit dialog is open, it is drawn last, on top.
     */
    private void drawTitle() {
        this.clearTop();
        this.graphics.translate(0, 16);
        this.graphics.setColor(0);
        this.graphics.setClip(0, 0, 176, 176);
        this.graphics.fillRect(0, 0, 176, 176);
        if (this.scrollY >= 40) {
            this.graphics.drawImage(this.background, 0, 0, 20);
        }

        // Two copies 360 px apart hide the point where scrollX wraps.
        this.graphics.drawImage(this.bottomImage, this.scrollX, 27, 20);
        this.graphics.drawImage(this.bottomImage, this.scrollX + 360, 27, 20);
        this.graphics.drawImage(this.topImage, 26, this.scrollOffset, 20);
        if (this.scrollY >= 40) {
            if (this.scrollPhase >= 10) {
                this.graphics.drawImage(this.wallImage, 40, 156, 20);
            }

            this.graphics.drawImage(this.galsImage, 149, 166, 20);
        }

        this.graphics.translate(0, -16);
        this.clearBottom();
        this.drawSoftkeys();
        if (this.confirmOpen) {
            this.graphics.translate(0, 16);
            this.graphics.setClip(0, 0, 176, 176);
            this.graphics.setColor(255, 255, 255);
            this.graphics.fillRoundRect(25, 71, 121, 52, 10, 10);
            this.graphics.setColor(28, 0, 136);
            this.graphics.fillRoundRect(26, 72, 119, 50, 10, 10);
            this.textRenderer.setFrame(1);
            this.textRenderer.drawText(this.graphics, "Are you sure?", 88, 75, 17);
            this.textRenderer.drawText(this.graphics, "Yes", 80, 90, 20);
            this.textRenderer.drawText(this.graphics, "No", 82, 105, 20);
            // The cursor sits beside Yes (row 0) or No (row 1), 15 px apart.
            this.graphics.drawImage(this.cursorImageAlt, 65, 90 + 15 * this.menuIndex, 20);
            this.graphics.translate(0, -16);
        }

    }

    /**
     * Like drawTitle, but the back image rises with scrollY while the logo falls with
     * scrollOffset.
     */
    private void drawScroll() {
        this.clearTop();
        this.graphics.translate(0, 16);
        this.graphics.setColor(0);
        this.graphics.setClip(0, 0, 176, 176);
        this.graphics.fillRect(0, 0, 176, 176);
        this.graphics.drawImage(this.background, 0, 0, 20);
        // 27 − scrollY lifts the back image 10 px per frame during state 20.
        this.graphics.drawImage(this.bottomImage, this.scrollX, 27 - this.scrollY, 20);
        this.graphics.drawImage(this.bottomImage, this.scrollX + 360, 27 - this.scrollY, 20);
        this.graphics.drawImage(this.topImage, 26, this.scrollOffset, 20);
        this.graphics.translate(0, -16);
        this.clearBottom();
    }

    // Loads the race images a few per frame while the progress bar fills.
    private void loadGameImages() {
        // While scrollY is at most 100, each frame loads one group and moves scrollY forward, and
        // drawRequirements shows scrollY as the bar width. From 91 on, scrollY only rises by 1 per
        // frame, so it reaches 101 after 24 frames, about 1.2 s. Above 100, the screen waits for a
        // key.
        if (this.scrollY <= 100) {
            try {
                switch(this.scrollY) {
                case 0:
                    this.scrollY = 5;
                    break;
                case 5:
                    this.scrollY = 10;
                    break;
                case 10:
                    for(int i = 0; i < this.goalImages.length; ++i) {
                        this.goalImages[i] = Image.createImage("/game/goal_" + i + ".png");
                    }

                    this.scrollY = 15;
                    break;
                case 15:
                    this.speedImage = Image.createImage("/game/speed.png");
                    this.timeImage = Image.createImage("/game/time.png");
                    this.selectedVehicleImage = Image.createImage("/obj/vihicle_" + this.selectedCar + ".png");
                    this.scrollY = 20;
                    break;
                case 20:
                    this.actionImage = Image.createImage("/game/action.png");
                    this.goImage = Image.createImage("/game/go_0.png");
                    this.nitroFlash = Image.createImage("/obj/nitro_flash.png");
                    this.nitroDust = Image.createImage("/obj/nitro_dust.png");
                    this.scrollY = 25;
                    break;
                case 25:
                    this.objSetImage = Image.createImage("/obj/objset_" + this.stageIndex + ".png");
                    this.carrotImage = Image.createImage("/obj/carrot.png");
                    this.jumpImage = Image.createImage("/obj/jump.png");
                    this.hitImages[0] = Image.createImage("/obj/hit_a.png");
                    this.hitImages[1] = Image.createImage("/obj/hit_b.png");
                    this.scrollY = 35;
                    break;
                case 35:
                    this.explosionA = Image.createImage("/obj/expl_a.png");
                    this.explosionB = Image.createImage("/obj/expl_b.png");
                    this.explosionC = Image.createImage("/obj/expl_c.png");
                    // The screen image fields are reused for race pictures here. topImage holds
                    // the stage's gals2 picture, and bottomImage, wallImage, galsImage and
                    // vihicleImage hold the tree and wall pictures.
                    this.topImage = Image.createImage("/gals/gals2_0" + this.stageIndex + ".png");
                    this.bottomImage = Image.createImage("/walls/tree.png");
                    this.wallImage = Image.createImage("/walls/wall_0.png");
                    this.galsImage = Image.createImage("/walls/wall_1.png");
                    this.vihicleImage = Image.createImage("/walls/wall_2.png");
                    this.scrollY = 45;
                    break;
                case 45:
                    this.compImage = Image.createImage("/game/comp_0.png");
                    this.menuImages = new Image[1];
                    this.menuImages[0] = Image.createImage("/menus/menu_b2.png");
                    this.scrollY = 50;
                    break;
                case 50:
                    this.gameOverImage = Image.createImage("/game/gameover_0.png");
                    this.scrollY = 55;
                    break;
                case 55:
                    for(int i = 0; i < this.readyNumbers.length; ++i) {
                        this.readyNumbers[i] = Image.createImage("/game/ready_" + i + ".png");
                    }

                    this.scrollY = 60;
                    break;
                case 60:
                    // Each stage has its own pair of ground backgrounds, and some pairs are
                    // shared. Stage 6 has no second one, so groundBgB is null.
                    switch(this.stageIndex) {
                    case 0:
                        this.groundBgA = Image.createImage("/playbg/gbg_a0.png");
                        this.groundBgB = Image.createImage("/playbg/gbg_b0.png");
                        break;
                    case 1:
                        this.groundBgA = Image.createImage("/playbg/gbg_a1.png");
                        this.groundBgB = Image.createImage("/playbg/gbg_b1.png");
                        break;
                    case 2:
                        this.groundBgA = Image.createImage("/playbg/gbg_a2.png");
                        this.groundBgB = Image.createImage("/playbg/gbg_b2.png");
                        break;
                    case 3:
                        this.groundBgA = Image.createImage("/playbg/gbg_a0.png");
                        this.groundBgB = Image.createImage("/playbg/gbg_b3.png");
                        break;
                    case 4:
                        this.groundBgA = Image.createImage("/playbg/gbg_a1.png");
                        this.groundBgB = Image.createImage("/playbg/gbg_b4.png");
                        break;
                    case 5:
                        this.groundBgA = Image.createImage("/playbg/gbg_a2.png");
                        this.groundBgB = Image.createImage("/playbg/gbg_b5.png");
                        break;
                    case 6:
                        this.groundBgA = Image.createImage("/playbg/gbg_a3.png");
                        this.groundBgB = null;
                        break;
                    case 7:
                        this.groundBgA = Image.createImage("/playbg/gbg_a0.png");
                        this.groundBgB = Image.createImage("/playbg/gbg_b6.png");
                    }

                    this.scrollY = 70;
                    break;
                case 70:
                    // Ground frames come in sets 0–5, and stages 4 and 5 reuse sets 0 and 1.
                    switch(this.stageIndex) {
                    case 0:
                        this.groundFrames[0] = Image.createImage("/playbg/ground_0a.png");
                        this.groundFrames[1] = Image.createImage("/playbg/ground_0b.png");
                        this.groundFrames[2] = Image.createImage("/playbg/ground_0c.png");
                        break;
                    case 1:
                        this.groundFrames[0] = Image.createImage("/playbg/ground_1a.png");
                        this.groundFrames[1] = Image.createImage("/playbg/ground_1b.png");
                        this.groundFrames[2] = Image.createImage("/playbg/ground_1c.png");
                        break;
                    case 2:
                        this.groundFrames[0] = Image.createImage("/playbg/ground_2a.png");
                        this.groundFrames[1] = Image.createImage("/playbg/ground_2b.png");
                        this.groundFrames[2] = Image.createImage("/playbg/ground_2c.png");
                        break;
                    case 3:
                        this.groundFrames[0] = Image.createImage("/playbg/ground_3a.png");
                        this.groundFrames[1] = Image.createImage("/playbg/ground_3b.png");
                        this.groundFrames[2] = Image.createImage("/playbg/ground_3c.png");
                        break;
                    case 4:
                        this.groundFrames[0] = Image.createImage("/playbg/ground_0a.png");
                        this.groundFrames[1] = Image.createImage("/playbg/ground_0b.png");
                        this.groundFrames[2] = Image.createImage("/playbg/ground_0c.png");
                        break;
                    case 5:
                        this.groundFrames[0] = Image.createImage("/playbg/ground_1a.png");
                        this.groundFrames[1] = Image.createImage("/playbg/ground_1b.png");
                        this.groundFrames[2] = Image.createImage("/playbg/ground_1c.png");
                        break;
                    case 6:
                        this.groundFrames[0] = Image.createImage("/playbg/ground_4a.png");
                        this.groundFrames[1] = Image.createImage("/playbg/ground_4b.png");
                        this.groundFrames[2] = Image.createImage("/playbg/ground_4c.png");
                        break;
                    case 7:
                        this.groundFrames[0] = Image.createImage("/playbg/ground_5a.png");
                        this.groundFrames[1] = Image.createImage("/playbg/ground_5b.png");
                        this.groundFrames[2] = Image.createImage("/playbg/ground_5c.png");
                    }

                    this.scrollY = 80;
                    break;
                case 80:
                    this.vehicleShadow = Image.createImage("/obj/v_shadow_a.png");
                    Image.createImage("/obj/v_shadow_b.png");
                    this.cannonImages[0] = Image.createImage("/obj/cannon_a.png");
                    this.cannonImages[1] = Image.createImage("/obj/cannon_b.png");
                    this.scrollY = 90;
                    break;
                case 90:
                    this.resultImage = Image.createImage("/game/result.png");
                    this.disMaterImage = Image.createImage("/game/dis_mater.png");
                    this.disMaterAImage = Image.createImage("/game/dis_mater_a.png");
                    Image.createImage("/game/dis_mater_b.png");
                    this.disMaterCImage = Image.createImage("/game/dis_mater_c.png");
                    this.scrollY = 91;
                    break;
                default:
                    ++this.scrollY;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The same 21-frame blink cycle as the tips prompt: the continue text shows while
            // scrollX is below 11.
            if (this.scrollX <= 0) {
                this.scrollX = 20;
            } else {
                --this.scrollX;
            }

            // Any key continues, including one pressed during loading, because actionFlag is not
            // cleared before this point. Story mode shows the tips first (26), and the other modes
            // start the race (5).
            if (GameData.actionFlag) {
                GameData.actionFlag = false;
                if (this.mode == 0) {
                    this.setNextState((byte)26);
                } else {
                    this.setNextState((byte)5);
                }
            }
        }

        this.drawRequirements();
    }

    private void drawRequirements() {
        this.clearTop();
        this.graphics.translate(0, 16);
        this.graphics.setClip(0, 0, 176, 176);
        this.graphics.drawImage(this.background, 0, 0, 20);
        this.graphics.setColor(255, 255, 255);
        this.graphics.fillRoundRect(20, 37, 136, 101, 10, 10);
        this.graphics.setColor(28, 0, 136);
        this.graphics.fillRoundRect(21, 38, 134, 99, 10, 10);
        this.graphics.setFont(this.font);
        this.graphics.setColor(255, 255, 255);
        this.textRenderer.setFrame(0);
        this.textRenderer.drawText(this.graphics, "Stage Requirements", 88, 46, 17);
        this.textRenderer.setFrame(1);
        int line = 0;
        if (this.briefText != null) {
            this.briefText.reset();

            while(this.briefText.hasMoreTokens()) {
                this.textRenderer.drawText(this.graphics, this.briefText.nextToken(), 32, 62 + line * 15, 20);
                ++line;
            }
        }

        if (this.scrollY <= 100) {
            this.graphics.setColor(0, 0, 0);
            this.graphics.fillRect(29, 145, 104, 7);
            this.graphics.setColor(255, 255, 255);
            this.graphics.fillRect(30, 146, 102, 5);
            this.graphics.setColor(228, 0, 127);
            // The pink fill is scrollY px wide inside the 102 px bar, so at scrollY 50 about half
            // the bar is filled.
            this.graphics.fillRect(31, 147, this.scrollY, 3);
        }

        if (this.scrollY > 100 && this.scrollX < 11) {
            this.textRenderer.setFrame(1);
            this.textRenderer.drawText(this.graphics, "Press Any Key To Continue", 88, 146, 17);
        }

        this.graphics.translate(0, -16);
        this.clearBottom();
    }

    /**
     * Tips screen: the current tip's lines, a blinking arrow while more entries follow, and on the
     * last entry a blinking prompt to start.
     */
    private void drawTips() {
        this.clearTop();
        this.graphics.translate(0, 16);
        this.graphics.setClip(0, 0, 176, 176);
        this.graphics.drawImage(this.background, 0, 0, 20);
        this.graphics.setColor(255, 255, 255);
        this.graphics.fillRoundRect(20, 37, 136, 101, 10, 10);
        this.graphics.setColor(28, 0, 136);
        this.graphics.fillRoundRect(21, 38, 134, 99, 10, 10);
        this.graphics.setFont(this.font);
        this.graphics.setColor(255, 255, 255);
        this.textRenderer.setFrame(0);
        this.textRenderer.drawText(this.graphics, "Tips", 88, 46, 17);
        this.textRenderer.setFrame(1);
        int line = 0;
        if (this.briefText != null) {
            this.briefText.reset();

            while(this.briefText.hasMoreTokens()) {
                this.textRenderer.drawText(this.graphics, this.briefText.nextToken(), 32, 62 + line * 15, 20);
                ++line;
            }
        }

        // The arrow shows while entries remain and scrollPhase is below 5, which is 5 frames in
        // every 11.
        if (this.scrollOffset < this.dialogs.lineCount() - 1 && this.scrollPhase < 5) {
            this.graphics.drawImage(this.cursorImage, 140, 127, 20);
        }

        if (this.scrollOffset >= this.dialogs.lineCount() - 1 && this.scrollX < 11) {
            this.graphics.setColor(65280);
            this.textRenderer.drawText(this.graphics, "Press Enter Key To Continue", 88, 146, 17);
        }

        this.graphics.translate(0, -16);
        this.clearBottom();
    }

    /**
     * Challenge vehicle select. It draws the current frame of the vehicle strip in a 44 × 44
     * window (frames are 45 px apart), the name line, the blinking side cursors, and the lock box
     * until the story has been fully cleared.
     */
    private void drawSelect() {
        this.clearTop();
        this.graphics.translate(0, 16);
        this.graphics.setClip(0, 0, 176, 176);
        this.graphics.drawImage(this.background, 0, 0, 20);
        this.graphics.drawImage(this.wallImage, 3, 5, 20);
        this.graphics.setClip(66, 65, 44, 44);
        this.graphics.drawImage(this.topImage, 66 - this.scrollX * 45, 65, 20);
        this.graphics.setClip(0, 0, 176, 176);
        this.graphics.setColor(255, 255, 255);
        this.graphics.fillRoundRect(5, 120, 165, 22, 10, 10);
        this.graphics.setColor(28, 0, 136);
        this.graphics.fillRoundRect(6, 121, 163, 20, 10, 10);
        this.graphics.setColor(255, 255, 255);
        this.textRenderer.drawText(this.graphics, this.bestText, 88, 125, 17);
        this.graphics.drawImage(this.cursorLeftFrames[this.cursorFrame], 176, 67, 24);
        this.graphics.drawImage(this.cursorRightFrames[this.cursorFrame], 0, 67, 20);
        if (!this.allCleared) {
            this.graphics.setColor(255, 255, 255);
            this.graphics.fillRoundRect(63, 68, 50, 40, 10, 10);
            this.graphics.setColor(28, 0, 136);
            this.graphics.fillRoundRect(64, 69, 48, 38, 10, 10);
            this.graphics.setColor(255, 255, 255);
            this.textRenderer.drawText(this.graphics, this.lockText, 88, 78, 17);
        }

        this.graphics.translate(0, -16);
        this.clearBottom();
        this.drawSoftkeys();
    }

    // Draws the current manual page, word-wrapping each paragraph.
    public final void drawManual() {
        // The box is clipped to 14, 78 and 151 × 98, so any text laid out below it is cut off.
        this.graphics.setClip(14, 78, 151, 98);
        this.graphics.setColor(255, 255, 255);
        this.graphics.fillRoundRect(14, 78, 151, 98, 6, 6);
        this.graphics.setColor(28, 0, 136);
        this.graphics.fillRoundRect(15, 79, 149, 96, 6, 6);
        this.textRenderer.setFrame(1);
        // The frame after a page change only splits the page into lines and draws no text. Drawing
        // starts on the following frame.
        if (this.scrollX == 0) {
            this.manualPage = new TextWrapper(this.manualText.tokenAt(this.scrollY), "\n");
            this.scrollX = 1;
        } else {
            this.textRenderer.setFrame(0);
            this.textRenderer.drawText(this.graphics, this.manualPage.tokenAt(0), 20, 85, 20);
            this.manualY = 105;
            this.textRenderer.setFrame(1);
            this.manualLine = 1;

            while(this.manualLine < this.manualPage.tokenCount()) {
                String paragraph = this.manualPage.tokenAt(this.manualLine);
                this.briefText = new TextWrapper(paragraph, " ");
                int x = 20;
                int y = this.manualY;
                this.briefText.reset();

                while(this.briefText.hasMoreTokens()) {
                    String word = this.briefText.nextToken() + " ";
                    if (x + this.textRenderer.textWidth(word) > 160) {
                        y += 15;
                        x = 20;
                    }

                    this.textRenderer.drawText(this.graphics, word, x, y, 20);
                    x += this.textRenderer.textWidth(word);
                }

                this.manualY = y;
                this.manualY += 13;
                ++this.manualLine;
            }
        }

        // The page number counts from 1 over a fixed total of 16. Anchor 24 puts its right edge at
        // x 150.
        this.textRenderer.drawText(this.graphics, (this.scrollY + 1) + "/" + "16", 150, 165, 24);
        this.graphics.drawImage(this.cursorImage, 153, 166, 20);
    }

    /**
     * Main-menu slide-in, in four steps per frame. Each step moves the header down 5 toward y 4,
     * the items left 5 toward 0, the cursor 3 toward 0, and the panel 7 % toward 100 %, all
     * clamped at their targets. From the entry values, the items and cursor need 6 frames and the
     * panel 4. When all four are in place, the main menu (1) takes over.
     */
    private void slideIn() {
        if (this.screenReady) {
            for(int step = 0; step < 4; ++step) {
                for(int i = 0; i < 5; ++i) {
                    ++this.scrollY;
                    if (this.scrollY > 4) {
                        this.scrollY = 4;
                    }
                }

                for(int i = 0; i < 5; ++i) {
                    --this.scrollX;
                    if (this.scrollX < 0) {
                        this.scrollX = 0;
                    }
                }

                for(int i = 0; i < 3; ++i) {
                    --this.scrollOffset;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }
                }

                // The cursor blinks only once it has arrived.
                if (this.scrollX == 0 && this.scrollOffset == 0) {
                    this.stepBlink();
                }

                for(int i = 0; i < 7; ++i) {
                    ++this.scrollPhase;
                    if (this.scrollPhase > 100) {
                        this.scrollPhase = 100;
                    }
                }
            }

            // State 1 has no setup in loadScreenImages, so these end values carry over into the
            // menu and later into slideOut.
            if (this.scrollY == 4 && this.scrollX == 0 && this.scrollOffset == 0 && this.scrollPhase == 100) {
                this.setNextState((byte)1);
                GameData.actionFlag = false;
            }

            this.drawMainMenu();
        }
    }

    /**
     * Main-menu slide-out, in four steps per frame. Unselected items move right toward 112, the
     * cursor moves left toward 72, the panel shrinks toward 0 %, and the selected item moves left
     * until it is its own width plus 64 px away. Once all four are there, it moves to
     * nextStateArg.
     */
    private void slideOut() {
        if (this.screenReady) {
            for(int step = 0; step < 4; ++step) {
                for(int i = 0; i < 5; ++i) {
                    ++this.scrollX;
                    if (this.scrollX >= 112) {
                        this.scrollX = 112;
                    }
                }

                for(int i = 0; i < 6; ++i) {
                    ++this.scrollOffset;
                    if (this.scrollOffset >= 72) {
                        this.scrollOffset = 72;
                    }
                }

                if (this.scrollX == 0 && this.scrollOffset == 0) {
                    this.stepBlink();
                }

                for(int i = 0; i < 7; ++i) {
                    --this.scrollPhase;
                    if (this.scrollPhase <= 0) {
                        this.scrollPhase = 0;
                    }
                }

                for(int i = 0; i < 6; ++i) {
                    ++this.slideCounter;
                    if (this.slideCounter >= this.menuImages[1].getWidth() + 64) {
                        this.slideCounter = this.menuImages[1].getWidth() + 64;
                    }
                }

                // The check runs inside the step loop, so the change can be requested on any step.
                // A repeated call sets the same target again.
                if (this.scrollX == 112 && this.scrollOffset == 72 && this.scrollPhase == 0 && this.slideCounter == this.menuImages[1].getWidth() + 64) {
                    this.setNextState(this.nextStateArg);
                    GameData.actionFlag = false;
                }
            }

            this.drawMainMenu();
        }
    }

    /**
     * Draws the main menu from the slide counters. The selected item uses image 1 at x 64 and the
     * others use image 0 at x 96. In state 22 the selected item moves left by slideCounter while
     * the others move right by scrollX. The text panel grows from its centre as scrollPhase rises.
     */
    private void drawMainMenu() {
        this.clearTop();
        this.graphics.translate(0, 16);
        this.graphics.setClip(0, 0, 176, 176);
        this.graphics.drawImage(this.background, 0, 0, 20);
        this.graphics.drawImage(this.topImage, 3, this.scrollY, 20);
        if (this.state != 22) {
            this.graphics.translate(this.scrollX, 0);
            if (this.menuIndex == 0) {
                this.graphics.drawImage(this.menuImages[1], 64, 56, 20);
            } else {
                this.graphics.drawImage(this.menuImages[0], 96, 56, 20);
            }

            if (this.menuIndex == 1) {
                this.graphics.drawImage(this.menuImagesB[1], 64, 75, 20);
            } else {
                this.graphics.drawImage(this.menuImagesB[0], 96, 75, 20);
            }

            if (this.menuIndex == 2) {
                this.graphics.drawImage(this.menuImagesC[1], 64, 94, 20);
            } else {
                this.graphics.drawImage(this.menuImagesC[0], 96, 94, 20);
            }

            this.graphics.translate(-this.scrollX, 0);
        } else {
            if (this.menuIndex == 0) {
                this.graphics.translate(-this.slideCounter, 0);
                this.graphics.drawImage(this.menuImages[1], 64, 56, 20);
                this.graphics.translate(this.slideCounter, 0);
            } else {
                this.graphics.translate(this.scrollX, 0);
                this.graphics.drawImage(this.menuImages[0], 96, 56, 20);
                this.graphics.translate(-this.scrollX, 0);
            }

            if (this.menuIndex == 1) {
                this.graphics.translate(-this.slideCounter, 0);
                this.graphics.drawImage(this.menuImagesB[1], 64, 75, 20);
                this.graphics.translate(this.slideCounter, 0);
            } else {
                this.graphics.translate(this.scrollX, 0);
                this.graphics.drawImage(this.menuImagesB[0], 96, 75, 20);
                this.graphics.translate(-this.scrollX, 0);
            }

            if (this.menuIndex == 2) {
                this.graphics.translate(-this.slideCounter, 0);
                this.graphics.drawImage(this.menuImagesC[1], 64, 94, 20);
                this.graphics.translate(this.slideCounter, 0);
            } else {
                this.graphics.translate(this.scrollX, 0);
                this.graphics.drawImage(this.menuImagesC[0], 96, 94, 20);
                this.graphics.translate(-this.scrollX, 0);
            }
        }

        // The cursor x is 20 − scrollOffset, so it slides in from the left. Rows are 19 px apart.
        this.graphics.drawImage(this.cursorLeftFrames[this.cursorFrame], 20 - this.scrollOffset, 56 + 19 * this.menuIndex, 20);
        this.graphics.setColor(255, 255, 255);
        // The panel size scales with scrollPhase as a percentage. At 50, the white box is at 47,
        // 137 with size 82 × 22; at 100, it is at 6, 126 with size 164 × 45. The orange box is 1
        // px smaller on every side.
        this.graphics.fillRoundRect(88 - 82 * this.scrollPhase / 100, 148 - 22 * this.scrollPhase / 100, 164 * this.scrollPhase / 100, 45 * this.scrollPhase / 100, 10, 10);
        this.graphics.setColor(255, 127, 0);
        this.graphics.fillRoundRect(88 - 81 * this.scrollPhase / 100, 148 - 21 * this.scrollPhase / 100, 162 * this.scrollPhase / 100, 43 * this.scrollPhase / 100, 10, 10);
        this.textRenderer.setFrame(1);
        if (this.state == 1) {
            switch(this.menuIndex) {
            case 0:
                this.textRenderer.drawText(this.graphics, "Play the game", 88, 142, 17);
                break;
            case 1:
                this.textRenderer.drawText(this.graphics, "Option Mode", 88, 142, 17);
                break;
            case 2:
                this.textRenderer.drawText(this.graphics, "Record Ranking", 88, 142, 17);
            }
        }

        this.graphics.translate(0, -16);
        this.clearBottom();
        this.drawSoftkeys();
    }

    /**
     * Play-menu slide-in, in four steps per frame. The back image moves 20 px per frame to 114 (6
     * frames), the items 20 to 79 (4 frames), the cursor 16 to 72 (5 frames), and the panel 16 %
     * to 100 (7 frames). After the seventh frame the play menu (7) takes over with these values.
     */
    private void slideMenuIn() {
        if (this.screenReady) {
            for(int step = 0; step < 4; ++step) {
                for(int i = 0; i < 5; ++i) {
                    ++this.scrollY;
                    if (this.scrollY > 114) {
                        this.scrollY = 114;
                    }
                }

                for(int i = 0; i < 5; ++i) {
                    ++this.scrollX;
                    if (this.scrollX > 79) {
                        this.scrollX = 79;
                    }
                }

                for(int i = 0; i < 4; ++i) {
                    ++this.scrollOffset;
                    if (this.scrollOffset >= 72) {
                        this.scrollOffset = 72;
                    }
                }

                if (this.scrollX == 79 && this.scrollOffset == 72) {
                    this.stepBlink();
                }

                for(int i = 0; i < 4; ++i) {
                    ++this.scrollPhase;
                    if (this.scrollPhase > 100) {
                        this.scrollPhase = 100;
                    }
                }
            }

            if (this.scrollY == 114 && this.scrollX == 79 && this.scrollOffset == 72 && this.scrollPhase == 100) {
                this.setNextState((byte)7);
                GameData.actionFlag = false;
            }

            this.drawPlayMenu();
        }
    }

    /**
     * Play-menu slide-out. The back image moves 20 per frame to 0, the items 20 to -20, the cursor
     * 16 to -10, and the panel 16 % to 0; then the screen moves to nextStateArg. From the menu's
     * values this takes 7 frames, with the panel finishing last.
     */
    private void slideMenuOut() {
        if (this.screenReady) {
            for(int step = 0; step < 4; ++step) {
                for(int i = 0; i < 5; ++i) {
                    --this.scrollY;
                    if (this.scrollY <= 0) {
                        this.scrollY = 0;
                    }
                }

                for(int i = 0; i < 5; ++i) {
                    --this.scrollX;
                    if (this.scrollX <= -20) {
                        this.scrollX = -20;
                    }
                }

                for(int i = 0; i < 4; ++i) {
                    --this.scrollOffset;
                    if (this.scrollOffset <= -10) {
                        this.scrollOffset = -10;
                    }
                }

                for(int i = 0; i < 4; ++i) {
                    --this.scrollPhase;
                    if (this.scrollPhase <= 0) {
                        this.scrollPhase = 0;
                    }
                }
            }

            if (this.scrollY == 0 && this.scrollX == -20 && this.scrollOffset == -10 && this.scrollPhase == 0) {
                this.setNextState(this.nextStateArg);
                GameData.actionFlag = false;
            }

            this.drawPlayMenu();
        }
    }

    /**
     * Draws the play menu from the slide counters. The items are offset right by 79 − scrollX, the
     * cursor is at x 30 − (72 − scrollOffset), and the back image at −134 + scrollY. At the
     * slide-in end values these are 0, 30 and −20. Rows are 18 px apart, and the panel is drawn as
     * in drawMainMenu.
     */
    private void drawPlayMenu() {
        this.clearTop();
        this.graphics.translate(0, 16);
        this.graphics.setClip(0, 0, 176, 176);
        this.graphics.drawImage(this.background, 0, 0, 20);
        this.graphics.drawImage(this.topImage, 3, 4, 20);
        this.graphics.drawImage(this.bottomImage, -134 + this.scrollY, 50, 20);
        this.graphics.translate(79 - this.scrollX, 0);
        if (this.menuIndex == 0) {
            this.graphics.drawImage(this.menuImages[1], 80, 70, 20);
        } else {
            this.graphics.drawImage(this.menuImages[0], 108, 70, 20);
        }

        if (this.menuIndex == 1) {
            this.graphics.drawImage(this.menuImagesB[1], 80, 88, 20);
        } else {
            this.graphics.drawImage(this.menuImagesB[0], 108, 88, 20);
        }

        if (this.menuIndex == 2) {
            this.graphics.drawImage(this.menuImagesC[1], 80, 106, 20);
        } else {
            this.graphics.drawImage(this.menuImagesC[0], 108, 106, 20);
        }

        this.graphics.translate(-(79 - this.scrollX), 0);
        this.graphics.drawImage(this.cursorLeftFrames[this.cursorFrame], 30 - (72 - this.scrollOffset), 70 + 18 * this.menuIndex, 20);
        this.graphics.setColor(255, 255, 255);
        this.graphics.fillRoundRect(88 - 82 * this.scrollPhase / 100, 148 - 22 * this.scrollPhase / 100, 164 * this.scrollPhase / 100, 45 * this.scrollPhase / 100, 10, 10);
        this.graphics.setColor(255, 127, 0);
        this.graphics.fillRoundRect(88 - 81 * this.scrollPhase / 100, 148 - 21 * this.scrollPhase / 100, 162 * this.scrollPhase / 100, 43 * this.scrollPhase / 100, 10, 10);
        this.textRenderer.setFrame(1);
        if (this.state == 7) {
            switch(this.menuIndex) {
            case 0:
                this.textRenderer.drawText(this.graphics, "Play story mode", 88, 142, 17);
                break;
            case 1:
                this.textRenderer.drawText(this.graphics, "Start a stage you've finished", 88, 132, 17);
                this.textRenderer.drawText(this.graphics, "in Story mode", 88, 152, 17);
                break;
            case 2:
                this.textRenderer.drawText(this.graphics, "Choose character and stage", 88, 132, 17);
                this.textRenderer.drawText(this.graphics, "at startup", 88, 152, 17);
            }
        }

        this.graphics.translate(0, -16);
        this.clearBottom();
        this.drawSoftkeys();
    }

    /**
     * Draws the tab title, the stage or vehicle name and three rows. Each row shows the rank at x
     * 27, the score at 56 and the time at 114. On the challenge tab, the stage reached plus one is
     * shown at 162, which is 0 for an empty entry.
     */
    private void drawRanking() {
        this.clearTop();
        this.graphics.translate(0, 16);
        this.graphics.setClip(0, 0, 176, 176);
        this.graphics.drawImage(this.background, 0, 0, 20);
        this.graphics.drawImage(this.topImage, 3, 4, 20);
        this.graphics.drawImage(this.bottomImage, -29 - (114 - this.scrollY), 53, 20);
        this.graphics.setColor(255, 255, 255);
        this.graphics.fillRoundRect(3, 75, 170, 95, 10, 10);
        this.graphics.setColor(28, 0, 136);
        this.graphics.fillRoundRect(4, 76, 168, 93, 10, 10);
        this.textRenderer.setFrame(1);
        switch(this.modeIndex) {
        case 0:
            this.textRenderer.setFrame(2);
            this.textRenderer.drawText(this.graphics, GameData.stageNames[this.selectedStage], 88, 95, 17);
            this.textRenderer.setFrame(0);
            this.textRenderer.drawText(this.graphics, "Story Mode", 88, 80, 17);
            this.textRenderer.setFrame(1);

            for(int i = 0; i < this.storyRecords[this.selectedStage].length; ++i) {
                this.textRenderer.drawText(this.graphics, Integer.toString(i + 1), 27, 115 + i * 15, 20);
                this.textRenderer.drawText(this.graphics, this.rankNameTexts[i], 56, 115 + i * 15, 20);
                this.textRenderer.drawText(this.graphics, this.rankTimeTexts[i], 114, 115 + i * 15, 20);
            }
            break;
        case 1:
            this.textRenderer.setFrame(2);
            this.textRenderer.drawText(this.graphics, GameData.stageNames[this.selectedStage], 88, 95, 17);
            this.textRenderer.setFrame(0);
            this.textRenderer.drawText(this.graphics, "Free Mode", 88, 80, 17);
            this.textRenderer.setFrame(1);

            for(int i = 0; i < this.freeRecords[this.selectedStage].length; ++i) {
                this.textRenderer.drawText(this.graphics, Integer.toString(i + 1), 27, 115 + i * 15, 20);
                this.textRenderer.drawText(this.graphics, this.rankNameTexts[i], 56, 115 + i * 15, 20);
                this.textRenderer.drawText(this.graphics, this.rankTimeTexts[i], 114, 115 + i * 15, 20);
            }
            break;
        case 2:
            this.textRenderer.setFrame(2);
            this.textRenderer.drawText(this.graphics, GameData.vehicleNames[this.selectedChallenge], 88, 95, 17);
            this.textRenderer.setFrame(0);
            this.textRenderer.drawText(this.graphics, "Challenge Mode", 88, 80, 17);
            this.textRenderer.setFrame(1);

            for(int i = 0; i < this.challengeRecords[this.selectedChallenge].length; ++i) {
                this.textRenderer.drawText(this.graphics, Integer.toString(i + 1), 27, 115 + i * 15, 20);
                this.textRenderer.drawText(this.graphics, this.rankNameTexts[i], 56, 115 + i * 15, 20);
                this.textRenderer.drawText(this.graphics, this.rankTimeTexts[i], 114, 115 + i * 15, 20);
                this.textRenderer.drawText(this.graphics, Integer.toString(this.challengeRecords[this.selectedChallenge][i].stage + 1), 162, 115 + i * 15, 20);
            }
        }

        this.graphics.translate(0, -16);
        this.clearBottom();
        this.drawSoftkeys();
    }

    /**
     * Reset confirm. Yes (row 0) clears progress, scene, the cleared flags, allCleared and all
     * three tables, then saves the data and all three ranking stores. Yes, No and the right soft
     * key all return to the options screen.
     */
    private void updateResetConfirm() {
        if (GameData.actionFlag) {
            if (GameData.keyDown) {
                this.menuIndex = this.menuIndex == 0 ? (byte)1 : (byte)0;
            } else if (GameData.keyUp) {
                this.menuIndex = this.menuIndex == 1 ? (byte)0 : (byte)1;
            } else if (GameData.softKeyRight) {
                this.setNextState((byte)3);
            } else if (GameData.keyFire || GameData.keyNum5) {
                if (this.menuIndex == 0) {
                    this.progress = 0;
                    this.sceneIndex = 0;
                    this.allCleared = false;

                    for(int i = 0; i < this.stageCleared.length; ++i) {
                        this.stageCleared[i] = false;
                    }

                    for(int i = 0; i < this.storyRecords.length; ++i) {
                        for(int j = 0; j < this.storyRecords[i].length; ++j) {
                            this.storyRecords[i][j].score = 0;
                            this.storyRecords[i][j].time = 0L;
                            this.freeRecords[i][j].score = 0;
                            this.freeRecords[i][j].time = 0L;
                        }
                    }

                    for(int i = 0; i < this.challengeRecords.length; ++i) {
                        for(int j = 0; j < this.challengeRecords[i].length; ++j) {
                            this.challengeRecords[i][j].score = 0;
                            this.challengeRecords[i][j].time = 0L;
                            this.challengeRecords[i][j].stage = -1;
                        }
                    }

                    this.saveData();
                    this.saveRecords((byte)0);
                    this.saveRecords((byte)1);
                    this.saveRecords((byte)2);
                }

                this.setNextState((byte)3);
            }

            GameData.actionFlag = false;
        }

        this.clearTop();
        this.graphics.translate(0, 16);
        this.graphics.setClip(0, 0, 176, 176);
        this.graphics.setColor(255, 255, 255);
        this.graphics.fillRoundRect(25, 71, 121, 52, 10, 10);
        this.graphics.setColor(28, 0, 136);
        this.graphics.fillRoundRect(26, 72, 119, 50, 10, 10);
        this.textRenderer.setFrame(1);
        this.textRenderer.drawText(this.graphics, "Are you sure?", 88, 75, 17);
        this.textRenderer.drawText(this.graphics, "Yes", 80, 90, 20);
        this.textRenderer.drawText(this.graphics, "No", 82, 105, 20);
        this.graphics.drawRegion(this.cursorImage, 0, 0, 8, 7, Sprite.TRANS_ROT270, 65, 90 + 15 * this.menuIndex, 20);
        this.graphics.translate(0, -16);
        this.clearBottom();
    }

    /**
     * Drops the briefing lines.
     */
    public final void releaseLists() {
        this.briefText = null;
    }

    /**
     * Splits text at spaces into the words that drawWrapped lays out.
     */
    public final void setBriefText(String text) {
        this.textTokens = new TextWrapper(text, " ");
    }

    public final void clearTokens() {
        this.textTokens = null;
    }

    public final int drawWrapped(int x, int y, int width) {
        int left = 8;
        int top = 48;
        this.textTokens.reset();

        while(this.textTokens.hasMoreTokens()) {
            String word = this.textTokens.nextToken() + " ";
            if (left + this.font.stringWidth(word) > 128) {
                top += 15;
                left = 8;
            }

            this.graphics.drawString(word, left, top, 20);
            left += this.font.stringWidth(word);
        }

        return top;
    }

    /**
     * Requests a screen change. run makes the change at the end of the current frame, so the
     * calling handler still finishes its drawing. A later call in the same frame replaces the
     * target.
     */
    public final void setNextState(byte state) {
        this.nextState = state;
        this.statePending = true;
    }

    /**
     * Writes one ranking table to its record store as record 1. A story or free entry is an int
     * score and a long time, 12 bytes, so 8 × 3 entries make 288 bytes. A challenge entry adds an
     * int stage, making 384 bytes. loadRecords reads in the same order: rows, then slots.
     */
    private void saveRecords(byte kind) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);

        try {
            RecordStore store;
            byte[] data;
            switch(kind) {
            case 0:
                for(int i = 0; i < this.storyRecords.length; ++i) {
                    for(int j = 0; j < this.storyRecords[i].length; ++j) {
                        output.writeInt(this.storyRecords[i][j].score);
                        output.writeLong(this.storyRecords[i][j].time);
                    }
                }

                store = RecordStore.openRecordStore("Racer-XXX-Story", true);
                // A new store has no record yet, so an empty one is added first to give setRecord
                // a record 1.
                if (store.getNumRecords() == 0) {
                    store.addRecord(null, 0, 0);
                }

                data = bytes.toByteArray();
                store.setRecord(1, data, 0, data.length);
                store.closeRecordStore();
                break;
            case 1:
                for(int i = 0; i < this.freeRecords.length; ++i) {
                    for(int j = 0; j < this.freeRecords[i].length; ++j) {
                        output.writeInt(this.freeRecords[i][j].score);
                        output.writeLong(this.freeRecords[i][j].time);
                    }
                }

                store = RecordStore.openRecordStore("Racer-XXX-Free", true);
                if (store.getNumRecords() == 0) {
                    store.addRecord(null, 0, 0);
                }

                data = bytes.toByteArray();
                store.setRecord(1, data, 0, data.length);
                store.closeRecordStore();
                break;
            case 2:
                for(int i = 0; i < this.challengeRecords.length; ++i) {
                    for(int j = 0; j < this.challengeRecords[i].length; ++j) {
                        output.writeInt(this.challengeRecords[i][j].score);
                        output.writeLong(this.challengeRecords[i][j].time);
                        output.writeInt(this.challengeRecords[i][j].stage);
                    }
                }

                store = RecordStore.openRecordStore("Racer-XXX-Challenge", true);
                if (store.getNumRecords() == 0) {
                    store.addRecord(null, 0, 0);
                }

                data = bytes.toByteArray();
                store.setRecord(1, data, 0, data.length);
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Save layout, 14 ints: [0] progress, [1] sound flag, [2] volume, [3] lastPlayed, [4]
     * sceneIndex, [5..12] the cleared flag for each stage, [13] allCleared. loadData reads the same
     * positions.
     */
    private void saveData() {
        int[] values = new int[14];
        int index = 0;
        values[0] = this.progress;
        ++index;
        if (this.soundOn) {
            values[1] = 1;
        } else {
            values[1] = 0;
        }

        ++index;
        values[2] = this.volume;
        ++index;
        values[3] = this.lastPlayed;
        ++index;
        values[4] = this.sceneIndex;
        ++index;

        for(int i = 0; i < 8; ++i) {
            if (this.stageCleared[i]) {
                values[index] = 1;
            } else {
                values[index] = 0;
            }

            ++index;
        }

        if (this.allCleared) {
            values[index] = 1;
        } else {
            values[index] = 0;
        }

        // All 14 values go to the data store in one call, and loadData reads back the same count.
        SaveStore.saveInts("Racer-XXX-Data", values, 1);
    }

    /**
     * Reads the 14 values back from the positions that saveData uses. With no record yet nothing
     * changes, so the current values stand. Only an exact 1 counts as set for the cleared flags
     * and allCleared, while any non-zero sound value turns sound on.
     */
    private void loadData() {
        int index = 0;
        if (SaveStore.recordCount("Racer-XXX-Data") > 0) {
            int[] values = SaveStore.loadInts("Racer-XXX-Data", 14, 1);
            this.progress = (byte)values[0];
            ++index;
            if (values[1] == 0) {
                this.soundOn = false;
            } else {
                this.soundOn = true;
            }

            ++index;
            this.volume = (byte)values[2];
            ++index;
            this.lastPlayed = values[3];
            ++index;
            this.sceneIndex = (byte)values[4];
            ++index;

            for(int i = 0; i < 8; ++i) {
                if (values[index] == 1) {
                    this.stageCleared[i] = true;
                } else {
                    this.stageCleared[i] = false;
                }

                ++index;
            }

            if (values[index] == 1) {
                this.allCleared = true;
            } else {
                this.allCleared = false;
            }

        }
    }

    /**
     * Reads one ranking table from record 1 of its store, in saveRecords order. Opening with
     * create set to true makes an empty store on a first run, and then nothing is read. A record
     * shorter than the table stops the read with an exception that is printed; the entries read so
     * far keep their new values.
     */
    private void loadRecords(byte kind) {
        try {
            RecordStore store;
            switch(kind) {
            case 0:
                store = RecordStore.openRecordStore("Racer-XXX-Story", true);
                if (store.getNumRecords() > 0) {
                    byte[] record = store.getRecord(1);
                    ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                    DataInputStream input = new DataInputStream(bytes);

                    for(int i = 0; i < this.storyRecords.length; ++i) {
                        for(int j = 0; j < this.storyRecords[i].length; ++j) {
                            this.storyRecords[i][j].score = input.readInt();
                            this.storyRecords[i][j].time = input.readLong();
                        }
                    }
                }

                store.closeRecordStore();
                break;
            case 1:
                store = RecordStore.openRecordStore("Racer-XXX-Free", true);
                if (store.getNumRecords() > 0) {
                    byte[] record = store.getRecord(1);
                    ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                    DataInputStream input = new DataInputStream(bytes);

                    for(int i = 0; i < this.freeRecords.length; ++i) {
                        for(int j = 0; j < this.freeRecords[i].length; ++j) {
                            this.freeRecords[i][j].score = input.readInt();
                            this.freeRecords[i][j].time = input.readLong();
                        }
                    }
                }

                store.closeRecordStore();
                break;
            case 2:
                store = RecordStore.openRecordStore("Racer-XXX-Challenge", true);
                if (store.getNumRecords() > 0) {
                    byte[] record = store.getRecord(1);
                    ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                    DataInputStream input = new DataInputStream(bytes);

                    for(int i = 0; i < this.challengeRecords.length; ++i) {
                        for(int j = 0; j < this.challengeRecords[i].length; ++j) {
                            this.challengeRecords[i][j].score = input.readInt();
                            this.challengeRecords[i][j].time = input.readLong();
                            // The stage is stored as an int and narrowed back to a byte, in the
                            // range -1 to 7.
                            this.challengeRecords[i][j].stage = (byte)input.readInt();
                        }
                    }
                }

                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Inserts a result into the sorted table, shifting the lower entries down.
    private void insertRecord(byte kind, byte stage, int score, long time) {
        int inserted = 0;
        int oldScore;
        long oldTime;
        byte oldStage;
        // Works as a carried swap. Walking down the three slots, the carried result replaces the
        // first entry it beats, and the displaced entry becomes the one carried, so it lands one
        // slot lower and the last entry falls off. Story and free rank by higher score, then by
        // shorter time. With scores 500, 300, 0, a new 400 leaves 500, 400, 300.
        switch(kind) {
        case 0:
            for(int i = 0; i < this.storyRecords[stage].length; ++i) {
                if (score > this.storyRecords[stage][i].score) {
                    oldScore = this.storyRecords[stage][i].score;
                    oldTime = this.storyRecords[stage][i].time;
                    this.storyRecords[stage][i].score = score;
                    this.storyRecords[stage][i].time = time;
                    score = oldScore;
                    time = oldTime;
                    if (inserted == 0) {
                        inserted = 1;
                    }
                } else if (score == this.storyRecords[stage][i].score && time < this.storyRecords[stage][i].time) {
                    oldScore = this.storyRecords[stage][i].score;
                    oldTime = this.storyRecords[stage][i].time;
                    this.storyRecords[stage][i].score = score;
                    this.storyRecords[stage][i].time = time;
                    score = oldScore;
                    time = oldTime;
                    if (inserted == 0) {
                        inserted = 1;
                    }
                }
            }
            break;
        case 1:
            for(int i = 0; i < this.freeRecords[stage].length; ++i) {
                if (score > this.freeRecords[stage][i].score) {
                    oldScore = this.freeRecords[stage][i].score;
                    oldTime = this.freeRecords[stage][i].time;
                    this.freeRecords[stage][i].score = score;
                    this.freeRecords[stage][i].time = time;
                    score = oldScore;
                    time = oldTime;
                    if (inserted == 0) {
                        inserted = 1;
                    }
                } else if (score == this.freeRecords[stage][i].score && time < this.freeRecords[stage][i].time) {
                    oldScore = this.freeRecords[stage][i].score;
                    oldTime = this.freeRecords[stage][i].time;
                    this.freeRecords[stage][i].score = score;
                    this.freeRecords[stage][i].time = time;
                    score = oldScore;
                    time = oldTime;
                    if (inserted == 0) {
                        inserted = 1;
                    }
                }
            }
            break;
        case 2:
            // Challenge rows are chosen by selectedCar, not by the stage argument, which here is
            // the stage reached. Entries rank by stage reached, then by higher score, then by
            // shorter time. Empty entries have stage -1, so any run beats them.
            for(int i = 0; i < this.challengeRecords[this.selectedCar].length; ++i) {
                if (stage > this.challengeRecords[this.selectedCar][i].stage) {
                    oldScore = this.challengeRecords[this.selectedCar][i].score;
                    oldTime = this.challengeRecords[this.selectedCar][i].time;
                    oldStage = this.challengeRecords[this.selectedCar][i].stage;
                    this.challengeRecords[this.selectedCar][i].score = score;
                    this.challengeRecords[this.selectedCar][i].time = time;
                    this.challengeRecords[this.selectedCar][i].stage = stage;
                    score = oldScore;
                    time = oldTime;
                    stage = oldStage;
                    if (inserted == 0) {
                        inserted = 1;
                    }
                } else if (stage == this.challengeRecords[this.selectedCar][i].stage && score > this.challengeRecords[this.selectedCar][i].score) {
                    oldScore = this.challengeRecords[this.selectedCar][i].score;
                    oldTime = this.challengeRecords[this.selectedCar][i].time;
                    oldStage = this.challengeRecords[this.selectedCar][i].stage;
                    this.challengeRecords[this.selectedCar][i].score = score;
                    this.challengeRecords[this.selectedCar][i].time = time;
                    this.challengeRecords[this.selectedCar][i].stage = stage;
                    score = oldScore;
                    time = oldTime;
                    stage = oldStage;
                    if (inserted == 0) {
                        inserted = 1;
                    }
                } else if (stage == this.challengeRecords[this.selectedCar][i].stage && score == this.challengeRecords[this.selectedCar][i].score && time < this.challengeRecords[this.selectedCar][i].time) {
                    oldScore = this.challengeRecords[this.selectedCar][i].score;
                    oldTime = this.challengeRecords[this.selectedCar][i].time;
                    oldStage = this.challengeRecords[this.selectedCar][i].stage;
                    this.challengeRecords[this.selectedCar][i].score = score;
                    this.challengeRecords[this.selectedCar][i].time = time;
                    this.challengeRecords[this.selectedCar][i].stage = stage;
                    score = oldScore;
                    time = oldTime;
                    stage = oldStage;
                    if (inserted == 0) {
                        inserted = 1;
                    }
                }
            }
        }

    }

    /**
     * Draws the soft key labels in the bottom band. The left label is Skip, and only in the
     * slideshow. The right label is Exit in the slideshow and on the title, and Skip in a story
     * scene. During a race it is Pause, or Back while the controller's state is 2. Everywhere else
     * it is Back.
     */
    public final void drawSoftkeys() {
        this.graphics.setClip(0, 188, 176, 20);
        this.textRenderer.setFrame(1);
        if (this.state == 0) {
            this.textRenderer.drawText(this.graphics, "Skip", 3, 199, 20);
        }

        if (this.state != 4 && this.state != 0) {
            if (this.state == 8) {
                this.textRenderer.drawText(this.graphics, "Skip", 176, 199, 24);
            } else if (this.state == 5) {
                if (this.controller.state != 2) {
                    this.textRenderer.drawText(this.graphics, "Pause", 176, 199, 24);
                } else {
                    this.textRenderer.drawText(this.graphics, "Back", 176, 199, 24);
                }
            } else {
                this.textRenderer.drawText(this.graphics, "Back", 176, 199, 24);
            }
        } else {
            this.textRenderer.drawText(this.graphics, "Exit", 176, 199, 24);
        }

    }

    /**
     * Returns a value from 0 to bound − 1 for a positive bound by taking the absolute value of the
     * remainder; a draw of −17 with bound 5 gives 2. A bound of 0 throws ArithmeticException.
     */
    public static int randomInt(int bound) {
        int value = random.nextInt() % bound;
        return value < 0 ? -value : value;
    }

    /**
     * Starts tune number music with the given loop count; 0 is taken as 1, and -1 loops forever. A
     * request for the tune already current does nothing, so screens can call it on every entry.
     * Tunes 11, 12 and 13 have their own files, and every other number plays one shared file,
     * which a change of number still restarts. The method is synchronized, so two playMusic calls
     * never run together.
     */
    public final synchronized void playMusic(int music, int loops) {
        if (loops == 0) {
            loops = 1;
        }

        if (this.currentMusic != music) {
            this.stopMusic();

            try {
                switch(music) {
                case 11:
                    this.musicStream = this.getClass().getResourceAsStream("/bgm/11.mid");
                    this.musicPlayer = Manager.createPlayer(this.musicStream, "audio/midi");
                    break;
                case 12:
                    this.musicStream = this.getClass().getResourceAsStream("/bgm/title.mid");
                    this.musicPlayer = Manager.createPlayer(this.musicStream, "audio/midi");
                    break;
                case 13:
                    this.musicStream = this.getClass().getResourceAsStream("/bgm/missionfail.mid");
                    this.musicPlayer = Manager.createPlayer(this.musicStream, "audio/midi");
                    break;
                default:
                    this.musicStream = this.getClass().getResourceAsStream("/bgm/new rax6.7.mid");
                    this.musicPlayer = Manager.createPlayer(this.musicStream, "audio/midi");
                }

                // The player is realized before its VolumeControl is requested. The volume and
                // loop count are then set before start.
                this.musicPlayer.realize();
                ((VolumeControl)this.musicPlayer.getControl("VolumeControl")).setLevel(this.volume * 15);
                this.musicPlayer.setLoopCount(loops);
                this.musicPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // These are recorded even if creating the player failed, so a repeat request for the
            // same number does nothing until stopMusic or pauseMusic resets currentMusic.
            // savedMusic and musicLoops let showNotify restart the tune.
            this.currentMusic = music;
            this.savedMusic = this.currentMusic;
            this.musicLoops = loops;
        }

    }

    /**
     * Stops and releases the player. Any exception is ignored, including the one raised when there
     * is no player. It also clears savedMusic and musicLoops, so showNotify does not restart a
     * stopped tune.
     */
    public final void stopMusic() {
        try {
            this.musicPlayer.stop();
            this.musicPlayer.deallocate();
            this.musicPlayer.close();
            this.musicStream = null;
        } catch (Exception e) {
        }

        this.savedMusic = -1;
        this.musicLoops = 0;
        this.musicPlayer = null;
        this.currentMusic = -1;
    }

    /**
     * Releases the player as stopMusic does, but keeps savedMusic and musicLoops, so showNotify
     * can start the same tune again from the beginning.
     */
    public final void pauseMusic() {
        try {
            this.musicPlayer.stop();
            this.musicPlayer.close();
        } catch (Exception e) {
        }

        this.musicPlayer = null;
        this.currentMusic = -1;
    }

    /**
     * Advances cursorFrame 0 → 1 → 2 → 0 on every fourth call, while cursorTimer counts 3 down to
     * 0. Called once per frame, that is every 200 ms.
     */
    private void stepBlink() {
        if (this.cursorTimer <= 0) {
            this.cursorFrame = this.cursorFrame == 2 ? 0 : (byte)(this.cursorFrame + 1);
            this.cursorTimer = 3;
        } else {
            --this.cursorTimer;
        }

    }

    /**
     * Resumes after hideNotify. Both frame clocks and the controller's prevTime and lastTime are
     * set to the current time, so the hidden period does not count as time between frames. The
     * saved tune restarts unless a race is running with controller state 2, 6 or 7.
     */
    public final void showNotify() {
        if (this.paused) {
            this.paused = false;
            this.lastTick = this.now = System.currentTimeMillis();
            this.controller.prevTime = this.controller.lastTime = this.lastTick;
            if (this.currentMusic == -1 && this.musicPlayer == null && (this.state != 5 || this.controller.state != 2 && this.controller.state != 6 && this.controller.state != 7)) {
                this.playMusic(this.savedMusic, this.musicLoops);
            }
        }

    }

    /**
     * Pauses when the canvas is hidden. run stops executing frames, every key flag is cleared so
     * that no key counts as held on return, and the music is paused for showNotify to restart.
     */
    public final void hideNotify() {
        if (!this.paused) {
            this.paused = true;
            GameData.actionFlag = false;
            GameData.keyUp = false;
            GameData.keyDown = false;
            GameData.keyLeft = false;
            GameData.keyRight = false;
            GameData.keyFire = false;
            GameData.softKeyLeft = false;
            GameData.softKeyRight = false;
            GameData.keyNum5 = false;
            this.pauseMusic();
        }

    }

    // Formats a number with leading zeros to at least the given number of digits.
    public static String formatNumber(int value, int digits) {
        String text = "";

        // Digits are added in front, starting from the lowest. The loop runs at least digits
        // times, and longer while value still has digits, so (42, 7) gives 0000042, (12345678, 7)
        // gives 12345678, and (0, 1) gives 0.
        do {
            text = value % 10 + text;
            value /= 10;
        } while(--digits > 0 || value > 0);

        return text;
    }
}
