/*
 * End-to-end tests that start the game through Phone in an emulator, press keys and then read or
 * set the canvas's private fields by reflection. Each test first waits for or drives the canvas's
 * byte state to a known screen, then checks fields such as menuIndex, volume, scrollY or the
 * record tables. Keys go through press and pressUntil, so a step holds only once the game loop has
 * taken the press. Saved data is read back with SaveStore.loadInts from the 14-int record of
 * "Racer-XXX-Data", or straight from a RecordStore.
 */
package NorriTor;

import java.util.Set;
import java.util.TreeSet;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static NorriTor.Phone.*;
import static org.junit.Assert.*;

/** One test for each job of the game, driven by keys from the MIDlet's start. */
public class JobsTest {
    /**
     * Built fresh for each test by start; relaunch swaps in a new MIDlet on the same emulator.
     */
    private Phone phone;
    /**
     * Cached from phone.canvas and refreshed by relaunch, because launch fetches the new MIDlet's
     * canvas.
     */
    private RacerCanvas canvas;

    @Before
    public void start() throws Exception {
        phone = new Phone();
        canvas = phone.canvas;
    }

    @After
    public void stop() {
        // Sets exitRequested, lets go of every key and waits for the game thread to end, so the
        // next test starts from a stopped loop.
        phone.quit();
    }

    /**
     * Quits before launching again, so the old game thread has ended first; the same emulator runs
     * both launches, which the persistence test relies on to find the saved data.
     */
    private void relaunch() throws Exception {
        phone.quit();
        phone.launch();
        canvas = phone.canvas;
    }

    private RecordSlot[][] table(String name) {
        // The named field holds a 2D RecordSlot table; the tests index it as [stage][rank].
        return (RecordSlot[][]) get(canvas, name);
    }

    @Test
    public void attractSlideshowShowsTheEightStagesThenTheTitleAndCanBeSkippedOrQuit() throws Exception {
        assertEquals(12, get(canvas, "currentMusic"));
        assertNotNull(get(canvas, "musicPlayer"));
        Set<Object> shown = new TreeSet<>();
        // Gives the slideshow at most 30 seconds, sampling scrollPhase every 5 ms to see which
        // stages appear.
        long end = System.currentTimeMillis() + 30000;
        while (phone.state() == 0 && System.currentTimeMillis() < end) {
            shown.add(get(canvas, "scrollPhase"));
            sleep(5);
        }
        // Once the loop leaves state 0 with no key pressed, the title screen (state 4) is
        // expected.
        assertEquals(4, phone.state());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7)));

        relaunch();
        // FIVE skips the slideshow straight to the title, and F2 below ends the MIDlet.
        phone.press(FIVE);
        phone.awaitState(4);

        relaunch();
        phone.press(F2);
        await(() -> (Boolean) get(phone.midlet, "destroyed"));
    }

    @Test
    public void titleScrollsToTheMainMenuAndItsExitDialogEndsTheMidlet() {
        phone.toMainMenu();
        // Expects states 20 and 21 between the title and the main menu, with others allowed
        // between them.
        assertTrue(phone.states.toString(), phone.visited(4, 20, 21, 1));
        // F2 is pressed until the main menu slides back to the title, where the next F2 opens the
        // exit dialog.
        phone.pressUntil(F2, () -> phone.state() == 4);
        phone.press(F2);
        assertTrue((Boolean) get(canvas, "confirmOpen"));
        // ENTER on the dialog's first choice closes it and keeps the title, while UP then ENTER
        // ends the MIDlet.
        phone.press(ENTER);
        assertFalse((Boolean) get(canvas, "confirmOpen"));
        assertEquals(4, phone.state());
        phone.press(F2, UP, ENTER);
        await(() -> (Boolean) get(phone.midlet, "destroyed"));
    }

    @Test
    public void menusMoveAndSlideBetweenMainAndPlayMenu() {
        phone.toMainMenu();
        phone.press(DOWN);
        // The main menu has three entries and wraps: DOWN gives 0 to 1, then UP UP gives 1 to 0 to
        // 2.
        assertEquals((byte) 1, get(canvas, "menuIndex"));
        phone.press(UP, UP);
        assertEquals((byte) 2, get(canvas, "menuIndex"));
        phone.press(DOWN);
        phone.pressUntil(ENTER, () -> phone.state() == 7);
        assertTrue(phone.visited(1, 22, 23, 7));
        // The play menu starts at entry 0, so two DOWN presses reach 2.
        phone.press(DOWN, DOWN);
        assertEquals((byte) 2, get(canvas, "menuIndex"));
        phone.pressUntil(F2, () -> phone.state() == 1);
        assertTrue(phone.visited(7, 21, 1));
        // FIVE acts like ENTER here and opens the play menu.
        phone.press(FIVE);
        phone.awaitState(7);
    }

    @Test
    public void optionsChangeSoundPageTheManualAndResetEverything() throws Exception {
        phone.toMainMenu();
        phone.press(DOWN);
        phone.pressUntil(ENTER, () -> phone.state() == 3);
        // One step a press: a frame that failed to reach the tune's VolumeControl would keep the
        // press and step again on the next frame.
        assertNotNull(get(canvas, "musicPlayer"));
        // The volume starts at 3, so RIGHT gives 4 and two LEFT presses give 2.
        phone.press(RIGHT);
        assertEquals(4, get(canvas, "volume"));
        phone.press(LEFT, LEFT);
        assertEquals(2, get(canvas, "volume"));

        phone.press(DOWN);
        phone.pressUntil(ENTER, () -> phone.state() == 11);
        // The manual text splits into 16 tokens, and UP from the top wraps scrollY to the last
        // one, 15.
        assertEquals(16, canvas.manualText.tokenCount());
        phone.press(UP);
        assertEquals(15, canvas.scrollY);
        phone.press(DOWN);
        assertEquals(0, canvas.scrollY);
        phone.pressUntil(F2, () -> phone.state() == 3);
        phone.pressUntil(F2, () -> phone.state() == 1);
        // Leaving the options writes the volume into slot 2 of the 14-int save.
        assertEquals(2, SaveStore.loadInts("Racer-XXX-Data", 14, 1)[2]);

        set(canvas, "progress", (byte) 3);
        ((boolean[]) get(canvas, "stageCleared"))[2] = true;
        set(canvas, "allCleared", true);
        // Seeds a saved story record for stage 1 so the reset has something to clear.
        call(canvas, "insertRecord", (byte) 0, (byte) 1, 500, 1000L);
        call(canvas, "saveRecords", (byte) 0);
        phone.press(DOWN);
        phone.pressUntil(ENTER, () -> phone.state() == 3);
        phone.press(DOWN, DOWN);
        // Two DOWN presses reach the reset entry, which opens state 13; UP then ENTER confirms and
        // returns to state 3.
        phone.pressUntil(ENTER, () -> phone.state() == 13);
        phone.press(UP);
        phone.pressUntil(ENTER, () -> phone.state() == 3);
        int[] saved = SaveStore.loadInts("Racer-XXX-Data", 14, 1);
        // The reset zeroes slots 0, 7 and 13 of the save but leaves the volume in slot 2 at 2.
        assertEquals(0, saved[0]);
        assertEquals(0, saved[7]);
        assertEquals(0, saved[13]);
        assertEquals(2, saved[2]);
        assertEquals(0, table("storyRecords")[1][0].score);
        RecordStore story = RecordStore.openRecordStore("Racer-XXX-Story", false);
        java.io.DataInputStream slots = new java.io.DataInputStream(new java.io.ByteArrayInputStream(story.getRecord(1)));
        // Skips 36 bytes, nine 4-byte ints, and expects the tenth int of the story store's first
        // record to be 0 after the reset.
        slots.skipBytes(36);
        assertEquals(0, slots.readInt());
        story.closeRecordStore();
    }

    @Test
    public void rankingShowsEachTableAndMovesThroughStagesAndVehicles() throws Exception {
        phone.toMainMenu();
        call(canvas, "insertRecord", (byte) 0, (byte) 0, 500, 83450L);
        call(canvas, "insertRecord", (byte) 1, (byte) 7, 300, 61000L);
        set(canvas, "selectedCar", (byte) 1);
        set(canvas, "rankScore", 700);
        call(canvas, "insertRecord", (byte) 2, (byte) 4, 700, 1000L);
        phone.press(UP);
        phone.pressUntil(ENTER, () -> phone.state() == 10);
        // The arrays are read once and checked again after key presses, so the canvas is expected
        // to rewrite these same arrays in place.
        String[] scores = (String[]) get(canvas, "rankNameTexts");
        String[] times = (String[]) get(canvas, "rankTimeTexts");
        assertEquals("0000500", scores[0]);
        // 83450 ms shows as 01:23:45: 83 seconds are 1 minute 23 seconds, and the 450 ms remainder
        // gives 45 hundredths.
        assertEquals("01:23:45", times[0]);
        assertEquals("0000000", scores[1]);
        // RIGHT moves to the free table (mode 1), and UP from stage 0 wraps to stage 7, where the
        // 300-point, 61000 ms record sits.
        phone.press(RIGHT, UP);
        assertEquals((byte) 1, get(canvas, "modeIndex"));
        assertEquals((byte) 7, get(canvas, "selectedStage"));
        assertEquals("0000300", scores[0]);
        assertEquals("01:01:00", times[0]);
        // RIGHT moves to the challenge table, and DOWN moves to vehicle 1, the row that
        // selectedCar chose when the challenge record went in.
        phone.press(RIGHT, DOWN);
        assertEquals((byte) 2, get(canvas, "modeIndex"));
        assertEquals((byte) 1, get(canvas, "selectedChallenge"));
        assertEquals("0000700", scores[0]);
        assertEquals((byte) 4, ((ChallengeRecord[][]) get(canvas, "challengeRecords"))[1][0].stage);
        phone.press(LEFT);
        assertEquals((byte) 1, get(canvas, "modeIndex"));
        phone.pressUntil(F2, () -> phone.state() == 1);
    }

    /** A new start whose save stands at stage 3: Story asks to load, and No asks to overwrite. */
    private void toOverwritePromptWithStage3Saved() throws Exception {
        relaunch();
        phone.toPlayMenu();
        set(canvas, "progress", (byte) 2);
        // With progress 2 saved, Story opens the load prompt (state 12); DOWN then ENTER reaches
        // the overwrite prompt (state 25).
        phone.pressUntil(ENTER, () -> phone.state() == 12);
        phone.press(DOWN);
        phone.pressUntil(ENTER, () -> phone.state() == 25);
    }

    @Test
    public void storyStartsAtOnceOrAsksToLoadOrOverwriteTheSave() throws Exception {
        phone.toPlayMenu();
        // With no progress saved, Story goes straight to the stage 0 scene without a prompt.
        phone.pressUntil(ENTER, () -> phone.state() == 8);
        assertEquals((byte) 0, canvas.stageIndex);

        toOverwritePromptWithStage3Saved();
        // Declining the overwrite leads back to the load prompt, and accepting it resumes the
        // saved stage 2 at scene 4.
        phone.press(DOWN);
        phone.pressUntil(ENTER, () -> phone.state() == 12);
        phone.pressUntil(ENTER, () -> phone.state() == 8);
        assertEquals((byte) 2, canvas.stageIndex);
        assertEquals((byte) 4, get(canvas, "sceneIndex"));

        toOverwritePromptWithStage3Saved();
        // Accepting the overwrite starts at stage 0 and writes progress 0 to slot 0 of the save.
        phone.pressUntil(ENTER, () -> phone.state() == 8);
        assertEquals((byte) 0, canvas.stageIndex);
        assertEquals(0, SaveStore.loadInts("Racer-XXX-Data", 14, 1)[0]);
    }

    @Test
    public void stageSceneRunsItsScriptPagesBackAndForwardAndEndsInTheLoadingScreen() {
        phone.toPlayMenu();
        phone.pressUntil(ENTER, () -> phone.state() == 8);
        Object scene = get(canvas, "stageScreen");
        // The script plays by itself until page 8 is reached and the scene is idle, waiting for a
        // key.
        await(() -> (Byte) get(scene, "scriptIndex") == 8 && (Boolean) get(scene, "idle"));
        assertNotNull(get(scene, "bgImage"));
        assertNotNull(get(scene, "groundImage"));
        assertTrue((Boolean) get(scene, "showStageName"));
        assertEquals(88, get(scene, "charX"));
        phone.press(ENTER);
        // ENTER moves one page forward and UP one page back.
        assertEquals((byte) 9, get(scene, "scriptIndex"));
        phone.press(UP);
        assertEquals((byte) 8, get(scene, "scriptIndex"));
        phone.press(ENTER);
        assertEquals((byte) 9, get(scene, "scriptIndex"));
        phone.press(ENTER);
        await(() -> (Byte) get(scene, "scriptIndex") == 12 && (Boolean) get(scene, "idle"));
        assertFalse((Boolean) get(scene, "charVisible"));
        // After the last page at 12, with the character hidden, ENTER leaves for the loading
        // screen (state 6).
        phone.press(ENTER);
        phone.awaitState(6);
    }

    @Test
    public void loadingShowsTheRequirementsThenTheStoryTipsThenTheRace() {
        phone.toPlayMenu();
        phone.pressUntil(ENTER, () -> phone.state() == 8);
        // F2 skips the rest of the scene and goes straight to loading.
        phone.pressUntil(F2, () -> phone.state() == 6);
        assertEquals(3, canvas.briefText.tokenCount());
        assertEquals("Collect 20 meat", canvas.briefText.tokenAt(0));
        // ENTER is only pressed after scrollY has passed 100; Phone.toRaceFromScene waits the same
        // way.
        await(() -> canvas.scrollY > 100);
        assertEquals(88, canvas.groundBgA.getHeight());
        assertNotNull(canvas.selectedVehicleImage);
        // ENTER moves from the requirements to the story tips (state 26), where DOWN and UP step
        // scrollOffset.
        phone.pressUntil(ENTER, () -> phone.state() == 26);
        phone.press(DOWN);
        assertEquals(1, canvas.scrollOffset);
        phone.press(UP);
        assertEquals(0, canvas.scrollOffset);
        // ENTER also pages forward, so two presses from offset 0 give offset 2 with the tips still
        // shown; the next ENTER starts the race (state 5).
        phone.press(ENTER, ENTER);
        assertEquals(2, canvas.scrollOffset);
        assertEquals(26, phone.state());
        phone.press(ENTER);
        phone.awaitState(5);
    }

    @Test
    public void raceRunsFromItemPagesThroughCountdownAndRacingToTheResult() {
        phone.toStoryRace();
        GameScreen race = phone.race();
        // The race opens on its item pages (state 9); DOWN gives page 1, then UP UP wraps 1 to 0
        // to 3.
        await(() -> race.state == 9);
        phone.press(DOWN);
        assertEquals((byte) 1, get(race, "tipIndex"));
        phone.press(UP, UP);
        assertEquals((byte) 3, get(race, "tipIndex"));
        // Page 3 is the vehicle's action page, tagged 99 in the prestart file.
        assertEquals((byte) 99, get(race, "selectedItem"));
        phone.press(ENTER);
        await(() -> race.state == 1);
        // Calls the canvas directly so LEFT stays held for 300 ms, long enough to build up tilt.
        canvas.keyPressed(LEFT);
        sleep(300);
        canvas.keyReleased(LEFT);
        assertTrue(race.tilt > 0);
        await(() -> race.rider.trackPos > 5);
        // HASH jumps the rider to the goal, so the race reaches its result (state 6) as a clear
        // with a positive score.
        phone.press(HASH);
        await(() -> race.state == 6);
        assertTrue(race.cleared);
        assertTrue(race.score > 0);
        phone.press(ENTER);
        phone.awaitState(8);
    }

    @Test
    public void pauseMenuResumesShowsRequirementsTipsSoundManualAndReturnsToMenu() {
        phone.toStoryRace();
        GameScreen race = phone.race();
        phone.pressUntil(ENTER, () -> race.state == 1);
        // F2 toggles the race between running (1) and paused (2).
        phone.press(F2);
        assertEquals(2, race.state);
        phone.press(F2);
        assertEquals(1, race.state);
        // The second pause entry shows the requirements; DOWN moves from them to the tips, and
        // DOWN again scrolls the tips.
        phone.press(F2, DOWN, ENTER);
        assertTrue((Boolean) get(race, "showingBrief"));
        assertEquals("Collect 20 meat", canvas.briefText.tokenAt(0));
        phone.press(DOWN);
        assertTrue((Boolean) get(race, "showingTips"));
        phone.press(DOWN);
        assertEquals(1, canvas.scrollOffset);
        // The sound entry changes volume with RIGHT, here from 3 to 4.
        phone.press(F2, DOWN, RIGHT);
        assertEquals(4, canvas.volume);
        phone.press(DOWN, ENTER);
        assertTrue((Boolean) get(race, "showingManual"));
        phone.press(F2, DOWN, ENTER);
        assertTrue((Boolean) get(race, "showingConfirm"));
        // UP then ENTER on the quit dialog leaves the race for the play menu (state 7).
        phone.press(UP);
        phone.pressUntil(ENTER, () -> phone.state() == 7);
    }

    @Test
    public void clearedStoryStagesMoveProgressOnAndTheLastOneUnlocksChallenge() {
        phone.toStoryRace();
        phone.finishRace();
        // The score is read before ENTER, while the finished race is still the controller.
        int score = phone.race().score;
        phone.press(ENTER);
        phone.awaitState(8);
        assertEquals((byte) 1, get(canvas, "sceneIndex"));
        assertTrue(((boolean[]) get(canvas, "stageCleared"))[0]);
        assertEquals(score, table("storyRecords")[0][0].score);
        int[] saved = SaveStore.loadInts("Racer-XXX-Data", 14, 1);
        assertEquals(1, saved[0]);
        // Clearing stage 0 writes progress 1 to slot 0 and a 1 to slot 5 of the save.
        assertEquals(1, saved[5]);
        // After the clear scene, F2 shows the ranking (state 10), and ENTER from there starts
        // stage 1's opening scene, number 2.
        phone.pressUntil(F2, () -> phone.state() == 10);
        phone.pressUntil(ENTER, () -> phone.state() == 8);
        assertEquals((byte) 1, canvas.stageIndex);
        assertEquals((byte) 2, get(canvas, "sceneIndex"));

        phone.toRaceFromScene();
        phone.pressUntil(ENTER, () -> phone.race().state == 1);
        set(canvas, "progress", (byte) 7);
        canvas.stageIndex = 7;
        phone.finishRace();
        phone.press(ENTER);
        phone.awaitState(8);
        assertTrue((Boolean) get(canvas, "allCleared"));
        assertEquals((byte) 15, get(canvas, "sceneIndex"));
        phone.pressUntil(F2, () -> phone.state() == 10);
        // After the last clear, ENTER from the ranking returns to the title, with progress reset
        // to 0 and slot 13 set to 1.
        phone.pressUntil(ENTER, () -> phone.state() == 4);
        assertEquals(0, SaveStore.loadInts("Racer-XXX-Data", 14, 1)[0]);
        assertEquals(1, SaveStore.loadInts("Racer-XXX-Data", 14, 1)[13]);
    }

    @Test
    public void freeModeStartsOnlyClearedStagesAndRecordsTheRun() throws Exception {
        phone.toPlayMenu();
        ((boolean[]) get(canvas, "stageCleared"))[1] = true;
        call(canvas, "insertRecord", (byte) 1, (byte) 1, 10, 83450L);
        phone.press(DOWN);
        phone.pressUntil(ENTER, () -> phone.state() == 9);
        // Free mode starts on stage 0, which is not cleared, so ENTER stays in state 9.
        phone.press(ENTER);
        assertEquals(9, phone.state());
        phone.press(RIGHT);
        // RIGHT selects stage 1, whose seeded time of 83450 ms shows as its best.
        assertEquals("Best: 01:23:45", get(canvas, "bestText"));
        phone.pressUntil(ENTER, () -> phone.state() == 6);
        assertEquals((byte) 1, canvas.mode);
        assertEquals((byte) 1, get(canvas, "selectedCar"));
        phone.toRaceFromScene();
        assertEquals(1, phone.race().stage);
        phone.finishRace();
        int score = phone.race().score;
        phone.press(ENTER);
        phone.awaitState(10);
        assertEquals(score, table("freeRecords")[1][0].score);
        // The new run ranks above the seeded 10-point record, which moves down to rank 1.
        assertEquals(10, table("freeRecords")[1][1].score);
    }

    @Test
    public void challengeModeIsLockedThenSumsEveryStageForTheVehicle() {
        phone.toPlayMenu();
        phone.press(UP);
        // While the challenge is locked, ENTER shows state 14 and the next ENTER returns to the
        // play menu.
        phone.pressUntil(ENTER, () -> phone.state() == 14);
        phone.pressUntil(ENTER, () -> phone.state() == 7);
        set(canvas, "allCleared", true);
        phone.press(UP);
        phone.pressUntil(ENTER, () -> phone.state() == 14);
        // Once unlocked, RIGHT picks vehicle 1 on the challenge's vehicle screen.
        phone.press(RIGHT);
        assertEquals((byte) 1, get(canvas, "menuIndex"));
        phone.pressUntil(ENTER, () -> phone.state() == 6);
        assertEquals((byte) 0, canvas.stageIndex);
        phone.toRaceFromScene();
        phone.finishRace();
        int first = phone.race().score;
        phone.press(ENTER);
        // A clear sends the challenge straight to the next stage's loading screen, with no scene
        // between.
        phone.awaitState(6);
        assertEquals((byte) 1, canvas.stageIndex);
        phone.toRaceFromScene();
        GameScreen race = phone.race();
        phone.pressUntil(ENTER, () -> race.state == 1);
        set(race, "timeLeft", 0);
        await(() -> race.state == 6);
        int second = race.score;
        phone.press(ENTER);
        phone.awaitState(10);
        ChallengeRecord best = ((ChallengeRecord[][]) get(canvas, "challengeRecords"))[1][0];
        // The challenge row for vehicle 1 holds the two races' summed score and stage 1 as the
        // last one reached.
        assertEquals(first + second, best.score);
        assertEquals((byte) 1, best.stage);
    }

    @Test
    public void progressSoundUnlocksAndRecordsSurviveARestart() throws Exception {
        phone.toMainMenu();
        phone.press(DOWN);
        phone.pressUntil(ENTER, () -> phone.state() == 3);
        // Two RIGHT presses raise the volume from 3 to 5.
        phone.press(RIGHT, RIGHT);
        phone.pressUntil(F2, () -> phone.state() == 1);
        set(canvas, "progress", (byte) 3);
        ((boolean[]) get(canvas, "stageCleared"))[4] = true;
        set(canvas, "allCleared", true);
        call(canvas, "insertRecord", (byte) 0, (byte) 3, 900, 5000L);
        call(canvas, "insertRecord", (byte) 1, (byte) 2, 800, 6000L);
        call(canvas, "insertRecord", (byte) 2, (byte) 6, 700, 7000L);
        // Writes the save and all three ranking tables before relaunching.
        call(canvas, "saveData");
        for (byte kind = 0; kind < 3; kind++) {
            call(canvas, "saveRecords", kind);
        }

        relaunch();
        // A new launch is expected to read back the volume, progress, flags and tables from the
        // stores.
        assertEquals(5, canvas.volume);
        assertEquals((byte) 3, get(canvas, "progress"));
        assertTrue(((boolean[]) get(canvas, "stageCleared"))[4]);
        assertTrue((Boolean) get(canvas, "allCleared"));
        assertEquals(900, table("storyRecords")[3][0].score);
        assertEquals(6000L, table("freeRecords")[2][0].time);
        assertEquals((byte) 6, ((ChallengeRecord[][]) get(canvas, "challengeRecords"))[0][0].stage);
    }

    @Test
    public void hidingStopsFramesMusicAndHeldKeysAndShowingResumesThem() throws Exception {
        phone.toMainMenu();
        canvas.keyPressed(DOWN);
        canvas.keyPressed(FIVE);
        // Hiding with DOWN and FIVE held is expected to stop the music and clear both key flags.
        canvas.hideNotify();
        assertNull(get(canvas, "musicPlayer"));
        assertFalse(GameData.keyDown);
        assertFalse(GameData.keyNum5);
        // Waits 100 ms first so a frame already running can finish, then expects lastTick to stay
        // still for 300 ms.
        sleep(100);
        long tick = canvas.lastTick;
        sleep(300);
        assertEquals(tick, canvas.lastTick);
        canvas.showNotify();
        assertNotNull(get(canvas, "musicPlayer"));
        assertEquals(12, get(canvas, "currentMusic"));
        await(() -> canvas.lastTick > tick);
        // Releases the keys that hideNotify already cleared in GameData.
        canvas.keyReleased(DOWN);
        canvas.keyReleased(FIVE);

        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
        // A pause and resume through the emulator keeps the same canvas on the main menu, and
        // frames start again.
        access.pauseApp();
        access.startApp();
        assertSame("a resume keeps the game", canvas, get(phone.midlet, "canvas"));
        assertEquals(1, phone.state());
        sleep(300);
        long resumed = canvas.lastTick;
        await(() -> canvas.lastTick > resumed);
    }
}
